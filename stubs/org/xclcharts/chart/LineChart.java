// Stand-in for the XCL-Charts library: LineChart, a line chart of series over categories, drawn simply.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * The value axis runs from 0 at the bottom to the axis maximum at the top of the plot; the
 * categories are spread evenly from its left to its right edge.
 */
public class LineChart extends XChart {

	private static final float DOT_RADIUS = 5f;
	private static final float TICK = 6f;

	private List<String> m_categories = new ArrayList<String>();
	/** Replaced whole (possibly from another thread), never changed in place. */
	private volatile List<LineData> m_dataSource = new ArrayList<LineData>();
	private final DataAxis m_dataAxis = new DataAxis();
	private final CategoryAxis m_categoryAxis = new CategoryAxis();
	private final PlotGrid m_plotGrid = new PlotGrid();
	private boolean m_topAxisVisible = true;
	private boolean m_rightAxisVisible = true;
	private IFormatterDoubleCallBack m_itemLabelFormatter;
	private final Paint m_titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChart() {
		m_titlePaint.setColor(Color.BLACK);
		m_titlePaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setCategories(List<String> categories) {
		m_categories = categories;
	}

	public void setDataSource(List<LineData> dataSource) {
		m_dataSource = dataSource;
	}

	public DataAxis getDataAxis() {
		return m_dataAxis;
	}

	public CategoryAxis getCategoryAxis() {
		return m_categoryAxis;
	}

	public PlotGrid getPlotGrid() {
		return m_plotGrid;
	}

	public void setTopAxisVisible(boolean visible) {
		m_topAxisVisible = visible;
	}

	public void setRightAxisVisible(boolean visible) {
		m_rightAxisVisible = visible;
	}

	public void setItemLabelFormatter(IFormatterDoubleCallBack formatter) {
		m_itemLabelFormatter = formatter;
	}

	@Override
	public void render(Canvas canvas) {
		float left = m_padLeft;
		float top = m_padTop;
		float right = m_width - m_padRight;
		float bottom = m_height - m_padBottom;
		if (right <= left || bottom <= top) {
			return;
		}
		double max = (m_dataAxis.m_axisMax > 0) ? m_dataAxis.m_axisMax : 1;
		double step = (m_dataAxis.m_axisSteps > 0) ? m_dataAxis.m_axisSteps : max;
		int count = m_categories.size();

		// title and subtitles, one line each from the top
		float textY = m_titlePaint.getTextSize();
		canvas.drawText(m_title, m_width / 2, textY, m_titlePaint);
		for (String subtitle : m_subtitles) {
			textY += m_titlePaint.getTextSize();
			canvas.drawText(subtitle, m_width / 2, textY, m_titlePaint);
		}

		// value ticks, horizontal grid lines and value labels
		Paint valueLabel = m_dataAxis.m_tickLabelPaint;
		for (int i = 0; i * step <= max * 1.000001; i++) {
			double v = i * step;
			float y = valueY(v, max, top, bottom);
			if (m_plotGrid.m_horizontal) {
				canvas.drawLine(left, y, right, y, m_plotGrid.m_paint);
			}
			canvas.drawLine(left - TICK, y, left, y, m_dataAxis.getTickMarksPaint());
			if (m_dataAxis.m_tickLabelVisible) {
				String label = Double.toString(v);
				if (null != m_dataAxis.m_labelFormatter) {
					label = m_dataAxis.m_labelFormatter.textFormatter(label);
				}
				canvas.drawText(label, left - TICK - 2, y + valueLabel.getTextSize() / 3, valueLabel);
			}
		}

		// categories: vertical grid lines, ticks and rotated labels
		Paint categoryLabel = m_categoryAxis.m_tickLabelPaint;
		for (int i = 0; i < count; i++) {
			float x = categoryX(i, count, left, right);
			if (m_plotGrid.m_vertical) {
				canvas.drawLine(x, top, x, bottom, m_plotGrid.m_paint);
			}
			if (m_categoryAxis.m_tickMarksVisible) {
				canvas.drawLine(x, bottom, x, bottom + TICK, m_categoryAxis.getAxisPaint());
			}
			canvas.save();
			canvas.rotate(m_categoryAxis.m_tickLabelRotateAngle, x, bottom + TICK + 2);
			canvas.drawText(m_categories.get(i), x, bottom + TICK + 2 + categoryLabel.getTextSize() / 3, categoryLabel);
			canvas.restore();
		}

		// axes
		canvas.drawLine(left, top, left, bottom, m_dataAxis.getAxisPaint());
		canvas.drawLine(left, bottom, right, bottom, m_categoryAxis.getAxisPaint());
		if (m_topAxisVisible) {
			canvas.drawLine(left, top, right, top, m_categoryAxis.getAxisPaint());
		}
		if (m_rightAxisVisible) {
			canvas.drawLine(right, top, right, bottom, m_dataAxis.getAxisPaint());
		}

		// series: line, dots and value labels
		for (LineData line : m_dataSource) {
			int slots = (count > 0) ? count : line.m_values.size();
			int n = Math.min(slots, line.m_values.size());
			Path path = new Path();
			boolean first = true;
			for (int i = 0; i < n; i++) {
				Double v = line.m_values.get(i);
				if (null == v) {
					continue;
				}
				float x = categoryX(i, slots, left, right);
				float y = valueY(v, max, top, bottom);
				if (first) {
					path.moveTo(x, y);
					first = false;
				} else {
					path.lineTo(x, y);
				}
			}
			canvas.drawPath(path, line.m_plotLine.m_linePaint);
			for (int i = 0; i < n; i++) {
				Double v = line.m_values.get(i);
				if (null == v) {
					continue;
				}
				float x = categoryX(i, slots, left, right);
				float y = valueY(v, max, top, bottom);
				drawDot(canvas, line, x, y);
				String label = (null != m_itemLabelFormatter) ? m_itemLabelFormatter.doubleFormatter(v) : Double.toString(v);
				canvas.drawText(label, x + DOT_RADIUS, y - DOT_RADIUS, line.getDotLabelPaint());
			}
		}
	}

	private static void drawDot(Canvas canvas, LineData line, float x, float y) {
		Paint paint = line.m_plotLine.getDotPaint();
		if (XEnum.DotStyle.PRISMATIC == line.m_dotStyle) {
			float r = DOT_RADIUS + 1;
			Path diamond = new Path();
			diamond.moveTo(x, y - r);
			diamond.lineTo(x + r, y);
			diamond.lineTo(x, y + r);
			diamond.lineTo(x - r, y);
			diamond.close();
			canvas.drawPath(diamond, paint);
		} else {
			canvas.drawCircle(x, y, DOT_RADIUS, paint);
		}
	}

	private static float valueY(double value, double max, float top, float bottom) {
		return bottom - (float) (value / max) * (bottom - top);
	}

	private static float categoryX(int index, int count, float left, float right) {
		return (count <= 1) ? left : left + index * (right - left) / (count - 1);
	}
}
