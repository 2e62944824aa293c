package com.widget.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu: a background, a width in pixels and an icon.
 */
public class SwipeMenuItem
{
	private Drawable mBackground = null;
	private int mWidth = 0;
	private int mIcon = 0;
	
	public SwipeMenuItem(Context context)
	{
	}
	
	public void setBackground(Drawable background)
	{
		mBackground = background;
	}
	
	public Drawable getBackground()
	{
		return mBackground;
	}
	
	/**
	 * @param width 宽度(像素)
	 */
	public void setWidth(int width)
	{
		mWidth = width;
	}
	
	public int getWidth()
	{
		return mWidth;
	}
	
	/**
	 * @param resId 图标资源id, 0 为无图标
	 */
	public void setIcon(int resId)
	{
		mIcon = resId;
	}
	
	public int getIcon()
	{
		return mIcon;
	}
}
