/*
 * Lets the user choose a standby mode for a device. A radio group switches between a
 * long-endurance panel with four rows and an emergency panel with two rows. Tapping a row shows
 * its check icon and stores its index in m_curSub. On commit, checkVaild makes sure the index
 * belongs to the visible panel. The code then sends m_cmd1[m_curSub], and only if that reply
 * succeeds, m_cmd2[m_curSub]. m_ihttpStatus records which of the two commands is in flight, and
 * procOnFinish, called from the shared response handler, either sends the next command or reports
 * the result.
 */
package com.ixdevel.tracker;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evraRex.SvrRequestParams;

import java.util.ArrayList;
import java.util.List;

/*
 * 待机模式
 * */
public class AppMoreInfoTabOptStandbyMode extends AppBaseActivity 
{	
	/**
	 * Rows 0 to 3 of the row and icon lists belong to the long panel, and rows 4 and 5 belong to
	 * the emergency panel; checkVaild and the list capacities (4 + 2 = 6) depend on this split.
	 */
	private final int LONG_ITEMS = 4;	//长续航模式的选项个数
	private final String TAG = AppMoreInfoTabOptStandbyMode.class.getSimpleName();
    /**
     * Tells which command of the chosen row is in flight; procOnFinish reads it to decide whether
     * to send the second command or report the result.
     */
    private static final int HTTP_CMD_1 = 0;
    private static final int HTTP_CMD_2 = 1;
    
    private View.OnClickListener m_OnClick = new View.OnClickListener()
    {		
		@Override
		public void onClick(View view) 
		{
			procOnClick(view);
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
    
    private AsyncHttpResponseHandler m_httpRspHdlr = new AsyncHttpResponseHandler()
    {
        @Override
        public void onStart()
        {
        	 // Preset before each request, so a failed request (its onFailure leaves this
        	 // untouched) reaches procOnFinish with text that lacks the success marker and is
        	 // reported as an error.
        	 m_szResponse = "OPT_HTTP_ON_FAILURE";
        }
        
        @Override
	    public void onSuccess(String szOptRsp)
        {
        	m_szResponse = szOptRsp;
        	Log.w(TAG, "onSuccess:" + szOptRsp);        	
        }
    
        @Override
        public void onFailure(Throwable error, String content)
        {
			Log.w(TAG, "onFailure:" + content);
        }
    	
    	@Override
        public void onFinish()
    	{
    		 // Runs after both success and failure, so procOnFinish is the one place where a reply
    		 // is judged.
    		 procOnFinish();
    	}
    };  	
   
    private SvrRequestParams m_httpReq = null;
    private String         m_szResponse = null;
    private int            m_ihttpStatus = 0;
    private String         m_szDevDid = "";
    private String         m_szDevProtocol = "";	
	private Animation      m_animShake = null;
	private LinearLayout   m_llModeLong = null;
	private LinearLayout   m_llModeEmergency = null;    	
    private List<RelativeLayout> m_rlModeSubs = null;
    private List<ImageView> m_ivModeSubIcons = null;	
    /**
     * Index of the tapped row, shared by both panels; -1 until a row is tapped. Switching panels
     * does not reset it.
     */
    private int           m_curSub = -1;
    private ImageButton   m_btnLeft = null;
    private Button        m_btnCommit = null;
    private RadioGroup    m_rgModel = null;
    //每个选项依次发送的两条命令，按选项索引对应
    private final String[] m_cmd1 = new String[]{"survive,10,6#","survive,10,12#","survive,10,24#",
    		"survive,10,48#","survive,0,24#","survive,0,24#"};
    private final String[] m_cmd2 = new String[]{"mtrace#","mtrace#","mtrace#","mtrace#",
    		"mtrace,0,2,360#","mtrace,0,2#"};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sub_standby_mode);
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
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {	  
    	boolean bRet = true;
    	    	
    	// Back is consumed here and leaves through toExit without result data; other keys get the
    	// default handling.
    	if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) 
    	{
    		toExit(0, null, true);
    	}
    	else
    	{
    		bRet = super.onKeyUp(keyCode, event);
    	}
    	
        return bRet;
    }	
	
	private void parserBundle()
	{
		Bundle extras = getIntent().getExtras();
        if(extras!=null)
        {  
        	m_szDevDid = extras.getString("devDid");
        	m_szDevProtocol = extras.getString("devProtocol");
        }		
	}
	
