package com.widget.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows reveal a menu (built by the SwipeMenuCreator) when swiped to the left. A
 * tap on a menu item calls the OnMenuItemClickListener with the row's adapter position (header
 * views not counted) and closes the menu. Only one row is open at a time; touching another row
 * or the open row's content closes it.
 */
public class SwipeMenuListView extends ListView
{
	public interface OnMenuItemClickListener
	{
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}
	
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_SWIPE = 1;
	private static final int TOUCH_SCROLL = 2;
	
	private SwipeMenuCreator mMenuCreator = null;
	private OnMenuItemClickListener mOnMenuItemClickListener = null;
	
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mTouchState = TOUCH_NONE;
	private MenuRow mTouchRow = null;
	private MenuRow mOpenRow = null;
	private int mStartOffset = 0;
	/** 本次触摸只用于关闭已打开的菜单 */
	private boolean mSwallow = false;
	
	public SwipeMenuListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	public void setMenuCreator(SwipeMenuCreator menuCreator)
	{
		mMenuCreator = menuCreator;
	}
	
	public void setOnMenuItemClickListener(OnMenuItemClickListener listener)
	{
		mOnMenuItemClickListener = listener;
	}
	
	@Override
	public void setAdapter(ListAdapter adapter)
	{
		super.setAdapter(null == adapter ? null : new MenuAdapter(adapter));
	}
	
