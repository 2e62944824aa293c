/*
 * Presents a single-choice list of strings passed in the launching intent and returns the position
 * the user taps. parserBundle reads the items (LIST_VAL), an optional title (SELECTOR_TITLE) and
 * the currently chosen index (CUR_INDEX) before initWidget and initVal use them. The list gets two
 * header and two footer spacer views, so click positions are shifted by two before the index goes
 * back under CUR_INDEX with RESULT_OK. The back key and backTo leave with RESULT_CANCELED.
 */
package com.ixdevel.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;

public class ItemSelector extends AppBaseActivity {
	private String TAG = ItemSelector.class.getSimpleName();
	private ListView listView = null;
	private String[] listItem = null;
	private String title = null;
	/**
	 * Position marked with the check image. It defaults to 0, so the first item is marked when no
	 * CUR_INDEX is passed; a value outside the list marks nothing.
	 */
	private int index = 0;
	/**
	 * Callers must use these constants as extras keys. Their string values differ from the
	 * constant names: CUR_INDEX is "value" and SELECTOR_TITLE is "index".
	 */
	public static final String LIST_VAL = "item";
	public static final String CUR_INDEX = "value";
	public static final String SELECTOR_TITLE = "index";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_selector);
		parserBundle();
		initWidget();
		initVal();
	}

	private void parserBundle(){
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey(LIST_VAL)) {
				listItem = bundle.getStringArray(LIST_VAL);
			}
			if (bundle.containsKey(SELECTOR_TITLE)) {
				title = bundle.getString(SELECTOR_TITLE);
			}
			if (bundle.containsKey(CUR_INDEX)) {
				index = bundle.getInt(CUR_INDEX);
			}
		}
	}
	
	private void initWidget(){
		listView = (ListView)findViewById(R.id.list_view);
		// INVISIBLE keeps the right button's space in the title bar. The title falls back to
		// str_global_please_select when none was passed.
		findViewById(R.id.app_items_imageButton_right).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.app_items_textView_title)).setText(title==null?getString(R.string.str_global_please_select):title);
	}
	
	private void initVal(){
		Log.i(TAG, "initVal = "+(listItem==null?0:listItem.length));
		// Headers and footers are added before setAdapter. This gives a 33-unit ivory spacer and
		// then a 1-unit gray line above the items, mirrored below them, with heights converted by
		// dp2px.
		listView.addHeaderView(getDiviView(33, R.color.ivory_white));
		listView.addHeaderView(getDiviView(1, R.color.z_gray));
		listView.addFooterView(getDiviView(1, R.color.z_gray));
		listView.addFooterView(getDiviView(33, R.color.ivory_white));
		listView.setAdapter(new ListAdapter());
		listView.setOnItemClickListener(clickListener);
	}
	
	private View getDiviView(int height, int res){
		View divi = new View(this);
		// Header and footer views in a ListView take AbsListView.LayoutParams; the width fills the
		// parent.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, dp2px(height));
		divi.setLayoutParams(params);
		divi.setBackgroundResource(res);
		return divi;
	}
	
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int itemIndex,
				long id) {
			// the first two rows are header dividers
			if (listItem == null || itemIndex < 2 || (itemIndex - 2) >= listItem.length) {
				return;
			}
			// Converts a list position to an item index. A tap at list position 5 yields item 3,
			// while footer positions fail the length check above and are ignored.
			itemIndex -= 2;
			Intent intent = new Intent();
			intent.putExtra(CUR_INDEX, itemIndex);
			toExit(RESULT_OK, intent, true);
		}
	};
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key-up and consumed, so it leaves through backTo with RESULT_CANCELED
		// and no data intent.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			backTo(null);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * 返回前一个Activity
	 * 
	 * @param view
	 */
	@Override
	public void backTo(View view) {
		super.toExit(RESULT_CANCELED, true);
	}
	
	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listItem==null?0:listItem.length;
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
		public View getView(int position, View view, ViewGroup vg) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(ItemSelector.this).inflate(R.layout.textview_imageview, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Adapter positions start at 0 with the first string; they are not shifted by the
			// header views the way click positions are.
			holder.txt.setText(listItem[position]);
			if(index!=position){
				holder.img.setVisibility(View.GONE);
			}else{
				holder.img.setVisibility(View.VISIBLE);
			}
			// The row divider is hidden on the last item, where the 1-unit gray footer line
			// follows instead.
			if(position == listItem.length-1){
				holder.divi.setVisibility(View.GONE);
			}else{
				holder.divi.setVisibility(View.VISIBLE);
			}
			return view;
		}
		
		class ViewHolder {

			private TextView txt;
			private ImageView img;
			private View divi;

			ViewHolder(View view) {
				txt = (TextView) view.findViewById(R.id.text);
				img = (ImageView) view.findViewById(R.id.image);
				divi = view.findViewById(R.id.divi);
			}
		}
	}
}
