/*
 * Builds a list dialog: the Builder collects a title, strings, padding, list height and a click
 * listener, and create() lays them out as an optional title and divider over a ListView in a
 * full-width DialogListView. Builder state must be set before create(), but the row adapter reads
 * strings and padding_px later, as rows are built. A row click dismisses the dialog, then passes
 * the position to the listener.
 */
package com.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdevel.tracker.R;

public class DialogListView extends Dialog
{
	public DialogListView(Context context, int theme)
	{
		super(context, theme);
	}
	
	/**
	 * Any Exception from Dialog.show() is caught and dropped, so callers cannot tell from this
	 * call whether the dialog appeared.
	 */
	public void show()
	{
		try
		{
			super.show();
		}
		catch (Exception e)
		{
		}
	}
	
	static public class Builder
	{
		private Context context;
		private String title;
		private String[] strings;
		/**
		 * Padding in dp, applied to the title and to every row; it is converted to pixels only
		 * inside create().
		 */
		private int padding_dp = 12;
		/**
		 * Pixel padding written by create() and read by the row adapter each time it builds a row.
		 */
		private int padding_px;
		private OnItemClick itemClickListener;
		/**
		 * List height in dp, used only when there are more than three strings.
		 */
		private int height = 200;
		
		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder setTitle(String title)
		{
			this.title = title;
			return this;
		}
		
		public Builder setHeight(int height)
		{
			this.height = height;
			return this;
		}
		
		public Builder setContent(String[] strings)
		{
			this.strings = strings;
			return this;
		}
		
		public Builder setPadding(int padding)
		{
			this.padding_dp = padding;
			return this;
		}
		
		public Builder setListener(OnItemClick itemClickListener)
		{
			this.itemClickListener = itemClickListener;
			return this;
		}
		
		public DialogListView create()
		{
			final DialogListView dialog = new DialogListView(context, R.style.Dialog);
			final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// padding_px holds padding_dp in pixels, rounded to nearest: 12 dp at density 2.0 gives
			// (int)(24.5) = 24 px. The stored dp value is left as set.
			padding_px = (int) (padding_dp * metrics.density + 0.5);
			LinearLayout layout = new LinearLayout(context);
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setLayoutParams(lp);
			ViewGroup.LayoutParams lp_t = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if (title != null)
			{
				TextView title = new TextView(context);
				title.setLayoutParams(lp_t);
				title.setBackgroundResource(R.color.ivory_white);
				title.setPadding(padding_px, padding_px, 0, padding_px);
				title.setTextSize(18);
				title.setTextColor(context.getResources().getColor(R.color.pale_blue));
				title.setText(this.title);
				layout.addView(title);
				
				View divi = new View(context);
				lp_t.height = 2;
				divi.setLayoutParams(lp_t);
				divi.setBackgroundResource(R.color.actionbar_color);
				layout.addView(divi);
			}
			
			// strings must be set before create(); with an empty array no ListView is added, and
			// the dialog shows only the title, if there is one.
			if (strings.length > 0)
			{
				ListView listView = new ListView(context);
				// More than three rows get a fixed height: the default 200 dp at density 2.0 gives
				// (int)(400.5) = 400 px, so longer lists scroll; three or fewer rows wrap their
				// content.
				if (strings.length > 3)
					lp_t.height = (int) (height * metrics.density + 0.5);
				else
					lp_t.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				listView.setLayoutParams(lp_t);
				listView.setDivider(context.getResources().getDrawable(R.drawable.drawwble_gray));
				listView.setDividerHeight(2);
				// The dialog is dismissed before the listener runs, so the listener sees it
				// already dismissed.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						dialog.dismiss();
						itemClickListener.click(position);
					}
				});
				listView.setAdapter(new SimpleAdapter());
				layout.addView(listView);
			}
			dialog.setContentView(layout);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
			wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialog.onWindowAttributesChanged(wlp);
			return dialog;
		}
		
		public interface OnItemClick
		{
			void click(int position);
		}
		
		/**
		 * Rows come straight from the builder's strings by position; getItem and getItemId return
		 * null and 0, so the click listener only ever gets the position.
		 */
		private class SimpleAdapter extends BaseAdapter
		{
			@Override
			public int getCount()
			{
				return strings.length;
			}

			@Override
			public Object getItem(int position)
			{
				return null;
			}

			@Override
			public long getItemId(int position)
			{
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				TextView tv;
				if (convertView == null)
				{
					ViewGroup.LayoutParams lp_t = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					tv = new TextView(context);
					tv.setLayoutParams(lp_t);
					tv.setBackgroundResource(R.color.white);
					tv.setTextColor(context.getResources().getColor(R.color.black));
					tv.setPadding(padding_px, padding_px, 0, padding_px);
					tv.setTextSize(16);
					// Each row stays on one line, and longer text is cut using the marquee
					// ellipsize mode.
					tv.setSingleLine();
					tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					convertView = tv;
				}
				else
					tv = (TextView) convertView;
				
				tv.setText(strings[position]);
				return convertView;
			}
		}
	}
}