	private MenuRow rowAt(float x, float y)
	{
		int position = pointToPosition((int) x, (int) y);
		if (INVALID_POSITION == position)
		{
			return null;
		}
		View view = getChildAt(position - getFirstVisiblePosition());
		return (view instanceof MenuRow) ? (MenuRow) view : null;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (MotionEvent.ACTION_DOWN == ev.getAction())
		{
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchState = TOUCH_NONE;
			mSwallow = false;
			mTouchRow = rowAt(ev.getX(), ev.getY());
			mStartOffset = (null == mTouchRow) ? 0 : mTouchRow.getOffset();
			
			// A touch on the open row's menu leaves it open for the item tap or a swipe.
			if (null != mOpenRow
					&& !(mOpenRow == mTouchRow && ev.getX() >= getWidth() + mOpenRow.getOffset()))
			{
				// A touch on the open row's content (not its menu) only closes the menu.
				if (mOpenRow == mTouchRow && ev.getX() < getWidth() + mOpenRow.getOffset())
				{
					mSwallow = true;
				}
				mOpenRow.smoothScrollTo(0);
				mOpenRow = null;
				if (mSwallow)
				{
					return true;
				}
				mStartOffset = (null == mTouchRow) ? 0 : mTouchRow.getOffset();
			}
		}
		else if (mSwallow)
		{
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Decides between a horizontal swipe of the touched row and a vertical list scroll.
	 * @return true when the gesture became a swipe
	 */
	private boolean checkSwipe(MotionEvent ev)
	{
		if (TOUCH_NONE == mTouchState && null != mTouchRow && mTouchRow.hasMenu())
		{
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			if (dx > mTouchSlop && dx > dy)
			{
				mTouchState = TOUCH_SWIPE;
				requestDisallowInterceptTouchEvent(true);
			}
			else if (dy > mTouchSlop)
			{
				mTouchState = TOUCH_SCROLL;
			}
		}
		return TOUCH_SWIPE == mTouchState;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// A swipe that starts on a menu item is taken over from the item.
		if (MotionEvent.ACTION_MOVE == ev.getAction() && checkSwipe(ev))
		{
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		int action = ev.getAction();
		if (MotionEvent.ACTION_MOVE == action)
		{
			boolean bWasSwipe = (TOUCH_SWIPE == mTouchState);
			if (checkSwipe(ev))
			{
				if (!bWasSwipe)
				{
					// The list drops its own press / scroll handling of this gesture.
					cancelListTouch(ev);
				}
				int offset = mStartOffset + (int) (ev.getX() - mDownX);
				mTouchRow.setOffset(Math.max(-mTouchRow.getMenuWidth(), Math.min(0, offset)));
				return true;
			}
		}
		else if ((MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action)
				&& TOUCH_SWIPE == mTouchState)
		{
			mTouchState = TOUCH_NONE;
			cancelListTouch(ev);
			// Past half of the menu width it opens, otherwise it closes.
			if (mTouchRow.getOffset() < -mTouchRow.getMenuWidth() / 2)
			{
				mTouchRow.smoothScrollTo(-mTouchRow.getMenuWidth());
				mOpenRow = mTouchRow;
			}
			else
			{
				mTouchRow.smoothScrollTo(0);
				if (mOpenRow == mTouchRow)
				{
					mOpenRow = null;
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
	
	private void cancelListTouch(MotionEvent ev)
	{
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}
	
	/**
	 * Wraps the screen's adapter: each row is its content view plus the swipe menu.
	 */
	private class MenuAdapter implements WrapperListAdapter
	{
		private ListAdapter mAdapter;
		
		MenuAdapter(ListAdapter adapter)
		{
			mAdapter = adapter;
		}
		
		@Override
		public ListAdapter getWrappedAdapter()
		{
			return mAdapter;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			MenuRow row;
			if (convertView instanceof MenuRow)
			{
				row = (MenuRow) convertView;
				row.setContent(mAdapter.getView(position, row.getContent(), parent));
			}
			else
			{
				row = new MenuRow(getContext());
				row.setContent(mAdapter.getView(position, null, parent));
			}
			if (!row.hasMenu() && null != mMenuCreator)
			{
				SwipeMenu menu = new SwipeMenu();
				mMenuCreator.create(menu);
				row.setMenu(menu);
			}
			if (mOpenRow == row)
			{
				mOpenRow = null;
			}
			row.setPosition(position);
			row.setOffset(0);
			return row;
		}
		
		@Override
		public boolean areAllItemsEnabled()
		{
			return mAdapter.areAllItemsEnabled();
		}
		
		@Override
		public boolean isEnabled(int position)
		{
			return mAdapter.isEnabled(position);
		}
		
		@Override
		public void registerDataSetObserver(DataSetObserver observer)
		{
			mAdapter.registerDataSetObserver(observer);
		}
		
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer)
		{
			mAdapter.unregisterDataSetObserver(observer);
		}
		
		@Override
		public int getCount()
		{
			return mAdapter.getCount();
		}
		
		@Override
		public Object getItem(int position)
		{
			return mAdapter.getItem(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return mAdapter.getItemId(position);
		}
		
		@Override
		public boolean hasStableIds()
		{
			return mAdapter.hasStableIds();
		}
		
		@Override
		public int getItemViewType(int position)
		{
			return mAdapter.getItemViewType(position);
		}
		
		@Override
		public int getViewTypeCount()
		{
			return mAdapter.getViewTypeCount();
		}
		
		@Override
		public boolean isEmpty()
		{
			return mAdapter.isEmpty();
		}
	}
	
	/**
	 * One row: the content view over the full width and the menu just right of it. The offset
	 * (0 to -menu width) moves both to the left.
	 */
	private class MenuRow extends ViewGroup
	{
		private View mContent = null;
		private LinearLayout mMenuView;
		private SwipeMenu mMenu = null;
		private int mPosition = 0;
		private int mOffset = 0;
		private ValueAnimator mAnimator = null;
		
		MenuRow(Context context)
		{
			super(context);
			mMenuView = new LinearLayout(context);
			mMenuView.setOrientation(LinearLayout.HORIZONTAL);
			addView(mMenuView);
		}
		
		View getContent()
		{
			return mContent;
		}
		
		void setContent(View content)
		{
			if (content == mContent)
			{
				return;
			}
			if (null != mContent)
			{
				removeView(mContent);
			}
			mContent = content;
			if (null != content)
			{
				if (null != content.getParent())
				{
					((ViewGroup) content.getParent()).removeView(content);
				}
				addView(content, 0);
			}
		}
		
		boolean hasMenu()
		{
			return null != mMenu && mMenu.getMenuItems().size() > 0;
		}
		
		void setMenu(SwipeMenu menu)
		{
			mMenu = menu;
			mMenuView.removeAllViews();
			for (int i = 0; i < menu.getMenuItems().size(); i++)
			{
				final int index = i;
				SwipeMenuItem item = menu.getMenuItems().get(i);
				ImageView itemView = new ImageView(getContext());
				itemView.setBackgroundDrawable(item.getBackground());
				itemView.setScaleType(ImageView.ScaleType.CENTER);
				if (0 != item.getIcon())
				{
					itemView.setImageResource(item.getIcon());
				}
				itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						smoothScrollTo(0);
						if (mOpenRow == MenuRow.this)
						{
							mOpenRow = null;
						}
						if (null != mOnMenuItemClickListener)
						{
							mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
						}
					}
				});
				mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			requestLayout();
		}
		
		void setPosition(int position)
		{
			mPosition = position;
		}
		
		int getMenuWidth()
		{
			int width = 0;
			if (null != mMenu)
			{
				for (SwipeMenuItem item : mMenu.getMenuItems())
				{
					width += item.getWidth();
				}
			}
			return width;
		}
		
		int getOffset()
		{
			return mOffset;
		}
		
		void setOffset(int offset)
		{
			if (null != mAnimator)
			{
				mAnimator.cancel();
				mAnimator = null;
			}
			moveTo(offset);
		}
		
		private void moveTo(int offset)
		{
			int delta = offset - mOffset;
			mOffset = offset;
			if (0 != delta)
			{
				if (null != mContent)
				{
					mContent.offsetLeftAndRight(delta);
				}
				mMenuView.offsetLeftAndRight(delta);
				invalidate();
			}
		}
		
		void smoothScrollTo(int offset)
		{
			if (null != mAnimator)
			{
				mAnimator.cancel();
			}
			mAnimator = ValueAnimator.ofInt(mOffset, offset);
			mAnimator.setDuration(200);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					moveTo((Integer) animation.getAnimatedValue());
				}
			});
			mAnimator.start();
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = 0;
			if (null != mContent)
			{
				ViewGroup.LayoutParams lp = mContent.getLayoutParams();
				int lpHeight = (null == lp) ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
				mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
				height = mContent.getMeasuredHeight();
			}
			mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b)
		{
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			if (null != mContent)
			{
				mContent.layout(mOffset, 0, mOffset + width, height);
			}
			mMenuView.layout(width + mOffset, 0, width + mOffset + mMenuView.getMeasuredWidth(), height);
		}
	}
}
