package com.ixdevel.tracker;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.jpush.android.api.JPushInterface;
import com.welveTo.AppBaseFragmentActivity;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Marker;
import com.evraRex.SvrRequestParams;
import com.jalroLix.BaiduApi;
import com.jalroLix.BaiduLocationManager;
import com.jalroLix.BaiduSdkReceiver;
import com.jalroLix.googleConvertData;
import com.jalroLix.googleMapInvoke;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;
import com.util.AppVerInfo;
import com.util.DevFunSet;
import com.util.PlaybackPoint;
import com.util.QqConnectJson;
import com.util.RecordMonitor;
import com.util.TrackerRange;
import com.util.appcfg;
import com.util.loginUtil;
import com.util.timeConversion;
import com.util.tracker;
import com.util.trackerMonitor;
import com.util.trackerUsrGroup;
import com.widget.BatteryView;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main screen. Hosts the Baidu and Google maps, the side drawers and device lists, and switches
 * behaviour by m_scene.
 */
public class AppMain extends AppBaseFragmentActivity {

    /**
     * Static handle to the live activity, set at the end of onCreate and cleared in onDestroy.
     */
    public static AppMain m_instance = null;

    private DrawerLayout drawer;
    private final int check_netword = 801;
    private final int resolution_pl = 802;
    private final int login_fail = 804;

    private LocalBroadcastManager localBroadcastManager;

    private OnDevListListener playbackListener = null;
    private Fragment splitList = null;
    private AppDevListFragment deviceList = null;

    private Timer m_Timer = null;
    private TimerTask m_tTask = null;
    private int m_iMessage = 0;

    private Scene m_scene = Scene.none;
    // 退出标志
    private boolean m_bBackPressed2Exit = false;
    // 首次启动时不需要验证
    private boolean m_bActivityFirstLaunch = false;
    // 已经验证成功
    private boolean m_bVerify = false;
    private loginUtil m_loginUtil = null;
    // app配置
    private appcfg m_cfg = null;
    private timeConversion m_tCov = null;

    private double m_dMileage = 0;

    private float m_fZoomDefault = 16;

    private ImageView m_tutorial = null;
    private ViewFlipper m_viewFlipper = null;
    private ImageButton m_btn_title_left = null;
    private ImageButton m_btn_title_right = null;
    private TextView m_tv_title = null;

    private BaiduApi m_baiduApi = null;
    private MapView m_BMapView = null;
    private BaiduSdkReceiver m_bSdkReceiver = null;
    private MKOfflineMap m_BMapOffline = null;
    private Button m_btn_map_switch_monitor = null;
    private Button m_btn_map_zoom_up = null;
    private Button m_btn_map_zoom_down = null;
    private boolean m_bZoomOut = false;
    private boolean m_bZoomIn = false;

    private SeekBar m_map_playback_seekBar = null;
    private List<MKOLSearchRecord> m_Bmap_OfflineCityList = null;
    private List<MKOLSearchRecord> m_Bmap_HotCityList = null;
    private List<MKOLUpdateElement> m_Bmap_AllUpdateInfo = null;
    /**
     * The seek bar range runs from 0 to 100.
     */
    private int SEEKBAR_MAX = 100;
    private View m_bMapMarker = null;
    private MapViewLayoutParams.Builder m_lyParamBuilder = null;
    private LinearLayout m_bMapInfoWnd = null;
    private LinearLayout m_ll_devName = null;
    private TextView m_tv_time = null;
    private LinearLayout m_ly_mileage = null;
    private Button m_btn_detail = null;
    private LinearLayout m_ly_speed = null;
    private TextView m_tv_speed = null;
    private TextView m_tv_direction = null;
    private LinearLayout m_ly_address = null;
    private TextView m_tv_address = null;
    private BatteryView bat_info = null;
    private LinearLayout m_ly_pbAddrFrom = null;
    private TextView m_tv_pbAddrFrom = null;
    private LinearLayout m_ly_pbAddrTo = null;
    private TextView m_tv_pbAddrTo = null;
    private RelativeLayout model_status = null;
    private TextView m_ly_saving = null;
    private TextView toSettingModel = null;
    private TextView playbackInfo = null;

    private SupportMapFragment m_gSmfm = null;
    private GoogleMap m_gMapView = null;
    private UiSettings m_gMus = null;
    private Marker m_gMapMarker = null;
    private googleMapInvoke m_gMapInvoke = null;
    private googleConvertData m_gMapCov = null;

    private String m_sInfoTime = "";
    private String m_sInfoSpeed = "";
    private String m_sInfoDirection = "";
    private boolean isShimmerStart = true;

    private SvrRequestParams m_httpRequest = null;
    private AppVerInfo m_appVerInfo = null;
    private String m_szResponse = "";
    private float monitor_zoom = -1;

