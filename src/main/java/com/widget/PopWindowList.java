/*
 * A drop-down list popup: the Builder inflates a ListView, wraps it in a PopWindowList and fills
 * it from a string array, drawing the row at index seleted with its own layout and blue text.
 * Calling showAsDropDown with a step shows the popup and then reports the step through DataChange.
 * The callback installed by create() stores the step as seleted and refreshes the adapter, so each
 * showing highlights the given row. A row click dismisses the popup and, when an ItemClick is set,
 * passes it the position.
 */
package com.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdevel.tracker.R;

public class PopWindowList extends PopupWindow
{
	/**
	 * This is called without a null check by the four-argument showAsDropDown, so it must be set
	 * first, as create() does.
	 */
	private DataChange dataChange;
	public interface DataChange
	{
		void change(int step);
	}
	public void setDataChange(DataChange dataChange)
	{
		this.dataChange = dataChange;
	}
	
	public PopWindowList(View view,int width,int height,boolean focused) {
		super(view, width, height, focused);
	}
	
	public void showAsDropDown(int step,View anchor, int xoff, int yoff)
	{
		super.showAsDropDown(anchor, xoff, yoff);
		dataChange.change(step);
	}
	
	static public class Builder 
	{
		private popArrAdapter adapter;
		private String[] list;
		private Context context;
		private ItemClick iClick;
		/**
		 * Highlighted row index, written by setSeleted and by every showAsDropDown(step, ...), and
		 * read by the adapter each time a row is bound.
		 */
		private int seleted = 0;
		/**
		 * Width and height given to the PopupWindow; any array passed to setSize needs at least
		 * two entries.
		 */
		private int[] size = new int[]{ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT};
		
		public Builder(Context context) {
			this.context = context;
		}
		
		public Builder setSize(int[] size)
		{
			this.size = size;
			return this;
		}
		
		public Builder setList(String[] list)
		{
			this.list = list;
			return this;
		}
		
		public Builder setSeleted(int seleted)
		{
			this.seleted = seleted;
			return this;
		}
		
		public Builder setIClick(ItemClick iClick)
		{
			this.iClick = iClick;
			return this;
		}
		
		public PopWindowList create()
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			final ListView view = (ListView) inflater.inflate(R.layout.one_listview, null);
			final PopWindowList windowList = new PopWindowList(view, size[0], size[1], true);
			windowList.setBackgroundDrawable(new BitmapDrawable(null, ""));
			windowList.setTouchable(true);
			windowList.setDataChange(new DataChange() {
				@Override
				public void change(int step) {
					seleted = step;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			});
			// list must be set before create(); the adapter keeps that array, so later setList
			// calls do not reach this popup.
			adapter = new popArrAdapter(list);
			view.setAdapter(adapter);
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					windowList.dismiss();
					if (iClick != null)
						iClick.click(position);
				}
			});

			view.smoothScrollToPosition(seleted);

			return windowList;
		}
		
		private class popArrAdapter extends BaseAdapter
		{
			private String[] vals;

			public popArrAdapter(String[] vals) {
				this.vals = vals;
			}

			@Override
			public int getCount() {
				return vals.length;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if(convertView==null)
				{
					// With two view types keyed on seleted, ListView hands back a recycled view
					// only for the same type, so convertView already has the layout that matches
					// this row.
					if (getItemViewType(position) == 1)
						convertView = LayoutInflater.from(context).inflate(R.layout.textview_imageview, null);
					else
						convertView = LayoutInflater.from(context).inflate(R.layout.one_textview, null);
					holder = new ViewHolder();
					// Both row layouts must contain a TextView with id text.
					holder.val = (TextView) convertView.findViewById(R.id.text);
					convertView.setTag(holder);
				}
				else
					holder = (ViewHolder) convertView.getTag();
				holder.val.setText(vals[position]);
				if (getItemViewType(position) == 1)
					holder.val.setTextColor(Color.parseColor("#0a91d9"));
				else
					holder.val.setTextColor(Color.BLACK);
				return convertView;
			}
			
			@Override
			public int getViewTypeCount() {
				return 2;
			}
			
			// the selected row uses its own layout and color
			@Override
			public int getItemViewType(int position) {
				return position == seleted ? 1 : 0;
			}
			
			class ViewHolder
			{
				TextView val;
			}
		}
		
		public interface ItemClick
		{
			void click(int step);
		}
	}
}
