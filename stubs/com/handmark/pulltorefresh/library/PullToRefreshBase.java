// Stand-in for the handmark pull-to-refresh library: PullToRefreshBase, a vertical layout around a list that refreshes on a pull-down at the top.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Holds a progress indicator (shown while refreshing) above the inner view T, which carries the
 * id android.R.id.list from construction. A downward drag of more than 60dp that starts while T
 * is scrolled to its top calls OnRefreshListener.onRefresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	private static final float PULL_THRESHOLD_DP = 60f;

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T m_refreshableView;
	private final ProgressBar m_indicator;
	private final float m_threshold;
	private final int m_touchSlop;
	private OnRefreshListener<T> m_listener;
	private boolean m_refreshing;
	private boolean m_pulling;
	private float m_downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		m_threshold = PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density;
		m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		m_indicator = new ProgressBar(context);
		m_indicator.setVisibility(GONE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(m_indicator, lp);

		// attrs also reach the inner list, so list attributes given in the layout apply to it.
		m_refreshableView = createRefreshableView(context, attrs);
		m_refreshableView.setId(android.R.id.list);
		addView(m_refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		m_listener = listener;
	}

	public boolean isRefreshing() {
		return m_refreshing;
	}

	/**
	 * Enters the refreshing state and calls onRefresh, as a pull would; does nothing while
	 * already refreshing.
	 */
	public void startRefresh() {
		if (m_refreshing) {
			return;
		}
		m_refreshing = true;
		m_indicator.setVisibility(VISIBLE);
		if (null != m_listener) {
			m_listener.onRefresh(this);
		}
	}

	public void onRefreshComplete() {
		m_refreshing = false;
		m_indicator.setVisibility(GONE);
	}

	/**
	 * A pull hint: the list slides down half the pull distance and back. No refresh.
	 */
	public void demo() {
		m_refreshableView.animate().translationY(m_threshold / 2).setDuration(200).withEndAction(new Runnable() {
			@Override
			public void run() {
				m_refreshableView.animate().translationY(0).setDuration(200);
			}
		});
	}

	private boolean isAtTop() {
		return !m_refreshableView.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				m_downY = event.getY();
				m_pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Take over the gesture once it is clearly a downward drag from the top.
				if (!m_refreshing && event.getY() - m_downY > m_touchSlop && isAtTop()) {
					m_pulling = true;
				}
				break;
			default:
				break;
		}
		return m_pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Reached only when the list did not take the touch (for example it is empty).
				m_downY = event.getY();
				m_pulling = !m_refreshing && isAtTop();
				return m_pulling;
			case MotionEvent.ACTION_MOVE:
				if (m_pulling) {
					m_refreshableView.setTranslationY(Math.max(0, event.getY() - m_downY) / 2);
				}
				return m_pulling;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (m_pulling) {
					m_pulling = false;
					m_refreshableView.setTranslationY(0);
					if (MotionEvent.ACTION_UP == event.getActionMasked() && event.getY() - m_downY > m_threshold) {
						startRefresh();
					}
					return true;
				}
				return false;
			default:
				return m_pulling;
		}
	}
}
