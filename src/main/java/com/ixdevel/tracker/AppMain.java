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
import com.asyncHttp.AsyncHttpResponseHandler;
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

/**
 * Main activity. It drives one map backend at a time: getCurMapViewType() 1 uses the Baidu objects
 * and 2 the Google ones. Every HTTP reply comes back through m_httpRspHdlr, which routes it by
 * m_scene.
 */
public class AppMain extends AppBaseFragmentActivity {
    public final static String              QQ_CONNECT_ID           = "YOUR_QQ_CONNECT_ID";

    public    static AppMain                m_instance              = null;

    private static final int                characteristic_tips     = 803;
    private              AppVerInfo         m_appVerInfo            = null;
    public        static final int          MAIN_FUN_NONE           = 0;
    public        static final int          MAIN_FUN_MONITOR        = 1;
    public        static final int          MAIN_FUN_PLAYBACK       = 2;
    public        static final int          PB_STATUS_STOP          = 0;
    public        static final int          PB_STATUS_PLAY          = 1;
    public        static final int          PB_STATUS_PAUSE         = 2;

    private Scene             m_scene              = null;
    private appcfg            m_cfg                = null;
    private String            m_szResponse         = null;
    private float             monitor_zoom         = 0;
    private tracker           m_curTracker         = null;
    private int               m_iPlayBackBlockId   = 0;
    private int               m_ePlayBackStatus    = PB_STATUS_STOP;
    private List<TrackerRange> m_lstSplitPbRange     = null;
    private int               m_iIndexPos          = 0;
    private trackerMonitor   m_lastTm             = null;

    // 地图相关属性
    private BaiduApi         m_baiduApi           = null;
    private MapView         m_BMapView           = null;
    private Button          m_btn_map_zoom_up    = null;
    private Button          m_btn_map_zoom_down  = null;
    private boolean         m_bZoomOut           = false;
    private boolean         m_bZoomIn            = false;
    private SeekBar         m_map_playback_seekBar=null;
    /**
     * Denominator of the bar-to-index mapping in onProgressChanged.
     */
    private int             SEEKBAR_MAX          = 0;
    private View            m_bMapMarker         = null;
    private MapViewLayoutParams.Builder m_lyParamBuilder = null;

    private DrawerLayout drawer;
    private TextView toSettingModel;
    private Polyline line4Google;
    private Overlay line4Baidu;
    private List<com.google.android.gms.maps.model.LatLng> linePoint4Google;
    private List<LatLng> linePoint4Baidu;
    private Locationlistener Ltlistener;
    private DrawBdListener drawBListener;
    private LocalBroadcastManager localBroadcastManager;

    //谷歌地图
    private Button position;
    private Marker m_gMapMarker = null; // 点标记

    private googleMapInvoke m_gMapInvoke = null;
    private googleConvertData m_gMapCov = null;


    private boolean isShimmerStart;

    private ImageView showSplit=null;
    private View view = null;