	private void initVal()
	{	
		m_httpReq = new SvrRequestParams(this);
	    m_animShake = AnimationUtils.loadAnimation(this, R.anim.shake);		
	}
	
	private void initWidget()
	{
		m_btnLeft = (ImageButton)findViewById(R.id.opt_sub_standby_mode_imageButton_left);
		m_btnCommit = (Button)findViewById(R.id.opt_sub_standby_mode_button_commit);
		m_rgModel = (RadioGroup)findViewById(R.id.opt_sub_standby_mode_rg);
		
		m_btnLeft.setOnClickListener(m_OnClick);
		m_btnCommit.setOnClickListener(m_OnClick);
		m_rgModel.setOnCheckedChangeListener(m_OnChecked);
		
		m_llModeLong = (LinearLayout)findViewById(R.id.opt_sub_standby_mode_sub_long_layout);
		m_llModeEmergency = (LinearLayout)findViewById(R.id.opt_sub_standby_mode_sub_emergency_layout);
		m_rlModeSubs = new ArrayList<RelativeLayout>(LONG_ITEMS + 2);
		m_ivModeSubIcons = new ArrayList<ImageView>(LONG_ITEMS + 2);
		
		// Rows are added in the same order as their icons and as the command arrays, so one index
		// addresses a row, its check icon and both of its commands.
		m_rlModeSubs.add((RelativeLayout)findViewById(R.id.opt_sub_standby_mode_sub_long_6_layout));
		m_rlModeSubs.add((RelativeLayout)findViewById(R.id.opt_sub_standby_mode_sub_long_12_layout));
		m_rlModeSubs.add((RelativeLayout)findViewById(R.id.opt_sub_standby_mode_sub_long_24_layout));
		m_rlModeSubs.add((RelativeLayout)findViewById(R.id.opt_sub_standby_mode_sub_long_48_layout));
		m_rlModeSubs.add((RelativeLayout)findViewById(R.id.opt_sub_standby_mode_sub_emergency_gps_layout));
		m_rlModeSubs.add((RelativeLayout)findViewById(R.id.opt_sub_standby_mode_sub_emergency_lbs_layout));
		
		m_ivModeSubIcons.add((ImageView)findViewById(R.id.opt_sub_standby_mode_sub_long_6_img));
		m_ivModeSubIcons.add((ImageView)findViewById(R.id.opt_sub_standby_mode_sub_long_12_img));
		m_ivModeSubIcons.add((ImageView)findViewById(R.id.opt_sub_standby_mode_sub_long_24_img));
		m_ivModeSubIcons.add((ImageView)findViewById(R.id.opt_sub_standby_mode_sub_long_48_img));
		m_ivModeSubIcons.add((ImageView)findViewById(R.id.opt_sub_standby_mode_sub_emergency_gps_img));
		m_ivModeSubIcons.add((ImageView)findViewById(R.id.opt_sub_standby_mode_sub_emergency_lbs_img));
		
		// Only the six rows get the listener here; procOnClick sends every id other than the two
		// buttons to procOnClickItem.
		for(int idx = 0; idx < m_ivModeSubIcons.size(); idx++)
		{
			m_rlModeSubs.get(idx).setOnClickListener(m_OnClick);
		}
		
		// Done last, after both lists are filled, because the checked-change listener is already
		// attached and reads the icon list; the screen opens on the long panel.
		m_rgModel.check(R.id.opt_sub_standby_mode_long);		
		
	}

