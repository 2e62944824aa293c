/*
 * Tiny variant for devices with two power-save modes, mapped to the timer commands "timer,60#" and
 * "timer,120#". It drives its own AsyncHttpResponseHandler, whose callbacks fill m_szResponse and
 * then call onHttpFinish. m_ihttpStatus is 514 for a query and 515 for a set, and onHttpFinish
 * branches on it. The starting mode comes from the intent's "devPowerSave"; if that is -1, the
 * first window focus triggers a query unless the protocol is "1".
 */
package com.ixdevel.tracker;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevPairList;

public class AppMoreInfoTabOptPowerSaveTiny extends AppBaseActivity
{
	public static final int[] m_sModeId = { R.string.power_save_model_tiny_0, R.string.power_save_model_tiny_1 };
	private AsyncHttpResponseHandler m_rspHdlr = new AsyncHttpResponseHandler()
	{
		@Override
		public void onStart()
		{
			// Set before each request so a failed one, where onFailure changes nothing, ends with
			// this marker instead of a stale reply.
			m_szResponse = "OPT_HTTP_ON_FAILURE";
		}

		@Override
		public void onSuccess(String content)
		{
			// Only a successful reply replaces the marker; onFinish runs in both cases.
			m_szResponse = content;
		}

		@Override
		public void onFailure(Throwable error, String content)
		{
			return;
		}

		@Override
		public void onFinish()
		{
			onHttpFinish();
		}
	};

