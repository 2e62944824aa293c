/*
 * A View that draws a string in dark blue at 16 dp, centred horizontally on centerX, with its
 * baseline 50 px below centerY.
 */
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

public class DrawText extends View
{
	
	private Context context;
	private int centerX;
	private int centerY;
	private String text;
	
	public DrawText(Context context)
	{
		super(context);
	}
	
	public DrawText(Context context, String text, int centerX, int centerY)
	{
		super(context);
		this.context = context;
		this.text = text;
		this.centerX = centerX;
		this.centerY = centerY;

	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		Paint p = new Paint();
	    p.setAntiAlias(true);
		p.setColor(Color.parseColor("#0000bb"));
	    p.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
	    float charWidth = p.measureText(text);
	    // measureText gives the string width in pixels, so for a 60 px wide string at centerX 100,
	    // drawing starts at x 70.
	    canvas.drawText(text, centerX-charWidth/2, centerY+50, p);
	}
	

}
