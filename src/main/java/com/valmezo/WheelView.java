package com.valmezo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.ixdevel.tracker.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  竖直滚轮: 按适配器画出各项, 当前项在中间两条线之间.
 *  拖动或快速滑动改变当前项, 松手后对齐到最近的项; 点击上下的项则滚到该项.
 */
public class WheelView extends View {
	/** 无动画 / 惯性滑动 / 对齐 */
	private static final int MODE_NONE = 0;
	private static final int MODE_FLING = 1;
	private static final int MODE_JUSTIFY = 2;
	
	/** 对齐动画时长(ms) */
	private static final int JUSTIFY_DURATION = 300;
	
	/** 项文字大小(像素), 可在布局前直接修改 */
	public int TEXT_SIZE;
	
	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;
	
	/** 当前项相对中间位置的偏移(像素), 正值表示内容向下移 */
	private int scrollingOffset = 0;
	private int mode = MODE_NONE;
	private boolean isScrolling = false;
	private int lastScrollY = 0;
	
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private Paint textPaint;
	private Paint linePaint;
	private int colorCurrent;
	private int colorOther;
	
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		float density = context.getResources().getDisplayMetrics().density;
		TEXT_SIZE = (int) (20 * density + 0.5f);
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		colorCurrent = context.getResources().getColor(R.color.black);
		colorOther = context.getResources().getColor(R.color.gray);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(context.getResources().getColor(R.color.pale_blue));
		linePaint.setStrokeWidth(Math.max(1f, density));
		
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
	}
	
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}
	
	public WheelAdapter getAdapter() {
		return adapter;
	}
	
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}
	
	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}
	
	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}
	
	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}
	
	public int getCurrentItem() {
		return currentItem;
	}
	
	/**
	 * 设置当前项(循环滚轮取模, 否则超出范围的值被忽略); 值变化时通知 OnWheelChangedListener
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (isCyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}
	
	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}
	
	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}
	
	private int getItemHeight() {
		return TEXT_SIZE * 9 / 5;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textPaint.setTextSize(TEXT_SIZE);
		float maxWidth = textPaint.measureText("00");
		int count = getItemsCount();
		for (int i = 0; i < count && i < 200; i++) {
			String item = adapter.getItem(i);
			if (item != null) {
				maxWidth = Math.max(maxWidth, textPaint.measureText(item));
			}
		}
		int width = (int) maxWidth + TEXT_SIZE + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float halfHeight = Math.max(1f, centerY - getPaddingTop());
		
		// 中间的选择线
		canvas.drawLine(getPaddingLeft(), centerY - itemHeight / 2f, getWidth() - getPaddingRight(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(getPaddingLeft(), centerY + itemHeight / 2f, getWidth() - getPaddingRight(), centerY + itemHeight / 2f, linePaint);
		
		if (count == 0) {
			return;
		}
		
		textPaint.setTextSize(TEXT_SIZE);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float textOffset = -(fm.ascent + fm.descent) / 2f;
		int half = visibleItems / 2 + 1;
		
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			float distance = Math.abs(y - centerY);
			textPaint.setColor(distance < itemHeight / 2f ? colorCurrent : colorOther);
			// Items fade towards the top and bottom edges.
			float alpha = 1f - Math.min(1f, distance / (halfHeight + itemHeight / 2f));
			textPaint.setAlpha((int) (255 * Math.max(0.15f, alpha)));
			canvas.drawText(text, centerX, y + textOffset, textPaint);
		}
		canvas.restore();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (!gestureDetector.onTouchEvent(event)
				&& (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				&& mode == MODE_NONE) {
			justify();
		}
		return true;
	}
	
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			mode = MODE_NONE;
			return true;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			doScroll((int) -distanceY);
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x3FFFFFFF, 0x3FFFFFFF);
			mode = MODE_FLING;
			invalidate();
			return true;
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap on an item above or below the middle scrolls it into the middle.
			float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
			int items = Math.round((e.getY() - centerY - scrollingOffset) / getItemHeight());
			if (items != 0) {
				startScrolling();
				scrollTo(-items * getItemHeight() - scrollingOffset);
				return true;
			}
			return false;
		}
	};
	
	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}
	
	private void finishScrolling() {
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		mode = MODE_NONE;
	}
	
	/**
	 * Moves the items by delta pixels and changes the current item each time a whole item height
	 * has passed the middle.
	 * @return false when a non-cyclic wheel hit its first or last item
	 */
	private boolean doScroll(int delta) {
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		if (count == 0 || itemHeight <= 0) {
			return false;
		}
		boolean inRange = true;
		scrollingOffset += delta;
		
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else {
			if (pos < 0) {
				steps = currentItem;
				pos = 0;
			} else if (pos >= count) {
				steps = currentItem - count + 1;
				pos = count - 1;
			}
		}
		scrollingOffset -= steps * itemHeight;
		
		if (!isCyclic) {
			// No overscroll past the first or last item.
			if (pos == 0 && scrollingOffset > 0) {
				scrollingOffset = 0;
				inRange = false;
			} else if (pos == count - 1 && scrollingOffset < 0) {
				scrollingOffset = 0;
				inRange = false;
			}
		}
		
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
		return inRange;
	}
	
	private void scrollTo(int distance) {
		scroller.forceFinished(true);
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		mode = MODE_JUSTIFY;
		invalidate();
	}
	
	/**
	 * 对齐到最近的项
	 */
	private void justify() {
		int itemHeight = getItemHeight();
		int offset = scrollingOffset;
		int distance;
		if (offset > itemHeight / 2) {
			distance = itemHeight - offset;
		} else if (offset < -itemHeight / 2) {
			distance = -itemHeight - offset;
		} else {
			distance = -offset;
		}
		if (!isCyclic) {
			// Never snap past the first or last item.
			if (currentItem == 0 && offset + distance > 0) {
				distance = -offset;
			} else if (currentItem == getItemsCount() - 1 && offset + distance < 0) {
				distance = -offset;
			}
		}
		if (distance == 0) {
			finishScrolling();
		} else {
			scrollTo(distance);
		}
	}
	
	@Override
	public void computeScroll() {
		if (mode == MODE_NONE) {
			return;
		}
		boolean more = scroller.computeScrollOffset();
		int y = scroller.getCurrY();
		int delta = y - lastScrollY;
		lastScrollY = y;
		if (delta != 0 && !doScroll(delta) && mode == MODE_FLING) {
			scroller.forceFinished(true);
			more = false;
		}
		if (more && !scroller.isFinished()) {
			invalidate();
		} else if (mode == MODE_FLING) {
			justify();
		} else {
			finishScrolling();
			invalidate();
		}
	}
}
