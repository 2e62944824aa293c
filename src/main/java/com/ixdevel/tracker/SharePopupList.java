/*
 * Shows a full-screen grid of apps the content can be shared to, filled from
 * Tools.getShareAppList. A tap on a grid cell, the cancel button, the back key or backTo all end
 * in sendExitCode2Parent, which closes the screen and reports the choice to the caller through the
 * result code. The inner adapter turns the AppInfo list into icon-and-name cells, reusing recycled
 * views.
 */
package com.ixdevel.tracker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.util.AppInfo;
import com.util.Tools;

import java.util.List;

public class SharePopupList extends AppBaseActivity {
	/**
	 * The grid position that was tapped becomes the result code, so the caller receives the
	 * 0-based index into the same share-app list.
	 */
	private AdapterView.OnItemClickListener m_lstItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			sendExitCode2Parent(position);
		}
	};

	private View.OnClickListener m_lstOnClickView = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The cancel button is the only view handled; any other view id falls through and does
			// nothing.
			switch(view.getId()) {
			case R.id.share_popup_app_button_cancel:
				sendExitCode2Parent(-1);
				break;
			}
		}
	};

	private GridView m_lstView = null;
	private Button m_btn = null;
	private List<AppInfo> m_lstShareAppInfo = null;
	private shareAdapter m_adapter = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_popup_list);
		// Stretches the window to full screen; without this, the window takes the size given by
		// its theme.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		// Views must be looked up before listeners are attached, or the listener step would
		// dereference null fields.
		widgetBangdingId();
		widgetBangdingListener();
		initList();
	}

	private void widgetBangdingId() {
		m_lstView = (GridView) findViewById(R.id.share_popup_app_listView);
		m_btn = (Button) findViewById(R.id.share_popup_app_button_cancel);
	}

	private void widgetBangdingListener() {
		m_lstView.setOnItemClickListener(m_lstItemClick);
		m_btn.setOnClickListener(m_lstOnClickView);
	}

	/**
	 * Result codes are the chosen position (0 or more), or -1 for every way of leaving without a
	 * choice. The returned Intent carries only an empty Bundle, so the caller learns the choice
	 * from the code alone.
	 */
	private void sendExitCode2Parent(int nExitCode) {
		Intent data = new Intent(this, AppMain.class);
		Bundle bn = new Bundle();
		data.putExtras(bn);
		setResult(nExitCode, data);
		finish();
		// Called right after finish so that this screen leaves with the slide-down animation
		// instead of the default one.
		overridePendingTransition(R.anim.stay_limo,R.anim.push_bottom_out);
	}

	@Override
	public void onBackPressed() {
		sendExitCode2Parent(-1);
	}

	private void initList() {
		m_lstShareAppInfo = Tools.getShareAppList(this);
		m_adapter = new shareAdapter(this, m_lstShareAppInfo);
		m_lstView.setAdapter(m_adapter);
	}

	public void backTo(View view){
		sendExitCode2Parent(-1);
	}

	final class shareAdapter extends BaseAdapter {

		private Context mCxt;
		private List<AppInfo> mLstAppInfo;

		public shareAdapter(Context cxt, List<AppInfo> lstAppInfo) {
			this.mCxt = cxt;
			mLstAppInfo = lstAppInfo;
		}

		@Override
		public int getCount() {
			return mLstAppInfo.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end yield null rather than throwing.
			return position < mLstAppInfo.size() ? mLstAppInfo.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {//getView中的position参数值，就是当前滑动的ListView的item的位置，这样我们就可以对ListView的每个item的内空间进行操作。
			ImageView iconImg;
			TextView nameTxt;
			// A recycled cell is reused as is and only its icon and name are replaced; a new one
			// is inflated with no parent, so no parent layout params are applied.
			View viewItem = convertView;
			if (viewItem == null) {
				viewItem = LayoutInflater.from(mCxt).inflate(R.layout.share_popup_list_item, null);
			}
			iconImg = (ImageView) viewItem.findViewById(R.id.share_app_item_icon);
			nameTxt = (TextView) viewItem.findViewById(R.id.share_app_item_name);
			iconImg.setImageDrawable(mLstAppInfo.get(position).icon());
			nameTxt.setText(mLstAppInfo.get(position).appName());
			return viewItem;
		}

		/**
		 * Swaps in a new list and tells the grid to redraw, so the count and cells follow the new
		 * data.
		 */
		public void refresh(List<AppInfo> lstAppInfo) {
			mLstAppInfo = null;
			mLstAppInfo = lstAppInfo;
			notifyDataSetChanged();
		}
	}
}
