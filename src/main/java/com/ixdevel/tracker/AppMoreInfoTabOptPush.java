/*
 * Lets the user view and change which alarm push notifications a tracker device sends. It fetches
 * the current flags from a server, shows them as switches, and posts edits back. Launch extras
 * supply the device id and an optional model capability set, which onCreate reads before building
 * widgets so the first Refresh can hide rows and clear flags the model lacks. The first window
 * focus and the right button each start a query, and the commit button posts m_devPush as JSON.
 * Both requests share one handler, m_szResponse and m_ihttpStatus, so the code relies on one
 * request finishing before the next starts.
 */
package com.ixdevel.tracker;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evraRex.SvrRequestParams;
import com.util.DevFunSet;
import com.util.DevPush;
import com.util.Tools;
import com.widget.SwitchView;

public class AppMoreInfoTabOptPush extends AppBaseActivity{
    /**
     * Built in initVal; issues both the get and set push requests, each reporting to m_rspHdlr.
     */
    private SvrRequestParams    m_httpReq               = null;
    /**
     * Raw body of the latest request; onStart seeds it with the failure marker, so it keeps that
     * marker unless onSuccess replaces it.
     */
    private String 				m_szResponse			= null;
    /**
     * Which request is in flight; set right after the call is issued and read in onHttpFinish to
     * pick the log file, the messages and the parsing branch.
     */
    private int                 m_ihttpStatus           = 0;
    /**
     * Values for m_ihttpStatus; its initial 0 equals PUSH_GET.
     */
    private final int			PUSH_GET				= 0;
    private final int			PUSH_SET				= 1;

    /**
     * Cleared on the first focus gain so the automatic query runs only once per activity instance.
     */
    private boolean				m_bFirst				= true;
    private String 				m_szDevDid 				= "";
    private String				m_szDevProtocol			= "";
    /**
     * Model capabilities from the modelFun extra; stays null when the extra is absent or fails to
     * parse, and then Refresh shows every flag as stored.
     */
    private DevFunSet           m_devFunSet             = null;

    /**
     * Whole rows, whose visibility Refresh sets when a model capability set is known.
     */
    private RelativeLayout      m_rlSos                 = null;
    private RelativeLayout      m_rlMotion              = null;
    private RelativeLayout      m_rlPowerShut           = null;
    private RelativeLayout      m_rlBatteryLow          = null;
    private RelativeLayout      m_rlCrash               = null;
    private RelativeLayout      m_rlFall                = null;
    private RelativeLayout      m_rlSpeed               = null;
    private RelativeLayout      m_rlFence               = null;
    private RelativeLayout      m_rlShift               = null;
    private RelativeLayout      m_rlTravel              = null;
    private RelativeLayout		m_rlAccOff				= null;
    private RelativeLayout		m_rlAccOn				= null;

    /**
     * Placeholder containers that each receive one SwitchView built in code.
     */
    private LinearLayout        m_llSos                 = null;
    private LinearLayout        m_llMotion              = null;
    private LinearLayout        m_llPowerShut           = null;
    private LinearLayout        m_llBatteryLow          = null;
    private LinearLayout        m_llCrash               = null;
    private LinearLayout        m_llFall                = null;
    private LinearLayout        m_llSpeed               = null;
    private LinearLayout        m_llFence               = null;
    private LinearLayout        m_llShift               = null;
    private LinearLayout        m_llTravel              = null;
    private LinearLayout		m_llAccOff				= null;
    private LinearLayout		m_llAccOn				= null;

    /**
     * One switch per push type; each writes its state straight into m_devPush.
     */
    private SwitchView          m_svSos                 = null;
    private SwitchView          m_svMotion              = null;
    private SwitchView          m_svPowerShut           = null;
    private SwitchView          m_svBatteryLow          = null;
    private SwitchView          m_svCrash               = null;
    private SwitchView          m_svFall                = null;
    private SwitchView          m_svSpeed               = null;
    private SwitchView          m_svFence               = null;
    private SwitchView          m_svShift               = null;
    private SwitchView          m_svTravel              = null;
    private SwitchView	        m_svAccOff				= null;
    private SwitchView	        m_svAccOn				= null;

