// Stand-in for the Baidu map SDK: BaiduMap, the camera, overlays and listeners of one MapView.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.util.DisplayMetrics;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Camera changes are applied at once (no animation): getMapStatus() right after animateMapStatus()
 * shows the new status, and the status listener gets start, change and finish before
 * animateMapStatus() returns. Overlays are kept in memory and drawn by the MapView.
 */
public class BaiduMap {
	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 21f;

	private final MapView m_view;
	private final Projection m_projection;
	private final UiSettings m_uiSettings = new UiSettings();
	private final List<Overlay> m_overlays = new ArrayList<Overlay>();

	/** A new map looks at the centre of Beijing from zoom 12. */
	private float m_fZoom = 12f;
	private LatLng m_target = new LatLng(39.915, 116.404);
	/** 1 normal, 2 satellite. */
	private int m_iMapType = 1;

	private OnMapClickListener m_clickListener;
	private OnMapLoadedCallback m_loadedCallback;
	private OnMapStatusChangeListener m_statusListener;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	BaiduMap(MapView view) {
		m_view = view;
		m_projection = new Projection(this);
	}

	public MapStatus getMapStatus() {
		return new MapStatus(m_fZoom, m_target, targetScreen());
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public int getMapType() {
		return m_iMapType;
	}

	public void setMapType(int type) {
		m_iMapType = type;
		m_view.invalidate();
	}

	public Projection getProjection() {
		return m_projection;
	}

	public UiSettings getUiSettings() {
		return m_uiSettings;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		MapStatus before = getMapStatus();
		float zoom = m_fZoom;
		LatLng target = m_target;
		switch (update.kind) {
		case MapStatusUpdate.ZOOM_BY:
			zoom += update.zoom;
			break;
		case MapStatusUpdate.ZOOM_TO:
			zoom = update.zoom;
			break;
		case MapStatusUpdate.TARGET:
			target = update.target;
			break;
		case MapStatusUpdate.TARGET_ZOOM:
			target = update.target;
			zoom = update.zoom;
			break;
		case MapStatusUpdate.BOUNDS:
			LatLngBounds b = update.bounds;
			if (b == null || b.northeast == null) {
				return;
			}
			int w = update.width;
			int h = update.height;
			if (w <= 0 || h <= 0) {
				w = m_view.getWidth();
				h = m_view.getHeight();
			}
			if (w <= 0 || h <= 0) {
				// Not laid out yet: fit to the screen instead.
				DisplayMetrics dm = m_view.getResources().getDisplayMetrics();
				w = dm.widthPixels;
				h = dm.heightPixels;
			}
			double x1 = Projection.mercatorX(b.southwest.longitude);
			double x2 = Projection.mercatorX(b.northeast.longitude);
			double y1 = Projection.mercatorY(b.northeast.latitude);
			double y2 = Projection.mercatorY(b.southwest.latitude);
			target = new LatLng(Projection.latitudeOf((y1 + y2) / 2), Projection.longitudeOf((x1 + x2) / 2));
			// The largest zoom at which the span still fits; a single point gives the maximum.
			double scale = Math.min(w / ((x2 - x1) * Projection.TILE_SIZE), h / ((y2 - y1) * Projection.TILE_SIZE));
			zoom = (float) (Math.log(scale) / Math.log(2.0));
			break;
		default:
			return;
		}
		if (target == null) {
			target = m_target;
		}
		m_fZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		m_target = target;

		m_view.requestLayout();
		m_view.invalidate();
		if (m_statusListener != null) {
			m_statusListener.onMapStatusChangeStart(before);
			m_statusListener.onMapStatusChange(getMapStatus());
			m_statusListener.onMapStatusChangeFinish(getMapStatus());
		}
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = new Overlay(this, options);
		m_overlays.add(overlay);
		m_view.invalidate();
		return overlay;
	}

	public List<Overlay> addOverlays(List<OverlayOptions> options) {
		List<Overlay> added = new ArrayList<Overlay>();
		for (OverlayOptions o : options) {
			added.add(addOverlay(o));
		}
		return added;
	}

	/** Removes every overlay. Views added to the MapView stay. */
	public void clear() {
		m_overlays.clear();
		m_view.invalidate();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		m_clickListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		m_loadedCallback = callback;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		m_statusListener = listener;
	}

	// ---- used by MapView, Projection and Overlay ----

	float zoom() {
		return m_fZoom;
	}

	LatLng target() {
		return m_target;
	}

	/** The camera target sits at the centre of the MapView. */
	Point targetScreen() {
		return new Point(m_view.getWidth() / 2, m_view.getHeight() / 2);
	}

	void removeOverlay(Overlay overlay) {
		if (m_overlays.remove(overlay)) {
			m_view.invalidate();
		}
	}

	/** A copy in drawing order (rising zIndex, then insertion order). */
	List<Overlay> overlaysInDrawOrder() {
		List<Overlay> lst = new ArrayList<Overlay>(m_overlays);
		Collections.sort(lst, new Comparator<Overlay>() {
			@Override
			public int compare(Overlay a, Overlay b) {
				return Integer.compare(a.options.m_zIndex, b.options.m_zIndex);
			}
		});
		return lst;
	}

	void notifyClick(LatLng point) {
		if (m_clickListener != null) {
			m_clickListener.onMapClick(point);
		}
	}

	void notifyLoaded() {
		if (m_loadedCallback != null) {
			m_loadedCallback.onMapLoaded();
		}
	}
}
