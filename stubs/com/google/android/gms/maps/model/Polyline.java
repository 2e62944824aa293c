// Stand-in for Google Maps (Play services): Polyline, a line through points on the map.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final GoogleMap m_map;
	private final List<LatLng> m_points;
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Created by GoogleMap.addPolyline only.
	 */
	public Polyline(GoogleMap map, PolylineOptions opts) {
		m_map = map;
		m_points = new ArrayList<LatLng>(opts.m_points);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeWidth(opts.m_width);
		m_paint.setColor(opts.m_color);
		m_paint.setStrokeJoin(Paint.Join.ROUND);
		m_paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void remove() {
		m_map.removeShape(this);
	}

	/**
	 * Used by the stand-in map view: straight segments between the projected points.
	 */
	public void draw(Canvas canvas, Projection proj) {
		if (m_points.size() < 2) {
			return;
		}
		Path path = new Path();
		for (int i = 0; i < m_points.size(); i++) {
			Point p = proj.toScreenLocation(m_points.get(i));
			if (0 == i) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		canvas.drawPath(path, m_paint);
	}
}
