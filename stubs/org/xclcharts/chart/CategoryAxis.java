// Stand-in for the XCL-Charts library: CategoryAxis, the label axis of a LineChart.
package org.xclcharts.chart;

import android.graphics.Color;
import android.graphics.Paint;

public class CategoryAxis {

	float m_tickLabelRotateAngle;
	boolean m_tickMarksVisible = true;
	private final Paint m_axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint m_tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	CategoryAxis() {
		m_axisPaint.setColor(Color.BLACK);
		m_tickLabelPaint.setColor(Color.DKGRAY);
	}

	/** Degrees, clockwise. */
	public void setTickLabelRotateAngle(float angle) {
		m_tickLabelRotateAngle = angle;
	}

	public void setTickMarksVisible(boolean visible) {
		m_tickMarksVisible = visible;
	}

	public Paint getAxisPaint() {
		return m_axisPaint;
	}
}
