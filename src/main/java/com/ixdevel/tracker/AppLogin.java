/*
 * Runs the account-and-password login screen. onCreate starts a background ping that picks the
 * login server base while the user types. A login tap validates the fields and shows a loading
 * dialog, and the request is sent only once both the ping and the tap have happened, using isPing
 * as a handshake. The HTTP handler records either the body or a failure marker. When it finishes,
 * the result becomes an error tip, a retry, or an exit that hands the parsed info, user and
 * password back through the result intent. Register and forgot-password screens are opened for
 * results that refill the fields.
 */
package com.ixdevel.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evraRex.SvrRequestParams;
import com.taltarex.contxt;
import com.util.AppVerInfo;
import com.util.loginUtil;
import com.widget.ClearEditText;

import java.io.File;

public class AppLogin extends AppBaseActivity {
	// Login<-->AppMain 通信变量	
	public static final String GET_SZUSR					= "m_szUsr";
	/**
	 * Keys under which the successful-login result bundle carries the password and the parsed
	 * version info; GET_SZUSR above carries the user.
	 */
	public static final String GET_PASSW					= "m_szPassw";
	public static final String GET_APPVERINFO				= "m_szResponse";
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there. The ping thread
	 * sends what -1 when a login tap arrived first and the request can now go out.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				toLogin(true);
			}
		}
	};

	private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			procOnClickListener(v);
		}
	};
	
	private TextView.OnEditorActionListener m_onEdit = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			
			return procOnEditorAction(v, actionId, event);
		}
	};

	/**
	 * onStart sets the failure marker, and onFailure leaves it untouched, so a failed request
	 * reaches rspHdlrOnLoginFinish as OPT_HTTP_ON_FAILURE. onSuccess replaces the marker with the
	 * body.
	 */
	private AsyncHttpResponseHandler m_httpRspHdlr = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			m_szResponse = "OPT_HTTP_ON_FAILURE";
		}
		
		@Override
		public void onSuccess(String content) {
			Log.i(TAG, content);
			m_szResponse = content;
		}
		
		@Override
		public void onFailure(Throwable error, String content) {		
		}
		
		@Override
		public void onFinish() {
			Log.i(TAG, "AsyncHttpResponseHandler.onFinish()-->enter");
			
			loadingDialogDismiss();		// http请求已完成，停止“数据加载中...”提示信息
			// onFinish runs after success and failure alike, so all result handling happens there.
			rspHdlrOnLoginFinish();
		}
	};

	/**
	 * Handshake flag between the ping thread and login(), always read and written under the
	 * activity's lock. The first side only sets it; whichever side comes second finds it true and
	 * starts the login.
	 */
	private boolean isPing = false;

	private ClearEditText m_edUsr = null;
	private ClearEditText m_edPasW = null;
	private Button m_btnUe = null;
	private Button m_btnSignIn = null;
	private RelativeLayout m_rlQqConnect = null;
	private TextView m_tvForgot = null;
	private TextView m_tvRegister = null;
	private LinearLayout m_llForgot = null;
	private LinearLayout m_llRegister = null;
	
	private String m_szUsr = null;
	private String m_szPassw = null;
	private int m_iLoginType = 0;				// 0：账号密码登录
	private loginUtil m_loginUtil = null;
	private SvrRequestParams m_httpRequest = null;
	private String m_szResponse = "";
	private AppVerInfo m_appVerInfo = null;
	private final String TAG = "AppLogin";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_login);
	
		// initVal resets user and password to empty before parserBundle, so values passed in the
		// intent survive. initWidget then needs both already set to prefill the fields.
		initVal();
		parserBundle();
		initWidget();
	}
	
	private void ping() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Process p = null;
					Runtime run = null;
					int nStatus = 0;

					// A stored host takes priority and skips the ping entirely.
					String svrHost = m_app.getStringVal4Key(AppContext.SPKEY_SVR_HOST, null);
					if (svrHost != null) {
						m_httpRequest.setLoginBase(svrHost);
					} else {
						run = Runtime.getRuntime();
						// Sends one echo request with a two-second deadline. Exit status 0 selects
						// one base URL; any other status, including an unreachable host, selects
						// the other.
						p = run.exec("ping -c 1 -w 2 www.google.com");
						nStatus = p.waitFor();
						p.destroy();
						if (0 == nStatus) {
							Log.i(TAG, "PING() --> XIANGGANG");
							m_httpRequest.setLoginBase("http://hk.server.example");
						} else {
							Log.i(TAG, "PING() --> HANGZHOU");
							m_httpRequest.setLoginBase("http://www.server.example");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Reached after a failed ping too, so a login tap never waits for a flag that nobody sets.
				synchronized (AppLogin.this) {
				// A true flag means a login tap is already waiting, so the login is posted to the
				// main thread rather than run on this thread.
				if (isPing) {
					Message msg = handler.obtainMessage();
					msg.what = -1;
					handler.sendMessage(msg);
				} else {
					isPing = true;
				}
				}
			}
		}).start();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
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
		boolean bRet = true;
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
		
		if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
			// Back leaves with result 0 and no data instead of using the default handling.
			toExit(0, null, false);
		} else {
			bRet = super.onKeyUp(keyCode, event);
		}
	
		return bRet;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
		
		// These codes match those passed to toIntent when opening registration (1318) and
		// forgot-password (1319); any other code is ignored.
		switch (requestCode) {
		case 1318:
			procOnActivityResultRegister(resultCode, data);
			break;
		case 1319:
			procOnActivityResultForgot(resultCode, data);
			break;
		}
	}
	
	private void initWidget() {
		m_edUsr = (ClearEditText) findViewById(R.id.login_usr_input_account);
		m_edPasW = (ClearEditText) findViewById(R.id.login_usr_password_input_val);
		m_btnUe = (Button) findViewById(R.id.login_button_act_trial);
		m_btnSignIn = (Button) findViewById(R.id.login_button_act_login);
		m_rlQqConnect = (RelativeLayout) findViewById(R.id.relativelayout_usr_sub_act_btn_connect_qq);
		m_tvForgot = (TextView) findViewById(R.id.login_rl_ll_sub_tv_forget);
		m_tvRegister = (TextView) findViewById(R.id.login_rl_ll_sub_tv_register);
		m_llForgot = (LinearLayout) findViewById(R.id.login_rl_ll_sub_forget);
		m_llRegister = (LinearLayout) findViewById(R.id.login_rl_ll_sub_register);
		
		m_tvForgot.setText(Html.fromHtml("<u>" + getString(R.string.str_login_forget_password) + "</u>"));
		m_tvRegister.setText(Html.fromHtml("<u>" + getString(R.string.str_login_register) + "</u>"));
		
		m_btnUe.setOnClickListener(m_OnClickListener);
		m_btnSignIn.setOnClickListener(m_OnClickListener);
		m_rlQqConnect.setOnClickListener(m_OnClickListener);
		m_llForgot.setOnClickListener(m_OnClickListener);
		m_llRegister.setOnClickListener(m_OnClickListener);

		// Prefill happens only for a non-empty, email-shaped user passed in the intent, and the
		// password is copied in with it unchecked.
		if ((null != m_szUsr) && (!"".equals(m_szUsr))) {
			if (contxt.isPatternMatch(m_szUsr, "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {
				m_edUsr.setText(m_szUsr);
				m_edUsr.setSelection(m_szUsr.length());

				m_edPasW.setText(m_szPassw);
			}
		}
		
		// Only the password field listens for editor actions, so IME Go there acts like the login
		// button.
		m_edPasW.setOnEditorActionListener(m_onEdit);
	}
	
	private void parserBundle() {
		Intent it = getIntent();
		Bundle bundle = it.getExtras();
		
		if (null != bundle) {
			// Each key is read only when present, so a missing key keeps the empty string set by
			// initVal.
			if (bundle.containsKey("loginUsr")) {
				m_szUsr = bundle.getString("loginUsr");
			}
			
			if (bundle.containsKey("loginPassW")) {
				m_szPassw = bundle.getString("loginPassW");
			}

			Log.i(TAG, "Usr = " + m_szUsr);
		}
	}
	
	private void initVal() {
		m_appVerInfo = new AppVerInfo("", "", null);
		m_httpRequest = new SvrRequestParams(this);
		// toVerifyLoginSvr sets the same timeout again before every request.
		m_httpRequest.setTimeOut(35);

		m_szUsr = "";
		m_szPassw = "";

		// Started before parserBundle and initWidget so the server choice can finish while the
		// user is still typing.
		ping();

		deleteExpire();
	}

	private void deleteExpire() {
		File file = new File(getFilesDir().getAbsolutePath() + "/expire.push");
		if (file.exists())
			file.delete();
	}
	
	private void toLoginAccountPassw(String szUsr, String szPassW) {
		m_szUsr = szUsr;
		m_szPassw = szPassW;
		// Type 0 is the only type procOnActivityResultReqLogin acts on.
		m_iLoginType = 0;
		
		procOnActivityResultReqLogin();
	}
	
	private void toLoginType(int eType) {
		Intent intent = new Intent(this , AppMain.class);
        Bundle bundle = new Bundle();                  
        bundle.putInt("from", 4);      
        bundle.putInt("loginType", eType);        
        intent.putExtras(bundle);
        // Leaves with RESULT_OK, from=4 and the chosen type, so the caller performs that login
        // rather than this activity.
        toExit(RESULT_OK, intent, false);
	}

	private void toLogin(boolean bPopUp) {
		toLoginAccountPassw(m_szUsr, m_szPassw);
	}
	
	/**
	 * Also copies the field texts into m_szUsr and m_szPassw, which the later request uses. The
	 * user must match the email-shaped pattern, and the password must be 6 to 16 characters
	 * inclusive: "abcde" fails, 16 characters pass, 17 fail. Passing false for bPopup suppresses
	 * the tips.
	 */
	private boolean isUsrPasswordVaild(boolean bPopup) {
		boolean bRet = false;
		
		m_szUsr = m_edUsr.getText().toString();
		m_szPassw = m_edPasW.getText().toString();
		
		if (false == contxt.isPatternMatch(m_szUsr, "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {
			if (bPopup) {
				showTipDlg(getString(R.string.str_msgdlg_login_usr_invalid));
			}
		} else if (6 > m_szPassw.length()) {
			if (bPopup) {
				showTipDlg(getString(R.string.str_msgdlg_login_passw_invalid));
			}
		} else if (16 < m_szPassw.length()) {
			if (bPopup) {
				showTipDlg(getString(R.string.str_msgdlg_login_passw_invalid));
			}
		} else {
			bRet = true;
		}
		
		return bRet;
	}

	private void login() {
		if (isUsrPasswordVaild(true)) {
			// Avoids stacking a second dialog; the dialog stays up until onFinish or the network
			// check dismisses it.
			if (!loadingDialogInShowing()) {
				loadingDialogShow(getString(R.string.str_app_main_in_linking), true);
			}

			// Uses the same lock as the ping thread. If the ping is done, the login runs now;
			// otherwise the flag tells the thread to post the login when it finishes.
			synchronized (this) {
			if (isPing) {
				toLogin(true);
			} else {
				isPing = true;
			}
			}
		}
	}
	
	private void procOnClickListener(View v) {
		switch (v.getId()) {
		case R.id.login_button_act_trial:
			// Fills the stored demo credentials, or the defaults when none are stored, and then
			// runs the normal login so they pass the same validation.
			m_edUsr.setText(m_app.getStringVal4Key("demoAccount", "demo@demo.example"));
			m_edPasW.setText(m_app.getStringVal4Key("demoPassword", "DEMO_PASSWORD_PLACEHOLDER"));

			login();
			
			break;
		case R.id.login_button_act_login:
			login();
			
			break;
		case R.id.relativelayout_usr_sub_act_btn_connect_qq:
			toLoginType(1);
			
			break;
		case R.id.login_rl_ll_sub_forget: {			// 忘记密码
			Intent it = new Intent(this, AppForgotPassword.class);
			Bundle bundle = new Bundle();
			bundle.putInt("from", 4);
			// m_szUsr holds the user from the last validation, prefill or result, not necessarily
			// the current field text.
			bundle.putString("loginUsr", m_szUsr);
			it.putExtras(bundle);			
			
			toIntent(it, true, 1319, true);
			}
			break;
		case R.id.login_rl_ll_sub_register: {		// 注册
			Intent it = new Intent(this, AppUsrRegister.class);
			Bundle bundle = new Bundle();
			bundle.putInt("from", 4);
			bundle.putString("loginUsr", m_szUsr);
			// The password is forwarded only when both fields pass validation, which runs silently
			// here.
			if (isUsrPasswordVaild(false)) {
				bundle.putString("loginPassW", m_szPassw);
			}
			it.putExtras(bundle);
			
			toIntent(it, true, 1318, true);
			}
			break;
		case R.id.login_button_close:
			toExit(0, null, false);
			break;
		}
	}
	
	private void procOnActivityResultRegister(int resultCode, Intent data) {
		// Any result other than cancel that carries data refills whichever fields the registration
		// screen returned.
		if ((RESULT_CANCELED != resultCode) && (null != data)) {	// 点击注册
			Bundle bundle = data.getExtras();
			if (null != bundle) {
				if (bundle.containsKey("loginUsr")) {
					m_szUsr = bundle.getString("loginUsr");
					m_edUsr.setText(m_szUsr);
				}
				if (bundle.containsKey("loginPassW")) {
					m_szPassw = bundle.getString("loginPassW");
					m_edPasW.setText(m_szPassw);
				}
			}							
		}		
	}
	
	private void procOnActivityResultForgot(int resultCode, Intent data) {
		// Only RESULT_OK counts here, and the password field is cleared while the returned user is
		// filled in.
		if ((RESULT_OK == resultCode) && (null != data)) {	// 忘记密码重置密码完成，重新输入
			Bundle bundle = data.getExtras();
			if (null != bundle) {
				if (bundle.containsKey("loginUsr")) {
					m_szUsr = bundle.getString("loginUsr");
					m_szPassw = "";
					
					m_edUsr.setText(m_szUsr);
					m_edPasW.setText(m_szPassw);
				}
			}							
		}
	}
	
	private boolean procOnEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean bRet = false;
		
		switch (v.getId()) {
		case R.id.login_usr_password_input_val:
			// Other editor actions return false, so the default handling still runs.
			if (EditorInfo.IME_ACTION_GO == actionId) {
				login();
				
				bRet = true;
			}
			break;
		}
		
		return bRet;
	}
	
	private void procOnActivityResultReqLogin() {
		// A request is sent only for type 0 with a non-empty user and a password of at least 6
		// characters.
		if ((m_iLoginType == 0) && (0 < m_szUsr.length()) && (6 <= m_szPassw.length())) {
			toVerifyLoginSvr(true);		// 账号密码登录流程
		}
	}
	
	private void toVerifyLoginSvr(boolean bShowDlg) {
		// The dialog shown by login() is dismissed here because no request will be sent, so no
		// onFinish will follow.
		if (!m_net.isNetworkAvailable()) {
			loadingDialogDismiss();
			
			showTipDlg(getString(R.string.str_msgdlg_network_disconnected));
		} else {
			m_loginUtil = new loginUtil();
			m_loginUtil.setUsr(m_szUsr);
			m_loginUtil.setPassW(m_szPassw);
			m_loginUtil.setVer(m_app.m_szVersion);
			
			m_httpRequest.setTimeOut(35);
			m_httpRequest.ahcToLogin(m_szUsr, m_szPassw, "apk", "", "", m_httpRspHdlr);
		}
	}
	
	private void rspHdlrOnLoginFinish() {
		// Checked in order: an empty body, a body containing 404.htm, the failure marker from
		// onStart; anything else is parsed as the login answer.
		if (0 == m_szResponse.length()) {			//  登录失败
			showTipDlg(getString(R.string.str_msgdlg_login_fail));
		} else if (true == m_szResponse.contains("404.htm")) {
			showTipDlg(getString(R.string.str_msgdlg_php_not_exist));
		} else if (m_szResponse.equals("OPT_HTTP_ON_FAILURE")) {
			showTipDlg(getString(R.string.str_msgdlg_network_disconnected_server));
		} else {
			m_appVerInfo.parser(m_szResponse, "apk", this);
			Log.w(TAG, "m_appVerInfo = " + m_appVerInfo);
			
			// On success the activity exits with RESULT_OK, carrying the parsed info as a
			// Parcelable plus the user and password under the public keys.
			if (m_appVerInfo.enterCode()) {		// 登录成功
				Intent it = new Intent(this , AppMain.class);
				Bundle bundle = new Bundle();                  
				bundle.putParcelable(AppLogin.GET_APPVERINFO, m_appVerInfo);
				bundle.putString(AppLogin.GET_SZUSR, m_szUsr);
				bundle.putString(AppLogin.GET_PASSW, m_szPassw);
				it.putExtras(bundle);
				toExit(RESULT_OK, it, true);
			} else {
				// Error codes 2, 3 and 4 pick their own messages; any other unsuccessful code
				// shows the generic login failure.
				String szMsg = getString(R.string.str_msgdlg_login_fail);
				
				if (2 == m_appVerInfo.errCode()) {
					szMsg = getString(R.string.str_msgdlg_login_fail_2);
				} else if (3 == m_appVerInfo.errCode()) {
					szMsg = getString(R.string.str_msgdlg_login_fail_3);
				} else if (4 == m_appVerInfo.errCode()) {
					szMsg = getString(R.string.str_msgdlg_login_fail_4);
				} else if (51000 == m_appVerInfo.errCode()) {
					loadingDialogShow(getString(R.string.str_app_main_in_linking), true);
					
					m_httpRequest.setTimeOut(35);
					m_httpRequest.ahcToLogin(m_szUsr, m_szPassw, "apk", "", "", m_httpRspHdlr);
					
					return;
				}
				
				showTipDlg(szMsg);
			}
		}
	}
}
