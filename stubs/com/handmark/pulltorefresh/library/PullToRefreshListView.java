// Stand-in for the handmark pull-to-refresh library: PullToRefreshListView, pull-to-refresh around a ListView (id android.R.id.list).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// As in the library, the list's first header (position 0, not selectable) is the frame that holds the
		// loading view; headers that the app adds come after it.
		ListView list = new ListView(context, attrs);
		list.addHeaderView(new FrameLayout(context), null, false);
		return list;
	}
}
