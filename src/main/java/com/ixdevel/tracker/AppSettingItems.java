/*
 * Shows the settings menu: each row either opens a child screen through launchItem or returns to
 * AppMain through exit, and refreshWidget redraws the labels whenever the window regains focus.
 * The selected map type lives in m_eMapType. onCreate loads it from m_app.m_cfg, onActivityResult
 * flips it when the map type screen reports a change, and exit hands it back to AppMain in the
 * result bundle. m_iFrom, read from the launch extras, decides whether the push, map type and
 * offline map rows and the first-run tutorial overlays are offered. onCreate must set m_appVerInfo
 * before any focus change or click, because refreshWidget and exit read it without a null check.
 */
package com.ixdevel.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welveTo.AppBaseActivity;
import com.util.AppUpdateTool;
import com.util.AppVerInfo;

public class AppSettingItems extends AppBaseActivity {
    /**
     * One listener is shared by every clickable view, and procOnClick tells them apart by view id.
     * A new row therefore needs both a setOnClickListener call in initWidget and a case in
     * procOnClick.
     */
    private View.OnClickListener m_onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {   
            procOnClick(v);
        }
    };

    private ImageButton m_btnLeft = null;
    private ImageButton m_btnRight = null;
    
    private RelativeLayout m_rlMyAccount = null;
    private TextView m_tvMyAccount = null;

    private RelativeLayout m_rlBind = null;
    private TextView m_tvBind = null;

    private RelativeLayout m_rlNewUsr = null;
    
    private RelativeLayout m_rlPush = null;
    private TextView m_tvPush = null;
    
    private RelativeLayout m_rlMapType = null;
    private TextView m_tvMapType = null;
    
    private RelativeLayout m_rlOfflineMap = null;
    private ImageView m_ivOfflineNew = null;

    private ImageView m_ivVersionNew = null;
    
    private RelativeLayout m_rlIntroduce = null;
    private RelativeLayout m_rlVersion = null;
    private RelativeLayout m_rlFeedback = null;
    private RelativeLayout m_rlAbout = null;
    private ImageView m_iv_tutorial = null;
    
    
    private Button m_btnBottom = null;

    /**
     * Holds the current map type; refreshWidget treats 2 as one type and every other value as the
     * other. It stays 0 until onCreate copies the configured value.
     */
    private int m_eMapType = 0;
    /**
     * Holds the launch source code: 19 by default, replaced by the "from" extra when present. A
     * value of 20 hides the push, map type and offline map rows and turns the tutorial overlay
     * off.
     */
    private int m_iFrom = 19;
    
    /**
     * Login and version info taken from AppMain.m_instance; it is read for the login type, the
     * nickname and the bind state.
     */
    private AppVerInfo m_appVerInfo = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_setting_items);

        // Must run before initWidget, because initWidget hides rows based on m_iFrom.
        parserBundle();

        // Copied from the config only here; after this, only onActivityResult changes it.
        m_eMapType = m_app.m_cfg.m_mapType;
        // Read from the AppMain.m_instance singleton, so that instance must already exist when
        // this screen is created.
        m_appVerInfo = AppMain.m_instance.getAppVerInfo();
        
        initWidget();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)   
    {   
        // The labels are rebuilt on each focus gain rather than in onResume, so returning from a
        // child screen or a dialog also refreshes them. That includes a map type that
        // onActivityResult has just flipped.
        if(hasFocus)
        {   
            refreshWidget();
        }   
        super.onWindowFocusChanged(hasFocus);   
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
        boolean bRet = false;
        
        Log.i(TAG, "onKeyUp("+keyCode+")");
        // Back is handled on key up, and only when the press was not cancelled. Like the top-left
        // and bottom buttons, it leaves through exit instead of the default finish.
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled())
        {
            exit(-1);
            
            bRet = true;
        }
        else
        {
            bRet = super.onKeyUp(keyCode, event);
        }

        return bRet;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Only the map type screen's result is used. Its Intent data is ignored because RESULT_OK
        // alone means the other type was chosen.
        switch (requestCode)
        {
            // returned from the map type screen: the type was switched
            case 1305:
            {
                if (RESULT_OK == resultCode)
                {
                    // Toggles the type: 2 becomes 1, and any other value, 0 included, becomes 2.
                    // The new value reaches the label on the next focus gain and reaches AppMain
                    // through exit.
                    if (2 == m_eMapType)
                    {
                        m_eMapType = 1;
                    }
                    else
                    {
                        m_eMapType = 2;
                    }
                }
            }
            break;
            
            default:
            break;
        }
    }

    private void parserBundle()
    {
        Bundle b = getIntent().getExtras(); 

        if (null != b)
        {
            // The default is reapplied only when extras exist; a missing "from" key keeps 19.
            m_iFrom = 19;

            if (b.containsKey("from"))
            {
               m_iFrom = b.getInt("from");
            }
        }
    }
    
    /**
     * Always returns to AppMain with from set to 18, plus the current map type and the nickname.
     * nExitCode goes to toExit unchanged, for example 8193 when the bind row is tapped while
     * unbound.
     */
    private void exit(int nExitCode)
    {
        Intent intent = new Intent(this, AppMain.class);

        Bundle b = new Bundle();

        b.putInt("from", 18);

        b.putInt("mapType", m_eMapType);
        b.putString("openNickName", m_appVerInfo.nickName());

        intent.putExtras(b);

        toExit(nExitCode, intent, true);
    }

    private void initWidget()
    {
        m_btnLeft = (ImageButton) this.findViewById(R.id.app_items_imageButton_left);
        m_btnRight = (ImageButton) this.findViewById(R.id.app_items_imageButton_right);
        
        m_rlMyAccount = (RelativeLayout) this.findViewById(R.id.app_setting_items_my_account_layout);
        m_tvMyAccount = (TextView) this.findViewById(R.id.app_setting_items_my_account_val);
        
        m_rlBind = (RelativeLayout) this.findViewById(R.id.app_setting_items_bind_layout);
        m_tvBind = (TextView) this.findViewById(R.id.app_setting_items_bind_val);
        
        m_rlNewUsr = (RelativeLayout) this.findViewById(R.id.app_setting_items_refresh_new_usr_layout);

        m_rlPush = (RelativeLayout) this.findViewById(R.id.app_setting_items_push_layout);
        m_tvPush = (TextView) this.findViewById(R.id.app_setting_items_push_switch_val);

        m_rlMapType = (RelativeLayout) this.findViewById(R.id.app_setting_items_map_type_layout);
        m_tvMapType = (TextView) this.findViewById(R.id.app_setting_items_map_type_val);
        
        m_rlOfflineMap = (RelativeLayout) this.findViewById(R.id.app_setting_items_offline_map_layout);
        m_ivOfflineNew = (ImageView) this.findViewById(R.id.app_setting_items_offline_map_new_img);
        
        m_ivVersionNew = (ImageView) this.findViewById(R.id.app_setting_items_version_id_new_img);
        
        m_rlIntroduce = (RelativeLayout) this.findViewById(R.id.app_setting_items_introduce_layout);
        m_rlVersion = (RelativeLayout) this.findViewById(R.id.app_setting_items_version_layout);
        m_rlFeedback = (RelativeLayout) this.findViewById(R.id.app_setting_items_feedback_layout);
        m_rlAbout = (RelativeLayout) this.findViewById(R.id.app_setting_items_about_layout);
        
        m_iv_tutorial = (ImageView)findViewById(R.id.app_setting_items_tutorial_image_view);
        
        m_btnBottom = (Button) this.findViewById(R.id.app_setting_items_button_exit);

        // The right header button is never shown here, though it still gets the shared listener.
        m_btnRight.setVisibility(View.GONE);
        
        // Starts hidden until refreshWidget checks for new offline map data.
        m_ivOfflineNew.setVisibility(View.GONE);

        // These rows stay hidden for the life of the screen, since refreshWidget never changes
        // their visibility.
        if (20 == m_iFrom)
        {
            m_rlPush.setVisibility(View.GONE);
            m_rlMapType.setVisibility(View.GONE);
            m_rlOfflineMap.setVisibility(View.GONE);
        }
        
        m_btnLeft.setOnClickListener(m_onClick);
        m_btnRight.setOnClickListener(m_onClick);

        m_rlMyAccount.setOnClickListener(m_onClick);
        m_rlBind.setOnClickListener(m_onClick);
        m_rlNewUsr.setOnClickListener(m_onClick);
        m_rlPush.setOnClickListener(m_onClick);
        m_rlMapType.setOnClickListener(m_onClick);
        m_rlOfflineMap.setOnClickListener(m_onClick);
        m_rlIntroduce.setOnClickListener(m_onClick);
        m_rlVersion.setOnClickListener(m_onClick);
        m_rlFeedback.setOnClickListener(m_onClick);
        m_rlAbout.setOnClickListener(m_onClick);
        m_btnBottom.setOnClickListener(m_onClick);
        m_iv_tutorial.setOnClickListener(m_onClick);
    }

    private void refreshWidget()
    {
        // The account label is wrapped in brackets: login type 0 with user name "abc" gives "[ abc
        // ]". The demo account, matched case-insensitively against the demoAccount setting, shows
        // a fixed string instead of its name.
        String szVal = "[ ";

        if (0 == m_appVerInfo.loginTypeId())
        {
            if (m_app.m_cfg.login_szUsr.equalsIgnoreCase(m_app.getStringVal4Key("demoAccount", "guest@sample.example")))
            {
                szVal += this.getString(R.string.str_app_setting_my_account_val);
            }
            else
            {
                szVal += m_app.m_cfg.login_szUsr;
            }
        }
        else
        {
            szVal += m_appVerInfo.nickName();
        }

        szVal += " ]";
        
        m_tvMyAccount.setText(szVal);
        
        // The bind row exists only for non-zero login types. For those it shows the bound account
        // in the same bracket format, or an empty string resource when not bound. For type 0 it is
        // hidden and never shown again.
        if (0 != m_appVerInfo.loginTypeId())
        {
            if (m_appVerInfo.bind())
            {
                szVal = "[ ";

                if (m_app.m_cfg.login_szUsr.equalsIgnoreCase(m_app.getStringVal4Key("demoAccount", "guest@sample.example")))
                {
                    szVal += this.getString(R.string.str_app_setting_my_account_val);
                }
                else
                {
                    szVal += m_app.m_cfg.login_szUsr;
                }

                szVal += " ]";
                
                m_tvBind.setText(szVal);
            }
            else
            {
                m_tvBind.setText(R.string.str_global_empty);
            }
        }
        else
        {
            m_rlBind.setVisibility(View.GONE);
        }
        
        // The push label follows m_app.m_cfg.pushSetting and is re-read on each refresh, so a
        // change made on the push screen shows on return.
        if (m_app.m_cfg.pushSetting.m_bEnable)
        {
            szVal = getString(R.string.str_app_setting_push_switch_on);
        }
        else
        {
            szVal = getString(R.string.str_app_setting_push_switch_off);
        }
        
        m_tvPush.setText(szVal);

        if (2 == m_eMapType)
        {
            szVal = getString(R.string.str_app_setting_map_type_google);
        }
        else
        {
            szVal = getString(R.string.str_app_setting_map_type_baidu);
        }
        
        m_tvMapType.setText(szVal);
        
        // First-run tutorials appear one at a time. Each preference flag starts true and is
        // cleared before its overlay is shown, so the map type overlay appears once. The offline
        // map overlay follows on a later focus gain or a tap on the overlay.
        if (20 == m_iFrom)
        {
            showTutorial(false, 0);
        }
        else
        {
            if (m_app.getBoolVal4Key("SPKEY_APP_SETTING_MAP_TYPE6", true))
            {
                m_app.setBoolVal4Key("SPKEY_APP_SETTING_MAP_TYPE6", false);
                
                showTutorial(true, R.drawable.tutorial_app_main_setting_map_type);
            }
            else
            {
                if (m_app.getBoolVal4Key("SPKEY_APP_SETTING_OFFLILE_MAP", true))
                {
                    m_app.setBoolVal4Key("SPKEY_APP_SETTING_OFFLILE_MAP", false);
                    
                    showTutorial(true, R.drawable.tutorial_app_setting_offline_map);
                }
            }
        }
        
        // The offline marker is set both ways, while the version marker is only ever made visible
        // here; once shown, it stays for the life of this screen.
        if (AppMain.m_instance.hasNewBmapOffline())
        {
            m_ivOfflineNew.setVisibility(View.VISIBLE);
        }
        else
        {
            m_ivOfflineNew.setVisibility(View.GONE);
        }
        
        if (AppMain.m_instance.hasNewVersion())
        {
            m_ivVersionNew.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Every child screen gets from=18 and the current map type. requestCode comes back in
     * onActivityResult, where only 1305 is acted on.
     */
    private void launchItem(int requestCode, Class<?> cls)
    {
        Intent intent = new Intent(this, cls);
        Bundle b =  new Bundle();
        
        b.putInt("from", 18);
        b.putInt("mapType", m_eMapType);
        
        intent.putExtras(b);
        
        this.toIntent(intent, true, requestCode, true);
    }
    
    /**
     * backgroundResId is used only when bShow is true. The screen is kept on while the overlay is
     * visible and released when it is hidden.
     */
    private void showTutorial(boolean bShow, int backgroundResId)
    {
        if (bShow)
        {
            m_iv_tutorial.setKeepScreenOn(true);
            m_iv_tutorial.setVisibility(View.VISIBLE);
            m_iv_tutorial.setBackgroundResource(backgroundResId);
        }
        else
        {
            m_iv_tutorial.setKeepScreenOn(false);
            m_iv_tutorial.setVisibility(View.GONE);
        }
    }
    
    private void procOnClick(View v)
    {
        switch (v.getId())
        {
            case R.id.app_items_imageButton_left:
            case R.id.app_setting_items_button_exit:
            {
                // The header back button and the bottom button share this path with the back key.
                exit(-1);
            }
            break;

            case R.id.app_setting_items_my_account_layout:
            {
                launchItem(1295, AppSettingMyAccount.class);
            }
            break;
            
            case R.id.app_setting_items_bind_layout:
            {
                // A bound account only gets a toast; otherwise the screen closes with code 8193
                // for AppMain.
                if (m_appVerInfo.bind())
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.str_app_setting_bound), Toast.LENGTH_LONG).show();
                }
                else
                {
                    exit(8193);
                }
            }
            break;
            
            case R.id.app_setting_items_refresh_new_usr_layout:
            {
                // Closes straight to AppMain with code 8192; no child screen is opened.
                exit(8192);
            }
            break;
            
            case R.id.app_setting_items_push_layout:
            {
                launchItem(1297, AppSettingPush.class);
            }
            break;
            
            case R.id.app_setting_items_map_type_layout:
            {
                launchItem(1305, AppSettingMapType.class);
            }
            break;
            
            case R.id.app_setting_items_offline_map_layout:
            {
                launchItem(1324, AppSettingOfflineMap.class);
            }
            break;
            
            case R.id.app_setting_items_introduce_layout:
            {
                launchItem(1289, AppGuide.class);
            }
            break;
            
            case R.id.app_setting_items_version_layout:
            {
                checkVersion();
            }
            break;
            
            case R.id.app_setting_items_feedback_layout:
            {
                launchItem(1294, AppSettingFeedback.class);
            }
            break;
            
            case R.id.app_setting_items_about_layout:
            {
                launchItem(1290, AppSettingAbout.class);
            }
            break;
            
            // A tap on the overlay advances the same sequence as refreshWidget, but here it also
            // hides the overlay once both flags are cleared. For example: the map type overlay is
            // shown, a tap shows the offline overlay, and a second tap hides it.
            case R.id.app_setting_items_tutorial_image_view:
            {
                if (20 == m_iFrom)
                {
                    showTutorial(false, 0);
                }
                else
                {
                    if (m_app.getBoolVal4Key("SPKEY_APP_SETTING_MAP_TYPE6", true))
                    {
                        m_app.setBoolVal4Key("SPKEY_APP_SETTING_MAP_TYPE6", false);
                        
                        showTutorial(true, R.drawable.tutorial_app_main_setting_map_type);
                    }
                    else
                    {
                        if (m_app.getBoolVal4Key("SPKEY_APP_SETTING_OFFLILE_MAP", true))
                        {
                            m_app.setBoolVal4Key("SPKEY_APP_SETTING_OFFLILE_MAP", false);
                            
                            showTutorial(true, R.drawable.tutorial_app_setting_offline_map);
                        }
                        else
                        {
                            showTutorial(false, 0);
                        }
                    }
                }

            }
            break;
            
            default:
            break;
        }
    }
    
    /**
     * The loading dialog is dismissed in the hasNew callback. A tip is shown only when no update
     * exists; for a new version this method does nothing further.
     */
    private void checkVersion()
    {
        loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);
        
        AppUpdateTool u = new AppUpdateTool(this);
        u.setUpdate(new AppUpdateTool.OnVersionUpdate() {
            
            @Override
            public void hasNew(boolean bHasNew) 
            {
                loadingDialogDismiss();
                if (!bHasNew)
                {
                    showTipDlg(getString(R.string.no_version_update));
                }
            }
        });
        
        u.startUpdate();
    }
    
    private final String TAG = "AppSettingItems";
}
