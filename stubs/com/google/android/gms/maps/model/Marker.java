// Stand-in for Google Maps (Play services): Marker, an icon on the map with an info window.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;

public final class Marker {

	/** Icon size in px when the icon has no bitmap (none given, or no Resources to decode it). */
	private static final int DEFAULT_ICON_SIZE = 48;

	private final GoogleMap m_map;
	private LatLng m_position;
	private BitmapDescriptor m_icon;
	// Default anchor: the bottom centre of the icon sits on the position.
	private float m_anchorU = 0.5f;
	private float m_anchorV = 1f;

	/**
	 * Created by GoogleMap.addMarker only.
	 */
	public Marker(GoogleMap map, MarkerOptions opts) {
		m_map = map;
		m_position = opts.m_position;
		m_icon = opts.m_icon;
	}

	/**
	 * Asks the map's current InfoWindowAdapter for the window (getInfoWindow, then getInfoContents
	 * if that gave null) and shows it; a window shown on another marker closes.
	 */
	public void showInfoWindow() {
		m_map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		m_map.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return m_map.isInfoWindowShown(this);
	}

	public void setPosition(LatLng position) {
		m_position = position;
		m_map.redraw();
	}

	public LatLng getPosition() {
		return m_position;
	}

	public void setIcon(BitmapDescriptor icon) {
		m_icon = icon;
		m_map.redraw();
	}

	/**
	 * (u, v) is the point of the icon, in fractions of its width and height, placed on the
	 * position.
	 */
	public void setAnchor(float anchorU, float anchorV) {
		m_anchorU = anchorU;
		m_anchorV = anchorV;
		m_map.redraw();
	}

	/**
	 * Used by the stand-in map: the icon's rectangle on the screen. res may be null.
	 */
	public Rect getScreenBounds(Projection proj, Resources res) {
		Point p = proj.toScreenLocation(m_position);
		Bitmap bmp = (null != m_icon) ? m_icon.getBitmap(res) : null;
		int w = (null != bmp) ? bmp.getWidth() : DEFAULT_ICON_SIZE;
		int h = (null != bmp) ? bmp.getHeight() : DEFAULT_ICON_SIZE;
		int left = p.x - Math.round(w * m_anchorU);
		int top = p.y - Math.round(h * m_anchorV);
		return new Rect(left, top, left + w, top + h);
	}

	/**
	 * Used by the stand-in map view. Without a bitmap a red dot marks the position.
	 */
	public void draw(Canvas canvas, Projection proj, Resources res) {
		Rect bounds = getScreenBounds(proj, res);
		Bitmap bmp = (null != m_icon) ? m_icon.getBitmap(res) : null;
		if (null != bmp) {
			canvas.drawBitmap(bmp, null, bounds, null);
		} else {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.RED);
			canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 3f, paint);
		}
	}
}
