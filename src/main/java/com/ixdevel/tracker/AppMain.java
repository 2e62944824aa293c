/*
 * Runs the tracker app's main screen: it logs the user in, fetches the account's device list,
 * follows one device live on either a Baidu or a Google map, and replays a device's stored track.
 * Progress is driven by m_scene, and the login, device-list, monitor, bind and playback requests
 * share one reply handler, m_httpRspHdlr, whose onFinish picks the routine for the current scene,
 * so each request sets the scene before it is sent. A Timer posts numbered messages to m_handler,
 * which then runs the periodic monitor query, each playback step and the low-battery blink on the
 * main thread. Playback replies are split by a Lua script into points and blocks (index ranges
 * into the points), and the seek bar, the step timer and the overlay methods all index into those
 * two lists. Results from child screens come back through onActivityResult request codes, while
 * other screens reach this one through local broadcasts and the static m_instance.
 */
package com.ixdevel.tracker;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.jpush.android.api.TagAliasCallback;
import com.welveTo.AppBaseFragmentActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.jalroLix.BaiduApi;
import com.jalroLix.googleConvertData;
import com.jalroLix.googleMapInvoke;
import com.util.AppVerInfo;
import com.util.Tools;
import com.util.TrackerRange;
import com.util.appcfg;
import com.util.tracker;
import com.util.trackerMonitor;
import com.widget.CustomDialog;
import com.widget.DialogButton;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;
import cn.jpush.android.api.JPushInterface;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.evraRex.SvrRequestParams;
import com.jalroLix.BaiduLocationManager;
import com.jalroLix.BaiduSdkReceiver;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;
import com.util.DevFunSet;
import com.util.PlaybackPoint;
import com.util.QqConnectJson;
import com.util.RecordMonitor;
import com.util.loginUtil;
import com.util.timeConversion;
import com.util.trackerUsrGroup;
import com.widget.BatteryView;
import android.provider.Settings;
import android.view.ViewGroup;
import com.adapter.ExDevListAdapter;
import com.taltarex.contxt;
import com.util.OpenInfo;
import java.util.HashSet;
import java.util.Locale;
import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.E2lPoint;
import java.net.URISyntaxException;
import java.util.ArrayList;
import android.content.pm.PackageInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.util.CmdEntity;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.baidu.mapapi.map.OverlayOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import java.text.DecimalFormat;
import android.text.Html;
import android.view.ViewStub;
import com.jalroLix.E2lDirection;
import com.util.tmCmp;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.util.AppUpdateTool;
import java.io.FileOutputStream;
import java.io.IOException;
import com.evraRex.ResponseParser;
import com.taltarex.DevPairList;
import com.util.LuaParser;
import com.util.trackerPlayback;
import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.JsePlatform;
import android.annotation.TargetApi;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import org.json.JSONObject;
import com.baidu.mapapi.map.OverlayOptions;

public class AppMain extends AppBaseFragmentActivity {
    public final static String              QQ_CONNECT_ID           = "YOUR_QQ_CONNECT_ID";

    /**
     * Static handle to the live activity, set at the end of onCreate and cleared in onDestroy. The
     * QQ login listener passes it to the user-info query, so it is null before creation and after
     * destruction.
     */
    public    static AppMain                m_instance              = null;

    /**
     * Dialog id of the prompt shown after a device has been registered; dialogClick routes this id
     * to characteristicResultConfirm, which runs the title-right action only when the positive
     * button was pressed.
     */
    private static final int                characteristic_tips     = 803;
    /**
     * Parsed login reply. Its enterCode() tells whether the user is logged in, and most title and
     * menu actions fall back to the login flow while it is false. It is replaced by an empty
     * instance at start and on every new login, and a login screen may hand back a parsed instance
     * in its result bundle.
     */
    private              AppVerInfo         m_appVerInfo            = null;
    /**
     * Modes passed to displayMapTool4Func: 0 leaves the bottom tools as they are, 1 shows the
     * monitor tools and 2 the playback seek bar and controls.
     */
    public        static final int          MAIN_FUN_NONE           = 0;
    public        static final int          MAIN_FUN_MONITOR        = 1;
    public        static final int          MAIN_FUN_PLAYBACK       = 2;
    /**
     * Values of m_ePlayBackStatus. playBackDoPlayPause runs the step timer only for PLAY (1); STOP
     * and PAUSE both stop it, and btnPlaybackBarPlayPause reads STOP as "restart the block from
     * its first point" while PAUSE resumes where it stopped.
     */
    public        static final int          PB_STATUS_STOP          = 0;
    public        static final int          PB_STATUS_PLAY          = 1;
    public        static final int          PB_STATUS_PAUSE         = 2;

    /**
     * Current step of the screen's flow. It decides which finish routine m_httpRspHdlr runs, which
     * loading text showTisDialog shows, and how the map callbacks, the info windows and the status
     * text behave.
     */
    private Scene             m_scene              = Scene.none;
    private appcfg            m_cfg                = null;
    /**
     * Body of the last reply to m_httpRspHdlr. onStart seeds it with the failure marker, so a
     * request that never reaches onSuccess is read as a network failure by the finish routines
     * that check for that marker.
     */
    private String            m_szResponse         = "";
    /**
     * Zoom saved when playback data arrives, -1 when none is saved. The first monitor fix after
     * playback pans with this zoom and sets it back to -1, so returning to monitor restores the
     * zoom the user had before replaying.
     */
    private float             monitor_zoom         = -1;
    /**
     * Device being monitored or replayed. It is null before the first device is chosen and is
     * nulled on the way back from playback, so toMonitor always treats that return as a device
     * change.
     */
    private tracker           m_curTracker         = null;
    /**
     * Index into m_lstSplitPbRange of the block being replayed; -1 means no block has been chosen
     * yet, and then the play button opens the block list instead of playing.
     */
    private int               m_iPlayBackBlockId   = -1;
    private int               m_ePlayBackStatus    = PB_STATUS_STOP;
    /**
     * Blocks of the replayed track, each holding a start and an end index into m_lstRecordSplit
     * with both ends included. Filled by the Lua script in rspHdlrOnPlayBackFinish and null
     * whenever no playback data is loaded.
     */
    private List<TrackerRange> m_lstSplitPbRange     = null;
    /**
     * Absolute index into m_lstRecordSplit of the point on show. The seek bar and the step timer
     * keep it inside the current block's startIndex..endIndex, except for the one step past
     * endIndex that ends playback.
     */
    private int               m_iIndexPos          = 0;
    /**
     * Last fix drawn for the device. Null means no marker yet, which makes the next fix create the
     * marker and pan to it instead of moving an existing one; reset by reset4Monitor, toMonitor
     * and reset4PlayBack.
     */
    private trackerMonitor   m_lastTm             = null;

    // 地图相关属性
    private BaiduApi         m_baiduApi           = null;
    /**
     * Baidu map view; this activity forwards its onResume, onPause and onDestroy to it, and nulls
     * it after destroying.
     */
    private MapView         m_BMapView           = null;
    private Button          m_btn_map_zoom_up    = null;
    private Button          m_btn_map_zoom_down  = null;
    /**
     * Set by the zoom buttons just before zooming and cleared by the next map-change callback,
     * which uses it to decide which zoom button to enable or disable; the buttons keep only one of
     * the two set.
     */
    private boolean         m_bZoomOut           = false;
    private boolean         m_bZoomIn            = false;
    private SeekBar         m_map_playback_seekBar=null;
    /**
     * Range of the playback seek bar. Progress maps linearly onto the current block, 0 at
     * startIndex and 100 at or near endIndex (see the seek listener and playBackOnTimer for the
     * exact mapping).
     */
    private int             SEEKBAR_MAX          = 100;
    /**
     * Custom view placed on the Baidu map as the device marker, with the device info window
     * inflated inside it; it is moved by giving it new layout params. Null after resetBmap, which
     * also drops the info window reference.
     */
    private View            m_bMapMarker         = null;
    /**
     * Builder that keeps the marker's layout settings (map mode, wrap size, alignment); each move
     * reuses it with a new position instead of building the params again.
     */
    private MapViewLayoutParams.Builder m_lyParamBuilder = null;

    private DrawerLayout drawer;
    private TextView toSettingModel;
    private Polyline line4Google;
    /**
     * Line drawn behind the marker in point-by-point playback; clearLines removes it before a new
     * one is drawn each step.
     */
    private Overlay line4Baidu;
    /**
     * Points of the growing playback line; getLinesPoi4Baidu and getLinesPoi4Google add or trim
     * them to match m_iIndexPos, and playBackBlockPlayPoint starts them empty.
     */
    private List<com.google.android.gms.maps.model.LatLng> linePoint4Google;
    private List<LatLng> linePoint4Baidu;
    /**
     * Receives the phone's own location from the Baidu location SDK and owns the phone marker on
     * both maps. Created on the first onResume and reused; many methods check it for null because
     * it does not exist before that.
     */
    private Locationlistener Ltlistener;
    /**
     * Draw listener on the Baidu device marker that re-centres the map during playback when the
     * marker nears a screen edge; giving it a null point pauses that behaviour.
     */
    private DrawBdListener drawBListener;
    /**
     * Used both to receive the four screen broadcasts and to send AppMoreInfoTabMsg after each
     * monitor reply.
     */
    private LocalBroadcastManager localBroadcastManager;

    //谷歌地图
    private Button position;
    /**
     * Device marker on the Google map. Several methods reassign it, and the last marker added
     * through addMarker2GoogleMap is the one moved and given the info window.
     */
    private Marker m_gMapMarker = null; // 点标记

    /**
     * Wrapper around the Google map for zoom, markers, lines, panning and listeners; null when
     * Play services are not usable, so Google paths are only reached when the Google view is
     * shown.
     */
    private googleMapInvoke m_gMapInvoke = null;
    private googleConvertData m_gMapCov = null;


    /**
     * True while the device info window is meant to be shown on the Google map; marker taps and
     * map taps flip it and show or hide the window to match.
     */
    private boolean isShimmerStart = true;

    private ImageView showSplit=null;
    /**
     * Info window content last inflated by GoogleMapInfoWnd for the device marker. The blink
     * adapter toggles its battery indicator and setElectricity checks it, so it stays null until a
     * device window has been drawn once.
     */
    private View view = null;

    /**
     * Dialog ids read back in dialogClick, where the same numbers appear as literals: 801 retry or
     * open network settings, 802 return to monitor, 804 open the login screen.
     */
    private final int check_netword = 801;
    private final int resolution_pl = 802;
    private final int login_fail = 804;
    /**
     * Set by the split-list fragment through setDevListener; showPlaySplitList calls it to refresh
     * the list. It is cleared before each playback query and when playback ends, so the next
     * fragment registers again.
     */
    private OnDevListListener playbackListener = null;
    /**
     * Drawer fragments: splitList goes in the right drawer for playback blocks and deviceList in
     * the left one. Both are dropped after a login result so new ones are built for the account.
     */
    private Fragment splitList = null;
    private AppDevListFragment deviceList = null;

    /**
     * One timer serves both monitor polling and playback stepping. m_iMessage is the message id
     * each tick posts, and since startTimer always stops the previous timer, starting one mode's
     * timer stops the other's.
     */
    private Timer m_Timer = null;
    private TimerTask m_tTask = null;
    private int m_iMessage = 0;
    // 退出标志
    private boolean m_bBackPressed2Exit = false;
    // 首次启动时不需要验证
    private boolean m_bActivityFirstLaunch = false;
    // 已经验证成功
    private boolean m_bVerify = false;
    /**
     * Login name, password and type of the current or last login; written back through m_app so
     * the next start can log in again.
     */
    private loginUtil m_loginUtil = null;
    private timeConversion m_tCov = null;

    /**
     * Distance summed over consecutive fixes, in metres, reset with the map. getCurUsrBundle
     * formats it: above 1000 as kilometres with two decimals, below 1 as a placeholder text, else
     * as whole metres.
     */
    private double m_dMileage = 0;

    /**
     * Zoom used where no saved per-user zoom exists; saveLoginData replaces it with the stored
     * defaultZoom value, 16 when that key is absent.
     */
    private float m_fZoomDefault = 16;

    private ImageView m_tutorial = null;
    private ViewFlipper m_viewFlipper = null;
    private ImageButton m_btn_title_left = null;
    private ImageButton m_btn_title_right = null;
    private TextView m_tv_title = null;
    /**
     * Receiver for Baidu SDK error broadcasts, registered in initWidgetBaidu and unregistered in
     * onDestroy.
     */
    private BaiduSdkReceiver m_bSdkReceiver = null;
    /**
     * Baidu offline map manager; its city, hot-city and update lists are cached in the three lists
     * below and read again on each refresh request.
     */
    private MKOfflineMap m_BMapOffline = null;
    private Button m_btn_map_switch_monitor = null;
    private List<MKOLSearchRecord> m_Bmap_OfflineCityList = null;
    private List<MKOLSearchRecord> m_Bmap_HotCityList = null;
    private List<MKOLUpdateElement> m_Bmap_AllUpdateInfo = null;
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
    private TextView playbackInfo = null;

    private SupportMapFragment m_gSmfm = null;
    private GoogleMap m_gMapView = null;
    private UiSettings m_gMus = null;
    /**
     * Text of the Google info window. updateGoogleOverlay fills these before showing the window,
     * and widgetInfoWindowUpdate copies them into the views when the map asks for the window.
     */
    private String m_sInfoTime = "";
    private String m_sInfoSpeed = "";
    private String m_sInfoDirection = "";
    /**
     * Sender for the requests answered by m_httpRspHdlr. cancelRequests drops queued calls, and
     * btnPlaybackBar2Monitor replaces it with a fresh instance.
     */
    private SvrRequestParams m_httpRequest = null;
    /**
     * Account's devices in groups; a group index and a child index into it identify a device
     * everywhere in this screen. Null until the first device-list reply.
     */
    private List<trackerUsrGroup> m_aryUsrData = null;
    /**
     * Feature flags parsed from the current device's model JSON; if the JSON fails to parse the
     * previous value is kept.
     */
    private DevFunSet m_curDevFunSet = null;

    /**
     * Group and child of the monitored device. startPlayback copies them into the playback pair,
     * and the settings result copies them back before returning to monitor.
     */
    private int m_iCurMonitorGroupId = 0;
    private int m_iCurMonitorChildId = 0;

    /**
     * 1 while the device's cached trace command still has minutes left, else 0; set by
     * analyticTrace and used to choose between the countdown text and the saving-mode text.
     */
    private int tracks = 0;
    private Button navi = null;
    /**
     * True until the first trace query has been made for the device; analyticTrace sets it again
     * outside playback so the mode row shows in the Google window.
     */
    private boolean k30Frist = true;
    /**
     * Mode text with the remaining trace time, built in analyticTrace.
     */
    private String countdown = "";

    /**
     * Step intervals in milliseconds for playback; m_eSpeedLevel stores one of these values
     * directly, not an index.
     */
    private final int PB_SPEED_INTERVAL_SLOW = 1000;
    private final int PB_SPEED_INTERVAL_NORMAL = 400;
    private final int PB_SPEED_INTERVAL_FAST = 200;
    /**
     * Index values from the duration list: 0 is today and 3 the user-defined range.
     */
    private final int PB_DURATION_TODAY = 0;
    private final int PB_DURATION_USR_DEFINE = 3;

    private int m_iCurPlayBackGroupId = 0;
    private int m_iCurPlayBackChildId = 0;
    /**
     * Playback step interval in milliseconds, 400 by default and after reset4PlayBack; setSpeed
     * changes it and playBackStartTimer reads it.
     */
    private int m_eSpeedLevel = 400;

    // 回放时间段,开始时间
    private String m_szDurationFrom = "";
    // 回放时间段,结束时间
    private String m_szDurationTo = "";

    /**
     * Cleared before a custom-range playback query.
     */
    public List<trackerMonitor> m_lstRecordPlayback = null;
    /**
     * Points of the replayed track, each carrying Baidu and Google coordinates and its fix; every
     * index in m_lstSplitPbRange points into this list.
     */
    private List<PlaybackPoint> m_lstRecordSplit = null;
    /**
     * Addresses for the Google playback info window: one entry shows the start address, two show
     * start and end. A new empty list is made when a block starts.
     */
    private List<String> m_aryAddr = null;
    /**
     * Playback drawing mode from the Lua result: 0 draws the block's whole line at once, 1 draws a
     * marker per point and grows a line as play advances.
     */
    public int m_pbmode = 0;

    /**
     * Set by the update check; while true the left title button shows the new-item badge.
     */
    private boolean m_bAppVerNew = false;

    /**
     * QQ login state: the login listener stores the open id, then the user-info listener adds
     * nickname and picture before the server login is sent.
     */
    private Tencent m_tencent = null;
    private QqConnectIUiListener m_qqIUiListener = null;
    private UserInfo m_qqUsrInfo = null;
    private QqUsrInfoIUiListener m_qqUsrInfoListener = null;
    private QqConnectJson m_QqLoginJson = null;
    private QqConnectJson m_QqUsrInfoJson = null;

    private final String TAG = "AppMain";
    /**
     * Baidu location client, created once on the first onResume with Ltlistener as its listener;
     * started in position() and stopped in onPause.
     */
    private BaiduLocationManager locationManager = null;