    private List<trackerUsrGroup> m_aryUsrData = null;
    private tracker m_curTracker = null;
    private DevFunSet m_curDevFunSet = null;

    private int m_iCurMonitorGroupId = 0;
    private int m_iCurMonitorChildId = 0;

    private int tracks = 0;
    private Button position = null;
    private Button navi = null;
    private boolean k30Frist = true;
    private String countdown = "";

    /**
     * Playback step intervals in milliseconds: 1000 slow, 400 normal, 200 fast.
     */
    private final int PB_SPEED_INTERVAL_SLOW = 1000;
    private final int PB_SPEED_INTERVAL_NORMAL = 400;
    private final int PB_SPEED_INTERVAL_FAST = 200;
    private final int PB_DURATION_TODAY = 0;
    private final int PB_DURATION_USR_DEFINE = 3;

    private int m_iCurPlayBackGroupId = 0;
    private int m_iCurPlayBackChildId = 0;
    private int m_iPlayBackBlockId = -1;
    private int m_ePlayBackStatus = 0;
    /**
     * Starts at the normal interval, 400 ms.
     */
    private int m_eSpeedLevel = 400;

    // 回放时间段,开始时间
    private String m_szDurationFrom = "";
    // 回放时间段,结束时间
    private String m_szDurationTo = "";

    public List<trackerMonitor> m_lstRecordPlayback = null;
    private List<TrackerRange> m_lstSplitPbRange = null;
    private List<PlaybackPoint> m_lstRecordSplit = null;
    private List<String> m_aryAddr = null;
    private int m_iIndexPos = 0;
    private trackerMonitor m_lastTm = null;
    private DrawBdListener drawBListener = null;
    public int m_pbmode = 0;

    private boolean m_bAppVerNew = false;

    private Tencent m_tencent = null;
    private QqConnectIUiListener m_qqIUiListener = null;
    private UserInfo m_qqUsrInfo = null;
    private QqUsrInfoIUiListener m_qqUsrInfoListener = null;
    private QqConnectJson m_QqLoginJson = null;
    private QqConnectJson m_QqUsrInfoJson = null;

    private final String TAG = "AppMain";


    private Locationlistener Ltlistener = null;

    private BaiduLocationManager locationManager = null;

    /**
     * Current screen state. Back, focus, pause and resume handling all branch on it.
     */
    public enum Scene {
        none,
        launch,         // 启动
        login_input,    // 登陆界面(输入用户名,密码)
        login_verify,   // 登陆验证界面
        qurey_all_dev,    // 查询设备列表(显示)
        monitor,        // 设备实时跟踪(显示)
        playback,       // 设备历史轨迹(显示)
        first_bind,
        setting_bind
    }

    interface OnDevListListener {
        void toDevList(String szDid, boolean isPanTo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_main);

        initVal();  //应用中所使用的变量的初始化
        initWidget();   //控件的初始化

        appBroadcast();
        // m_instance is set only after the layout, fields, widgets and broadcasts are ready. It is
        // null before this and after onDestroy.
        m_instance = this;
    }

