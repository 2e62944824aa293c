/*
 * Lets the user read and change a device's power-save mode, one of four values 0 to 3 shown as
 * radio buttons. Device id and protocol come from the launching intent, and requests go out
 * through SvrRequestParams with the base class's response handler; the overridden noCache,
 * hasCache, netRetry and netFinish hooks feed replies into querySuccess or onHttpFinish.
 * m_ihttpStatus records which request is in flight, so each reply is read the right way. For
 * protocol "1" a set first fetches the MYSELF record and then sends a SAVING command that carries
 * its password. m_iPowerSave holds the last queried or successfully set mode and goes back in the
 * exit intent as "devPowerSave".
 */
package com.ixdevel.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.welveTo.BaseCmdCacheActivity;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevPairListHongyuan;

public class AppMoreInfoTabOptPowerSave extends BaseCmdCacheActivity
{
	public static final int[] m_sModeId = { R.string.power_save_model_0, R.string.power_save_model_1, R.string.power_save_model_2,
			R.string.power_save_model_3 };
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
	/**
	 * Request in flight: 0 query, 1 plain set, 2 MYSELF fetch, 3 password set; onHttpFinish and
	 * netRetry branch on it.
	 */
	private int m_ihttpStatus = 0;
	/**
	 * Parsed MYSELF reply; doSend(3) reads its "Password" value, so it must be filled by a
	 * status-2 reply first.
	 */
	private DevPairListHongyuan m_DplHyMySelf = null;

	private int m_iPowerSave = -1; // 查询的结果或操作成功的值；
	private ImageButton m_btnLeft = null;
	private ImageButton m_btnRight = null;
	private Button m_btnCommit = null;
	private RadioGroup m_rgModel = null;

