/*
 * Shows one row per alarm type the device supports, each with an on/off switch and push and SMS
 * check boxes, and keeps those settings in two places: a device command carrying the SMS mask and
 * a separate push request carrying the push flags. Loading is a chain keyed on m_ihttpStatus. The
 * WARNING? query (state 0) or a cached reply feeds getDataCmd, which starts the push query
 * (GET_PUSH), and that reply fills devPush and redraws the rows in refreshElRsp. Saving builds the
 * command from the rows in GetValues: protocol "1" first fetches MYSELF (state 2) for a password
 * and then sends state 3, while other protocols send state 1. A reply containing OK leads on to
 * setPush (SET_PUSH), and each completed request passes through onHttpFinish, which picks the next
 * step from the stored state.
 */
package com.ixdevel.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welveTo.BaseCmdCacheActivity;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevPairList;
import com.taltarex.DevPairListHongyuan;
import com.util.DevFunSet;
import com.util.DevPush;
import com.widget.SwitchView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shares m_ihttpStatus, m_szResponse, m_httpRspHdlr, isAltered and the device fields with the base
 * activity; every request method stores its state first, so that onHttpFinish and netRetry can
 * tell which step a reply or retry belongs to.
 */
public class AppMoreInfoTabOptAlarmAll extends BaseCmdCacheActivity
{
	/**
	 * States for the push query and the push update; they share m_ihttpStatus with the command
	 * states 0, 1, 2 and 3 used by doSend and doHyMySelf.
	 */
	private static final int GET_PUSH = 101;
	private static final int SET_PUSH = 102;
	
