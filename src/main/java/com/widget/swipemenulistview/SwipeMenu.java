package com.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu items one row of a SwipeMenuListView reveals when swiped to the left.
 */
public class SwipeMenu
{
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();
	
	public void addMenuItem(SwipeMenuItem item)
	{
		mItems.add(item);
	}
	
	public List<SwipeMenuItem> getMenuItems()
	{
		return mItems;
	}
}
