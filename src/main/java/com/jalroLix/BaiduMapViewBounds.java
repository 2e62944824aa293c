/*
 * Holds two corner GeoPoints of a map area. geoPointIsInBounds treats leftBottom as the minimum
 * and rightTop as the maximum latitude and longitude. The int constructor builds both points from
 * E6 coordinates.
 */
package com.jalroLix;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class BaiduMapViewBounds {
	private GeoPoint m_leftBottom;
	private GeoPoint m_rightTop;

	public BaiduMapViewBounds(int nLeftBottomLat, int nLeftBottomLong, 
			int nRightTopLat, int nRightTopLong) {
		m_leftBottom = new GeoPoint(nLeftBottomLat, nLeftBottomLong);
		m_rightTop = new GeoPoint(nRightTopLat, nRightTopLong);
	}

	public BaiduMapViewBounds(GeoPoint leftBottom, GeoPoint rightTop) {
		m_leftBottom = leftBottom;
		m_rightTop = rightTop;
	}

	public GeoPoint leftBottom() {
		return m_leftBottom;
	}

	public GeoPoint rightTop() {
		return m_rightTop;
	}

}
