// Stand-in for Google Maps (Play services): Circle, a circle of a radius in metres on the map.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;

public final class Circle {

	/** Metres per degree of latitude on the 6378137 m sphere the projection uses. */
	private static final double METERS_PER_DEGREE = 6378137.0 * Math.PI / 180.0;

	private final GoogleMap m_map;
	private final LatLng m_center;
	private final double m_radius;
	private final Paint m_fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_stroke = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Created by GoogleMap.addCircle only.
	 */
	public Circle(GoogleMap map, CircleOptions opts) {
		m_map = map;
		m_center = opts.m_center;
		m_radius = opts.m_radius;
		m_fill.setStyle(Paint.Style.FILL);
		m_fill.setColor(opts.m_fillColor);
		m_stroke.setStyle(Paint.Style.STROKE);
		m_stroke.setColor(opts.m_strokeColor);
		m_stroke.setStrokeWidth(opts.m_strokeWidth);
	}

	public void remove() {
		m_map.removeShape(this);
	}

	/**
	 * Used by the stand-in map view. The pixel radius is the screen distance to the point the
	 * radius lies north of the centre (Mercator keeps both directions to the same local scale).
	 */
	public void draw(Canvas canvas, Projection proj) {
		Point c = proj.toScreenLocation(m_center);
		Point n = proj.toScreenLocation(new LatLng(m_center.latitude + m_radius / METERS_PER_DEGREE, m_center.longitude));
		float r = Math.abs(c.y - n.y);
		canvas.drawCircle(c.x, c.y, r, m_fill);
		canvas.drawCircle(c.x, c.y, r, m_stroke);
	}
}
