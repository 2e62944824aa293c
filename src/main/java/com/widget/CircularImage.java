package com.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its content clipped to the largest circle inside its padding.
 */
public class CircularImage extends ImageView
{
	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap m_bitmap = null;
	private Canvas m_canvas = null;
	
	public CircularImage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		int w = getWidth();
		int h = getHeight();
		if (null == getDrawable() || w <= 0 || h <= 0)
		{
			return;
		}
		
		// The image is drawn as usual (scale type, padding) into an off-screen bitmap, which then
		// fills a circle.
		if (null == m_bitmap || m_bitmap.getWidth() != w || m_bitmap.getHeight() != h)
		{
			m_bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			m_canvas = new Canvas(m_bitmap);
			m_paint.setShader(new BitmapShader(m_bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		m_bitmap.eraseColor(Color.TRANSPARENT);
		super.onDraw(m_canvas);
		
		int contentW = w - getPaddingLeft() - getPaddingRight();
		int contentH = h - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + contentW / 2f;
		float cy = getPaddingTop() + contentH / 2f;
		canvas.drawCircle(cx, cy, Math.min(contentW, contentH) / 2f, m_paint);
	}
}
