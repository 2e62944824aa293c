// Stand-in for the XCL-Charts library: PlotLine, the paints of one data line.
package org.xclcharts.chart;

import android.graphics.Paint;

public class PlotLine {

	final Paint m_linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	PlotLine(int color) {
		m_linePaint.setColor(color);
		m_linePaint.setStrokeWidth(3f);
		m_linePaint.setStyle(Paint.Style.STROKE);
		m_dotPaint.setColor(color);
	}

	public Paint getDotPaint() {
		return m_dotPaint;
	}
}
