package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ixdevel.tracker.R;

/**
 * Drawn on/off toggle: a rounded track with a round thumb. A tap toggles it, a drag moves the
 * thumb and it settles on the nearer side. setChecked always reports to the listener, also when
 * called from code.
 */
public class SwitchView extends View
{
	public interface OnCheckedChangeListener
	{
		void onCheckedChanged(boolean isChecked);
	}
	
	private boolean m_bChecked = false;
	private OnCheckedChangeListener m_listener = null;
	
	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF m_rect = new RectF();
	private int m_colorOn;
	private int m_colorOff;
	private float m_density;
	private int m_touchSlop;
	
	/** 滑块位置: 0 = 关, 1 = 开 */
	private float m_fPos = 0f;
	private float m_fDownX = 0f;
	private float m_fDownPos = 0f;
	private boolean m_bDragging = false;
	
	public SwitchView(Context context)
	{
		super(context);
		m_colorOn = context.getResources().getColor(R.color.pale_blue);
		m_colorOff = context.getResources().getColor(R.color.gainsboro);
		m_density = context.getResources().getDisplayMetrics().density;
		m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}
	
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
	{
		m_listener = listener;
	}
	
	public boolean isChecked()
	{
		return m_bChecked;
	}
	
	public void setChecked(boolean bChecked)
	{
		m_bChecked = bChecked;
		m_fPos = bChecked ? 1f : 0f;
		invalidate();
		if (null != m_listener)
		{
			m_listener.onCheckedChanged(bChecked);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = (int) (52 * m_density + 0.5f) + getPaddingLeft() + getPaddingRight();
		int height = (int) (30 * m_density + 0.5f) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float height = bottom - top;
		if (right - left < height || height <= 0)
		{
			return;
		}
		float radius = height / 2f;
		
		// Track: the "on" colour fades in as the thumb moves right.
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setColor(blend(m_colorOff, m_colorOn, m_fPos));
		m_rect.set(left, top, right, bottom);
		canvas.drawRoundRect(m_rect, radius, radius, m_paint);
		
		// Thumb
		float inset = 2 * m_density;
		float thumbRadius = radius - inset;
		float cx = left + radius + (right - left - height) * m_fPos;
		m_paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + radius, thumbRadius, m_paint);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeWidth(Math.max(1f, m_density / 2f));
		m_paint.setColor(m_colorOff);
		canvas.drawCircle(cx, top + radius, thumbRadius, m_paint);
	}
	
	private static int blend(int from, int to, float f)
	{
		int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f);
		int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
		int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
		int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
		return Color.argb(a, r, g, b);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled())
		{
			return false;
		}
		float travel = getWidth() - getPaddingLeft() - getPaddingRight()
				- (getHeight() - getPaddingTop() - getPaddingBottom());
		
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				m_fDownX = event.getX();
				m_fDownPos = m_fPos;
				m_bDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - m_fDownX;
				if (!m_bDragging && Math.abs(dx) > m_touchSlop)
				{
					m_bDragging = true;
					if (null != getParent())
					{
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				if (m_bDragging && travel > 0)
				{
					m_fPos = Math.max(0f, Math.min(1f, m_fDownPos + dx / travel));
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (m_bDragging)
				{
					setChecked(m_fPos >= 0.5f);
				}
				else
				{
					performClick();
				}
				m_bDragging = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				m_bDragging = false;
				m_fPos = m_bChecked ? 1f : 0f;
				invalidate();
				break;
			default:
				break;
		}
		return true;
	}
	
	@Override
	public boolean performClick()
	{
		setChecked(!m_bChecked);
		return super.performClick();
	}
}