    // 注册广播
    private void appBroadcast() {
        // The manager is fetched once and reused. onDestroy unregisters the same receiver.
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
        }
        IntentFilter myIntentFilter = new IntentFilter();
        // These action strings must exactly match what the local senders broadcast.
        myIntentFilter.addAction("ExpireRecord");
        myIntentFilter.addAction("AppDevRegister");
        myIntentFilter.addAction("AppDevTrace");
        myIntentFilter.addAction("AppMoreInfoTab");
        localBroadcastManager.registerReceiver(receiverInfo, myIntentFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.w(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.w(TAG, "onStop");
    }

    @Override
    public void onResume() {
        // The Baidu map view gets the activity's resume and pause. The null check covers the time
        // after onDestroy has released it.
        if (m_BMapView != null) m_BMapView.onResume();
        super.onResume();

        // The listener and location manager are created once and reused on every resume. Location
        // starts here and stops in onPause.
        if (null == Ltlistener) {
            Ltlistener = new Locationlistener();
        }

        if (locationManager == null) {
            locationManager = new BaiduLocationManager(Ltlistener, this);
        }

        //开始定位
        position();

        resumeData();

        JPushInterface.onResume(this);
        Log.w(TAG, "onResume");
    }

    // 从其它页面回来时数据的刷新
    private void resumeData() {
        // Data is refreshed only when returning to the monitor scene with a loaded config.
        // enterCode must also be true.
        if (m_scene == Scene.monitor && m_app.m_cfg != null) {
            if (m_appVerInfo.enterCode()) {
                toMonitorReFocus();
            }
        }
    }

    private RecordMonitor m_rcMonitor = null;

    private void formDevReg(Intent data) {
        closeMenu(Gravity.START);
        showConfirmDlg(803, getString(R.string.characteristic_tips), dialogClick);

        m_rcMonitor = new RecordMonitor();
        m_rcMonitor.m_szUsr = m_cfg.login_szUsr;
        m_rcMonitor.m_szDid = data.getStringExtra("devImei");

        // The record is stored under the current login user and the device IMEI from the intent.
        // The device list is then queried again.
        m_app.m_db.addRecordMonitor(m_rcMonitor);

        toQureyDevList();
    }

    private void formDevTra(Intent data) {
        Log.i(TAG, "remaining = formDevTra");
        int type = data.getIntExtra("state", -2);

        // -2 is the default when the "state" extra is missing. Such broadcasts are ignored and no
        // trace is analysed.
        if (type == -2) {
            return;
        }
        analyticTrace();
    }

    private void formInfoTab(Intent data) {
        boolean b = data.getBooleanExtra("open_monitor", false);

        // A missing or false "open_monitor" extra stops the timer.
        if (b) {
            startMonitor();
        } else {
            stopTimer();
        }
    }

    // 跟踪广播中指定的设备
    private void fromExpire(Intent data) {
        String imei = data.getStringExtra("devImei");

        // The IMEI must be non-null and longer than 10 characters. Anything shorter is dropped
        // without tracking.
        if (imei != null && imei.length() > 10) {

            toMonitorDid(imei, true);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.w(TAG, "onReStart");
    }

    @Override
    public void onPause() {
        if (m_BMapView != null) m_BMapView.onPause();
        super.onPause();

        //停止定位
        if (locationManager != null) {
            locationManager.stopPosition();
        }

        // The live-tracking timer is stopped whenever the activity leaves the foreground in the
        // monitor scene.
        if (m_scene == Scene.monitor) {
            stopTimer();
        }
        JPushInterface.onPause(this);
        Log.w(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        Log.w(TAG, "onDestroy->Entry");

        if (m_BMapView != null) {
            m_BMapView.onDestroy();
            // Nulling the view makes the later resume and pause checks skip it.
            m_BMapView = null;
        }
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(receiverInfo);
        }
        unregisterReceiver(m_bSdkReceiver);
        stopTimer();
        // The static instance is cleared before super.onDestroy, so static holders never see a
        // destroyed activity.
        m_instance = null;
        super.onDestroy();
        Log.w(TAG, "onDestroy->Exit");
    }

    @Override
    public void onBackPressed() {
        Log.w(TAG, "m_bBackPressed2Exit = " + m_bBackPressed2Exit);
        // An open drawer takes priority. Back closes both drawers and does nothing else, even in
        // playback.
        if (drawer.isDrawerOpen(Gravity.START) || drawer.isDrawerOpen(Gravity.END)) {
            closeMenu(Gravity.START);
            closeMenu(Gravity.END);
        } else if (Scene.playback == m_scene) {// playback
            titleLeftPress();
        } else if (m_bBackPressed2Exit) {
            exitApp();
        } else {
            Toast.makeText(this, R.string.str_app_main_pressed_next_to_exit, Toast.LENGTH_SHORT).show();
            // 3秒内再次按返回键退出
            new Thread() {
                public void run() {
                    m_bBackPressed2Exit = true;
                    try {
                        Thread.sleep(3000);
                        m_bBackPressed2Exit = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.w(TAG, "onWindowFocusChanged(" + hasFocus + ", " + m_scene + ") -> Entry");
        if (hasFocus) {
            if (Scene.launch == m_scene) {
                // On first launch, regaining focus only clears the stored first-launch flag and
                // skips verification. Later launches verify each time focus returns in the launch
                // scene.
                if (m_bActivityFirstLaunch) {
                    m_app.setBoolVal4Key("SPKEY_FIRST_LAUNCH_MAIN", false);
                } else {
                    toVerify();
                }
            } else if (Scene.playback == m_scene) {
                // The playback timer restarts only when status is 1. Any other status stays paused
                // after focus returns.
                if (1 == m_ePlayBackStatus) {
                    playBackStartTimer();
                }
            }
        } else {
            // Playback stops its timer on focus loss. onPause stops the timer only in the monitor
            // scene.
            if (Scene.playback == m_scene) {
                stopTimer();
            }
        }
        super.onWindowFocusChanged(hasFocus);
        Log.w(TAG, "onWindowFocusChanged(" + hasFocus + ") -> Exit");
    }


    private int m_iLoginType = 0;

    /*
     子界面返回处理函数入口
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.w(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ") --> Entry");

        switch (requestCode) {
            case 1281:
                procOnActivityResultReqSetDurtion(resultCode, data);
                break;
            case 1284:
                // Both fragments are dropped so they are rebuilt after a new login.
                splitList = null;
                deviceList = null;
                procOnActivityResultReqLogin(resultCode, data);
                break;
            case 1297:
            // Both request codes just close the start drawer.
            case 1324:
                closeMenu(Gravity.START);
                break;
            case 1303:
                // -1 is RESULT_OK. The map is centred only on success.
                if (resultCode == -1) {
                    pan2MapCenter();
                }
                break;
            case 1304:
                procOnActivityResultReqSetting(resultCode, data);
                break;
            case 1320:
                procOnActivityResultReqManage(resultCode, data);
                break;
            case 1325:
            case 1326:
                procOnActivityResultReqInputAccount(requestCode, resultCode, data);
                break;
            case 1335:
                procOnActivityResultLocationView(resultCode,data);
                break;
            case 1349:
                toAppLogin();
                break;
        }
        Log.w(TAG, "onActivityResult() --> Exit");
    }

    private void procOnActivityResultReqLogin(int resultCode, Intent data) {
        Log.i(TAG,"procOnActivityResultReqLogin --> entry");

        // RESULT_CANCELED (0) or a null intent leaves the login state untouched.
        if((0 != resultCode) && (null != data)) {
            Bundle bundle = data.getExtras();
            if (null != bundle) {
                // Reset first so a missing "loginType" key means type 0, password login.
                m_iLoginType = 0;
                if( bundle.containsKey("loginType") ){
                    m_iLoginType = bundle.getInt("loginType");
                }

                if(0 == m_iLoginType) {
                    // Without "m_szResponse", a type 0 result does nothing at all, and the
                    // previous m_loginUtil is kept.
                    if (bundle.containsKey("m_szResponse")) {
                        m_appVerInfo = bundle.getParcelable("m_szResponse");

                        m_loginUtil = new loginUtil();
                        if (bundle.containsKey("m_szUsr")) {
                            m_loginUtil.setUsr(bundle.getString("m_szUsr"));
                        }
                        if (bundle.containsKey("m_szPassw")) {
                            m_loginUtil.setPassW(bundle.getString("m_szPassw"));
                        }

                        rspHdlrOnLoginFinish(false);
                    }
                }
                else if(1 == m_iLoginType) {        // qq
                    // Clears the previous QQ login JSON. The result arrives later through
                    // m_qqIUiListener.
                    m_QqLoginJson = null;
                    m_loginUtil = new loginUtil();
                    m_tencent.login(this,"all", m_qqIUiListener);
                }
                else if(3 == m_iLoginType) {

                }else if(2 == m_iLoginType) {

                }
            }
        }
        Log.i(TAG,"procOnActivityResultReqLogin --> exit");
    }

    private void procOnActivityResultReqSetDurtion(int resultCode, Intent data) {
        Log.w(TAG, "ResultReqSetDurtion() -> Entry");

        // Any result other than RESULT_OK (-1) only restores the title. This needs m_curTracker to
        // be non-null.
        if (-1 != resultCode) {
            updateTitleCenter(m_curTracker.name());
        }else{
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    int iYearFrom = bundle.getInt("durYear", -1);
                    int iMonthFrom = bundle.getInt("durMonth", -1);
                    int iDayFrom = bundle.getInt("durDay", -1);
                    int iHourFrom = bundle.getInt("durHourStart", -1);
                    int iMinutesFrom = bundle.getInt("durMinutesStart", -1);

                    int iYearTo = bundle.getInt("durYearEnd", -1);
                    int iMonthTo = bundle.getInt("durMonthEnd", -1);
                    int iDayTo = bundle.getInt("durDayEnd", -1);
                    int iHourTo = bundle.getInt("durHourEnd", -1);
                    int iMinutesTo = bundle.getInt("durMinutesEnd", -1);

                    // Only the two year fields are checked. Other fields that are missing still
                    // reach date2String as -1.
                    if (-1 != iYearFrom && -1 != iYearTo) {
                        startPlayback();

                        m_szDurationFrom = timeConversion.date2String(iYearFrom, iMonthFrom, iDayFrom, iHourFrom, iMinutesFrom);
                        m_szDurationTo = timeConversion.date2String(iYearTo, iMonthTo, iDayTo, iHourTo, iMinutesTo);

                        Log.w(TAG, "Locale: " + m_szDurationFrom + " -> " + m_szDurationTo);
                        // Both bounds are built as local time first and then converted in place to
                        // UTC. The log before shows local values, the log after shows UTC.
                        m_szDurationTo = m_tCov.parseLocaleTime2Uct(m_szDurationTo);
                        m_szDurationFrom = m_tCov.parseLocaleTime2Uct(m_szDurationFrom);

                        // The old playback list is cleared before the query so stale points are
                        // not reused.
                        m_lstRecordPlayback = null;
                        toPlayBackQuery();
                        Log.w(TAG, "Uct: " + m_szDurationFrom + " -> " + m_szDurationTo);
                    }
                }
            }
        }
        Log.w(TAG, "ResultReqSetDurtion() -> Exit");
    }
}
