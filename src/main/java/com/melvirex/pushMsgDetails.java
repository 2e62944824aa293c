package com.melvirex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.ixdevel.tracker.R;
import com.zalneren.DbManger;
import com.util.pushMsg;
import com.util.timeConversion;

/**
 * Shows one pushed message as text, without a map, and marks it read. It takes the same extras as
 * PushViewBaidu and PushViewGoogle: "from" 13 with the raw JPush extras, or a "pushMsg"
 * parcelable.
 */
public class pushMsgDetails extends AppBaseActivity {
	private static final String TAG = pushMsgDetails.class.getSimpleName();

	private timeConversion m_tC = null;
	private DbManger m_db = null;
	private pushMsg m_msg = null;

	private ImageButton m_btLeft = null;
	private TextView m_tvTitle = null;
	private TextView m_tvName = null;
	private TextView m_tvTime = null;
	private TextView m_tvContent = null;
	private LinearLayout m_llPosition = null;
	private TextView m_tvPosition = null;

	private View.OnClickListener m_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.push_msg_details_btn_title_left == v.getId()) {
				toExit(RESULT_CANCELED, null, true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_msg_details);
		m_tC = new timeConversion();
		m_db = new DbManger(getApplicationContext());
		parserBundle();
		initWidget();
		showMsg();
	}

	@Override
	public void onDestroy() {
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

	private void parserBundle() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			if (13 == bundle.getInt("from")) {
				// From JPUSH: the raw push extras.
				m_msg = OwerPushReceiver.parser(bundle);
			} else if (bundle.containsKey("pushMsg")) {
				// From the application's own message list.
				m_msg = (pushMsg) bundle.getParcelable("pushMsg");
			}
		}
		Log.i(TAG, "m_msg = " + m_msg);
	}

	private void initWidget() {
		m_btLeft = (ImageButton) findViewById(R.id.push_msg_details_btn_title_left);
		m_tvTitle = (TextView) findViewById(R.id.push_msg_details_title_centre);
		m_tvName = (TextView) findViewById(R.id.push_msg_details_name_txt_val);
		m_tvTime = (TextView) findViewById(R.id.push_msg_details_time_txt_val);
		m_tvContent = (TextView) findViewById(R.id.push_msg_details_content_txt_val);
		m_llPosition = (LinearLayout) findViewById(R.id.push_msg_details_position_layout);
		m_tvPosition = (TextView) findViewById(R.id.push_msg_details_position_txt_val);
		m_btLeft.setOnClickListener(m_OnClick);
	}

	/**
	 * With no message (unparsable extras) the fields stay empty and nothing is marked read.
	 */
	private void showMsg() {
		if (null == m_msg) {
			m_tvContent.setText(R.string.str_global_empty);
			m_llPosition.setVisibility(View.GONE);
			return;
		}
		// Type "1" shows the alarm title, and any other type shows the report title.
		m_tvTitle.setText(pushMsg.MT_ALARM.equals(m_msg.m_szType) ?
				R.string.str_push_msg_details_type_1_alarm :
				R.string.str_push_msg_details_type_2_report);
		m_tvName.setText(m_msg.m_szDevName);
		m_tvTime.setText(m_tC.parseSvrTime2Locale(m_msg.m_szTime));
		m_tvContent.setText(m_msg.m_szContxt);
		if (null == m_msg.m_szLat || "".equals(m_msg.m_szLat)) {
			m_llPosition.setVisibility(View.GONE);
		} else {
			m_llPosition.setVisibility(View.VISIBLE);
			m_tvPosition.setText(m_msg.m_szLat + ", " + m_msg.m_szLng);
		}

		// Mark read in memory and in the database, then tell the lists to refresh.
		m_msg.m_iStatus = pushMsg.STATUS_READED;
		m_db.setMsgStatus(m_msg, pushMsg.STATUS_READED);
		Intent intent = new Intent();
		intent.setAction("com.ixdevel.tracker.pushReaded2history");
		sendBroadcast(intent);
	}
}