	private View.OnClickListener m_onClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			procOnClick(v);
		}
	};
	private RadioGroup.OnCheckedChangeListener m_OnChecked = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			procOnCheckedChanged(group, checkedId);
		}
	};

	private SvrRequestParams m_httpReq = null;
	private String m_szResponse = null;
	private int m_ihttpStatus = 0;
	private boolean m_bFirst = true; // onWindowFocusChanged执行时使用

	private int m_iPowerSave = -1; // 查询的结果或操作成功的值；
	private ImageButton m_btnLeft = null;
	private ImageButton m_btnRight = null;
	private Button m_btnCommit = null;
	private RadioGroup m_rgModel = null;

	private String m_szDevDid = "";
	private String m_szDevProtocol = "";

	// 两个模式单选按钮的Id，下标即模式值
	private final int[] m_checkedIds = { R.id.opt_sub_power_save_tiny_model_0, R.id.opt_sub_power_save_tiny_model_1 };

	private final String TAG = AppMoreInfoTabOptPowerSaveTiny.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sub_power_save_tiny);
		parserBundle();
		initWidget();
		initVal();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (hasFocus && !m_szDevProtocol.equals("1")) {
			// Queries once, on the first focus with no known mode; protocol "1" devices are never
			// queried automatically.
			if (m_bFirst && (-1 == m_iPowerSave)) {
				// 第一次获得焦点且无已知值时执行查询;
				doSend(514);
				m_bFirst = false;
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean bReDef = false;

		Log.i(TAG, "onKeyUp(" + keyCode + ")");

		if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled())
		{
			toExit(RESULT_CANCELED, null, true);

			bReDef = true;
		}
		else
		{
			bReDef = super.onKeyUp(keyCode, event);
		}
		return bReDef;
	}

	private void parserBundle()
	{
		Bundle extras = null;

		if (null != (extras = getIntent().getExtras()))
		{
			m_szDevDid = extras.getString("devDid");
			m_szDevProtocol = extras.getString("devProtocol");
			// Bundle.getInt gives 0 when the key is missing, so extras without "devPowerSave"
			// start on mode 0, not -1.
			m_iPowerSave = extras.getInt("devPowerSave");

			Log.i(TAG, "m_szDevProtocol = " + m_szDevProtocol + ", m_iPowerSave = " + m_iPowerSave);
		}
	}

	private void initVal()
	{
		m_httpReq = new SvrRequestParams(this);
	}

	private void initWidget()
	{
		m_btnLeft = (ImageButton) findViewById(R.id.opt_sub_power_save_tiny_imageButton_left);
		m_btnRight = (ImageButton) findViewById(R.id.opt_sub_power_save_tiny_imageButton_right);
		m_btnCommit = (Button) findViewById(R.id.opt_sub_power_save_tiny_button_commit);
		m_rgModel = (RadioGroup) findViewById(R.id.opt_sub_power_save_tiny_model_rg);

		m_rgModel.setOnCheckedChangeListener(m_OnChecked);
		// Checks the button for the passed-in mode; a value outside 0 to 1 clears the group.
		curMode(m_iPowerSave);

		m_btnLeft.setOnClickListener(m_onClick);
		m_btnRight.setOnClickListener(m_onClick);
		m_btnCommit.setOnClickListener(m_onClick);
	}

	private void procOnClick(View v)
	{
		switch (v.getId())
		{

			case R.id.opt_sub_power_save_tiny_imageButton_left:
			{
				toExit(RESULT_CANCELED, null, true);
			}
				break;
			case R.id.opt_sub_power_save_tiny_imageButton_right:
			{
				// 查询处理;
				doSend(514);
			}
				break;
			case R.id.opt_sub_power_save_tiny_button_commit:
			{
				// 提交处理.
				if (-1 == curMode())
				{
					showErrDlg(getString(R.string.str_msg_dlg_dev_list_child_invalid));
					break;
				}
				doSend(515);
			}
			default:
				break;
		}
		return;
	}

	private int curMode()
	{
		int vId = m_rgModel.getCheckedRadioButtonId();
		int iMode = -1;
		for (int i = 0; i < m_checkedIds.length; i++)
		{
			if (vId == m_checkedIds[i])
			{
				iMode = i;
				break;
			}
		}
		return iMode;
	}

	private void curMode(int index)
	{
		if ((0 <= index) && (m_checkedIds.length > index))
			m_rgModel.check(m_checkedIds[index]);
		else
			m_rgModel.clearCheck();
	}

	private void procOnCheckedChanged(RadioGroup group, int checkedId)
	{
		for (int i = 0; i < m_checkedIds.length; i++)
		{
			if (checkedId == m_checkedIds[i])
			{
				Log.i(TAG, "OnChecked( " + i + " ) = " + m_checkedIds[i]);
				break;
			}
		}
		return;
	}

	private void doSend(int httpStatus)
	{
		String szCmdId = "9";
		String szCmd = "";
		String szMsg = getString(R.string.str_app_main_in_setting); // 设置;在查询;
		int iMode = curMode(); // 要设置的模式

		// 各模式对应的设置命令
		String[] cmd = { "timer,60#", "timer,120#" };

		// 参数预处理;
		m_ihttpStatus = httpStatus;

		// 515 sends cmd[iMode], e.g. mode 1 gives "timer,120#"; 514 sends "timer?"; any other
		// status sends an empty command. The command id is "9" in every case.
		if (515 == m_ihttpStatus)
		{	
			szCmd += cmd[iMode]; // 设置;
		}
		else if (514 == m_ihttpStatus)
		{
			szCmd += "timer?"; // 查询;
			
			szMsg = getString(R.string.str_app_main_in_qureying);
		}

		// 发送命令
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, szCmd, szCmdId, m_rspHdlr);
		Log.i(TAG, "httpStatus = " + m_ihttpStatus + ", CmdId = " + szCmdId + ", Cmd = " + szCmd);

		// 等待提示;
		loadingDialogShow(szMsg, false);

		return;
	}

	private void onHttpFinish()
	{
		Log.i(TAG, "m_szResponse = " + m_szResponse);

		// The reply is parsed first; only error code "0" lets the query or set result be read.
		DevPairList elDpl = new DevPairList(m_szResponse);
		String szOptErrCode = elDpl.optErrCode();

		loadingDialogDismiss();

		if (szOptErrCode.equals("0"))
		{
			// 验证通过
			if (514 == m_ihttpStatus)
			{
				// A query reply must contain "TIMER:", and its first value is then read from the
				// parsed list.
				int index = m_szResponse.indexOf("TIMER:");
				if (-1 == index)
				{
					showErrDlg(getString(R.string.str_msgdlg_splash_query_fail));
				}
				else
				{
					String curVal = (String) elDpl.val().get(0);
					String[] values = curVal.split(",");
					// The first comma-separated field is the interval: "60,..." gives mode 0 and
					// "120" or more gives mode 1. A non-numeric field makes parseInt throw
					// NumberFormatException.
					if (Integer.parseInt(values[0], 10) >= 120) {
						m_iPowerSave = 1;
					} else {
						m_iPowerSave = 0;
					}

					Log.i(TAG, "szMode = " + m_iPowerSave);

					curMode(m_iPowerSave);
				}
			}
			else
			{
				// For a set, "OK" confirms it and the checked mode becomes the current one;
				// anything else shows the set-failure dialog.
				if (m_szResponse.contains("OK"))
				{					
					showTipDlg(getString(R.string.str_msgdlg_set_ok));
					m_iPowerSave = curMode();
				}
				else
				{
					showErrDlg(getString(R.string.str_msgdlg_set_fail));
				}
			}
		}
		else
		{
			String szMsg = getString(R.string.str_msgdlg_set_fail);

			// A non-zero error code on a query gets the query-failure message; any other request
			// gets the set-failure one.
			if (514 == m_ihttpStatus)
				szMsg = getString(R.string.str_msgdlg_splash_query_fail);

			showErrDlg(szMsg);
		}
		return;
	}
}
