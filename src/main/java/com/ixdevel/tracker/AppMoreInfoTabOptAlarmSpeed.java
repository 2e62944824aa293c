/*
 * Lets the user set a device's speed alarm as an upper and a lower speed limit, each picked from a
 * fixed list in ItemSelector and reusing the motion alarm layout with relabelled texts. The fields
 * dVal1 and dVal2 index listSpeedUp and listSpeedDown, and valSet stores them and updates the
 * labels. m_ihttpStatus records which reply is awaited, and onHttpFinish branches on it: 0 is a
 * query, 1 is a direct set, 2 is the device settings fetch used by protocol "1", and 3 is the set
 * that follows it with the device password. Commands send the lower limit before the upper one.
 */
package com.ixdevel.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevPairList;
import com.taltarex.DevPairListHongyuan;

import java.util.regex.Pattern;

public class AppMoreInfoTabOptAlarmSpeed extends BaseCmdCacheActivity
{
    /**
     * Every click from the two rows and the button is handled in procOnClick.
     */
    private View.OnClickListener m_onClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            procOnClick(v);
        }
    };

    private RelativeLayout speedUp_rl;
    private RelativeLayout speedDown_rl;
    private TextView speedUp_val;
    private TextView speedDown_val;
    /**
     * Both lists start with the off entry at index 0, and regVal turns an entry back into the
     * number that is sent.
     */
    private String[] listSpeedUp;
    private String[] listSpeedDown;
    private int dVal1 = 0;
    private int dVal2 = 0;
    /**
     * These request codes come back in onActivityResult and tell which picker returned.
     */
    private final int request_dVal1 = 1;
    private final int request_dVal2 = 2;
    private SvrRequestParams m_httpReq = null;
    /**
     * This holds the parsed MYSELF reply, and doSend(3) reads its Password value.
     */
    private DevPairListHongyuan m_DplHyMySelf = null;
    private Button m_btnSubmitSp = null;
    private final String TAG = AppMoreInfoTabOptAlarmSpeed.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout is set before initWidget looks up views, and the extras are read first so
        // every request has the device id and protocol.
        setContentView(R.layout.alarm_setter_layout);
        parserBundle();
        initWidget();
        initVal();

    }

    protected void sureExit()
    {
        toExit(0, null, true);
    }

    /**
     * When noCache runs, a query (status 0) fetches the current speed limits, and its reply
     * reaches refreshElRsp through netFinish.
     */
    @Override protected void noCache() {doSend(0);}

    @Override protected void hasCache()
    {

    }

    @Override protected void netRetry()
    {

    }

    @Override protected void netStart()
    {

    }

    @Override protected void netFinish()
    {
        onHttpFinish();
    }

    private void parserBundle()
    {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
            // When the extras are absent, these fields keep their inherited values, yet
            // procOnClick and doSend still compare m_szDevProtocol.
            this.m_szDevDid = bundle.getString("devDid");
            this.m_szDevProtocol = bundle.getString("devProtocol");
        }
    }

    private void initVal()
    {
        m_httpReq = new SvrRequestParams(this);
        m_httpRspHdlr = new ResponseHandler();
        // Both lists use the same unit label.
        String unit =  getString(R.string.alarm_speed_up_lable);
        // Index 1 is 40 and each later index adds 10, up to 200 at index 17.
        listSpeedUp = new String[]{getString(R.string.str_app_setting_push_switch_off),"40" + unit,"50" + unit,
                "60" + unit, "70" + unit , "80" + unit, "90" + unit, "100" + unit, "110" + unit,
                "120" + unit, "130" + unit, "140" + unit, "150" + unit,
                "160" + unit, "170" + unit, "180" + unit, "190" + unit, "200" + unit};

        // Index 1 is 5 and each later index adds 5, up to 35 at index 7.
        listSpeedDown = new String[]{getString(R.string.str_app_setting_push_switch_off),"5" + unit,"10" + unit,
                "15" + unit, "20" + unit, "25" + unit, "30" + unit, "35" + unit};
    }

    private void initWidget()
    {
        ((TextView)findViewById(R.id.app_items_textView_title)).setText(R.string.opt_alarm_all_type_speed);
        this.findViewById(R.id.app_items_imageButton_right).setVisibility(View.INVISIBLE);
        m_btnSubmitSp = ((Button)findViewById(R.id.commit_alarm));
        speedUp_rl = ((RelativeLayout)findViewById(R.id.alarm_up_rl));
        speedDown_rl = ((RelativeLayout)findViewById(R.id.alarm_down_rl));
        speedUp_val = ((TextView)findViewById(R.id.alarm_up_val));
        speedDown_val = ((TextView)findViewById(R.id.alarm_down_val));
        ((TextView)findViewById(R.id.alarm_name)).setText(R.string.alarm_type_speed);
        ((TextView)findViewById(R.id.alarm_up_txt)).setText(R.string.alarm_speed_up);
        ((TextView)findViewById(R.id.alarm_down_txt)).setText(R.string.alarm_speed_down);
        ((TextView)findViewById(R.id.alarm_notes_details)).setText(R.string.alarm_speed_notes);
        speedUp_rl.setOnClickListener(m_onClick);
        speedDown_rl.setOnClickListener(m_onClick);
        m_btnSubmitSp.setOnClickListener(m_onClick);
    }

    private void procOnClick(View v)
    {
        switch (v.getId())
        {
            case R.id.commit_alarm:
                // A protocol "1" device passes status 2 so that the settings reply leads on to
                // doSend(3).
                if(m_szDevProtocol.equals("1"))
                    this.doHyMySelf(2);
                else
                    doSend(1);
                break;
            case R.id.alarm_up_rl:
                // The current index is passed so the picker can show the present choice.
                launchItemSelector(listSpeedUp, getString(R.string.alarm_speed_up), request_dVal1, dVal1);
                break;
            case R.id.alarm_down_rl:
                launchItemSelector(listSpeedDown, getString(R.string.alarm_speed_down), request_dVal2, dVal2);
                break;
            default:
                break;
        }
    }

    /**
     * The entries go under "item", the title under "index" and the current selection under
     * "value"; the request code identifies the row when the result returns.
     */
    private void launchItemSelector(String[] data, String title, int requestCode, int curIndex)
    {
        Intent intent = new Intent(this, ItemSelector.class);

        Bundle bundle = new Bundle();
        bundle.putStringArray("item", data);
        bundle.putString("index", title);
        bundle.putInt("value", curIndex);

        intent.putExtras(bundle);
        this.toIntent(intent, true, requestCode, true);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only an OK result is applied: the returned "value" replaces one index and keeps the
        // other, defaulting to the current index if the extra is missing.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case request_dVal1:
                    valSet(data.getIntExtra("value", dVal1), dVal2);
                    break;
                case request_dVal2:
                    valSet(dVal1, data.getIntExtra("value", dVal2));
                    break;
                default:
                    break;
            }
        }
    }

    private void doHyMySelf(int updateType)
    {
        // The status passed in decides how onHttpFinish treats the reply, and procOnClick always
        // passes 2.
        m_ihttpStatus = updateType;
        m_httpReq.setTimeOut(45);
        m_httpReq.cancelRequests();
        m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, "MYSELF", "5", m_httpRspHdlr);
        loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
    }

    /**
     * Keeps only the digits of an entry and returns "0" when none remain; for example, "80" plus a
     * label without digits yields "80".
     */
    private String regVal(String val)
    {
        String regEx="[^0-9]";
        Pattern p = Pattern.compile(regEx);
        String s = p.matcher(val).replaceAll("").trim();
        return "".equals(s) ? "0" : s;
    }

    // httpStatus: 0 query, 1 set, 3 set with the device password read by doHyMySelf
    private void doSend(int httpStatus)
    {
        String szCmdId = "";
        String szCmd = "";
        String szLogCmd = null;
        String szSpeedUp = regVal(listSpeedUp[dVal1]);
        String szSpeedDown = regVal(listSpeedDown[dVal2]);
        int resId = R.string.str_app_main_in_sending;
        m_httpReq.cancelRequests();
        // The status is stored before sending so that onHttpFinish treats the reply correctly.
        m_ihttpStatus = httpStatus;
        // A protocol "1" device is queried like the others (status 0), and sets with its password.
        if(m_szDevProtocol.equals("1") && 0 != httpStatus)
        {
            szCmdId = "5";
            if(3 == httpStatus)
            {
                // For example, an upper limit of 80 with a lower limit of 10 sends
                // SPEED,<password>,10,80 under command id "5".
                szCmd = "SPEED," + m_DplHyMySelf.val4key("Password") + "," + szSpeedDown + "," + szSpeedUp;
                // the device password is masked in the log
                szLogCmd = "SPEED,***," + szSpeedDown + "," + szSpeedUp;
            }
            else
            {
                throw new IllegalStateException("httpStatus = " + httpStatus);
            }

        }else if (m_szDevProtocol.equals("3")||m_szDevProtocol.equals("4")||m_szDevProtocol.equals("1"))
        {
            szCmdId = "9";
            if(1 == httpStatus)
            {
                // The same choices give "SPEED,10,80#" under command id "9"; protocol "1" reaches
                // this branch only for a query.
                szCmd = "SPEED," + szSpeedDown + "," + szSpeedUp + "#";
            }
            else if(0 == httpStatus)
            {
               resId = R.string.str_app_main_in_qureying;
               szCmd = "SPEED?";
            }
            else
            {
                throw new IllegalStateException("httpStatus = " + httpStatus);
            }
        }

        m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, szCmd, szCmdId, m_httpRspHdlr);
        Log.i(TAG, "httpStatus = " + m_ihttpStatus + ", CmdId = " + szCmdId + ", Cmd = " + (szLogCmd != null ? szLogCmd : szCmd));
        loadingDialogShow(getString(resId), false);
    }

    private void refreshElRsp(int httpStatus)
    {
        // The reply is expected to hold SPEED as "lower,upper"; a reply without that key or
        // without exactly two parts leaves the screen unchanged.
        DevPairList elDpl = new DevPairList(this.m_szResponse);
        if(httpStatus == 0)
        {
            // These locals shadow the fields, so a "0" or an unmatched value resets that choice to
            // index 0.
            int dVal1 = 0;
            int dVal2 = 0;
            String szVal = elDpl.val4key("SPEED");
            if (null != szVal)
            {
                String[] aryAttrs = szVal.split(",");
                if (null != aryAttrs && 2 == aryAttrs.length)
                {
                    // Appending a dot when none is present lets substring up to the first dot drop
                    // any fraction; for example, "80.5" and "80" both become "80".
                    aryAttrs[0] = aryAttrs[0].contains(".") ? aryAttrs[0] : aryAttrs[0] + ".";
                    aryAttrs[1] = aryAttrs[1].contains(".") ? aryAttrs[1] : aryAttrs[1] + ".";
                    if(!"0".equals(aryAttrs[1].substring(0,aryAttrs[1].indexOf("."))))
                    {
                        // The upper limit is the second part, and the search starts at 1 to skip
                        // the off entry; the first entry containing the number wins.
                        for(int i = 1;i < listSpeedUp.length;i++)
                        {
                            if(listSpeedUp[i].contains(aryAttrs[1].substring(0,aryAttrs[1].indexOf("."))))
                            {
                                dVal1 = i;
                                break;
                            }
                        }
                    }
                    if(!"0".equals(aryAttrs[0].substring(0,aryAttrs[0].indexOf("."))))
                    {
                        for(int i = 0;i < listSpeedDown.length;i++)
                        {
                            if(listSpeedDown[i].contains(aryAttrs[0].substring(0,aryAttrs[0].indexOf("."))))
                            {
                                dVal2 = i;
                                break;
                            }
                        }
                    }
                    valSet(dVal1, dVal2);
                }
            }
        }
    }

    /**
     * No controls depend on these indexes here; only the two labels change.
     */
    private void valSet(int dVal1, int dVal2)
    {
        this.dVal1 = dVal1;
        this.dVal2 = dVal2;
        this.speedUp_val.setText(listSpeedUp[dVal1]);
        this.speedDown_val.setText(listSpeedDown[dVal2]);
    }

    private void onHttpFinish()
    {
        // the device settings reply carries the device password
        if (2 != m_ihttpStatus)
        {
            Log.i(TAG, "m_szResponse = " + this.m_szResponse);
        }
        loadingDialogDismiss();
        // For status 2, an unparseable settings reply shows a failure, and a valid one continues
        // with the password set.
        if(2 == m_ihttpStatus)
        {
            m_DplHyMySelf = new DevPairListHongyuan(m_szResponse);
            if(!m_DplHyMySelf.isValidParser()) {
                showErrDlg(getString(R.string.str_msgdlg_set_fail));
            } else {
                doSend(3);
            }
        }
        else if(3 == m_ihttpStatus)
        {
            // Success means the reply contains "OK" anywhere.
            if (this.m_szResponse.contains("OK"))
            {
                showTipDlg(getString(R.string.str_msgdlg_set_ok));
            }
            else
            {
                showErrDlg(getString(R.string.str_msgdlg_set_fail));
            }
        }
        else if(0 == m_ihttpStatus)
        {
            // A query reply updates both selections and labels.
            refreshElRsp(0);
        }
        else if(1 == m_ihttpStatus)
        {
            if (this.m_szResponse.contains("OK"))
            {
                showTipDlg(getString(R.string.str_msgdlg_set_ok));
            }
            else
            {
                showErrDlg(getString(R.string.str_msgdlg_set_fail));
            }
        }
    }
}
