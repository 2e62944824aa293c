// Stand-in for the XCL-Charts library: DataAxis, the value axis of a LineChart.
package org.xclcharts.chart;

import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.common.IFormatterTextCallBack;

public class DataAxis {

	double m_axisMax = 100;
	double m_axisSteps = 10;
	IFormatterTextCallBack m_labelFormatter;
	boolean m_tickLabelVisible = true;
	private final Paint m_axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_tickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint m_tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	DataAxis() {
		m_axisPaint.setColor(Color.BLACK);
		m_tickMarksPaint.setColor(Color.BLACK);
		m_tickLabelPaint.setColor(Color.DKGRAY);
		m_tickLabelPaint.setTextAlign(Paint.Align.RIGHT);
	}

	public void setAxisMax(double max) {
		m_axisMax = max;
	}

	/** Value between two labelled ticks. */
	public void setAxisSteps(double steps) {
		m_axisSteps = steps;
	}

	/** Kept only; the stand-in has no detail ticks. */
	public void setDetailModeSteps(double steps) {
	}

	public void setLabelFormatter(IFormatterTextCallBack formatter) {
		m_labelFormatter = formatter;
	}

	public void setTickLabelVisible(boolean visible) {
		m_tickLabelVisible = visible;
	}

	public Paint getAxisPaint() {
		return m_axisPaint;
	}

	public Paint getTickMarksPaint() {
		return m_tickMarksPaint;
	}
}
