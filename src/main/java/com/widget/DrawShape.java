/*
 * A View that, on every draw, opens a raw resource, decodes it to a bitmap and draws it with its
 * bottom centre at (centerX, centerY); the four-argument constructor supplies these values.
 */
package com.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class DrawShape extends View
{
	private Context context;
	private int res;
	private int centerX;
	private int centerY;
	
	public DrawShape(Context context)
	{
		super(context);
	}
	
	public DrawShape(Context context, int drawbleRes, int centerX, int centerY)
	{
		super(context);
		this.context = context;
		this.res = drawbleRes;
		this.centerX = centerX;
		this.centerY = centerY;
		
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		InputStream is = context.getResources().openRawResource(res);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try
		{
			is.close();
		}
		catch (IOException e)
		{
		}
		
		// bitmap is drawn centred horizontally and standing on the center point
		float left = centerX - bitmap.getWidth()/2;
		// For a 40 x 30 bitmap at centre (100, 200), left is 80 and top is 170; getWidth()/2 is
		// integer division, so a width of 41 also gives 20.
		float top = centerY - bitmap.getHeight();
		Paint p = new Paint();
		canvas.drawBitmap(bitmap, left, top, p);		
	}
	

}
