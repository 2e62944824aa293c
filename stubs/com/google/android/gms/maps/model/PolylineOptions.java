// Stand-in for Google Maps (Play services): PolylineOptions, the settings of a new polyline.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOptions {

	final List<LatLng> m_points = new ArrayList<LatLng>();
	float m_width = 10;
	int m_color = Color.BLACK;
	boolean m_geodesic;

	public PolylineOptions() {
	}

	public PolylineOptions add(LatLng... points) {
		Collections.addAll(m_points, points);
		return this;
	}

	public PolylineOptions width(float width) {
		m_width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		m_color = color;
		return this;
	}

	/**
	 * Kept only; the stand-in draws straight segments on the screen.
	 */
	public PolylineOptions geodesic(boolean geodesic) {
		m_geodesic = geodesic;
		return this;
	}
}
