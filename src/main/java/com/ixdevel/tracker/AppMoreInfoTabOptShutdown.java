/*
 * Screen that shuts down a paired device after the user confirms. Tapping the row opens a confirm
 * dialog, and on OK doShutdown sends a command through m_httpReq, whose callbacks all go to the
 * shared m_responseHandler. m_ihttpStatus records which request is in flight; it tells
 * onHttpSuccess how to judge the reply and onHttpFinish what to do next. For protocol "1", a first
 * request fetches a listing whose Password value is appended to a second SHUTDOWN request, so that
 * request runs only after the first parses. Other protocols send a single request. The back key
 * and both exit buttons leave with RESULT_CANCELED.
 */
package com.ixdevel.tracker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevPairListHongyuan;
import com.widget.CustomDialog;

public class AppMoreInfoTabOptShutdown extends AppBaseActivity
{
	private final String TAG = "AppMoreInfoShutdown";
	
	/**
	 * Dialog id; dialogClick compares it with CustomDialog.getId() to send the button result to
	 * shutdownConfirm.
	 */
	private static final int shutdown_confirm = 801;
	
	private DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			CustomDialog ccdlg = (CustomDialog) dialog;
			switch (ccdlg.getId())
			{
				case shutdown_confirm:
					shutdownConfirm(which);
					break;
			}
		}
	};
	
	/**
	 * Shared by every request. The callbacks only record their results in fields, and onFinish
	 * then picks the next step from m_ihttpStatus.
	 */
	private AsyncHttpResponseHandler m_responseHandler = new AsyncHttpResponseHandler() {
		
		@Override
        public void onStart() 
		{
			// Initiated the request
			Log.i(TAG, "onStart(" + m_ihttpStatus + ")");
			// Status 0 marks the first step of the two-step path, so a listing parsed by an
			// earlier run is dropped before the new reply arrives.
			if (m_ihttpStatus == 0)
			{
				m_dplHyMySelf = null;
			}
			m_szResponse = null;
        }

		@Override
		public void onSuccess(String szResponse)
        {
			onHttpSuccess(szResponse);
        }

		@Override
		public void onFailure(Throwable error, String szErrMsg)
		{
			// Response failed
			Log.i(TAG, "onFailure(" + m_ihttpStatus + ")");
			Log.i(TAG, "Throwable = " + error.getMessage() + ", response = "
			            + szErrMsg);			
			m_bHttpSuccess = false;
			// Sentinel that onHttpFinish checks to show the generic failure message instead of
			// decoding a reply.
			m_szResponse = "OPT_HTTP_ON_FAILURE";
		}

		@Override
		public void onFinish()
        {
			// Completed the request (either success or failure)
			Log.i(TAG, "onFinish(" + m_ihttpStatus + ", " + m_bHttpSuccess + ")");
			onHttpFinish();
        }
	};
	
	private View.OnClickListener m_onClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			procOnClick(v);
		}
	};
	
	private SvrRequestParams m_httpReq = null;
	private DevPairListHongyuan m_dplHyMySelf = null;
	private boolean m_bHttpSuccess = false;
	private String m_szResponse = null;
	/**
	 * Tag of the request in flight: 0 for the MYSELF query, 14 for the SHUTDOWN with password, 515
	 * for the single SHUTDOWN# request. It is set before each send so the callbacks read the right
	 * value.
	 */
	private int m_ihttpStatus = 0;
	
	private RelativeLayout m_rl_off = null;
	private ImageButton m_btn_left = null;
	private Button m_btn_back = null;
	
	private String m_szDevDid = null;
	private String m_szDevProtocol = null;
	private String m_szModelId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sub_shutdown);
		parserBundle();
		initWidget();
		initVal();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.i(TAG, "onResume");
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
		Log.i(TAG, "onReStart");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean bRet = true;
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
		// Canceled key events fall through to the default handling instead of closing the screen.
		if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled())
		{
			toExit(RESULT_CANCELED, true);
		}
		else
		{
			bRet = super.onKeyUp(keyCode, event);
		}
		return bRet;
	}
	
	private void shutdownConfirm(int bRet)
	{
		// Only a button value equal to RESULT_OK starts the shutdown; any other value leaves the
		// screen as it is.
		if (RESULT_OK == bRet)
		{
			doShutdown();
		}
	}
	
	private void parserBundle()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			// A key missing from the extras leaves its field null.
			m_szDevDid = bundle.getString("devDid");
			m_szDevProtocol = bundle.getString("devProtocol");
			m_szModelId = bundle.getString("modelId");
			Log.i(TAG, "Did = " + m_szDevDid + ", Protocol = " + m_szDevProtocol + ", Type = " + m_szModelId);
		}
	}
	
	private void initVal()
	{
		// Built in onCreate, before any click can start a request, because every send path uses
		// it.
		m_httpReq = new SvrRequestParams(this);
	}
	
	private void initWidget()
	{
		m_rl_off = (RelativeLayout) findViewById(R.id.app_fragment_info_tab_opt_shutdown_sv_ll_rl);
		m_btn_left = (ImageButton) findViewById(R.id.app_fragment_info_tab_opt_shutdown_imageButton_left);
		m_btn_back = (Button) findViewById(R.id.app_fragment_info_tab_opt_shutdown_button_exit);
		
		m_rl_off.setOnClickListener(m_onClick);
		m_btn_left.setOnClickListener(m_onClick);
		m_btn_back.setOnClickListener(m_onClick);
	}
	
	@SuppressWarnings("deprecation")
	private void procOnClick(View v)
	{
		switch (v.getId())
		{
			case R.id.app_fragment_info_tab_opt_shutdown_sv_ll_rl:
				showConfirmDlg(shutdown_confirm, getString(R.string.shutdown_confirm), dialogClick, getString(R.string.str_app_fragment_info_tab_opt_shut_down));
				break;
			case R.id.app_fragment_info_tab_opt_shutdown_imageButton_left:
			case R.id.app_fragment_info_tab_opt_shutdown_button_exit:
				toExit(RESULT_CANCELED, true);
				break;
		}
	}
	
	private void doHyMySelf()
	{
		m_ihttpStatus = 0;
		m_httpReq.setTimeOut(45);
		// Any earlier request is canceled first, so only one reply writes into the shared handler
		// fields.
		m_httpReq.cancelRequests();
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol,
				"MYSELF", "5", m_responseHandler);
		loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
	}
	
	private void doHyShutdown()
	{
		m_ihttpStatus = 14;
		m_httpReq.setTimeOut(45);
		m_httpReq.cancelRequests();
		// Relies on m_dplHyMySelf from a successful status-0 reply, and onHttpFinish calls this
		// only then. For example, Password "1234" gives the command "SHUTDOWN,1234".
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol,
				"SHUTDOWN," +
						m_dplHyMySelf.val4key("Password"),
						"5",
						m_responseHandler);
		loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
	}
	
	private void doShutdown()
	{
		m_httpReq.setTimeOut(45);
		m_httpReq.cancelRequests();
		// Protocol "1" needs the device password before shutting down
		if (m_szDevProtocol.equals("1"))
		{
			doHyMySelf();
		}
		else
		{
			// Other protocols skip the password query and finish in one request.
			m_ihttpStatus = 515;
			m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol,
					"SHUTDOWN#", "9",
					m_responseHandler);
			loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
		}
	}
	
	private void onHttpSuccess(String szResponse)
	{
		m_bHttpSuccess = true;
		m_szResponse = szResponse;
		if (515 == m_ihttpStatus
			|| 14 == m_ihttpStatus)
		{
			// A shutdown reply passes only if it contains "OK", because removing every "OK" must
			// change the string. "OK" becomes "" and passes, while "ERR" stays equal and is marked
			// as failed.
			String szSetVal = szResponse.replaceAll("OK", "");
			szSetVal.replaceAll("OK", "");
			if (szSetVal.equals(szResponse))
			{
				m_bHttpSuccess = false;
			}
		}
		else if (m_ihttpStatus == 0)
		{
			// The query reply must parse and contain a Password key, otherwise the second step is
			// never sent.
			m_dplHyMySelf = new DevPairListHongyuan(szResponse);
			Log.i(TAG, "m_dplHyMySelf = " + m_dplHyMySelf);
			if (!m_dplHyMySelf.isValidParser()
				|| m_dplHyMySelf.val4key("Password") == null)
			{
				m_bHttpSuccess = false;
			}
		}
	}
	
	private void onHttpFinish()
	{
		if (m_bHttpSuccess)
		{
			if (515 == m_ihttpStatus
				|| 14 == m_ihttpStatus)
			{
				String szMsg = getString(R.string.str_msgdlg_set_ok);
				loadingDialogDismiss();
				showTipDlg(szMsg);
			}
			else if (m_ihttpStatus == 0)
			{
				// Chains into the second request without dismissing the loading dialog, which
				// doHyShutdown shows again. Only a finished shutdown or a failure dismisses it.
				doHyShutdown();
			}
			else
			{
				loadingDialogDismiss();
			}
		}
		else
		{
			loadingDialogDismiss();
			String szMsg = "";
			if (m_szResponse.equals("OPT_HTTP_ON_FAILURE"))
			{
				szMsg = getString(R.string.str_msgdlg_set_fail);
			}
			else
			{
				// Without the sentinel, the server answered but the check failed. The reply is
				// mapped to an operation code and then to a message resource through
				// AppMoreInfoTabOpt.
				szMsg = getString(AppMoreInfoTabOpt.getOptTipMsgResId(AppMoreInfoTabOpt.getOptCode(m_szResponse)));
			}
			showErrDlg(szMsg);
		}
	}
}