	// 四个模式单选按钮的Id，下标即模式值
	private final int[] m_checkedIds = { R.id.opt_sub_power_save_model_0, R.id.opt_sub_power_save_model_1,
			R.id.opt_sub_power_save_model_2, R.id.opt_sub_power_save_model_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sub_power_save);
		parserBundle();
		initWidget();
		initVal();
	}

	@Override
	protected void sureExit()
	{
		// The result is RESULT_CANCELED, but the intent still carries m_iPowerSave, which is -1 if
		// nothing was queried or set.
		toExit(RESULT_CANCELED, getIntent4Exit(), true);
	}

	public void listenerStatus(View view)
	{
		// The -1 test comes first so m_checkedIds is never indexed with -1; any click is a change
		// while no mode is known.
		if (-1 == m_iPowerSave || view.getId() != m_checkedIds[m_iPowerSave])
			isAltered = true;
	}

	@Override
	protected void noCache()
	{
		doSend(0);
	}

	@Override
	protected void hasCache()
	{
		// Reuses the cached m_szDevResponse: querySuccess(false) neither saves the cache again nor
		// shows a failure dialog.
		querySuccess(false);
	}

	@Override
	protected void netRetry()
	{
		// A failed MYSELF fetch is redone as a whole; any other status resends the same request,
		// and doSend rereads the checked mode.
		if (2 == m_ihttpStatus)
			doHyMySelf();
		else
			doSend(m_ihttpStatus);
	}

	@Override
	protected void netStart()
	{
	}

	@Override
	protected void netFinish()
	{
		onHttpFinish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean bReDef = false;

		Log.i(TAG, "onKeyUp(" + keyCode + ")");

		// Only an uncanceled back release exits, and it is consumed so the base handling does not
		// run as well.
		if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled())
		{
			sureExit();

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

			Log.i(TAG, "m_szDevProtocol = " + m_szDevProtocol + ", m_szDevDid = " + m_szDevDid);
		}
	}

	private void initVal()
	{
		m_httpReq = new SvrRequestParams(this);
		
		m_httpRspHdlr = new BaseCmdCacheActivity.ResponseHandler();
	}

	private void initWidget()
	{
		m_btnLeft = (ImageButton) findViewById(R.id.opt_sub_power_save_imageButton_left);
		m_btnRight = (ImageButton) findViewById(R.id.opt_sub_power_save_imageButton_right);
		m_btnCommit = (Button) findViewById(R.id.opt_sub_power_save_button_commit);
		m_rgModel = (RadioGroup) findViewById(R.id.opt_sub_power_save_model_rg);

		m_rgModel.setOnCheckedChangeListener(m_OnChecked);
		// m_iPowerSave is still -1 here, since parserBundle does not set it, so this clears the
		// group.
		curMode(m_iPowerSave);

		m_btnLeft.setOnClickListener(m_onClick);
		m_btnRight.setOnClickListener(m_onClick);
		m_btnCommit.setOnClickListener(m_onClick);

		// Protocol "1" devices get no query button; their set goes through the MYSELF step.
		if (m_szDevProtocol.equals("1")) {
			m_btnRight.setVisibility(View.GONE);
		}

	}

	private Intent getIntent4Exit()
	{
		Intent iRet = new Intent(this, AppMoreInfoTab.class);
		Bundle bundle = new Bundle();
		bundle.putInt("devPowerSave", m_iPowerSave);
		iRet.putExtras(bundle);
		return iRet;
	}

	private void procOnClick(View v)
	{
		switch (v.getId())
		{

			case R.id.opt_sub_power_save_imageButton_left:
			{
				sureExit();
			}
				break;
			case R.id.opt_sub_power_save_imageButton_right:
			{
				// 查询处理;
				doSend(0);
			}
				break;
			case R.id.opt_sub_power_save_button_commit:
			{
				// 提交处理.
				if (-1 == curMode())
				{
					showTipDlg(getString(R.string.str_msg_dlg_dev_list_child_invalid));
					break;
				}

				if (m_szDevProtocol.equals("1")) {
					// Status is reset before doHyMySelf, which sets it to 2 for onHttpFinish.
					m_ihttpStatus = 0;
					doHyMySelf();
				} else {
					doSend(1);
				}
			}
			default:
				break;
		}
		return;
	}

	private int curMode()
	{
		// Maps the checked button id to its index in m_checkedIds, the mode value, or -1 when none
		// matches.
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
		// Any index outside 0 to 3, such as -1, clears the selection.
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

	private void doHyMySelf() {
		// Set before sending so the reply is parsed as a MYSELF record; any earlier pending
		// request is cancelled first.
		m_ihttpStatus = 2;
		m_httpReq.setTimeOut(45);
		m_httpReq.cancelRequests();
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol,
				"MYSELF", "5", m_httpRspHdlr);
		loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
	}

	private void doSend(int httpStatus)
	{
		String szCmdId = "1";
		String szCmd = "";
		String szMsg = getString(R.string.str_app_main_in_setting);
		int iMode = curMode(); // 要设置的模式

		// 参数预处理;
		m_ihttpStatus = httpStatus;

		// Mode 2 with status 1 sends "SAVING,2#" as command id "9"; status 0 sends "SAVING?"; any
		// other status, in practice 3, sends "SAVING,<password>,2" as id "5", without "#".
		if (1 == m_ihttpStatus)
		{
			szCmdId = "9";
			szCmd += "SAVING," + iMode + "#"; // 设置;
		}
		else if (0 == m_ihttpStatus)
		{
			szCmdId = "9";
			szCmd += "SAVING?"; // 查询;
			szMsg = getString(R.string.str_app_main_in_qureying);
		} else {
			szCmd += "SAVING," + m_DplHyMySelf.val4key("Password") + "," + iMode; // 带密码的设置
			szCmdId = "5";
		}

		// 发送命令
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, szCmd, szCmdId, m_httpRspHdlr);
		Log.i(TAG, "httpStatus = " + m_ihttpStatus + ", CmdId = " + szCmdId + ", Cmd = " + szCmd);

		// 等待提示;
		loadingDialogShow(szMsg, false);

		return;
	}

	private void onHttpFinish()
	{
		Log.i(TAG, "m_szResponse = " + m_szResponse);
		loadingDialogDismiss();

		// A MYSELF reply that fails to parse ends here with only the loading dialog dismissed.
		if (2 == m_ihttpStatus) {
			m_DplHyMySelf = new DevPairListHongyuan(m_szResponse);
			if (m_DplHyMySelf.isValidParser()) {
				doSend(3);
			}
		} else if (0 == m_ihttpStatus)
		{
			querySuccess(true);
		}
		else
		{
			// For statuses 1 and 3 only a reply containing "OK" counts; it deletes the stored
			// state, confirms, and records the checked mode as current.
			if (m_szResponse.contains("OK"))
			{
				deleteStutes();
				showTipDlg(getString(R.string.str_msgdlg_set_ok));
				m_iPowerSave = curMode();
			}
		}

		return;
	}

	private void querySuccess(boolean isHttp)
	{
		// 可能的返回 &{"st":"10","msg":"ERROR:G310A not found2#"} ||
		// &{"st":"00","msg":"SAVING: 01 #"};
		int index = m_szResponse.indexOf("SAVING:");
		// A reply without "SAVING:" is a failed query, reported only for a live request, not for
		// cached data.
		if (-1 == index)
		{
			if (isHttp)
				showTipDlg(getString(R.string.str_msgdlg_splash_query_fail));
		}
		else
		{
			if (isHttp)
				saveStutes();
			// 跳过"SAVING:"(7个字符)及其后的空格，取其后的数字作为模式;
			String szMode = m_szResponse.substring(index + 7).trim().split("\\D", 2)[0];
			// The number after "SAVING:" and any spaces is read ("SAVING: 01 #" gives 1), and % 4 keeps the mode in 0 to 3:
			// "SAVING:6" gives 2. A non-digit there makes parseInt throw NumberFormatException.
			index = Integer.parseInt(szMode, 10) % 4;
			Log.i(TAG, "szMode = " + szMode + ", index = " + index);
			m_iPowerSave = index;
			curMode(index);
		}
	}
}
