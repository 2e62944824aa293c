// Stand-in for the Baidu map SDK: OverlayOptions, the base of the overlay descriptions BaiduMap draws.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class OverlayOptions {
	/** Overlays are drawn in rising zIndex order; equal ones in the order they were added. */
	int m_zIndex;

	/** Draws the overlay on the MapView's canvas, placed by the projection. */
	abstract void draw(Canvas canvas, Projection projection, Paint paint, float density);
}
