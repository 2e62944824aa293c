// Stand-in for the Baidu map SDK: PolylineOptions, a line through points, drawn by MapView.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
	private int m_iWidth = 5;
	private int m_iColor = 0xFF000000;
	private List<LatLng> m_points = new ArrayList<LatLng>();

	public PolylineOptions() {
	}

	/** Line width in pixels. */
	public PolylineOptions width(int width) {
		m_iWidth = width;
		return this;
	}

	/** ARGB colour. */
	public PolylineOptions color(int color) {
		m_iColor = color;
		return this;
	}

	/** The points are copied, so later changes to the list do not move the line. */
	public PolylineOptions points(List<LatLng> points) {
		m_points = new ArrayList<LatLng>(points);
		return this;
	}

	@Override
	void draw(Canvas canvas, Projection projection, Paint paint, float density) {
		if (m_points.size() < 2) {
			return;
		}
		Path path = new Path();
		for (int i = 0; i < m_points.size(); i++) {
			Point pt = projection.toScreenLocation(m_points.get(i));
			if (i == 0) {
				path.moveTo(pt.x, pt.y);
			} else {
				path.lineTo(pt.x, pt.y);
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(m_iWidth);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(m_iColor);
		canvas.drawPath(path, paint);
	}
}
