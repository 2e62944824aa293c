// Stand-in for the XCL-Charts library: LineData, one data series of a LineChart.
package org.xclcharts.chart;

import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.List;

public class LineData {

	final String m_key;
	final List<Double> m_values;
	final PlotLine m_plotLine;
	XEnum.DotStyle m_dotStyle = XEnum.DotStyle.DOT;
	private final Paint m_dotLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** An empty series. */
	public LineData() {
		this("", new ArrayList<Double>(), Color.BLACK);
	}

	public LineData(String key, List<Double> values, int color) {
		m_key = key;
		m_values = values;
		m_plotLine = new PlotLine(color);
		m_dotLabelPaint.setColor(color);
	}

	public void setDotStyle(XEnum.DotStyle style) {
		m_dotStyle = style;
	}

	public PlotLine getPlotLine() {
		return m_plotLine;
	}

	public Paint getDotLabelPaint() {
		return m_dotLabelPaint;
	}
}
