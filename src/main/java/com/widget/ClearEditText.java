package com.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ixdevel.tracker.R;

/**
 * EditText with a clear icon at its right end. The icon shows while the field has focus and is not
 * empty; tapping it empties the field. It works through onFocusChanged and onTextChanged, so the
 * focus listener and text watchers stay free for the screens.
 */
public class ClearEditText extends EditText
{
	private Drawable m_clearDrawable = null;
	
	public ClearEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_clearDrawable = createClearDrawable();
		updateClearIcon();
	}
	
	/**
	 * 画清除图标: 灰色圆底上的白色叉
	 */
	private Drawable createClearDrawable()
	{
		float density = getResources().getDisplayMetrics().density;
		int size = (int) (18 * density + 0.5f);
		Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		paint.setColor(getResources().getColor(R.color.gray));
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(size / 9f);
		paint.setStrokeCap(Paint.Cap.ROUND);
		float a = size * 0.32f;
		float b = size * 0.68f;
		canvas.drawLine(a, a, b, b, paint);
		canvas.drawLine(a, b, b, a, paint);
		
		Drawable drawable = new BitmapDrawable(getResources(), bmp);
		drawable.setBounds(0, 0, size, size);
		return drawable;
	}
	
	private void updateClearIcon()
	{
		if (null == m_clearDrawable)
		{
			// Called from the EditText constructor before the icon exists.
			return;
		}
		boolean bShow = hasFocus() && length() > 0;
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = bShow ? m_clearDrawable : null;
		if (drawables[2] != right)
		{
			setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
		}
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (MotionEvent.ACTION_UP == event.getAction()
				&& null != m_clearDrawable
				&& getCompoundDrawables()[2] == m_clearDrawable)
		{
			float x = event.getX();
			// The icon sits between the right padding and the right compound padding.
			if (x >= getWidth() - getTotalPaddingRight() && x <= getWidth() - getPaddingRight())
			{
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}
}
