// Stand-in for the XCL-Charts library: PlotGrid, the grid lines of a LineChart.
package org.xclcharts.chart;

import android.graphics.Color;
import android.graphics.Paint;

public class PlotGrid {

	boolean m_horizontal;
	boolean m_vertical;
	final Paint m_paint = new Paint();

	PlotGrid() {
		m_paint.setColor(Color.LTGRAY);
	}

	public void showHorizontalLines() {
		m_horizontal = true;
	}

	public void showVerticalLines() {
		m_vertical = true;
	}
}
