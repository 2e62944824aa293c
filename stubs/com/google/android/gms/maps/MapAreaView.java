// Stand-in for Google Maps (Play services): the view of SupportMapFragment; draws the map area, shapes, markers and the info window, and passes taps to the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

final class MapAreaView extends View {

	private static final int COLOR_NORMAL = Color.rgb(0xF2, 0xEF, 0xE9);
	private static final int COLOR_HYBRID = Color.rgb(0xD5, 0xE0, 0xCC);

	private final GoogleMap m_map;
	private final int m_touchSlop;
	private float m_downX;
	private float m_downY;
	private boolean m_loadedPosted;

	MapAreaView(Context context, GoogleMap map) {
		super(context);
		m_map = map;
		m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!m_loadedPosted) {
			m_loadedPosted = true;
			post(new Runnable() {
				@Override
				public void run() {
					m_map.onViewLaidOut();
				}
			});
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Resources res = getResources();
		Projection proj = m_map.getProjection();
		canvas.drawColor(GoogleMap.MAP_TYPE_NORMAL == m_map.m_mapType ? COLOR_NORMAL : COLOR_HYBRID);
		for (Circle circle : m_map.m_circles) {
			circle.draw(canvas, proj);
		}
		for (Polyline line : m_map.m_polylines) {
			line.draw(canvas, proj);
		}
		for (Marker marker : m_map.m_markers) {
			marker.draw(canvas, proj, res);
		}
		Rect info = m_map.infoWindowBounds(proj, res);
		if (null != info) {
			canvas.save();
			canvas.translate(info.left, info.top);
			m_map.m_infoView.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * A touch that ends within the touch slop of where it started is a tap; nothing else is
	 * handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				m_downX = event.getX();
				m_downY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				if (Math.hypot(event.getX() - m_downX, event.getY() - m_downY) <= m_touchSlop) {
					m_map.onTap(new Point((int) event.getX(), (int) event.getY()), null);
				}
				break;
			default:
				break;
		}
		return true;
	}
}
