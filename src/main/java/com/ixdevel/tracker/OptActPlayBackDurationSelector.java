/*
 * Lets the user pick a playback start and end date-time and returns them to the caller. Both ends
 * start on today: the end at the current time, the start two hours earlier, clamped to midnight.
 * Tapping either row opens a wheel picker dialog whose OK button writes into the matching set of
 * fields and refreshes both labels. The confirm button rejects a start later than the end or a
 * span over 120 hours; otherwise it returns the ten values as int extras with RESULT_OK.
 */
package com.ixdevel.tracker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.valmezo.ScreenInfo;
import com.valmezo.WheelMain;

import java.util.Calendar;
import java.util.Date;

public class OptActPlayBackDurationSelector extends AppBaseActivity 
{

	static final String TAG = OptActPlayBackDurationSelector.class.getSimpleName();
	/**
	 * The two period rows and the confirm button share this listener; procOnClick dispatches on
	 * view id.
	 */
	private View.OnClickListener m_btnClick = new View.OnClickListener() 
	{		
		@Override
		public void onClick(View v) {
			procOnClick(v);			
		}
	};
	
	/**
	 * Only the positive button copies the picker values; m_bPdFrom, set when the dialog was
	 * opened, decides whether the start or the end fields receive them. Every button closes the
	 * dialog.
	 */
	private DialogInterface.OnClickListener m_dlgListener = new DialogInterface.OnClickListener() 
    {
        @Override
        public void onClick(DialogInterface dialog, int which) 
        {
        	Log.i(TAG, "onClick("+which+")");
            if (AlertDialog.BUTTON_POSITIVE == which) 
            {                 
                Log.i(TAG, "From = "+m_bPdFrom);
                
                Log.i(TAG, "m_wheelMain = "+m_wheelMain.getTime());
                                
                if(m_bPdFrom)
                {
                	
                	m_iYearForm   = m_wheelMain.get(Calendar.YEAR);
                	m_iMonthForm  = m_wheelMain.get(Calendar.MONTH);
                	m_iDayForm    = m_wheelMain.get(Calendar.DATE);
                	m_iHourForm   = m_wheelMain.get(Calendar.HOUR_OF_DAY);
                	m_iMinutesForm = m_wheelMain.get(Calendar.MINUTE);
                }
                else
                {
                	m_iYearTo     = m_wheelMain.get(Calendar.YEAR);
                	m_iMonthTo    = m_wheelMain.get(Calendar.MONTH);
                	m_iDayTo      = m_wheelMain.get(Calendar.DATE);
                	m_iHourTo     = m_wheelMain.get(Calendar.HOUR_OF_DAY);
                	m_iMinutesTo  = m_wheelMain.get(Calendar.MINUTE);
                }
                
                updateData(true);
            }
            
            dialog.dismiss();
        }
    };
	
	private Button         m_btn = null;
	private RelativeLayout m_rl_from = null;
	private TextView       m_tv_from = null;
	private RelativeLayout m_rl_to = null;
	private TextView       m_tv_to = null;

