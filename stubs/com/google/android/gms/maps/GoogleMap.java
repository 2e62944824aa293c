// Stand-in for Google Maps (Play services): GoogleMap, camera, shapes, markers, info window and listeners of one map.
package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera updates apply at once (animations included) and then call OnCameraChangeListener. The
 * projection uses the view's size, or 480x800 px while the map has no laid-out view. Everything
 * runs on the caller's thread.
 */
public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	private static final float MIN_ZOOM = 2f;
	private static final float MAX_ZOOM = 21f;
	private static final int DEFAULT_WIDTH = 480;
	private static final int DEFAULT_HEIGHT = 800;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		/** True consumes the click; false lets the map show the marker's info window. */
		boolean onMarkerClick(Marker marker);
	}

	/** The stand-in has no marker dragging, so these are never called. */
	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	/** The stand-in has no long press; only the type is needed. */
	public interface OnMapLongClickListener {
	}

	/** The stand-in has no my-location layer; only the type is needed. */
	public interface OnMyLocationChangeListener {
	}

	public interface CancelableCallback {
		void onFinish();
	}

	private CameraPosition m_camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
	int m_mapType = MAP_TYPE_NORMAL;
	private final UiSettings m_uiSettings = new UiSettings();

	final List<Circle> m_circles = new ArrayList<Circle>();
	final List<Polyline> m_polylines = new ArrayList<Polyline>();
	final List<Marker> m_markers = new ArrayList<Marker>();

	/** Marker whose info window is shown (at most one), and the view the adapter gave for it. */
	Marker m_infoMarker;
	View m_infoView;

	private InfoWindowAdapter m_infoWindowAdapter;
	private OnCameraChangeListener m_onCameraChange;
	private OnInfoWindowClickListener m_onInfoWindowClick;
	private OnMapClickListener m_onMapClick;
	private OnMarkerClickListener m_onMarkerClick;
	private OnMapLoadedCallback m_onMapLoaded;

	private MapAreaView m_view;
	private boolean m_loaded;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		if (null == marker.getPosition()) {
			throw new IllegalArgumentException("a marker needs a position");
		}
		m_markers.add(marker);
		redraw();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(this, options);
		m_polylines.add(line);
		redraw();
		return line;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(this, options);
		m_circles.add(circle);
		redraw();
		return circle;
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/**
	 * No animation: the camera is moved at once, then callback (if any) is told it finished.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (null != callback) {
			callback.onFinish();
		}
	}

	public void moveCamera(CameraUpdate update) {
		m_camera = update.apply(m_camera, width(), height(), MIN_ZOOM, MAX_ZOOM);
		redraw();
		if (null != m_onCameraChange) {
			m_onCameraChange.onCameraChange(m_camera);
		}
	}

	/**
	 * Removes all markers, polylines and circles; an open info window closes.
	 */
	public void clear() {
		m_markers.clear();
		m_polylines.clear();
		m_circles.clear();
		m_infoMarker = null;
		m_infoView = null;
		redraw();
	}

	public CameraPosition getCameraPosition() {
		return m_camera;
	}

	public int getMapType() {
		return m_mapType;
	}

	public void setMapType(int type) {
		m_mapType = type;
		redraw();
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public Projection getProjection() {
		return new Projection(m_camera, width(), height());
	}

	public UiSettings getUiSettings() {
		return m_uiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		m_infoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		m_onCameraChange = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		m_onInfoWindowClick = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		m_onMapClick = listener;
	}

	/**
	 * Called once, posted after the map view's first layout; at once if the map has loaded
	 * already.
	 */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		m_onMapLoaded = callback;
		if (m_loaded && null != callback) {
			callback.onMapLoaded();
		}
	}

	/** Never called back: the stand-in has no long press. */
	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		m_onMarkerClick = listener;
	}

	/** Never called back: the stand-in has no marker dragging. */
	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
	}

	/** Never called back: the stand-in has no my-location layer. */
	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
	}

	/**
	 * Test hook: a tap on the map at point, the same as a touch there on the map view. A tap on
	 * the shown info window calls OnInfoWindowClickListener; on a marker icon, OnMarkerClickListener
	 * (without one, or when it returns false, the marker's info window opens); elsewhere the shown
	 * info window closes and OnMapClickListener gets point.
	 */
	public void performClick(LatLng point) {
		onTap(getProjection().toScreenLocation(point), point);
	}

	// ---- used by Marker, Polyline and Circle (other package) ----

	public void showInfoWindow(Marker marker) {
		View view = null;
		if (null != m_infoWindowAdapter) {
			view = m_infoWindowAdapter.getInfoWindow(marker);
			if (null == view) {
				view = m_infoWindowAdapter.getInfoContents(marker);
			}
		}
		m_infoMarker = marker;
		m_infoView = view;
		redraw();
	}

	public void hideInfoWindow(Marker marker) {
		if (m_infoMarker == marker) {
			m_infoMarker = null;
			m_infoView = null;
			redraw();
		}
	}

	public boolean isInfoWindowShown(Marker marker) {
		return m_infoMarker == marker;
	}

	public void removeShape(Object shape) {
		m_polylines.remove(shape);
		m_circles.remove(shape);
		redraw();
	}

	public void redraw() {
		if (null != m_view) {
			m_view.postInvalidate();
		}
	}

	// ---- used by MapAreaView and SupportMapFragment ----

	View createView(Context context) {
		m_view = new MapAreaView(context, this);
		return m_view;
	}

	void detachView() {
		m_view = null;
	}

	void onViewLaidOut() {
		if (!m_loaded) {
			m_loaded = true;
			if (null != m_onMapLoaded) {
				m_onMapLoaded.onMapLoaded();
			}
		}
	}

	void onTap(Point p, LatLng at) {
		Projection proj = getProjection();
		Resources res = resources();
		Rect info = infoWindowBounds(proj, res);
		if (null != info && info.contains(p.x, p.y)) {
			if (null != m_onInfoWindowClick) {
				m_onInfoWindowClick.onInfoWindowClick(m_infoMarker);
			}
			return;
		}
		// The marker drawn last is on top, so it is hit first.
		for (int i = m_markers.size() - 1; i >= 0; i--) {
			Marker marker = m_markers.get(i);
			Rect r = marker.getScreenBounds(proj, res);
			if (r.left <= p.x && p.x <= r.right && r.top <= p.y && p.y <= r.bottom) {
				if (null == m_onMarkerClick || !m_onMarkerClick.onMarkerClick(marker)) {
					marker.showInfoWindow();
				}
				return;
			}
		}
		if (null != m_infoMarker) {
			hideInfoWindow(m_infoMarker);
		}
		if (null != m_onMapClick) {
			m_onMapClick.onMapClick(null != at ? at : proj.fromScreenLocation(p));
		}
	}

	/**
	 * Where the shown info window sits: centred above the marker's icon. Null when none is shown
	 * or the adapter gave no view.
	 */
	Rect infoWindowBounds(Projection proj, Resources res) {
		if (null == m_infoMarker || null == m_infoView) {
			return null;
		}
		View v = m_infoView;
		v.measure(View.MeasureSpec.makeMeasureSpec(width(), View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Rect icon = m_infoMarker.getScreenBounds(proj, res);
		int left = icon.centerX() - v.getMeasuredWidth() / 2;
		return new Rect(left, icon.top - v.getMeasuredHeight(), left + v.getMeasuredWidth(), icon.top);
	}

	private Resources resources() {
		return (null != m_view) ? m_view.getResources() : null;
	}

	private int width() {
		return (null != m_view && m_view.getWidth() > 0) ? m_view.getWidth() : DEFAULT_WIDTH;
	}

	private int height() {
		return (null != m_view && m_view.getHeight() > 0) ? m_view.getHeight() : DEFAULT_HEIGHT;
	}
}
