/*
 * Queries a device's version details, shows them as name/value lines, and returns a version string
 * when the screen exits. The query runs automatically on the first window focus, and the right
 * button repeats it. For devProtocol "1" it sends MYSELF, reads Password from the reply, then
 * sends "VERSION,<password>" and renders that reply with displayHongyuan; other protocols send one
 * VERSION command rendered by display. m_ihttpStatus tags the request in flight (0, 2 or 519) and
 * drives onHttpSuccess and onHttpFinish. When a reply yields a version, updateIntent rebuilds
 * m_intent2Exit, which every exit path passes to toExit.
 */
package com.ixdevel.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevPairList;
import com.taltarex.DevPairListHongyuan;

import java.util.List;

public class AppMoreInfoTabOptDevVersion extends AppBaseActivity {	
	private final AsyncHttpResponseHandler m_responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			onHttpStart();
		}
		
		@Override
		public void onSuccess(String content) {
			onHttpSuccess(content);
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			Log.i(TAG, "onFailure(" + m_ihttpStatus + ")");
			Log.i(TAG, "Throwable = " + error.getMessage() + ", response = " + content);
			m_bHttpSuccess = false;
			m_szResponse = "OPT_HTTP_ON_FAILURE";
		}
		
		@Override
		public void onFinish() {
			onHttpFinish();
		}
	};
	
	private View.OnClickListener m_onClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			procOnClick(v);
		}
	};	
	
	private SvrRequestParams m_httpReq = null;	
	private boolean m_bFirstFocus = true;
	private boolean m_bHttpSuccess = false;
	private String m_szResponse = "";
	private int m_ihttpStatus = 0;
	private DevPairListHongyuan m_dplHyMySelf = null;
	/* val */
	private String m_szDevDid = null;
	private String m_szDevProtocol = null;
	private String m_szModelId = null;
	/**
	 * Starts from the devVersion extra and is replaced by a parsed version; updateIntent turns a
	 * null value into "" before storing it.
	 */
	public String m_szVersion = "";
	/**
	 * Stays null until a reply yields a version, so exiting before that passes a null Intent to
	 * toExit.
	 */
	private Intent m_intent2Exit = null;
	/* widget */
	private ImageButton m_btn_left = null;
	private ImageButton m_btn_right = null;
	private Button      m_btn_back = null;
	private TextView m_tv_ver = null;
	
	private final String TAG = AppMoreInfoTabOptDevVersion.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sub_version);
		
		parserBundle();
		
		initWidget();
		
		initVal();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The flag makes the automatic query run only on the first focus gain, after the layout is
		// up; later focus changes do not query again.
		if(hasFocus && m_bFirstFocus) {
			m_bFirstFocus = false;
			doQuery();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		Log.i(TAG, "onReStart");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}
	
	@Override 
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}
	
	@Override 
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bRet = false;
		Log.i(TAG, "onKeyUp("+keyCode+")");
		if(KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
			// The back key returns RESULT_OK, while the left and exit buttons return
			// RESULT_CANCELED; both carry the same m_intent2Exit.
			toExit(RESULT_OK, m_intent2Exit, true);
			bRet = true;
		} else {
			bRet = super.onKeyUp(keyCode, event);
		}
		return bRet;
	}
	
	@Override
	protected void onActivityResult(int requestCode, 
			int resultCode, 
			Intent data) {
		switch (requestCode) {
		default:
			break;
		}
	}
	
	private void parserBundle() {
		Intent intent = this.getIntent();
		Bundle bd = intent.getExtras();
		if(bd != null) {
			m_szDevDid = bd.getString("devDid");
			m_szDevProtocol = bd.getString("devProtocol");
			m_szModelId = bd.getString("modelId");
			m_szVersion = bd.getString("devVersion");
		}
	}
	
	private void initVal() {
		m_httpReq = new SvrRequestParams(this);
	}
	
	private void initWidget() {
		m_btn_left = (ImageButton)findViewById(R.id.app_more_info_tab_opt_sub_version_imageButton_left);
		m_btn_right = (ImageButton)findViewById(R.id.app_more_info_tab_opt_sub_version_imageButton_right);
		m_btn_back = (Button)findViewById(R.id.app_more_info_tab_opt_sub_version_button_exit);
		m_tv_ver = (TextView)findViewById(R.id.app_more_info_tab_opt_sub_version_tv_val);
		
		m_tv_ver.setGravity(Gravity.CENTER);
		// Red placeholder text that stays in place until a reply is rendered with at least one
		// name/value pair.
		m_tv_ver.setText(Html.fromHtml("<font color='red'>" + 
				getString(R.string.str_global_empty) + 
				"</font>"));
		
		m_btn_left.setOnClickListener(m_onClick);
		m_btn_right.setOnClickListener(m_onClick);
		m_btn_back.setOnClickListener(m_onClick);
	}
	
	private void procOnClick(View v) {
		switch (v.getId()) {
		case R.id.app_more_info_tab_opt_sub_version_imageButton_left: 
		case R.id.app_more_info_tab_opt_sub_version_button_exit: {
			toExit(RESULT_CANCELED, m_intent2Exit, true);
			} break;
		case R.id.app_more_info_tab_opt_sub_version_imageButton_right: {
			doQuery();			
			} break;
		default:
			break;
		}
	}
	
	private void doQuery() {
		Log.i(TAG, "doQuery() -> Entry");
		Log.i(TAG, "Did = " + m_szDevDid + ", Protocol = " + m_szDevProtocol + ", Type = " + m_szModelId);
		m_httpReq.setTimeOut(45);
		m_httpReq.cancelRequests();
		// Protocol "1" starts the MYSELF step under tag 0; others send VERSION directly under tag
		// 519.
		if(m_szDevProtocol.equals("1")){
			m_ihttpStatus = 0;
			m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, 
					"MYSELF", 
					"5", m_responseHandler);
		}else{
			m_ihttpStatus = 519;
			m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, 
					"VERSION", 
					"7", m_responseHandler);
		}
		loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);
		Log.i(TAG, "doQuery() -> Exit");
	}
	
	/**
	 * Parses the reply with DevPairList. A nonzero error code shows a tip and keeps the
	 * placeholder. Otherwise each name/value pair becomes a "name: value" line, and the version is
	 * taken from key "SYSTEM". Code "0" with no names also keeps the placeholder.
	 */
	private void display(String content) {
		 DevPairList dPl = new DevPairList(); 
		 dPl.contxt(content);
		 String szVal = "<font color='red'>" + 
					getString(R.string.str_global_empty) + 
					"</font>";
		m_tv_ver.setGravity(Gravity.CENTER);
		dPl.parser();
		if(!dPl.optErrCode().equals("0")) {
			String szMsg = getString(AppMoreInfoTabOpt.getOptTipMsgResId(dPl.optErrCode()));
			showTipDlg(szMsg);
		} else if(dPl.name().size() != 0) {
			List<String> lstName = dPl.name();
			List<String> lstVal = dPl.val();
			szVal = "";
			// Indexes val() with name()'s positions, so it relies on val() being at least as long
			// as name(). For example, names [SYSTEM] with values [x] give "SYSTEM: x" followed by
			// a line break.
			for (int i = 0; i < lstName.size(); i++) {
				szVal += "<font color='black'>" +
						 lstName.get(i) + 
						 ": " +
						 "</font>";
				szVal += "<font color='snow'>" +
						 lstVal.get(i) + 
						 "</font>";
				szVal += "<br>";
			}
			m_tv_ver.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			String szParentVal = dPl.val4key("SYSTEM");
			m_szVersion = szParentVal;
			updateIntent();
		}
		m_tv_ver.setText(Html.fromHtml(szVal));
	}
	
	/**
	 * Unlike display, the error tip and the rendering are independent: a nonzero code shows the
	 * tip, and the pairs are still rendered if the parse is valid. The version is taken from "Ver"
	 * only for protocol "1".
	 */
	private void displayHongyuan(String content) {
		 DevPairListHongyuan dPl = new DevPairListHongyuan(content); 
		 String szVal = "<font color='red'>" + 
					getString(R.string.str_global_empty) + 
					"</font>";
		m_tv_ver.setGravity(Gravity.CENTER);
		if(!dPl.optErrCode().equals("0")) {
			String szMsg = getString(AppMoreInfoTabOpt.getOptTipMsgResId(AppMoreInfoTabOpt.getOptCode(dPl.optErrCode())));
			showTipDlg(szMsg);
		}
		if(dPl.isValidParser() && dPl.names().size() != 0) {
			List<String> lstName = dPl.names();
			List<String> lstVal = dPl.vals();
			szVal = "";
			for (int i = 0; i < lstName.size(); i++) {
				szVal += "<font color='black'>" +
						 lstName.get(i) + 
						 ": " +
						 "</font>";
				szVal += "<font color='snow'>" +
						 lstVal.get(i) + 
						 "</font>";
				szVal += "<br>";
			}
			m_tv_ver.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			if(m_szDevProtocol.equals("1")){
				String szVer = dPl.val4key("Ver");
				m_szVersion = szVer;
				updateIntent();
			}
		}
		m_tv_ver.setText(Html.fromHtml(szVal));
	}
	
	private void onHttpStart() {
		Log.i(TAG, "onHttpStart(" + m_ihttpStatus + ")");
		// For protocol "1" this also runs when the tag-2 VERSION request starts, clearing the
		// MYSELF parse after onHttpFinish has already read its password.
		if(m_szDevProtocol.equals("1")){
			m_dplHyMySelf = null;
		}		
		m_szResponse = "";
	}
	
	private void onHttpSuccess(String content) {
		Log.i(TAG, "onSuccess(" + m_ihttpStatus + ")");
		// the MYSELF reply carries the device password, so it is not logged
		if (m_ihttpStatus != 0) {
			Log.i(TAG, "response = " + content);
		}
		m_bHttpSuccess = true;
		m_szResponse = content;
		// The tag-0 reply is kept so onHttpFinish can pull the Password from it; here it only has
		// to parse.
		if (m_ihttpStatus == 0) {		
			m_dplHyMySelf = new DevPairListHongyuan(content);
			Log.i(TAG, "m_dplHyMySelf = " + m_dplHyMySelf);
			if (!m_dplHyMySelf.isValidParser()) {
				m_bHttpSuccess = false;
			}
		} else if (2 == m_ihttpStatus) {
			displayHongyuan(content);
		}else if(519 == m_ihttpStatus) {
			display(content);
		}
	}
	
	private void onHttpFinish() {
		Log.i(TAG, "onFinish(" + m_ihttpStatus + ", " + m_bHttpSuccess + ")");
		if(m_bHttpSuccess) {
			// With a password, the second request goes out under tag 2 and the method returns
			// early, so the loading dialog stays open for it. Without one, a tip appears only if
			// the reply's opt code is nonzero, then the dialog is dismissed.
			if (m_ihttpStatus == 0) {
				String szPassw = m_dplHyMySelf.val4key("Password");
				if(szPassw != null) {
					m_ihttpStatus = 2;
					m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, 
							"VERSION," + szPassw, 
							"5", m_responseHandler);
					return ;
				} else {
					String szMsg;
					if(!AppMoreInfoTabOpt.getOptCode(m_szResponse).equals("0")){
						szMsg = getString(AppMoreInfoTabOpt.getOptTipMsgResId(AppMoreInfoTabOpt.getOptCode(m_szResponse)));
						showTipDlg(szMsg);
					}
				}
			}
			loadingDialogDismiss();
		} else {
			loadingDialogDismiss();
			// Starts from the generic set-fail text. A transport failure on tag 519 switches it to
			// the query-fail text, and a reply that failed parsing maps its code through
			// AppMoreInfoTabOpt.
			String szMsg = getString(R.string.str_msgdlg_set_fail);
			if(m_szResponse.equals("OPT_HTTP_ON_FAILURE")){
				if(519 == m_ihttpStatus) {
					szMsg = getString(R.string.str_msgdlg_splash_query_fail);
				}
			}else{				
				szMsg = getString(AppMoreInfoTabOpt.getOptTipMsgResId(AppMoreInfoTabOpt.getOptCode(m_szResponse)));		
			}
			showErrDlg(szMsg);
		}
	}
	
	private void updateIntent(){
		// Rebuilt on each call and aimed at AppMoreInfoTab, carrying the current version under the
		// devVersion key.
		m_intent2Exit = new Intent(this,AppMoreInfoTab.class);
		Bundle bundle = new Bundle();
		if(m_szVersion == null){
			m_szVersion = "";
		}
		bundle.putString("devVersion", m_szVersion);
		m_intent2Exit.putExtras(bundle);
	}
}