    @SuppressLint("HandlerLeak")
    private final Handler m_handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case 772:
                    // The scene is set before the query so the reply is routed to
                    // rspHdlrOnMonitorFinish.
                    m_scene = Scene.monitor;
                    toQureyCurUsrTracker();
                    break;
                case 773:
                    playBackOnTimer();
                    break;
                case 785:
                    googleInfoWindowShimmer();
                    break;
                case 786:
                    loadingDialogDismiss();
                    // A null or empty range list shows dialog 802. Clicking it runs
                    // btnPlaybackBar2Monitor, which returns the bar to monitor mode.
                    if (m_lstSplitPbRange == null || m_lstSplitPbRange.size() == 0) {
                        showDlg(802, getString(R.string.str_msgdlg_playback_static), dialogClick, null);
                    } else {
                        // Saves the monitor zoom from whichever map is active before switching to
                        // playback.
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
                case 787:
                    // Draws the points first, then rewinds the bar and enables dragging.
                    m_baiduApi.drawManyMark((List<trackerMonitor>) msg.obj);
                    //可以移动seekBar
                    m_map_playback_seekBar.setProgress(0);
                    m_map_playback_seekBar.setEnabled(true);
                    scale4Playback();
                    break;
                case 788:
                    playBackDoPlayPause(PB_STATUS_PLAY);
                    break;
                case 789:
                    loadingDialogDismiss();
                    showDlg(802, getString(R.string.str_msgdlg_playback_data_none), dialogClick, null);
                    break;
                default:
                    break;
            }
        }
    };
    private TagAliasCallback m_jpushTagAliasCallback = new TagAliasCallback(){
        @Override
        public void gotResult(final int responseCode, final String szAlias, final Set<String> tagsSet) {
            String szSet = "";
            szSet += "responseCode :" +responseCode +"\n";
            szSet += "alias :" + szAlias + "\n";
            szSet += "tags :";
            // A null tag set is logged as "null". Tags are joined with a trailing comma.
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
    private SeekBar.OnSeekBarChangeListener m_onSeekBarChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            int iSize = 0;
            // Only user drags move the cursor. The setProgress(0) in message 787 reaches here with
            // fromUser false and leaves m_iIndexPos alone.
            if (fromUser == true && null != m_lstSplitPbRange && m_lstSplitPbRange.size() != 0) {
                // A negative block id is clamped to the first block before indexing.
                if (m_iPlayBackBlockId < 0) m_iPlayBackBlockId = 0;
                iSize = m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex() -
                        m_lstSplitPbRange.get(m_iPlayBackBlockId).startIndex();
                // Maps the bar position linearly onto the current block's point range. For
                // example, with start 100, end 300, SEEKBAR_MAX 100 and progress 50, this gives
                // 100 and then 200 after the offset below. SEEKBAR_MAX must be positive before the
                // user drags.
                m_iIndexPos = (int) (iSize * ((double) progress / SEEKBAR_MAX));
                //add the cursor to the block
                m_iIndexPos += m_lstSplitPbRange.get(m_iPlayBackBlockId).startIndex();
                Log.i("AppMain", "iIndexPos = "+m_iIndexPos+",progress = "+progress+",iSize = "+iSize);
                playBackUpdateOverlay();
                // Reaching the end of the bar stops playback. Dragging while stopped switches to
                // paused, so the status no longer reads stopped while the cursor sits mid-block.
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

            // Releasing the bar clears the current point held by drawBListener.
            if (drawBListener != null) {
                drawBListener.setPoiCur(null);
            }
        }
    };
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
    private final BaiduMap.OnMapLoadedCallback m_OnBaiduLoaded     = new BaiduMap.OnMapLoadedCallback() {
        private int getStatusBarHeight() {
            int result = 0;
            // Returns 0 when the system status-bar dimension is not found.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
            return result;
        }

        @Override public void onMapLoaded() {
            Log.w("AppMain", "onMapLoaded(" + BaiduApi.toString(m_baiduApi.getMapStatus())+ ")");
            // The scale control sits 20 px right of the logo, at a height above the screen bottom
            // equal to status bar + action bar + controls + 2dp. For example, with a height of
            // 1920 px and 72 + 144 + 120 + 6 px above it, y is 1578.
            int iMapControlHeight   = getStatusBarHeight() + getResources().getDimensionPixelSize(R.dimen.actionbar_height) + m_baiduApi.getControls().getHeight() + dp2px(2);
            m_BMapView.setScaleControlPosition(new Point(m_baiduApi.getBaidu_logo().getWidth() + 20, getResources().getDisplayMetrics().heightPixels - iMapControlHeight));
            // Zoom is persisted only when Baidu is the current map, the config is loaded and
            // enterCode() holds.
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
        @Override public void onMapStatusChange(MapStatus arg0) {
            Log.w("AppMain", "onMapStatusChangeFinish(" + BaiduApi.toString(arg0) + ")");
            if (1 == getCurMapViewType()) {
                // The Baidu marker is a view placed by screen-space layout params, so it is
                // re-placed on every status change to follow the last point.
                if (m_bMapMarker != null && m_lastTm != null && (Scene.monitor == m_scene || Scene.playback == m_scene)) {
                    LatLng poiLast = new LatLng(m_lastTm.bLatF(), m_lastTm.bLngF());
                    m_bMapMarker.setLayoutParams(m_lyParamBuilder.position(transformBmapIconPosition(poiLast, true)).build());
                }
                // The zoom flags are consumed once per change. After a zoom-in, zoom-out is
                // re-enabled if further zoom-in is still possible; otherwise zoom-in is disabled.
                // Zoom-out works the same way.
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
                // Writes the user config on every status change, not only when a change finishes.
                if (m_cfg != null && m_appVerInfo.enterCode()) {
                    m_cfg.m_fZoomBaidu = arg0.zoom;
                    m_app.writeUsrCfg(m_cfg);
                }
            }
        }
    };
    private final MKOfflineMapListener m_mKOfflineMapListener = new MKOfflineMapListener() {
        @Override public void onGetOfflineMapState(int type, int state) {
            Log.w("AppMain", "onGetOfflineMapState(" + type + ", " + state + ")");
            // Offline map states are only logged.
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
                if (m_gMapMarker != null && m_lastTm != null && (Scene.monitor == m_scene || Scene.playback == m_scene)) {
                        com.google.android.gms.maps.model.LatLng poiLast = m_gMapCov.tM2googleLatLng(m_lastTm);
                        // A null conversion leaves the marker where it was.
                        if (poiLast != null) m_gMapMarker.setPosition(poiLast);
                }
                if(m_bZoomIn == true) {
                    m_bZoomIn = false;
                }
                else if(m_bZoomOut == true) {
                    m_bZoomOut = false;
                }

                if (m_cfg != null && m_appVerInfo.enterCode()) {
                    m_cfg.m_fZoomGoogle = cameraPosition.zoom;
                    m_app.writeUsrCfg(m_cfg);
                }
            }
        }
    };
    private GoogleMap.OnMarkerClickListener m_gOnMarkerClick = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            Log.w("AppMain", "onMarkerClick() -> " + marker);
            // Each tap toggles the info window. The first tap shows it on the device marker or the
            // location marker, depending on the tag of the position button. The next tap stops the
            // shimmer.
            if(isShimmerStart) {
                Log.i("AppMain", "GOOGLE MAP CLICK --> hideInfoWindow()");
                stopShimmer();
                isShimmerStart = false;
            } else {
                Log.i("AppMain", "GOOGLE MAP CLICK --> setElectricity()");
                if (getString(R.string.device).equals(position.getTag().toString()))
                    m_gMapMarker.showInfoWindow();
                else
                    Ltlistener.google_marker.showInfoWindow();
                setElectricity();
                isShimmerStart = true;
            }
            // Returning true consumes the click, so Google Maps skips its default marker handling.
            return true;
        }
    };
    private GoogleMap.OnInfoWindowClickListener m_gOnInfoWindowClick = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            Log.w("AppMain", "onInfoWindowClick() -> " + marker);
            // Only the device marker's info window opens the settings.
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
    private GoogleMap.OnMapClickListener googleMapClickListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
            Log.i("AppMain", "GOOGLE MAP CLICK");
            // Map taps are ignored during playback.
            if(Scene.playback !=  m_scene) {
                if(isShimmerStart) {
                    Log.i("AppMain", "GOOGLE MAP CLICK --> hideInfoWindow()");
                    stopShimmer();
                    isShimmerStart = false;
                } else {
                    Log.i("AppMain", "GOOGLE MAP CLICK --> setElectricity()");
                    if(getString(R.string.device).equals(position.getTag().toString()))
                        m_gMapMarker.showInfoWindow();
                    else
                        Ltlistener.google_marker.showInfoWindow();
                    setElectricity();
                    isShimmerStart = true;
                }
            }
        }
    };
    private DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
            // The dialog id picks the action, and ids other than these four do nothing. Every
            // dialog routed here must be a CustomDialog.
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
            // Locking closed after closing means a swipe cannot reopen the drawer. It opens only
            // from code.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerView);
        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };
    private DialogButton.OnItemClickListener itemClickListener = new DialogButton.OnItemClickListener() {
        @Override
        public void itemClick(int viewId, int position, Object obj) {
            switch (viewId){
                case 1:
                    proNavi4ExtterApp(obj);
                    break;
                case 2:
                    // Position -1 means no duration was picked.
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
    private DialogButton.IsNormalCancel normalCancel = new DialogButton.IsNormalCancel() {
        @Override
        public void onCancel(boolean canceled) {
            // The title is reset to the tracker name when the dialog is not canceled, so
            // m_curTracker must be set.
            if(!canceled) {
                updateTitleCenter(m_curTracker.name());
            }
        }
    };
    //闪烁提示
    private TimerTask shimmerTask = null;
    private Timer shimmerTimer = null;
    private AsyncHttpResponseHandler m_httpRspHdlr = new AsyncHttpResponseHandler() {
        @Override public void onStart() {
            showTisDialog();
            // The failure marker is preset here and replaced only by onSuccess. After a failed
            // request, onFinish passes this string to the monitor or playback handler.
            m_szResponse = "OPT_HTTP_ON_FAILURE";
        }

        @Override public void onSuccess(String content) {
            m_szResponse = content;
            Log.i("AppMain", "http_response()-->" + m_szResponse);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // A failed monitor request restarts monitoring. onFinish still runs afterwards with
            // the failure marker.
            if (Scene.monitor == m_scene) {
                Log.i("AppMain", "http_onFailure --> reStartMonitor()");
                startMonitor();
            }
        }

        @Override public void onFinish() {
            Log.i("AppMain", "AsyncHttpResponseHandler.onFinish()-->enter");
            // In playback the loading dialog stays up here. Messages 786 and 789 dismiss it.
            if (Scene.playback != m_scene) {
                loadingDialogDismiss();
            }
            // Routing depends only on m_scene, so the scene must be set before each request
            // starts. The scenes none, launch, login_input and setting_bind get no handling here.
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
     * Phase of the activity. It selects which handler receives the next HTTP reply.
     */
    public enum Scene {none, launch, login_input, login_verify, qurey_all_dev, monitor, playback, first_bind, setting_bind}

    private BroadcastReceiver receiverInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than these four are ignored.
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


}