	/**
	 * Serves both check boxes of every row; the row index comes from the tag set in initItem, and
	 * the box is told apart by its id.
	 */
	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener()
	{			
		@Override		
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			// Stays -1 if the tag is missing or not an Integer, in which case nothing is changed.
			int index = -1;
			try
			{
				index = (Integer) buttonView.getTag();
			}
			catch(Exception e)
			{
			}
			
			if (index != -1) 
			{
				// The label colour follows the box: pale blue when checked, gray when not.
				int color = R.color.gray;
				if (isChecked)
				{
					color = R.color.pale_blue;
				}
				if (buttonView.getId() == R.id.check_push) 
				{
					push_check_txt[index].setTextColor(getResources().getColor(color));
				}
				else 
				{
					sms_check_txt[index].setTextColor(getResources().getColor(color));
					if (isChecked == true)
					{
						// isRefresh starts true and is true while refreshElRsp sets boxes from the
						// device, so the SMS tip appears only for a user's check after a refresh,
						// and only once, because it is set back to true below.
						if (isRefresh == false)
						{
							String szMsg = null;
							if(m_devFunSet.m_bk30)
							{
								szMsg = getString(R.string.str_app_fragment_info_tab_opt_sos_num);
							}
							else
							{
								szMsg = getString(R.string.str_app_fragment_info_tab_opt_sos_manage_num);
							}
							
							szMsg += getString(R.string.open_sms_tips);
							
							showTipDlg(szMsg);
							isRefresh = true;
						}
					}
				}

				// A row with neither channel ticked has its switch turned off.
				if (push_check[index].isChecked() == false && sms_check[index].isChecked() == false) 
				{
					m_sv_alls[index].setChecked(false);
				}
				// Marks the screen as edited; pushOnFinish clears this after a load or save.
				isAltered = true;
			}
		}
	};
	
	/**
	 * Routes every click registered in initWidget and initItem to procOnClick.
	 */
	private View.OnClickListener m_onClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			procOnClick(v);
		}
	};
	
	/**
	 * Cleared by hideSms when the device reply has no SMS field; doSend(1) then sends the form
	 * without the SMS mask.
	 */
	private boolean hasSms = true;
	private boolean isRefresh = true;
	private SvrRequestParams m_httpReq = null;
	/**
	 * Reply to the MYSELF query; doSend(3) reads its Password key.
	 */
	private DevPairListHongyuan m_DplHyMySelf = null;	
	/**
	 * Hex strings built by GetValues for the set command.
	 */
	private String str_warn = null;
	private String str_sms = null;
	private DevFunSet m_devFunSet = null;
	/**
	 * Push flags per alarm index, replaced from each push query reply and written back by setPush.
	 */
	private DevPush devPush = null;
	/**
	 * Launch extras, kept so launchTabOpt can forward the map coordinates and model functions.
	 */
	private Bundle m_bundle = null;
	private String m_szModelId = null;
	private LinearLayout alarmLayout= null;
	/**
	 * Per-row widgets, indexed like m_strings and m_visible; a slot stays null when Refresh builds
	 * no row for that alarm type.
	 */
	private SwitchView[] m_sv_alls = null;
	private CheckBox[] push_check = null;
	private TextView[] push_check_txt = null;
	private CheckBox[] sms_check = null;
	private TextView[] sms_check_txt = null;
	private LinearLayout[] setPushSms = null;
	private ImageView[] toggle_set = null;
	private ImageView[] detail_set = null;
	private Button m_submit = null;	
	
	// SMS bit mask of each alarm type
	private int[] m_visible = {0x0001, 0x0004, 0x0008, 0x0040, 0x0080, 0x0100, 0x0600, 0x2000, 0x1800};
	/**
	 * Holds 1 where a row was built, set by Show; GetValues reads only those indices.
	 */
	private int[] m_show = {0, 0, 0, 0, 0, 0, 0, 0, 0};
	
	/**
	 * Row titles in alarm index order, 0 to 8.
	 */
	private final int[] m_strings = {
			R.string.opt_alarm_all_type_sos, 
			R.string.opt_alarm_all_type_power_shut, 
			R.string.opt_alarm_all_type_battery_low, 
			R.string.opt_alarm_all_type_motion, 
			R.string.opt_alarm_all_type_crash,
			R.string.opt_alarm_all_type_fall,
			R.string.opt_alarm_all_type_speed, 
			R.string.opt_alarm_all_type_shift,
			R.string.opt_alarm_all_type_fence};


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sub_alarm_all);
		
		// parserBundle must run first, because initWidget builds the rows from the m_devFunSet it
		// parses.
		parserBundle();
		initWidget();		
		initVal();
	}
	
	@Override
	protected
	void hasCache()
	{
		// 有缓存数据
		m_ihttpStatus = 0;
		// Reads the cached reply without saving it again; the push flags are then queried only if
		// that reply holds WARNING:.
		getDataCmd(false);
	}
	
	@Override
	protected
	void noCache()
	{
		// 无缓存数据
		doSend(0);
	}

	// 网络出错Retry做的动作
	@Override
	protected
	void netRetry()
	{
		// The MYSELF query and the push requests have senders of their own; doSend takes the rest.
		if (2 == m_ihttpStatus)
			doHyMySelf();
		else if (GET_PUSH == m_ihttpStatus)
			getPush();
		else if (SET_PUSH == m_ihttpStatus)
			setPush();
		else
			doSend(m_ihttpStatus);
	}

	// 网络开始时要做的动作
	@Override
	protected
	void netStart()
	{
		Log.i(TAG, "netStart...");
	}

	// 网络完成时要做的动作
	@Override
	protected
	void netFinish()
	{	
		Log.i(TAG, "netFinish...");
		// onHttpFinish dispatches on m_ihttpStatus to the next step of the load or save chain.
		onHttpFinish();
	}	

	// 推出键时要做的动作
	@Override
	protected
	void sureExit()
	{
		// Leaves through the base class toExit; both the back key and the left title button end
		// here.
		toExit(0, null, true);
	}
	
	// 网络请求成功时要做的动作
	@Override
	protected
	void netSuccess(final String szContxt)
	{
		// Push replies are JSON and are handled in pushOnFinish, so the base success handling is
		// skipped for them.
		if (m_ihttpStatus != GET_PUSH &&  m_ihttpStatus != SET_PUSH)
		{
			super.netSuccess(szContxt);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean bRet = false;
		Log.i(TAG, "onKeyUp("+keyCode+")");
		
		// Only a back-key release that was not canceled is handled here; other keys go to the base
		// class.
		if(KeyEvent.KEYCODE_BACK==keyCode
		&& !event.isCanceled())
		{
			sureExit();
			bRet = true;
		}
		else
		{
			bRet = super.onKeyUp(keyCode, event);
		}
		return bRet;			
	}
	
	private void parserBundle()
	{
		m_bundle = this.getIntent().getExtras();
		// Without extras m_devFunSet stays null, so Refresh later builds no rows.
		if(m_bundle != null)
		{
			m_szDevDid = m_bundle.getString("devDid");
			m_szDevProtocol = m_bundle.getString("devProtocol");
			m_szModelId = m_bundle.getString("modelId");
			
			if(m_bundle.containsKey("modelFun"))
			{
				try
				{
					String szFun = m_bundle.getString("modelFun");
					// A parse failure is only printed, which leaves m_devFunSet null and the
					// screen without rows.
					m_devFunSet = new DevFunSet(JSON.parseObject(szFun));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}		
	}
	
	private void initVal()
	{
		m_app = (AppContext)getApplicationContext();		
		m_httpReq = new SvrRequestParams(this);
		m_httpRspHdlr = new ResponseHandler();
		devPush = new DevPush();
	}
	
	private void initWidget()
	{
		findViewById(R.id.opt_sub_alarm_all_imageButton_left).setOnClickListener(m_onClick);
		findViewById(R.id.opt_sub_alarm_all_imageButton_right).setOnClickListener(m_onClick);
		
		m_submit = (Button)findViewById( R.id.opt_sub_alarm_all_button_commit );
		m_submit.setOnClickListener( m_onClick );
		
		alarmLayout = (LinearLayout)findViewById(R.id.alarm_linearlayout);
		// Every array has nine slots, one per alarm type, and all must exist before Refresh fills
		// them.
		m_sv_alls = new SwitchView[9];
		push_check = new CheckBox[9];
		push_check_txt = new TextView[9];
		sms_check = new CheckBox[9];
		sms_check_txt = new TextView[9];
		setPushSms = new LinearLayout[9];
		toggle_set = new ImageView[9];
		detail_set = new ImageView[9];
		
		Refresh();
	}
	
	private void launchTabOpt(final int reqCode
							, final Class<?> cls
							, final boolean bReqOnLine)
	{
		Intent intent = new Intent(this, cls);
		// Forwards the device identity, the model id, the map type and this screen's own
		// coordinates and model functions, and adds fixed from and fromAlarm markers.
		Bundle bundle = new Bundle();
		bundle.putInt("from", 2);
		bundle.putString("devDid", m_szDevDid);
		bundle.putString("devProtocol", m_szDevProtocol);
		bundle.putString("modelId", m_szModelId);
		bundle.putString("fromAlarm", "alarms");
	    bundle.putInt("mapType", m_app.m_cfg.m_mapType);
	    if( m_bundle != null )
	    {
	    	bundle.putString("devBmapLat", m_bundle.getString("devBmapLat"));
	    	bundle.putString("devBmapLng", m_bundle.getString("devBmapLng"));
	    	bundle.putString("devGmapLat", m_bundle.getString("devGmapLat"));
	    	bundle.putString("devGmapLng", m_bundle.getString("devGmapLng"));
	    	if(m_bundle.containsKey("modelFun"))
			{
	    		bundle.putString("modelFun", m_bundle.getString("modelFun"));
			}
	    }
	    intent.putExtras(bundle);

		toIntent(intent, true, reqCode, true);
	}
	
	private void
	procOnClick(View v )
	{
		// Label clicks toggle their box and the right title button reloads with the state 0 query.
		// Commit saves: protocol "1" starts with the MYSELF query, and other protocols send state
		// 1 directly.
		switch( v.getId() )
		{	
			case R.id.toggle_push_sms:
				{
					toggleSet(v);
				}
				break;
			case R.id.setting_detail:
				{					
					detailSet(v);
				}
				break;
				
			case R.id.check_push_txt: 
			case R.id.check_sms_txt: 
				{
					setCheck(v);
				}
				break;
				
			case R.id.opt_sub_alarm_all_imageButton_left: 
				{
					sureExit();
				}
				break;				
			case R.id.opt_sub_alarm_all_imageButton_right: 
				{
					doSend(0);
				}
				break;				
			case R.id.opt_sub_alarm_all_button_commit:
				{
					if(m_szDevProtocol.equals("1"))
					{
						doHyMySelf();
					}
					else
					{
						doSend(1);
					}
				}
				break;	
				
			default: 
				break;
		}
		Log.i(TAG, "procOnClick("+v.getId()+")");
	}
	
	private void toggleSet(View view)
	{
		// Finds the row by identity and flips its push/SMS panel together with the icon.
		for (int i = 0; i < toggle_set.length; i++)
		{
			if (view == toggle_set[i])
			{
				if (setPushSms[i].getVisibility() == View.VISIBLE)
				{
					setPushSms[i].setVisibility(View.GONE);
					((ImageView) view).setImageResource(R.drawable.alarm_hide_push_sms);
				}
				else
				{
					setPushSms[i].setVisibility(View.VISIBLE);	
					((ImageView) view).setImageResource(R.drawable.alarm_show_push_sms);
				}
				break;
			} 
		}
	}
	
	private void detailSet(View view)
	{
		// index stays -1 for an unknown view and falls through to default.
		int index = -1;
 		for (int i = 0; i < detail_set.length; i++) 
 		{
 			if (view == detail_set[i])
 			{
 				index = i;
 				break;
			}
		}
 		
 		// Only indices 0, 3, 6 and 8 open a detail screen, matching the rows whose icon initItem
 		// keeps; for index 0 the number screen is chosen by protocol.
 		switch (index)
		{
			case 0:
				if(m_szDevProtocol.equals("3")
				|| m_szDevProtocol.equals("4"))
				{
					launchTabOpt(1309, AppMoreInfoTabOptSosNum.class, true);					
				}
				else if(m_szDevProtocol.equals("1"))
				{
					launchTabOpt(1308, AppMoreInfoTabOptMasterNum.class, true);
				}
				else
				{
					showErrDlg(getString(R.string.str_msgdlg_set_fail_param_error));
				}	
				
				break;
				
			case 3:
				launchTabOpt(1328, AppMoreInfoTabOptAlarmMotion.class, true);
				break;
				
			case 6:
				launchTabOpt(1328, AppMoreInfoTabOptAlarmSpeed.class, true);
				break;
				
			case 8:
				launchTabOpt(1331, SafetyZone.class, true);
				break;
				
			default:
				break;
		}
	}

	/**
	 * Records in m_show whether the row at idx was built, which lets GetValues skip rows that are
	 * missing.
	 */
	private void Show(boolean bShow, int idx)
	{
		if (m_show.length < idx)
		{
			Log.i(TAG, "m_show.length" + idx);
			showErrDlg(getString(R.string.str_msgdlg_set_fail_param_error));
		}
		else
		{
			if (bShow)
			{
				m_show[idx] = 1;
			}
			else
			{
				m_show[idx] = 0;
			}
		}
	}

	private void initItem(LayoutInflater inflater, final int index)
	{
		// Rows are inflated unattached and appended to alarmLayout in call order, so they appear
		// in the index order that Refresh uses.
		View individualItem = inflater.inflate(R.layout.alarm_all_item, null);			
		((TextView) individualItem.findViewById( R.id.opt_sub_alarm_all_type_txt)).setText(m_strings[index]);
		// The switch is created in code and placed in the item's my_switch container.
		m_sv_alls[index] = new SwitchView(this);
		m_sv_alls[index].setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(boolean isChecked)
			{
				// Turning a row on shows its panel icons and ticks push if neither channel is
				// ticked, so an enabled row has a channel; turning it off also hides the panel.
				int visible = View.GONE;
				if (isChecked)
				{
					visible = View.VISIBLE;
					toggle_set[index].setImageResource(R.drawable.alarm_hide_push_sms);
					if (push_check[index].isChecked() == false && sms_check[index].isChecked() == false) 
					{
						push_check[index].setChecked(true);
					}
				}
				else
				{
					setPushSms[index].setVisibility(View.GONE);
				}
				toggle_set[index].setVisibility(visible);
				detail_set[index].setVisibility(visible);
				
				isAltered = true;
			}
		});
		((LinearLayout)individualItem.findViewById(R.id.my_switch)).addView(m_sv_alls[index]);
		
		push_check[index] = ((CheckBox)individualItem.findViewById(R.id.check_push));
		// The Integer tag is how checkListener finds the row index.
		push_check[index].setTag(Integer.valueOf(index));
		push_check_txt[index] = ((TextView)individualItem.findViewById(R.id.check_push_txt));
		
		sms_check[index] = ((CheckBox)individualItem.findViewById(R.id.check_sms));
		sms_check[index].setTag(Integer.valueOf(index));
		sms_check_txt[index] = ((TextView)individualItem.findViewById(R.id.check_sms_txt));
		
		setPushSms[index] = (LinearLayout) individualItem.findViewById(R.id.set_push_sms);
		toggle_set[index] = (ImageView) individualItem.findViewById(R.id.toggle_push_sms);
		detail_set[index] = (ImageView) individualItem.findViewById(R.id.setting_detail);
		// Rows without a detail screen keep a clickable but empty icon, and detailSet ignores
		// their index.
		if (index != 0 && index != 3 && index != 6 && index != 8) 
		{
			detail_set[index].setImageDrawable(null);
		}
		
		push_check[index].setOnCheckedChangeListener(checkListener);
		push_check_txt[index].setOnClickListener(m_onClick);
		sms_check[index].setOnCheckedChangeListener(checkListener);
		sms_check_txt[index].setOnClickListener(m_onClick);
		
		toggle_set[index].setOnClickListener(m_onClick);
		detail_set[index].setOnClickListener(m_onClick);
		
		alarmLayout.addView(individualItem);
		Show(true, index);
	}

	
	private void setCheck(View view)
	{
		CheckBox checkBox = null;
		// Matches the tapped label against each row's push and SMS labels and flips that box,
		// which then runs checkListener.
		for (int i = 0; i < push_check_txt.length; i++) 
		{
			if (view == push_check_txt[i])
			{
				checkBox = push_check[i];
				break;
			}
			else if (view == sms_check_txt[i])
			{
				checkBox = sms_check[i];
				break;
			}
		}
		
		if (checkBox != null)
		{
			checkBox.setChecked(!checkBox.isChecked());
		}
	}

	private void Refresh()
	{		
		// Without a function set no rows are built, and every per-row array stays all null.
		if (m_devFunSet == null)
		{
			Log.i( TAG, "Refresh = ERROR");
			return;
		}
		
		final LayoutInflater inflater = this.getLayoutInflater();
		// Each supported alarm type gets a row at its fixed index and unsupported ones are
		// skipped, so rows are sparse: SOS and fence alone fill only slots 0 and 8.
		if (m_devFunSet.m_bAlarmSos) 
		{
			initItem(inflater, 0);
		}
	
		if (m_devFunSet.m_bBrk) 
		{
			initItem(inflater, 1);
		}
	
		if (m_devFunSet.m_bBattery)
		{
			initItem(inflater, 2);
		}

		if (m_devFunSet.m_bAlarmVib) 
		{
			initItem(inflater, 3);
		}
	

		if (m_devFunSet.m_bAlarmCollide) 
		{
			initItem(inflater, 4);
		}

		if (m_devFunSet.m_bAlarmFall)
		{
			initItem(inflater, 5);
		}

		if (m_devFunSet.m_bAlarmSpeed)
		{
			initItem(inflater, 6);
		}

		if (m_devFunSet.m_bAlarmShift) 
		{
			initItem(inflater, 7);
		}

		if (m_devFunSet.m_bAlarmFence)
		{
			initItem(inflater, 8);
		}
	}
	
	private void doHyMySelf() 
	{
		// State 2 tells onHttpFinish to parse the reply as a MYSELF record and go on to doSend(3).
		m_ihttpStatus = 2;
		m_httpReq.setTimeOut(45);
		// Drops any request still pending before this one is sent.
		m_httpReq.cancelRequests();
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr
				, m_szDevDid
				, m_szDevProtocol
				, "MYSELF"
				, "5"
				, m_httpRspHdlr);
		loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
	}
	
	private void GetValues() 
	{
		int warnsStatus = 0;
		int smsStatus = 0;
		
		// For each built row, push follows the push box only while the switch is on; an SMS bit is
		// set when SMS is off for that type, either because the switch is off or because the box
		// is clear. Example: rows 0 and 2 built, row 0 on with SMS ticked and row 2 off gives
		// smsStatus = 0x0008 and str_sms = "8".
		for (int i = 0; i < m_sv_alls.length; i++)
		{
			if (m_show[i] != 0)
			{
				if (m_sv_alls[i].isChecked())
				{
					devPush.setValByIndex(push_check[i].isChecked(), i);
					if (sms_check[i].isChecked() == false)
					{					
						smsStatus |= m_visible[i];
					}						
				}
				else
				{
					devPush.setValByIndex(false, i);
					smsStatus |= m_visible[i];
				}				
			}			
		}
	
		str_warn = Integer.toHexString(warnsStatus);
		str_sms = Integer.toHexString(smsStatus);
		
		Log.i(TAG, "str_warn = " + str_warn + ", str_sms = " + str_sms);	
	}

	private void doSend( int httpStatus )
	{
		// Command id 9 carrying WARNING? is the default; protocol "1" sets use id 5.
		String szCmdId = "9";
		String szCmd = null;
		int nMsgTitle = R.string.str_app_main_in_sending;
		// The pending request is cancelled and the state stored before the command is chosen, so
		// the reply is routed by this state.
		m_httpReq.cancelRequests();
		m_ihttpStatus = httpStatus;
		
		// A protocol "1" device is queried like the others (status 0, as PowerSave does).
		if(m_szDevProtocol.equals("1") && 0 != httpStatus)
		{
			GetValues();
			szCmdId = "5";
			// Protocol "1" sets only with status 3, which onHttpFinish issues after the MYSELF
			// query. Its command uses the password from that reply.
			if(3!=httpStatus)
			{
				throw new IllegalStateException("httpStatus = " + httpStatus);
			}
			szCmd = "WARNING,"+m_DplHyMySelf.val4key("Password")+","+str_warn;
		}
		else if(1==httpStatus)
		{
			// In state 1 the SMS mask follows a fixed 0 field, as in WARNING,0,8#; after hideSms
			// only the warn field is sent.
			GetValues();
			if(hasSms)
			{
				szCmd = "WARNING,0,"+str_sms+"#";
			}
			else
			{
				szCmd = "WARNING,"+str_warn+"#";
			}
			Log.i(TAG,"szCmd("+szCmd+")");
		}
		else
		{
			// Any other state is refused with a toast, and nothing is sent.
			if(0!=httpStatus)
			{
				Toast.makeText(this, R.string.throw_exception, Toast.LENGTH_LONG).show();
				return;
			}
			nMsgTitle = R.string.str_app_main_in_qureying;
			szCmd = "WARNING?";
		}
		
		// The command goes out only when a login user is known.
		if(m_app.m_cfg != null
		&& m_app.m_cfg.login_szUsr != null)
		{
			m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr
								, m_szDevDid
								, m_szDevProtocol
								, szCmd
								, szCmdId
								, m_httpRspHdlr);
		}
		
		Log.i(TAG,"httpStatus = "+m_ihttpStatus+", CmdId = "+szCmdId+", Cmd = "+szCmd);
		loadingDialogShow(getString(nMsgTitle), false);
	}
	
	private void getDataCmd(boolean bHttpCmd)
	{
		// Only a reply holding WARNING: is used; with bHttpCmd the fresh reply is stored through
		// saveStutes before the push query.
		int idx = m_szResponse.indexOf("WARNING:");
		if(-1 != idx)
		{
			if(bHttpCmd)
			{
				saveStutes();
			}
			getPush();
		}
	}
	
	private void refreshElRsp()
	{
		int warnsStatus = 0;
		int smsStatus = -1;
		DevPairList elDpl = new DevPairList(cmd.getContent());
		String szVal = (String)elDpl.val().get(0);
		// The first value of cmd's content is split on commas: "1f,8,0" gives warns 0x1f and,
		// because there are exactly three fields, SMS mask 0x8.
		String[] szArrVal = szVal.split(",");
		warnsStatus = Integer.parseInt(szArrVal[0], 16);
		// Any other field count leaves smsStatus at -1, meaning the device sent no SMS mask, and
		// hideSms runs below.
		if (3 == szArrVal.length)
		{
			smsStatus = Integer.parseInt(szArrVal[1], 16);
		}
		// Blocks the SMS tip while the boxes are set from the reply.
		isRefresh = true;

		Log.i(TAG, "warnsStatus = " + warnsStatus + ", smsStatus = " + smsStatus);
		
		for (int i = 0; i < m_sv_alls.length; i++) 
		{
			if (m_sv_alls[i] != null)
			{
				SwitchView tmp_sw = m_sv_alls[i];
				boolean push = devPush.getValByIndex(i);
				// A row is on when its push flag is set or its SMS bit is clear; with smsStatus -1
				// every bit tests as set, so only push can turn a row on. Example: with mask 0x8,
				// row 2 is on only if its push flag is set, while row 0 is on with SMS ticked.
				if (push || (m_visible[i] & smsStatus) == 0)
				{
					tmp_sw.setChecked(true);
							
					// A box that goes on is set before one that goes off: both boxes off for a
					// moment would switch the row off.
					if (push)
					{
						push_check[i].setChecked(true);
					}
						
					if (smsStatus != -1)						
					{
						if ((m_visible[i] & smsStatus) == 0) 
						{
							sms_check[i].setChecked(true);
						}
						else
						{
							sms_check[i].setChecked(false);
						}
					}
					else
					{
						hideSms();
					}
					if (!push)
					{
						push_check[i].setChecked(false);
					}
				}
				else
				{
					tmp_sw.setChecked(false);
				}
			}
		}
		isRefresh = false;
	}
	
	private void getPush()
	{
		// The state is set before sending, so onHttpFinish hands the JSON reply to pushOnFinish.
		m_ihttpStatus = GET_PUSH;
		m_httpRspHdlr.setHttpCode(1);
		m_httpReq.ahcToGetPush(m_app.m_cfg.login_szUsr
				  ,m_szDevDid
				  ,m_httpRspHdlr);
	}
	
	
	private void pushOnFinish()
	{
		JSONObject json = null;
		try
		{
			// Both push replies are JSON, and unparsable text shows the query-failed tip in either
			// case.
			json = JSON.parseObject( m_szResponse );
		}
		catch(JSONException e)
		{
			showTipDlg( getString( R.string.str_msgdlg_splash_query_fail ) );
			return;
		}
		
		// A missing err key counts as failure, and a nonzero err ends here with no message.
		int err = 1;
		if( json.containsKey("err") ){ err = json.getIntValue("err"); }
		
		if(err==0)
		{
			// A query reply replaces devPush and redraws every row, while an update reply only
			// confirms.
			if(m_ihttpStatus==GET_PUSH)
			{
				if(json.containsKey("push"))
				{
					devPush = new DevPush(json.getString("push"));
					refreshElRsp();
				}
			}
			else
			{
				showTipDlg(getString(R.string.str_msgdlg_set_ok));
			}
			
			// setChecked on the check boxes runs checkListener, which sets isAltered; the flag is
			// cleared on a Timer thread after 301 ms so that loaded or saved values do not count
			// as edits.
			new Timer().schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					isAltered = false;
				}
			}, 300+1);
		}
	}
	
	private void hideSms()
	{
		hasSms = false;
		// The toggle icons of all built rows are made invisible, which keeps their space in the
		// layout.
		for (ImageView b : toggle_set)
		{
			if (b != null)
			{
				b.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private
	void onHttpFinish()
	{
		Log.i(TAG,"m_szResponse = "+m_szResponse);
		// Routes each completed request by state. State 2 parses MYSELF and sends state 3, going
		// no further if parsing fails; state 0 reads the query reply; the push states go to
		// pushOnFinish; and states 1 and 3 continue only when the reply contains OK.
		if(2==m_ihttpStatus)
		{
			m_DplHyMySelf = new DevPairListHongyuan( m_szResponse );
			if(m_DplHyMySelf.isValidParser())
			{
				doSend(3);
			}
		}
		else if( m_ihttpStatus == 0 )
		{
			getDataCmd( true );
		}
		else if(GET_PUSH==m_ihttpStatus || SET_PUSH==m_ihttpStatus)
		{
			pushOnFinish();
		}
		else if(m_szResponse.contains("OK"))
		{
			// After a successful set, deleteStutes runs and then the push flags are written, so
			// the device command always comes before the push update.
			deleteStutes();
			setPush();
		}
	}
	
	private void setPush()
	{
		// Sends devPush as JSON; the reply reaches pushOnFinish as SET_PUSH, and netRetry resends
		// it through this method.
		m_ihttpStatus = SET_PUSH;		
		m_httpReq.ahcToSetPush(m_app.m_cfg.login_szUsr
							  ,m_szDevDid
							  ,devPush.toJson()
							  ,m_httpRspHdlr);
	}
}
