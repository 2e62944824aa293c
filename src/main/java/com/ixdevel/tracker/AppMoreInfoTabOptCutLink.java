/*
 * Lets the user tick one of two rows, cut or link, and on confirm sends a RELAY command for the
 * device named by the launching Intent's extras. For devProtocol "1" it first sends MYSELF and
 * parses the reply with DevPairListHongyuan to get a Password value, then sends RELAY with that
 * password. Other protocols get a single RELAY command. The response handler and the private
 * methods share m_ihttpStatus, which tags the request in flight (0 MYSELF, 8 password RELAY, 515
 * plain RELAY), so onHttpSuccess and onHttpFinish know how to read each reply and what comes next.
 */
package com.ixdevel.tracker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevPairListHongyuan;

@SuppressLint("LongLogTag")
public class AppMoreInfoTabOptCutLink extends AppBaseActivity {	
	/**
	 * One handler serves every request on this screen. onStart drops the cached MYSELF parse only
	 * when the tag is 0, so the RELAY step that follows can still read the password.
	 */
	private AsyncHttpResponseHandler m_responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			Log.i(TAG, "onStart(" + m_ihttpStatus + ")");
			if (m_ihttpStatus == 0) {
				m_dplHyMySelf = null;
			}
			m_szResponse = null;
		}
		
		@Override
		public void onSuccess(String content) {
			onHttpSuccess(content);
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			Log.i(TAG, "onFailure(" + m_ihttpStatus + ")");
			Log.i(TAG, "Throwable = " + error.getMessage() + ", response = " + content);
			// The sentinel string set here lets onHttpFinish tell a transport failure from a reply
			// that was rejected, and pick the generic failure message for it.
			m_bHttpSuccess = false;
			m_szResponse = "OPT_HTTP_ON_FAILURE";
		}
		
		@Override
		public void onFinish() {
			Log.i(TAG, "onFinish(" + m_ihttpStatus + ", " + m_bHttpSuccess + ")");
			// onFinish runs after both success and failure, so every follow-up step, whether the
			// next request or a dialog, is decided in onHttpFinish from the state the earlier
			// callbacks left.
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
	private DevPairListHongyuan m_dplHyMySelf = null;
	private boolean m_bHttpSuccess = false;
	private String m_szResponse = null;
	/**
	 * Kept in a field because for protocol "1" the RELAY is built later in doHyRelay, after the
	 * MYSELF reply arrives, not in doRelay itself.
	 */
	private boolean m_bCut = false;
	/**
	 * Tag of the request in flight: 0 MYSELF, 8 RELAY with password, 515 RELAY without password;
	 * both reply callbacks branch on it.
	 */
	private int m_ihttpStatus = 0;
	/* widget */
	private RelativeLayout     m_rl_cut = null;
	private RelativeLayout     m_rl_link = null;
	private ImageButton        m_btn_left = null;
	private Button             m_btn_back = null;
	private ImageView          m_img_cut = null;
	private ImageView          m_img_link = null;
	/* val */
	private String m_szDevDid = null;
	private String m_szDevProtocol = null;
	private String m_szModelId = null;
	/**
	 * Selection flags, 1 meaning ticked. initWidget resets both to 0, and the click handler keeps
	 * at most one of them at 1.
	 */
	private int[]    m_clstatus = new int[]{1,1}; //0 cut 1 link
	
	private final String TAG = "AppMoreInfoTabOptCutLink";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sub_cut_link);
		
		parserBundle();
		
		initWidget();
		
		initVal();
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
		boolean bRet = false;
		Log.i(TAG, "onKeyUp("+keyCode+")");
		// The back key exits with RESULT_CANCELED, the same as the left button, and only when the
		// key event was not canceled.
		if(KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
			toExit(RESULT_CANCELED, true);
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
			Log.i(TAG, "Did = " + m_szDevDid + ", Protocol = " + m_szDevProtocol + ", Type = " + m_szModelId);
		}
	}
	
	private void initVal() {
		m_httpReq = new SvrRequestParams(this);
	}
	
	private void initWidget() {
		m_rl_cut = (RelativeLayout)findViewById(R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_cut);
		m_rl_link = (RelativeLayout)findViewById(R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_link);
		m_btn_left = (ImageButton)findViewById(R.id.app_fragment_info_tab_opt_cut_link_imageButton_left);
		m_btn_back = (Button)findViewById(R.id.opt_sub_alarm_button_confirm_commit_cut_link);
		m_img_cut = (ImageView)findViewById(R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_img_cut);
		m_img_link = (ImageView)findViewById(R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_img_link);
		
		// Both rows start unticked, so pressing confirm before choosing one falls through to the
		// parameter-error tip.
		m_img_cut.setVisibility(View.GONE);
		m_clstatus[0] = 0;
		m_img_link.setVisibility(View.GONE);
		m_clstatus[1] = 0;
		
		m_rl_cut.setOnClickListener(m_onClick);
		m_rl_link.setOnClickListener(m_onClick);
		m_btn_left.setOnClickListener(m_onClick);
		m_btn_back.setOnClickListener(m_onClick);
	}
	
	private void procOnClick(View v) {
		switch (v.getId()) {
		case R.id.app_fragment_info_tab_opt_cut_link_imageButton_left: {
			toExit(RESULT_CANCELED, true);
			} break;
		case R.id.opt_sub_alarm_button_confirm_commit_cut_link: {
			// Exactly one flag must be 1. For example, {1,0} sends a cut (true), {0,1} sends a
			// link (false), and {0,0} shows the parameter-error tip.
			if (m_clstatus[0] == 1 && 
					(m_clstatus[1] != 1)) {
				doRelay(true);
			} else if (m_clstatus[1] == 1 && (m_clstatus[0] != 1)) {
				doRelay(false);	
			} else {
				showTipDlg(getString(R.string.str_msgdlg_set_fail_param_error));
			}
			} break;
		case R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_cut: {
			// Tapping an unticked row ticks it and unticks the other row. Tapping a row that is
			// already ticked does nothing, so a choice can only be switched, never cleared.
			if (m_clstatus[0] == 0) {
			    m_img_cut.setVisibility(View.VISIBLE);
			    m_clstatus[0] = 1;
			    if (m_clstatus[1] == 1) {
			    	m_img_link.setVisibility(View.GONE);
			    	m_clstatus[1] = 0;
			    }
			}
			} break;
		case R.id.app_fragment_info_tab_opt_cut_link_sv_ll_rl_link: {
			if (m_clstatus[1] == 0) {
			    m_img_link.setVisibility(View.VISIBLE);
			    m_clstatus[1] = 1;
			    if (m_clstatus[0] == 1) {
			    	m_img_cut.setVisibility(View.GONE);
			    	m_clstatus[0] = 0;
			    }
			}
			} break;
		default:
			break;
		}
		Log.i(TAG, "procOnClick = " + v.getId());
	}
	
	private void doHyMySelf() {
		m_ihttpStatus = 0;
		m_httpReq.setTimeOut(45);
		m_httpReq.cancelRequests();
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, 
				"MYSELF", 
				"5", m_responseHandler);
		loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
	}
	
	private void doHyRelay() {
		m_ihttpStatus = 8;
		m_httpReq.setTimeOut(45);
		m_httpReq.cancelRequests();
		// Gives "RELAY,<password>,1" for cut or "RELAY,<password>,0" for link; the password comes
		// from the MYSELF parse that onHttpSuccess checked for non-null.
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, 
				"RELAY," + m_dplHyMySelf.val4key("Password") + "," + (m_bCut ? "1":"0"), 
				"5", m_responseHandler);
		loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
		// Only the direction is logged, so the password stays out of the log.
		Log.i(TAG, "cmd = RELAY," + (m_bCut ? "1":"0"));
	}
	
	private void doRelay(boolean bCut) {
		m_bCut = bCut;
		m_httpReq.setTimeOut(45);
		m_httpReq.cancelRequests();
		// Protocol "1" takes the two-step MYSELF then RELAY path; any other protocol sends
		// "RELAY,1" or "RELAY,0" directly under tag 515.
		if (m_szDevProtocol.equals("1")) {
			doHyMySelf();
		} else {
			m_ihttpStatus = 515;
			m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, 
					"RELAY," + (m_bCut ? "1":"0"), 
					"6", m_responseHandler);
			loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
		}
		Log.i(TAG, "cmd = RELAY," + (m_bCut ? "1":"0"));
	}

	
	private void onHttpSuccess(String content) {
		m_bHttpSuccess = true;
		m_szResponse = content;
		// A RELAY reply counts as success only if it contains "OK": removing every "OK" must
		// change the string. For example, "OK" becomes "", which differs, so it succeeds; "ERR"
		// stays "ERR", so it fails.
		if (515 == m_ihttpStatus || 
				8 == m_ihttpStatus) {
			String szSetVal = content.replaceAll("OK", "");
			szSetVal.replaceAll("OK", "");
			// a reply without "OK" counts as a failed setting
			if (szSetVal.equals(content)) {
				m_bHttpSuccess = false;
			}
		} else if (m_ihttpStatus == 0) {		
			// A MYSELF reply succeeds only if the parser accepts it and it holds a Password, since
			// doHyRelay dereferences that value.
			m_dplHyMySelf = new DevPairListHongyuan(content);
			Log.i(TAG, "m_dplHyMySelf = " + m_dplHyMySelf);
			if (!m_dplHyMySelf.isValidParser() ||
				m_dplHyMySelf.val4key("Password") == null) {
				m_bHttpSuccess = false;
			}
		}
	}
	
	private void onHttpFinish() {
		// After success, a RELAY tag ends with a dismiss and the set-ok tip, while tag 0 chains
		// straight into doHyRelay without dismissing. Any other tag only dismisses.
		if(m_bHttpSuccess) {
			if (515 == m_ihttpStatus || 8 == m_ihttpStatus) {
				String szMsg = getString(R.string.str_msgdlg_set_ok);
				loadingDialogDismiss();
				showTipDlg(szMsg);
			} else if (m_ihttpStatus == 0) {
				doHyRelay();
			} else {
				loadingDialogDismiss();
			}
		} else {
			loadingDialogDismiss();
			String szMsg;
			if(m_szResponse.equals("OPT_HTTP_ON_FAILURE")){
				szMsg = getString(R.string.str_msgdlg_set_fail);
			}else{
				// A reply that arrived but was rejected is mapped to a message through
				// AppMoreInfoTabOpt, using the code extracted from the reply text.
				szMsg = getString(AppMoreInfoTabOpt.getOptTipMsgResId(AppMoreInfoTabOpt.getOptCode(m_szResponse)));		
			}
			showErrDlg(szMsg);
		}
	}
}
