// Stand-in for the Baidu map SDK: LatLngBounds, a latitude/longitude rectangle and its Builder.
package com.baidu.mapapi.model;

public class LatLngBounds {
	/** Both corners are null when the builder was given no point. */
	public final LatLng northeast;
	public final LatLng southwest;

	private LatLngBounds(LatLng northeast, LatLng southwest) {
		this.northeast = northeast;
		this.southwest = southwest;
	}

	/** Edges count as inside. An empty bounds contains nothing. */
	public boolean contains(LatLng point) {
		if (northeast == null || point == null) {
			return false;
		}
		return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
				&& point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
	}

	public static final class Builder {
		private boolean m_bEmpty = true;
		private double m_dMinLat;
		private double m_dMaxLat;
		private double m_dMinLng;
		private double m_dMaxLng;

		public Builder() {
		}

		/** Widens the rectangle to take in the point (no wrapping across the 180th meridian). */
		public Builder include(LatLng point) {
			if (m_bEmpty) {
				m_dMinLat = m_dMaxLat = point.latitude;
				m_dMinLng = m_dMaxLng = point.longitude;
				m_bEmpty = false;
			} else {
				m_dMinLat = Math.min(m_dMinLat, point.latitude);
				m_dMaxLat = Math.max(m_dMaxLat, point.latitude);
				m_dMinLng = Math.min(m_dMinLng, point.longitude);
				m_dMaxLng = Math.max(m_dMaxLng, point.longitude);
			}
			return this;
		}

		public LatLngBounds build() {
			if (m_bEmpty) {
				return new LatLngBounds(null, null);
			}
			return new LatLngBounds(new LatLng(m_dMaxLat, m_dMaxLng), new LatLng(m_dMinLat, m_dMinLng));
		}
	}
}
