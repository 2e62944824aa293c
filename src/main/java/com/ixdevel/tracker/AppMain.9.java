package com.ixdevel.tracker;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.welveTo.AppBaseFragmentActivity;
import com.asyncHttp.AsyncHttpResponseHandler;
import com.baidu.mapapi.model.LatLng;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.evraRex.ResponseParser;
import com.evraRex.SvrRequestParams;
import com.jalroLix.BaiduApi;
import com.jalroLix.googleMapInvoke;
import com.taltarex.DevPairList;
import com.util.AppVerInfo;
import com.util.CmdEntity;
import com.util.DevFunSet;
import com.util.LuaParser;
import com.util.PlaybackPoint;
import com.util.TrackerRange;
import com.util.appcfg;
import com.util.timeConversion;
import com.util.tracker;
import com.util.trackerMonitor;
import com.util.trackerPlayback;
import com.widget.BatteryView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.JsePlatform;

public class AppMain extends AppBaseFragmentActivity {

    private timeConversion m_tCov;

    private float monitor_zoom;// 查询后地图显示的zoom值
    private String countdown;

    // Baidu API Handler：
    private BaiduApi m_baiduApi;
    private DevFunSet m_curDevFunSet;
    private tracker m_curTracker;
    private trackerMonitor m_lastTm;

    private TextView m_tv_speed;
    private TextView m_tv_time;
    private BatteryView bat_info;

    // 地图省电模式
    private int tracks;
    private RelativeLayout model_status;
    private TextView m_ly_saving;
    private boolean k30Frist;
    private View view = null;

    // Google Map API Handler
    private googleMapInvoke m_gMapInvoke;

    public int m_pbmode;

    private Marker m_gMapMarker;

    private TextView m_tv_direction;

