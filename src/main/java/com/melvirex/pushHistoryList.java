package com.melvirex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.ixdevel.tracker.R;
import com.zalneren.DbManger;
import com.util.pushMsg;
import com.util.timeConversion;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored push messages of one user ("loginUsr"), newest as the database returns them. A tap
 * opens the message in pushMsgDetails, which marks it read. The list reloads when a push arrives
 * (com.ixdevel.tracker.push2history) or a message is read elsewhere
 * (com.ixdevel.tracker.pushReaded2history).
 */
public class pushHistoryList extends AppBaseActivity {
	private static final String TAG = pushHistoryList.class.getSimpleName();

	public static pushHistoryList m_instance = null;

	private static final int REQUEST_DETAILS = 1288;

	private int m_iFrom = 0;
	private String m_szUsr = null;
	private DbManger m_db = null;
	private timeConversion m_tC = null;
	private historyAdapter m_adapter = null;
	private HistoryReceiver m_receiver = null;

	private ImageButton m_btLeft = null;
	private ListView m_lv = null;

	private View.OnClickListener m_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.push_history_list_btn_title_left == v.getId()) {
				toExit(RESULT_CANCELED, null, true);
			}
		}
	};

	private AdapterView.OnItemClickListener m_OnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			pushMsg msg = (pushMsg) m_adapter.getItem(position);
			if (null != msg) {
				toDetails(msg);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_history_list);
		m_tC = new timeConversion();
		m_db = new DbManger(getApplicationContext());
		parserBundle();
		initWidget();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixdevel.tracker.push2history");
		filter.addAction("com.ixdevel.tracker.pushReaded2history");
		m_receiver = new HistoryReceiver();
		registerReceiver(m_receiver, filter);

		reload();
		m_instance = this;
	}

	@Override
	public void onDestroy() {
		if (this == m_instance) {
			m_instance = null;
		}
		if (null != m_receiver) {
			unregisterReceiver(m_receiver);
			m_receiver = null;
		}
		if (null != m_db) {
			m_db.close();
			m_db = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bRet = true;
		if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
			toExit(RESULT_CANCELED, null, true);
		} else {
			bRet = super.onKeyUp(keyCode, event);
		}
		return bRet;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_DETAILS == requestCode) {
			reload();
		}
	}

	/**
	 * Without "loginUsr" the logged-in user of the app config is used.
	 */
	private void parserBundle() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			m_iFrom = bundle.getInt("from");
			m_szUsr = bundle.getString("loginUsr");
		}
		if (null == m_szUsr && null != m_app.m_cfg) {
			m_szUsr = m_app.m_cfg.login_szUsr;
		}
		Log.i(TAG, "from = " + m_iFrom + ", loginUsr = " + m_szUsr);
	}

	private void initWidget() {
		m_btLeft = (ImageButton) findViewById(R.id.push_history_list_btn_title_left);
		m_lv = (ListView) findViewById(R.id.push_history_list_listView);
		m_lv.setEmptyView(findViewById(R.id.push_history_list_empty_textView));
		m_adapter = new historyAdapter();
		m_lv.setAdapter(m_adapter);
		m_lv.setOnItemClickListener(m_OnItemClick);
		m_btLeft.setOnClickListener(m_OnClick);
	}

	private void reload() {
		List<pushMsg> lst = null;
		if (null != m_db && null != m_szUsr) {
			lst = m_db.queryMsg(m_szUsr);
		}
		m_adapter.updateData(lst);
	}

	private void toDetails(pushMsg msg) {
		Intent intent = new Intent(this, pushMsgDetails.class);
		Bundle bundle = new Bundle();
		bundle.putInt("from", 2);
		bundle.putParcelable("pushMsg", msg);
		intent.putExtras(bundle);
		toIntent(intent, true, REQUEST_DETAILS, true);
	}

	private class HistoryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload();
		}
	}

	private class historyAdapter extends BaseAdapter {
		private List<pushMsg> m_data = new ArrayList<pushMsg>();

		@Override
		public int getCount() {
			return m_data.size();
		}

		@Override
		public Object getItem(int position) {
			return (position >= 0 && position < m_data.size()) ? m_data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (null == convertView) {
				convertView = LayoutInflater.from(pushHistoryList.this).inflate(R.layout.push_history_item, parent, false);
				holder = new ViewHolder();
				holder.tvIndex = (TextView) convertView.findViewById(R.id.push_history_item_index_textView);
				holder.tvName = (TextView) convertView.findViewById(R.id.push_history_item_name_textView);
				holder.tvTime = (TextView) convertView.findViewById(R.id.push_history_item_time_textView);
				holder.tvContent = (TextView) convertView.findViewById(R.id.push_history_item_content_textView);
				holder.llRead = (LinearLayout) convertView.findViewById(R.id.push_history_item_read_flag_LinearLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			pushMsg msg = m_data.get(position);
			holder.tvIndex.setText("" + (position + 1));
			holder.tvName.setText(msg.m_szDevName);
			holder.tvTime.setText(m_tC.parseSvrTime2Locale(msg.m_szTime));
			holder.tvContent.setText(msg.m_szContxt);
			// The dot marks an unread message.
			holder.llRead.setVisibility(pushMsg.STATUS_UNREAD == msg.m_iStatus ? View.VISIBLE : View.GONE);
			return convertView;
		}

		public void updateData(List<pushMsg> data) {
			m_data = (null == data) ? new ArrayList<pushMsg>() : data;
			notifyDataSetChanged();
		}

		class ViewHolder {
			TextView tvIndex;
			TextView tvName;
			TextView tvTime;
			TextView tvContent;
			LinearLayout llRead;
		}
	}
}
