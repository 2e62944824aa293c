package com.ixdevel.tracker;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.jpush.android.api.JPushInterface;

import com.adapter.ExDevListAdapter;
import com.welveTo.AppBaseFragmentActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Marker;
import com.evraRex.SvrRequestParams;
import com.jalroLix.BaiduApi;
import com.jalroLix.BaiduSdkReceiver;
import com.jalroLix.googleConvertData;
import com.jalroLix.googleMapInvoke;
import com.taltarex.contxt;
import com.tencent.tauth.Tencent;
import com.util.AppVerInfo;
import com.util.OpenInfo;
import com.util.appcfg;
import com.util.loginUtil;
import com.util.timeConversion;
import com.util.tracker;
import com.util.trackerUsrGroup;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

//===============================================================================
public class AppMain extends AppBaseFragmentActivity
{

    //===============================================================================
    // user-defined type
    public enum Scene {none, launch, login_input, login_verify, qurey_all_dev, monitor, playback, first_bind, setting_bind}


    //===============================================================================
    private DrawerLayout        drawer;
    private ImageView           showSplit;
    //--------------------------------------------------
    private View.OnClickListener m_OnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Every view click in this activity is routed to procOnClickListener.
            AppMain.this.procOnClickListener(v);
        }
    };
    //--------------------------------------------------
    private final BaiduMap.OnMapClickListener m_OnMapClick = new BaiduMap.OnMapClickListener()
    {
        @Override
        public boolean onMapPoiClick(MapPoi arg0)
        {
            return false;
        }

        @Override
        public void onMapClick(LatLng arg0)
        {
            showBmapInfo();
        }
    };
    //--------------------------------------------------
    private final MKOfflineMapListener m_mKOfflineMapListener = new MKOfflineMapListener()
    {
        @Override
        public void onGetOfflineMapState(int type, int state)
        {
            Log.w("AppMain", "onGetOfflineMapState(" + type + ", " + state + ")");
            switch (type)
            {
                default:
                    break;
            }
        }
    };
    //--------------------------------------------------
    private GoogleMap.OnMarkerDragListener m_gOnMarkerDrag = new GoogleMap.OnMarkerDragListener()
    {
        @Override
        public void onMarkerDrag(Marker arg0)
        {
        }

        @Override
        public void onMarkerDragEnd(Marker arg0)
        {
        }

        @Override
        public void onMarkerDragStart(Marker arg0)
        {
        }
    };
    //--------------------------------------------------
    private AppDevListFragment  deviceList;
    private Scene               m_scene;
    private boolean             m_bActivityFirstLaunch;
    private loginUtil           m_loginUtil;
    //--------------------------------------------------
    private ImageView           m_tutorial;
    private ViewFlipper         m_viewFlipper;
    private ImageButton         m_btn_title_left;
    private ImageButton         m_btn_title_right;
    private TextView            m_tv_title;
    //--------------------------------------------------
    private BaiduApi            m_baiduApi;
    private MapView             m_BMapView;
    private BaiduSdkReceiver    m_bSdkReceiver;
    private MKOfflineMap        m_BMapOffline;
    private Button              m_btn_map_switch_monitor;
    private Button              m_btn_map_zoom_up;
    private Button              m_btn_map_zoom_down;
    private SeekBar             m_map_playback_seekBar;
    private int                 SEEKBAR_MAX;
    private TextView            playbackInfo;
    //--------------------------------------------------
    private SupportMapFragment  m_gSmfm;
    private GoogleMap           m_gMapView;
    private UiSettings          m_gMus;
    private googleMapInvoke     m_gMapInvoke;
    private googleConvertData   m_gMapCov;
    private SvrRequestParams	m_httpRequest;
    private appcfg				m_cfg;
    private timeConversion      m_tCov;
    private AppVerInfo          m_appVerInfo;
    private List<trackerUsrGroup> m_aryUsrData;
    private tracker             m_curTracker;
    private int                 m_iCurMonitorGroupId;
    private int                 m_iCurMonitorChildId;
    private Button              position;
    private Button              navi;
    private int                 m_iCurPlayBackGroupId;
    private int                 m_iCurPlayBackChildId;
    private boolean             m_bAppVerNew;
    //--------------------------------------------------
    private Tencent             m_tencent;
    /**
     * m_iLoginType 1 means a QQ-connect login, as set in toVerifyLoginUtil.
     */
    private QqConnectIUiListener    m_qqIUiListener;
    private QqUsrInfoIUiListener    m_qqUsrInfoListener;
    private int                     m_iLoginType;


    //--------------------------------------------------
    private void procOnActivityResultReqSetting(int iResultCode, Intent data)
    {
        Log.w("AppMain", "procOnActivityResultReqSetting(" + iResultCode + ") -> Entry");
        Bundle bundle;
        closeMenu(Gravity.START);
        initMKOfflineMapListener();
        if (8192 == iResultCode)
        {
            toNewUsrLogin();
        }
        else if (8193 == iResultCode)
        {
            launchItem(1325, 6, AppInputAccount.class);
        }
        else if ((-1 == iResultCode) && (data != null))
        {
            bundle = data.getExtras();
            // The key is tested first because getInt returns 0 for a missing key, and 0 would be
            // taken as a map type.
            if (bundle.get("mapType") != null)
            {
                int m_eMapType = bundle.getInt("mapType");
                // Nothing is redrawn or saved when the same map type comes back.
                if (m_cfg.m_mapType != m_eMapType)
                {
                    // The new type is saved before switching, so a failure in the switch still
                    // leaves it persisted.
                    setElectricity();
                    {
                        m_cfg.m_mapType = m_eMapType;
                        m_app.writeUsrCfg(m_cfg);
                    }
                    switchMapType(m_eMapType, true);
                    // The current scene is re-entered through the bar-switch path so it is shown
                    // on the new map. For monitor, the playback ids are first set to the monitored
                    // device.
                    if (Scene.monitor == m_scene)
                    {
                        // The playback ids take the monitored device so the monitor bar switch
                        // starts from it.
                        m_iCurPlayBackGroupId = m_iCurMonitorGroupId;
                        m_iCurPlayBackChildId = m_iCurMonitorChildId;
                        btnPlaybackBar2Monitor();
                    }
                    else if (Scene.playback == m_scene)
                    {
                        btnMonitorBar2Playback();
                    }
                }
            }
        }
        Log.w("AppMain", "procOnActivityResultReqSetting() -> Exit");
    }

    //--------------------------------------------------
    private void procOnActivityResultReqManage(int iResultCode, Intent data)
    {
        String szDevList;
        List<trackerUsrGroup> aryData;
        Bundle bundle;

        if (data != null)
        {
            bundle = data.getExtras();
            if ((bundle != null) && bundle.containsKey("devList"))
            {
                szDevList = bundle.getString("devList");
                // A missing or empty list leaves the current devices untouched.
                if ((szDevList == null) || szDevList.equals(""))
                {
                    // do nothing
                }
                else
                {
                    aryData = trackerUsrGroup.parser(szDevList, null);
                    // Only a non-empty result replaces m_aryUsrData and the adapter data; an empty
                    // one is only passed to setUsrListData with 0.
                    if (aryData.size() > 0)
                    {
                        m_aryUsrData = aryData;
                        if (deviceList != null)
                        {
                            ((ExDevListAdapter) deviceList.getExpandableListAdapter()).setGroupData(m_aryUsrData);
                        }
                        reset4Monitor();
                        if (m_curTracker == null)
                        {
                            toMonitorFristVaild();
                        }
                        else
                        {
                            // The current tracker is kept if its did is still in the new list.
                            // Otherwise the first valid device is monitored.
                            if (!toMonitorDid(m_curTracker.did(), true))
                            {
                                toMonitorFristVaild();
                            }
                        }
                        setUsrListData(aryData, 1, "");
                    }
                    else
                    {
                        setUsrListData(aryData, 0, "");
                    }
                }
            }
        }
    }

    //--------------------------------------------------
    private void procOnActivityResultReqInputAccount(int requestCode, int iResultCode, Intent data)
    {
        if (iResultCode == 8192)
        {
            toNewUsrLogin();
        }
        else if (8194 != iResultCode)
        {
            if (1326 != requestCode)
            {
                toQureyDevList();
            }
        }
        else if (data == null)
        {
            toQureyDevList();
        }
        else
        {
            // An 8194 result with data binds the returned account; in that case the extras must be
            // present.
            Bundle bundle = data.getExtras();
            if (bundle == null)
                throw new IllegalStateException("AppMain bundle no null when procOnActivityResultReqInputAccount()");
            String szUsr   = bundle.getString("loginUsr");
            String szPassw = bundle.getString("loginPassW");
            toOpenLoginBindAccount(true, szUsr, szPassw);
        }
    }

    //--------------------------------------------------
    private void procOnActivityResultConfirm(int which)
    {
        if (DialogInterface.BUTTON_POSITIVE == which)
        {
            toQureyDevList();
        }
        else
        {
            // Any button but positive opens the wireless settings, which return with request code
            // 1349.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
            startActivityForResult(intent, 1349);
        }
    }

    //--------------------------------------------------
    private void characteristicResultConfirm(int which)
    {
        // Only the positive button acts; it behaves as a tap on the right title button.
        if (DialogInterface.BUTTON_POSITIVE == which)
        {
            procOnClickTitleRight();
        }
    }

    //--------------------------------------------------
    private void procOnActivityResultLocationView(int resultCode, Intent data)
    {
    }

    //--------------------------------------------------
    private void initPushTag()
    {
        // When push is disabled, the alias is set to the same fixed value that toNewUsrLogin uses,
        // with no tags and no callback.
        if (m_cfg.pushSetting.m_bEnable)
        {
            JPushInterface.resumePush(getApplicationContext());

            // each weekday is one hex digit of m_iWeekBit, Sunday highest
            Set<Integer> days = new HashSet<Integer>();
            // Only the lowest bit of each hex digit is tested. A digit of 2, 4 or 8 enables
            // nothing, and 3 counts the same as 1. For example, m_iWeekBit 0x111110 gives days {1,
            // 2, 3, 4, 5}.
            if ((m_cfg.pushSetting.m_iWeekBit & 0x1000000) != 0)
                days.add(0);
            if ((m_cfg.pushSetting.m_iWeekBit & 0x100000) != 0)
                days.add(1);
            if ((m_cfg.pushSetting.m_iWeekBit & 0x10000) != 0)
                days.add(2);
            if ((m_cfg.pushSetting.m_iWeekBit & 0x1000) != 0)
                days.add(3);
            if ((m_cfg.pushSetting.m_iWeekBit & 0x100) != 0)
                days.add(4);
            if ((m_cfg.pushSetting.m_iWeekBit & 0x10) != 0)
                days.add(5);
            if ((m_cfg.pushSetting.m_iWeekBit & 0x1) != 0)
                days.add(6);

            JPushInterface.setPushTime(getApplicationContext(), days, m_cfg.pushSetting.m_iHourStart, m_cfg.pushSetting.m_iHourEnd);

            {
                String szUsrMd5 = m_cfg.login_szUsr;
                // The user name is lower-cased with Locale.ENGLISH, so the alias hash does not
                // depend on the device locale or on the case typed at login. login_szUsr must be
                // non-null here.
                szUsrMd5 = contxt.MD5(szUsrMd5.toLowerCase(Locale.ENGLISH));
                JPushInterface.setAliasAndTags(getApplicationContext(), szUsrMd5, null, m_jpushTagAliasCallback);
            }
        }
        else
        {
            // reset/InValid push-tag
            JPushInterface.setAliasAndTags(getApplicationContext(), "IXDEVEL_KEELIN", null, null);  //setTags: null
        }
        Log.w("AppMain", "initPushTag()");
    }

    //===============================================================================
    //method
    private void initVal()
    {
        Log.w("AppMain", "initVal() -> Entry");
        // The flag defaults to true when the key was never stored, so the tutorial shows on a
        // first launch.
        m_bActivityFirstLaunch = m_app.getBoolVal4Key("SPKEY_FIRST_LAUNCH_MAIN", true);
        m_scene = Scene.launch;
        m_tCov = new timeConversion();
        m_httpRequest = new SvrRequestParams(this);

        m_loginUtil = m_app.readLastLoginUtil();
        Log.w("AppMain", "LastLoginUtil = " + m_loginUtil);
        // The config is loaded only for a login still marked active. Otherwise m_cfg keeps its
        // current value, which is null on a fresh instance.
        if (m_loginUtil != null)
        {
            if (m_loginUtil.activity())
                m_cfg = m_app.readUsrCfg(m_loginUtil.getUsr());
        }
        m_appVerInfo = new AppVerInfo("", "", null);

        // Extra settings for qq-connect (UI Intent)
        m_tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        m_qqIUiListener = new QqConnectIUiListener();
        m_qqUsrInfoListener = new QqUsrInfoIUiListener();
        Log.w("AppMain", "initVal() -> Exit");
    }

    private void initWidget()
    {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer cannot be opened by swiping; only code opens and closes it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawer.setDrawerListener(drawerListener);
        m_tutorial = (ImageView) findViewById(R.id.app_main_tutorial_image_view);
        m_btn_title_left = (ImageButton) findViewById(R.id.app_main_btn_title_left);
        m_btn_title_right = (ImageButton) findViewById(R.id.app_main_btn_title_right);
        m_tv_title = (TextView) findViewById(R.id.app_main_textView_title_centre);
        m_tv_title.setOnClickListener(m_OnClickListener);
        m_tutorial.setOnClickListener(m_OnClickListener);
        m_btn_title_left.setOnClickListener(m_OnClickListener);
        m_btn_title_right.setOnClickListener(m_OnClickListener);
        m_tv_title.setOnClickListener(m_OnClickListener);

        // Map tools must be found before displayMapTool4Func and initSeekBar touch position, navi
        // and the seek bar.
        initWidgetBaidu();
        initWidgetGoogle();
        initMapTools();
        displayMapTool4Func(0, "");

        initViewFlipper();

        showTutorial(m_bActivityFirstLaunch, R.drawable.tutorial_app_navi);
    }

    //--------------------------------------------------
    // 1:普通功能
    // 2:回放功能
    private void displayMapTool4Func(int iFun, String szProtocol)
    {
        // Only 1 and 2 change anything; any other value, such as the 0 used at startup and on
        // logout, leaves every view as it is. Case 1 hides playbackInfo, but case 2 never shows
        // it.
        switch (iFun)
        {
            //普通
            case 1:
                m_map_playback_seekBar.setVisibility(View.GONE);
                navi.setVisibility(View.VISIBLE);
                m_btn_map_switch_monitor.setBackgroundResource(R.drawable.map_btn_monitor);
                position.setBackgroundResource(R.drawable.btn_map_my_location);
                m_btn_title_right.setVisibility(View.VISIBLE);
                if (m_bAppVerNew)
                    m_btn_title_left.setImageResource(R.drawable.btn_title_list_new_tip);
                else
                    m_btn_title_left.setImageResource(R.drawable.btn_title_list);
                showSplit.setVisibility(View.GONE);
                playbackInfo.setVisibility(View.GONE);
                break;
            //回放
            case 2:
                initSeekBar();
                m_map_playback_seekBar.setVisibility(View.VISIBLE);
                navi.setVisibility(View.GONE);
                m_btn_map_switch_monitor.setBackgroundResource(R.drawable.btn_map_playback_speed);
                position.setBackgroundResource(R.drawable.btn_map_playback_bar_play);
                m_btn_title_right.setVisibility(View.INVISIBLE);
                m_btn_title_left.setImageResource(R.drawable.img_title_bt_left_exit_selector);
                showSplit.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initSeekBar()
    {
        // Integer arithmetic on pixel sizes. With a 120 px button and a 40 px bar, the bottom
        // margin is 60 - 20 = 40 px. The button must already be measured, or its height reads 0
        // and the margin goes negative.
        int dip = position.getMeasuredHeight() / 2 - getResources().getDimensionPixelSize(R.dimen.playback_seekbar_height) / 2;
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) m_map_playback_seekBar.getLayoutParams();
        p.setMargins(0, 0, 0, dip);
        m_map_playback_seekBar.requestLayout();
    }

    //--------------------------------------------------
    private void initMapTools()
    {
        m_btn_map_zoom_up = (Button) findViewById(R.id.app_map_view_bt_zoom_up);
        m_btn_map_zoom_down = (Button) findViewById(R.id.app_map_view_bt_zoom_down);
        //--------------------------------------------------
        position = (Button) findViewById(R.id.app_map_view_btn_my_location);
        navi = (Button) findViewById(R.id.app_map_view_btn_navi);
        m_btn_map_switch_monitor = (Button) findViewById(R.id.app_map_btn_status_monitor);
        m_map_playback_seekBar = (SeekBar) findViewById(R.id.app_map_func_control_sub_playback_seekBar);
        playbackInfo = (TextView) findViewById(R.id.playback_info_show);
        //
        m_btn_map_zoom_up.setOnClickListener(m_OnClickListener);
        m_btn_map_zoom_down.setOnClickListener(m_OnClickListener);
        position.setOnClickListener(m_OnClickListener);
        navi.setOnClickListener(m_OnClickListener);
        m_btn_map_switch_monitor.setOnClickListener(m_OnClickListener);
        //
        m_map_playback_seekBar.setMax(SEEKBAR_MAX);
        m_map_playback_seekBar.setEnabled(false);
        m_map_playback_seekBar.setOnSeekBarChangeListener(m_onSeekBarChange);
        m_map_playback_seekBar.setProgress(0);
        showSplit = (ImageView) findViewById(R.id.show_playback_split);
        showSplit.setOnClickListener(m_OnClickListener);
    }

    //--------------------------------------------------
    private void initWidgetBaidu()
    {
        m_BMapView = (MapView) findViewById(R.id.app_main_baidu_maps_view);
        m_baiduApi = new BaiduApi(m_BMapView);
        //
        m_baiduApi.showZoomControls();
        m_baiduApi.setOnMapClickListener(m_OnMapClick);
        m_baiduApi.setOnMapLoadedCallback(m_OnBaiduLoaded);
        m_baiduApi.setOnMapStatusChangeListener(m_OnMapStatusChange);
        //
        m_BMapView.setLongClickable(true);
        // Register SDK error receiver
        m_bSdkReceiver = new BaiduSdkReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        iFilter.addAction("error_code");
        // A receiver registered here must be unregistered before the activity is destroyed, or
        // Android reports it as leaked.
        registerReceiver(m_bSdkReceiver, iFilter);

        // Baidu Off-Line-Map initialize
        m_BMapOffline = new MKOfflineMap();
        resetMKOfflineMapListener(m_mKOfflineMapListener);
        refreshBmapOfflineInfo();
    }

    //--------------------------------------------------
    private void initWidgetGoogle()
    {
        // Without Google services, m_gSmfm, m_gMapView, m_gMus, m_gMapInvoke and m_gMapCov stay
        // null, so code using them must check m_isGmsAct too.
        if (m_app.m_isGmsAct)
        {
            m_gSmfm = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.app_main_google_maps_view));
            m_gMapView = m_gSmfm.getMap();
            m_gMapInvoke = new googleMapInvoke(m_gMapView);
            m_gMus = m_gMapView.getUiSettings();
            m_gMapCov = new googleConvertData(this);

            // 1. Init basic setting
            m_gMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Zoom is driven by the app's own zoom buttons from initMapTools.
            m_gMus.setZoomControlsEnabled(false);
            // 2.1 Init map listener
            m_gMapInvoke.setOnMapClickListener(googleMapClickListener);
            // 2.2 Init other map listeners
            resetGmapListener();
        }

    }

    //--------------------------------------------------
    private void resetGmapListener()
    {
        // The listener set is cleared first, so each call leaves exactly these four.
        m_gMapInvoke.clearListener();
        m_gMapInvoke.setListener(m_gOnCameraChange);
        m_gMapInvoke.setListener(m_gOnMarkerClick);
        m_gMapInvoke.setListener(m_gOnInfoWindowClick);   //InfowindowClick
        m_gMapInvoke.setListener(m_gOnMarkerDrag);        //Marker-Drag
    }

    //--------------------------------------------------
    private void initViewFlipper()
    {
        m_viewFlipper = (ViewFlipper) findViewById(R.id.app_main_view_flipper);

        // Without a config, no map type is applied here.
        if (m_cfg != null)
        {
            // Without Google services, the type is forced to 1 in memory only. writeUsrCfg is not
            // called, so the stored value is unchanged.
            if (!m_app.m_isGmsAct)
                m_cfg.m_mapType = 1;
            // Passes false here, whereas the settings path passes true when the user changes the
            // type.
            switchMapType(m_cfg.m_mapType, false);
        }
    }

    //--------------------------------------------------
    private void updateTitleCenter(String szName)
    {
        // The literal name "invalid" is shown as the localized invalid-device text.
        if ("invalid".equals(szName))
            m_tv_title.setText(R.string.str_app_main_invalid_dev_name);
        else
            m_tv_title.setText(szName);
    }

    //--------------------------------------------------
    public void toNewUsrLogin()
    {
        // In monitor, pending HTTP requests are cancelled and the timer is stopped; in playback,
        // only the timer is stopped.
        if (Scene.monitor == m_scene)
        {
            m_httpRequest.cancelRequests();
            stopTimer();
        }
        else if (Scene.playback == m_scene)
        {
            stopTimer();
        }
        //--------------------------------------------------
        m_appVerInfo = new AppVerInfo("", "", null);    // just reset @AppVerInfo
        m_scene = Scene.launch;
        updateTitleCenter(getString(R.string.app_name));
        //
        closeMenu(Gravity.START);
        {
            // JPush is initialised again, keeps at most 3 notifications, and drops the previous
            // user's alias.
            JPushInterface.init(getApplicationContext());

            JPushInterface.setLatestNotificationNumber(getApplicationContext(), 3);
            JPushInterface.setAliasAndTags(getApplicationContext(), "IXDEVEL_KEELIN", null, null);
        }
        reset4Monitor();
        reset4PlayBack();
        displayMapTool4Func(0, "");

        // The stored login is marked inactive, so initVal and toVerifyLoginUtil no longer load its
        // config on the next start.
        if (m_loginUtil != null)
        {
            m_loginUtil.activity(false);
            m_app.updateLoginUtil(m_loginUtil);
        }
        // true forces the login screen instead of an automatic login.
        toVerifyLoginUtil(true);
    }

    //--------------------------------------------------
    private void toAppLogin()
    {
        Intent intent = new Intent(this, AppLogin.class);
        Bundle bundle = new Bundle();
        String szUsr = "";
        String szPassW = "";

        if (m_loginUtil != null)
        {
            szUsr = m_loginUtil.getUsr();
            if (szUsr != null)
            {
                // The demo account is replaced by the last stored login before prefilling.
                // readLastLoginUtil must then return a login with a non-null user, or szUsr.equals
                // below throws.
                if (szUsr.equals(m_app.getStringVal4Key("demoAccount", "sample@tracker.example")))
                {
                    m_loginUtil = m_app.readLastLoginUtil();
                    szUsr = m_loginUtil.getUsr();
                }

                if (m_cfg != null)
                {
                    Log.w("AppMain", "cfg = " + m_cfg);
                    // The saved password is prefilled only when the user matches the stored
                    // config; otherwise the field stays empty.
                    if (szUsr.equals(m_cfg.login_szUsr))
                        szPassW = m_cfg.login_szPassw;
                }
            }
        }
        bundle.putInt("from", 6);
        bundle.putString("loginUsr", szUsr);
        bundle.putString("loginPassW", szPassW);
        intent.putExtras(bundle);
        // The login screen returns with request code 1284; the scene is set to login_input right
        // after it is started.
        toIntent(intent, true, 1284, false);
        m_scene = Scene.login_input;
    }


    //--------------------------------------------------
    private void toVerifyLoginSvr(String m_szUsr, String m_szPassw, boolean bShowDlg)
    {
        // Without a network, only the error dialog is shown; the scene and m_loginUtil are
        // unchanged.
        if (!m_net.isNetworkAvailable())
            showErrDlg(getString(R.string.str_msgdlg_network_disconnected));
        else
        {
            m_scene = Scene.login_verify;
            // m_loginUtil is replaced before the request, so the earlier login is gone even if
            // this login fails.
            m_loginUtil = new loginUtil();
            m_loginUtil.setUsr(m_szUsr);
            m_loginUtil.setPassW(m_szPassw);
            m_loginUtil.setVer(m_app.m_szVersion);
            m_httpRequest.setTimeOut(35);
            m_httpRequest.ahcToLogin(m_szUsr, m_szPassw, "apk", "", "", m_httpRspHdlr);
        }
    }

    //--------------------------------------------------
    private void toVerifyLoginUtil(boolean focusInput)
    {
        try
        {
            if (m_loginUtil != null)
            {
                if (m_loginUtil.activity())
                    m_cfg = m_app.readUsrCfg(m_loginUtil.getUsr());
            }

            // With no active config, or when input is forced, the user goes to the login screen.
            if ((m_cfg == null) || focusInput)
            {
                toAppLogin();
            }
            else
            {
                // login type 1: QQ connect
                if (1 == m_cfg.m_iLoginType)
                {
                    m_iLoginType = 1;
                    // The open-login info is rebuilt from the saved config for the QQ-connect
                    // login.
                    m_appVerInfo.m_openInfo = new OpenInfo();
                    m_appVerInfo.m_openInfo.m_szId = m_cfg.m_szOpenId;
                    m_appVerInfo.m_openInfo.m_szNickName = m_cfg.m_szNickName;
                    m_appVerInfo.m_openInfo.m_szPicUrl = m_cfg.m_szPicUrl;
                    toOpenConnectLogin("Q", m_appVerInfo.m_openInfo.toString(), true);
                }
                else
                {
                    // Any other login type logs in again with the stored user name and password.
                    toVerifyLoginSvr(m_cfg.login_szUsr, m_cfg.login_szPassw, true);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
