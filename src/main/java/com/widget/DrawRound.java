/*
 * A View that draws one circle on every draw, at a fixed centre and radius in the view's own pixel
 * coordinates, using the Paint passed to the five-argument constructor.
 */
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class DrawRound extends View
{
	
	private Paint m_paint;
	private float m_fCx;
	private float m_fCy;
	private float m_fRadius;

	public DrawRound(Context context)
	{
		super(context);
	}

	public DrawRound(Context context, Paint p, float fCenterX, float fCenterY, float fRadius)
	{
		super(context);
		m_paint = p;
		m_fCx = fCenterX;
		m_fCy = fCenterY;
		m_fRadius = fRadius;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		canvas.drawCircle(m_fCx, m_fCy, m_fRadius, m_paint);
	}
}
