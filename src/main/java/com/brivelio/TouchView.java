package com.brivelio;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.xclcharts.renderer.XChart;

import java.util.List;

/**
 * Base view for the XCL charts: onDraw hands the canvas to render, and bindChart names the charts
 * the view draws.
 */
public abstract class TouchView extends View {

	// Default chart padding in dp: left, top (title and subtitle), right, bottom (axis labels).
	private static final int[] BAR_LN_DEFAULT_PADDING_DP = { 40, 60, 20, 40 };

	public TouchView(Context context) {
		super(context);
	}

	public TouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		render(canvas);
	}

	public abstract void render(Canvas canvas);

	public abstract List<XChart> bindChart();

	/**
	 * Default padding of bar and line charts in px: {left, top, right, bottom}.
	 */
	protected int[] getBarLnDefaultSpadding() {
		float density = getResources().getDisplayMetrics().density;
		int[] ltrb = new int[BAR_LN_DEFAULT_PADDING_DP.length];
		for (int i = 0; i < ltrb.length; i++) {
			ltrb[i] = (int) (BAR_LN_DEFAULT_PADDING_DP[i] * density + 0.5f);
		}
		return ltrb;
	}
}
