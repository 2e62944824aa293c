// Stand-in for the Baidu map SDK: MapStatusUpdate, a camera change that BaiduMap.animateMapStatus applies.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Made by MapStatusUpdateFactory; BaiduMap reads the fields.
 */
public final class MapStatusUpdate {
	static final int ZOOM_BY = 1;
	static final int ZOOM_TO = 2;
	static final int TARGET = 3;
	static final int TARGET_ZOOM = 4;
	static final int BOUNDS = 5;

	final int kind;
	float zoom;
	LatLng target;
	LatLngBounds bounds;
	/** Screen area the bounds must fit in; 0 means the MapView's size. */
	int width;
	int height;

	MapStatusUpdate(int kind) {
		this.kind = kind;
	}
}