	private void doCommit()
	{
		String szCmd;
		
		// The loading dialog is shown only before the first command and stays up through the
		// second, until procOnFinish dismisses it.
		if(m_ihttpStatus == HTTP_CMD_1)
		{
			szCmd = m_cmd1[m_curSub];
			loadingDialogShow(getString(R.string.str_app_main_in_sending),false);
		}
		else
		{
			szCmd = m_cmd2[m_curSub];
		}
		
		if(!szCmd.equals(""))
		{
			m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol,
				szCmd, "18", m_httpRspHdlr);
		}
	}	
	
	private boolean checkVaild()
	{
		boolean bRet = false;
		
		int modeId = m_rgModel.getCheckedRadioButtonId(); 
		// Example: tapping the LBS row sets m_curSub to 5; after switching back to the long panel,
		// 5 < 4 fails, so the long panel shakes and nothing is sent.
		if(R.id.opt_sub_standby_mode_long == modeId)
		{
			if(m_curSub > -1 && m_curSub < LONG_ITEMS)
			{
				bRet = true;
			}
			else
			{
				m_llModeLong.startAnimation(m_animShake);
			}
		}
		else if(R.id.opt_sub_standby_mode_emergency == modeId)
		{
			if(m_curSub >= LONG_ITEMS && m_curSub < m_ivModeSubIcons.size())
			{
				bRet = true;
			}
			else
			{
				m_llModeEmergency.startAnimation(m_animShake);
			}			
		}
		else
		{
			throw new IllegalStateException("invaild  CheckedRadioButtonId in [" + TAG + "]");
		}
				
		return bRet;
	}
    
    private void procOnClickItem(int id)
    {
    	for(int idx = 0; idx < m_rlModeSubs.size(); idx++)
		{
    		// Hides every icon except the one whose row id matches and records that row's index;
    		// an id that matches no row only hides icons and leaves m_curSub unchanged.
    		if(m_rlModeSubs.get(idx).getId() != id)
    		{
    			m_ivModeSubIcons.get(idx).setVisibility(View.GONE);  
    		}
    		else
    		{
    			m_curSub = idx;
    			m_ivModeSubIcons.get(idx).setVisibility(View.VISIBLE);  
    		}
		}
    }
    
	private void procOnClick(View v) 
	{	
		switch(v.getId())
		{
			case R.id.opt_sub_standby_mode_imageButton_left:
				toExit(0, null, true);
				break;
			case R.id.opt_sub_standby_mode_button_commit:
				if(checkVaild())
				{
					m_ihttpStatus = HTTP_CMD_1;
					doCommit();
				}
				break;
			default:
				procOnClickItem(v.getId());
				break;
		}
	}
	
	private void procOnCheckedChanged(RadioGroup group, int checkedId)
	{		
		// Hides all icons, shows the panel for the checked button, then shows the earlier choice's
		// icon again; that icon may sit in the now-hidden panel, which is why checkVaild still
		// tests the index against the panel.
		for(int idx = 0; idx < m_ivModeSubIcons.size(); idx++)
		{
			m_ivModeSubIcons.get(idx).setVisibility(View.GONE);  
		}
		
		if(R.id.opt_sub_standby_mode_long == checkedId)
		{
			m_llModeLong.setVisibility(View.VISIBLE);
			m_llModeEmergency.setVisibility(View.GONE);
		}
		else
		{
			m_llModeLong.setVisibility(View.GONE);
			m_llModeEmergency.setVisibility(View.VISIBLE);
		}
		
		if(m_curSub > -1 && m_curSub < m_ivModeSubIcons.size())
		{
			m_ivModeSubIcons.get(m_curSub).setVisibility(View.VISIBLE);
		}
	}
	
	//应答含"6&!"表示命令成功，第一条成功后再发第二条
	private void procOnFinish()
	{
		String szMsg;
		
		// After the first command succeeds, doCommit runs again with the status advanced, so the
		// same row index selects the matching second command; if the first fails, the sequence
		// stops and no second command goes out.
		if(m_ihttpStatus == HTTP_CMD_1)
        {
        	if(m_szResponse.contains("6&!"))
        	{
        		m_ihttpStatus = HTTP_CMD_2;
        		doCommit();
        	}
    		else
    		{
    			loadingDialogDismiss();
    		    // The reply text is mapped to a message resource through AppMoreInfoTabOpt's two
    		    // helpers.
    		    szMsg = getString(AppMoreInfoTabOpt.getOptTipMsgResId(AppMoreInfoTabOpt.getOptCode(m_szResponse)));
                showErrDlg(szMsg);
    		}        		
        }
        else
        {
        	// The second command has finished, so the dialog opened before the first command is
        	// closed whatever the outcome.
        	loadingDialogDismiss();
            if(m_szResponse.contains("6&!"))
            {
            	showTipDlg(getString(R.string.str_msgdlg_set_ok));
            }   
            else
            {
    		    szMsg = getString(AppMoreInfoTabOpt.getOptTipMsgResId(AppMoreInfoTabOpt.getOptCode(m_szResponse)));
                showErrDlg(szMsg);
            }
        } 
	}
    
}
