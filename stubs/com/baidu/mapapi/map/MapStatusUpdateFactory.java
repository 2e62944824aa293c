// Stand-in for the Baidu map SDK: MapStatusUpdateFactory, makes camera changes for BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {
	private MapStatusUpdateFactory() {
	}

	/** One zoom level closer. */
	public static MapStatusUpdate zoomIn() {
		MapStatusUpdate u = new MapStatusUpdate(MapStatusUpdate.ZOOM_BY);
		u.zoom = 1f;
		return u;
	}

	/** One zoom level farther. */
	public static MapStatusUpdate zoomOut() {
		MapStatusUpdate u = new MapStatusUpdate(MapStatusUpdate.ZOOM_BY);
		u.zoom = -1f;
		return u;
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		MapStatusUpdate u = new MapStatusUpdate(MapStatusUpdate.ZOOM_TO);
		u.zoom = zoom;
		return u;
	}

	public static MapStatusUpdate newLatLng(LatLng target) {
		MapStatusUpdate u = new MapStatusUpdate(MapStatusUpdate.TARGET);
		u.target = target;
		return u;
	}

	public static MapStatusUpdate newLatLngZoom(LatLng target, float zoom) {
		MapStatusUpdate u = new MapStatusUpdate(MapStatusUpdate.TARGET_ZOOM);
		u.target = target;
		u.zoom = zoom;
		return u;
	}

	/** Centres on the bounds and picks the zoom at which they fill the MapView. */
	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
		MapStatusUpdate u = new MapStatusUpdate(MapStatusUpdate.BOUNDS);
		u.bounds = bounds;
		return u;
	}

	/** Like newLatLngBounds(bounds), but fits them into a width x height pixel area. */
	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
		MapStatusUpdate u = newLatLngBounds(bounds);
		u.width = width;
		u.height = height;
		return u;
	}
}
