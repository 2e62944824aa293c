// Stand-in for the Baidu map SDK: MarkerOptions, an icon pinned to a point, drawn by MapView.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
	private LatLng m_position;
	private BitmapDescriptor m_icon;
	/** Fraction of the icon that lies on the position; bottom-centre unless anchor() says otherwise. */
	private float m_fAnchorX = 0.5f;
	private float m_fAnchorY = 1.0f;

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

	public MarkerOptions zIndex(int zIndex) {
		m_zIndex = zIndex;
		return this;
	}

	/** Ignored: the stand-in map has no marker dragging. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions anchor(float anchorX, float anchorY) {
		m_fAnchorX = anchorX;
		m_fAnchorY = anchorY;
		return this;
	}

	@Override
	void draw(Canvas canvas, Projection projection, Paint paint, float density) {
		if (m_position == null) {
			return;
		}
		Point pt = projection.toScreenLocation(m_position);
		if (m_icon != null && m_icon.bitmap != null) {
			float left = pt.x - m_fAnchorX * m_icon.bitmap.getWidth();
			float top = pt.y - m_fAnchorY * m_icon.bitmap.getHeight();
			canvas.drawBitmap(m_icon.bitmap, left, top, null);
		} else {
			// No icon: a plain red dot.
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFFE53935);
			canvas.drawCircle(pt.x, pt.y, 6 * density, paint);
		}
	}
}