	/**
	 * -1 marks an unset value; isInvalid and isDurationMoreThanHours test only the start year for
	 * it.
	 */
	private int            m_iYearForm = -1;
	private int            m_iMonthForm = -1;
	private int            m_iDayForm = -1;
	private int            m_iHourForm = -1;
	private int            m_iMinutesForm = -1;
	private int            m_iYearTo = -1;
	private int            m_iMonthTo = -1;
	private int            m_iDayTo = -1;
	private int            m_iHourTo = -1;
	private int            m_iMinutesTo = -1;
	private Calendar       m_calendar = null;
	/**
	 * True while the open picker edits the start, false while it edits the end.
	 */
	private boolean        m_bPdFrom = false;
	private WheelMain      m_wheelMain = null;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback_duration_period_selector);
        widgetBangdingId();
        widgetBangdingListener();
        // initVal must run after the views are bound, because it ends by writing both labels
        // through updateData.
        initVal();
	}
	
	private void widgetBangdingId()
	{
		m_rl_from = (RelativeLayout)findViewById(R.id.playback_duration_selector_sub_from_rl);
		m_tv_from = (TextView)      findViewById(R.id.playback_duration_selector_from_title_val);
		m_rl_to   = (RelativeLayout)findViewById(R.id.playback_duration_selector_sub_to_rl);
		m_tv_to   = (TextView)      findViewById(R.id.playback_duration_selector_to_title_val);
		m_btn = (Button)findViewById(R.id.playback_duration_selector_btn);
	}
	
	private void widgetBangdingListener()
	{
		m_rl_from.setOnClickListener(m_btnClick);
		m_rl_to.setOnClickListener(m_btnClick);
		m_btn.setOnClickListener(m_btnClick);
	}
	
    private void initVal()
    {
    	m_calendar = Calendar.getInstance();  	
    	m_iYearForm   = m_calendar.get(Calendar.YEAR);
    	// Months are stored 1-based here; the picker and Date receive them minus one.
    	m_iMonthForm  = m_calendar.get(Calendar.MONTH) + 1;
    	m_iDayForm    = m_calendar.get(Calendar.DAY_OF_MONTH);
    	m_iYearTo     = m_calendar.get(Calendar.YEAR);
    	m_iMonthTo    = m_calendar.get(Calendar.MONTH) + 1;
    	m_iDayTo      = m_calendar.get(Calendar.DAY_OF_MONTH);
    	m_iHourTo     = m_calendar.get(Calendar.HOUR_OF_DAY);
    	m_iMinutesTo  = m_calendar.get(Calendar.MINUTE);
    	
    	// The start is two hours before now on the same day, clamped to midnight: at 14:25 it is
    	// 12:25, and at 01:30 it is 00:00.
    	if (m_iHourTo < 2)
    	{
    		m_iHourForm = 0;
    		m_iMinutesForm = 0;
    	}
    	else
    	{
    		m_iHourForm = m_iHourTo - 2;
    		m_iMinutesForm = m_iMinutesTo;
    	}
    	
    	updateData(true);
    }
    
    private void updateData(boolean toDisplay) 
    {                
    	// Seconds are passed as 0, and only the first 16 characters of each formatted value are
    	// shown.
    	String szVal = formatSvrTime(m_iYearForm, m_iMonthForm, m_iDayForm, m_iHourForm, m_iMinutesForm, 0);
        m_tv_from.setText(szVal.substring(0, 16));
        szVal = formatSvrTime(m_iYearTo,     m_iMonthTo,   m_iDayTo,   m_iHourTo,   m_iMinutesTo,   0);
        m_tv_to.setText(szVal.substring(0, 16));
    }
	
    private void launchWheelViewPickerDialog(boolean bFrom)
    {
    	View timepickerview = LayoutInflater.from(this).inflate(R.layout.playback_duration_picker, null);
    	ScreenInfo screenInfo = new ScreenInfo(this);
        // A new picker is built for each dialog and starts from the stored start or end fields,
        // with the month lowered by one.
        m_wheelMain = new WheelMain(timepickerview,true);
        m_wheelMain.screenheight = screenInfo.getHeight();       
        m_bPdFrom = bFrom;
        
        AlertDialog.Builder dlgBlder = new AlertDialog.Builder(this);
        
        if(m_bPdFrom)
        {
    	    m_wheelMain.initDateTimePicker(m_iYearForm, m_iMonthForm-1, m_iDayForm, m_iHourForm, m_iMinutesForm);
    	    dlgBlder.setTitle(R.string.str_full_dur_cfg_select_start);      
        }
        else
        {
    	    m_wheelMain.initDateTimePicker(m_iYearTo, m_iMonthTo-1, m_iDayTo, m_iHourTo, m_iMinutesTo);
            dlgBlder.setTitle(R.string.str_full_dur_cfg_select_end);                
    	}
    	
        dlgBlder.setView(timepickerview);
        dlgBlder.setIcon(android.R.drawable.ic_dialog_info);
        dlgBlder.setPositiveButton(R.string.str_global_okey, m_dlgListener);
        dlgBlder.create().show();
    }
    
    private boolean isInvalid()
    {
    	boolean bRet = true;
    	
    	// An unset start year counts as an invalid range.
    	if( -1 != m_iYearForm)
		{
	    	Date dateForm = new Date(m_iYearForm, m_iMonthForm - 1, m_iDayForm, m_iHourForm, m_iMinutesForm, 0);
	    	Date dateTo   = new Date(m_iYearTo,   m_iMonthTo - 1,   m_iDayTo,   m_iHourTo,   m_iMinutesTo,   0);    	    	
	    	
	    	// Both dates are built the same way, so their millisecond values order them; equal
	    	// times are accepted.
	    	bRet = dateForm.getTime() > dateTo.getTime();
		}
    	
    	return bRet;
    }
    
    private boolean isDurationMoreThanHours(long iHoursCnt)
    {
    	boolean bRet = true;
    	
    	if( -1 != m_iYearForm)
		{
	    	Date dateForm = new Date(m_iYearForm, m_iMonthForm - 1, m_iDayForm, m_iHourForm, m_iMinutesForm, 0);
	    	Date dateTo   = new Date(m_iYearTo,   m_iMonthTo - 1,   m_iDayTo,   m_iHourTo,   m_iMinutesTo,   0);    	    	
	    	
	    	// The limit is iHoursCnt hours in milliseconds; for 120 hours that is 432,000,000 ms,
	    	// and a span of exactly 120 hours still passes.
	    	bRet = (dateTo.getTime() - dateForm.getTime()) > (3600000L*iHoursCnt);
		}
    	
    	return bRet;
    }
    
    private void procOnBtnClick()
    {
    	Intent intent = new Intent(this, AppMain.class);
		Bundle bundle = new Bundle();

		// Checks run in order: a reversed range first, then a span over 120 hours; only a range
		// that passes both is returned.
		if(isInvalid())
		{
			showErrDlg(getString(R.string.str_msgdlg_playback_set_duration_warning));
		}
		else
		{
			if (isDurationMoreThanHours(120L))
			{
				showErrDlg(getString(R.string.str_msgdlg_playback_set_duration_too_long));
			}
			else
			{			
				// Months go out as stored, without the minus-one applied for Date.
				bundle.putInt("durYear"     , m_iYearForm);
				bundle.putInt("durMonth"    , m_iMonthForm);
				bundle.putInt("durDay"      , m_iDayForm);
				bundle.putInt("durHourStart", m_iHourForm);
				bundle.putInt("durMinutesStart", m_iMinutesForm);
				bundle.putInt("durYearEnd"  , m_iYearTo);
				bundle.putInt("durMonthEnd" , m_iMonthTo);
				bundle.putInt("durDayEnd"   , m_iDayTo);
				bundle.putInt("durHourEnd"  , m_iHourTo);
				bundle.putInt("durMinutesEnd", m_iMinutesTo);
				intent.putExtras(bundle);								
				toExit(RESULT_OK, intent, false);
			}
		}
    }
    
    private void procOnClick(View v)
    {
    	switch(v.getId())
    	{    	    
    	    case R.id.playback_duration_selector_sub_from_rl:
    	    	launchWheelViewPickerDialog(true);
    	    	break;
    	    	
    	    case R.id.playback_duration_selector_sub_to_rl:
    	    	launchWheelViewPickerDialog(false);
    	    	break;
    	    	
    	    case R.id.playback_duration_selector_btn:
    	    	procOnBtnClick();
    	    	break;
    	    	    	    	
    	    default:    	    
    	    	break;
    	}
    }
    
    /**
     * Leaves without setting a result, unlike the confirm path.
     */
    @Override
    public void backTo(View view)
    {
    	finish();
    }
    
}
