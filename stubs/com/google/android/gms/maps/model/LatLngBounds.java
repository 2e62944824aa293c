// Stand-in for Google Maps (Play services): LatLngBounds, a latitude/longitude rectangle and its Builder.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public boolean contains(LatLng point) {
		if (point.latitude < southwest.latitude || point.latitude > northeast.latitude) {
			return false;
		}
		double west = southwest.longitude;
		double east = northeast.longitude;
		double lng = point.longitude;
		// Bounds that cross the 180th meridian have their west edge east of their east edge.
		if (west <= east) {
			return west <= lng && lng <= east;
		}
		return lng >= west || lng <= east;
	}

	public static final class Builder {

		private double m_south = Double.POSITIVE_INFINITY;
		private double m_north = Double.NEGATIVE_INFINITY;
		private double m_west = Double.POSITIVE_INFINITY;
		private double m_east = Double.NEGATIVE_INFINITY;

		public Builder() {
		}

		public Builder include(LatLng point) {
			m_south = Math.min(m_south, point.latitude);
			m_north = Math.max(m_north, point.latitude);
			m_west = Math.min(m_west, point.longitude);
			m_east = Math.max(m_east, point.longitude);
			return this;
		}

		/**
		 * Throws IllegalStateException when no point was included.
		 */
		public LatLngBounds build() {
			if (m_south > m_north) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(m_south, m_west), new LatLng(m_north, m_east));
		}
	}
}
