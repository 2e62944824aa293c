// Stand-in for the Baidu map SDK: MapStatus, a snapshot of the map camera.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Made by BaiduMap. The stand-in map neither tilts nor rotates, so overlook and rotate are 0.
 */
public class MapStatus {
	public final float zoom;
	public final LatLng target;
	/** Screen point of target inside the MapView (its centre). */
	public final Point targetScreen;
	public final float overlook;
	public final float rotate;

	MapStatus(float zoom, LatLng target, Point targetScreen) {
		this.zoom = zoom;
		this.target = target;
		this.targetScreen = targetScreen;
		this.overlook = 0f;
		this.rotate = 0f;
	}
}
