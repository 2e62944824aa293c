package com.widget.swipemenulistview;

/**
 * Fills the swipe menu of a row of a SwipeMenuListView.
 */
public interface SwipeMenuCreator
{
	void create(SwipeMenu menu);
}
