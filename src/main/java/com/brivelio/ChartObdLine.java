/*
 * Android view that draws the parsed daily data as an animated line chart of either fuel or
 * mileage. Only the constructor that receives a ChartData4ObdLine does any work. It builds the
 * series in chartDataSet, configures axes, titles and label formats in chartRender, then starts a
 * thread that reveals the series one by one. The view hooks give the chart its size, draw it on
 * the canvas and return it from bindChart. The two layout constructors leave the data null, so no
 * series, axes or thread are set up.
 */
package com.brivelio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import com.ixdevel.tracker.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

public class ChartObdLine extends TouchView implements Runnable {

	private String TAG = ChartObdLine.class.getSimpleName();

	private LineChart m_chart = new LineChart();
	//屏幕数据
	private LinkedList<LineData> m_chartData = new LinkedList<LineData>();

	/**
	 * Null for the layout constructors; initView checks it before anything reads it.
	 */
	private ChartData4ObdLine m_data = null;

	//图表类型:油耗 或 里程
	private chartType m_cType = chartType.fuel;

	public enum chartType {
		fuel,
		mileage
	}

	public ChartObdLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_data = null;
		initView();
	}

	public ChartObdLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_data = null;
		initView();
	}

	public ChartObdLine(Context context, ChartData4ObdLine data, chartType cType) {
		super(context);
		m_data = data;
		m_cType = cType;
		initView();
	}

	/**
	 * chartDataSet has to finish before the thread starts, since chartAnimation reads m_chartData;
	 * the chart gets no data source until the thread's first pass.
	 */
	private void initView() {
		if (m_data == null) {
			return;
		}
		chartDataSet();
		chartRender();

		new Thread(this).start();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Keeps the chart's drawing area equal to the view's size.
		m_chart.setChartRange(w, h);
	}
	
	//设置属性
	private void chartRender() {
		try {
			// Only the left padding is replaced, with 45 dp; top, right and bottom keep the values
			// from getBarLnDefaultSpadding.
			int[] ltrb = getBarLnDefaultSpadding();
			m_chart.setPadding(DensityUtil.dip2px(getContext(), 45),
					ltrb[1], ltrb[2], ltrb[3]);
			// 标签轴
			m_chart.setCategories(m_data.labels());
			//旋转
			m_chart.getCategoryAxis().setTickLabelRotateAngle(90f);

			// In fuel mode the axis limits already cover the per-100-km series, because
			// ChartData4ObdLine widens the fuel maximum to include it.
			if (chartType.fuel == m_cType) {
				//设置数据轴的最大值和递增步数
				m_chart.getDataAxis().setAxisMax(m_data.AxisFuelMax());
				m_chart.getDataAxis().setAxisSteps(m_data.AxisFuelStep());
			} else {
				m_chart.getDataAxis().setAxisMax(m_data.AxisMileageMax());
				m_chart.getDataAxis().setAxisSteps(m_data.AxisMileageStep());
			}
			m_chart.getDataAxis().setDetailModeSteps(
					ChartData4ObdLine.STEP_MODE);
			//网格
			m_chart.getPlotGrid().showHorizontalLines();
			m_chart.getPlotGrid().showVerticalLines();

			// 定义图表标题
			if (chartType.fuel == m_cType) {
				m_chart.setTitle(getContext().getString(
						R.string.chart_type_oil));
			} else {
				m_chart.setTitle(getContext().getString(
						R.string.chart_type_mileage));
			}
			m_chart.addSubtitle(getContext().getString(R.string.chart_time));

			//去掉右轴的显示
			m_chart.setTopAxisVisible(false);
			m_chart.setRightAxisVisible(false);

			m_chart.getDataAxis().getAxisPaint().setStrokeWidth(2f);
			m_chart.getDataAxis().getTickMarksPaint().setStrokeWidth(2f);
			m_chart.getDataAxis().setTickLabelVisible(true);
			m_chart.getCategoryAxis().getAxisPaint().setStrokeWidth(2f);
			m_chart.getCategoryAxis().setTickMarksVisible(false);

			//格式化数据显示
			m_chart.getDataAxis().setLabelFormatter(
					new IFormatterTextCallBack() {
						@Override
						public String textFormatter(String value) {
							//数据格式化显示
							Double tmp = Double.parseDouble(value);
							DecimalFormat df = new DecimalFormat("#.#");
							String label = df.format(tmp).toString();
							return label;
						}
					});

			//格式化Dot数据显示 成支持1位小数点的方式
			m_chart.setItemLabelFormatter(new IFormatterDoubleCallBack() {
				@Override
				public String doubleFormatter(Double value) {
					//数据格式化显示
					DecimalFormat df = new DecimalFormat("#.#");
					String label = df.format(value).toString();
					return label;
				}
			});
		} catch (Exception e) {
			// Any failure while configuring is logged and leaves the chart partly set up.
			Log.e(TAG, e.toString());
		}
	}

	//定义数据
	private void chartDataSet() {
		// Fuel mode adds two series, total fuel then fuel per 100 km, and mileage mode adds one;
		// chartAnimation reveals them in this order.
		if (chartType.fuel == m_cType) {
			//数据系列
			LinkedList<Double> dataFuel = m_data.fuel();
			// 第一条数据轴
			LineData lineFuel = new LineData(
					getContext().getString(R.string.chart_title_oil),
					dataFuel, Color.rgb(0xea, 0x53, 0x47));
			// 点类型
			lineFuel.setDotStyle(XEnum.DotStyle.DOT);

			// 第二条数据轴
			LinkedList<Double> data100KmFuel = m_data.fuel100Km();
			LineData line100KmFuel = new LineData(
					getContext().getString(R.string.chart_title_fuel_100km),
					data100KmFuel, Color.rgb(0x4b, 0xa6, 0x33));
			line100KmFuel.setDotStyle(XEnum.DotStyle.PRISMATIC);
			//点的内层颜色
			line100KmFuel.getPlotLine().getDotPaint()
					.setColor(Color.rgb(0xea, 0x8e, 0x2b));
			//线的数据标签
			line100KmFuel.getDotLabelPaint()
					.setColor(Color.rgb(0xea, 0x8e, 0x2b));
			//标签显示位置
			line100KmFuel.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);

			m_chartData.add(lineFuel);
			m_chartData.add(line100KmFuel);
		} else {
			LinkedList<Double> dataMileage = m_data.mileages();
			LineData lineMileage = new LineData(
					getContext().getString(R.string.chart_title_mileage),
					dataMileage, Color.rgb(0xea, 0x53, 0x47));
			lineMileage.setDotStyle(XEnum.DotStyle.PRISMATIC);
			lineMileage.getPlotLine().getDotPaint()
					.setColor(Color.rgb(0x45, 0xb5, 0xf8));
			lineMileage.getDotLabelPaint().setColor(Color.rgb(0xea, 0x53, 0x47));
			lineMileage.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
			m_chartData.add(lineMileage);
		}
	}

	@Override
	public void render(Canvas canvas) {
		try {
			// Drawing errors are logged instead of propagated.
			m_chart.render(canvas);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public List<XChart> bindChart() {
		// Builds a new list on each call holding only this view's chart.
		List<XChart> lst = new ArrayList<XChart>();
		lst.add(m_chart);
		return lst;
	}

	@Override
	public void run() {
		try {
			// Any exception ends the animation and marks this thread interrupted.
			chartAnimation();
		} catch (Exception e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Every 100 ms builds a list with the first index + 1 real series and an empty LineData in
	 * each remaining slot, so series appear one at a time. With the two fuel series, the first
	 * pass shows fuel plus an empty line and the second shows both. postInvalidate is used because
	 * this runs off the UI thread.
	 */
	private void chartAnimation() {
		LinkedList<LineData> animationData = null;
		int index = 0;
		int size = m_chartData.size();
		Log.i(TAG, "chartAnimation(" + size + ")");
		while (index < size) {
			try {
				Thread.sleep(100);
				animationData = new LinkedList<LineData>();
				for(int j = 0; j < size; ++j) {
					if (j > index) {
						animationData.add(new LineData());
					} else {
						animationData.add(m_chartData.get(j));
					}
					Log.i(TAG, "chartAnimation(" + index + ", " +  j + ")");
				}
				m_chart.setDataSource(animationData);
				postInvalidate();
				++index;
			} catch (Exception e) {
				// An interrupted sleep or any other failure stops the loop, leaving the last data
				// set in place.
				Thread.currentThread().interrupt();
				break;
			}
		}
	}

}