    private ImageButton         m_btnLeft               = null;
    private ImageButton         m_btnRight              = null;
    private Button              m_btnCommit             = null;
    /**
     * Working copy of the push flags: replaced by a successful query, edited by the switches and
     * serialized by setPush.
     */
    private DevPush             m_devPush               = null;

    private final String TAG = AppMoreInfoTabOptPush.class.getSimpleName();

    /**
     * Shared by both requests; the outcome is decided only in onFinish, from whatever m_szResponse
     * holds by then.
     */
    private AsyncHttpResponseHandler m_rspHdlr = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            // Preset marker so a failed request, whose onFailure stores nothing, is reported as a
            // failure.
            m_szResponse = "OPT_HTTP_ON_FAILURE";
        }

        @Override
        public void onSuccess(String response) {
            m_szResponse = response;
        }

        @Override
        public void onFailure(Throwable e, String response) {}

        @Override
        public void onFinish() {
            // Runs after both success and failure, so dialog dismissal and result handling happen
            // once per request.
            onHttpFinish();
        }
    };

    private View.OnClickListener m_onClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            procOnClick(v);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_more_info_tab_opt_sub_push);
        // Order matters: parserBundle sets m_devFunSet and initVal creates m_devPush before
        // initWidget, whose Refresh reads both.
        parserBundle();
        initVal();
        initWidget();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The query waits for the first focus gain rather than running in onCreate; later focus
        // changes don't query again.
        if (hasFocus && m_bFirst) {
            m_bFirst = false;
            getPush();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean isConsumed = true;
        Log.i(TAG, "onKeyUp("+keyCode+")");
        // A back release that was not canceled leaves through toExit and is consumed; any other
        // key goes to the base class.
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled())
            toExit(0, null, true);
        else
            isConsumed = super.onKeyUp(keyCode, event);
        return isConsumed;
    }

    private void parserBundle() {
        // With no extras the device id and protocol stay empty and m_devFunSet stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            return;
        m_szDevDid = bundle.getString("devDid");
        m_szDevProtocol = bundle.getString("devProtocol");
        // modelFun carries JSON object text; a JSONException is only printed, leaving m_devFunSet
        // null so no flag is masked.
        if (bundle.containsKey("modelFun")) {
            try {
                String szFun = bundle.getString("modelFun");
                m_devFunSet = new DevFunSet(JSON.parseObject(szFun));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initVal() {
        m_httpReq = new SvrRequestParams(this);
        m_devPush = new DevPush();
    }

    private void initWidget(){
        m_btnLeft = (ImageButton)findViewById(R.id.opt_sub_push_imageButton_left);
        m_btnRight = (ImageButton)findViewById(R.id.opt_sub_push_imageButton_right);
        m_btnCommit = (Button)findViewById(R.id.opt_sub_push_button_commit);
        m_btnLeft.setOnClickListener(m_onClick);
        m_btnRight.setOnClickListener(m_onClick);
        m_btnCommit.setOnClickListener(m_onClick);

        m_rlSos         = (RelativeLayout)findViewById(R.id.opt_sub_push_type_sos);
        m_rlMotion      = (RelativeLayout)findViewById(R.id.opt_sub_push_type_motion);
        m_rlPowerShut   = (RelativeLayout)findViewById(R.id.opt_sub_push_type_power_shut);
        m_rlBatteryLow  = (RelativeLayout)findViewById(R.id.opt_sub_push_type_battery_low);
        m_rlCrash       = (RelativeLayout)findViewById(R.id.opt_sub_push_type_crash);
        m_rlFall        = (RelativeLayout)findViewById(R.id.opt_sub_push_type_fall);
        m_rlSpeed       = (RelativeLayout)findViewById(R.id.opt_sub_push_type_speed);
        m_rlFence       = (RelativeLayout)findViewById(R.id.opt_sub_push_type_fence);
        m_rlShift       = (RelativeLayout)findViewById(R.id.opt_sub_push_type_shift);
        m_rlTravel      = (RelativeLayout)findViewById(R.id.opt_sub_push_type_travel);
        m_rlAccOff      = (RelativeLayout)findViewById(R.id.opt_sub_push_type_acc_off);
        m_rlAccOn       = (RelativeLayout)findViewById(R.id.opt_sub_push_type_acc_on);

        m_llSos         = (LinearLayout)findViewById(R.id.opt_sub_push_type_sos_ll);
        m_llMotion      = (LinearLayout)findViewById(R.id.opt_sub_push_type_motion_ll);
        m_llPowerShut   = (LinearLayout)findViewById(R.id.opt_sub_push_type_power_shut_ll);
        m_llBatteryLow  = (LinearLayout)findViewById(R.id.opt_sub_push_type_battery_low_ll);
        m_llCrash       = (LinearLayout)findViewById(R.id.opt_sub_push_type_crash_ll);
        m_llFall        = (LinearLayout)findViewById(R.id.opt_sub_push_type_fall_ll);
        m_llSpeed       = (LinearLayout)findViewById(R.id.opt_sub_push_type_speed_ll);
        m_llFence       = (LinearLayout)findViewById(R.id.opt_sub_push_type_fence_ll);
        m_llShift       = (LinearLayout)findViewById(R.id.opt_sub_push_type_shift_ll);
        m_llTravel      = (LinearLayout)findViewById(R.id.opt_sub_push_type_travel_ll);
        m_llAccOff      = (LinearLayout)findViewById(R.id.opt_sub_push_type_acc_off_ll);
        m_llAccOn       = (LinearLayout)findViewById(R.id.opt_sub_push_type_acc_on_ll);

        // Switches are made in code and added to the placeholder layouts, one per push type.
        m_svSos         = new SwitchView(this);
        m_svMotion      = new SwitchView(this);
        m_svPowerShut   = new SwitchView(this);
        m_svBatteryLow  = new SwitchView(this);
        m_svCrash       = new SwitchView(this);
        m_svFall        = new SwitchView(this);
        m_svSpeed       = new SwitchView(this);
        m_svFence       = new SwitchView(this);
        m_svShift       = new SwitchView(this);
        m_svTravel      = new SwitchView(this);
        m_svAccOff      = new SwitchView(this);
        m_svAccOn       = new SwitchView(this);

        m_llSos.addView(m_svSos);
        m_llMotion.addView(m_svMotion);
        m_llPowerShut.addView(m_svPowerShut);
        m_llBatteryLow.addView(m_svBatteryLow);
        m_llCrash.addView(m_svCrash);
        m_llFall.addView(m_svFall);
        m_llSpeed.addView(m_svSpeed);
        m_llFence.addView(m_svFence);
        m_llShift.addView(m_svShift);
        m_llTravel.addView(m_svTravel);
        m_llAccOff.addView(m_svAccOff);
        m_llAccOn.addView(m_svAccOn);

        // This first Refresh runs before the listeners below are set, so its setChecked pass
        // happens with no listener attached; m_devPush is still a fresh DevPush here.
        Refresh();

        // Each listener mirrors a toggle into m_devPush only; nothing is sent until the commit
        // button calls setPush.
        m_svSos.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                m_devPush.Sos(isChecked);
            }
        });
        m_svMotion.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                m_devPush.Motion(isChecked);
            }
        });
        m_svPowerShut.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                m_devPush.PowerShut(isChecked);
            }
        });
        m_svBatteryLow.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                m_devPush.BatteryLow(isChecked);
            }
        });
        m_svCrash.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                m_devPush.Crash(isChecked);
            }
        });
        m_svFall.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                m_devPush.Fall(isChecked);
            }
        });
        m_svSpeed.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                m_devPush.Speed(isChecked);
            }
        });
        m_svFence.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                m_devPush.Fence(isChecked);
            }
        });
        m_svShift.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                m_devPush.Shift(isChecked);
            }
        });
        m_svTravel.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                m_devPush.Travel(isChecked);
            }
        });
        m_svAccOff.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                m_devPush.AccOff(isChecked);
            }
        });
        m_svAccOn.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                m_devPush.AccOn(isChecked);
            }
        });
    }

    /**
     * Runs once from initWidget before any reply and again after each successful query; the
     * masking below rewrites m_devPush itself, so a later setPush sends the masked flags.
     */
    private void Refresh() {
        // With a known model, only ACC-related rows are shown and unsupported push types are cleared
        if (m_devFunSet != null) {
            m_rlSos.setVisibility(View.GONE);
            m_rlMotion.setVisibility(View.GONE);
            m_rlPowerShut.setVisibility(View.GONE);
            m_rlBatteryLow.setVisibility(View.GONE);
            m_rlCrash.setVisibility(View.GONE);
            m_rlFall.setVisibility(View.GONE);
            m_rlSpeed.setVisibility(View.GONE);
            m_rlFence.setVisibility(View.GONE);
            m_rlShift.setVisibility(View.GONE);
            // Travel and both ACC rows depend on the single m_bAcc capability.
            m_rlTravel.setVisibility(m_devFunSet.m_bAcc ? View.VISIBLE : View.GONE);
            m_rlAccOff.setVisibility(m_devFunSet.m_bAcc ? View.VISIBLE : View.GONE);
            m_rlAccOn.setVisibility(m_devFunSet.m_bAcc ? View.VISIBLE : View.GONE);

            // Each stored flag is ANDed with its capability. For example, Sos true with
            // m_bAlarmSos false becomes false, while Sos false stays false whatever the model
            // allows. Shift has no capability check here, so its stored value passes through
            // unchanged.
            m_devPush.Sos(m_devPush.Sos() && m_devFunSet.m_bAlarmSos);
            m_devPush.Motion(m_devPush.Motion() && m_devFunSet.m_bAlarmVib);
            m_devPush.PowerShut(m_devPush.PowerShut() && m_devFunSet.m_bBrk);
            m_devPush.BatteryLow(m_devPush.BatteryLow() && m_devFunSet.m_bBattery);
            m_devPush.Crash(m_devPush.Crash() && m_devFunSet.m_bAlarmCollide);
            m_devPush.Fall(m_devPush.Fall() && m_devFunSet.m_bAlarmFall);
            m_devPush.Speed(m_devPush.Speed() && m_devFunSet.m_bAlarmSpeed);
            m_devPush.Fence(m_devPush.Fence() && m_devFunSet.m_bAlarmFence);
            m_devPush.Travel(m_devPush.Travel() && m_devFunSet.m_bAcc);
            m_devPush.AccOff(m_devPush.AccOff() && m_devFunSet.m_bAcc);
            m_devPush.AccOn(m_devPush.AccOn() && m_devFunSet.m_bAcc);
        }

        // The switches always end up reflecting m_devPush after any masking above.
        m_svSos.setChecked(m_devPush.Sos());
        m_svMotion.setChecked(m_devPush.Motion());
        m_svPowerShut.setChecked(m_devPush.PowerShut());
        m_svBatteryLow.setChecked(m_devPush.BatteryLow());
        m_svCrash.setChecked(m_devPush.Crash());
        m_svFall.setChecked(m_devPush.Fall());
        m_svSpeed.setChecked(m_devPush.Speed());
        m_svFence.setChecked(m_devPush.Fence());
        m_svShift.setChecked(m_devPush.Shift());
        m_svTravel.setChecked(m_devPush.Travel());
        m_svAccOff.setChecked(m_devPush.AccOff());
        m_svAccOn.setChecked(m_devPush.AccOn());
    }

    private void getPush() {
        // Shows the querying dialog, which onHttpFinish dismisses when the request ends.
        loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);
        // Uses the logged-in user name from the app config and the device id from the launch
        // extras.
        m_httpReq.ahcToGetPush(m_app.m_cfg.login_szUsr, m_szDevDid, m_rspHdlr);
        m_ihttpStatus = PUSH_GET;
    }

    private void setPush() {
        loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
        // The posted body is the JSON from m_devPush, holding the switch edits made since the last
        // Refresh.
        Log.i(TAG, "json = " + m_devPush.toJson());
        m_httpReq.ahcToSetPush(m_app.m_cfg.login_szUsr, m_szDevDid, m_devPush.toJson(), m_rspHdlr);
        m_ihttpStatus = PUSH_SET;
    }

    /**
     * Left exits and commit sends the current flags. Right queries the server again, and a
     * successful reply replaces m_devPush, so switch edits not yet committed are lost.
     */
    private void procOnClick(View v) {
        switch (v.getId()) {
            case R.id.opt_sub_push_imageButton_left:
                toExit(0, null, true);
                break;
            case R.id.opt_sub_push_imageButton_right:
                getPush();
                break;
            case R.id.opt_sub_push_button_commit:
                setPush();
                break;
            default:
                break;
        }
    }

    private void onHttpFinish() {

        // The raw response, including the failure marker, is saved to GetPush.json or SetPush.json
        // under the log path before any checks.
        loadingDialogDismiss();
        if( m_ihttpStatus == PUSH_GET )
            Tools.saveFile(Tools.getLogPath() + "GetPush.json", m_szResponse);
        else
            Tools.saveFile(Tools.getLogPath() + "SetPush.json", m_szResponse);

        // An empty body or the marker left by onStart means no usable reply; the message shown
        // depends on which request ended.
        if (0 == m_szResponse.length() || m_szResponse.equals("OPT_HTTP_ON_FAILURE")) {
            if (m_ihttpStatus == PUSH_GET)
                showTipDlg(getString(R.string.str_msgdlg_splash_query_fail));
            else
                showTipDlg(getString(R.string.str_msgdlg_set_fail));
        }
        else {
            // A body mentioning 404.htm is treated as a missing server page and is not parsed.
            if (m_szResponse.contains("404.htm")) {
                showTipDlg(getString(R.string.str_msgdlg_php_not_exist));
            }else {
                try {
                    JSONObject json = JSON.parseObject(m_szResponse);
                    // err defaults to 1, so a reply without err counts as a failure, and only err
                    // 0 is success. For a query, a body with err 0 but no push key still shows the
                    // refresh failure dialog.
                    int err = 1;
                    if (json.containsKey("err")) err = json.getIntValue("err");
                    if( m_ihttpStatus == PUSH_GET ) {
                        if( err == 0 ){
                            if( json.containsKey("push") ) {
                                // push is read as a string and handed to DevPush, then Refresh
                                // reapplies model masking and updates the switches.
                                m_devPush = new DevPush(json.getString("push"));
                                Refresh();
                                Toast.makeText(this, R.string.str_app_fragment_info_tab_opt_refresh_succeed, Toast.LENGTH_SHORT).show();
                            }
                            else
                                showTipDlg(getString(R.string.str_app_main_device_list_refresh_fail));
                        }
                        else{
                            showTipDlg(getString(R.string.str_app_main_device_list_refresh_fail));
                        }
                    }
                    else{
                        // For a set, success depends only on err being 0; nothing else in the
                        // reply is used.
                        if( err == 0 ){
                            showTipDlg(getString(R.string.str_msgdlg_set_ok));
                        }
                        else
                            showErrDlg(getString(R.string.str_msgdlg_set_fail));
                    }
                } catch (JSONException e) {
                    // Unparsable JSON only prints the stack trace and shows no dialog; the loading
                    // dialog has already been dismissed above.
                    e.printStackTrace();
                }
            }
        }
    }
}
