// Stand-in for Google Maps (Play services): Projection, Web Mercator screen <-> LatLng for one camera and view size.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * A snapshot: the world is a square of 256 * 2^zoom px, the camera target sits at the centre of
 * the view.
 */
public final class Projection {

	/** Latitude where the Mercator square ends. */
	static final double MAX_LATITUDE = 85.05112878;
	static final double TILE_SIZE = 256.0;

	private final double m_world;
	private final double m_centerX;
	private final double m_centerY;
	private final int m_width;
	private final int m_height;

	Projection(CameraPosition camera, int width, int height) {
		m_world = TILE_SIZE * Math.pow(2.0, camera.zoom);
		m_centerX = mercatorX(camera.target.longitude) * m_world;
		m_centerY = mercatorY(camera.target.latitude) * m_world;
		m_width = width;
		m_height = height;
	}

	public Point toScreenLocation(LatLng location) {
		double x = mercatorX(location.longitude) * m_world - m_centerX + m_width / 2.0;
		double y = mercatorY(location.latitude) * m_world - m_centerY + m_height / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = (point.x - m_width / 2.0 + m_centerX) / m_world;
		double y = (point.y - m_height / 2.0 + m_centerY) / m_world;
		return new LatLng(latitudeOf(y), x * 360.0 - 180.0);
	}

	public VisibleRegion getVisibleRegion() {
		LatLng sw = fromScreenLocation(new Point(0, m_height));
		LatLng ne = fromScreenLocation(new Point(m_width, 0));
		if (m_width >= m_world) {
			// The view is wider than the world: every longitude is on screen.
			sw = new LatLng(sw.latitude, -180.0);
			ne = new LatLng(ne.latitude, 180.0);
		}
		return new VisibleRegion(new LatLngBounds(sw, ne));
	}

	/** Longitude to x in [0, 1], west to east. */
	static double mercatorX(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	/** Latitude to y in [0, 1], north to south. */
	static double mercatorY(double latitude) {
		double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	/** Inverse of mercatorY; y outside [0, 1] gives the edge latitude. */
	static double latitudeOf(double y) {
		double clamped = Math.max(0.0, Math.min(1.0, y));
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clamped))));
		return Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
	}
}
