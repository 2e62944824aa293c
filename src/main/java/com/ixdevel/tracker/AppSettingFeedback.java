package com.ixdevel.tracker;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welveTo.AppBaseActivity;
import com.email.MultiMailsender;
import com.util.TelManager;
import com.util.netConnect;

import java.util.Timer;
import java.util.TimerTask;

public class AppSettingFeedback extends AppBaseActivity {
	private TextView.OnEditorActionListener m_onEdit = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			return false;
		}
	};
	private View.OnClickListener m_onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.app_setting_items_feedback_imageButton_left:
				toExit(android.app.Activity.RESULT_OK, true);
				break;
			case R.id.app_setting_items_feedback_submit_button:
				doSubmit();
				break;
			case R.id.app_setting_items_feedback_button_add_contact:
				launchContact();
				break;
			}

		}
	};
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			if (null == m_this)
				return;
			switch (m.what) {
			case MSG_TIMER:
				m_iTimerCnt++;
				if (120 <= m_iTimerCnt) {
					stopTimer();
					loadingDialogDismiss();
					Toast.makeText(AppSettingFeedback.this,
							R.string.str_app_main_in_send_timeout,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_SUCCESS:
				m_et_content.setText("");
				m_et_contact.setText("");
				loadingDialogDismiss();
				stopTimer();
				Toast.makeText(AppSettingFeedback.this,
						R.string.str_app_main_in_send_success,
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_FAILURE:
				loadingDialogDismiss();
				stopTimer();
				Toast.makeText(AppSettingFeedback.this,
						R.string.str_app_main_in_send_fail,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	private final String STR_PHONE_WAIT = ";";
	private final int MSG_TIMER = 0x0100;
	private final int MSG_SUCCESS = 0x0101;
	private final int MSG_FAILURE = 0x0102;
	private final int EMAIL_TIMEOUT = 120;
	private final String EMAIL_AUTH = "copy@mail.example";
	private final String EMAIL_NAME = "feedback@mail.example";
	private final String EMAIL_PASSW = "YOUR_SMTP_PASSWORD";
	private final String TAG = "AppSettingFeedback";

	private ImageButton m_ib_left = null;
	private ImageButton m_ib_right = null;
	private Button m_btn_contact = null;
	private Button m_btn_submit = null;
	private EditText m_et_content = null;
	private EditText m_et_contact = null;

	private netConnect m_net = null;
	private Timer m_Timer = null;
	private TimerTask m_tTask = null;
	private int m_iTimerCnt = 0;

	private AppSettingFeedback m_this = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_setting_items_feedback);
		parserBundle();
		initWidget();
		m_net = new netConnect(this);
		m_this = this;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}

	public void onRestart() {
		super.onRestart();
		Log.i(TAG, "onReStart");
	}

	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	public void onDestroy() {
		stopTimer();
		m_this = null;
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bReval = true;
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
		if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
			toExit(android.app.Activity.RESULT_OK, true);
		} else {
			bReval = super.onKeyUp(keyCode, event);
		}
		return bReval;
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 1316:
			if (android.app.Activity.RESULT_OK != resultCode) {
				Log.i(TAG, "(android.app.Activity.RESULT_OK != resultCode)");
				break;
			}
			if (null == data) {
				Log.i(TAG, "(null == data)");
				break;
			}
			ContentResolver reContentResolverol = getContentResolver();
			Uri contactData = data.getData();
			Cursor cursorContact = managedQuery(contactData, null, null, null,
					null);
			if (null == cursorContact) {
				Log.i(TAG, "(null == cursorContact)");
				break;
			}
			cursorContact.moveToFirst();
			String szContactId = cursorContact.getString(cursorContact
					.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phoneCursor = reContentResolverol.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[] { szContactId }, null);
			if (null == phoneCursor) {
				Log.i(TAG, "(null == phoneCursor)");
				break;
			}
			if (phoneCursor.moveToFirst()) {
				// All numbers of the picked contact, each followed by the separator
				String szUsernumber = "";
				do {
					szUsernumber += phoneCursor
							.getString(phoneCursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					szUsernumber += STR_PHONE_WAIT;
				} while (phoneCursor.moveToNext());
				m_et_contact.setText(szUsernumber);
				m_et_contact.setSelection(szUsernumber.length());
			} else {
				Log.i(TAG, "(phoneCursor.moveToFirst())");
			}
			phoneCursor.close();
			break;
		default:
			break;
		}

	}

	private void parserBundle() {
		getIntent().getExtras();
	}

	private void initWidget() {
		m_ib_left = (ImageButton) findViewById(R.id.app_setting_items_feedback_imageButton_left);
		m_ib_right = (ImageButton) findViewById(R.id.app_setting_items_feedback_imageButton_right);
		m_btn_contact = (Button) findViewById(R.id.app_setting_items_feedback_button_add_contact);
		m_btn_submit = (Button) findViewById(R.id.app_setting_items_feedback_submit_button);
		m_et_content = (EditText) findViewById(R.id.app_setting_items_feedback_content_edit);
		m_et_contact = (EditText) findViewById(R.id.app_setting_items_feedback_contact_edit);

		m_ib_left.setOnClickListener(m_onClick);
		m_ib_right.setOnClickListener(m_onClick);
		m_btn_contact.setOnClickListener(m_onClick);
		m_btn_submit.setOnClickListener(m_onClick);
		m_et_content.setOnEditorActionListener(m_onEdit);
		m_et_contact.setOnEditorActionListener(m_onEdit);

		m_ib_right.setVisibility(View.GONE);
	}

	private void launchContact() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 1316);
	}

	private void doSubmit() {
		if (m_et_content.getText().toString().equals("")) {
			showTipDlg(getString(R.string.str_msgdlg_more_item_feedback_request_content));
			return;
		}
		if (!m_net.isNetworkAvailable()) {
			showErrDlg(getString(R.string.str_msgdlg_network_disconnected));
		} else {
			loadingDialogShow(getString(R.string.str_app_main_in_sending), false);
			new eMailThread().start();
		}
	}

	private void stopTimer() {
		if (null != m_tTask) {
			m_tTask.cancel();
			m_tTask = null;
		}
		if (null != m_Timer) {
			m_Timer.cancel();
			m_Timer = null;
		}
		m_iTimerCnt = 0;
	}

	protected void startTimer() {
		stopTimer();
		m_tTask = new TimerTask() {
			@Override
			public void run() {
				Message m = new Message();
				m.what = MSG_TIMER;
				m_handler.sendMessage(m);
			}
		};
		m_Timer = new Timer("AppSettingFeedback");
		m_Timer.schedule(m_tTask, 1000, 1000);
	}

	private class eMailThread extends Thread {
		public void run() {
			MultiMailsender.MultiMailSenderInfo mailInfo = new MultiMailsender.MultiMailSenderInfo();
			mailInfo.setMailServerHost("smtp.exmail.qq.com");
			mailInfo.setMailServerPort("25");
			mailInfo.setMailServerOfSetting(AppSettingFeedback.this);

			mailInfo.setValidate(true);

			mailInfo.setUserName(EMAIL_NAME);
			mailInfo.setPassword(EMAIL_PASSW);

			mailInfo.setFromAddress(EMAIL_NAME);
			mailInfo.setToAddress(EMAIL_NAME);
			mailInfo.setSubject("Freeback from android app[ " + getAppVersion()
					+ " ]");

			mailInfo.setContent(getEmailContext());

			String CC[] = { EMAIL_AUTH };
			mailInfo.setCcs(CC);

			boolean bRet = true;
			bRet &= MultiMailsender.sendMailtoMultiReceiver(mailInfo);
			bRet &= MultiMailsender.sendMailtoMultiCC(mailInfo);
			m_handler
					.obtainMessage(bRet ? MSG_SUCCESS : MSG_FAILURE)
					.sendToTarget();
		}
	}

	private String getAppVersion() {
		String szVer = "";
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			szVer = "V" + pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return szVer;
	}

	private String getEmailContext() {
		String szContent = m_et_content.getText().toString();
		String szContact = m_et_contact.getText().toString();
		String szOs = "android-Api-" + android.os.Build.VERSION.SDK_INT;
		String szApk = getAppVersion();
		String szEmailText = getString(R.string.str_app_setting_feedback_email_content)
				+ szContent
				+ "<br>"
				+ getString(R.string.str_app_setting_feedback_email_contact)
				+ szContact
				+ "<br>Usr:"
				+ m_app.m_cfg.login_szUsr
				+ "<br>Os: "
				+ szOs
				+ "<br>Version: "
				+ szApk
				+ "<br>Build:{model: "
				+ Build.MODEL
				+ ", release: "
				+ Build.VERSION.RELEASE
				+ "}";
		LocationManager GpsManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (GpsManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Location location = GpsManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (null != location) {
				szEmailText += "<br>Gps: {Longitude:" + location.getLongitude()
						+ ", Latitude:" + location.getLatitude() + "}";
				if (m_net.isWifiConnected()) {
					WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
					WifiInfo info = wifi.getConnectionInfo();
					szEmailText += "<br>Wifi: {" + info + "}";
				}
				TelManager telManager = new TelManager(this);
				String szCellInfo = telManager.getCellInfo();
				if (0 < szCellInfo.length()) {
					szEmailText += "<br>NetWork:" + szCellInfo;
				}
			} else {
				Log.i(TAG, "(null == location)");
			}
		} else {
			Log.i(TAG,
					"(GpsManager.isProviderEnabled(LocationManager.GPS_PROVIDER))");
		}
		return szEmailText;
	}
}
