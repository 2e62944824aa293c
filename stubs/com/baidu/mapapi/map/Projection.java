// Stand-in for the Baidu map SDK: Projection, Web-Mercator conversion between LatLng and MapView pixels.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * The world is a square of 256 * 2^zoom pixels in spherical (Web) Mercator. The map status target
 * sits at the MapView's centre (MapStatus.targetScreen). Each call reads the current status and view
 * size, so one Projection object stays valid after the camera moves.
 */
public class Projection {
	static final double TILE_SIZE = 256.0;
	/** Latitude at which the Mercator square ends. */
	static final double MAX_LAT = 85.05112877980659;

	private final BaiduMap m_map;

	Projection(BaiduMap map) {
		m_map = map;
	}

	public LatLng fromScreenLocation(Point point) {
		double world = worldSize(m_map.zoom());
		Point centre = m_map.targetScreen();
		LatLng target = m_map.target();
		double x = mercatorX(target.longitude) + (point.x - centre.x) / world;
		double y = mercatorY(target.latitude) + (point.y - centre.y) / world;
		return new LatLng(latitudeOf(y), longitudeOf(x));
	}

	/** Rounds to whole pixels; toScreenLocation(fromScreenLocation(p)) gives p back. */
	public Point toScreenLocation(LatLng location) {
		double world = worldSize(m_map.zoom());
		Point centre = m_map.targetScreen();
		LatLng target = m_map.target();
		double dx = (mercatorX(location.longitude) - mercatorX(target.longitude)) * world;
		double dy = (mercatorY(location.latitude) - mercatorY(target.latitude)) * world;
		return new Point((int) Math.round(centre.x + dx), (int) Math.round(centre.y + dy));
	}

	static double worldSize(float zoom) {
		return TILE_SIZE * Math.pow(2.0, zoom);
	}

	/** 0 at longitude -180, 1 at +180. */
	static double mercatorX(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	/** 0 at the north edge (MAX_LAT), 1 at the south edge, 0.5 at the equator. */
	static double mercatorY(double latitude) {
		double lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, latitude));
		double s = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	static double longitudeOf(double x) {
		return x * 360.0 - 180.0;
	}

	static double latitudeOf(double y) {
		double psi = (0.5 - y) * 2 * Math.PI;
		return Math.toDegrees(2 * Math.atan(Math.exp(psi)) - Math.PI / 2);
	}
}
