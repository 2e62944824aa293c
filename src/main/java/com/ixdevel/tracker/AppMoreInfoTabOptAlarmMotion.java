/*
 * Lets the user set a device's motion alarm as a sensitivity level and a duration, each picked
 * from a fixed list shown in ItemSelector. The fields dVal1 and dVal2 hold the chosen indexes into
 * listSensitivity and listDuration, and valSet stores them and refreshes the two value labels.
 * Requests go through m_httpReq, and m_ihttpStatus records which reply is awaited; netFinish
 * passes each reply to onHttpFinish, which branches on that status. For protocol "1", a save first
 * fetches the device settings (status 2) and then sends the command with the device password
 * (status 3); other protocols send the set directly (status 1).
 */
package com.ixdevel.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevPairList;
import com.taltarex.DevPairListHongyuan;

import java.util.regex.Pattern;

public class AppMoreInfoTabOptAlarmMotion extends BaseCmdCacheActivity
{
    private View.OnClickListener m_onClick = new View.OnClickListener() {
        public void onClick(View v) {
            procOnClick(v);
        }
    };
    /**
     * These are the display texts for the two pickers, and regVal turns a chosen entry back into
     * the number sent to the device.
     */
    private String[] listSensitivity;
    private String[] listDuration;
    /**
     * This is the selected sensitivity index, where 0 is the off entry; it also decides whether
     * the duration row is enabled.
     */
    private int dVal1 = 0;
    private int dVal2 = 0;
    /**
     * These request codes come back in onActivityResult and tell which row's picker returned.
     */
    private final int request_dVal1 = 1;
    private final int request_dVal2 = 2;
    private SvrRequestParams m_httpReq = null;
    /**
     * This holds the parsed reply to the MYSELF fetch; onHttpFinish sets it before doSend(3) reads
     * its Password value.
     */
    private DevPairListHongyuan m_DplHyMySelf = null;
    private RelativeLayout m_sensitivity = null;
    private RelativeLayout m_duration = null;
    private TextView sensitivity_val = null;
    private TextView duration_val = null;
    private ImageView bottom_right = null;
    private TextView duration_txt = null;
    private Button m_btnSubmitMo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must exist before initWidget looks up views, and the extras are read first so
        // the device id and protocol are set before any request.
        setContentView(R.layout.alarm_setter_layout);
        parserBundle();
        initWidget();
        initVal();
    }

    protected void sureExit() {
        toExit(0, null, true);
    }

    /**
     * When noCache runs, a query (status 0) fetches the current motion settings, and its reply
     * reaches refreshElRsp through netFinish.
     */
    @Override protected void noCache() {doSend(0); }
    @Override protected void hasCache() {}
    @Override protected void netRetry() {}
    @Override protected void netStart() {}
    @Override protected void netFinish() {onHttpFinish();}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean bRet = true;
        Log.i(TAG, "onKeyUp(" + keyCode + ")");

        // A back-key release that was not cancelled leaves through toExit and is consumed; every
        // other key goes to the base class.
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
            toExit(0, null, true);
        } else {
            bRet = super.onKeyUp(keyCode, event);
        }
        return bRet;
    }

    private void parserBundle() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // When the extras are absent, these fields keep their inherited values, yet
            // procOnClick and doSend still compare m_szDevProtocol with "1", "3" and "4".
            this.m_szDevDid = bundle.getString("devDid");
            this.m_szDevProtocol = bundle.getString("devProtocol");
        }
    }

    private void initVal()
    {
        // The handler and request object must exist before noCache or a click can send anything.
        m_httpRspHdlr = new ResponseHandler();
        m_httpReq = new SvrRequestParams(this);

        // Index 0 is the off text, and indexes 1 to 9 carry levels 1 to 9, so the index equals the
        // level that is sent.
        listSensitivity = new String[] {
            getString(R.string.str_app_setting_push_switch_off),
            "1" + getString(R.string.alarm_motion_sensitivity_lable),
            "2" + getString(R.string.alarm_motion_sensitivity_lable),
            "3" + getString(R.string.alarm_motion_sensitivity_lable),
            "4" + getString(R.string.alarm_motion_sensitivity_lable),
            "5" + getString(R.string.alarm_motion_sensitivity_lable),
            "6" + getString(R.string.alarm_motion_sensitivity_lable),
            "7" + getString(R.string.alarm_motion_sensitivity_lable),
            "8" + getString(R.string.alarm_motion_sensitivity_lable),
            "9" + getString(R.string.alarm_motion_sensitivity_lable)
        };

        // These are nine durations with no off entry: index 0 is 1, index 3 is 10 and index 8 is
        // 60.
        listDuration = new String[] {
            "1"  + getString(R.string.alarm_motion_duration_lable),
            "3"  + getString(R.string.alarm_motion_duration_lable),
            "5"  + getString(R.string.alarm_motion_duration_lable),
            "10" + getString(R.string.alarm_motion_duration_lable),
            "20" + getString(R.string.alarm_motion_duration_lable),
            "30" + getString(R.string.alarm_motion_duration_lable),
            "40" + getString(R.string.alarm_motion_duration_lable),
            "50" + getString(R.string.alarm_motion_duration_lable),
            "60" + getString(R.string.alarm_motion_duration_lable)
        };
    }

    private void initWidget()
    {
        ((TextView) findViewById(R.id.app_items_textView_title)).setText(R.string.opt_alarm_all_type_motion);
        this.findViewById(R.id.app_items_imageButton_right).setVisibility(View.INVISIBLE);
        m_sensitivity = ((RelativeLayout) findViewById(R.id.alarm_up_rl));
        m_duration = ((RelativeLayout) findViewById(R.id.alarm_down_rl));
        sensitivity_val = ((TextView) findViewById(R.id.alarm_up_val));
        duration_val = ((TextView) findViewById(R.id.alarm_down_val));
        bottom_right = ((ImageView) findViewById(R.id.bottom_right_image));
        duration_txt = ((TextView) findViewById(R.id.alarm_down_txt));
        m_btnSubmitMo = ((Button) findViewById(R.id.commit_alarm));
        // Both rows open pickers and the button saves; all three are handled in procOnClick.
        m_sensitivity.setOnClickListener(m_onClick);
        m_duration.setOnClickListener(m_onClick);
        m_btnSubmitMo.setOnClickListener(m_onClick);
    }

    private void procOnClick(View v) {
        switch (v.getId()) {
        case R.id.commit_alarm:
            // A protocol "1" device saves in two requests that start with the settings fetch,
            // while other devices set in one.
            if(m_szDevProtocol.equals("1"))
                this.doHyMySelf();
            else
                doSend(1);
            break;
        case R.id.alarm_up_rl:
            // The current index is passed so the picker can show the present choice.
            launchItemSelector(listSensitivity, getString(R.string.alarm_motion_sensitivity), request_dVal1, dVal1);
            break;
        case R.id.alarm_down_rl:
            launchItemSelector(listDuration, getString(R.string.alarm_motion_duration), request_dVal2, dVal2);
            break;
        default:
            break;
        }
        Log.i(TAG, "procOnClick(" + v.getId() + ")");
    }

    /**
     * The entries go under "item", the title under "index" and the current selection under
     * "value"; requestCode comes back to onActivityResult to identify the row.
     */
    private void launchItemSelector(String[] data, String title, int requestCode, int curIndex) {
        Intent intent = new Intent(this, ItemSelector.class);

        Bundle bundle = new Bundle();
        bundle.putStringArray("item", data);
        bundle.putString("index", title);
        bundle.putInt("value", curIndex);

        intent.putExtras(bundle);
        this.toIntent(intent, true, requestCode, true);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result is applied: the returned "value" replaces one index and keeps the
        // other, falling back to the current index if the extra is missing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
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

    private void doHyMySelf()
    {
        // Status 2 marks this reply as the settings fetch, so onHttpFinish parses it and continues
        // with doSend(3) instead of reporting a result.
        m_ihttpStatus = 2;
        m_httpReq.setTimeOut(45);
        // Any pending request is cancelled before this one is sent with a 45 timeout.
        m_httpReq.cancelRequests();
        m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, "MYSELF", "5", m_httpRspHdlr);
        loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
    }

    /**
     * Keeps only the digits of an entry and returns "0" when none remain; for example, "5" plus a
     * label without digits yields "5".
     */
    private String regVal(String val){
        String regEx="[^0-9]";
        Pattern p = Pattern.compile(regEx);
        String b=p.matcher(val).replaceAll("").trim();
        return "".equals(b)?"0":b;
    }

    // httpStatus: 0 query, 1 set, 3 set with the device password read by doHyMySelf
    private void doSend(int httpStatus)
    {
        String szCmdId = "";
        String szCmd = "";
        String szLogCmd = null;
        // Both numbers are derived from the current indexes even for a query, which does not use
        // them.
        String szSen = regVal(listSensitivity[dVal1]);
        String szDuration = regVal(listDuration[dVal2]);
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
                // For example, sensitivity 3 with duration 10 sends MOTION,<password>,3,10 under
                // command id "5".
                szCmd = "MOTION," + m_DplHyMySelf.val4key("Password") + "," + szSen + "," + szDuration;
                // the device password is masked in the log
                szLogCmd = "MOTION,***," + szSen + "," + szDuration;
            }
            else
            {
                throw new IllegalStateException("httpStatus = " + httpStatus);
            }
        }
        else if (m_szDevProtocol.equals("3")||m_szDevProtocol.equals("4")||m_szDevProtocol.equals("1"))
        {
            szCmdId = "9";
            if(1 == httpStatus)
            {
                // For example, sensitivity 3 with duration 10 gives "MOTION,3,10#" under command
                // id "9".
                szCmd = "MOTION," + szSen + "," + szDuration + "#";
            }
            else if(0 == httpStatus)
            {
                resId = R.string.str_app_main_in_qureying;
                szCmd = "MOTION?";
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
        // The reply is expected to hold MOTION as two comma-separated numbers, sensitivity then
        // duration; a reply without that key or without exactly two parts leaves the screen
        // unchanged.
        DevPairList elDpl = new DevPairList(this.m_szResponse);
        if(httpStatus == 0)
        {
            // These locals shadow the fields, so a "0" or an unmatched number resets that choice
            // to index 0 when valSet runs.
            int dVal1 = 0;
            int dVal2 = 0;
            String szVal = elDpl.val4key("MOTION");
            if (null != szVal)
            {
                String[] aryAttrs = szVal.split(",");
                if (null != aryAttrs && 2 == aryAttrs.length)
                {
                    if(!"0".equals(aryAttrs[0]))
                    {
                        // The search starts at 1 to skip the off entry, and the first entry whose
                        // text contains the number wins; for example, "3" picks index 3.
                        for(int i = 1;i < listSensitivity.length;i++)
                        {
                            if(listSensitivity[i].contains(aryAttrs[0]))
                            {
                                dVal1 = i;
                                break;
                            }
                        }
                    }
                    if(!"0".equals(aryAttrs[1]))
                    {
                        for(int i = 0;i < listDuration.length;i++)
                        {
                            if(listDuration[i].contains(aryAttrs[1]))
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

    private void valSet(int dVal1, int dVal2)
    {
        this.dVal1 = dVal1;
        this.dVal2 = dVal2;
        // The duration row's state follows the new sensitivity before the labels are written.
        setDurationClickable(dVal1);
        this.sensitivity_val.setText(listSensitivity[dVal1]);
        this.duration_val.setText(listDuration[dVal2]);
    }

    private void setDurationClickable(int dVal1)
    {
        // With sensitivity off, the duration row ignores clicks, its label turns gray and its
        // arrow hides, while the stored duration index is kept.
        if(dVal1 == 0)
        {
            m_duration.setClickable(false);
            duration_txt.setTextColor(getResources().getColor(R.color.gray));
            bottom_right.setVisibility(View.INVISIBLE);
        }
        else
        {
            m_duration.setClickable(true);
            duration_txt.setTextColor(getResources().getColor(R.color.black));
            bottom_right.setVisibility(View.VISIBLE);
        }

    }

    private void onHttpFinish()
    {
        // the device settings reply carries the device password
        if (2 != m_ihttpStatus)
        {
            Log.i(TAG, "m_szResponse = " + this.m_szResponse);
        }
        loadingDialogDismiss();
        // For status 2, an unparseable settings reply ends the save with a failure tip, and a
        // valid one continues with the password set.
        if(2 == m_ihttpStatus)
        {
            m_DplHyMySelf = new DevPairListHongyuan(m_szResponse);
            if(!m_DplHyMySelf.isValidParser()) {
                showTipDlg(getString(R.string.str_msgdlg_set_fail));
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
                showTipDlg(getString(R.string.str_msgdlg_set_fail));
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
                // A failed direct set shows an error dialog, whereas a failed status 3 set shows a
                // tip dialog.
                showErrDlg(getString(R.string.str_msgdlg_set_fail));
            }
        }
    }
}
