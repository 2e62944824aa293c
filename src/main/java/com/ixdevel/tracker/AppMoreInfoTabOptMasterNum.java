/*
 * Lets the user view and edit a device's alarm phone numbers, with one editable number for most
 * protocols and four for protocol "1". onCreate reads the device id, protocol and origin from the
 * Intent, then lays out the rows and creates the request helper. One shared state code,
 * m_ihttpStatus, records which command is in flight: 0 query, 1 single-number commit, 2 password
 * fetch, and 4 to 7 the four per-slot commits. The base-class callbacks netStart, netSuccess,
 * netFinish and netRetry use that code to parse the reply, chain the next command, or resend the
 * same step.
 */
package com.ixdevel.tracker;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevPairListHongyuan;
import com.taltarex.DevParam;
import com.widget.ClearEditText;

public class AppMoreInfoTabOptMasterNum extends BaseCmdCacheActivity
{
	@Override
	protected void sureExit()
	{
	}

	//*******************************************************************************************************

	@Override
	protected void noCache()
	{
		// Without a cached reply, the current number is fetched from the device with the PARAM
		// query.
		doElQuery();
	}

	@Override
	protected void hasCache()
	{
		// The code is forced to 0 so that onHttpSuccess parses the cached text as a query result.
		// Passing false keeps saveStutes from storing the same reply again.
		m_ihttpStatus = 0; // normal http begin
		onHttpSuccess(m_szResponse, false);
	}

	@Override
	protected void netRetry()
	{
		// Each case reissues the command that matches the state code, so a failed step is resent
		// rather than the whole sequence.
		switch(m_ihttpStatus)
		{
		case 0:
			doElQuery();
			break;
		case 1:
			doElCommit();
			break;
		case 2:
			doHyMySelf();
			break;
		default:
			// doHyCommit moves the code forward one step before sending, so it is first moved back
			// one step here to resend the same slot. For example, 5 (slot 2) becomes 4, and
			// doHyCommit then sends slot 2 and sets 5 again. Code 4 maps to 2, because slot 1
			// follows the password fetch.
			m_ihttpStatus = (4 == m_ihttpStatus) ? 2 : m_ihttpStatus - 1;
			doHyCommit();
			break;
		}
	}

	@Override
	protected void netStart()
	{
		onHttpStart();
	}

	@Override
	protected void netSuccess(String szContxt)
	{
		super.netSuccess(szContxt);

		// true marks the reply as live, so a query result may be saved; cached replays pass false
		// instead.
		onHttpSuccess(szContxt, true);
	}

	@Override
	protected void netFinish()
	{
		onHttpFinish();
	}