    private void rspHdlrOnSuccessMonitorBaiduPosition(trackerMonitor tM) {
        trackerMonitor tMonitorLast = null;
        if ((null == tM || tM.isInvalid()) || "0".equals(tM.gpsTag())) {
            Toast.makeText(this, R.string.str_monitor_gps_unlocated, Toast.LENGTH_LONG).show();
        } else {
            LatLng postion = new LatLng(tM.bLatF(), tM.bLngF());
            if (null == m_lastTm) {
                // monitor_zoom applies to one fix only. Resetting it to -1 makes later first fixes
                // pan without changing the zoom.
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
                    // timeDiff is passed to the formatters below to describe how long the device
                    // has been offline.
                    long timeDiff = timeConversion.utcSvrOffset2Locale(tM.timeGps());
                    Log.w("AppMain", "timeDiff = " + timeDiff);
                    // Live devices use a different offline-duration format.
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
                    // The overlay and upload time are redrawn only when trackerMonitor.equals
                    // reports a change from the previous fix.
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
        // Stored even when the fix was null, invalid or unlocated, so the next call compares
        // against it. A null here sends the next located fix down the first-fix branch again,
        // which pans and adds a new marker.
        m_lastTm = tM;
        setElectricity();
        Log.i("AppMain", "rspHdlrOnSuccessMonitorBaiduPosition->tracks(" + tracks + ")");

    }

    /**
     * 离线到在线的动作—— 回到client中心
     */
    private void off2Online(trackerMonitor cur, trackerMonitor last) {
        if ((last != null) && (cur != null)) {
            Log.i("AppMain", "cur.isOnline() = " + cur.isOnline() + ", last.isOnline() = " + last.isOnline());
            // On a switch to online ("1"), the map recentres and the trace mode may be queried
            // again. On a switch away from online, the mode banner is hidden.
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
                // Status is unchanged, but the GPS tag changed, so an online device is recentred
                // on the new fix.
                if (!cur.gpsTag().equals(last.gpsTag())) {
                    if ("1".equals(cur.isOnline())) {
                        setLocation(cur);
                    }
                }
            }
        }
    }

    /**
     * Unlike the Baidu path, invalid data returns quietly, and this method never assigns m_lastTm.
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

    private void analyticTrace()  {
        //判断当前设备是否有缓存；
        CmdEntity cmd = null;
        // Uses the first cached "AppDevTrace" entry for the current device id. The third comma
        // field of its first value is read as the remaining trace time in minutes.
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
                // Minutes since the cached reply was saved. For example, values[2] = 30 with a
                // 12-minute-old cache leaves 18, so tracks = 1; a 40-minute-old cache gives -10,
                // so tracks = 0.
                int time = (int) ((System.currentTimeMillis() - cmd.getTime()) / 60000);
                mtrace = mtrace - time;
                if (mtrace <= 0) {
                    tracks = 0;
                } else {
                    tracks = 1;
                }
                // tracks is still updated during playback, but the mode banner and info window are
                // left alone.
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
     * Keeps at most one "AppDevTrace" entry per device. Overwriting also resets its timestamp, so
     * the countdown in analyticTrace restarts from the new reply.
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

    private void rspHdlrOnMonitorFinish(String response) {

        Log.w("AppMain", "rspHdlrOnMonitorFinish() -> Entry");

        if (!m_curTracker.isExpire()) {
            // "OPT_HTTP_ON_FAILURE" is the request-failure marker. An empty body or "[]" means the
            // server has no data.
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
                    // Both times are parsed into dates and compared in milliseconds, regardless of
                    // which is later.
                    long diff = Math.abs(timeConversion.parseTimeStr2Date(tMonitorCur.timeUpload()).getTime()
                            - timeConversion.parseTimeStr2Date(tMonitorCur.timeGps()).getTime());
                    // More than 365 days apart: use the GPS time as the upload time
                    if (diff > 31536000000L) {
                        tMonitorCur.timeUpload(tMonitorCur.timeGps());
                    }
                    if (tMonitorCur.isInvalid()) {
                        Toast.makeText(this, R.string.str_monitor_query_data_none, Toast.LENGTH_SHORT).show();
                    } else {
                        // Keeps the tracker's stored status in step with the latest fix and tells
                        // the device list to redraw.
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
        // Runs even after a failed request, an empty reply or an expired tracker, so the countdown
        // from the cache keeps being refreshed.
        analyticTrace();
        Bundle bundle = getToAppMoreInfoTabMsgBundle();
        // The detail tab is only broadcast to while the last fix reports online ("1").
        if (null != bundle && "1".equals(m_lastTm.isOnline())) {
            Intent toAMIT = new Intent("AppMoreInfoTabMsg");
            toAMIT.putExtras(bundle);
            localBroadcastManager.sendBroadcast(toAMIT);
        }
        Log.w("AppMain", "rspHdlrOnMonitorFinish() -> Exit");
    }

    private void queryTrace() {
        SvrRequestParams request = new SvrRequestParams(getApplicationContext());
        request.setTimeOut(45);
        request.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_curTracker.did(), m_curTracker.protocol(), "mtrace?", "9",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        Log.i("AppMain", "content = " + content);
                        saveCmdCache(content);
                        // Runs right after caching, so the banner shows the fresh reply with zero
                        // minutes elapsed.
                        analyticTrace();
                    }
                });

    }

    /**
     * Returns null until a first fix has been stored.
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
     * The battery widget applies only to protocol "3" or "4" devices that are not live, not model
     * "15", and support battery reporting.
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
                        // An unparsable battery value leaves the widget hidden and any blinking
                        // unchanged.
                        return;
                    }
                    bat_info.setVisibility(View.VISIBLE);
                    if (getCurMapViewType() == 1) {
                        stopShimmer();
                    } else {
                        // Below 21 on this map view, the indicator blinks only while the device is
                        // online. At 21 or above it is hidden and the blinking stops.
                        if (Double.parseDouble(m_lastTm.getBat()) < 21) {
                            // Both fields are null only after stopShimmer or before the first
                            // start. This keeps a second 800 ms timer from being stacked on a
                            // running one.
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

    private TimerTask shimmerTask = null;
    private Timer shimmerTimer = null;

    /**
     * Runs on the Timer thread, so it only posts message 785 to m_handler. It fires first after
     * 800 ms and then every 800 ms.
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
     * later.
     */
    private void stopShimmer() {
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
     * Each getInfoWindow call flips bat_repeat. showInfoWindow makes the map ask the adapter
     * again, so each call of this method toggles the indicator once.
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

    private List<TrackerRange> m_lstSplitPbRange;
    private List<PlaybackPoint> m_lstRecordSplit;// Split file's data.

    /**
     * The Lua work runs on a new thread. The "playback" script must define playback_main,
     * returning a type, then a point table, then a range table.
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
                // Type 1 selects mode 0, and types 2 and 3 select mode 1. Any other type leaves
                // both lists as they were, yet message 786 is still sent.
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
        if (m_szResponse.equals("OPT_HTTP_ON_FAILURE")) {
            showErrDlg(getString(R.string.str_msgdlg_network_disconnected_server));
        } else {
            ResponseParser rP = new ResponseParser(m_szResponse);
            if (rP.err() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.str_app_main_bind_succeed),
                        Toast.LENGTH_SHORT).show();

                // Login types 1, 3 and 2 log in again through the open connection as "Q", "M" and
                // "S". Any other type queries the device list directly.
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

                // A failed bind sends the user back to account input.
                launchItem(1325, 6, AppInputAccount.class);
            }
        }
    }

    /**
     * Shows the loading dialog matching the current scene.
     */
    private void showTisDialog() {
        // Scenes not listed here show no loading dialog.
        if ((m_scene == Scene.first_bind) || (m_scene == Scene.login_verify)) {
            loadingDialogShow(getString(R.string.str_app_main_in_linking), true);
        } else if (m_scene == Scene.qurey_all_dev) {
            loadingDialogShow(getString(R.string.str_app_main_in_qurey_dev_list), true);
        } else if (m_scene == Scene.playback) {
            loadingDialogShow(getString(R.string.str_app_main_in_qureying), true);
        }
    }

    /**
     * An accurate trace shows the countdown text; otherwise the LBS mode label is shown.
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

    public enum Scene {
        none,
        launch,
        login_input,
        login_verify,
        qurey_all_dev,
        monitor,
        playback,
        first_bind,
        setting_bind
    }

    private appcfg m_cfg;
    private Scene m_scene;

    /**
     * Does nothing without a drawer or when that side is already closed.
     */
    public void closeMenu(int gravity) {
        if ((null != drawer) && drawer.isDrawerOpen(gravity)){
            drawer.closeDrawer(gravity);
        }
    }

    /**
     * Only the START drawer holds the device list. It is created on first use and, once added,
     * replaces a visible search fragment.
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
            // commitAllowingStateLoss avoids an exception if the activity state has already been
            // saved.
            fT.commitAllowingStateLoss();
        }
        if ((null != drawer) && !drawer.isDrawerOpen(gravity)){
            drawer.openDrawer(gravity);
        }
    }

    private AppDevListFragment deviceList;

    private AppVerInfo m_appVerInfo;
    private String m_szResponse;
    private int m_iLoginType;

    private LocalBroadcastManager localBroadcastManager;
    private DrawerLayout drawer;
}
