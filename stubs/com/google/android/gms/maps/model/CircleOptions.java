// Stand-in for Google Maps (Play services): CircleOptions, the settings of a new circle.
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class CircleOptions {

	LatLng m_center;
	double m_radius;
	int m_fillColor = Color.TRANSPARENT;
	int m_strokeColor = Color.BLACK;
	float m_strokeWidth = 10;

	public CircleOptions() {
	}

	public CircleOptions center(LatLng center) {
		m_center = center;
		return this;
	}

	/**
	 * Radius in metres.
	 */
	public CircleOptions radius(double radius) {
		m_radius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		m_fillColor = color;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		m_strokeColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		m_strokeWidth = width;
		return this;
	}
}
