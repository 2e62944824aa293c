/*
 * A ListView in which a left swipe on a row reveals that row's swipe_item_right panel and turns
 * its swipe_item_ind_icon vertical, while any other release hides the panel again.
 * onInterceptTouchEvent records where each touch went down and which rows the previous and current
 * downs hit; onTouchEvent then decides on release and closes stale panels during moves. A single
 * flag, m_bShown, shared by all rows, records whether the last show or hide left a panel open.
 * Every row layout needs an ImageView with id swipe_item_ind_icon.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixdevel.tracker.R;

public class SwipeListView extends ListView
{
	private static final String TAG = "SwipeListView";
	/**
	 * The same value also sets the minimum horizontal distance for a move to count as horizontal
	 * in isHorizontalDirectionScroll.
	 */
	public static final int SWIPE_WIDTH = 100; // 指定可以滑动侧滑删除效果的像素区域

	/**
	 * Row view that was current before the latest down on a row.
	 */
	private View m_preItemView;
	private View m_curItemView;
	/**
	 * Adapter position under the last down point; pointToPosition gives a negative value when the
	 * point hits no row, and the later checks then skip the row.
	 */
	private int m_motionPosition;
	private float m_fFirstX;
	private float m_fFirstY;
	private boolean m_bShown;
	private boolean mIsHorizontal;

	public SwipeListView(Context context)
	{
		super(context);
	}

	public SwipeListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		final float lastX = ev.getX();// 获取触摸事件触摸位置的X坐标
		final float lastY = ev.getY();

		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			Log.i(TAG, "onInterceptTouchEvent(ACTION_DOWN)");
			mIsHorizontal = false;
			m_fFirstX = lastX;
			m_fFirstY = lastY;
			m_motionPosition = pointToPosition((int) m_fFirstX, (int) m_fFirstY);
			Log.i(TAG, "onInterceptTouchEvent(ACTION_DOWN) m_motionPosition = " + m_motionPosition);
			if (m_motionPosition >= 0)
			{
				// pointToPosition returns an adapter position, while getChildAt takes an index
				// among the visible children, hence the subtraction.
				View currentItemView = getChildAt(m_motionPosition - getFirstVisiblePosition());
				Log.i(TAG, "currentItemView.id = " + currentItemView.getId() + ", swipe_list_item_group = " + R.id.swipe_list_item_group + ", swipe_item = " + R.id.swipe_item);
				m_preItemView = m_curItemView;
				m_curItemView = currentItemView;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			final float dx = lastX - m_fFirstX;
			final float dy = lastY - m_fFirstY;
			// The gesture is taken from the children only when it has moved at least 5 px on both
			// axes; a move of dx -120 and dy 2 is not intercepted here.
			if (Math.abs(dx) >= 5 && Math.abs(dy) >= 5)
			{
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			Log.i(TAG, "onInterceptTouchEvent(ACTION_UP/ACTION_CANCEL)");
			// On release, a panel still open on the earlier row is closed when the touch landed on
			// a different row.
			if (m_bShown && m_preItemView != m_curItemView)
			{
				hiddenRight(m_preItemView);
			}

			break;
		}
		// 如果前面的case事件下已经return且不能向下传递，后面的代码不能执行。
		// 若前面的case中没有return，那么在后续的事件下，程序运行到这行代码下会将此次事件的处理权交给Android系统父类中的默认处理事件函数（相对于ListView我们进行了自定义事件处理）
		return super.onInterceptTouchEvent(ev);// 执行到此处，将触摸事件的处理交给父类函数onInterceptTouchEvent来处理
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		final float lastX = ev.getX();
		final float lastY = ev.getY();

		switch (ev.getAction())
		{
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			Log.i(TAG, "onTouchEvent(ACTION_UP/ACTION_CANCEL) m_bShown = " + m_bShown);
			if (m_bShown && m_preItemView != null)
			{
				hiddenRight(m_preItemView);
			}
			Log.i(TAG, new StringBuilder().append("onTouchEvent(ACTION_UP/ACTION_CANCEL) mIsHorizontal = ").append(mIsHorizontal).append("m_curItemView ").append(m_curItemView == null ? " == null" : " != null").toString());
			if (m_curItemView != null)
			{
				Log.i(TAG, new StringBuilder().append("onTouchEvent(ACTION_UP/ACTION_CANCEL) (m_fFirstX - lastX > 100) = ").append((m_fFirstX - lastX > SWIPE_WIDTH) ? true : false).toString());
				// A down at x 300 and an up at x 180 is 120 px to the left, over 100, so the panel
				// shows; an up at x 220 is only 80 px and hides it. Returning true keeps this up
				// or cancel from super.onTouchEvent.
				if (m_fFirstX - lastX > SWIPE_WIDTH && m_motionPosition >= 0)
				{
					showRight(m_curItemView);
				}
				else
				{
					hiddenRight(m_curItemView);
				}
				return true;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			Log.i(TAG, "onTouchEvent(ACTION_MOVE)");
			final float dx = lastX - m_fFirstX;
			final float dy = lastY - m_fFirstY;
			mIsHorizontal = isHorizontalDirectionScroll(dx, dy);
			Log.i(TAG, "onTouchEvent(ACTION_MOVE) mIsHorizontal = " + mIsHorizontal);
			if (mIsHorizontal && m_motionPosition >= 0)
			{
				Log.i(TAG, new StringBuilder().append("onTouchEvent(ACTION_MOVE) (null != m_preItemView) && (m_preItemView != m_curItemView) = ").append((m_bShown && m_preItemView != null && m_preItemView != m_curItemView) ? true : false).toString());
				if (m_bShown && m_preItemView != null && m_preItemView != m_curItemView)
				{
					hiddenRight(m_preItemView);
				}
			}
			else
			{
				Log.i(TAG, "onTouchEvent(ACTION_MOVE) m_bShown = " + m_bShown);
				if (m_bShown && m_preItemView != null)
				{
					hiddenRight(m_preItemView);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Closes open panels, on the earlier row and on the current one.
	 */
	public void hiddenRight()
	{
		// m_bShown is copied first because the first hiddenRight(view) call clears it, and the
		// check for the current row would then always fail.
		boolean bShown = m_bShown;
		if (bShown && m_preItemView != null)
		{
			ImageView ivDel = (ImageView) m_preItemView.findViewById(R.id.swipe_item_ind_icon);
			ivDel.setImageResource(R.drawable.icon_del_horizontal);
			hiddenRight(m_preItemView);
		}

		if (bShown && m_curItemView != null)
		{
			ImageView ivDel = (ImageView) m_curItemView.findViewById(R.id.swipe_item_ind_icon);
			ivDel.setImageResource(R.drawable.icon_del_horizontal);
			hiddenRight(m_curItemView);
		}
	}

	private void showRight(View view)
	{
		View rightView = view;
		if (rightView == null)
		{
			Log.i(TAG, "showRight(null == view)");
		}
		else
		{
			Log.i(TAG, "showRight: rightView.id = " + rightView.getId() + ", " + R.id.swipe_item_right + ", swipe_item = " + R.id.swipe_item);
			RelativeLayout rl_right = (RelativeLayout) rightView.findViewById(R.id.swipe_item_right);
			if (rl_right == null)
			{
				Log.i(TAG, "showRight(null == rl_right)");
			}
			else
			{
				rl_right.setVisibility(View.VISIBLE);
			}

			ImageView ivDel = (ImageView) view.findViewById(R.id.swipe_item_ind_icon);
			ivDel.setImageResource(R.drawable.icon_del_vertical);
		}

		// The flag is set even when no view or panel was found.
		m_bShown = true;
	}

	private void hiddenRight(View view)
	{
		View rightView = view;
		if (rightView == null)
		{
			Log.i(TAG, "hiddenRight(null == rightView)");
		}
		else
		{
			Log.i(TAG, "hiddenRight: rightView.id = " + rightView.getId() + ", " + R.id.swipe_item_right + ", swipe_item = " + R.id.swipe_item);
			RelativeLayout rl_right = (RelativeLayout) rightView.findViewById(R.id.swipe_item_right);
			if (rl_right == null)
			{
				Log.i(TAG, "hiddenRight(null == rl_right)");
			}
			else
			{
				rl_right.setVisibility(View.GONE);
			}

			ImageView ivDel = (ImageView) view.findViewById(R.id.swipe_item_ind_icon);
			ivDel.setImageResource(R.drawable.icon_del_horizontal);
		}

		m_bShown = false;
	}

	private boolean isHorizontalDirectionScroll(float dx, float dy)
	{
		boolean mIsHorizontal = false;
		// For example, dx 150 and dy 10 give 150 > 100 and 150 > 100, so the move is horizontal;
		// with dy 20 the test 150 > 200 fails.
		if (Math.abs(dx) > SWIPE_WIDTH && Math.abs(dx) > (10 * Math.abs(dy))) // 水平方向的滑动率(dx/dy)大于10
		{
			mIsHorizontal = true;
		}
		return mIsHorizontal;
	}

}
