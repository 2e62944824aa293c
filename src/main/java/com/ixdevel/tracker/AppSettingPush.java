package com.ixdevel.tracker;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.util.PushSetting;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Push schedule of the logged-in user (appcfg.pushSetting): on/off, the weekdays and the hours in
 * which notifications may arrive. Save writes the user config; AppMain hands it to the push service
 * at the next login (initPushTag). Back leaves without saving.
 */
public class AppSettingPush extends AppBaseActivity
{
	/** Bits of the weekdays in Calendar order, Sunday first. */
	private static final int WEEK_BITS[] = { PushSetting.BIT_SUNDAY, PushSetting.BIT_MONDAY,
			PushSetting.BIT_TUESDAY, PushSetting.BIT_WEDNESDAY, PushSetting.BIT_THURSDAY,
			PushSetting.BIT_FRIDAY, PushSetting.BIT_SATURDAY };
	private static final int WEEK_DAYS[] = { Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY,
			Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY };
	private static final int WEEK_IDS[] = { R.id.app_setting_push_week_0, R.id.app_setting_push_week_1,
			R.id.app_setting_push_week_2, R.id.app_setting_push_week_3, R.id.app_setting_push_week_4,
			R.id.app_setting_push_week_5, R.id.app_setting_push_week_6 };
	
	private View.OnClickListener m_onClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			procOnClick(v);
		}
	};
	
	private ImageButton m_btnLeft = null;
	private ImageButton m_btnRight = null;
	private TextView m_tvTitle = null;
	private CheckBox m_cbEnable = null;
	private LinearLayout m_llDetails = null;
	private CheckBox m_cbWeek[] = new CheckBox[7];
	private Spinner m_spStart = null;
	private Spinner m_spEnd = null;
	private Button m_btnSave = null;
	
	private final String TAG = "AppSettingPush";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_setting_push);
		
		initWidget();
		refresh(m_app.m_cfg.pushSetting);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean bRet = true;
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
		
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
	
	private void initWidget()
	{
		m_btnLeft = (ImageButton) findViewById(R.id.app_items_imageButton_left);
		m_btnRight = (ImageButton) findViewById(R.id.app_items_imageButton_right);
		m_tvTitle = (TextView) findViewById(R.id.app_items_textView_title);
		m_cbEnable = (CheckBox) findViewById(R.id.app_setting_push_enable);
		m_llDetails = (LinearLayout) findViewById(R.id.app_setting_push_details_layout);
		m_spStart = (Spinner) findViewById(R.id.app_setting_push_hour_start);
		m_spEnd = (Spinner) findViewById(R.id.app_setting_push_hour_end);
		m_btnSave = (Button) findViewById(R.id.app_setting_push_button_save);
		
		m_tvTitle.setText(R.string.str_setting_push_title);
		m_btnRight.setVisibility(View.GONE);
		
		// Weekday names follow the device locale.
		String names[] = new DateFormatSymbols().getWeekdays();
		for (int i = 0; i < 7; i++)
		{
			m_cbWeek[i] = (CheckBox) findViewById(WEEK_IDS[i]);
			m_cbWeek[i].setText(names[WEEK_DAYS[i]]);
		}
		
		List<String> hours = new ArrayList<String>();
		for (int h = 0; h < 24; h++)
		{
			hours.add(new DecimalFormat("00").format(h) + ":00");
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, hours);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spStart.setAdapter(adapter);
		m_spEnd.setAdapter(adapter);
		
		m_cbEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				m_llDetails.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		
		m_btnLeft.setOnClickListener(m_onClick);
		m_btnSave.setOnClickListener(m_onClick);
	}
	
	private void refresh(PushSetting ps)
	{
		m_cbEnable.setChecked(ps.m_bEnable);
		m_llDetails.setVisibility(ps.m_bEnable ? View.VISIBLE : View.GONE);
		
		for (int i = 0; i < 7; i++)
		{
			m_cbWeek[i].setChecked(0 != (ps.m_iWeekBit & WEEK_BITS[i]));
		}
		
		m_spStart.setSelection(Math.max(0, Math.min(23, ps.m_iHourStart)));
		m_spEnd.setSelection(Math.max(0, Math.min(23, ps.m_iHourEnd)));
	}
	
	/**
	 * A copy is edited and put into the config only when it is valid, then the config is written.
	 * While enabled at least one weekday must stay selected, or no notification could arrive.
	 */
	private void save()
	{
		PushSetting ps = new PushSetting(m_app.m_cfg.pushSetting);
		
		ps.m_bEnable = m_cbEnable.isChecked();
		ps.m_iWeekBit = 0;
		for (int i = 0; i < 7; i++)
		{
			if (m_cbWeek[i].isChecked())
			{
				ps.m_iWeekBit |= WEEK_BITS[i];
			}
		}
		ps.m_iHourStart = m_spStart.getSelectedItemPosition();
		ps.m_iHourEnd = m_spEnd.getSelectedItemPosition();
		
		if (ps.m_bEnable && (0 == ps.m_iWeekBit))
		{
			showTipDlg(getString(R.string.str_setting_push_no_day));
		}
		else
		{
			m_app.m_cfg.pushSetting = ps;
			m_app.writeUsrCfg();
			Log.i(TAG, "save -> " + ps);
			
			toExit(RESULT_OK, true);
		}
	}
	
	private void procOnClick(View v)
	{
		switch (v.getId())
		{
			case R.id.app_items_imageButton_left:
				toExit(RESULT_CANCELED, true);
				break;
			case R.id.app_setting_push_button_save:
				save();
				break;
			default:
				break;
		}
	}
}
