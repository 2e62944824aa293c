// Stand-in for Google Maps (Play services): CameraUpdate, a camera move made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	/** Null keeps the current target. */
	private final LatLng m_target;
	/** NaN keeps the current zoom. */
	private final float m_zoom;
	/** When set, target and zoom are worked out to fit these bounds. */
	private final LatLngBounds m_bounds;
	private final int m_padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		m_target = target;
		m_zoom = zoom;
		m_bounds = bounds;
		m_padding = padding;
	}

	/**
	 * The camera after this update, for a view of width x height px; zoom kept in [minZoom,
	 * maxZoom].
	 */
	CameraPosition apply(CameraPosition current, int width, int height, float minZoom, float maxZoom) {
		LatLng target = current.target;
		float zoom = current.zoom;
		if (null != m_bounds) {
			double x0 = Projection.mercatorX(m_bounds.southwest.longitude);
			double x1 = Projection.mercatorX(m_bounds.northeast.longitude);
			if (x1 < x0) {
				// crosses the 180th meridian
				x1 += 1.0;
			}
			double y0 = Projection.mercatorY(m_bounds.northeast.latitude);
			double y1 = Projection.mercatorY(m_bounds.southwest.latitude);
			target = new LatLng(Projection.latitudeOf((y0 + y1) / 2), (x0 + x1) / 2 * 360.0 - 180.0);

			// Largest zoom at which the bounds' span (at zoom 0: span * 256 px) fits the view less
			// the padding on each side; a single point gets the maximum zoom.
			double availW = Math.max(1, width - 2 * m_padding);
			double availH = Math.max(1, height - 2 * m_padding);
			double spanX = (x1 - x0) * Projection.TILE_SIZE;
			double spanY = (y1 - y0) * Projection.TILE_SIZE;
			double scale = Double.POSITIVE_INFINITY;
			if (spanX > 0) {
				scale = Math.min(scale, availW / spanX);
			}
			if (spanY > 0) {
				scale = Math.min(scale, availH / spanY);
			}
			zoom = Double.isInfinite(scale) ? maxZoom : (float) (Math.log(scale) / Math.log(2));
		} else {
			if (null != m_target) {
				target = m_target;
			}
			if (!Float.isNaN(m_zoom)) {
				zoom = m_zoom;
			}
		}
		zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
		return new CameraPosition(target, zoom);
	}
}
