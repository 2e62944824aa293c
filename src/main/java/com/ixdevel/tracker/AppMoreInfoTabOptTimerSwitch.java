/*
 * Lets the user read and set a device's daily on and off times, an enable switch and a mode, and
 * sends them as text commands. A query sends "ALARM?" and fills the widgets from the ALARM01 and
 * ALARM02 reply fields. A commit first sends the on-time command (status 1); only after an "OK"
 * reply does onHttpFinish send the off-time command (status 4). m_ihttpStatus links each reply to
 * the command that caused it, and isAltered marks unsent edits. Wheel positions are kept per
 * device in SharedPreferences as "HH-MM,HH-MM".
 */
package com.ixdevel.tracker;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welveTo.BaseCmdCacheActivity;
import com.evraRex.SvrRequestParams;
import com.valmezo.ArrayWheelAdapter;
import com.valmezo.OnWheelChangedListener;
import com.valmezo.WheelView;
import com.taltarex.DevPairList;
import com.widget.CustomSinnper;
import com.widget.SwitchView;

public class AppMoreInfoTabOptTimerSwitch extends BaseCmdCacheActivity{
	/**
	 * Status code for the second commit step, the off-time command, which is chained after the
	 * on-time command succeeds.
	 */
	private static final int CMD_COMMIT_EL = 4;
	/**
	 * Minutes go in ten-minute steps, so any loaded minute value is rounded down to one of these
	 * by refreshWheelView.
	 */
	private static final String[] listMinute = {"00","10", "20", "30", "40", "50"};
	private static final String[] listHour = {
		"00","01", "02", "03", "04", "05", "06",
		"07", "08", "09", "10", "11","12", "13", 
		"14", "15", "16", "17", "18", "19", "20",
		"21", "22", "23"};
	/**
	 * Mode codes sent to the device; an index here matches an entry of the swith_mode string array
	 * and m_sinnperSelect.
	 */
	private static final String[] listOptions = {"7F","3E","41"};
	private View.OnClickListener m_onClick = new View.OnClickListener() {
		public void onClick(View v) {
			procOnClick(v);
		}
	};
	/**
	 * Any wheel movement counts as an unsent edit, even if the wheel returns to its old value.
	 */
	private OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			isAltered = true;
		}
	};
	private SvrRequestParams m_httpReq = null;
	/**
	 * Index into listOptions of the chosen mode; it starts at 0 (code "7F") until the user or a
	 * reply changes it.
	 */
	private int m_sinnperSelect = 0;
	private SwitchView m_sv_time_swith = null;
	private LinearLayout m_ll_time_swith = null;
	private LinearLayout m_ll_wheelView = null;
	private WheelView m_on_hour = null;
	private WheelView m_on_minute = null;
	private WheelView m_off_hour = null;
	private WheelView m_off_minute = null;
	private ImageButton m_btnLeft = null;
	private ImageButton m_btnRight = null;
	private Button m_btnSubmit = null;
	private CustomSinnper m_sinnper = null;
	private final int WHEEL_TEXT_SIZE = 40;
	private final int VALID_ITEMS = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sub_timer_switch);
		// The bundle must be read before initWidget, because initWheelVal uses m_szDevDid as the
		// preferences key.
		parserBundle();
		initWidget();
		initVal();
	}
	
	@Override
	protected void onDestroy() {
		// Wheel positions are stored whether or not they were committed, so the next visit for
		// this device starts from them.
		saveWheelVal();
		super.onDestroy();
	}
	
	@Override
	protected void sureExit() {
		toExit(0, null, true);
	}
	
	@Override
	protected void noCache() {
		// With no cached reply, the current settings are queried from the device.
		doSend(0);
	}

	@Override
	protected void hasCache() {
		// A cached reply is shown without saving it again, since isHttp is false.
		refreshElRsp(0, false);
	}

	@Override
	protected void netRetry() {
		// Resends whichever command last failed, as recorded in m_ihttpStatus.
		doSend(m_ihttpStatus);
	}
	
	@Override
	protected void netStart() {}

	@Override
	protected void netFinish() {
		onHttpFinish();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyUp("+ keyCode +")");
    	boolean res=false;
    	
    	// A cancelled back key falls through to the default handling.
    	if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
    		sureExit();
    		res = true;
    	} else {
        	res = super.onKeyUp(keyCode, event);
    	}
    	return res;
    }
	
	private void parserBundle() {
		Bundle bl = getIntent().getExtras();
		if(bl != null) {
			m_szDevDid = bl.getString("devDid");
			m_szDevProtocol = bl.getString("devProtocol");
		}
	}
	
	private void initVal() {
		m_httpReq = new SvrRequestParams(this);
		m_httpRspHdlr = new ResponseHandler();
	}
	
	private void initWidget() {
		//Switch 时间设置开关
		m_sv_time_swith = new SwitchView(this);
		m_ll_time_swith = (LinearLayout)findViewById(R.id.opt_sub_timer_swith_switch);
		m_ll_time_swith.addView(m_sv_time_swith);
		//CustomSinnper 选择
		m_sinnper = (CustomSinnper)findViewById(R.id.custom_sinnper);
		m_ll_wheelView = (LinearLayout)findViewById(R.id.opt_sub_working_hours_wheelview);
		m_on_hour = (WheelView)findViewById(R.id.opt_working_hours_switch_on_wheelview_hour);
		m_on_minute = (WheelView)findViewById(R.id.opt_working_hours_switch_on_wheelview_minute);
		m_off_hour= (WheelView)findViewById(R.id.opt_working_hours_switch_off_wheelview_hour);
		m_off_minute= (WheelView)findViewById(R.id.opt_working_hours_switch_off_wheelview_minute);
		//WheelView 代表开关设置时间
		m_on_hour.setAdapter(new ArrayWheelAdapter<String>(listHour, listHour.length));
		m_on_hour.setCyclic(true);
		m_on_hour.setVisibleItems(VALID_ITEMS);
		m_on_hour.TEXT_SIZE = WHEEL_TEXT_SIZE;
		m_on_hour.addChangingListener(wheelListener);
		m_on_minute.setAdapter(new ArrayWheelAdapter<String>(listMinute, listMinute.length));
		m_on_minute.setCyclic(true);
		m_on_minute.setVisibleItems(VALID_ITEMS);
		m_on_minute.TEXT_SIZE = WHEEL_TEXT_SIZE;
		m_on_minute.addChangingListener(wheelListener);
		
		m_off_hour.setAdapter(new ArrayWheelAdapter<String>(listHour, listHour.length));
		m_off_hour.setCyclic(true);
		m_off_hour.setVisibleItems(VALID_ITEMS);
		m_off_hour.TEXT_SIZE = WHEEL_TEXT_SIZE;
		m_off_hour.addChangingListener(wheelListener);
		m_off_minute.setAdapter(new ArrayWheelAdapter<String>(listMinute, listMinute.length));
		m_off_minute.setCyclic(true);
		m_off_minute.setVisibleItems(VALID_ITEMS);
		m_off_minute.TEXT_SIZE = WHEEL_TEXT_SIZE;
		m_off_minute.addChangingListener(wheelListener);
		
		//读取设置的时间，并设置成wheelView的当前值
		initWheelVal();
		//ImageButton 退出时间设置
		m_btnLeft = (ImageButton)findViewById(R.id.opt_sub_working_hours_imageButton_left);
		//ImageButton 查询当前设置
		m_btnRight = (ImageButton)findViewById(R.id.opt_sub_working_hours_imageButton_right);
		//Button 立即提交
		m_btnSubmit = (Button)findViewById(R.id.opt_sub_working_hours_button_confirm_commit);
		m_btnLeft.setOnClickListener(m_onClick);
		m_btnRight.setOnClickListener(m_onClick);
		m_btnSubmit.setOnClickListener(m_onClick);
		//自定义的setOnCheckListennner   设置时间Switch选择的处理，即是否显示wheelView
		m_sv_time_swith.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
			public void onCheckedChanged(boolean isChecked) {
				isAltered = true;
				if (isChecked) {
					m_ll_wheelView.setVisibility(View.VISIBLE);
				}else{
					m_ll_wheelView.setVisibility(View.GONE);
				}
			}
		});
		//  选择模式
		String[] strs = getResources().getStringArray(R.array.swith_mode);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, strs);
		m_sinnper.setAdapter(adapter);
		//SinnperSelect
		m_sinnper.setOnItemSeletedListener(new CustomSinnper.OnItemSeletedListener() {
			@Override
			public void onItemSeleted(AdapterView<?> parent, View view,
					int position, long id) {
				//记录当前的位置
				if ( m_sinnperSelect != position )
					isAltered = true;
				m_sinnperSelect = position;
			}
		});
	}
	
	private void initWheelVal(){
		SharedPreferences pre = getSharedPreferences(TAG,MODE_PRIVATE);
		String dfVal = "09-00,21-00";
		// Precondition: the stored string must contain a comma and each half a dash, or the
		// indexing below fails; the default gives 09:00 on and 21:00 off.
		String pp = pre.getString(m_szDevDid, dfVal );
		//  按逗号分隔
		String[] staVal = pp.split(",");
		//  破折号分隔
		String[] on_val = staVal[0].split("-");
		refreshWheelView(m_on_hour,m_on_minute,on_val);
		String[] off_val = staVal[1].split("-");
		refreshWheelView(m_off_hour,m_off_minute,off_val);
	}
	
	private void saveWheelVal(){
		SharedPreferences pre = getSharedPreferences(TAG,MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
			// Builds the same "HH-MM,HH-MM" layout that initWheelVal splits, e.g. hour item 7 and
			// minute item 3 give "07-30". The modulo keeps each index inside its list.
			editor.putString(m_szDevDid, listHour[m_on_hour.getCurrentItem() % listHour.length]+"-"+listMinute[m_on_minute.getCurrentItem() % listMinute.length]+
					","+listHour[m_off_hour.getCurrentItem() % listHour.length]+"-"+listMinute[m_off_minute.getCurrentItem() % listMinute.length]);
		editor.commit();
	}
	
	private void procOnClick(View v) {
		switch (v.getId()) {
		case R.id.opt_sub_working_hours_imageButton_left:
			sureExit();
		break;
		case R.id.opt_sub_working_hours_imageButton_right:
			// The right button queries the device again, replacing what is shown if the reply
			// parses.
			doSend(0);
		break;
		case R.id.opt_sub_working_hours_button_confirm_commit:
			// Commit starts with the on-time command; the off-time command follows from
			// onHttpFinish.
			doSend(1);
		break;
		}
		Log.i(TAG, "procOnClick("+ v.getId() +")");
	}
	
	/**
	 * 按时、分值刷新wheelView
	 * @param lHour 小时wheelView
	 * @param lMinute 分钟wheelView
	 * @param subItem 时、分
	 */
	private void refreshWheelView(WheelView lHour,WheelView lMinute,String[] subItem) {
		double dItemVal_1 = 0.0;
		double dItemVal_2 = 0.0;
		// Non-numeric text throws NumberFormatException; parsing as double accepts both "9" and
		// "09".
		dItemVal_1 = Double.parseDouble(subItem[0]);
		dItemVal_2 = Double.parseDouble(subItem[1]);
		lHour.setCurrentItem(listHour.length - 1);
		// Picks the largest list entry not above the value: for hour 23 no entry is larger, so the
		// last item set above stays. Minutes work the same way, so "25" stops at "30" (index 3)
		// and selects index 2, "20".
		for ( int nIndex=1; nIndex < listHour.length; nIndex++ ) {
			if ( dItemVal_1 < Double.parseDouble(listHour[nIndex]) ) {
				lHour.setCurrentItem(nIndex - 1);
				break;
			}
		}
		lMinute.setCurrentItem(listMinute.length - 1);
		for ( int nIndex = 1; nIndex < listMinute.length; nIndex++ ) {
			if ( dItemVal_2 < Double.parseDouble(listMinute[nIndex]) ) {
				lMinute.setCurrentItem(nIndex - 1);
				break;
			}
		}
	}
	/**
	 * @param httpStatus 命令类型：0 查询，1 提交开机时间，4 提交关机时间
	 */
	private void doSend(int httpStatus) {
		String szCmdId = "9", onSet = "0";
		String szOnHour = "0", szOnMinute = "0", szOffHour = "0", szOffMinute = "0";
		String Buff = "";
		String offsetSet = "0";
		int nTip = R.string.str_app_main_in_sending;
		onSet = m_sv_time_swith.isChecked() ? "1" : "0";
		// The on command sends 1 or 0 as its flag and the off command sends 2 or 0, both taken
		// from the switch.
		offsetSet = m_sv_time_swith.isChecked() ? "2" : "0";
		
		// Pending requests are dropped before the new status is recorded, since onHttpFinish reads
		// m_ihttpStatus to decide what a reply means.
		m_httpReq.cancelRequests();
		m_ihttpStatus = httpStatus;
		
		// Times are only read when committing with the switch on; otherwise both times stay "0".
		// Equal on and off times are rejected before anything is sent.
		if(httpStatus != 0 && m_sv_time_swith.isChecked()){
			szOffHour = listHour[m_off_hour.getCurrentItem() % listHour.length];
			szOffMinute = listMinute[m_off_minute.getCurrentItem() % listMinute.length];
			szOnHour = listHour[m_on_hour.getCurrentItem() % listHour.length];
			szOnMinute = listMinute[m_on_minute.getCurrentItem() % listMinute.length];
			if ( szOffHour.equals(szOnHour)
					&& szOffMinute.equals(szOnMinute) ) {
				showErrDlg(getString(R.string.str_msg_dlg_timer_switch_err));
				return;
			}
		}
		
		// Example: switch on, on wheel 08:30 and mode index 1 give "ALARM,1,1,08:30,3E#"; with the
		// switch off the same commit gives "ALARM,1,0,0:0,3E#".
		if ( 1 == httpStatus )
			Buff = "ALARM,1,"+onSet+","+szOnHour + ":" + szOnMinute+","+(listOptions[m_sinnperSelect])+"#";
		else if ( CMD_COMMIT_EL == httpStatus )
			Buff = "ALARM,2,"+offsetSet+","+szOffHour + ":" + szOffMinute+","+(listOptions[m_sinnperSelect])+"#";
		else if ( 0 == httpStatus ) {
			nTip = R.string.str_app_main_in_qureying;
			Buff = "ALARM?";
		}
		else
			throw new IllegalStateException("httpStatus = "+ httpStatus);
		
		if ( null != m_httpReq && null != m_httpRspHdlr ) {
			m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, Buff, szCmdId, m_httpRspHdlr);
			Log.i(TAG, "httpStatus = "+ m_ihttpStatus +
					", CmdId = "+ szCmdId + ", Cmd = "+ Buff);
			loadingDialogShow(getString(nTip), false);
		}
	}
	
	/**
	 * 解析设备返回
	 */
	private void refreshElRsp(int httpStatus, boolean isHttp) {
		// Only the query status 0 is parsed; other statuses leave the screen unchanged.
		DevPairList elDpl = new DevPairList(m_szResponse);
		boolean bIsEn = false;
		String nameSelect = "";
		String strval_1 = "", strval_2 = "";
		String[] strs = getResources().getStringArray(R.array.swith_mode);
		if (httpStatus == 0) {
			strval_1 = elDpl.val4key("ALARM01");
			strval_2 = elDpl.val4key("ALARM02");
			if ( null == strval_1 || null == strval_2 )
				return;
			String[] strAryOff = null;
			String[] m_strVal_1 = null;
			String[] m_strVal_2 = null;
			m_strVal_1 = strval_1.split(",");
			m_strVal_2 = strval_2.split(",");
			// ALARM01 must hold at least "flag,HH:MM,mode" and ALARM02 at least "flag,HH:MM";
			// shorter values are ignored. The timer counts as enabled if either flag is not "0".
			if ( m_strVal_1.length < 3 || m_strVal_2.length < 2 )
				return;
			if ( m_strVal_1[0].equals("0")&&m_strVal_2[0].equals("0") )
				bIsEn = false;
			else
				bIsEn = true;
			// A matching code updates the saved mode index. With no match the first mode name is
			// shown, but m_sinnperSelect keeps its previous value.
			for ( int m_index = 0; m_index < listOptions.length; m_index++) {
				if ( listOptions[m_index].equals(m_strVal_1[2]) ) {
					nameSelect = strs[m_index];
					m_sinnperSelect = m_index;
				}
			}
			if ( nameSelect.equals("") ) {
				nameSelect = strs[0];
			}
			strAryOff = m_strVal_1[1].split(":");
			// m_strVal_1 is reused here to hold the off time. A time not in "HH:MM" form returns
			// before any widget changes, though the mode index may already be updated.
			m_strVal_1 = m_strVal_2[1].split(":");
			if (strAryOff == null || 2 != strAryOff.length || m_strVal_1 == null || 2 != m_strVal_1.length)
				return;
			Log.i(TAG,"elDpl_1.val4key = "+ strAryOff[0] + ":" + strAryOff[1] +"&&"+"elDpl_2.val4key = "+ m_strVal_1[0] + ":" + m_strVal_1[1]);
			m_sinnper.setText(nameSelect);
			m_sv_time_swith.setChecked(bIsEn);
			// Example: ALARM01 "1,07:30,3E" and ALARM02 "0,22:00" turn the switch on, select mode
			// index 1 and set the wheels to 07:30 and 22:00. When disabled, the wheels keep their
			// values.
			if(bIsEn){
				refreshWheelView(m_on_hour,m_on_minute,strAryOff);
				refreshWheelView(m_off_hour,m_off_minute,m_strVal_1);
			}
			isAltered = false;
			// Only a live reply is saved, so a reply loaded from the cache is not stored again.
			if (isHttp)
				saveStutes();
		}
	}
	
	private void onHttpFinish() {
		Log.i(TAG, "m_szResponse = "+ m_szResponse);
		loadingDialogDismiss();
		if (m_ihttpStatus == 0) {
			refreshElRsp(0, true);
		} else if (m_ihttpStatus == 1) {
			// Without "OK" in the reply, the chain stops and no message is shown.
			if (m_szResponse.contains("OK"))
				doSend(CMD_COMMIT_EL);
		} else if (m_ihttpStatus == CMD_COMMIT_EL) {
			// Only after both commands succeed are the edits marked as sent and the saved state
			// removed.
			if (m_szResponse.contains("OK")) {
				isAltered = false;
				deleteStutes();
				showTipDlg(getString(R.string.str_msgdlg_set_ok));
			}
		}
	}
}
