// Stand-in for the XCL-Charts library: XChart, the base of the charts (drawing range, padding, titles).
package org.xclcharts.renderer;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public abstract class XChart {

	protected float m_width;
	protected float m_height;
	protected float m_padLeft;
	protected float m_padTop;
	protected float m_padRight;
	protected float m_padBottom;
	protected String m_title = "";
	protected final List<String> m_subtitles = new ArrayList<String>();

	/** Size of the drawing area in px. */
	public void setChartRange(float width, float height) {
		m_width = width;
		m_height = height;
	}

	/** Space in px between the drawing area's edges and the plot. */
	public void setPadding(float left, float top, float right, float bottom) {
		m_padLeft = left;
		m_padTop = top;
		m_padRight = right;
		m_padBottom = bottom;
	}

	public void setTitle(String title) {
		m_title = title;
	}

	public void addSubtitle(String subtitle) {
		m_subtitles.add(subtitle);
	}

	public abstract void render(Canvas canvas);
}
