/*
 * A View that draws one rectangle with the given Paint on every draw; the rectangle and paint come
 * only from the three-argument constructor.
 */
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class DrawRect extends View
{

	private Rect m_r = null;
	private Paint m_p = null;
	
	public DrawRect(Context context)
	{
		super(context);
	}
	
	public DrawRect(Context context, Rect r, Paint p)
	{
		super(context);
		m_r = r;
		m_p = p;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		canvas.drawRect(m_r.left, m_r.top, m_r.right, m_r.bottom, m_p);
	}

}
