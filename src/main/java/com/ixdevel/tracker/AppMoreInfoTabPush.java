/*
 * Shows the current user's push messages in a pull-to-refresh list inside the AppMoreInfoTab
 * activity. An expiry-reminder row can sit on top of the list, and it exists only while an
 * expire.push file is in the app's files directory. The broadcast receiver is registered once the
 * activity exists, but the list itself is built lazily, the first time the fragment becomes
 * visible. Within this class, message data is taken from the parent's getPushMsgList() on a
 * broadcast, on a pull-down refresh and after a deletion, then handed to the inner adapter. A tap
 * marks a message read and opens its details, and a long press offers delete-one or clear-all,
 * which edit the database through DbManger.
 */
package com.ixdevel.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneren.DbManger;
import com.util.pushMsg;
import com.util.timeConversion;
import com.widget.DialogButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppMoreInfoTabPush extends ListFragment{
	
	private final static String TAG = "AppMoreInfoTabPush";
	
	/**
	 * Set in onActivityCreated and used throughout for context, message data and navigation.
	 */
	private AppMoreInfoTab m_parentAct = null;
	private PushRefreshReceiver m_Rece = null;
	private tabPushAdapter m_adapter = null;
	private ListView m_lv = null;
	private PullToRefreshListView m_pullRefreshList = null;
	private timeConversion m_tC = null;
	
	/**
	 * Data index of the last tapped or long-pressed message; doMsgDbDel reads it to choose which
	 * message to delete, so the long press sets it before the menu opens.
	 */
	private int m_iHighlight = 0;
	
	/**
	 * Null until initListView runs; expireIsExpire treats null as no reminder.
	 */
	private File expireFile;
	
	/**
	 * The reminder header row, or null when none is shown or after it has been removed; getView
	 * checks it to decide whether message numbering starts at 1 or 2.
	 */
	private View heander;
	
	/**
	 * Guards the one-time initialisation in setUserVisibleHint.
	 */
	private boolean firstHint = true;
	
	public static AppMoreInfoTabPush newInstance(Bundle arg) {
		Log.i(TAG,"newInstance(" + arg + ")->Entry");
		AppMoreInfoTabPush frag = new AppMoreInfoTabPush();
		frag.setArguments(arg);
		Log.i(TAG,"newInstance()->Exit");
		return (frag);
	}
	
	@Override
	public void onDestroy() {
		// Undoes the registration made in onActivityCreated.
		m_parentAct.unregisterReceiver(m_Rece);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG,"onCreateView()->Entry");
		View view = null;
		// Without a container there is nothing to attach to, so no view is created.
		if (container == null) {
			return (null);
		}
		view = inflater.inflate(R.layout.app_more_info_tab_push, container, false);
		Log.i(TAG,"onCreateView()->Exit");
		return (view);
	}
	
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    	// Runs only on the first visible hint; m_tC must exist before the adapter binds any row,
    	// because getView formats times with it.
    	if (firstHint && isVisibleToUser) {
        	// 初始化相应数据和展示
    		Log.i(TAG,"setUserVisibleHint...");
    		firstHint = false;
    		m_tC = new timeConversion();
            initWidget(getView());
            initListView();
    	}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(TAG,"onActivityCreated(" + savedInstanceState + ")->Entry");
		super.onActivityCreated(savedInstanceState);
		// The cast ties this fragment to AppMoreInfoTab; hosting it in any other activity throws
		// ClassCastException.
		m_parentAct = (AppMoreInfoTab)getActivity();
		if (m_parentAct == null) {
			throw (new IllegalStateException("Parent's Activity null in [AppMoreInfoTabPush]"));
		}
		// Both actions lead to the same reload in PushRefreshReceiver.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.ixdevel.tracker.push2tab");
		iFilter.addAction("com.ixdevel.tracker.pushReaded2history");
		m_Rece = new PushRefreshReceiver();
		m_parentAct.registerReceiver(m_Rece, iFilter);
		Log.i(TAG,"onActivityCreated(" + savedInstanceState + ")->Exit");
	}

    /**
     * 初始化控件
     * Function initWidget
     * @see AppMoreInfoTabPush
     */
    private void initWidget(View v) {
    	Log.i(TAG,"initWidget()->Entry");
    	m_pullRefreshList = (PullToRefreshListView)v.findViewById(R.id.app_more_info_tab_push_pull_to_refresh_list_view);
    	// Pulling down starts TabPushGetDataTask.
    	m_pullRefreshList.setOnRefreshListener(m_refreshListener);
    	Log.i(TAG,"initWidget()->Exit");
    }
    
    /**
     * 初始化推送列表
     * Function initListView
     */
    private void initListView() {
    	m_lv = this.getListView();
    	// Runs before setAdapter because it may add a header view, and older ListView versions
    	// accept header views only before an adapter is set.
    	expirePushInfo();
    	m_adapter = new tabPushAdapter();
    	m_adapter.updateData(m_parentAct.getPushMsgList());
    	m_lv.setAdapter(m_adapter);
    	m_lv.setDivider(null);
		m_lv.setOnItemClickListener(m_lstItemClick);
		m_lv.setOnItemLongClickListener(m_lstLongItemClick);
    }
    
    private void expirePushInfo(){
    	// The reminder exists only while this file does; its modification time becomes the
    	// timestamp shown in the header.
    	expireFile = new File(m_parentAct.getFilesDir() + "/expire.push");
    	Log.i(TAG, "file:" + expireFile.getAbsolutePath() + ",exists：" + expireFile.exists());
    	if(expireFile.exists()){
    		m_lv.addHeaderView(createHeader(expireFile.lastModified()));
    	}
    }
    
    /**
     * 将快到期的设备插入头部
     * Function createHeader
     */
    private View createHeader(long time){
    	heander = LayoutInflater.from(m_parentAct).inflate(R.layout.push_history_item, null);
    	TextView tvIndex = (TextView)heander.findViewById(R.id.push_history_item_index_textView);
		TextView tvName = (TextView)heander.findViewById(R.id.push_history_item_name_textView);
		TextView tvTime = (TextView)heander.findViewById(R.id.push_history_item_time_textView);
		TextView tvContent = (TextView)heander.findViewById(R.id.push_history_item_content_textView);
		LinearLayout llRead = (LinearLayout)heander.findViewById(R.id.push_history_item_read_flag_LinearLayout); // 未读推送
		// The header always takes index 1, which is why getView numbers messages from 2 while it
		// is shown.
		tvIndex.setText("1");
		tvName.setText(getString(R.string.str_app_main_remind_expire));
		tvContent.setText(getString(R.string.str_app_main_remind_str));
		tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)));
		
		// 是否已读到期消息
    	boolean btn_read = ((AppContext)m_parentAct.getApplicationContext()).getBoolVal4Key("read_key", true);
    	if(!btn_read){
    		llRead.setVisibility(View.GONE);
    	}
    	return heander;
    }
    
    /*
     * 消息设置列表监听器
     */
    private android.widget.AdapterView.OnItemClickListener m_lstItemClick = new android.widget.AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Log.i("m_lstItemClick", "arg2 = " + arg2 + ", arg3 = " + arg3);
			// Whenever the expiry file exists, list position 1 is treated as the reminder header:
			// its unread marker is hidden and ExpireRecord is opened.
			if(expireIsExpire() && arg2 == 1){
				LinearLayout read = (LinearLayout) heander.findViewById(R.id.push_history_item_read_flag_LinearLayout);
				read.setVisibility(View.GONE);
				goExpireRecord();
			}else{
				// arg3 is the row id, which a ListView with headers takes from the inner adapter's
				// getItemId, so it is the data index with headers excluded; e.g. the first message
				// gives arg3 0 however many header rows precede it.
				m_iHighlight = (int)arg3;
				// 列表为空时刷新
				if (m_adapter.isEmpty()) {
					m_pullRefreshList.demo();
				} else {
					// 点击列表消除"未读图标"
					pushMsg msg = (pushMsg)m_adapter.getItem((int)arg3);
					// Status 0 means unread; the row's marker is hidden directly so the change
					// shows without a reload, and the updated item is written back into the
					// adapter's list.
					if (msg.m_iStatus == 0) {
						msg.m_iStatus = 1;
						m_adapter.setItem((int)arg3, msg);
						LinearLayout llRead = (LinearLayout)arg1.findViewById(R.id.push_history_item_read_flag_LinearLayout); // 未读推送
						if (llRead != null)
							llRead.setVisibility(View.GONE);
					}
					m_parentAct.toPushMsgDetails((int)arg3, (pushMsg)m_adapter.getItem((int)arg3));
				}
			}
		}
    };

	private android.widget.AdapterView.OnItemLongClickListener m_lstLongItemClick = new android.widget.AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

			// Stores the data index for doMsgDbDel; the menu itself receives the list position,
			// which counts header rows.
			m_iHighlight = (int)arg3;
			// 列表为空或只有header时进行刷新
			if (m_adapter.isEmpty() && m_lv.getHeaderViewsCount() == 1)
				m_pullRefreshList.demo();
			else{
				popupOptionsMenu(position);
			}
			// Returning true consumes the long press, so no click is delivered afterwards.
			return true;
		}
	};

	private PullToRefreshBase.OnRefreshListener<ListView> m_refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// The list is fetched off the UI thread, and onPostExecute ends the refresh animation.
			new TabPushGetDataTask().execute();
		}

	};

    
	private class PushRefreshReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The parent's refreshNotify() runs before the list is reloaded from the parent.
			m_parentAct.refreshNotify();
			List<pushMsg> lstMsg = m_parentAct.getPushMsgList();
			updateData(lstMsg);
		}
	}
	
	/*
	 * 用于刷新ListView的辅助线程
	 */
	private class TabPushGetDataTask extends AsyncTask<Void, Void, List<pushMsg>> {

		@Override
		protected List<pushMsg> doInBackground(Void... params) {
			// Unlike the other reloads in this class, getPushMsgList() is called on a background
			// thread here.
			return (m_parentAct.getPushMsgList());
		}

		@Override
		protected void onPostExecute(List<pushMsg> result) {
			m_adapter.updateData(result);
			m_pullRefreshList.onRefreshComplete();
			Toast.makeText(m_parentAct, R.string.str_app_main_device_list_refresh_succeed, Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}

	}
	
	private class tabPushAdapter extends BaseAdapter {
		/**
		 * m_bEmpty records whether m_data is null or has no items and is recomputed on each
		 * updateData.
		 */
		private List<pushMsg> m_data;
		private boolean m_bEmpty;

		@Override
		public int getCount() {
			// An empty list still yields one row so a placeholder can be shown; e.g. zero messages
			// gives a count of 1, three messages a count of 3.
			return (m_bEmpty ? 1 : m_data.size());
		}

		@Override
		public Object getItem(int position) {
			return (m_bEmpty ? null : (pushMsg) m_data.get(position));
		}

		@Override
		public long getItemId(int position) {
			// The id equals the data position, and the click handlers rely on this to get the data
			// index.
			return (position);
		}
		
		public void setItem(int position, pushMsg msg) {
			// Positions past the end are ignored.
			if (m_data != null && position < m_data.size())
				m_data.set(position, msg);
		}

		@SuppressWarnings("null")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			pushMsg msg = null;
			ViewHolder holder = null;
			
			if (m_bEmpty) {
				// With no messages, the placeholder is the empty-list layout, or a bare View when
				// the reminder file exists so that only the header shows.
				if(!expireIsExpire())
				{
					convertView = LayoutInflater.from(m_parentAct).inflate(R.layout.list_item_empty, null);
					convertView.setTag("null");
				}else
					convertView = new View(m_parentAct);
				return convertView;
			}

			// A recycled placeholder (tagged "null" or untagged) cannot hold a ViewHolder, so a
			// new row is inflated instead.
			if (convertView == null || "null".equals(String.valueOf(convertView.getTag()))) {
				convertView = LayoutInflater.from(m_parentAct).inflate(R.layout.push_history_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.tvIndex = (TextView)convertView.findViewById(R.id.push_history_item_index_textView);
				holder.tvName = (TextView)convertView.findViewById(R.id.push_history_item_name_textView);
				holder.tvTime = (TextView)convertView.findViewById(R.id.push_history_item_time_textView);
				holder.tvContent = (TextView)convertView.findViewById(R.id.push_history_item_content_textView);
				holder.llRead = (LinearLayout)convertView.findViewById(R.id.push_history_item_read_flag_LinearLayout); // 未读推送
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Each row is fully rebound because a recycled view still shows its previous message;
			// with the header present, data index 0 is labelled 2, otherwise 1.
			msg = (pushMsg) m_data.get(position);
			if (holder.llRead != null) {
				if (msg.m_iStatus == 0)
					holder.llRead.setVisibility(View.VISIBLE);
				else
					holder.llRead.setVisibility(View.GONE);
			}
			// 当到期消息存在时，位置下移一位
			if(heander != null)
				holder.tvIndex.setText(""+(position+2));
			else
				holder.tvIndex.setText("" + (position + 1));
			holder.tvName.setText(msg.m_szDevName);
			// Converts the server time text for display through m_tC.
			holder.tvTime.setText(m_tC.parseSvrTime2Locale(msg.m_szTime));
			holder.tvContent.setText(msg.m_szContxt);
			return convertView;
		}

		public void updateData(List<pushMsg> data) {
			m_data = null;
			m_data = data;
			// A null or empty list switches the adapter into single-placeholder mode.
			m_bEmpty = (m_data == null) || (m_data.size() == 0);
			notifyDataSetChanged();
		}
		
		public boolean isEmpty() {
			return m_bEmpty;
		}
		
		class ViewHolder{
			TextView tvIndex;
			TextView tvName;
			TextView tvTime;
			TextView tvContent;
			LinearLayout llRead;
		}
	}
	
	/**
	 * Does nothing until the list has been built on first visibility.
	 */
	public void updateData(List<pushMsg> data) {
		if (m_adapter != null)
			m_adapter.updateData(data);
	}
	
	/**
	 * 弹出选项菜单
	 */
	private void popupOptionsMenu(final int posi) {

		// Menu index 0 is delete and 1 is clear-all; doMsgDbDel depends on this order.
		ArrayList<String> item = new ArrayList<String>();
		item.add(getString(R.string.str_global_delete));
		item.add(getString(R.string.str_push_history_msg_btn_clean));
		
		DialogButton dlb = new DialogButton(m_parentAct, item);
		dlb.setTitle(getString(R.string.str_app_fragment_info_tab_push));
		dlb.setItemClickListener(new DialogButton.OnItemClickListener() {

			public void itemClick(int id, int position, Object obj) {
				// When the reminder file exists, delete on list position 1 removes only the header
				// and its file; any other choice goes to the database path, and a dialog position
				// of -1 is ignored.
				if(expireIsExpire())				//存在到期设备
				{
					if(posi == 1 && position == 0)	//到期消息项，删除
					{
						m_lv.removeHeaderView(heander);
						heander = null;
						deleteFile();
					}else
						if(position != -1){
							doMsgDbDel(position);
							// After a deletion the list is reloaded from the parent rather than
							// edited in place.
							m_adapter.updateData(m_parentAct.getPushMsgList());
							m_parentAct.refreshNotify();
						}
				}else
					if(position != -1){
						doMsgDbDel(position);
						m_adapter.updateData(m_parentAct.getPushMsgList());
						m_parentAct.refreshNotify();
					}
			}
		});
		dlb.show();
	}
	
	/**
	 * 判断是否存在到期设备
	 * Function expireIsExpire 
	 */
	private boolean expireIsExpire()
	{
		// Before initListView no file object exists, so no reminder is reported.
		if(expireFile != null)
			return expireFile.exists();
		return false;
	}
	
	/**
	 * 删除过期设备文件
	 * Function deleteFile 
	 */
	private void deleteFile(){
		if(expireFile.exists())
			expireFile.delete();
	}
	
	/**
	 * 删除数据库中推送消息
	 * Function doMsgDbDel 
	 * @param delall 0删除选中消息，否则清除全部消息
	 */
	private void doMsgDbDel(int delall) {
		DbManger db = new DbManger(m_parentAct.getApplicationContext());
		// Any non-zero value clears every message of the logged-in user and also removes the
		// reminder header and its file.
		if (delall == 0) {		/* 删除选中消息 */
			// Uses m_iHighlight, the data index set by the long press, not the menu position.
			pushMsg msgItem = (pushMsg)m_adapter.getItem(m_iHighlight);
			db.delMsg(msgItem.m_szId);
            
		} else{					/* 清除全部消息及到期提醒 */
			db.cleanMsg(m_parentAct.m_app.m_cfg.login_szUsr, true);
			m_lv.removeHeaderView(heander);
			heander = null;
			deleteFile();
		}
		db.close();
	}
	
	/**
	 * 查看到期记录
	 * Function goExpireRecord 
	 */
	private void goExpireRecord(){
		Intent intent = new Intent(m_parentAct,ExpireRecord.class);
		// Opens ExpireRecord through the parent's toIntent helper.
		m_parentAct.toIntent(intent, true, 0, true);
	}

}