    /**
     * Created on the main thread, so every message it handles runs there. The Timer tasks and
     * worker threads post numbered messages here instead of touching views themselves.
     */
    @SuppressLint("HandlerLeak")
    private final Handler m_handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                // Monitor tick: each poll sets the monitor scene before querying, so the shared
                // reply handler treats the answer as a position even if the scene had changed.
                case 772:
                    m_scene = Scene.monitor;
                    toQureyCurUsrTracker();
                    break;
                // Playback tick: advances one point if playing.
                case 773:
                    playBackOnTimer();
                    break;
                // Blink tick: redraws the Google info window with the battery indicator flipped.
                case 785:
                    googleInfoWindowShimmer();
                    break;
                // Posted by the Lua parsing thread whatever the outcome. No blocks means the track
                // could not be split, and the dialog it shows leads back to monitor; otherwise the
                // current zoom is kept for later, the map is cleared, the bar is set to stopped
                // playback and the block list opens.
                case 786:
                    loadingDialogDismiss();
                    if (m_lstSplitPbRange == null || m_lstSplitPbRange.size() == 0) {
                        showDlg(802, getString(R.string.str_msgdlg_playback_static), dialogClick, null);
                    } else {
                        // Map view type 1 is the Baidu map; any other value reads the zoom from
                        // the Google map.
                        if (1 == getCurMapViewType()) {
                            monitor_zoom = m_baiduApi.getMapStatus().zoom;
                        } else {
                            monitor_zoom = m_gMapInvoke.getZoomLevel();
                        }
                        btnMonitorBar2Playback();
                        playBackDoPlayPause(PB_STATUS_STOP);
                        displayMapTool4Func(MAIN_FUN_PLAYBACK, "");
                        showPlaySplitList(true);
                    }
                    break;
                // Overlay list built on a worker thread in playBackBlockPlayPoint. The Baidu
                // overlays are added here on the main thread, then the seek bar is enabled and the
                // view fitted to the block, which in turn schedules play.
                case 787:
                    m_baiduApi.drawManyMark((List<OverlayOptions>) msg.obj);
                    //可以移动seekBar
                    m_map_playback_seekBar.setProgress(0);
                    m_map_playback_seekBar.setEnabled(true);
                    scale4Playback();
                    break;
                // Sent 400 ms after scale4Playback fits the view, so playing starts after the map
                // has moved.
                case 788:
                    playBackDoPlayPause(PB_STATUS_PLAY);
                    break;
                // No playback data: the dialog returns to monitor when dismissed.
                case 789:
                    loadingDialogDismiss();
                    showDlg(802, getString(R.string.str_msgdlg_playback_data_none), dialogClick, null);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Writes the push service's answer to the alias and tag request into the log and into
     * push-reset.ph under the log path; it changes no state.
     */
    private TagAliasCallback m_jpushTagAliasCallback = new TagAliasCallback(){
        @Override
        public void gotResult(final int responseCode, final String szAlias, final Set<String> tagsSet) {
            String szSet = "";
            szSet += "responseCode :" +responseCode +"\n";
            szSet += "alias :" + szAlias + "\n";
            szSet += "tags :";
            if (null != tagsSet) {
                for (String val : tagsSet) {
                    szSet = szSet + val + ",";
                }
            } else
                szSet += "null";
            Log.w("AppMain", "push-reset = " + szSet);
            Tools.saveFile(Tools.getLogPath() + "push-reset.ph", szSet);
        }
    };
    private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            procOnClickListener(v);
        }
    };
    /**
     * Playback seek bar: dragging moves m_iIndexPos inside the current block and redraws the
     * marker there.
     */
    private SeekBar.OnSeekBarChangeListener m_onSeekBarChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            int iSize = 0;
            // Only user drags move playback; the step timer's setProgress calls arrive with
            // fromUser false and so do not feed back into the position.
            if (fromUser == true && null != m_lstSplitPbRange && m_lstSplitPbRange.size() != 0) {
                // A drag before any block was chosen seeks inside the first block.
                if (m_iPlayBackBlockId < 0) m_iPlayBackBlockId = 0;
                // iSize is end minus start, so progress 100 lands exactly on endIndex. Example:
                // block 10..29, progress 50 gives 19 * 0.5 = 9.5, cut to 9, plus 10 = index 19.
                iSize = m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex() -
                        m_lstSplitPbRange.get(m_iPlayBackBlockId).startIndex();
                m_iIndexPos = (int) (iSize * ((double) progress / SEEKBAR_MAX));
                //add the cursor to the block
                m_iIndexPos += m_lstSplitPbRange.get(m_iPlayBackBlockId).startIndex();
                Log.i("AppMain", "iIndexPos = "+m_iIndexPos+",progress = "+progress+",iSize = "+iSize);
                playBackUpdateOverlay();
                // Dragging to the very end stops playback; a drag while stopped becomes paused, so
                // the play button then resumes from the dragged point instead of restarting the
                // block.
                if (progress == SEEKBAR_MAX) {
                    playBackDoPlayPause(PB_STATUS_STOP);
                } else if (m_ePlayBackStatus == PB_STATUS_STOP) {
                    playBackDoPlayPause(PB_STATUS_PAUSE);
                }
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Clearing the draw listener's point stops its edge re-centring once the drag ends.
            if (drawBListener != null) {
                drawBListener.setPoiCur(null);
            }
        }
    };
    /**
     * A tap on the Baidu map toggles the device or the phone info window, whichever the position
     * button currently points at; POI taps are not consumed.
     */
    private final BaiduMap.OnMapClickListener m_OnMapClick = new BaiduMap.OnMapClickListener() {
        @Override
        public boolean onMapPoiClick(MapPoi arg0) {
            return false;
        }
        @Override
        public void onMapClick(LatLng arg0) {
            showBmapInfo();
        }
    };
    /**
     * When the Baidu map finishes loading, places its scale bar and stores the current zoom.
     */
    private final BaiduMap.OnMapLoadedCallback m_OnBaiduLoaded     = new BaiduMap.OnMapLoadedCallback() {
        // Reads the platform's status_bar_height dimension by name; 0 when the resource is
        // missing.
        private int getStatusBarHeight() {
            int result = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
            return result;
        }

        @Override public void onMapLoaded() {
            Log.w("AppMain", "onMapLoaded(" + BaiduApi.toString(m_baiduApi.getMapStatus())+ ")");
            // The scale bar's y is the screen height minus the status bar, the action bar, the
            // height of the view getControls returns and 2 dp, and its x is 20 px right of the
            // logo, so it sits above those controls.
            int iMapControlHeight   = getStatusBarHeight() + getResources().getDimensionPixelSize(R.dimen.actionbar_height) + m_baiduApi.getControls().getHeight() + dp2px(2);
            m_BMapView.setScaleControlPosition(new Point(m_baiduApi.getBaidu_logo().getWidth() + 20, getResources().getDisplayMetrics().heightPixels - iMapControlHeight));
            // Saves the loaded zoom as the user's Baidu zoom, only while Baidu is shown and the
            // user is logged in.
            if (1 == getCurMapViewType() && m_cfg != null && m_appVerInfo.enterCode()) {
                m_cfg.m_fZoomBaidu = m_baiduApi.getMapStatus().zoom;
                m_app.writeUsrCfg(m_cfg);
            }
        }
    };
    private final BaiduMap.OnMapStatusChangeListener m_OnMapStatusChange = new BaiduMap.OnMapStatusChangeListener() {
        @Override public void onMapStatusChangeFinish(MapStatus arg0) {
        }
        @Override public void onMapStatusChangeStart(MapStatus arg0) {}
        // The work happens here rather than in the empty finish callback: the custom marker is
        // re-anchored to the last fix, the zoom buttons are updated and the zoom is stored.
        @Override public void onMapStatusChange(MapStatus arg0) {
            Log.w("AppMain", "onMapStatusChangeFinish(" + BaiduApi.toString(arg0) + ")");
            if (1 == getCurMapViewType()) {
                // The marker is a view placed in map mode, so after a zoom its position is
                // recomputed from m_lastTm with the icon offset applied again.
                if (m_bMapMarker != null && m_lastTm != null && (Scene.monitor == m_scene || Scene.playback == m_scene)) {
                    LatLng poiLast = new LatLng(m_lastTm.bLatF(), m_lastTm.bLngF());
                    m_bMapMarker.setLayoutParams(m_lyParamBuilder.position(transformBmapIconPosition(poiLast, true)).build());
                }
                // After a zoom-in the zoom-out button is re-enabled, or, if no further zoom-in is
                // possible, the zoom-in button is disabled; zoom-out mirrors this. The flag is
                // then cleared so later gestures leave the buttons alone.
                if (m_bZoomIn == true) {
                    if (m_baiduApi.zoomInEnable()) {
                        m_btn_map_zoom_down.setEnabled(true);
                    } else {
                        m_btn_map_zoom_up.setEnabled(false);
                    }
                    m_bZoomIn = false;
                } else if (m_bZoomOut == true) {
                    if (m_baiduApi.zoomOutEnable()) {
                        m_btn_map_zoom_up.setEnabled(true);
                    } else {
                        m_btn_map_zoom_down.setEnabled(false);
                    }
                    m_bZoomOut = false;
                }
                // Stores every zoom change for the logged-in user, writing the config each time.
                if (m_cfg != null && m_appVerInfo.enterCode()) {
                    m_cfg.m_fZoomBaidu = arg0.zoom;
                    m_app.writeUsrCfg(m_cfg);
                }
            }
        }
    };
    /**
     * Only logs offline map events; every event type returns at once.
     */
    private final MKOfflineMapListener m_mKOfflineMapListener = new MKOfflineMapListener() {
        @Override public void onGetOfflineMapState(int type, int state) {
            Log.w("AppMain", "onGetOfflineMapState(" + type + ", " + state + ")");
            switch (type) {
                default:
                    return;
            }
        }
    };

    //google地图监听CameraChange
    private final GoogleMap.OnCameraChangeListener m_gOnCameraChange = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            Log.w("AppMain", "onCameraChange(" + cameraPosition.zoom + ")");
            if (2 == getCurMapViewType()) {
                // Only in monitor or playback, and only when the last fix converts to a Google
                // point.
                if (m_gMapMarker != null && m_lastTm != null && (Scene.monitor == m_scene || Scene.playback == m_scene)) {
                        com.google.android.gms.maps.model.LatLng poiLast = m_gMapCov.tM2googleLatLng(m_lastTm);
                        if (poiLast != null) m_gMapMarker.setPosition(poiLast);
                }
                if(m_bZoomIn == true) {
                    m_bZoomIn = false;
                }
                else if(m_bZoomOut == true) {
                    m_bZoomOut = false;
                }

                // Stored for the logged-in user while the Google map is shown.
                if (m_cfg != null && m_appVerInfo.enterCode()) {
                    m_cfg.m_fZoomGoogle = cameraPosition.zoom;
                    m_app.writeUsrCfg(m_cfg);
                }
            }
        }
    };
    /**
     * Tapping any marker toggles the device or phone info window in the same way as a map tap.
     */
    private GoogleMap.OnMarkerClickListener m_gOnMarkerClick = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            Log.w("AppMain", "onMarkerClick() -> " + marker);
            // Each tap toggles the info window. While it is shown (as after each fix), a tap stops the
            // shimmer; the next tap shows it on the device marker or the location marker, depending on
            // the tag of the position button.
            if(isShimmerStart) {
                Log.i("AppMain", "GOOGLE MAP CLICK --> hideInfoWindow()");
                stopShimmer();
                isShimmerStart = false;
            } else {
                Log.i("AppMain", "GOOGLE MAP CLICK --> setElectricity()");
                if (getString(R.string.device).equals(position.getTag().toString())) {
                    if (null != m_gMapMarker)
                        m_gMapMarker.showInfoWindow();
                } else if (null != Ltlistener.google_marker)
                    Ltlistener.google_marker.showInfoWindow();
                setElectricity();
                isShimmerStart = true;
            }
            // Returning true tells the map the tap is handled, so its default marker behaviour
            // does not also run.
            return true;
        }
    };
    /**
     * Only the device marker's window reacts, acting like the settings-mode link inside it.
     */
    private GoogleMap.OnInfoWindowClickListener m_gOnInfoWindowClick = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            Log.w("AppMain", "onInfoWindowClick() -> " + marker);
            if (marker.equals(m_gMapMarker)) {
                procOnClickListener(toSettingModel);
            }
        }
    };
    private GoogleMap.OnMarkerDragListener m_gOnMarkerDrag = new GoogleMap.OnMarkerDragListener() {
        @Override
        public void onMarkerDragStart(Marker marker) {}

        @Override
        public void onMarkerDrag(Marker marker) {}

        @Override
        public void onMarkerDragEnd(Marker marker) {}
    };
    /**
     * Same toggle as a marker tap, except during playback, where map taps are ignored.
     */
    private GoogleMap.OnMapClickListener googleMapClickListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
            Log.i("AppMain", "GOOGLE MAP CLICK");
            if(Scene.playback !=  m_scene) {
                if(isShimmerStart) {
                    Log.i("AppMain", "GOOGLE MAP CLICK --> hideInfoWindow()");
                    stopShimmer();
                    isShimmerStart = false;
                } else {
                    Log.i("AppMain", "GOOGLE MAP CLICK --> setElectricity()");
                    if(getString(R.string.device).equals(position.getTag().toString())) {
                        if (null != m_gMapMarker)
                            m_gMapMarker.showInfoWindow();
                    } else if (null != Ltlistener.google_marker)
                        Ltlistener.google_marker.showInfoWindow();
                    setElectricity();
                    isShimmerStart = true;
                }
            }
        }
    };
    /**
     * Routes dialog buttons by the id the dialog was created with, so each id must match the one
     * used when the dialog was shown.
     */
    private DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
            switch (((CustomDialog) dialog).getId()) {
                case 801:
                    procOnActivityResultConfirm(which);
                    break;
                case characteristic_tips:
                    characteristicResultConfirm(which);
                    break;
                case 804:
                    toAppLogin();
                    break;
                case 802:
                    btnPlaybackBar2Monitor();
                    break;
            }
        }
    };
    /**
     * The drawer is locked closed except while it is open: it cannot be swiped open, only openMenu
     * opens it, and once open it can be swiped shut, after which it locks again.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, drawerView);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerView);
        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };
    /**
     * Shared by three pick lists told apart by setId: 1 navigation app (obj is the label), 2
     * playback day, 3 playback speed. Position -1 means nothing was picked.
     */
    private DialogButton.OnItemClickListener itemClickListener = new DialogButton.OnItemClickListener() {
        @Override
        public void itemClick(int viewId, int position, Object obj) {
            switch (viewId){
                case 1:
                    proNavi4ExtterApp(obj);
                    break;
                case 2:
                    if(position != -1)
                        onPlaybackDurationMenuItemClick(position);
                    break;
                case 3:
                    setSpeed(position);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * When DialogButton reports canceled as false the title is set back to the device name,
     * removing the playback suffix added when the day list opened.
     */
    private DialogButton.IsNormalCancel normalCancel = new DialogButton.IsNormalCancel() {
        @Override
        public void onCancel(boolean canceled) {
            if(!canceled) {
                updateTitleCenter(m_curTracker.name());
            }
        }
    };
    //闪烁提示
    private TimerTask shimmerTask = null;
    /**
     * Timer and task of the low-battery blink; both null means no blink runs, which setElectricity
     * checks before starting one.
     */
    private Timer shimmerTimer = null;
    /**
     * Shared reply handler; the scene at the time onFinish runs picks the routine that reads
     * m_szResponse.
     */
    private AsyncHttpResponseHandler m_httpRspHdlr = new AsyncHttpResponseHandler() {
        // Shows the scene's loading text and presets the failure marker, which onSuccess replaces
        // with the body.
        @Override public void onStart() {
            showTisDialog();
            m_szResponse = "OPT_HTTP_ON_FAILURE";
        }

        @Override public void onSuccess(String content) {
            m_szResponse = content;
            Log.i("AppMain", "http_response()-->" + m_szResponse);
        }

        // In monitor a failed poll restarts the poll timer; other scenes see the failure marker in
        // onFinish.
        @Override
        public void onFailure(Throwable error, String content) {
            if (Scene.monitor == m_scene) {
                Log.i("AppMain", "http_onFailure --> reStartMonitor()");
                startMonitor();
            }
        }

        // Runs after success or failure. In playback the loading dialog stays up until the Lua
        // parse posts message 786.
        @Override public void onFinish() {
            Log.i("AppMain", "AsyncHttpResponseHandler.onFinish()-->enter");
            if (Scene.playback != m_scene) {
                loadingDialogDismiss();
            }
            if (Scene.login_verify == m_scene) {
                rspHdlrOnLoginFinish(true);
            } else if (Scene.qurey_all_dev == m_scene) {
                rspHdlrOnQureyAllDevFinish();
            } else if (Scene.monitor == m_scene) {
                rspHdlrOnMonitorFinish(m_szResponse);
            } else if (Scene.playback == m_scene) {
                rspHdlrOnPlayBackFinish(m_szResponse);
            } else if (Scene.first_bind == m_scene) {
                rspHdlrOnOpenFirstBindAccountFinish();
            }
        }
    };

    /**
     * Steps of the flow: launch until verification starts, login_input while the login screen is
     * open, login_verify while a login request runs, qurey_all_dev for the device list, monitor
     * and playback for the two map modes, first_bind while an open-login account is being bound.
     */
    public enum Scene {none, launch, login_input, login_verify, qurey_all_dev, monitor, playback, first_bind, setting_bind}

    /**
     * Local broadcasts from other screens: ExpireRecord to follow a device, AppDevRegister after a
     * device is added, AppDevTrace after a trace command, AppMoreInfoTab to pause or resume
     * polling.
     */
    private BroadcastReceiver receiverInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){
                case "ExpireRecord":
                    fromExpire(intent);
                    break;
                case "AppDevRegister":
                    formDevReg(intent);
                    break;
                case "AppDevTrace":
                    formDevTra(intent);
                    break;
                case "AppMoreInfoTab":
                    formInfoTab(intent);
                    break;
            }
        }
    };



    /**
     * initVal must run before initWidget, because the widget set-up reads m_cfg and
     * m_bActivityFirstLaunch. m_instance is published last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_main);

        initVal();  //应用中所使用的变量的初始化
        initWidget();   //控件的初始化

        appBroadcast();
        m_instance = this;
    }

    // 注册广播
    private void appBroadcast() {
        // Registered once here and removed in onDestroy.
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
        }
        IntentFilter myIntentFilter = new IntentFilter();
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

    /**
     * Location starts on every resume and stops in onPause; the listener and manager are made once
     * and reused. In monitor, polling resumes through resumeData.
     */
    @Override
    public void onResume() {
        if (m_BMapView != null) m_BMapView.onResume();
        super.onResume();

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
        // Returning to monitor while logged in restarts polling with a fresh marker, since onPause
        // stopped the timer.
        if (m_scene == Scene.monitor && m_app.m_cfg != null) {
            if (m_appVerInfo.enterCode()) {
                toMonitorReFocus();
            }
        }
    }

    /**
     * Monitor record of the last device followed by the user; written to m_app.m_db when the
     * device changes.
     */
    private RecordMonitor m_rcMonitor = null;

    /**
     * After a device is registered: closes the drawer, asks whether to open the device screens,
     * adds a monitor record for the new device (which rspHdlrOnQureyAllDevFinish reads back
     * through queryRecordMonitor to choose the device to follow) and re-fetches the list.
     */
    private void formDevReg(Intent data) {
        closeMenu(Gravity.START);
        showConfirmDlg(803, getString(R.string.characteristic_tips), dialogClick);

        m_rcMonitor = new RecordMonitor();
        m_rcMonitor.m_szUsr = m_cfg.login_szUsr;
        m_rcMonitor.m_szDid = data.getStringExtra("devImei");

        m_app.m_db.addRecordMonitor(m_rcMonitor);

        toQureyDevList();
    }

    /**
     * A missing state extra (default -2) is ignored; otherwise the cached trace command is read
     * again.
     */
    private void formDevTra(Intent data) {
        Log.i(TAG, "remaining = formDevTra");
        int type = data.getIntExtra("state", -2);

        if (type == -2) {
            return;
        }
        analyticTrace();
    }

    /**
     * open_monitor true restarts polling; false or missing stops the timer.
     */
    private void formInfoTab(Intent data) {
        boolean b = data.getBooleanExtra("open_monitor", false);

        if (b) {
            startMonitor();
        } else {
            stopTimer();
        }
    }

    // 跟踪广播中指定的设备
    private void fromExpire(Intent data) {
        // A missing id, or one of 10 characters or fewer, is ignored.
        String imei = data.getStringExtra("devImei");

        if (imei != null && imei.length() > 10) {

            toMonitorDid(imei, true);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.w(TAG, "onReStart");
    }

    /**
     * Polling stops in monitor; in playback the timer is stopped by the focus callback instead.
     */
    @Override
    public void onPause() {
        if (m_BMapView != null) m_BMapView.onPause();
        super.onPause();

        //停止定位
        if (locationManager != null) {
            locationManager.stopPosition();
        }

        if (m_scene == Scene.monitor) {
            stopTimer();
        }
        JPushInterface.onPause(this);
        Log.w(TAG, "onPause");
    }

    /**
     * Destroys the map, unhooks both receivers and stops the timer before m_instance is cleared.
     */
    @Override
    public void onDestroy() {
        Log.w(TAG, "onDestroy->Entry");

        if (m_BMapView != null) {
            m_BMapView.onDestroy();
            m_BMapView = null;
        }
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(receiverInfo);
        }
        // Pairs with the register call in initWidgetBaidu.
        unregisterReceiver(m_bSdkReceiver);
        stopTimer();
        m_instance = null;
        super.onDestroy();
        Log.w(TAG, "onDestroy->Exit");
    }

    /**
     * Order of checks: open drawers close first, playback goes through the left title action
     * (which returns to monitor when data is loaded), then a second press within three seconds
     * exits.
     */
    @Override
    public void onBackPressed() {
        Log.w(TAG, "m_bBackPressed2Exit = " + m_bBackPressed2Exit);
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


    /**
     * Verification starts on the first focus in the launch scene. On a first launch the tutorial
     * covers the screen, the stored flag is cleared, and the tutorial's last page calls toVerify
     * instead. Playback stepping stops on focus loss and, on focus, resumes only if it was
     * playing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.w(TAG, "onWindowFocusChanged(" + hasFocus + ", " + m_scene + ") -> Entry");
        if (hasFocus) {
            if (Scene.launch == m_scene) {
                if (m_bActivityFirstLaunch) {
                    m_app.setBoolVal4Key("SPKEY_FIRST_LAUNCH_MAIN", false);
                } else {
                    toVerify();
                }
            } else if (Scene.playback == m_scene) {
                if (PB_STATUS_PLAY == m_ePlayBackStatus) {
                    playBackStartTimer();
                }
            }
        } else {
            if (Scene.playback == m_scene) {
                stopTimer();
            }
        }
        super.onWindowFocusChanged(hasFocus);
        Log.w(TAG, "onWindowFocusChanged(" + hasFocus + ") -> Exit");
    }


    /**
     * Login kind: 0 account and password, 1 QQ; 2 and 3 are other open logins, sent as type
     * letters S and M.
     */
    private int m_iLoginType = 0;

    /*
     子界面返回处理函数入口
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.w(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ") --> Entry");

        // Dispatches child-screen results by request code: 1281 custom playback range, 1284 login
        // screen, 1297 and 1324 close the drawer, 1303 more-info (pan on RESULT_OK), 1304
        // settings, 1320 device management, 1325 and 1326 account input, 1335 location view, 1349
        // back from network settings.
        switch (requestCode) {
            case 1281:
                procOnActivityResultReqSetDurtion(resultCode, data);
                break;
            case 1284:
                // Drawer fragments are dropped so new ones are built for the account that logs in.
                splitList = null;
                deviceList = null;
                procOnActivityResultReqLogin(resultCode, data);
                break;
            case 1297:
            case 1324:
                closeMenu(Gravity.START);
                break;
            case 1303:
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

    /**
     * For an account login the login screen has already sent the request: its parsed reply and
     * credentials come back in the bundle, and the finish routine runs with from false so the
     * reply is not parsed again. For QQ, the QQ login is started here.
     */
    private void procOnActivityResultReqLogin(int resultCode, Intent data) {
        Log.i(TAG,"procOnActivityResultReqLogin --> entry");

        // A result of 0 (RESULT_CANCELED) or no data leaves the screen as it is.
        if((0 != resultCode) && (null != data)) {
            Bundle bundle = data.getExtras();
            if (null != bundle) {
                m_iLoginType = 0;
                if( bundle.containsKey("loginType") ){
                    m_iLoginType = bundle.getInt("loginType");
                }

                if(0 == m_iLoginType) {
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

    /**
     * Anything but RESULT_OK keeps monitoring and restores the title changed by the day list.
     */
    private void procOnActivityResultReqSetDurtion(int resultCode, Intent data) {
        Log.w(TAG, "ResultReqSetDurtion() -> Entry");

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

                    // Both years set means the picker returned a full range; missing values read
                    // as -1 and skip the query. The local times are formatted, converted to UTC
                    // and sent.
                    if (-1 != iYearFrom && -1 != iYearTo) {
                        startPlayback();

                        m_szDurationFrom = timeConversion.date2String(iYearFrom, iMonthFrom, iDayFrom, iHourFrom, iMinutesFrom);
                        m_szDurationTo = timeConversion.date2String(iYearTo, iMonthTo, iDayTo, iHourTo, iMinutesTo);

                        Log.w(TAG, "Locale: " + m_szDurationFrom + " -> " + m_szDurationTo);
                        m_szDurationTo = m_tCov.parseLocaleTime2Uct(m_szDurationTo);
                        m_szDurationFrom = m_tCov.parseLocaleTime2Uct(m_szDurationFrom);

                        m_lstRecordPlayback = null;
                        toPlayBackQuery();
                        Log.w(TAG, "Uct: " + m_szDurationFrom + " -> " + m_szDurationTo);
                    }
                }
            }
        }
        Log.w(TAG, "ResultReqSetDurtion() -> Exit");
    }

    //--------------------------------------------------
    private void procOnActivityResultReqSetting(int iResultCode, Intent data)
    {
        // After the settings screen: 8192 asks for a new login, 8193 for the account input screen,
        // and RESULT_OK may carry a new map type.
        Log.w("AppMain", "procOnActivityResultReqSetting(" + iResultCode + ") -> Entry");
        Bundle bundle;
        closeMenu(Gravity.START);
        // The settings screen may have replaced the offline listener, so the default one is set
        // again.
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
            if (bundle.get("mapType") != null)
            {
                int m_eMapType = bundle.getInt("mapType");
                // A changed map type is stored first, then the map is switched with the saved zoom
                // and the current mode is rebuilt on the new map.
                if (m_cfg.m_mapType != m_eMapType)
                {
                    setElectricity();
                    {
                        m_cfg.m_mapType = m_eMapType;
                        m_app.writeUsrCfg(m_cfg);
                    }
                    switchMapType(m_eMapType, true);
                    if (Scene.monitor == m_scene)
                    {
                        // The playback ids take the monitor ids, so btnPlaybackBar2Monitor reopens
                        // the same device.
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
        // After device management: a non-empty list replaces the device list, refreshes the drawer
        // adapter, clears the map and returns to the same device if it is still listed, else to
        // the first valid one. An empty list is stored with the tools left as they are; a missing
        // or empty string changes nothing.
        String szDevList;
        List<trackerUsrGroup> aryData;
        Bundle bundle;

        if (data != null)
        {
            bundle = data.getExtras();
            if ((bundle != null) && bundle.containsKey("devList"))
            {
                szDevList = bundle.getString("devList");
                if ((szDevList == null) || szDevList.equals(""))
                {
                    // do nothing
                }
                else
                {
                    aryData = trackerUsrGroup.parser(szDevList, null);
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
        // 8192 starts a new login; 8194 with data carries the account and password to bind to the
        // open login; any other code refreshes the device list, except when the screen was opened
        // from the title button (1326).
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
        // Positive retries the device list; the other button opens wireless settings, and the
        // return from there (1349) opens the login screen.
        if (DialogInterface.BUTTON_POSITIVE == which)
        {
            toQureyDevList();
        }
        else
        {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
            startActivityForResult(intent, 1349);
        }
    }

    //--------------------------------------------------
    private void characteristicResultConfirm(int which)
    {
        // Confirming the post-registration prompt runs the title-right action for the new device
        // list.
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
        // With push on, resumes push, sets the delivery days and hours and sets the alias to the
        // MD5 of the lower-cased user name; with push off a fixed alias replaces it.
        if (m_cfg.pushSetting.m_bEnable)
        {
            JPushInterface.resumePush(getApplicationContext());

            // each weekday is one hex digit of m_iWeekBit, Sunday highest
            Set<Integer> days = new HashSet<Integer>();
            // Example: m_iWeekBit 0x1000010 sets days 0 and 5.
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
                // Locale.ENGLISH keeps lower-casing the same whatever the device language, so the
                // same user always yields the same alias hash.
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
        // Reads the first-launch flag, sets the launch scene, creates the helpers, and loads the
        // saved config only when the last login is still marked active; otherwise m_cfg stays null
        // and the login screen opens later.
        Log.w("AppMain", "initVal() -> Entry");
        m_bActivityFirstLaunch = m_app.getBoolVal4Key("SPKEY_FIRST_LAUNCH_MAIN", true);
        m_scene = Scene.launch;
        m_tCov = new timeConversion();
        m_httpRequest = new SvrRequestParams(this);

        m_loginUtil = m_app.readLastLoginUtil();
        Log.w("AppMain", "LastLoginUtil = " + m_loginUtil);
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

    /**
     * The buttons and tools must exist before displayMapTool4Func and initViewFlipper, which use
     * them; the tutorial shows only on a first launch.
     */
    private void initWidget()
    {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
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
        // The left title button shows the badge only when offline map updates or a new app version
        // exist; playback turns it into an exit button and hides the right one.
        switch (iFun)
        {
            //普通
            case 1:
                m_map_playback_seekBar.setVisibility(View.GONE);
                navi.setVisibility(View.VISIBLE);
                m_btn_map_switch_monitor.setBackgroundResource(R.drawable.map_btn_monitor);
                position.setBackgroundResource(R.drawable.btn_map_my_location);
                m_btn_title_right.setVisibility(View.VISIBLE);
                if (hasNewBmapOffline() || hasNewVersion())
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

    /**
     * The bottom margin is half the position button height minus half the seek bar height, which
     * centres the bar on the button. Example: a 96 px button and a 30 px bar give 48 - 15 = 33 px.
     */
    private void initSeekBar()
    {
        int dip = position.getMeasuredHeight() / 2 - getResources().getDimensionPixelSize(R.dimen.playback_seekbar_height) / 2;
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) m_map_playback_seekBar.getLayoutParams();
        p.setMargins(0, 0, 0, dip);
        m_map_playback_seekBar.requestLayout();
    }

    //--------------------------------------------------
    private void initMapTools()
    {
        // The seek bar starts disabled at 0 and is enabled when a block has been drawn.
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
        // Sets up the Baidu map and its listeners, registers the SDK error receiver and reads the
        // offline map lists once.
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
        registerReceiver(m_bSdkReceiver, iFilter);

        // Baidu Off-Line-Map initialize
        m_BMapOffline = new MKOfflineMap();
        resetMKOfflineMapListener(m_mKOfflineMapListener);
        refreshBmapOfflineInfo();
    }

    //--------------------------------------------------
    private void initWidgetGoogle()
    {
        // Only when Google Play services are usable (m_isGmsAct); otherwise the Google fields stay
        // null and switchMapType and initViewFlipper keep the Baidu map.
        if (m_app.m_isGmsAct)
        {
            m_gSmfm = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.app_main_google_maps_view));
            m_gMapView = m_gSmfm.getMap();
            m_gMapInvoke = new googleMapInvoke(m_gMapView);
            m_gMus = m_gMapView.getUiSettings();
            m_gMapCov = new googleConvertData(this);

            // 1. Init basic setting
            m_gMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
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
        // The four listeners are attached again after clearListener.
        m_gMapInvoke.clearListener();
        m_gMapInvoke.setListener(m_gOnCameraChange);
        m_gMapInvoke.setListener(m_gOnMarkerClick);
        m_gMapInvoke.setListener(m_gOnInfoWindowClick);   //InfowindowClick
        m_gMapInvoke.setListener(m_gOnMarkerDrag);        //Marker-Drag
    }

    //--------------------------------------------------
    private void initViewFlipper()
    {
        // Without Play services the saved type becomes Baidu; the saved zoom is not applied here.
        m_viewFlipper = (ViewFlipper) findViewById(R.id.app_main_view_flipper);

        if (m_cfg != null)
        {
            if (!m_app.m_isGmsAct)
                m_cfg.m_mapType = 1;
            switchMapType(m_cfg.m_mapType, false);
        }
    }

    //--------------------------------------------------
    private void updateTitleCenter(String szName)
    {
        // A device name of "invalid" from the server shows a localised placeholder instead.
        if ("invalid".equals(szName))
            m_tv_title.setText(R.string.str_app_main_invalid_dev_name);
        else
            m_tv_title.setText(szName);
    }

    //--------------------------------------------------
    public void toNewUsrLogin()
    {
        // Logs out: stops polling and pending calls, resets login info and the scene, re-inits
        // push with the fixed alias, clears both map modes, marks the saved login inactive and
        // opens the login screen.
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
            JPushInterface.init(getApplicationContext());

            JPushInterface.setLatestNotificationNumber(getApplicationContext(), 3);
            JPushInterface.setAliasAndTags(getApplicationContext(), "IXDEVEL_KEELIN", null, null);
        }
        reset4Monitor();
        reset4PlayBack();
        displayMapTool4Func(0, "");

        if (m_loginUtil != null)
        {
            m_loginUtil.activity(false);
            m_app.updateLoginUtil(m_loginUtil);
        }
        // focusInput true opens the login screen instead of logging in with saved data.
        toVerifyLoginUtil(true);
    }

    //--------------------------------------------------
    private void toAppLogin()
    {
        // Pre-fills the login screen. When the last user is the demo account the saved last login
        // is read again; a password is sent only when the user matches the saved config. The scene
        // becomes login_input until the result arrives under 1284.
        Intent intent = new Intent(this, AppLogin.class);
        Bundle bundle = new Bundle();
        String szUsr = "";
        String szPassW = "";

        if (m_loginUtil != null)
        {
            szUsr = m_loginUtil.getUsr();
            if (szUsr != null)
            {
                if (szUsr.equals(m_app.getStringVal4Key("demoAccount", "sample@tracker.example")))
                {
                    m_loginUtil = m_app.readLastLoginUtil();
                    szUsr = m_loginUtil.getUsr();
                }

                if (m_cfg != null)
                {
                    Log.w("AppMain", "cfg = " + m_cfg);
                    if (szUsr.equals(m_cfg.login_szUsr))
                        szPassW = m_cfg.login_szPassw;
                }
            }
        }
        bundle.putInt("from", 6);
        bundle.putString("loginUsr", szUsr);
        bundle.putString("loginPassW", szPassW);
        intent.putExtras(bundle);
        toIntent(intent, true, 1284, false);
        m_scene = Scene.login_input;
    }


    //--------------------------------------------------
    private void toVerifyLoginSvr(String m_szUsr, String m_szPassw, boolean bShowDlg)
    {
        // Without a network only an error shows; otherwise a login request with timeout 35 is
        // sent, whose reply reaches rspHdlrOnLoginFinish(true).
        if (!m_net.isNetworkAvailable())
            showErrDlg(getString(R.string.str_msgdlg_network_disconnected));
        else
        {
            m_scene = Scene.login_verify;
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
        // Re-reads the config of an active saved login. QQ logins re-send the stored open info,
        // others the stored name and password; with no config, or with focusInput true, the login
        // screen opens. Exceptions are printed and dropped.
        try
        {
            if (m_loginUtil != null)
            {
                if (m_loginUtil.activity())
                    m_cfg = m_app.readUsrCfg(m_loginUtil.getUsr());
            }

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
                    m_appVerInfo.m_openInfo = new OpenInfo();
                    m_appVerInfo.m_openInfo.m_szId = m_cfg.m_szOpenId;
                    m_appVerInfo.m_openInfo.m_szNickName = m_cfg.m_szNickName;
                    m_appVerInfo.m_openInfo.m_szPicUrl = m_cfg.m_szPicUrl;
                    toOpenConnectLogin("Q", m_appVerInfo.m_openInfo.toString(), true);
                }
                else
                {
                    toVerifyLoginSvr(m_cfg.login_szUsr, m_cfg.login_szPassw, true);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

	/**
	 * Callback the split-list fragment registers; toDevList receives the fragment's tag and
	 * whether to query again.
	 */
	interface OnDevListListener {
		void toDevList(String szName, boolean isquery);
	}
	
	/**
	 * Runs the login check only the first time; m_bVerify then stays true for the life of the
	 * activity.
	 */
	private void toVerify()
	{
		if (!m_bVerify) {
			toVerifyLoginUtil(false);
		}
		
		m_bVerify = true;
	}	

	/**
	 * Open-login request: empty user and password plus a type letter (Q, M or S) and the
	 * serialised open info.
	 */
	private void toOpenConnectLogin(String szOpenType, String szExtrasInfo, boolean bShowDlg)
	{
		m_scene = Scene.login_verify;
		m_httpRequest.setTimeOut(35);
		m_httpRequest.ahcToLogin("", "", "apk", szOpenType, szExtrasInfo, m_httpRspHdlr);
	}
	
	/**
	 * The type letter follows m_iLoginType: 2 gives S, 3 gives M, anything else Q. Open info is
	 * required and its absence throws.
	 */
	private void toOpenLoginBindAccount(boolean bShowDlg, String szUsr, String szPassw)
	{
		m_scene = Scene.first_bind;
		String szType = "Q";
		if (3 == m_iLoginType) {
			szType = "M";
		}
		if (2 == m_iLoginType) {
			szType = "S";
		}
		if (null == m_appVerInfo) throw new IllegalArgumentException("toOpenLoginBindAccount-> (null == m_appVerInfo)");
		if (null == m_appVerInfo.m_openInfo) throw new IllegalArgumentException("toOpenLoginBindAccount-> (null == m_appVerInfo.m_openInfo)");
		m_httpRequest.ahcToOpenBindAccount(m_appVerInfo.m_openInfo.toString(), szType, szUsr, szPassw, m_httpRspHdlr);
	}

	/**
	 * Needs m_cfg and throws without it. The saved zoom of the configured map type is applied
	 * while the reply is pending.
	 */
	private void toQureyDevList()
	{
		if (null == m_cfg) throw new IllegalArgumentException("toQureyDevList() -> m_cfg no null!");
		Log.w("AppMain", "m_cfg = " + m_cfg);
		m_scene = Scene.qurey_all_dev;
		m_httpRequest.setTimeOut(35);
		m_httpRequest.ahcToGetAllDev(m_cfg.login_szUsr, m_httpRspHdlr);
		if (1 == m_cfg.m_mapType) {
			m_baiduApi.setZoomLevel(m_cfg.m_fZoomBaidu);
		} else {
			m_gMapInvoke.setZoomLevel(m_cfg.m_fZoomGoogle);
		}
	}
	
	/**
	 * Monitor poll for the current device; nothing is sent when no device is set.
	 */
	private void toQureyCurUsrTracker()
	{
		if (null != m_curTracker) {
			m_scene = Scene.monitor;
			m_httpRequest.setTimeOut(30);
			m_httpRequest.ahcToQueryTrack(m_curTracker.did(), m_httpRspHdlr);
		}	
	}
	
	/**
	 * The drawable id is stored as the view's tag; the click handler reads it to step through the
	 * pages.
	 */
	private void showTutorial(boolean bShow, final int backgroundResId) {
		if (bShow) {
			m_tutorial.setKeepScreenOn(true);
			m_tutorial.setVisibility(View.VISIBLE);
			m_tutorial.setTag(backgroundResId);
			m_tutorial.setBackgroundResource(backgroundResId);
		} else {
			m_tutorial.setKeepScreenOn(false);
			m_tutorial.setVisibility(View.GONE);
		}
	}

	/**
	 * Each part is checked for null, so calling it with nothing running only zeroes m_iMessage.
	 */
	private void stopTimer() {
		if (m_tTask != null) {
			m_tTask.cancel();
			m_tTask = null;
		}

		if (m_Timer != null) {
			m_Timer.cancel();
			m_Timer = null;
		}
		m_iMessage = 0;
	}

	/**
	 * First poll after 500 ms, then every refreshRate seconds; with the default 30 the period is
	 * 30000 ms.
	 */
	private void startMonitor() {
		startTimer(772, 500, m_app.getIntVal4Key("refreshRate", 30) * 1000L);
	}

	/**
	 * Stops any running timer first, so only one posts at a time. The task runs on the Timer's
	 * thread and only posts m_iMessage to m_handler; a new Timer is made each time because a
	 * cancelled Timer cannot schedule again.
	 */
	private void startTimer(int iMsg, long delay, long period) {
		stopTimer();
		m_iMessage = iMsg;
		Log.i("testMonitor", "stratTimer() --> delay = " + delay + " , period = " + period);
		m_tTask = new TimerTask() {

			@Override
			public void run() {
				Log.i("testMonitor", "m_tTask.run() --> " + (m_handler == null ? "m_handler = null" : "m_handler != null"));
				Message message = m_handler.obtainMessage();
				message.what = m_iMessage;
				m_handler.sendMessage(message);
			}
		};
		m_Timer = new Timer("AppMain");
		m_Timer.schedule(m_tTask, delay, period);
	}
	
	/**
	 * A new device list fragment replaces the left drawer after each device-list reply;
	 * commitAllowingStateLoss lets the commit run even after the activity's state has been saved.
	 */
	private void setDevlistForSlidingMenuLeft() {
		FragmentTransaction fT = getSupportFragmentManager().beginTransaction();
		deviceList = AppDevListFragment.newInstance(null);
		fT.replace(R.id.id_lv_left_menu, deviceList);
		fT.commitAllowingStateLoss();
	}
	
	/**
	 * Only the split-list fragment's tag is accepted; other tags are ignored.
	 */
	public void setDevListener(OnDevListListener listener, String tag) {
		if(AppFragmentPlaybackSplitList.TAG.equals(tag)) {
			playbackListener = listener;
		}
	}

	/**
	 * Puts the fragment in the right drawer, allowing state loss as for the left one.
	 */
	private void setSecondarySlidingMenu(Fragment fragment) {
		Log.w("AppMain", "setSecondarySlidingMenu() -> Entry");
		FragmentTransaction fT = getSupportFragmentManager().beginTransaction();
		fT.replace(R.id.id_lv_right_menu, fragment);
		fT.commitAllowingStateLoss();
		Log.w("AppMain", "setSecondarySlidingMenu() -> Exit");
	}
	/**
	 * Marks playback paused and shows the play icon, builds the right drawer fragment on first
	 * use, opens it and asks the fragment to refresh. A running step timer keeps ticking, but
	 * playBackOnTimer ignores ticks outside PLAY.
	 */
	private void showPlaySplitList(boolean isquery) {
		Log.i("AppMain", "entrt --> showPlaySplitList and value = " + isquery);
		m_ePlayBackStatus = PB_STATUS_PAUSE;
		position.setBackgroundResource(R.drawable.btn_map_playback_bar_play);
		if (splitList == null) {
			Log.i("AppMain", "new --> AppFragmentPlaybackSplitList");
			splitList = new AppFragmentPlaybackSplitList();
			setSecondarySlidingMenu(splitList);
		}
		openMenu(Gravity.END);
		if (playbackListener != null) {
			Log.i("AppMain", "invoking --> AppMain To AppFragmentPlaybackSplitList");
			playbackListener.toDevList(AppFragmentPlaybackSplitList.TAG, isquery);
		}
		Log.i("AppMain", "exit --> showPlaySplitList");
	}
	
	/**
	 * Does nothing before the device list arrives. Logged in with no devices, it opens account
	 * binding for an unbound open login, else device management; with devices, the more-info
	 * screen. Not logged in, the login screen.
	 */
	private void procOnClickTitleRight()
	{
		if (null == m_aryUsrData) return;
		
		if (m_appVerInfo.enterCode() && (null != m_cfg)) {
			if (0 == m_aryUsrData.size()) {
				if (!m_appVerInfo.bind() && (0 != m_iLoginType)) {
					launchItem(1326, 6, AppInputAccount.class);
				}
				else {
					launchItem(1320, 6, AppDevManage.class);
				}
			} else {
				launchItem(1303, 6, AppMoreInfoTab.class);
			}
		} else {
			toVerifyLoginUtil(true);
		}			
	}

	/**
	 * In playback with loaded points it returns to monitor; otherwise it opens the device drawer,
	 * or binding for an unbound open login, or login when not logged in.
	 */
	private void titleLeftPress()
	{
		if (m_appVerInfo.enterCode() && (null != m_aryUsrData)) {
			if ((null != m_lstRecordSplit) && (m_lstRecordSplit.size() > 0)) {
				btnPlaybackBar2Monitor();
			}else {
				if (!m_appVerInfo.bind() && (0 != m_iLoginType)) {
					launchItem(1326, 6, AppInputAccount.class);
				}
				else {
					openMenu(Gravity.START);
				}
			}
		} else {
			toVerifyLoginUtil(true);
		}			
	}
	
	/**
	 * Maps the stored interval to the list index: 1000 ms is 0 (slow), 400 is 1 (normal), 200 is 2
	 * (fast); any other value shows normal.
	 */
	private void setPlaybackSpeedLevel() {
		List<String> speed = new ArrayList<String>();
		speed.add(getString(R.string.playback_speed_slow));
		speed.add(getString(R.string.playback_speed_normal));
		speed.add(getString(R.string.playback_speed_fast));
		int curSpeed = 1;
		switch (m_eSpeedLevel)
		{
			case 200:
				curSpeed = 2;
				break;
			case 400:
				curSpeed = 1;
				break;
			case 1000:
				curSpeed = 0;
				break;
		}
		DialogButton speedSet = new DialogButton(AppMain.this, speed, curSpeed);
		speedSet.setTitle(getString(R.string.playback_select_speed_title));
		speedSet.setId(3);
		speedSet.setItemClickListener(itemClickListener);
		speedSet.show();
	}
	
	/**
	 * The timer is restarted with the new period only while playing; a paused playback stays
	 * paused.
	 */
	private void setSpeed(int speedLevel) {
		if (speedLevel == -1)  return;

		switch (speedLevel)
		{
			case 0:m_eSpeedLevel = 1000;break;
			case 1:m_eSpeedLevel = 400;break;				
			case 2:m_eSpeedLevel = 200;break;					
		}						
		if (PB_STATUS_PLAY == m_ePlayBackStatus) { //暂停状态不自动恢复回放
			playBackStartTimer();
		}
	}
	
	/**
	 * With points loaded this picks the speed; otherwise it opens the day list, unless the
	 * device's service has expired.
	 */
	private void bottomRightPress()
	{
		if ((null != m_lstRecordSplit) && (m_lstRecordSplit.size() > 0)) {
			setPlaybackSpeedLevel();
		} else {
			if (m_curTracker != null) {
				if (m_curTracker.isExpire()) {
					showErrDlg(getString(R.string.str_msg_dlg_expire));
				} else {
					stopShimmer();
					launchPlaybackDurationPickerDialog();
				}					
			}			
		}
	}
	
	/**
	 * Play or pause in playback; device/phone switch otherwise.
	 */
	private void bottomLeftPress()
	{
		if (Scene.playback == m_scene) {
			btnPlaybackBarPlayPause();
		} else {
			switchPhoneOrDevice();
		}
	}
	
	/**
	 * Central click dispatch for the title, tutorial, map tools, marker and info window views.
	 */
	private void procOnClickListener(View v) {
		switch (v.getId()) {
		
		case R.id.app_main_btn_title_right:
		{
			procOnClickTitleRight();
		}
		break;
		
		case R.id.app_main_btn_title_left://title左按钮
		{
			titleLeftPress();
		}
		break;
		
		case R.id.app_main_tutorial_image_view:
		{
			// Tutorial pages advance navi → toggle → playback, and the next tap closes it and
			// starts verification.
			if (R.drawable.tutorial_app_navi == (Integer)(m_tutorial.getTag())) {
				showTutorial(true, R.drawable.tutorial_app_toggle);
			}
			else if (R.drawable.tutorial_app_toggle == (Integer)(m_tutorial.getTag())) {
				showTutorial(true, R.drawable.tutorial_app_playback);
			} else {
				showTutorial(false, 0);
				toVerify();
			}
		}
		break;
		
		case R.id.app_map_view_btn_navi:
		{
			// Needs a fix and an unexpired device. Lists the installed navigation apps, or a
			// download entry for the shown map's app when none is installed.
			if ((null != m_lastTm) && (m_curTracker != null)) {
				if (m_curTracker.isExpire()) {
					showErrDlg(getString(R.string.str_msg_dlg_expire));
				}
				else {
					ArrayList<String>m_naviApp = getNaviApp();
					if (0 == m_naviApp.size()) {
						if (  1 == getCurMapViewType() )  { //百度地图					
							m_naviApp.add( "百度地图（需下载）");
						}
						else {
							m_naviApp.add( "Google Map(Download)");
						}
					}
					DialogButton button = new DialogButton(AppMain.this, m_naviApp);
					button.setItemClickListener(itemClickListener);
					button.setTitle(getString(R.string.choose_app_navi));
					button.setId(1);
					button.show();
				}	
			}						
		}
		break;

		case R.id.app_map_btn_status_monitor://监视---回放
		{
			bottomRightPress();
		}
		break;
				

		case R.id.app_map_view_bt_zoom_up:
		{
			btnZoomIn();
		}
		break;

		case R.id.app_map_view_bt_zoom_down:
		{
			btnZoomOut();
		}
		break;

		case R.id.show_playback_split:
		{
			// The block list needs split data; without it an error shows.
			if(m_lstSplitPbRange == null || m_lstSplitPbRange.size () == 0) {
				showErrDlg(getString(R.string.str_msgdlg_playback_data_null));
				break;
			}
			showPlaySplitList(false);
		}
		break;
		case R.id.app_map_view_btn_my_location:
		{
			bottomLeftPress();
		}
		break;
		case R.id.map_marker_view_layout:
		{
			showBmapInfo();
		}
		break;
		case R.id.map_overlay_popup_title_btn_detail:
		{
			if (m_scene != Scene.playback) {
				launchItem(1303, 6, AppMoreInfoTab.class);
			}
		}
		break;
		case R.id.to_setting_model:
		{
			// Only an online device ("1") opens the trace settings; m_lastTm is read here without
			// a null check, so the info window it lives in must have been built from a fix.
			if("1".equals(m_lastTm.isOnline())) {
				launchItem(1348, 6, AppDevTrace.class);
			}else {
				showTipDlg(getString(R.string.str_app_fragment_info_tab_opt_offline_tip));
			}
		}
		break;
		}
	}

	/**
	 * 在设备位置与手机位置之间切换地图中心
	 */
	private void switchPhoneOrDevice()
	{
		// The position button's tag names the target shown, device or phone. From device: if the
		// device is visible, switch to phone and pan there, else pan to the device first so the
		// next tap switches. From phone: if the phone is visible, switch to device and pan there,
		// else pan to the phone.
		if (null == m_curTracker) return;

		if (m_curTracker.isExpire()) {
			showErrDlg(getString(R.string.str_msg_dlg_expire));
			return;
		}
		if ((null != m_lastTm) && (null != Ltlistener)) {
			LatLng b_latLng = new LatLng(m_lastTm.bLatF(), m_lastTm.bLngF());
			com.google.android.gms.maps.model.LatLng g_latlng = new com.google.android.gms.maps.model.LatLng(m_lastTm.gLatF(), m_lastTm.gLngF());
			if (getString(R.string.device).equals(position.getTag().toString())) {
				//设备已在可视范围内则切到手机，否则先移到设备
				if ((1 == getCurMapViewType() && m_baiduApi.isPointInMapView(b_latLng))
						|| (2 == getCurMapViewType() && m_gMapInvoke.isInMap(g_latlng))) {
					updateTitleCenter(getString(R.string.str_app_main_title_my_position));
					position.setBackgroundResource(R.drawable.my_phone_location);
					position.setTag(getString(R.string.phone));
					pan2PhoneCenter();
				} else if (1 == getCurMapViewType()) {
					pan2BmapCenter(b_latLng);
				} else {
					pan2GmapCenter();
				}
			} else if ((null != Ltlistener.getE2lp())
					&& ((1 == getCurMapViewType() && m_baiduApi.isPointInMapView(Ltlistener.getE2lp().point4Baidu()))
					|| (2 == getCurMapViewType() && m_gMapInvoke.isInMap(Ltlistener.getE2lp().point4Google())))) {
				phoneToDevice();
				if (1 == getCurMapViewType()) {
					m_baiduApi.pan2(b_latLng);
				} else {
					pan2GmapCenter();
				}
			} else {
				pan2PhoneCenter();
			}
		}
		// Afterwards only the info window of the shown target stays up.
		showSomeoneInfo(position.getTag().toString());
	}

	/**
	 * Makes the position button point at the device and shows the device name.
	 */
	private void phoneToDevice() {
		if (null != m_curTracker) {
			updateTitleCenter(m_curTracker.name());//当前用户名称
		}
		if(position != null) {
			position.setBackgroundResource(R.drawable.btn_map_my_location);
			position.setTag(getString(R.string.device));
		}
	}

	/**
	 * From Android 6 the fine location permission is asked first; request code 1 starts location
	 * once granted.
	 */
	private void position() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int positionPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if(positionPermission != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
                
            }else{
                locationManager.startPosition();//开始定位
            }
        }else{
            locationManager.startPosition();
        }
	}

	/**
	 * Code 1 is location, 2 is storage for the update check; a denial does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				locationManager.startPosition();
				
			}
			break;
		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				checkVersion();
			}
			break;		

		default:
			break;
		}
	}
	
    /**
     * Hides both windows, then shows the device's or toggles the phone's. On Google, showing the
     * device window also checks the battery blink, while showing the phone's stops it. Nothing
     * happens unless both markers exist.
     */
    private void showSomeoneInfo(String	tag){
		if(1 == getCurMapViewType()) {//百度地图
			if(m_bMapMarker != null && Ltlistener.phoneMarker != null) {
				m_bMapInfoWnd.setVisibility(View.GONE);
				Ltlistener.phoneInfoWnd.setVisibility(View.GONE);
				if(getString(R.string.device).equals(tag)) {
					m_bMapInfoWnd.setVisibility(View.VISIBLE);
				}else {
					Ltlistener.toggleInfo();
				}
			}
		}else {//谷歌地图
			if(m_gMapMarker != null && Ltlistener.google_marker != null) {
				m_gMapMarker.hideInfoWindow();
				Ltlistener.google_marker.hideInfoWindow();
				if(getString(R.string.device).equals(tag)) {
					m_gMapInvoke.setInfoWindow(new GoogleMapInfoWnd(false));
					m_gMapMarker.showInfoWindow();
					setElectricity();
				}else {
					stopShimmer();
					Ltlistener.initGgMyPosition();
				}
				 
			}
		}
	}

	/**
	 * 调用外部地图应用从手机位置导航到设备位置，未安装时跳转到应用市场
	 */
	private void proNavi4ExtterApp(Object o)
	{
		// Route from the phone to the last device fix.
		if (null == m_lastTm) return;

		E2lPoint point_end = new E2lPoint(m_lastTm.bLatF(), m_lastTm.bLngF());
		// The phone's fix as the location SDK gave it (Baidu coordinates), like point_end, whichever map is
		// shown: getE2lp() would hand the Google map's GCJ-02 point, which the cases below convert again.
		E2lPoint point_start = Ltlistener.e2lp;
		// A route needs the phone's position; without a fix only the market entries can be served.
		if (null == point_start && getNaviApp().contains(o.toString())) return;
		// The label decides the target: Baidu gets a bdapp intent in Baidu coordinates, the second
		// app gets GCJ-02 points from mx_bd2gcj, Google Maps gets a directions URL, and the
		// download labels open the market page of the shown map's app.
		Intent intent = null;
		switch (o.toString()) {
		case "百度地图":
		{
			LatLng end_bd = point_end.point4Baidu();
			LatLng start_bd = point_start.point4Baidu();
			try {
				intent = Intent.getIntent("intent://map/direction?origin=latlng:" + start_bd.latitude + ","
						+ start_bd.longitude + "|name:我的位置&destination=latlng:"
						+ end_bd.latitude + "," + end_bd.longitude
						+ "|name:设备位置&mode=driving&src=yourCompany|yourApp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		break;
		case "高德地图":
		{
			//高德使用国测局坐标
			com.google.android.gms.maps.model.LatLng end_gd = E2MxGeographic.mx_bd2gcj(point_end).point4Google();
			com.google.android.gms.maps.model.LatLng start_gd = E2MxGeographic.mx_bd2gcj(point_start).point4Google();
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			String uri = "androidamap://route?sourceApplication=sampleApp&slat=" + start_gd.latitude + "&slon="
					+ start_gd.longitude + "&sname=我的位置&dlat=" + end_gd.latitude
					+ "&dlon=" + end_gd.longitude + "&dname=设备位置&dev=0&m=0&t=2";
			intent.setData(Uri.parse(uri));
			intent.setPackage("com.autonavi.minimap");
		}
		break;
		case "Google Map":
		{
			com.google.android.gms.maps.model.LatLng end_gg = point_end.point4Google();
			com.google.android.gms.maps.model.LatLng start_gg = point_start.point4Google();
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://ditu.google.cn/maps?f=d&source=s_d&saddr=" + start_gg.latitude + ","
							+ start_gg.longitude + "&daddr=" + end_gg.latitude + "," + end_gg.longitude));
			intent.addFlags(0);
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		}
		break;
		case "百度地图（需下载）":
		case "Google Map(Download)":
		{
			String uri = "market://details?id=";
			if (1 == getCurMapViewType()) {
				uri = uri + "com.baidu.BaiduMap";
			} else {
				uri = uri + "com.google.android.apps.maps";
			}
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		break;
		default:
		break;
		}

		// A missing target app shows a toast instead of stopping the screen.
		if (null != intent) {
			try {
				startActivity(intent);
				overridePendingTransition(R.anim.push_bottom_in, R.anim.stay_limo);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.unfind_market, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Scans installed packages for the three navigation apps. The labels double as the switch keys
	 * in proNavi4ExtterApp, so both places must change together.
	 */
	public ArrayList<String> getNaviApp() {
		PackageManager pckMan = getPackageManager();
		ArrayList<String> items = new ArrayList<String>();
		List<PackageInfo> packageInfo = pckMan.getInstalledPackages(0);
		for (PackageInfo pInfo : packageInfo) {
			if ("com.baidu.BaiduMap".equals(pInfo.packageName)) {
				items.add("百度地图");
			}
			if ("com.autonavi.minimap".equals(pInfo.packageName)) {
				items.add("高德地图");
			}
			if ("com.google.android.apps.maps".equals(pInfo.packageName)) {
				items.add("Google Map");
			}

		}
		return items;
	}

	/**
	 * QQ logins are logged out of QQ before the app's activities finish.
	 */
	public void exitApp() {
		if (1 == m_iLoginType) {
			m_tencent.logout(this);
		}
		m_app.finishActivity();
	}

	public List<trackerUsrGroup> getUsrListData() {
		return m_aryUsrData;
	}

	public void updateUsrListData(List<trackerUsrGroup> data) {
		m_aryUsrData = data;
	}

	/**
	 * Stores the list and switches the map tools to iFun.
	 */
	public void setUsrListData(List<trackerUsrGroup> data, int iFun, String szProtocol) {
		Log.w("AppMain", "setUsrListData(" + iFun + ") -> Entry");
		updateUsrListData(data);
		displayMapTool4Func(iFun, szProtocol);
		Log.w("AppMain", "setUsrListData(" + iFun + ") -> Exit");
	}

	public MKOfflineMap getMKOfflineMapObj() {
		return m_BMapOffline;
	}

	/**
	 * The offline manager takes one listener at a time, so this replaces the current one.
	 */
	public void resetMKOfflineMapListener(MKOfflineMapListener listener) {
		m_BMapOffline.init(listener);
	}

	public void initMKOfflineMapListener() {
		resetMKOfflineMapListener(m_mKOfflineMapListener);
		m_BMapOffline.importOfflineData(false);
	}

	/**
	 * With brefresh true the three offline lists are read from the SDK again first.
	 */
	public List<MKOLSearchRecord> getBmapOfflineCityList(boolean brefresh) {
		if (brefresh) {
			refreshBmapOfflineInfo();
		}
		return m_Bmap_OfflineCityList;
	}

	public List<MKOLSearchRecord> getBmapHotCityList(boolean brefresh) {
		if (brefresh) {
			refreshBmapOfflineInfo();
		}
		return m_Bmap_HotCityList;
	}

	public List<MKOLUpdateElement> getBmapAllUpdateInfo(boolean brefresh) {
		if (brefresh) {
			refreshBmapOfflineInfo();
		}
		return m_Bmap_AllUpdateInfo;
	}

	private void refreshBmapOfflineInfo() {
		if (m_BMapOffline != null) {
			m_Bmap_OfflineCityList = m_BMapOffline.getOfflineCityList();
			m_Bmap_HotCityList = m_BMapOffline.getHotCityList();
			m_Bmap_AllUpdateInfo = m_BMapOffline.getAllUpdateInfo();
		}
	}

	/**
	 * True when any downloaded city has an update; it re-reads the lists on each call.
	 */
	public boolean hasNewBmapOffline() {
		Boolean bRet = false;

		List<MKOLUpdateElement> updatelst = getBmapAllUpdateInfo(true);
		if (updatelst != null) {
			for (int index = 0; index < updatelst.size(); index++) {
				if (updatelst.get(index).update) {
					bRet = true;
					break;
				}
			}
		}

		return bRet;
	}

	public boolean hasNewVersion() {
		return m_bAppVerNew;
	}
	/**
	 * Reads the flipper's shown child: the Google container gives 2, the Baidu container 1,
	 * anything else 0. This, not m_cfg.m_mapType, is the map on screen.
	 */
	private int getCurMapViewType() {
		View vv = m_viewFlipper.getCurrentView();

		return (vv.getId() == R.id.app_main_view_flipper_sub_rl_google) ? 2
				: ((vv.getId() == R.id.app_main_view_flipper_sub_rl_baidu) ? (1) : (0));
	}

	/**
	 * Without Play services the type is forced to 1. Child 0 is the Baidu map and 1 the Google
	 * map; resetZoom applies the saved zoom of the map switched to. Returns true when the type is
	 * already shown or Baidu was selected.
	 */
	private boolean switchMapType(int mapT, boolean resetZoom) {
		boolean bRet = false;
		if (!m_app.m_isGmsAct) {
			mapT = 1;
		}

		if (getCurMapViewType() == mapT) {
			bRet = true;
		} else if (1 == mapT) {
			m_viewFlipper.setDisplayedChild(0);
			bRet = true;
			if (resetZoom) {
				m_baiduApi.setZoomLevel(m_cfg.m_fZoomBaidu);
			}
		} else if (m_app.m_isGmsAct) {
			m_viewFlipper.setDisplayedChild(1);
			if (resetZoom) {
				m_gMapInvoke.setZoomLevel(m_cfg.m_fZoomGoogle);
			}
		}
		return bRet;
	}

	/**
	 * Public entry for other screens: switches the map and rebuilds the current mode on it.
	 */
	public void OnSetMapType(int mapT) {

		switchMapType(mapT, true);
		if (Scene.monitor == m_scene) {
			m_iCurPlayBackGroupId = m_iCurMonitorGroupId;
			m_iCurPlayBackChildId = m_iCurMonitorChildId;
			btnPlaybackBar2Monitor();
		} else if (Scene.playback == m_scene) {
			btnMonitorBar2Playback();
		}
	}

	public appcfg getAppcfg() {
		return m_cfg;
	}

	/**
	 * Replaces and writes the user config.
	 */
	public void saveAppCfg(appcfg cfg) {
		m_cfg = cfg;
		m_app.writeUsrCfg(m_cfg);
	}

	public AppVerInfo getAppVerInfo() {
		return m_appVerInfo;
	}

	public int getCurMonitorGroupId() {
		return m_iCurMonitorGroupId;
	}

	public int getCurMonitorChildId() {
		return m_iCurMonitorChildId;
	}

	public int getCurPlayBackGroupId() {
		return m_iCurPlayBackGroupId;
	}

	public int getCurPlayBackChildId() {
		return m_iCurPlayBackChildId;
	}

	public List<TrackerRange> getPbSplitRange() {
		return m_lstSplitPbRange;
	}

	public Scene getMainScene() {
		return m_scene;
	}
	
	public String getM_szDurationFrom() {
		return m_szDurationFrom;
	}

	public String getM_szDurationTo() {
		return m_szDurationTo;
	}

	/**
	 * Request 1325 gets an empty bundle, every other code the full device bundle; all get from,
	 * tab 0, nickname, power and, with a device, the expiry flag.
	 */
	public void launchItem(int requestCode, int from, Class<?> cls) {
		Log.i("AppMain", "launchItem --> entry");
		Intent intent = new Intent(this, cls);
		Bundle bundle;

		if (requestCode == 1325) {
			bundle = new Bundle();
		} else {
			bundle = getCurUsrBundle();
		}

		bundle.putInt("from", from);

		bundle.putInt("tabId", 0);
		bundle.putString("openNickName", m_appVerInfo.nickName());
		bundle.putInt("user_power", m_appVerInfo.power());
		if (m_curTracker != null) {
			bundle.putBoolean("isExpire", m_curTracker.isExpire());
		}

		intent.putExtras(bundle);
		toIntent(intent, true, requestCode, true);

		Log.i("AppMain", "launchItem --> exit");
	}

	/**
	 * Switches monitoring to the device at group and child: resets the position button and marker,
	 * cancels pending calls, records a device change, rebuilds the map, parses feature flags and
	 * starts polling. Without a device list it fetches the list instead. Expired devices get a
	 * fixed marker and no polling.
	 */
	public void toMonitor(int iGroupId, int iChildId, boolean isPanTo) {
		Log.w("AppMain", "toMonitor(" + iGroupId + ", " + iChildId + ") -> Entry");

		position.setTag(getString(R.string.device));
		position.setBackgroundResource(R.drawable.btn_map_my_location);
		m_lastTm = null;
		stopShimmer();
		if (m_aryUsrData == null) {
			toQureyDevList();
		} else {
			tracker tr = m_aryUsrData.get(iGroupId).usr(iChildId);
			if (tr == null) {
				throw new IllegalArgumentException("'tracker' for toMonitor(tracker tr) no null!");
			}

			updateTitleCenter(tr.name());
			m_httpRequest.cancelRequests(); // 终止队列中的request
			// Trace state is reset only outside playback.
			if (m_scene != Scene.playback) {
				tracks = 0;
				countdown = "";
				k30Frist = true;
				if (model_status != null) {
					model_status.setVisibility(View.GONE);
				}

			}
			m_iCurMonitorGroupId = iGroupId;
			m_iCurMonitorChildId = iChildId;
			// A monitor record is written only when the device changes, so repeated calls add no
			// records.
			if (tr != m_curTracker) {
				m_rcMonitor = new RecordMonitor();
				m_rcMonitor.m_szUsr = m_cfg.login_szUsr;
				m_rcMonitor.m_szDid = m_aryUsrData.get(m_iCurMonitorGroupId).usr(m_iCurMonitorChildId).did();
				m_app.m_db.addRecordMonitor(m_rcMonitor);
			}

			reset4Monitor();
			m_curTracker = tr;
			try {
				m_curDevFunSet = new DevFunSet(JSON.parseObject(m_curTracker.modelFuntion()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			displayMapTool4Func(1, tr.protocol());

			if (m_curTracker.isExpire()) {
				if (1 == getCurMapViewType()) {
					addMarker2Bmap(null);
				} else {
					addMarker2GoogleMap(null, false);
				}
			} else {
				// Coming from playback, the scene returns to monitor and the last fix is drawn
				// again.
				if (Scene.playback == m_scene) {
					m_scene = Scene.monitor;
					reset4Monitor();
					showLastPoint();
				}
				// k30设备第一次展示
				if (k30Frist && m_curDevFunSet != null && (m_curDevFunSet.m_bk30 || "16".equals(m_curTracker.modelId()))
						&& m_curTracker.status().equals("1") && m_curTracker != null
						&& m_curTracker.permission()) {
					// Reached on the first show of a trace-capable device (k30 flag or model 16)
					// that is online and permitted: its cached trace command is dropped and a
					// fresh one is queried.
					for (CmdEntity entity : m_app.getListCmd()) {
						if ("AppDevTrace".equals(entity.getType()) && entity.getImei().equals(m_curTracker.did())) {
							m_app.getListCmd().remove(entity);
							break;
						}
					}
					k30Frist = false;
					queryTrace();
				} else {
					k30Frist = false;
				}
				// With isPanTo the fix stored in the tracker is drawn at once instead of waiting
				// for the first poll.
				if (isPanTo) {
					trackerMonitor last = new trackerMonitor(m_curTracker);
					if (!last.isInvalid()) {
						if (1 == getCurMapViewType()) {
							rspHdlrOnSuccessMonitorBaiduPosition(last);
						} else {
							m_scene = Scene.monitor;
							rspHdlrOnSuccessMonitorGooglePosition(last);
						}
					}
				}
				startMonitor();
				Log.w("AppMain", "m_curTracker = " + m_curTracker);
			}
		}

		Log.w("AppMain", "toMonitor() -> Exit");
	}

	/**
	 * Picks the first group whose first device passes the strIsAllSubStr checks on its id against
	 * "0" and its name against "_empty"; empty groups are skipped, and nothing happens when none
	 * passes.
	 */
	private void toMonitorFristVaild() {
		int ig = 0;
		for (ig = 0; ig < m_aryUsrData.size(); ig++) {
			if (m_aryUsrData.get(ig).usrSize() == 0) {
				continue;
			}
			if (!contxt.strIsAllSubStr(m_aryUsrData.get(ig).usr(0).did(), "0")
					&& (!contxt.strIsAllSubStr(m_aryUsrData.get(ig).usr(0).name(), "_empty"))) {
				m_rcMonitor = new RecordMonitor();
				m_iCurMonitorGroupId = ig;
				m_iCurMonitorChildId = 0;
				m_rcMonitor.m_szUsr = m_cfg.login_szUsr;
				m_rcMonitor.m_szDid = m_aryUsrData.get(m_iCurMonitorGroupId).usr(m_iCurMonitorChildId).did();
				m_app.m_db.addRecordMonitor(m_rcMonitor);
				toMonitor(m_iCurMonitorGroupId, m_iCurMonitorChildId, true);
				break;
			}
		}
	}

	/**
	 * Case-insensitive id search: "ABC123" matches "abc123". Setting ig and ic to the group count
	 * ends both loops after the first match.
	 */
	private boolean toMonitorDid(String szDid, boolean isPanTo) {
		int ig = 0, ic = 0;
		boolean bDid = false;
		for (ig = 0; ig < m_aryUsrData.size(); ig++) {
			for (ic = 0; ic < m_aryUsrData.get(ig).usrSize(); ic++) {
				if (szDid.equalsIgnoreCase(m_aryUsrData.get(ig).usr(ic).did())) {
					m_iCurMonitorGroupId = ig;
					m_iCurMonitorChildId = ic;
					toMonitor(m_iCurMonitorGroupId, m_iCurMonitorChildId, isPanTo);
					bDid = true;
					ig = (ic = m_aryUsrData.size());
					break;
				}
			}
		}

		return bDid;
	}

	/**
	 * Restarts polling for the same device with a fresh marker, pointing the position button at
	 * the device.
	 */
	private void toMonitorReFocus() {
		Log.w("AppMain", "toMonitorReFocus() -> Entry");
		phoneToDevice();
		m_httpRequest.cancelRequests(); // 终止队列中的request
		reset4Monitor();
		m_lastTm = null;
		startMonitor();
		Log.w("AppMain", "toMonitorReFocus() -> Exit");
	}

	/**
	 * Expired devices go back to monitor. Otherwise playback state is cleared and, when ids and
	 * range are valid, the query is sent; the scene must already be playback, as startPlayback
	 * sets it.
	 */
	public void toPlayBackQuery() {
		if (m_curTracker.isExpire()) {
			m_scene = Scene.monitor;
			btnPlaybackBar2Monitor();
		} 
		else {
			playbackListener = null;
			m_lstSplitPbRange = null;
			splitList = null;
			m_iPlayBackBlockId = -1;
			if (isPlaybackValid()) {
				try {
					m_curDevFunSet = new DevFunSet(JSON.parseObject(m_curTracker.modelFuntion()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				m_httpRequest.setTimeOut(35);
				m_httpRequest.ahcToQueryPlayBack(m_curTracker.did(), m_szDurationFrom, m_szDurationTo, m_httpRspHdlr);
			}
		}
	}

	/**
	 * The range strings must be 19 characters each, the length of yyyy-MM-dd HH:mm:ss.
	 */
	private boolean isPlaybackValid() {
		boolean bRet = false;
		if (m_aryUsrData.size() <= m_iCurPlayBackGroupId
				|| m_aryUsrData.get(m_iCurPlayBackGroupId).usrSize() <= m_iCurPlayBackChildId) {
			showErrDlg(getString(R.string.str_app_main_playback_msg_invalid_id));
		} else if (19 != m_szDurationFrom.length() || 19 != m_szDurationTo.length()) {
			showErrDlg(getString(R.string.str_app_main_playback_msg_invalid_duration));
		} else {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Clears the map of the configured type; resetBmap and resetGmap leave out the phone marker
	 * while the scene is playback.
	 */
	private void btnMonitorBar2Playback() {
		m_map_playback_seekBar.setEnabled(false);
		m_map_playback_seekBar.setProgress(0);
		if (1 == m_cfg.m_mapType) {
			resetBmap();
		} else {
			resetGmap();
		}
	}

	/**
	 * Redraws the last fix through the handler of the shown map.
	 */
	private void showLastPoint() {
		if (m_lastTm != null) {
			if (1 == getCurMapViewType()) {
				rspHdlrOnSuccessMonitorBaiduPosition(m_lastTm);
			} else {
				rspHdlrOnSuccessMonitorGooglePosition(m_lastTm);
			}
		}
	}

	/**
	 * Replaces the request sender, stops the timer, clears playback data and reopens the device
	 * kept in the playback ids. m_curTracker is nulled first, so toMonitor sees a device change
	 * and writes a record.
	 */
	private void btnPlaybackBar2Monitor() {
		m_httpRequest = new SvrRequestParams(this);
		stopTimer();
		m_curTracker = null;
		m_lstSplitPbRange = null;
		m_lstRecordSplit = null;
		playbackListener = null;
		m_pbmode = 0;
		playBackDoPlayPause(0);
		toMonitor(m_iCurPlayBackGroupId, m_iCurPlayBackChildId, false);
	}

	/**
	 * Indexes 0 to 2 are today, yesterday and the day before and go straight to the query; 3 opens
	 * the custom range picker, whose result arrives under 1281.
	 */
	@SuppressLint("SimpleDateFormat")
	private void onPlaybackDurationMenuItemClick(int menuIndex) {
		if (3 != menuIndex) {
			startPlayback();

			durationTime(menuIndex);
			Log.w("AppMain", "Locale: " + m_szDurationFrom + " -> " + m_szDurationTo);
			m_szDurationTo = m_tCov.parseLocaleTime2Uct(m_szDurationTo);
			m_szDurationFrom = m_tCov.parseLocaleTime2Uct(m_szDurationFrom);
			toPlayBackQuery();
			Log.w("AppMain", "Uct: " + m_szDurationFrom + " -> " + m_szDurationTo);
		} else {
			toIntent(new Intent(this, OptActPlayBackDurationSelector.class), true,
					1281, false);
		}

	}

	/**
	 * Must run before toPlayBackQuery: it stops polling, drops pending calls, copies the device
	 * ids and sets the playback scene that the reply handler needs.
	 */
	private void startPlayback() {
		stopTimer();
		m_httpRequest.cancelRequests();

		m_iCurPlayBackGroupId = m_iCurMonitorGroupId;
		m_iCurPlayBackChildId = m_iCurMonitorChildId;
		m_scene = Scene.playback;

	}

	/**
	 * day is how many days back. Example at 15:20:45 with day 1: from = yesterday 00:00:00, to =
	 * yesterday 23:59:59; with day 0: from = today 00:00:00, to = now; with day 2, to ends the day
	 * before yesterday at 23:59:59.
	 */
	private void durationTime(int day) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long durationTo = 0;
		long durationFrom = 0;
		Calendar cr = Calendar.getInstance();
		long mill_day = day * 1000L * 60 * 60 * 24;
		long mill_hour = cr.get(Calendar.HOUR_OF_DAY) * 1000L * 60 * 60;
		long mill_minu = cr.get(Calendar.MINUTE) * 60L * 1000;
		long mill_seco = cr.get(Calendar.SECOND) * 1000L;
		if (day == 0) {
			durationTo = cr.getTimeInMillis();

		} else {

			durationTo = cr.getTimeInMillis() - (mill_day - 1000L * 60 * 60 * 24) - mill_hour - mill_minu - mill_seco
					- 1000L;
		}
		durationFrom = cr.getTimeInMillis() - mill_day - mill_hour - mill_minu - mill_seco;
		m_szDurationTo = sdf.format(new Date(durationTo));
		m_szDurationFrom = sdf.format(new Date(durationFrom));
	}

	/**
	 * No blocks opens the day list; no block chosen opens the block list; stopped restarts the
	 * block in the drawing mode m_pbmode names; playing pauses and paused resumes.
	 */
	private void btnPlaybackBarPlayPause() {
		if (null == m_lstSplitPbRange || 0 == m_lstSplitPbRange.size()) {

			launchPlaybackDurationPickerDialog();

		} else {

			if (-1 == m_iPlayBackBlockId) {
				showPlaySplitList(false);
			} else if (m_ePlayBackStatus == PB_STATUS_STOP) {
				if (m_pbmode == 1) {
					playBackBlockPlayPoint(m_iPlayBackBlockId);
				} else {
					playBackBlockPlay(m_iPlayBackBlockId);
				}

			} else if (PB_STATUS_PLAY == m_ePlayBackStatus) {
				playBackDoPlayPause(2);
			} else if (PB_STATUS_PAUSE == m_ePlayBackStatus) {
				playBackDoPlayPause(1);
			} else {
				throw new IllegalArgumentException("btnPlaybackBarPlayPause(" + m_ePlayBackStatus + ")");
			}
		}
	}

	/**
	 * Adds the playback suffix to the title; the cancel listener removes it again.
	 */
	private void launchPlaybackDurationPickerDialog() {
		updateTitleCenter(m_curTracker.name() + getString(R.string.str_global_playback));

		ArrayList<String> strings = new ArrayList<String>();
		strings.add(getString(R.string.today));
		strings.add(getString(R.string.yesterday));
		strings.add(getString(R.string.day_before_yesterday));
		strings.add(getString(R.string.str_app_main_popup_list_menu_usr_define));

		DialogButton dialogButton = new DialogButton(AppMain.this, strings);
		dialogButton.setTitle(getString(R.string.str_app_main_popup_title_selete_duration));
		dialogButton.setItemClickListener(itemClickListener);

		dialogButton.setId(2);
		dialogButton.setIsNormalCancel(normalCancel);
		dialogButton.show();

	}

    /**
     * On Baidu the button states follow in the status-change callback; on Google they are set from
     * the zoomIn result here.
     */
    private void btnZoomIn() {
    	m_bZoomIn = true;
    	m_bZoomOut = false;
    	
    	if( 1 == getCurMapViewType() ) {
			m_baiduApi.zoomIn();
		} else {
			if( m_gMapInvoke.zoomIn() ) {
				m_btn_map_zoom_down.setEnabled(true);
			} else {
				m_btn_map_zoom_up.setEnabled(false);
			}
		}
    }
    
    /**
     * Mirror of btnZoomIn for zooming out.
     */
    private void btnZoomOut() {
    	m_bZoomIn = false;
    	m_bZoomOut = true;
    	
    	if( 1 == getCurMapViewType() ) {
			m_baiduApi.zoomOut();
		} else {
			if( m_gMapInvoke.zoomOut() ) {
				m_btn_map_zoom_up.setEnabled(true);
			} else {
				m_btn_map_zoom_down.setEnabled(false);
			}
		}
    }
    
    /**
     * Coordinates default to "0.0" and the time to empty with no fix; on the Google map the fix is
     * used only when a marker exists. Mileage example: 2345.6 gives "2.35" km, 512.7 gives 512
     * metres, 0.4 the placeholder text.
     */
    private Bundle getCurUsrBundle() {
		Bundle bundle = new Bundle();
		String szBmapLat = "0.0";
		String szBmapLng = "0.0";
		String szGmapLat = "0.0";
		String szGmapLng = "0.0";
		String szTimeGps = "";
		if( 1 == m_cfg.m_mapType ) {
			if( null != m_lastTm) {
				szBmapLat = m_lastTm.bLat();
				szBmapLng = m_lastTm.bLng();
				szGmapLat = m_lastTm.gLat();
				szGmapLng = m_lastTm.gLng();
				szTimeGps = m_lastTm.timeUpload();
			}
		} else {
			com.google.android.gms.maps.model.LatLng gLatLng = getMarkerLatlng();
			if ( gLatLng != null && m_lastTm != null) {
				szBmapLat = m_lastTm.bLat();
				szBmapLng = m_lastTm.bLng();
				szGmapLat = m_lastTm.gLat();
				szGmapLng = m_lastTm.gLng();
				szTimeGps = m_lastTm.timeUpload();
			}
		}
		
		bundle.putString("usrId", m_cfg.login_szUsr);
		if (m_curTracker != null) {
			bundle.putString("devName", m_curTracker.name());
			bundle.putString("devDid", m_curTracker.did());
			bundle.putString("devImei", m_curTracker.did());
			if (m_lastTm != null) {
				bundle.putString("devStatus", m_lastTm.isOnline());
			} else {
				bundle.putString("devStatus", m_curTracker.status());
			}
			bundle.putString("devProtocol", m_curTracker.protocol());
			bundle.putString("modelId", m_curTracker.modelId());
			bundle.putString("modelName", m_curTracker.modelName());
			bundle.putString("modelFun", m_curTracker.modelFuntion());
			bundle.putString("timeRegister", m_curTracker.timeRegister());
			bundle.putString("timePay", m_curTracker.timePay());
			bundle.putString("timeExpired", m_curTracker.timeExpired());
			bundle.putString("timeZone", m_curTracker.timeZone());
		
			bundle.putBoolean("permission", m_curTracker.permission());
		}
		bundle.putString("devBmapLat", szBmapLat);
		bundle.putString("devBmapLng", szBmapLng);
		bundle.putString("devGmapLat", szGmapLat);
		bundle.putString("devGmapLng", szGmapLng);
		bundle.putString("timeGps", szTimeGps);
		
		if (m_tv_time == null) {
			bundle.putString("devTime", "");
			bundle.putString("devMileage", "");
			bundle.putString("devSpeed", "");
			bundle.putString("address", "");
		} else {
			String szMileage = "";
			if (m_dMileage > 1000) {
				szMileage = new DecimalFormat("0.00").format(m_dMileage/1000) + " " + getString(R.string.str_map_distance_kilometre);
			} else if (1 > m_dMileage) {
				szMileage = getString(R.string.str_map_popup_mileage_value);
			} else {
				szMileage = (int) m_dMileage + getString(R.string.str_map_distance_meter);
			}
			bundle.putString("devTime", m_tv_time.getText().toString());
			bundle.putString("devMileage", szMileage);
			bundle.putString("devSpeed", m_tv_direction.getText().toString());
			bundle.putString("address", m_tv_address.getText().toString());
		}
		bundle.putInt("mapType", m_cfg.m_mapType);
		bundle.putInt("loginType", m_iLoginType);
		
		bundle.putBoolean("openBind", m_appVerInfo.bind());
		bundle.putString("openIconUrl", m_appVerInfo.pic());
		bundle.putString("openId", m_appVerInfo.openId());
		bundle.putString("openNickName", m_appVerInfo.nickName());
		
		if( m_lastTm != null ) {
			bundle.putString("devExt", m_lastTm.getBat());
			bundle.putString("devAcc", m_lastTm.getAcc());
		}
		
		return bundle;
	}
    
    /**
     * Reads the device position back from the marker's on-screen bottom centre.
     */
    private void pan2BmapCenter() {
    	LatLng position = getMarkerPosition();
		if (null != position) {
			m_baiduApi.pan2(position);
		}
    }
    
    private void pan2BmapCenter(LatLng poi) {
    	if (null != poi) {
			m_baiduApi.pan2(poi);
		}
    }
    
	/*
	 * show info while click monitor marker
	 */
    private void showBmapInfo() {
		// Toggles the device window or the phone window, whichever the position button points at.
		if (getString(R.string.device).equals(position.getTag().toString())) {
			if (null != m_bMapInfoWnd) {
				if(m_bMapInfoWnd.isShown()) {
					m_bMapInfoWnd.setVisibility(View.GONE);
				} else { 
					m_bMapInfoWnd.setVisibility(View.VISIBLE); 
				}
			}
		}else{
			if (null != Ltlistener) {
				if (null != Ltlistener.phoneInfoWnd) {
					Ltlistener.toggleInfo();
				}
			}
		}
	}
    
    /**
     * Clears all overlays, the custom marker view included, so references to it and its window are
     * dropped for the next fix to rebuild. Outside playback the phone marker is put back.
     */
    private void resetBmap() {
    	m_baiduApi.clearMap();
		if(null != this.m_bMapMarker) {
			this.m_bMapMarker = null;
			this.m_bMapInfoWnd = null;
		}
		m_dMileage = 0.0;
		
		if (null != Ltlistener && null != Ltlistener.getE2lp() && Scene.playback != m_scene) {
			Ltlistener.initBdMyPosition(Ltlistener.getE2lp().point4Baidu());
		}
    }
    
    /**
     * Chooses the map by m_cfg.m_mapType, not by the view shown.
     */
    private void reset4Monitor() {
    	Log.w("AppMain","reset4Monitor() -> Entry");
    	m_lastTm = null;
    	
    	if( 1 == m_cfg.m_mapType ) {
			resetBmap();
		} else {
			resetGmap();
		}
    	Log.w("AppMain","reset4Monitor() -> Exit");
    }
    
    /**
     * Default range is the last 24 hours (now minus 86400000 ms), converted to UTC; speed, status,
     * block and position are reset.
     */
    @SuppressLint("SimpleDateFormat")
	private void reset4PlayBack() {
		Log.w("AppMain", "reset4PlayBack() -> Entry");
		m_iCurPlayBackGroupId = 0;
		m_iCurPlayBackChildId = 0;

		m_eSpeedLevel = 400;
		m_ePlayBackStatus = PB_STATUS_STOP;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dateNow = new Date();
		
		long longTime = (dateNow.getTime()-24*60*60*1000);// 当前时间减去24小时
		
		m_szDurationTo = sdf.format(dateNow);
		m_szDurationFrom = sdf.format(new Date(longTime));
		
		/* 
		 * 转化成UTC 
		 * */
		m_szDurationTo = m_tCov.parseLocaleTime2Uct(m_szDurationTo);
		m_szDurationFrom = m_tCov.parseLocaleTime2Uct(m_szDurationFrom);
		
		m_lstSplitPbRange = null;
		m_lstRecordSplit = null;
		m_aryAddr = null;
		
		m_iPlayBackBlockId = -1;
		m_iIndexPos = 0;
		m_lastTm = null;
		
		position.setBackgroundResource(R.drawable.btn_map_playback_bar_play);
		m_btn_map_switch_monitor.setBackgroundResource(R.drawable.btn_map_playback_speed);
		
		Log.w("AppMain", "reset4PlayBack() -> Exit");
	}
    
    /**
     * A block of one point cannot be replayed, so that point opens in the location view of the
     * configured map.
     */
    private void playBackBlockShowNote(trackerMonitor tm) {
		Bundle bundle = getCurUsrBundle();
		bundle.putString("devBmapLat", tm.bLat());
		bundle.putString("devBmapLng", tm.bLng());
		bundle.putString("devGmapLat", tm.gLat());
		bundle.putString("devGmapLng", tm.gLng());
		bundle.putString("timeGps", tm.timeUpload());
		bundle.putString("actTitle", getString(R.string.str_app_main_function_playback));
		
		Intent intent;
		if (1 == m_cfg.m_mapType) {
			intent = new Intent(this, LocationViewBaidu.class);
			bundle.putFloat("mapZoomLevel", m_cfg == null ? m_fZoomDefault
					: m_cfg.m_fZoomBaidu);
		} else {
			intent = new Intent(this, LocationViewGoogle.class);
			bundle.putFloat("mapZoomLevel", m_cfg == null ? m_fZoomDefault
					: m_cfg.m_fZoomGoogle);
		}
		intent.putExtras(bundle);
		toIntent(intent, true, 1335, true);
	}
    
    /**
     * Count with both ends included: start 10, end 29 gives 20.
     */
    public int playBackBlockSize(int idBlock) {
		return m_lstSplitPbRange.get(idBlock).endIndex()
				- m_lstSplitPbRange.get(idBlock).startIndex() + 1;
	}
    
    /**
     * Whole-line mode: clears the map, places the moving marker on the first point, green and red
     * pins at the block ends and one line through every point, then fits the view; scale4Playback
     * posts message 788, which starts play 400 ms later. An invalid id only shows a toast.
     */
    public void playBackBlockPlay(int idBlock) {
		Log.w("AppMain", "playBackBlockPlay(" + idBlock + ") -> Entry");
		if (idBlock >= 0 && null != m_lstSplitPbRange
				&& idBlock < m_lstSplitPbRange.size()) {
			// Stops any running step before the map is rebuilt.
			playBackDoPlayPause(0);
			
			/**
			 * reset the address list
			 */
			m_aryAddr = new ArrayList<String>();
			
			m_iPlayBackBlockId = idBlock;
			m_iIndexPos = m_lstSplitPbRange.get(m_iPlayBackBlockId)
					.startIndex();
			
			int iBlockSize = playBackBlockSize(idBlock);
			Log.w("AppMain", "playBackBlockPlay -> iBlockSize = " + iBlockSize);
			m_lastTm = m_lstRecordSplit.get(m_iIndexPos).getMonitor();
			
			if ( 2 > iBlockSize ) {
				playBackBlockShowNote(m_lastTm);
			} else {
				/**
				 * set the start/end position
				 */
				Bitmap bitmap_start = BitmapFactory.decodeResource(
						m_BMapView.getResources(),
						R.drawable.img_tool_thumbtack_green);
				Bitmap bitmap_end = BitmapFactory.decodeResource(
						m_BMapView.getResources(),
						R.drawable.img_tool_thumbtack_red);
				
				// The configured map type, not the view shown, decides which map is drawn.
				if( 1 == m_cfg.m_mapType ) {
					/*
					 * add the mark tag to baidu map
					 */
					List<LatLng> aryGps = new ArrayList<LatLng>();
					this.resetBmap();
					this.addMarker2Bmap(m_lastTm);

					List<OverlayOptions> optionses = new ArrayList<OverlayOptions>();

					optionses.add(m_baiduApi.getOverlayOptionsAblove(
							new LatLng(
									m_lstRecordSplit.get(m_iIndexPos + 0).getBlat(),
									m_lstRecordSplit.get(m_iIndexPos + 0).getBlng()),
									bitmap_start));
					// Every point from startIndex for iBlockSize points, which ends exactly at
					// endIndex.
					for (int Index = 0; Index < iBlockSize; Index++) {
						aryGps.add(new LatLng(
								m_lstRecordSplit.get(m_iIndexPos+Index).getBlat(),
								m_lstRecordSplit.get(m_iIndexPos+Index).getBlng()));
					}
					optionses.add(m_baiduApi.getOverlayOptionsAblove(
							new LatLng(
									m_lstRecordSplit.get(
											m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getBlat(),
									m_lstRecordSplit.get(
											m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getBlng()),
									bitmap_end));
					m_baiduApi.drawManyMark(optionses);
					m_baiduApi.drawLine(aryGps);
					
				} else {
					/*
					 * add the mark tag to google map
					 */
					List<com.google.android.gms.maps.model.LatLng> gLatLngLst = new ArrayList<com.google.android.gms.maps.model.LatLng>();
					
					this.resetGmap();
					
					m_gMapInvoke.addMarker(new MarkerOptions()
							.position(new com.google.android.gms.maps.model.LatLng(
									m_lstRecordSplit.get(m_iIndexPos + 0).getGlat(),
									m_lstRecordSplit.get(m_iIndexPos + 0).getGlng()))
							.icon(BitmapDescriptorFactory.fromBitmap(bitmap_start))
							.draggable(false)
							);
		
					m_gMapInvoke.addMarker(new MarkerOptions()
							.position(new com.google.android.gms.maps.model.LatLng(
									m_lstRecordSplit.get(
											m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getGlat(),
									m_lstRecordSplit.get(
											m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getGlng()))
							.icon(BitmapDescriptorFactory.fromBitmap(bitmap_end))
							.draggable(false)
							);
		
					for (int Index = 0; Index < iBlockSize; Index++) {
						gLatLngLst.add(m_gMapCov.tM2googleLatLng(m_lstRecordSplit
								.get(m_iIndexPos+Index).getMonitor()));
					}
					m_gMapInvoke.addPolyline(gLatLngLst);
					
					// update to the last point
					this.addMarker2GoogleMap(m_lastTm, true);
					// Sets the info text for the first point; with no previous fix no mileage is
					// added.
					this.updateGoogleOverlay(m_lastTm, null);
				}
				
				m_map_playback_seekBar.setProgress(0);
				m_map_playback_seekBar.setEnabled(true);
				
				// fit to zoom level
				scale4Playback();
			}
			Log.w("AppMain", "playBackBlockPlay(" + idBlock + ") -> Exit");
		} else {
			Toast.makeText(this, R.string.playback_rank_null, Toast.LENGTH_SHORT)
					.show();
		}
	}
    
    /**
     * Point mode: every point gets a marker. On Baidu the overlay list is built on a worker thread
     * and added on message 787; on Google the markers are added here and the view is fitted at
     * once.
     */
    public void playBackBlockPlayPoint(int idBlock) {
		Log.w("AppMain", "playBackBlockPlayPoint(" + idBlock + ") -> Entry");
		if (idBlock >= 0 && null != m_lstSplitPbRange
				&& idBlock < m_lstSplitPbRange.size()) {
			playBackDoPlayPause(0);
			
			/**
			 * reset the address list && line point
			 */
			m_aryAddr = new ArrayList<String>();
			if (getCurMapViewType() == 1) {
				linePoint4Baidu = new ArrayList<LatLng>();
			} else {
				linePoint4Google = new ArrayList<com.google.android.gms.maps.model.LatLng>();
			}
			
			m_iPlayBackBlockId = idBlock;
			m_iIndexPos = m_lstSplitPbRange.get(m_iPlayBackBlockId)
					.startIndex();
			int iBlockSize = playBackBlockSize(idBlock);
			
			Log.w("AppMain", "playBackBlockPlay -> iBlockSize = " + iBlockSize);
			
			m_lastTm = m_lstRecordSplit.get(m_iIndexPos).getMonitor();
			if ( 2 > iBlockSize ) {
				playBackBlockShowNote(m_lastTm);
			} else {
				/**
				 * set the start/end position
				 */
				Bitmap bitmap_start = BitmapFactory.decodeResource(
						m_BMapView.getResources(),
						R.drawable.img_tool_thumbtack_green);
				Bitmap bitmap_end = BitmapFactory.decodeResource(
						m_BMapView.getResources(),
						R.drawable.img_tool_thumbtack_red);
				
				if( 1 == m_cfg.m_mapType ) {
					// Made final so the worker thread below can use it.
					final Bitmap bitmap = BitmapFactory.decodeResource(
							m_BMapView.getResources(), R.drawable.img_map_marker_icon_offline);

					this.resetBmap();
					
					this.addMarker2Bmap(m_lastTm);
					
					// build the point overlays off the UI thread, then hand them to the handler
					new Thread() {
						@Override
						public void run() {
							List<OverlayOptions> optionses = new ArrayList<OverlayOptions>();
							Message message;
							
							optionses.add(m_baiduApi.getOverlayOptions(
									new LatLng(
											m_lstRecordSplit.get(m_iIndexPos + 0).getBlat(),
											m_lstRecordSplit.get(m_iIndexPos + 0).getBlng()),
											bitmap_start));
							
							for (int Index = 1; Index < iBlockSize; Index++) {
								optionses.add(m_baiduApi.getOverlayOptions(
										new LatLng(
												m_lstRecordSplit.get(m_iIndexPos+Index).getBlat(),
												m_lstRecordSplit.get(m_iIndexPos+Index).getBlng()),
												bitmap));
							}
							
							optionses.add(m_baiduApi.getOverlayOptions(
									new LatLng(
											m_lstRecordSplit.get(
													m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getBlat(),
											m_lstRecordSplit.get(
													m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getBlng()),
											bitmap_end));
							
							message = m_handler.obtainMessage();
							message.obj = optionses;
							message.what = 787;
							m_handler.sendMessage(message);
						}
					}.start();
					
				} else {
					this.resetGmap();
					
					m_gMapInvoke.addMarker(new MarkerOptions()
							.position(new com.google.android.gms.maps.model.LatLng(
											m_lstRecordSplit.get(m_iIndexPos + 0).getGlat(),
											m_lstRecordSplit.get(m_iIndexPos + 0).getGlng()))
							.icon(BitmapDescriptorFactory.fromBitmap(bitmap_start))
							.draggable(false)
							);
					
					for (int Index = 1; Index < iBlockSize; Index++) {
						// Each call replaces m_gMapMarker; the call after the end pin leaves it on
						// the moving marker.
						addMarker2GoogleMap(m_lstRecordSplit.get(m_iIndexPos+Index).getMonitor(), false);
					}
					
					m_gMapInvoke.addMarker(new MarkerOptions()
							.position(new com.google.android.gms.maps.model.LatLng(
									m_lstRecordSplit.get(
											m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getGlat(),
									m_lstRecordSplit.get(
											m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()).getGlng()))
							.icon(BitmapDescriptorFactory.fromBitmap(bitmap_end))
							.draggable(false)
							);
					
					// update to the last point
					this.addMarker2GoogleMap(m_lastTm, true);
					this.updateGoogleOverlay(m_lastTm, null);

					m_map_playback_seekBar.setProgress(0);
					m_map_playback_seekBar.setEnabled(true);
					
					// fit to zoom level
					scale4Playback();
				}
			}
			Log.w("AppMain", "playBackBlockPlayPoint(" + idBlock + ") -> Exit");
		} else {
			Toast.makeText(this, R.string.playback_rank_null,
					Toast.LENGTH_SHORT).show();
		}
	}
    
    /**
     * First step after 1000 ms, then every m_eSpeedLevel ms.
     */
    private void playBackStartTimer() {
		startTimer(773, 1000L, m_eSpeedLevel);
	}
    
    /**
     * Moves the marker to m_iIndexPos, passing the previous fix for mileage and heading, then
     * makes the new fix the last one.
     */
    private void playBackUpdateOverlay() {
		if (m_iIndexPos < m_lstRecordSplit.size()) {
			trackerMonitor curTm = m_lstRecordSplit.get(m_iIndexPos).getMonitor();
			if( 1 == m_cfg.m_mapType ) {
				updateBMapOverlayStatus(m_lastTm, curTm, true);
			} else {
				updateGoogleOverlay(curTm, m_lastTm);
			}
			m_lastTm = curTm;
		}
	}

	private com.google.android.gms.maps.model.LatLng getMarkerLatlng() {
		com.google.android.gms.maps.model.LatLng gLatLng = null;

		if (m_gMapMarker != null) {
			gLatLng = m_gMapMarker.getPosition();
		}

		return gLatLng;
	}

	/**
	 * Pans to the device marker and returns its position, or null without a marker.
	 */
	private com.google.android.gms.maps.model.LatLng pan2GmapCenter() {
		com.google.android.gms.maps.model.LatLng gLatLng;

		gLatLng = getMarkerLatlng();
		if (gLatLng != null) {
			m_gMapInvoke.panTo(gLatLng);
		}

		return gLatLng;
	}
	/**
	 * Example: block 10..29 (20 points); at index 15 progress is (15 - 10) / 20 * 100 = 25. Step
	 * 30 passes endIndex, so the line is cleared and playback stops.
	 */
	private void playBackOnTimer() {
		double iProgress;

		Log.w("AppMain", "playBackOnTimer(" + m_ePlayBackStatus + ") -> Entry");

		if (PB_STATUS_PLAY == m_ePlayBackStatus) {
			m_iIndexPos++;

			iProgress = m_iIndexPos;
			iProgress -= m_lstSplitPbRange.get(m_iPlayBackBlockId).startIndex();
			iProgress /= (m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()
					- m_lstSplitPbRange.get(m_iPlayBackBlockId).startIndex() + 1);
			iProgress *= SEEKBAR_MAX;
			Log.w("AppMain", "iProgress = " + iProgress);
			m_map_playback_seekBar.setProgress((int) iProgress);

			if (m_iIndexPos <= m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()) {
				playBackUpdateOverlay();
			} else {
				clearLines();
				playBackDoPlayPause(0);
			}
		}

		Log.w("AppMain", "playBackOnTimer() -> Exit");
	}
	/**
	 * Shows the info line and fits the view to the rest of the block, from m_iIndexPos to
	 * endIndex, in the coordinates of the shown map, then schedules play. With no points it
	 * returns before scheduling.
	 */
	private void scale4Playback() {
		playbackInfo.setVisibility(View.VISIBLE);

		if (m_lstRecordSplit == null || m_lstRecordSplit.size() == 0) {
			return;
		}

		PlaybackPoint pb = m_lstRecordSplit.get(m_iIndexPos);
		double max_lat, min_lat, max_lng, min_lng;

		int iBmapCur = getCurMapViewType();
		if (1 == iBmapCur) {
			List<LatLng> latLngs = new ArrayList<LatLng>();
			LatLng LatLng1;

			max_lat = pb.getBlat();
			min_lat = pb.getBlat();
			max_lng = pb.getBlng();
			min_lng = pb.getBlng();
			// The bounds start from the record at m_iIndexPos, then widen over m_iIndexPos up
			// to endIndex, with endIndex itself included.
			for (int i = m_iIndexPos; i <= m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex(); i++) {
				pb = m_lstRecordSplit.get(i);

				if (max_lat < pb.getBlat()) {
					max_lat = pb.getBlat();
				}

				if (min_lat > pb.getBlat()) {
					min_lat = pb.getBlat();
				}

				if (max_lng < pb.getBlng()) {
					max_lng = pb.getBlng();
				}

				if (min_lng > pb.getBlng()) {
					min_lng = pb.getBlng();
				}
			}

			LatLng1 = new LatLng(max_lat, max_lng);
			latLngs.add(LatLng1);
			LatLng1 = new LatLng(min_lat, min_lng);
			latLngs.add(LatLng1);
			m_baiduApi.zoom2Bounds(latLngs);
		} else {
			List<com.google.android.gms.maps.model.LatLng> latLngs = new ArrayList<com.google.android.gms.maps.model.LatLng>();
			com.google.android.gms.maps.model.LatLng LatLng1;

			max_lat = pb.getGlat();
			min_lat = pb.getGlat();
			max_lng = pb.getGlng();
			min_lng = pb.getGlng();
			for (int i = m_iIndexPos; i <= m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex(); i++) {
				pb = m_lstRecordSplit.get(i);

				if (max_lat < pb.getGlat()) {
					max_lat = pb.getGlat();
				}

				if (min_lat > pb.getGlat()) {
					min_lat = pb.getGlat();
				}

				if (max_lng < pb.getGlng()) {
					max_lng = pb.getGlng();
				}

				if (min_lng > pb.getGlng()) {
					min_lng = pb.getGlng();
				}
			}

			LatLng1 = new com.google.android.gms.maps.model.LatLng(max_lat, max_lng);
			latLngs.add(LatLng1);
			LatLng1 = new com.google.android.gms.maps.model.LatLng(min_lat, min_lng);
			latLngs.add(LatLng1);
			m_gMapInvoke.setScaleWithBounds(latLngs);
		}

		Message message = m_handler.obtainMessage();
		message.what = 788;
		m_handler.sendMessageDelayed(message, 400);
	}

	/**
	 * Only status 1 runs the step timer; any other status stops it and pauses the draw listener's
	 * re-centring.
	 */
	private void playBackDoPlayPause(int ePlayBackStatus) {
		m_ePlayBackStatus = ePlayBackStatus;
		int btnBgId;

		if (1 == ePlayBackStatus) {
			btnBgId = R.drawable.btn_map_playback_bar_pause;
			playBackStartTimer();
		} else {
			if (drawBListener != null) {
				drawBListener.setPoiCur(null);
			}
			btnBgId = R.drawable.btn_map_playback_bar_play;
			stopTimer();
		}

		position.setBackgroundResource(btnBgId);
	}
	/**
	 * Bottom centre of the marker view in screen pixels, turned back into a map point and lifted
	 * by half the icon height.
	 */
	private LatLng getMarkerPosition() {
		int bot, w, x;
		LatLng position = null;

		if (m_bMapMarker != null) {
			bot = m_bMapMarker.getBottom();
			w = m_bMapMarker.getWidth();
			x = (int)m_bMapMarker.getX();

			Point poi = new Point((w / 2 + x), bot);
			position = m_baiduApi.fromScreenLocation(poi);
			position = transformBmapIconPosition(position, false);
		}

		return position;
	}

	/**
	 * Binds the Baidu info window's views to the shared fields that GoogleMapInfoWnd also binds;
	 * later text updates reach whichever window was bound last.
	 */
	private void bandingBMapPopViewWidget(View v, trackerMonitor tm) {
		m_ll_devName = (LinearLayout) v.findViewById(R.id.map_overlay_popup_title_layout);
		m_tv_time = (TextView)v.findViewById(R.id.map_overlay_popup_time_txt_val);
		m_ly_speed = (LinearLayout) v.findViewById(R.id.map_overlay_popup_speed_layout);
		m_ly_mileage = (LinearLayout) v.findViewById(R.id.map_overlay_popup_mileage_layout);
		m_btn_detail = (Button)v.findViewById(R.id.map_overlay_popup_title_btn_detail);

		m_tv_speed = (TextView)v.findViewById(R.id.map_overlay_popup_speed_txt_value);
		m_tv_direction = (TextView)v.findViewById(R.id.map_overlay_popup_direction_txt_value);
		m_ly_address = (LinearLayout) v.findViewById(R.id.map_overlay_popup_address_layout);
		m_tv_address = (TextView)v.findViewById(R.id.map_overlay_popup_address_tv_values);
		bat_info = (BatteryView) v.findViewById(R.id.bat_info);
		m_ly_pbAddrFrom = (LinearLayout) v.findViewById(R.id.map_overlay_popup_playback_start_address_layout);
		m_ly_pbAddrTo = (LinearLayout) v.findViewById(R.id.map_overlay_popup_playback_stop_address_layout);

		model_status = (RelativeLayout) v.findViewById(R.id.map_overlay_popup_model_status);
		if(model_status!=null){
			model_status.setVisibility(View.GONE);
		}
		m_ly_saving = (TextView) v.findViewById(R.id.map_overlay_popup_track_txt_status_saving_mode);
		toSettingModel = (TextView) v.findViewById(R.id.to_setting_model);
		toSettingModel.setText(Html.fromHtml(getString(R.string.str_global_tosetting_model)));
		toSettingModel.setOnClickListener(m_OnClickListener);
		m_tv_pbAddrFrom = (TextView) v.findViewById(R.id.map_overlay_popup_playback_start_address_tv_values);
		m_tv_pbAddrTo = (TextView) v.findViewById(R.id.map_overlay_popup_playback_stop_address_tv_values);

		// Playback shows the GPS time and fix source; offline shows the time since the last fix;
		// online shows the upload time and fix source.
		if (Scene.playback == m_scene) {
			m_ly_speed.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			m_tv_speed.setText("");
			m_tv_time.setText(m_tCov.parseSvrTime2Locale(tm.timeGps()));

			//设置定位方式信息,第一次进入
			setLocation(tm);

		} else if ("0".equals(tm.isOnline())) {
			m_tv_speed.setText(R.string.str_global_offline);
			long timeDiff = timeConversion.utcSvrOffset2Locale(tm.timeGps());
			Log.w("AppMain", "timeDiff = "+timeDiff);
			if(m_curDevFunSet!=null && m_curDevFunSet.m_bLive){
				m_tv_direction.setText(getString(R.string.str_global_offline) +" "+ timeConversion.time2Desp4Gpt09(timeDiff, this));
			}
			else{
				m_tv_direction.setText(getString(R.string.str_global_offline) +" "+ timeConversion.time2Description(timeDiff, this));
			}
			m_tv_time.setText(m_tCov.parseSvrTime2Locale(tm.timeGps()));

		} else {
			m_tv_speed.setText(R.string.str_global_online);
			setLocation(tm);
			m_tv_time.setText(m_tCov.parseSvrTime2Locale(tm.timeUpload()));
		}

		m_ll_devName.setVisibility(View.GONE);
		m_ly_address.setVisibility(View.GONE);
		m_ly_mileage.setVisibility(View.GONE);
		m_ly_pbAddrFrom.setVisibility(View.GONE);
		m_ly_pbAddrTo.setVisibility(View.GONE);
		m_bMapInfoWnd.setOnClickListener(m_OnClickListener);
		m_btn_detail.setOnClickListener(m_OnClickListener);
	}
	/**
	 * B and L mean cell location, A and G GPS, W Wi-Fi; other tags keep the previous text. Only
	 * the Baidu window is written here.
	 */
	private void setLocation(trackerMonitor tm) {
		if(tm.gpsTag().equals("B") || tm.gpsTag().equals("L")){
			m_sInfoDirection = getString(R.string.str_global_location_based_service);
		} else if (tm.gpsTag().equals("A") || tm.gpsTag().equals("G")) {
			m_sInfoDirection = getString(R.string.str_global_location_GPS_service);
		} else if (tm.gpsTag().equals("W")) {
			m_sInfoDirection = getString(R.string.str_global_location_WIFI_service);
		}

		if (1 == getCurMapViewType())	{
			m_tv_direction.setText(m_sInfoDirection);
		}
	}

	/**
	 * Shifts a point by half the marker icon height on screen: add2Map true moves down (placing
	 * the view), false moves up (reading it back). Example: a 60 px icon turns screen y 400 into
	 * 430 or 370.
	 */
	public LatLng transformBmapIconPosition(LatLng src, boolean add2Map) {
		Point pot = m_baiduApi.toScreenLocation(src);
		Bitmap iconMarker = BitmapFactory.decodeResource(getResources(), R.drawable.img_map_marker_icon);

		if (add2Map) {
			pot.y += (iconMarker.getHeight() / 2);
		} else{
			pot.y -= (iconMarker.getHeight() / 2);
		}

		LatLng dst = m_baiduApi.fromScreenLocation(pot);
		return dst;
	}

	/**
	 * Playback places the marker at the fix with no info window; an expired device gets the stored
	 * tracker position and the expiry tip; otherwise the info window is inflated and bound.
	 */
	private void addMarker2Bmap(trackerMonitor tm) {
		m_bMapMarker = View.inflate(this, R.layout.map_marker_view, null);
		m_bMapMarker.setOnClickListener(m_OnClickListener);

		updateBmapMarkerIcon(tm);

		m_lyParamBuilder = new MapViewLayoutParams.Builder().
				layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).
				height(ViewGroup.LayoutParams.WRAP_CONTENT).
				width(ViewGroup.LayoutParams.WRAP_CONTENT).
				align(4, 16);

		if(Scene.playback == m_scene) {
			m_lyParamBuilder.position(new LatLng(tm.bLatF(), tm.bLngF()));
			m_baiduApi.addView(m_bMapMarker, m_lyParamBuilder.build());
		} else {
			if(m_curTracker.isExpire()){
				LatLng latLng = new LatLng (m_curTracker.bLatF(), m_curTracker.bLngF());
				m_lyParamBuilder.position(latLng);
				m_baiduApi.pan2(latLng);

				((ViewStub)m_bMapMarker.findViewById(R.id.expire_tips_layout)).inflate();
			} else {

				m_lyParamBuilder.position(new LatLng(tm.bLatF(), tm.bLngF()));
				m_bMapInfoWnd = (LinearLayout)((ViewStub)m_bMapMarker.findViewById(R.id.map_overlay_pop_info_view)).inflate();
				bandingBMapPopViewWidget(m_bMapInfoWnd, tm);
			}

			m_baiduApi.addView(m_bMapMarker, m_lyParamBuilder.build());
		}
	}


	/**
	 * @Title: updateBmapMarkerIcon
	 * @Description: 更新Marker图标
	 * @param tm
	 * @return void
	 */
	private void updateBmapMarkerIcon(trackerMonitor tm) {
		// Offline or no fix uses the offline icon; playback always uses the live one.
		if (m_bMapMarker == null) {
			return;
		}

		if (m_curTracker == null) {
			return;
		}

		int resId;
		if (tm != null) {
			if ("0".equals(tm.isOnline())) {
				resId = R.drawable.img_map_marker_icon_offline;
			} else {
				resId = R.drawable.img_map_marker_icon;
			}
		} else {
			resId = R.drawable.img_map_marker_icon_offline;
		}

		if (Scene.playback == m_scene) {
			resId = R.drawable.img_map_marker_icon;
		}

		ImageView icon = (ImageView)m_bMapMarker.findViewById(R.id.map_marker_icon);
		if (icon == null) {
			throw new IllegalStateException("<R.id.map_marker_icon> is not in <R.layout.map_marker_view> [AppMain]");
		}
		Bitmap bitmap = Tools.rotateBitmapResource(this, resId);
		icon.setImageBitmap(bitmap);
	}

	/**
	 * Removes the point-mode line from the shown map, if one was drawn.
	 */
	private void clearLines() {
		if (getCurMapViewType() == 1) {
			if (line4Baidu != null) {
				line4Baidu.remove();
			}
		} else {
			if (line4Google != null) {
				line4Google.remove();
			}
		}
	}

	/**
	 * last is the record index one past the line's end. Seeking back removes points from the end;
	 * moving forward adds points up to m_iIndexPos. Example: start 10 with 5 points gives last 15;
	 * at index 18 points 15 to 18 are added. Fewer than two points returns null.
	 */
	private List<LatLng> getLinesPoi4Baidu() {
		int last, i;
		PlaybackPoint point;
		trackerMonitor t;
		last = linePoint4Baidu.size() + m_lstSplitPbRange.get(m_iPlayBackBlockId).startIndex();
		//若在已画的区域内回退
		if(last>m_iIndexPos){
			for(i = m_iIndexPos; i<last-1; i++) {
				if (linePoint4Baidu.size() > 0) {
					linePoint4Baidu.remove((linePoint4Baidu.size() - 1));
				}
			}
		}else{
			for (i = last; i <= m_iIndexPos; i++) {
				point = m_lstRecordSplit.get(i);
				t = point.getMonitor();
				linePoint4Baidu.add(new LatLng(t.bLatF(), t.bLngF()));
			}
		}
		return linePoint4Baidu.size() < 2 ? null : linePoint4Baidu;
	}

	/**
	 * Same as the Baidu version, but with Google coordinates and its own trimming loop.
	 */
	private List<com.google.android.gms.maps.model.LatLng> getLinesPoi4Google() {
		int last, i;
		PlaybackPoint point;
		trackerMonitor t;

		last = linePoint4Google.size() + m_lstSplitPbRange.get(m_iPlayBackBlockId).startIndex();
		//若在已画的区域内回退
		if(last>m_iIndexPos){
			for(i = m_iIndexPos; i<=last; i++) {
				if(linePoint4Google.size()>0) {
					linePoint4Google.remove((linePoint4Google.size() - 1));
				}
			}
		}else{
			for(i = last; i<=m_iIndexPos; i++){
				point = m_lstRecordSplit.get(i);
				t = point.getMonitor();
				linePoint4Google.add(new com.google.android.gms.maps.model.LatLng(t.gLatF(), t.gLngF()));
			}
		}
		return linePoint4Google.size() < 2 ? null : linePoint4Google;
	}

	/**
	 * Draws the point-mode line, pans when the device leaves the view, updates the icon and moves
	 * the marker.
	 */
	private void updateBMapOverlayPosition(trackerMonitor tMonitor, boolean isPlayback) {
		LatLng poiCur = new LatLng(tMonitor.bLatF(), tMonitor.bLngF());

		//画线
		if (Scene.playback == m_scene && 1==m_pbmode) {
			//画线前先清除上次线路
			clearLines();
			// A fresh line is drawn each step from the updated point list.
			line4Baidu = m_baiduApi.drawLine(getLinesPoi4Baidu());
		}

		//Pan
		if (Scene.monitor == m_scene && !m_baiduApi.isPointInMapView(poiCur)
				&& getString(R.string.device).equals(position.getTag().toString())) {
			// Only when the position button points at the device.
			pan2BmapCenter(poiCur);
		}

		//Update marker图标信息
		updateBmapMarkerIcon(tMonitor);

		//Update Postion
		if (m_bMapMarker != null && m_lyParamBuilder != null) {
			m_bMapMarker.setLayoutParams
					(m_lyParamBuilder.position(transformBmapIconPosition(poiCur, true)).build());

		}

		if (isPlayback) {
			if (!m_baiduApi.isPointInMapView(poiCur)) {
				pan2BmapCenter(poiCur);
			}
		} else {
			// In monitor the draw listener is made once and later only given points;
			// NoClassDefFoundError covers platforms without OnDrawListener, which needs API 16.
			if (drawBListener == null) {
				try {
					drawBListener = new DrawBdListener(poiCur);
				} catch (NoClassDefFoundError e) {
					return;
				}

				if(Build.VERSION.SDK_INT >= 16){
					m_bMapMarker.getViewTreeObserver().addOnDrawListener(drawBListener);
				}

			} else {
				drawBListener.setPoiCur(poiCur);
			}
		}
	}
	/**
	 * Status text for the Baidu marker: position first, then mileage, fix source, speed and
	 * heading.
	 */
	private void updateBMapOverlayStatus(trackerMonitor tMonitorLast, trackerMonitor tMonitorCur, boolean isPlayback) {
		String szDirection = "";
		String szSpeed;
		String szTime;

		if(Scene.playback == m_scene) {
			szSpeed = getString(R.string.str_map_speed_static);
		}else{
			szSpeed = getString(R.string.str_global_online);
		}

		updateBMapOverlayPosition(tMonitorCur, isPlayback);

		// update mileage
		tmCmp tC = tMonitorCur.cmpOther(tMonitorLast);
		m_dMileage +=  tC.m_distance;

		if("B".equals(tMonitorCur.gpsTag()) || "L".equals(tMonitorCur.gpsTag())){
			szDirection = getString(R.string.str_global_location_based_service);
			if(isPlayback){
				szSpeed = "";
			}
		}
		if("W".equals(tMonitorCur.gpsTag())){
			szDirection = getString(R.string.str_global_location_WIFI_service);
			if(isPlayback){
				szSpeed = "";
			}

		}


		if("A".equals(tMonitorCur.gpsTag()) || "G".equals(tMonitorCur.gpsTag())){
			// Above 5 speed units the speed and heading are shown; at or below, in monitor, only
			// the GPS label. Example: 12.34 shows as "12.3".
			if ((tMonitorCur.speedF() - 5) > 0) {
				szSpeed = new DecimalFormat("0.0").format(tMonitorCur.speedF()) + " "	+ getString(R.string.str_map_unit_speed);
				szDirection = new E2lDirection(this).getDirection(tC.m_direction);

			}
			if (m_scene == Scene.monitor) {
				if ((tMonitorCur.speedF() - 5) <= 0) {
					szDirection = getString(R.string.str_global_location_GPS_service);
				} else {
					szDirection = szSpeed + szDirection;
				}
			}
		}

		//update display
		if (isPlayback) {
			//Time:xxxx-xx-xx xx:xx:xx		Speed:xxxkm/h 方向
			szTime = m_tCov.parseSvrTime2Locale(tMonitorCur.timeGps());
			String playbackInfo = getString(R.string.str_map_popup_time_name) + szTime + "\t\t"+ getString(R.string.str_map_popup_speed_name) + szSpeed + szDirection;
			this.playbackInfo.setText(playbackInfo);
		} else {
			m_tv_direction.setText(szDirection);
			m_tv_speed.setText(szSpeed);
		}
	}

	/**
	 * Clears the Google map and the marker reference; outside playback the phone marker is added
	 * again.
	 */
	private void resetGmap() {
		m_gMapInvoke.clearMap();
		m_gMapMarker = null;
		m_dMileage = 0;

		if (Ltlistener != null && Ltlistener.getE2lp() != null && Scene.playback != m_scene) {
			Ltlistener.GgAddMarker();
		}

	}

/**
 * Expired devices get the offline icon at the tracker's stored position, with the window shown and
 * the saved zoom; otherwise isCurPoint chooses the live icon. The anchor centres the icon on the
 * point.
 */
private void addMarker2GoogleMap(trackerMonitor tm, boolean isCurPoint) {
	Bitmap bmp;
	com.google.android.gms.maps.model.LatLng gLatLngCur;
	
	if(!m_curTracker.isExpire()){
		if(isCurPoint){
			bmp = Tools.rotateBitmapResource(this, R.drawable.img_map_marker_icon);
		}else{
			bmp = Tools.rotateBitmapResource(this, R.drawable.img_map_marker_icon_offline);
		}
		gLatLngCur = m_gMapCov.tM2googleLatLng(tm);
	}else{
		bmp = Tools.rotateBitmapResource(this, R.drawable.img_map_marker_icon_offline);
		gLatLngCur = new com.google.android.gms.maps.model.LatLng(
				m_curTracker.gLatF(),
				m_curTracker.gLngF()
				);
	}
	
	BitmapDescriptor icon = BitmapDescriptorFactory
	.fromBitmap(bmp);
	
	m_gMapMarker = m_gMapInvoke.addMarker(new MarkerOptions()
	.position(gLatLngCur)
	.icon(icon)
	.draggable(false));
	
	m_gMapMarker.setAnchor(0.5f, 0.5f);
	
	if(m_curTracker.isExpire()){
		m_gMapInvoke.setInfoWindow(new GoogleMapInfoWnd(false));
		m_gMapMarker.showInfoWindow();
		m_gMapInvoke.panTo(gLatLngCur, m_cfg.m_fZoomGoogle);
	}
}

/**
 * The offline icon is used only when offline outside playback.
 */
private BitmapDescriptor updateGoogleMarkerIcon(String isOnline){
	Bitmap bmp;
	bmp = Tools.rotateBitmapResource(this, 
			"0".equals(isOnline)
			&&(m_scene!=Scene.playback) ?
			R.drawable.img_map_marker_icon_offline
			:R.drawable.img_map_marker_icon);
	BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bmp);
	m_gMapMarker.setIcon(icon);
	return icon;
}

/**
 * Hides any shown window, then shows the device window when show is true and the position button
 * points at the device.
 */
private void showGooglePopInfoWnd(boolean show){
	Log.w("AppMain", "showGooglePopInfoWnd() -> Entry");
	
	if(m_gMapMarker!=null){
		if(m_gMapMarker.isInfoWindowShown()){
			m_gMapMarker.hideInfoWindow();
		}
		if(getString(R.string.device).equals(position.getTag().toString())
				&&show){
			m_gMapInvoke.setInfoWindow(new GoogleMapInfoWnd(false));
			m_gMapMarker.showInfoWindow();
		}
	}
	Log.w("AppMain", "showGooglePopInfoWnd() -> Exit");
}

/**
 * Fills the Google info text and moves the marker. m_lastTm becomes tmCur before any branch, so
 * callers pass the previous fix as tmLast.
 */
private void updateGoogleOverlay(trackerMonitor tmCur, trackerMonitor tmLast) {
	Log.w("AppMain", "updateGoogleOverlay() -> Entry");
	
	com.google.android.gms.maps.model.LatLng gLatLngCur = m_gMapCov.tM2googleLatLng(tmCur);

	m_sInfoDirection = "";
	m_lastTm = tmCur;
	
	if (Scene.monitor == m_scene) {
		m_sInfoSpeed = getString(R.string.str_global_online);
		
		if("0".equals(tmCur.isOnline())){  // 离线
			m_sInfoTime = m_tCov.parseSvrTime2Locale(tmCur.timeGps());
			m_sInfoSpeed = getString(R.string.str_global_offline);

			long timeDiff=com.util.timeConversion.utcSvrOffset2Locale(tmCur.timeGps());
			Log.w("AppMain", "timeDiff = " + timeDiff);
			m_sInfoDirection = com.util.timeConversion.time2Description(timeDiff, this);
			
			if(this.m_curDevFunSet!=null&&this.m_curDevFunSet.m_bLive){
				m_sInfoDirection = m_sInfoSpeed + " " + com.util.timeConversion.time2Desp4Gpt09(timeDiff, this);
			}else{
				m_sInfoDirection = m_sInfoSpeed + " " + com.util.timeConversion.time2Description(timeDiff, this);
			}
			updateGoogleMarkerIcon(tmCur.isOnline());
			showGooglePopInfoWnd(true);
		}
		else{
			m_sInfoTime = m_tCov.parseSvrTime2Locale(tmCur.timeUpload());
			
			// A fix of 0,0 in Baidu coordinates still moves the marker and pans to it.
			if (tmCur.bLatF() == 0.0F && tmCur.bLngF() == 0.0F) {
				m_gMapMarker.setPosition(gLatLngCur);
				updateGoogleMarkerIcon(tmCur.isOnline());
				pan2GmapCenter();
			} else {
				if("A".equals(tmCur.gpsTag()) || "G".equals(tmCur.gpsTag())){
					
					if(tmCur.speedF() - 5.0F > 0.0F){
						m_sInfoSpeed = new DecimalFormat("0.0").format(tmCur.speedF()) + " "
						+ getString(R.string.str_map_unit_speed);
						m_sInfoDirection = (new E2lDirection(this)).getDirection(tmCur.directionF());
						m_sInfoDirection = m_sInfoSpeed + m_sInfoDirection;
					}else{
						m_sInfoDirection = getString(R.string.str_global_location_GPS_service);
					}
				}
				if(tmCur.gpsTag().equals("B") || tmCur.gpsTag().equals("L")){
					m_sInfoSpeed = getString(R.string.str_global_online);
					m_sInfoDirection = getString(R.string.str_global_location_based_service);
				}
				if(tmCur.gpsTag().equals("W")){
					m_sInfoSpeed = getString(R.string.str_global_online);
					m_sInfoDirection = getString(R.string.str_global_location_WIFI_service);
				}
				// On the first fix the marker was just created at this point, so it is moved only
				// later.
				if(tmLast != null){
					m_gMapMarker.setPosition(gLatLngCur);
				}
				updateGoogleMarkerIcon(tmCur.isOnline());
				showGooglePopInfoWnd(true);
				
				if(tmLast != null
				&& !getString(R.string.phone).equals(position.getTag().toString())
				&& !m_gMapInvoke.isInMap(gLatLngCur)){
					pan2GmapCenter();
				}
			}
		}
	} else {
		m_sInfoTime = m_tCov.parseSvrTime2Locale(tmCur.timeGps());

		m_sInfoSpeed = getString(R.string.str_map_speed_static);

		// In playback the speed shown depends on the speed computed between the two fixes.
		tmCmp tC = tmCur.cmpOther(tmLast);
		this.m_dMileage += tC.m_distance;
		if (tC.m_speed - 5.0F > 0.0F) {
			m_sInfoSpeed = new DecimalFormat("0.0").format(tmCur.speedF())
					+ " " + getString(R.string.str_map_unit_speed);

			m_sInfoDirection = (new E2lDirection(this)).getDirection(tC.m_direction);
		}
		if(tmCur.gpsTag().equals("B") || tmCur.gpsTag().equals("L")){
			m_sInfoDirection = getString(R.string.str_global_location_based_service);
			m_sInfoSpeed = "";
		}
		if("W".equals(tmCur.gpsTag())){
			m_sInfoDirection = getString(R.string.str_global_location_WIFI_service);
			m_sInfoSpeed = "";
		}

		// In point mode the line grows from the second point on.
		if(Scene.playback==m_scene && 1==m_pbmode && tmLast!=null){
			clearLines();
			line4Google = m_gMapInvoke.addPolyline(getLinesPoi4Google());
		}
		m_gMapMarker.setPosition(gLatLngCur);
		
		playbackInfo.setText(getString(R.string.str_map_popup_time_name)
				+ m_sInfoTime+"\t\t"+getString(R.string.str_map_popup_speed_name)+m_sInfoSpeed+m_sInfoDirection);
		// Keeps the marker on screen without animation.
		if( !m_gMapInvoke.isInMap(gLatLngCur)){
			m_gMapInvoke.noAnimatePanTo(getMarkerLatlng());
		}
	}
	Log.w("AppMain", "updateGoogleOverlay() -> Exit");
}

/**
 * Pans to the device on the configured map.
 */
private void pan2MapCenter() {
	if(1==m_cfg.m_mapType){
		pan2BmapCenter();
	}else{
		pan2GmapCenter();
	}
}

/**
 * Adds the phone marker if it is missing, then pans to the phone.
 */
private void pan2PhoneCenter(){
	if(Ltlistener==null||Ltlistener.getE2lp()==null){
		return;
	}
	if(1==getCurMapViewType()){
		if(Ltlistener.phoneMarker==null){
			Ltlistener.initBdMyPosition(Ltlistener.getE2lp().point4Baidu());
		}
		
		m_baiduApi.pan2(Ltlistener.getE2lp().point4Baidu());
	}else if(2==getCurMapViewType()){
		if(Ltlistener.google_marker==null){
			Ltlistener.GgAddMarker();
		}
		m_gMapInvoke.panTo(Ltlistener.getE2lp().point4Google());
	}
}

/**
 * Marks the login active and stores it, builds or reads the user config, picks the map type (Baidu
 * without Play services; on a first launch Baidu for Chinese, else Google), shows that map and
 * sets up push.
 */
private void saveLoginData() {
	m_loginUtil.setLoginType(m_iLoginType);
	m_loginUtil.activity(true);
	
	if(m_iLoginType==0){
		m_loginUtil.setNickName("");
		m_loginUtil.setOpenId("");
		m_loginUtil.setPicUrl("");
		m_cfg = m_app.readUsrCfg(m_loginUtil.getUsr());
	}else{
		m_loginUtil.setUsr(m_appVerInfo.loginUsr());
		m_loginUtil.setPassW(m_appVerInfo.loginPassW());
		m_loginUtil.setVer(m_app.m_szVersion);
		m_loginUtil.setNickName(m_appVerInfo.nickName());
		m_loginUtil.setOpenId(m_appVerInfo.openId());
		m_loginUtil.setPicUrl(m_appVerInfo.pic());
		m_cfg = m_app.readUsrCfg(m_appVerInfo.loginUsr());
	}
	m_app.writeLoginUtil(m_loginUtil);

	m_fZoomDefault = m_app.getIntVal4Key("defaultZoom", 16);
	if (null == m_cfg) {  // 初始化客户端配置信息
		m_cfg = new appcfg(m_fZoomDefault);
	}
	m_cfg.m_iLoginType = m_appVerInfo.loginTypeId();
	
	if(m_iLoginType==0){
		m_cfg.login_szUsr = m_loginUtil.getUsr();
		m_cfg.login_szPassw = m_loginUtil.getPassW();
		m_cfg.m_szOpenId = "";
		m_cfg.m_szNickName = "";
		m_cfg.m_szPicUrl = "";
	}else{
		m_cfg.login_szUsr = m_appVerInfo.loginUsr();
		m_cfg.login_szPassw = m_appVerInfo.loginPassW();
		m_cfg.m_szOpenId = m_appVerInfo.openId();
		m_cfg.m_szNickName = m_appVerInfo.nickName();
		m_cfg.m_szPicUrl = m_appVerInfo.pic();
	}
	if(!m_app.m_isGmsAct)m_cfg.m_mapType = 1;
	else if(m_bActivityFirstLaunch){  // 首次登录
		if(Tools.isChineseLang()){
			m_cfg.m_mapType = 1;
		}else{
			m_cfg.m_mapType = 2;
		}
	}
	if(m_cfg.m_mapType!=getCurMapViewType())switchMapType(m_cfg.m_mapType, false);

	m_app.writeUsrCfg(m_cfg);

	initPushTag();
}

/**
 * Two-argument form: the shared dialog listener and an OK button.
 */
private void showDlg(int id, String tips){
	super.showDlg(id,
			tips,
			dialogClick,
			getString(R.string.str_edit_one_line_btn_right_ok));
}

/**
 * from true means the reply came from this screen's request and is checked and parsed here; false
 * means the login screen already parsed it. Success continues to the device list or to account
 * binding; failure shows a message chosen by error code.
 */
private void rspHdlrOnLoginFinish(boolean from) {
	Tools.saveFile(Tools.getLogPath() + "login.txt", (m_szResponse
			+ "/n" + new Date(System.currentTimeMillis())
			.toLocaleString()));
	if(from){
		if (m_szResponse.length() == 0) {
			showDlg(804, getString(R.string.str_msgdlg_login_fail));
			return;
		} else if (m_szResponse.contains("404.htm")) {
			showDlg(804, getString(R.string.str_msgdlg_php_not_exist));
			return;
		} else if (m_szResponse.equals("OPT_HTTP_ON_FAILURE")) {
			showDlg(804,
					getString(R.string.str_msgdlg_network_disconnected_server));
			return;
		}
	
		m_appVerInfo.parser(m_szResponse, "apk", this);
		Log.w("AppMain", "m_appVerInfo = " + m_appVerInfo);
	}

	if (m_appVerInfo.enterCode()) {
	
		this.updateInfo();
		saveLoginData();
		if(hasNewBmapOffline() || hasNewVersion()){
			m_btn_title_left.setImageResource(R.drawable.btn_title_list_new_tip);
		}else{
			m_btn_title_left.setImageResource(R.drawable.btn_title_list);
		}
		if(m_iLoginType==0){
			toQureyDevList();
		}else{
			if(!m_appVerInfo.bind()){
				launchItem(1325, 6, AppInputAccount.class);
			}else{
				toQureyDevList();
			}
		}

	} else {  // 登录失败
		String szMsg = getString(R.string.str_msgdlg_login_fail);
		if (2 == m_appVerInfo.errCode()) {
			szMsg = getString(R.string.str_msgdlg_login_fail_2);
		}else if(3 == m_appVerInfo.errCode()){
			szMsg = getString(R.string.str_msgdlg_login_fail_3);
		}else if(4 == m_appVerInfo.errCode()){
			szMsg = getString(R.string.str_msgdlg_login_fail_4);
		}
		showDlg(804, szMsg);
	}
}

/**
 * Hands the user's power level to the update service.
 */
private void updateInfo(){
	Intent intent = new Intent();
	intent.putExtra("power", m_appVerInfo.power());
	intent.setAction("com.ixdevel.tracker.UpdateInfoService");
	intent.setPackage(this.getPackageName());
	this.startService(intent);  	
}

/**
 * Clears the list and the map first. Failure offers retry or network settings; a 404 page shows an
 * error. Otherwise, with no devices on a bound account, device management opens; else the list is
 * shown and the device to follow is picked.
 */
private void rspHdlrOnQureyAllDevFinish() {
	Tools.saveFile(Tools.getLogPath() + "AllDevFinish.json", m_szResponse);
	setUsrListData(new ArrayList<trackerUsrGroup>(), 0, "");
	reset4Monitor();

	if ((m_szResponse == null)
			|| (m_szResponse.length() == 0)
			|| ("OPT_HTTP_ON_FAILURE".equals(m_szResponse))) {
		showConfirmDlg(
				801,
				getString(R.string.str_app_main_in_send_timeout),
				dialogClick,
				getString(R.string.network_retry),
				getString(R.string.network_check)
				);
	} else {
		if (m_szResponse.contains("404.htm")) {
			showDlg(801, getString(R.string.str_msgdlg_php_not_exist));
		} else {
			final ArrayList<tracker> remindTracker = new ArrayList<tracker>();
			List<trackerUsrGroup> aryData = trackerUsrGroup.parser(
					m_szResponse,
					remindTracker
					);
			
			if (aryData.size() == 0 && m_appVerInfo.bind()){  // 未绑定设备
				launchItem(1320, 6, AppDevManage.class);
			}else{
				if(remindTracker.size()>0){
					// Expiry reminders go out from a thread after 5 s.
					new Thread(new TimerTask(){ 
						@Override
						public void run(){ 
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} 

							remindExpire(remindTracker); 
						} 
					}).start(); 
				}
				setUsrListData(aryData, 1, "");
				
				this.m_rcMonitor = m_app.m_db
				.queryRecordMonitor(m_cfg.login_szUsr);
				// Follows the device of the user's stored monitor record if it is still listed,
				// else the first valid one.
				if (!(this.m_rcMonitor != null
						&& toMonitorDid(this.m_rcMonitor.m_szDid, true))) {
					Log.i("AppMain", "----> toMonitorFristVaild()...");
					toMonitorFristVaild();
				}
			}
		}
	}
	// The left drawer and the update check run whatever the outcome.
	setDevlistForSlidingMenuLeft();
	checkNewVersion();
}
	
/**
 * From Android 6 storage permission is asked first; code 2 runs the check once granted.
 */
private void checkNewVersion(){
	if (Build.VERSION.SDK_INT >= 23) {
		int REQUEST_CODE_CONTACT = 2;
		String[] permissions = {
				Manifest.permission.WRITE_EXTERNAL_STORAGE};
		if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(permissions, REQUEST_CODE_CONTACT);
		}else{
			checkVersion();
		}
	}else{
		checkVersion();
	}
}

private void checkVersion(){
	AppUpdateTool tool = new AppUpdateTool(this); 
	tool.setUpdate(new AppUpdateTool.OnVersionUpdate() {

		@Override
		public void hasNew(boolean b) {
			m_bAppVerNew = b;
			if(m_bAppVerNew){
				m_btn_title_left.setImageResource(R.drawable.btn_title_list_new_tip);
				if(deviceList!=null){
					// The list was just replaced: its view exists once the replacement has run.
					getSupportFragmentManager().executePendingTransactions();
					deviceList.newVersion();
				}
			}		
		}
	});
	tool.startUpdate();
}

/**
 * Saves the reminder list and posts one notification as soon as one device has days left and is
 * not expired; it opens ExpireRecord and is posted only from API 16.
 */
private void remindExpire(ArrayList<tracker> remindTracker){
	Log.i("AppMain","remindExpire --> entry");

	for(tracker tk : remindTracker){
		if(tk.getExpireDay()>0&&!tk.isExpire()){
			SavePushInfo(remindTracker);
			
			Notification notification = null;
	        NotificationManager notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	        Notification.Builder builder = new Notification.Builder(this);

	        Intent intent = new Intent(this,ExpireRecord.class);
	        PendingIntent pendingIntent=PendingIntent.getActivity(this, 0, intent,
	                      PendingIntent.FLAG_ONE_SHOT);
	        builder.setContentTitle(getString(R.string.str_app_main_remind_expire))
	        .setContentText(getString(R.string.str_app_main_remind_str))
	        .setSmallIcon(R.drawable.ic_launcher)
	        .setContentIntent(pendingIntent);
	        if (android.os.Build.VERSION.SDK_INT >= 16) {
	        	notification = builder.build();
		        notification.defaults = Notification.DEFAULT_SOUND;
		        notification.flags = Notification.FLAG_AUTO_CANCEL;
		        notificationManager.notify(R.drawable.ic_launcher,notification);
	        }
	        break;
		}
	}	
}

/**
 * Serialises the reminder list to expire.push and sets read_key.
 */
private void SavePushInfo(ArrayList<tracker> remindTracker){
	try{ 
		FileOutputStream fps = openFileOutput("expire.push",MODE_PRIVATE); 		
		Tools.putSerializable(remindTracker, fps);

		m_app.setBoolVal4Key("read_key",true);
	}  
	catch(IOException e){ 
		e.printStackTrace(); 
	} 
}

    /**
     * Bad fix or tag "0" shows a toast; the first good fix pans (with the zoom kept from playback,
     * if any) and adds the marker; later fixes update icon and text, and only a changed fix moves
     * the marker. m_lastTm takes the fix in every case.
     */
    private void rspHdlrOnSuccessMonitorBaiduPosition(trackerMonitor tM) {
        trackerMonitor tMonitorLast = null;
        if ((null == tM || tM.isInvalid()) || "0".equals(tM.gpsTag())) {
            Toast.makeText(this, R.string.str_monitor_gps_unlocated, Toast.LENGTH_LONG).show();
        } else {
            LatLng postion = new LatLng(tM.bLatF(), tM.bLngF());
            if (null == m_lastTm) {
                if (-1 != monitor_zoom) {
                    m_baiduApi.pan2(postion, monitor_zoom);
                    monitor_zoom = -1;
                } else {
                    m_baiduApi.pan2(postion);
                }
                addMarker2Bmap(tM);
            } else {
                updateBmapMarkerIcon(tM);
                if ("0".equals(tM.isOnline())) {
                    m_tv_speed.setText(getString(R.string.str_global_offline));
                    long timeDiff = timeConversion.utcSvrOffset2Locale(tM.timeGps());
                    Log.w("AppMain", "timeDiff = " + timeDiff);
                    if ((null != m_curDevFunSet) && m_curDevFunSet.m_bLive) {
                        m_tv_direction.setText(getString(R.string.str_global_offline) + " " +
                                timeConversion.time2Desp4Gpt09(timeDiff, this));
                    } else {
                        m_tv_direction.setText(getString(R.string.str_global_offline) + " " +
                                timeConversion.time2Description(timeDiff, this));
                    }
                    m_tv_time.setText(m_tCov.parseSvrTime2Locale(tM.timeGps()));
                } else {
                    if ("1".equals(tM.isOnline())) {
                        m_tv_speed.setText(getString(R.string.str_global_online));
                    }
                    if (null != m_lastTm) {
                        tMonitorLast = m_lastTm;
                    }
                    if (!tM.equals(tMonitorLast)) {
                        off2Online(tM, tMonitorLast);
                        if (!"0".equals(tM.isOnline())) {
                            m_tv_time.setText(m_tCov.parseSvrTime2Locale(tM.timeUpload()));
                        }
                        updateBMapOverlayStatus(tMonitorLast, tM, false);
                    }
                }
            }
        }
        m_lastTm = tM;
        setElectricity();
        Log.i("AppMain", "rspHdlrOnSuccessMonitorBaiduPosition->tracks(" + tracks + ")");

    }

    /**
     * 离线到在线的动作—— 回到client中心
     */
    private void off2Online(trackerMonitor cur, trackerMonitor last) {
        // Only when both fixes exist: an on/off change redraws the source text and, on coming
        // online, re-queries trace-capable devices; going offline hides the mode row. With no
        // change, a new fix source refreshes the text.
        if ((last != null) && (cur != null)) {
            Log.i("AppMain", "cur.isOnline() = " + cur.isOnline() + ", last.isOnline() = " + last.isOnline());
            if (!cur.isOnline().equals(last.isOnline())) {
                if ("1".equals(cur.isOnline())) {
                    setLocation(cur);
                    if ((null != m_curDevFunSet)
                            && ((m_curDevFunSet.m_bk30 || "16".equals(m_curTracker.modelId()))
                            && (null != m_curTracker)
                            && m_curTracker.permission())) {
                        queryTrace();
                    }
                } else {
                    model_status.setVisibility(View.GONE);
                }
            } else {
                if (!cur.gpsTag().equals(last.gpsTag())) {
                    if ("1".equals(cur.isOnline())) {
                        setLocation(cur);
                    }
                }
            }
        }
    }

    /**
     * Null or invalid fixes are dropped without touching m_lastTm. The first good fix adds the
     * marker and pans, later ones update the overlay.
     */
    private void rspHdlrOnSuccessMonitorGooglePosition(trackerMonitor tM) {
        if ((null == tM) || tM.isInvalid()) {
            return;
        }

        if ("0".equals(tM.gpsTag())) {
            Toast.makeText(this, R.string.str_monitor_gps_unlocated, Toast.LENGTH_LONG).show();
        } else if (null == m_lastTm){
            addMarker2GoogleMap(tM, false);
            if (-1 != monitor_zoom) {
                m_gMapInvoke.panTo(getMarkerLatlng(), monitor_zoom);
                monitor_zoom = -1;
            } else {
                pan2GmapCenter();
            }

            updateGoogleOverlay(tM, null);
        } else {
            updateGoogleOverlay(tM, m_lastTm);
        }
    }

    private void rspHdlrOnSuccessMonitorBaidu(trackerMonitor tMonitorCur) {
        rspHdlrOnSuccessMonitorBaiduPosition(tMonitorCur);
    }

    private void rspHdlrOnSuccessMonitorGoogle(trackerMonitor tMonitorCur) {
        rspHdlrOnSuccessMonitorGooglePosition(tMonitorCur);
    }

    /**
     * The third comma field of the cached trace reply is its length in minutes. Example: 30
     * minutes cached 12 minutes ago leaves 18, so tracks is 1; cached 45 minutes ago it leaves
     * -15, so tracks is 0.
     */
    private void analyticTrace()  {
        //判断当前设备是否有缓存；
        CmdEntity cmd = null;
        for (CmdEntity entity : m_app.getListCmd()) {
            if ("AppDevTrace".equals(entity.getType()) && (m_curTracker.did().equals(entity.getImei()))) {
                cmd = entity;
                break;
            }
        }
        if (null != (cmd)) {
            DevPairList elDpl = new DevPairList(cmd.getContent());
            if (0 == elDpl.val().size()) {
                return;
            }
            String[] values = elDpl.val().get(0).split(",");
            if ((null != values) && (values.length >= 3)) {
                int mtrace = Integer.parseInt(values[2], 10);
                int time = (int) ((System.currentTimeMillis() - cmd.getTime()) / 60000);
                mtrace = mtrace - time;
                if (mtrace <= 0) {
                    tracks = 0;
                } else {
                    tracks = 1;
                }
                if (Scene.playback != m_scene) {
                    k30Frist = true;
                    countdown = getString(R.string.gps_mode) + cmd.getCutdown(mtrace, AppMain.this);
                    if (1 == m_cfg.m_mapType) {
                        modeSet(1 == tracks);
                    } else {
                        showGooglePopInfoWnd(true);
                    }
                }
            }
        }

    }

    /**
     * One cache entry per device: an existing entry gets the new content and time, else a new one
     * is added.
     */
    private void saveCmdCache(String response) {
        for (CmdEntity entity : m_app.getListCmd()) {
            if ("AppDevTrace".equals(entity.getType()) && (m_curTracker.did().equals(entity.getImei()))) {
                entity.setContent(response);
                entity.setTime(System.currentTimeMillis());
                return;
            }
        }
        CmdEntity en = new CmdEntity(m_curTracker.did(), response, System.currentTimeMillis(), "AppDevTrace");
        m_app.getListCmd().add(en);
    }

    /**
     * Expired devices skip parsing. Failure is only logged; empty or "[]" and fix tag "0" show
     * toasts; a changed online state updates the tracker and the drawer; then the configured map's
     * handler draws the fix.
     */
    private void rspHdlrOnMonitorFinish(String response) {

        Log.w("AppMain", "rspHdlrOnMonitorFinish() -> Entry");

        if (!m_curTracker.isExpire()) {
            if (response.equals("OPT_HTTP_ON_FAILURE")) {
                Log.w("AppMain", "response.equals(AppMoreInfoTabOpt.OPT_HTTP_ON_FAILURE)");
            } else if ((0 == response.length()) || response.equals("[]")) {
                Toast.makeText(this, R.string.str_monitor_query_data_none, Toast.LENGTH_SHORT).show();
            } else {
                trackerMonitor tMonitorCur = new trackerMonitor(response,
                        m_app.getIntVal4Key("distance", 5000));
                if ((null == tMonitorCur) || "0".equals(tMonitorCur.gpsTag())) {
                    Toast.makeText(this, R.string.str_monitor_gps_unlocated, Toast.LENGTH_LONG).show();
                } else {
                    // Upload and GPS times differing by more than a year make the GPS time be used
                    // as the upload time.
                    long diff = Math.abs(timeConversion.parseTimeStr2Date(tMonitorCur.timeUpload()).getTime()
                            - timeConversion.parseTimeStr2Date(tMonitorCur.timeGps()).getTime());
                    // More than 365 days apart: use the GPS time as the upload time
                    if (diff > 31536000000L) {
                        tMonitorCur.timeUpload(tMonitorCur.timeGps());
                    }
                    if (tMonitorCur.isInvalid()) {
                        Toast.makeText(this, R.string.str_monitor_query_data_none, Toast.LENGTH_SHORT).show();
                    } else {
                        if (!tMonitorCur.isOnline().equals(m_curTracker.status())) {
                            m_curTracker.setStatus(tMonitorCur.isOnline());
                            if (null != deviceList) {
                                deviceList.dataChanged();
                            }
                        }
                        if (1 == m_cfg.m_mapType) {
                            rspHdlrOnSuccessMonitorBaidu(tMonitorCur);
                        } else {
                            rspHdlrOnSuccessMonitorGoogle(tMonitorCur);
                        }
                    }
                }
            }
        }
        // After every poll the trace state is rechecked and, for an online fix, its details go out
        // as AppMoreInfoTabMsg.
        analyticTrace();
        Bundle bundle = getToAppMoreInfoTabMsgBundle();
        if (null != bundle && "1".equals(m_lastTm.isOnline())) {
            Intent toAMIT = new Intent("AppMoreInfoTabMsg");
            toAMIT.putExtras(bundle);
            localBroadcastManager.sendBroadcast(toAMIT);
        }
        Log.w("AppMain", "rspHdlrOnMonitorFinish() -> Exit");
    }

    /**
     * Sent through its own request and handler, outside the scene flow; a reply for a device no
     * longer shown is dropped.
     */
    private void queryTrace() {
        SvrRequestParams request = new SvrRequestParams(getApplicationContext());
        final String szDid = m_curTracker.did();
        request.setTimeOut(45);
        request.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_curTracker.did(), m_curTracker.protocol(), "mtrace?", "9",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        Log.i("AppMain", "content = " + content);
                        if (null == m_curTracker || !szDid.equals(m_curTracker.did())) {
                            return;
                        }
                        saveCmdCache(content);
                        analyticTrace();
                    }
                });

    }

    /**
     * Null without a fix, which makes the caller skip the broadcast.
     */
    private Bundle getToAppMoreInfoTabMsgBundle() {
        Bundle bundle = null;
        if (null != m_lastTm) {
            bundle = new Bundle();
            bundle.putString("devTime", m_tCov.parseSvrTime2Locale(m_lastTm.timeUpload()));
            bundle.putString("devExt", m_lastTm.getBat());
            bundle.putString("devAcc", m_lastTm.getAcc());
            bundle.putString("devBmapLat", m_lastTm.bLat());
            bundle.putString("devBmapLng", m_lastTm.bLng());
            bundle.putString("devGmapLat", m_lastTm.gLat());
            bundle.putString("devGmapLng", m_lastTm.gLng());
        }
        return bundle;
    }

    /**
     * The battery shows only for protocol 3 or 4 devices that report a battery, are not live-mode
     * and are not model 15. A battery value that is not a number stops here. On Google, below 21
     * starts the blink when online and a window exists; 21 or more hides the indicator and stops
     * it.
     */
    private void setElectricity() {
        if ((null != m_curTracker) && (null != m_curDevFunSet)
                && ("4".equals(m_curTracker.protocol()) || "3".equals(m_curTracker.protocol()))
                && !m_curDevFunSet.m_bLive && !"15".equals(m_curTracker.modelId())
                && m_curDevFunSet.m_bBattery) {
            Log.i("AppMain", "modelId -- " + m_curTracker.modelId());
            if (null != m_lastTm) {
                if (null != bat_info) {
                    try {
                        bat_info.setElectricity(Double.parseDouble(m_lastTm.getBat()), "1".equals(m_lastTm.isOnline()));
                    } catch (NumberFormatException nfe) {
                        return;
                    }
                    bat_info.setVisibility(View.VISIBLE);
                    if (getCurMapViewType() == 1) {
                        stopShimmer();
                    } else {
                        if (Double.parseDouble(m_lastTm.getBat()) < 21) {
                            if (shimmerTask == null && shimmerTimer == null) {
                                if ((null != view) && "1".equals(m_lastTm.isOnline())) {
                                    startShimmer();
                                }
                            }
                        } else {
                            if (null != view) {
                                view.findViewById(R.id.bat_repeat).setVisibility(View.GONE);
                            }
                            stopShimmer();
                        }
                    }
                }
            }
        }
    }
    /**
     * Posts a blink every 800 ms, the first after 800 ms.
     */
    private void startShimmer() {
        shimmerTimer = new Timer();
        shimmerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = m_handler.obtainMessage();
                message.what = 785;
                m_handler.sendMessage(message);
            }
        };
        shimmerTimer.schedule(shimmerTask, 800, 800);
    }

    /**
     * Both references are cleared so the guard in setElectricity lets the blinking start again
     * later. A blink the timer has already posted is dropped too: it would flip the window of the
     * next device.
     */
    private void stopShimmer() {
        m_handler.removeMessages(785);
        if (shimmerTask != null) {
            shimmerTask.cancel();
            shimmerTask = null;
        }
        if (shimmerTimer != null) {
            shimmerTimer.cancel();
            shimmerTimer = null;
        }
    }

    /**
     * Installs an adapter that flips the indicator each time the window is drawn, then shows the
     * window again so the map asks for it.
     */
    private void googleInfoWindowShimmer() {
        m_gMapInvoke.setInfoWindow(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Toggle the low-battery indicator on the current marker's info window
                if (marker.equals(m_gMapMarker)) {
                    View bat_repeat = view.findViewById(R.id.bat_repeat);
                    if (bat_repeat.getVisibility() == View.GONE) {
                        bat_repeat.setVisibility(View.VISIBLE);
                    } else {
                        bat_repeat.setVisibility(View.GONE);
                    }
                }
                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        if (null != m_gMapMarker) {
            m_gMapMarker.showInfoWindow();
        }
    }
    /**
     * Runs the stored Lua script playback on a worker thread: playback_main gets the reply as a
     * table and returns a type, the points and the blocks. Types 1 to 3 fill the lists (1
     * whole-line, 2 and 3 point mode); other types leave the blocks null. Message 786 is posted
     * either way.
     */
    private void rspHdlrOnPlayBackFinish(final String response) {
        new Thread(new TimerTask() {
            @Override
            public void run() {
                String luaStr = m_app.readFileTxt("playback");
                LuaTable luaTable = new trackerPlayback(response).getM_table();
                Globals g = JsePlatform.standardGlobals();
                g.load(luaStr).call();
                Varargs varargs = g.get("playback_main").invoke(new LuaValue[]{luaTable});
                int pbtype = varargs.arg(1).checkint();
                if (pbtype == 1 || pbtype == 2 || pbtype == 3) {
                    m_pbmode = (pbtype == 1) ? 0 : 1;
                    LuaParser parser = new LuaParser();
                    m_lstRecordSplit = new ArrayList<PlaybackPoint>();
                    m_lstSplitPbRange = new ArrayList<TrackerRange>();
                    parser.parserTable(varargs.checktable(2), PlaybackPoint.class,
                            m_lstRecordSplit);
                    parser.parserTable(varargs.checktable(3), TrackerRange.class,
                            m_lstSplitPbRange);

                }
                Message message = m_handler.obtainMessage();
                message.what = 786;
                message.sendToTarget();
            }
        }).start();

    }

    /***
     * first bind,need login.
     */
    private void rspHdlrOnOpenFirstBindAccountFinish() {
        // Success logs in again with the open info of the current login type, or fetches the list
        // for account logins; failure reopens the account input.
        if (m_szResponse.equals("OPT_HTTP_ON_FAILURE")) {
            showErrDlg(getString(R.string.str_msgdlg_network_disconnected_server));
        } else {
            ResponseParser rP = new ResponseParser(m_szResponse);
            if (rP.err() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.str_app_main_bind_succeed),
                        Toast.LENGTH_SHORT).show();

                if (1 == m_iLoginType) {
                    toOpenConnectLogin("Q", m_appVerInfo.m_openInfo.toString(), true);
                } else if (3 == m_iLoginType) {
                    toOpenConnectLogin("M", m_appVerInfo.m_openInfo.toString(), true);
                } else if (2 == m_iLoginType) {
                    toOpenConnectLogin("S", m_appVerInfo.m_openInfo.toString(), true);
                } else {
                    toQureyDevList();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.str_app_main_bind_fail),
                        Toast.LENGTH_SHORT).show();

                launchItem(1325, 6, AppInputAccount.class);
            }
        }
    }

    /**
     * Shows the loading dialog matching the current scene.
     */
    private void showTisDialog() {
        // Monitor polls show no dialog.
        if ((m_scene == Scene.first_bind) || (m_scene == Scene.login_verify)) {
            loadingDialogShow(getString(R.string.str_app_main_in_linking), true);
        } else if (m_scene == Scene.qurey_all_dev) {
            loadingDialogShow(getString(R.string.str_app_main_in_qurey_dev_list), true);
        } else if (m_scene == Scene.playback) {
            loadingDialogShow(getString(R.string.str_app_main_in_qureying), true);
        }
    }

    /**
     * Shows the mode row with the countdown or the saving-mode text.
     */
    private void modeSet(boolean isAccurate) {
        if (m_ly_saving != null) {
            model_status.setVisibility(View.VISIBLE);
            if (isAccurate) {
                m_ly_saving.setText(countdown);
            } else {
                m_ly_saving.setText(R.string.lbs_mode);
            }
        }
    }

    public Fragment getDeviceFragment() {
        return deviceList;
    }
    /**
     * Closes the drawer only if it is open.
     */
    public void closeMenu(int gravity) {
        if ((null != drawer) && drawer.isDrawerOpen(gravity)){
            drawer.closeDrawer(gravity);
        }
    }

    /**
     * For the left drawer, builds the device list if needed and hides its search fragment when
     * both are present.
     */
    public void openMenu(int gravity) {
        if (Gravity.START == gravity) {
            if (deviceList == null) {
                deviceList = AppDevListFragment.newInstance(null);
            }
            FragmentTransaction fT = getSupportFragmentManager().beginTransaction();
            if (deviceList.isAdded()) {
                Fragment fr = deviceList.getSearchFragment();
                if (null != fr) {
                    fT.hide(fr).show(deviceList);
                }
            }
            fT.commitAllowingStateLoss();
        }
        if ((null != drawer) && !drawer.isDrawerOpen(gravity)){
            drawer.openDrawer(gravity);
        }
    }

    /**
     * Phone location handling for both maps.
     */
    class Locationlistener implements BDLocationListener {

        /**
         * Latest phone fix in the coordinates the location SDK gave; null before the first good
         * fix.
         */
        private E2lPoint e2lp = null;
        /**
         * Inside China the stored Baidu point is turned into GCJ-02 when Google is shown;
         * elsewhere it is returned unchanged.
         */
        public E2lPoint getE2lp() {
            if (null == e2lp) {
                return e2lp;
            } else if (E2MxGeographic.mx_inChina(e2lp.m_dLat, e2lp.m_dLng)) {
                // map view type 1 is the Baidu map
                if (getCurMapViewType() == 1) {
                    return e2lp;
                } else {
                    return E2MxGeographic.mx_bd2gcj(e2lp);
                }
            } else {
                return e2lp;
            }
        }

        /**
         * Accepts location types 61, 161, 65 and 66 with a position other than 0,0.
         */
        private boolean isLacation(BDLocation location) {
            if ((location.getLocType() == 61
                    || location.getLocType() == 161
                    || location.getLocType() == 65
                    || location.getLocType() == 66)
                    && !(location.getLatitude() == 0.0 && location.getLongitude() == 0.0)){
                return true;
            }
            return false;
        }

        /**
         * The previous fix is copied before the new one is stored, so onDrawMarker can measure the
         * move.
         */
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if(isLacation(bdLocation)){
                E2lPoint exPoint = null;
                if(getE2lp() != null)
                    exPoint = new E2lPoint(getE2lp().m_dLat, getE2lp().m_dLng);

                e2lp = new E2lPoint(bdLocation.getLatitude(),bdLocation.getLongitude());
                onDrawMarker(exPoint);
            }
        }

        //定位的时候调用绘制定位标志物的函数
        public void onDrawMarker(E2lPoint e2lPoint) {
            // Needs both fixes. When the button points at the phone and the phone moved out of
            // view, the map pans to it; then the phone marker moves.
            if(getE2lp() == null || e2lPoint == null)
                return;
            if (1 == getCurMapViewType()) {
                LatLng latLng = getE2lp().point4Baidu();

                if(position != null && m_baiduApi != null)
                    if (getString(R.string.phone).equals(position.getTag().toString())
                            && (BaiduApi.getDistance(e2lPoint.point4Baidu(), latLng) > 0)
                            && !m_baiduApi.isPointInMapView(latLng)) {
                        pan2BmapCenter(latLng);
                    }

                if(null != phoneMarker && null != phoneBuilder)
                {
                    phoneMarker.setLayoutParams(
                            phoneBuilder.position(
                                    transformBmapIconPosition(latLng, true)
                            ).build()
                    );
                }
            } else {
                com.google.android.gms.maps.model.LatLng latLng = getE2lp().point4Google();
                if (null != getE2lp() && null != position
                        && null != m_gMapInvoke
                        && getString(R.string.phone).equals(position.getTag().toString())
                        && (m_gMapInvoke.getDistance(e2lPoint.point4Google(),latLng) > 0.0)
                        && !m_gMapInvoke.isInMap(latLng)) {
                    m_gMapInvoke.panTo(latLng);
                }

                //刷新
                if (null != google_marker
                        && (m_gMapInvoke.getDistance(e2lPoint.point4Google(), latLng) - 0.1 > 0.0)) {
                    google_marker.setPosition(latLng);
                    //左侧位置为手机位置时，则标志点始终显示
                    if(!(getString(R.string.device).equals(position.getTag().toString()))){
                        initGgMyPosition();
                    }
                }
            }
        }

        /**
         * Phone marker, its window and its layout builder on Baidu, and the phone marker on
         * Google.
         */
        private View phoneMarker;
        private View phoneInfoWnd;
        private MapViewLayoutParams.Builder phoneBuilder;
        private Marker google_marker;
        /**
         * Adds the phone marker to the Google map at the current fix.
         */
        private void GgAddMarker()
        {
            if ((null == getE2lp())){
                return;
            }

            com.google.android.gms.maps.model.LatLng latLng = getE2lp().point4Google();
            MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(m_BMapView.getResources(), R.drawable.phone_location))).draggable(false);
            Ltlistener.google_marker = m_gMapInvoke.addMarker(markerOptions);
        }

        /**
         * The phone marker reuses the device marker layout with the phone icon and a "my position"
         * tip; toggleInfo flips the tip's starting visibility before the view is added.
         */
        private void initBdMyPosition(LatLng poi){
            Log.i("AppMain", "initBdMyPosition --> entry");
            // wrap-content size, aligned by (4, 16)
            phoneBuilder = new MapViewLayoutParams.Builder()
                    .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                    .height(-2)
                    .width(-2)
                    .align(4, 16);

            phoneMarker = View.inflate(AppMain.this, R.layout.map_marker_view, null);
            ImageView markIcon = (ImageView) phoneMarker.findViewById(R.id.map_marker_icon);
            markIcon.setImageResource(R.drawable.phone_location);
            phoneBuilder.position(poi);

            ViewStub viewStub = (ViewStub) phoneMarker.findViewById(R.id.expire_tips_layout);
            phoneInfoWnd = viewStub.inflate();
            TextView tvMarker = (TextView) phoneInfoWnd.findViewById(R.id.expire_tips);
            tvMarker.setText(R.string.str_app_main_title_my_position);
            toggleInfo();

            m_baiduApi.addView(phoneMarker,phoneBuilder.build());
        }

        /**
         * Switches the Google window to the phone text and shows it on the phone marker.
         */
        private void initGgMyPosition() {
            Log.i("AppMain", "initGgMyPosition --> entry");
            m_gMapInvoke.setInfoWindow(new GoogleMapInfoWnd(true));
            google_marker.showInfoWindow();
        }

        private void toggleInfo()
        {
            if (phoneInfoWnd.getVisibility() == View.GONE) {
                phoneInfoWnd.setVisibility(View.VISIBLE);
            } else {
                phoneInfoWnd.setVisibility(View.GONE);
            }
        }

    }
    /**
     * Re-centres the Baidu map during playback when the marker nears a screen edge.
     */
    @TargetApi(16)
    class DrawBdListener implements ViewTreeObserver.OnDrawListener {
        private LatLng poiCur;

        public DrawBdListener(LatLng poiCur) {
            super();
            this.poiCur = poiCur;
        }
        public void setPoiCur(LatLng poiCur) {
            this.poiCur = poiCur;
        }
        @Override
        public void onDraw() {
            if (Scene.playback == m_scene) {
                toMapCenter();
            }
        }

        /**
         * Example: screen 1080 px wide, marker at x 1000 and 90 px wide: 1000 + 10 + 90 = 1100 >
         * 1080, so the map pans.
         */
        void toMapCenter() {
            if (poiCur == null) {
                return;
            }
            int[] tmpInt = new int[2];
            if (m_bMapMarker != null) {
                m_bMapMarker.getLocationOnScreen(tmpInt);
            }
            // 获取屏幕宽度 高度
            DisplayMetrics dm = new DisplayMetrics();
            AppMain.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // re-center when the marker comes within 10 px of a screen edge
            if ((tmpInt[0] < 10)
                    || (tmpInt[0] + 10 + m_bMapMarker.getMeasuredWidth()) > dm.widthPixels
                    || (tmpInt[1] - m_btn_title_right.getMeasuredHeight()) < 10
                    || (tmpInt[1] + 10 + m_bMapMarker.getMeasuredHeight()) > dm.heightPixels) {
                pan2BmapCenter(poiCur);
            }
        }
    }
    /**
     * Every outcome continues the open login; success adds nickname and picture first.
     */
    private class QqUsrInfoIUiListener implements IUiListener{
        @Override
        public void onCancel() {
            toOpenConnectLogin("Q", m_appVerInfo.m_openInfo.toString(), true);
        }

        @Override
        public void onComplete(Object arg0) {
            m_QqUsrInfoJson = new QqConnectJson((JSONObject)arg0);
            Log.w("AppMain", "m_QqUsrInfoJson = " + m_QqUsrInfoJson);

            m_appVerInfo.m_openInfo.m_szNickName = m_QqUsrInfoJson.usrInfo_nickname();
            m_appVerInfo.m_openInfo.m_szPicUrl   = m_QqUsrInfoJson.usrInfo_figureurl_qq_2();

            toOpenConnectLogin("Q", m_appVerInfo.m_openInfo.toString(), false);
        }

        @Override
        public void onError(UiError arg0) {
            toOpenConnectLogin("Q", m_appVerInfo.m_openInfo.toString(), true);
        }

    }

    /**
     * Success stores the open id and asks QQ for the user's profile.
     */
    private class QqConnectIUiListener implements IUiListener {

        @Override
        public void onCancel() {
            showTipDlg(getString(R.string.str_login_qq_has_cancel));
        }

        @Override
        public void onError(UiError arg0) {
            showErrDlg(getString(R.string.str_login_qq_error) + "[" + arg0.errorCode + ", " + arg0.errorMessage + "]");
        }

        @Override
        public void onComplete(Object o) {
            m_QqLoginJson = new QqConnectJson((JSONObject)o);
            m_appVerInfo.m_openInfo = new OpenInfo();
            m_appVerInfo.m_openInfo.m_szId = m_QqLoginJson.OpenId();
            m_QqUsrInfoJson = null;
            m_qqUsrInfo = new UserInfo(m_instance,m_tencent.getQQToken());
            m_qqUsrInfo.getUserInfo(m_qqUsrInfoListener);
        }
    }
    /**
     * isPhone chooses the phone tip or the device window.
     */
    private class GoogleMapInfoWnd implements GoogleMap.InfoWindowAdapter {
        private boolean isPhone;
        public GoogleMapInfoWnd(boolean isPhone){
            this.isPhone = isPhone;
        }
        @Override
        public View getInfoContents(Marker arg0) {
            return null;
        }

        /**
         * Returns null in playback, so no window shows. Otherwise the phone tip, a new device
         * window, or the expiry tip; other markers get the last device view.
         */
        @Override
        public View getInfoWindow(Marker arg0) {
            Log.w("AppMain", "GoogleMapInfoWnd-> getInfoWindow() -> Entry");
            if (Scene.playback != m_scene) {
                LayoutInflater inflater = (LayoutInflater) AppMain.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (isPhone) {
                    View tipView = inflater.inflate(R.layout.expire_tips_layout, null);
                    TextView tvMarker = (TextView)tipView.findViewById(R.id.expire_tips);
                    tvMarker.setText(R.string.str_app_main_title_my_position);
                    return tipView;
                }else if (arg0.equals(m_gMapMarker)) {
                    if (!m_curTracker.isExpire()) {
                        view = inflater.inflate(R.layout.map_overlay_pop_info_view, null);
                        widgetInfoWindowBangdingId(view);
                        widgetInfoWindowUpdate();
                    } else {
                        view = inflater.inflate(R.layout.expire_tips_layout, null);
                    }
                }
                return view;
            }
            return null;
        }

        /**
         * Rebinds the shared fields to the new Google window.
         */
        private void widgetInfoWindowBangdingId(View v) {
            bat_info            = (BatteryView) v.findViewById(R.id.bat_info);
            m_ll_devName		= (LinearLayout) v.findViewById(R.id.map_overlay_popup_title_layout);
            m_tv_time			= (TextView)     v.findViewById(R.id.map_overlay_popup_time_txt_val);
            m_ly_mileage		= (LinearLayout) v.findViewById(R.id.map_overlay_popup_mileage_layout);
            m_ly_speed			= (LinearLayout) v.findViewById(R.id.map_overlay_popup_speed_layout);
            m_tv_speed			= (TextView)     v.findViewById(R.id.map_overlay_popup_speed_txt_value);
            m_tv_direction      = (TextView)     v.findViewById(R.id.map_overlay_popup_direction_txt_value);
            m_ly_address		= (LinearLayout) v.findViewById(R.id.map_overlay_popup_address_layout);
            m_tv_address        = (TextView)     v.findViewById(R.id.map_overlay_popup_address_tv_values);

            m_ly_saving			= (TextView)     v.findViewById(R.id.map_overlay_popup_track_txt_status_saving_mode);
            model_status        = (RelativeLayout)v.findViewById(R.id.map_overlay_popup_model_status);
            toSettingModel = (TextView) v.findViewById(R.id.to_setting_model);

            m_ly_pbAddrFrom     = (LinearLayout) v.findViewById(R.id.map_overlay_popup_playback_start_address_layout);
            m_ly_pbAddrTo       = (LinearLayout) v.findViewById(R.id.map_overlay_popup_playback_stop_address_layout);
            m_tv_pbAddrFrom      = (TextView)     v.findViewById(R.id.map_overlay_popup_playback_start_address_tv_values);
            m_tv_pbAddrTo        = (TextView)     v.findViewById(R.id.map_overlay_popup_playback_stop_address_tv_values);
        }

        /**
         * Copies the prepared text. In monitor, trace-capable models show the mode row until the
         * first query; in playback, one or two addresses fill the start and end rows.
         */
        private void widgetInfoWindowUpdate() {
            Log.w("AppMain", "widgetInfoWindowUpdate() -> Entry");
            m_ly_address.setVisibility(View.GONE);
            m_ly_mileage.setVisibility(View.GONE);
            m_ll_devName.setVisibility(View.GONE);

            if (Scene.monitor == m_scene) {
                m_tv_time.setText(m_sInfoTime);
                m_tv_speed.setText(m_sInfoSpeed);
                m_tv_direction.setText(m_sInfoDirection);

                m_ly_address.setVisibility(View.GONE);
                m_ly_pbAddrFrom.setVisibility(View.GONE);
                m_ly_pbAddrTo.setVisibility(View.GONE);
                setElectricity();
                toSettingModel.setText(Html.fromHtml(getString(R.string.str_global_tosetting_model)));
                if(m_curTracker.permission()
                        && ("16".equals(m_curTracker.modelId())
                        || "14".equals(m_curTracker.modelId()))) {
                    Log.i("AppMain", "content = " + k30Frist);
                    if (k30Frist) {
                        model_status.setVisibility(View.VISIBLE);
                        if(tracks==1){
                            m_ly_saving.setText(countdown);
                        }else{
                            m_ly_saving.setText(R.string.lbs_mode);
                        }

                    } else {
                        model_status.setVisibility(View.GONE);
                    }
                }else{
                    model_status.setVisibility(View.GONE);
                }
            } else if (Scene.playback == m_scene) {
                m_tv_time.setText(m_sInfoTime);
                m_tv_speed.setText(m_sInfoSpeed);
                m_tv_direction.setText(m_sInfoDirection);

                m_ly_pbAddrFrom.setVisibility(View.GONE);
                m_ly_pbAddrTo.setVisibility(View.GONE);

                m_ly_speed.setLayoutParams (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                if (1 == m_aryAddr.size()) {
                    m_ly_pbAddrFrom.setVisibility(View.VISIBLE);
                    m_tv_pbAddrFrom.setText(m_aryAddr.get(0));
                } else if (1 < m_aryAddr.size()) {
                    m_ly_pbAddrFrom.setVisibility(View.VISIBLE);
                    m_tv_pbAddrFrom.setText(m_aryAddr.get(0));
                    m_ly_pbAddrTo.setVisibility(View.VISIBLE);
                    m_tv_pbAddrTo.setText(m_aryAddr.get(1));
                }
            }
            Log.w("AppMain", "widgetInfoWindowUpdate() -> Exittracks :" + tracks);
        }
    }
}
