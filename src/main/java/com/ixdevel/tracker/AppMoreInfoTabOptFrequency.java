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

public class AppMoreInfoTabOptFrequency extends BaseCmdCacheActivity
{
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
    /**
     * Created in initVal, so doSend must not run before onCreate has finished.
     */
    private SvrRequestParams m_httpReq = null;
    /**
     * -1 means the interval is not yet known, which leaves every radio button unchecked in
     * initWidget.
     */
    private int m_iFrequency = -1;
    private ImageButton m_btnLeft = null;
    private ImageButton m_btnRight = null;
    private Button m_btnCommit = null;
    
    private RadioGroup m_rgModel = null;
    /**
     * Radio button ids in order 60, 30, 10. Both curMode overloads depend on this order.
     */
    private final int[] m_checkedIds = new int[]
                                      { R.id.opt_sub_frequency_model_60, R.id.opt_sub_frequency_model_30,
                                              R.id.opt_sub_frequency_model_10 };
    

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_more_info_tab_opt_sub_frequency);
        parserBundle();
        initWidget();
        initVal();
    }

    @Override
    protected void sureExit()
    {
        // Always exits with RESULT_CANCELED, but still passes the current m_iFrequency in the
        // extras.
        toExit(RESULT_CANCELED, getIntent4Exit(), true);
    }

    /**
     * Marks the screen as changed only when the checked choice differs from the last known
     * interval, so unchecking or picking the same value leaves isAltered untouched.
     */
    public void listenerStatus(View button)
    {
        int id = curMode();
        if (id != m_iFrequency)
        {
            isAltered = true;
        }
    }

    @Override
    protected void noCache()
    {
        // With no cached answer, the device is queried.
        doSend(0);
    }

    @Override
    protected void hasCache()
    {
        // A cached answer is parsed from m_szResponse without being saved again.
        querySuccess(false);
    }

    @Override
    protected void netRetry()
    {
        // Repeats the last request kind, query or set, that doSend recorded.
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
        Log.i(TAG, "onKeyUp("+keyCode+")");
        boolean ret;
        switch (keyCode) 
        { 
            case KeyEvent.KEYCODE_BACK:
            {
                // A canceled back release goes to the default handling instead of exiting.
                if (!event.isCanceled()) 
                { 
                    sureExit();
                    ret = true;
                }  
                else
                {
                    ret = super.onKeyUp(keyCode, event);
                }
                break; 
            }
            default:
                ret = super.onKeyUp(keyCode, event);
                break; 
        } 
        return ret; 
    }
    
    private void parserBundle()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            m_szDevDid = bundle.getString("devDid");
            m_szDevProtocol = bundle.getString("devProtocol");
            Log.i(TAG, "m_szDevProtocol = "+m_szDevProtocol+", m_szDevDid = "+m_szDevDid);
        }
    }
    
    private void initVal()
    {
        m_httpReq = new SvrRequestParams(this);
        m_httpRspHdlr = new ResponseHandler();
    }
    
    private void initWidget()
    {
        m_btnLeft = (ImageButton)findViewById(R.id.opt_sub_frequency_imageButton_left);
        m_btnRight = (ImageButton)findViewById(R.id.opt_sub_frequency_imageButton_right);
        m_btnCommit = (Button)findViewById(R.id.opt_sub_frequency_button_commit);
        
        m_rgModel = (RadioGroup)findViewById(R.id.opt_sub_frequency_model_rg);
        m_rgModel.setOnCheckedChangeListener(m_OnChecked);
        this.curMode(m_iFrequency);
        
        m_btnLeft.setOnClickListener(m_onClick);
        m_btnRight.setOnClickListener(m_onClick);
        m_btnCommit.setOnClickListener(m_onClick);
        
        //设备协议为"1"时，不显示查询按钮
        if (true == m_szDevProtocol.equals("1"))
        {
            m_btnRight.setVisibility(View.GONE);
        }
    }
    
    /**
     * The exit intent carries only "devFrequency", which is -1 if the interval was never learned.
     */
    private Intent getIntent4Exit()
    {
        Intent i = new Intent(this, AppMoreInfoTab.class);
        Bundle bundle = new Bundle();
        bundle.putInt("devFrequency", this.m_iFrequency);
        i.putExtras(bundle);
        return i;
    }
    
    private void procOnClick(View v)
    {
        switch (v.getId())
        {
            case R.id.opt_sub_frequency_imageButton_left:
            {
                sureExit();
                break;
            }
            case R.id.opt_sub_frequency_imageButton_right:
                doSend(0);
                break;
            case R.id.opt_sub_frequency_button_commit:
            {
                // curMode returns -1 when no radio button is checked, so a set command is never
                // sent without a value.
                if(-1 == curMode())
                {
                    showTipDlg(getString(R.string.str_msg_dlg_dev_list_child_invalid));
                }
                else
                {
                    doSend(1);
                }
                break;
            }
        }
    }
    
    /**
     * Turns the checked radio button into minutes: 60, 30, 10, or -1 when none is checked.
     */
    private int curMode()
    {
        int iMode = -1;
        int vId = m_rgModel.getCheckedRadioButtonId();
        if(m_checkedIds[0] == vId)
        {
            iMode = 60;
        }
        else if(m_checkedIds[1] == vId)
        {
            iMode = 30;
        }
        else if(m_checkedIds[2] == vId)
        {
            iMode = 10;
        }
        
        return iMode;
    }
    
    /**
     * Rounds any value down to the nearest offered choice: 45 checks the 30 button and 5 checks
     * the 10 button, while a negative value clears the group.
     */
    private void curMode(int iMode)
    {
        if(iMode < 0)
        {
            m_rgModel.clearCheck();
        }
        else if(iMode >= 60)
        {
            m_rgModel.check(m_checkedIds[0]);
        }
        else if(iMode >= 30)
        {
            m_rgModel.check(m_checkedIds[1]);
        }
        else
        {
            m_rgModel.check(m_checkedIds[2]);
        }
    }
    
    /**
     * Only logs the index of the checked button; the value is read again from the group when it is
     * needed.
     */
    private void procOnCheckedChanged(RadioGroup group, int checkedId)
    {
        for(int i=0; i<m_checkedIds.length; i++)
        {
            if(checkedId == m_checkedIds[i])
            {
                Log.i(TAG, "OnChecked( "+i+" ) = "+ m_checkedIds[i]);
                break;
            }
        }
    }
    
    /**
     * With status 1 the set command is built from the checked choice, for example "TIMER,30#"; any
     * other status sends the query "TIMER?" and shows the querying message instead.
     */
    private void doSend(int httpStatus)
    {
        String szMsg = getString(R.string.str_app_main_in_setting);
        m_ihttpStatus = httpStatus;
        String szCmd;
        if(1 == m_ihttpStatus)
        {
            szCmd = "TIMER,"+curMode()+"#";
        }
        else
        {
            szCmd = "TIMER?";
            szMsg = getString(R.string.str_app_main_in_qureying);
        }
        
        m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid,m_szDevProtocol, szCmd, "9", m_httpRspHdlr);
        Log.i(TAG, "httpStatus = "+m_ihttpStatus+", Cmd = "+szCmd);
        loadingDialogShow(szMsg, false);
    }
    
    private void onHttpFinish()
    {
        Log.i(TAG, "m_szResponse = "+m_szResponse);
        loadingDialogDismiss();
        // A query response is parsed and saved. A set response counts as successful only if it
        // contains "OK", and only then does the checked choice become the known interval.
        if(m_ihttpStatus == 0)
        {
            querySuccess(true);
        }
        else
        {
            if(m_szResponse.contains("OK"))
            {
                this.deleteStutes();
                showTipDlg(getString(R.string.str_msgdlg_set_ok));
                m_iFrequency = curMode();
            }
        }
    }
    
    /**
     * Does nothing unless the response contains "TIMER:". The saved state is updated only for a
     * live HTTP answer, not for a cached one.
     */
    private void querySuccess(boolean isHttp)
    {
        //|TIMER:30,|
        final String szHead = "TIMER:";
        int iFreq = m_szResponse.indexOf(szHead);
        if(-1 != iFreq)
        {
            if(isHttp)
            {
                this.saveStutes();
            }
            // Takes the text between the last ':' and the last ','. For "|TIMER:30," this gives
            // "30", so 30 is stored and the 30 button is checked.
            String szFreq = m_szResponse.substring(m_szResponse.lastIndexOf(":")+1,m_szResponse.lastIndexOf(","));
            iFreq = Integer.parseInt(szFreq, 10);
            Log.i(TAG, "szMode = "+szFreq+", iFreq = "+iFreq);
            m_iFrequency = iFreq;
            curMode(m_iFrequency);
        }
    }
}
