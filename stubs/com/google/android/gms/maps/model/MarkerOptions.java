// Stand-in for Google Maps (Play services): MarkerOptions, the settings of a new marker.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng m_position;
	BitmapDescriptor m_icon;
	boolean m_draggable;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		m_position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		m_icon = icon;
		return this;
	}

	/**
	 * Kept only; the stand-in map has no marker dragging.
	 */
	public MarkerOptions draggable(boolean draggable) {
		m_draggable = draggable;
		return this;
	}
}
