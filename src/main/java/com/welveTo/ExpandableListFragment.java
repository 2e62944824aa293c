package com.welveTo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Support-library counterpart of ExpandableListActivity: a fragment whose view (from the
 * subclass's onCreateView) holds an ExpandableListView with the id android.R.id.list.
 */
public class ExpandableListFragment extends Fragment
{
	protected ExpandableListView mList = null;
	protected ExpandableListAdapter mAdapter = null;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		if (null != mAdapter)
		{
			setListAdapter(mAdapter);
		}
	}
	
	@Override
	public void onDestroyView()
	{
		mList = null;
		super.onDestroyView();
	}
	
	/**
	 * 设置列表的数据适配器
	 * @param adapter 适配器
	 */
	public void setListAdapter(ExpandableListAdapter adapter)
	{
		mAdapter = adapter;
		ExpandableListView list = getExpandableListView();
		if (null != list)
		{
			list.setAdapter(adapter);
		}
	}
	
	/**
	 * @return 布局中 id 为 android.R.id.list 的 ExpandableListView, 视图未建立或没有时为null
	 */
	public ExpandableListView getExpandableListView()
	{
		if (null == mList)
		{
			View root = getView();
			if (null != root)
			{
				View list = root.findViewById(android.R.id.list);
				if (list instanceof ExpandableListView)
				{
					mList = (ExpandableListView) list;
				}
			}
		}
		return mList;
	}
	
	public ExpandableListAdapter getExpandableListAdapter()
	{
		return mAdapter;
	}
}