	//*******************************************************************************************************

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sub_master_num);
		// parserBundle must run before initWidget, which reads m_szDevProtocol and m_szFrom to
		// pick the title and rows. initWidget calls equals on the protocol, so the Intent must
		// supply "devProtocol".
		parserBundle();

		initWidget();
		initVal();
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
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
		boolean bRst = true;

		// A back press that was not cancelled leaves the screen through toExit and consumes the
		// key; any other key goes to the default handling.
		if(KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled())
		{
			toExit(0, true);
		}
		else
		{
			bRst = super.onKeyUp(keyCode, event);
		}

		return bRst;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		switch(requestCode)
		{
		// The request code matches the one launchContact uses. Its m_indexContact decides which
		// field receives the chosen number.
		case 0x524: // REQUEST_CONTACT
			if(RESULT_OK == resultCode)
			{
				if(null != data)
				{
					ContentResolver reContentResolverol = getContentResolver();
					String contactId = "";
					String string = "";
					Uri contactData = data.getData();

					@SuppressWarnings("deprecation")
					Cursor cursor = this.managedQuery(contactData, null, null,
							null, null);
					if(null != cursor)
					{
						cursor.moveToFirst();

						// 获得联系人ID
						contactId = cursor.getString(cursor
								.getColumnIndex(ContactsContract.Contacts._ID));
						// 获得DATA表中的电话号码，条件为联系人ID

						Cursor phone = reContentResolverol
								.query(
										ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ "=" + contactId, null, null);
						if(null != phone)
						{
							while(phone.moveToNext())
							{
								String strPhoneNumber = phone
										.getString(phone
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								// The numbers are joined with commas and the trailing comma is cut
								// off, so that split yields one entry per number. For example, two
								// numbers give "111,222," then "111,222", then {"111","222"}.
								string += strPhoneNumber + ",";
							}
							phone.close();
							if(string.length() == 0)
							{
								Log.i(TAG, "(no phone number)");
								// With no phone rows the break leaves the switch, so no dialog
								// appears and the field stays unchanged.
								break;
							}
							string = string.substring(0, string.length() - 1);

							final String[] numbers = string.split(",");
							Log.i(TAG, "(string == " + string + ")");
							// Reset because the list preselects item 0, so pressing OK without
							// tapping a row takes the first number.
							index = 0;

							new AlertDialog.Builder(this)
									.setTitle(R.string.str_global_select_number)
									.setIcon(
											android.R.drawable.ic_dialog_info)
									.setSingleChoiceItems(
											numbers,
											0,
											new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(
														DialogInterface dialog,
														int which)
												{
													Log.i(
															TAG,
															"(ChoiceItems - number == "
																	+ numbers[which]
																	+ ")");

													index = which;
												}
											}
									)
									.setPositiveButton(
											R.string.str_msg_dlg_btn_ok,
											new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(
														DialogInterface dialog,
														int which)
												{
													// The chosen number goes into the row recorded by
													// launchContact, with the caret placed at its end.
													m_szOptNum = numbers[index];
													displayPhoneNumber();
													dialog.dismiss();
													Log.i(
															TAG,
															"(PositiveButton - which == "
																	+ which
																	+ ")");
												}
											}
									)
									.setNegativeButton(
											R.string.str_msg_dlg_btn_cancel,
											new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(
														DialogInterface dialog,
														int which)
												{
													// Cancel clears the target row instead of leaving
													// its old text.
													m_szOptNum = "";
													displayPhoneNumber();
													dialog.dismiss();
													Log.i(
															TAG,
															"(NegativeButton - which == "
																	+ which
																	+ ")");
												}
											}
									)
							.show();


						}
						else
						{
							Log.i(TAG, "(null == phone)");
						}
					}
					else
					{
						Log.i(TAG, "(null == cursor)");
					}
				}
				else
				{
					Log.i(TAG, "(null == data)");
				}
			}
			else
			{
				Log.i(TAG, "(android.app.Activity.RESULT_OK != resultCode)");
			}
			break;
		}
	}

	//*********************************************************************************

	private void parserBundle()
	{
		Bundle localBundle = getIntent().getExtras();
		if(null != localBundle)
		{
			m_szDevDid = localBundle.getString("devDid");
			m_szDevProtocol = localBundle.getString("devProtocol");
			m_szFrom = localBundle.getString("fromAlarm");
		}
	}

	private void initVal()
	{
		m_httpReq = new SvrRequestParams(this);
		m_httpRspHdlr = new ResponseHandler();
	}

	private void initWidget()
	{
		m_btn_left = (ImageButton) findViewById(R.id.app_more_info_tab_opt_sub_master_num_imageButton_left);
		m_btn_right = (ImageButton) findViewById(R.id.app_more_info_tab_opt_sub_master_num_imageButton_right);
		m_btn_commit = (Button) findViewById(R.id.app_more_info_tab_opt_sub_master_num_button_commit);
		m_et_num01 = (ClearEditText) findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_et_01);
		m_et_num02 = (ClearEditText) findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_et_02);
		m_et_num03 = (ClearEditText) findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_et_03);
		m_et_num04 = (ClearEditText) findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_et_04);
		m_rl_num01 = (RelativeLayout) findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_01);
		m_rl_num02=(RelativeLayout) findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_02);
		m_rl_num03=(RelativeLayout) findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_03);
		m_rl_num04=(RelativeLayout) findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_04);
		m_btn_num01 = (Button) findViewById(R.id.app_more_info_tab_opt_sub_master_num_add_contact_01);
		m_btn_num02 = (Button) findViewById(R.id.app_more_info_tab_opt_sub_master_num_add_contact_02);
		m_btn_num03 = (Button) findViewById(R.id.app_more_info_tab_opt_sub_master_num_add_contact_03);
		m_btn_num04 = (Button) findViewById(R.id.app_more_info_tab_opt_sub_master_num_add_contact_04);
		TextView tv_title=(TextView) findViewById(R.id.app_more_info_tab_opt_sub_master_num_textView_title);
		m_btn_left.setOnClickListener(m_onClick);
		m_btn_right.setOnClickListener(m_onClick);
		m_btn_commit.setOnClickListener(m_onClick);
		m_btn_num01.setOnClickListener(m_onClick);
		m_btn_num02.setOnClickListener(m_onClick);
		m_btn_num03.setOnClickListener(m_onClick);
		m_btn_num04.setOnClickListener(m_onClick);
		// An origin of "alarms" takes priority for the title. A protocol "1" screen opened without
		// any origin gets the SOS-number title; other cases keep the layout's title.
		if(null!=m_szFrom && m_szFrom.equals("alarms"))
		{
			tv_title.setText(R.string.opt_alarm_all_type_sos);
		}
		else if((m_szDevProtocol.equals("1")&&m_szFrom==null))
		{
			tv_title.setText(R.string.str_app_fragment_info_tab_opt_sos_num);
		}
		// Protocol "1" keeps all four rows and chains the keyboard action from row to row, ending
		// with Done on row 4. It has no query command, so the right button is hidden.
		if(m_szDevProtocol.equals("1"))
		{
			m_btn_right.setVisibility(View.GONE);
			m_et_num01.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			m_et_num02.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			m_et_num03.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			m_et_num04.setImeOptions(EditorInfo.IME_ACTION_DONE);
			m_et_num01.setText(m_szNum01);
			m_et_num02.setText(m_szNum02);
			m_et_num03.setText(m_szNum03);
			m_et_num04.setText(m_szNum04);
		}
		else
		{
			// Other protocols use a single row: its label is cleared, the row is styled as a
			// standalone item, and rows 2 to 4 are hidden.
			TextView tv = (TextView) findViewById(R.id.app_more_info_tab_opt_sub_master_num_sv_ll_rl_tv_01);
			tv.setText("");
			m_et_num01.setImeOptions(EditorInfo.IME_ACTION_DONE);
			m_et_num01.setText(m_szNum01);
			m_rl_num01.setBackgroundResource(R.drawable.item_preference_single);
			m_rl_num02.setVisibility(View.GONE);
			m_rl_num03.setVisibility(View.GONE);
			m_rl_num04.setVisibility(View.GONE);
		}
	}

	//*********************************************************************************

	private void launchContact(int index)
	{
		// Remembered so that onActivityResult knows which row, 1 to 4, receives the picked number.
		m_indexContact = index;
		Intent intent = new Intent();
		intent.setAction("android.intent.action.PICK");
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 0x524);
	}

	private void displayPhoneNumber()
	{
		// Any index outside 1 to 4 leaves every field untouched.
		switch(m_indexContact)
		{
		case 1:
			m_et_num01.setText(m_szOptNum);
			m_et_num01.requestFocus(); 
			m_et_num01.setSelection(m_szOptNum.length());
			break;
		case 2:
			m_et_num02.setText(m_szOptNum);
			m_et_num02.requestFocus(); 
			m_et_num02.setSelection(m_szOptNum.length());
			break;
		case 3:
			m_et_num03.setText(m_szOptNum);
			m_et_num03.requestFocus(); 
			m_et_num03.setSelection(m_szOptNum.length());
			break;
		case 4:
			m_et_num04.setText(m_szOptNum);
			m_et_num04.requestFocus(); 
			m_et_num04.setSelection(m_szOptNum.length());
			break;
		}
	}
	
	//*********************************************************************************

	private View.OnClickListener m_onClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			procOnClick(v);
		}
	};

	private SvrRequestParams m_httpReq = null;
	/**
	 * Holds the key/value reply of the MYSELF query. doHyCommit reads its Password entry, so it
	 * must be filled before any slot commit.
	 */
	private DevPairListHongyuan m_dplHyMySelf = null;
	/**
	 * Set by onHttpSuccess and read by onHttpFinish to decide whether to report success or send
	 * the next command.
	 */
	private boolean m_bHttpSuccess = false;
	private int m_indexContact = 0;
	/**
	 * Position chosen in the contact-number dialog; it is read when OK is pressed.
	 */
	private int index = 0;

	private String m_szFrom=null;
	/**
	 * Last numbers loaded or confirmed per slot. They stay empty until a query or commit fills
	 * them.
	 */
	private String m_szNum01 = "";
	private String m_szNum02 = "";
	private String m_szNum03 = "";
	private String m_szNum04 = "";
	private String m_szOptNum=""; 

	private ImageButton m_btn_left = null;
	private ImageButton m_btn_right = null;
	private Button m_btn_commit = null;
	private ClearEditText m_et_num01 = null;
	private ClearEditText m_et_num02 = null;
	private ClearEditText m_et_num03 = null;
	private ClearEditText m_et_num04 = null;
	private RelativeLayout m_rl_num01 = null;
	private RelativeLayout m_rl_num02=null;
	private RelativeLayout m_rl_num03=null;
	private RelativeLayout m_rl_num04=null;
	private Button m_btn_num01 = null;
	private Button m_btn_num02 = null;
	private Button m_btn_num03 = null;
	private Button m_btn_num04 = null;

	// ***********************cmd********************************

	private void procOnClick(View v)
	{
		switch(v.getId())
		{
		case R.id.app_more_info_tab_opt_sub_master_num_imageButton_left:
			toExit(0, true);
			break;
		case R.id.app_more_info_tab_opt_sub_master_num_imageButton_right:
			if(m_szDevProtocol.equals("1"))
			{
				// Protocol "1" screens hide this button in initWidget, so this branch is reached
				// only if that button is shown.
				throw new IllegalStateException("No way to query master num for hongyuan's Protocol");
			}
			else
			{
				doElQuery();
			}
			break;
		case R.id.app_more_info_tab_opt_sub_master_num_button_commit:
			if(m_szDevProtocol.equals("1"))
			doHyMySelf();
			else
				doElCommit();
			break;
		case R.id.app_more_info_tab_opt_sub_master_num_add_contact_01:
			launchContact(1);
			break;
		case R.id.app_more_info_tab_opt_sub_master_num_add_contact_02:
			launchContact(2);
			break;
		case R.id.app_more_info_tab_opt_sub_master_num_add_contact_03:
			launchContact(3);
			break;
		case R.id.app_more_info_tab_opt_sub_master_num_add_contact_04:
			launchContact(4);
			break;
		}
	}

	private void doElQuery()
	{
		final int CMD_QUERY_EL_PARAM = 4;
		m_httpReq.setTimeOut(45);
		// Any pending request is cancelled first, so a late reply cannot be parsed under the new
		// state code.
		m_httpReq.cancelRequests();
		m_ihttpStatus = 0;
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid,
				m_szDevProtocol, "PARAM", "" + CMD_QUERY_EL_PARAM,
				m_httpRspHdlr);
		loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);
	}

	private void doElCommit()
	{
		final int CMD_COMMIT_EL_PARAM = 4;
		String szNum = m_et_num01.getText().toString();
		String szCmd = "CENTER,";

		// An empty first field sends the delete form "CENTER,D". Otherwise the number is set, e.g.
		// "123" gives "CENTER,A,123".
		if(szNum.length() == 0)
		{
			szCmd = szCmd + "D";
		}
		else
		{
			szCmd = szCmd + "A," + szNum;
		}

		m_ihttpStatus = 1;
		m_httpReq.setTimeOut(45);
		m_httpReq.cancelRequests();
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid,
				m_szDevProtocol, szCmd, "" + CMD_COMMIT_EL_PARAM, m_httpRspHdlr);
		loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
		Log.i(TAG, "doElCommit(" + szCmd + ")");
	}

	private void doHyMySelf()
	{
		final int CMD_QUERY_HY_MY_SELF = 5;

		m_ihttpStatus = 2;
		m_httpReq.setTimeOut(45);
		m_httpReq.cancelRequests();
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid,
				m_szDevProtocol, "MYSELF", "" + CMD_QUERY_HY_MY_SELF,
				m_httpRspHdlr);
		loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
	}

	private void doHyCommit() 
	{
		final int CMD_COMMIT_HY_NUM1 = 4;
		final int CMD_COMMIT_HY_NUM2 = 5;
		final int CMD_COMMIT_HY_NUM3 = 6;
		final int CMD_COMMIT_HY_NUM4 = 7;
		// Each slot command has the form MANAGER,<password>,<slot>,<number>. The number may be
		// empty, and the call needs a parsed m_dplHyMySelf.
		String szCmd = "MANAGER," + m_dplHyMySelf.val4key("Password") + ",";

		// The state advances by one slot per call: 2 sends slot 1 and becomes 4, 4 sends slot 2
		// and becomes 5, 5 sends slot 3 and becomes 6, and any other code sends slot 4 and becomes
		// 7.
		if(2 == m_ihttpStatus)
		{	
			szCmd = szCmd + "1," + m_et_num01.getText().toString();
			m_ihttpStatus = CMD_COMMIT_HY_NUM1;
		}
		else if(CMD_COMMIT_HY_NUM1 == m_ihttpStatus)
		{
			szCmd = szCmd + "2," + m_et_num02.getText().toString();
			m_ihttpStatus = CMD_COMMIT_HY_NUM2;
		}
		else if(CMD_COMMIT_HY_NUM2 == m_ihttpStatus)
		{
			szCmd = szCmd + "3," + m_et_num03.getText().toString();
			m_ihttpStatus = CMD_COMMIT_HY_NUM3;
		}
		else
		{		
			szCmd = szCmd + "4," + m_et_num04.getText().toString();
			m_ihttpStatus = CMD_COMMIT_HY_NUM4;
		}

		m_httpReq.setTimeOut(45);
		m_httpReq.cancelRequests();
		// The command code is "5" for every slot. This method shows no loading dialog itself;
		// onHttpFinish shows one before each chained call.
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid,
				m_szDevProtocol, szCmd, "5", m_httpRspHdlr);
	}

	// ***********************onSuccess********************************

	private void displayElDevParam(DevParam dp)
	{
		// Only the centre number comes from the reply. Slots 2 to 4 are blanked because this path
		// shows a single row.
		m_et_num01.setText(dp.center());
		m_et_num01.setSelection(dp.center().length());
		m_szNum01 = dp.center();
		m_szNum02 = "";
		m_szNum03 = "";
		m_szNum04 = "";
	}

	private void onHttpStart()
	{
		// The previous reply is dropped before a new password fetch, so a failed fetch cannot
		// leave an earlier password in use.
		if(2 == m_ihttpStatus)
		{
			m_dplHyMySelf = null;
		}

		m_szResponse = null;
	}

	private void onHttpSuccess(String response, boolean isHttp)
	{
		// Success is assumed here; each branch below may clear it when the reply fails its check.
		m_bHttpSuccess = true;
		m_szResponse = response;

		if(0 == m_ihttpStatus)
		{
			if(isHttp)
				saveStutes();

			DevParam dp = new DevParam(response);
			displayElDevParam(dp);

			Log.i(TAG, "DevParam = " + dp);
		}
		else if(1 == m_ihttpStatus)
		{
			// Each check removes the confirmation text and compares the result with the original.
			// A changed string means the text was present, so either the set or the delete reply
			// counts as success.
			String szSetVal = response.replaceAll("SET CENTER OK", "");
			String szDelVal = response.replaceAll("DEL CENTER OK", "");

			szSetVal = szSetVal.replaceAll("SET CENTER OK", "");
			szDelVal = szDelVal.replaceAll("DEL CENTER OK", "");

			// success when the reply confirms either the set or the delete
			if(!szSetVal.equals(response) || !szDelVal.equals(response))
			{
				m_bHttpSuccess = true;
			}
			else
			{
				m_bHttpSuccess = false;
			}
		}
		else if(2 == m_ihttpStatus)
		{
			m_dplHyMySelf = new DevPairListHongyuan(response);

			Log.i(TAG, "m_dplHyMySelf = " + m_dplHyMySelf);

			// The reply must parse and contain a Password entry, since every MANAGER command
			// embeds it.
			if(!m_dplHyMySelf.isValidParser()
					|| null == m_dplHyMySelf.val4key("Password"))
			{
				m_bHttpSuccess = false;
			}
		}
		else if(4 == m_ihttpStatus || 5 == m_ihttpStatus
				|| 6 == m_ihttpStatus || 7 == m_ihttpStatus)
		{
			// A slot commit succeeds only when the reply contains "Set Manager OK".
			String szSetVal = response.replaceAll("Set Manager OK", "");
			szSetVal = szSetVal.replaceAll("Set Manager OK", "");

			if(!szSetVal.equals(response))
				m_bHttpSuccess = true;
			else
				m_bHttpSuccess = false;
		}
	}

	private void onHttpFinish()
	{
		// On failure nothing is done here, and the flow stops at the failed step.
		if(m_bHttpSuccess)
		{
			if(1 == m_ihttpStatus)
			{
				loadingDialogDismiss();
				showTipDlg(getString(R.string.str_msgdlg_set_ok));
				deleteStutes();
			}
			else if(2 == m_ihttpStatus)
			{
				// A valid password fetch starts the chain at slot 1, and each confirmed slot below
				// triggers the next.
				doHyCommit();
			}
			else if(4 == m_ihttpStatus)
			{
				// The confirmed field's text becomes the stored value for that slot. The loading
				// dialog then shows that slot's message while the next slot is sent.
				m_szNum01 = m_et_num01.getText().toString();
				loadingDialogShow(getString(R.string.str_app_fragment_info_tab_opt_num1_set_success), false);
				doHyCommit();
			}
			else if(5 == m_ihttpStatus)
			{
				m_szNum02 = m_et_num02.getText().toString();
				loadingDialogShow(getString(R.string.str_app_fragment_info_tab_opt_num2_set_success), false);
				doHyCommit();
			}
			else if(6 == m_ihttpStatus)
			{
				m_szNum03 = m_et_num03.getText().toString();
				loadingDialogShow(getString(R.string.str_app_fragment_info_tab_opt_num3_set_success), false);
				doHyCommit();
			}
			else if(7 == m_ihttpStatus)
			{
				// Slot 4 ends the chain: its value is stored and the completion tip is shown.
				m_szNum04 = m_et_num04.getText().toString();
				String szMsg = getString(R.string.str_msgdlg_set_ok);				
				showTipDlg(szMsg);
			}
		}
	}
}
