// Stand-in for the Baidu map SDK: ReverseGeoCodeOption, the point to look up.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
	LatLng m_location;

	public ReverseGeoCodeOption() {
	}

	public ReverseGeoCodeOption location(LatLng location) {
		m_location = location;
		return this;
	}
}
