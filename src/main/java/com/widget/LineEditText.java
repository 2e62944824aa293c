/*
 * An EditText that draws a blue stroke line under its text after the normal drawing, using one
 * Paint set up in the attribute-set constructor.
 */
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText
{
	private Paint mPaint = new Paint();
	public LineEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.BLUE);
	}
	
	// draws an underline along the bottom edge
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
        // y = getHeight() - 1 is the last pixel row inside the view.
        canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, mPaint);
	}
}
