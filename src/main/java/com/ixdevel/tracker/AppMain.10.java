package com.ixdevel.tracker;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welveTo.AppBaseFragmentActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.model.LatLng;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalroLix.BaiduApi;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.E2lPoint;
import com.jalroLix.googleMapInvoke;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.util.AppVerInfo;
import com.util.OpenInfo;
import com.util.QqConnectJson;
import com.util.tracker;
import com.widget.BatteryView;
import java.util.List;

import org.json.JSONObject;

/**
 * Main screen activity: it shows a Baidu or Google map with a phone-location marker and the
 * current tracker's info window, and it handles the two-step QQ login.
 */
public class AppMain extends AppBaseFragmentActivity {

    /**
     * Used as the Context for the QQ UserInfo request in QqConnectIUiListener.onComplete, so it
     * must be set before a QQ login completes.
     */
    public static AppMain		m_instance = null;
    /**
     * Holds the last info window built by GoogleMapInfoWnd; a marker matching neither branch there
     * gets this same view back.
     */
    private View view = null;
    private BaiduApi m_baiduApi;
    private MapView m_BMapView;
    private Locationlistener Ltlistener;
    private Scene m_scene;

    private View m_bMapMarker;

    private LinearLayout m_ll_devName;
    private TextView m_tv_time;

    private LinearLayout m_ly_mileage;
    private LinearLayout m_ly_speed;
    private TextView     m_tv_speed;
    private TextView     m_tv_direction;
    private LinearLayout m_ly_address;
    private TextView     m_tv_address;
    private BatteryView bat_info;
    private LinearLayout m_ly_pbAddrFrom;
    private TextView     m_tv_pbAddrFrom;
    private LinearLayout m_ly_pbAddrTo;
    private TextView     m_tv_pbAddrTo;

    private RelativeLayout model_status;
    private TextView m_ly_saving;
    private TextView toSettingModel;

    private Marker m_gMapMarker;
    private googleMapInvoke m_gMapInvoke;


    private String		m_sInfoTime;
    private String		m_sInfoSpeed;
    private String		m_sInfoDirection;

    private AppVerInfo m_appVerInfo;
    private tracker	   m_curTracker;


    /**
     * In the info window, 1 shows the countdown text; any other value shows the LBS-mode label.
     */
    private int tracks;

    private Button position;

    /**
     * Keeps the last accepted Baidu fix in e2lp as raw Baidu coordinates and converts it on every
     * read.
     */
    class Locationlistener implements BDLocationListener {

        private E2lPoint e2lp = null;
        /**
         * Returns null until the first accepted fix. Inside China a non-Baidu map gets the point
         * converted from Baidu to GCJ; elsewhere the point is used unchanged.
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
         * Accepts only the four listed location types, and rejects a fix at exactly (0, 0) even
         * when its type is accepted.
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

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if(isLacation(bdLocation)){
                // The previous point is copied before e2lp is overwritten. On the first fix it
                // stays null, so onDrawMarker returns and only later fixes move the markers.
                E2lPoint exPoint = null;
                if(getE2lp() != null)
                    exPoint = new E2lPoint(getE2lp().m_dLat, getE2lp().m_dLng);

                e2lp = new E2lPoint(bdLocation.getLatitude(),bdLocation.getLongitude());
                onDrawMarker(exPoint);
            }
        }

        //定位的时候调用绘制定位标志物的函数
        public void onDrawMarker(E2lPoint e2lPoint) {
            // Both the new point (via getE2lp) and the previous point are needed, because movement
            // is judged by the distance between them.
            if(getE2lp() == null || e2lPoint == null)
                return;
            if (1 == getCurMapViewType()) {
                LatLng latLng = getE2lp().point4Baidu();

                // Pans only when the left button's tag is the phone string, the phone actually
                // moved, and the new point is off-screen.
                if(position != null && m_baiduApi != null)
                    if (getString(R.string.phone).equals(position.getTag().toString())
                            && (BaiduApi.getDistance(e2lPoint.point4Baidu(), latLng) > 0)
                            && !m_baiduApi.isPointInMapView(latLng)) {
                        pan2BmapCenter(latLng);
                    }

                // phoneMarker and phoneBuilder exist only after initBdMyPosition; until then only
                // the stored position changes.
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

        private View phoneMarker;
        private View phoneInfoWnd;
        private MapViewLayoutParams.Builder phoneBuilder;
        private Marker google_marker;
        /**
         * Adds nothing before the first accepted fix. The icon bitmap is decoded from resources on
         * every call.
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
         * Builds the Baidu phone marker in mapMode, so it is anchored to the map coordinate rather
         * than to the screen.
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
            // A ViewStub can be inflated only once. It is safe here because phoneMarker is freshly
            // inflated just above, with its own stub.
            phoneInfoWnd = viewStub.inflate();
            TextView tvMarker = (TextView) phoneInfoWnd.findViewById(R.id.expire_tips);
            tvMarker.setText(R.string.str_app_main_title_my_position);
            // Flips the tip from whatever visibility the stub's layout gave it.
            toggleInfo();

            // Each call adds another view; this method does not remove an earlier phoneMarker.
            m_baiduApi.addView(phoneMarker,phoneBuilder.build());
        }

        /**
         * Requires google_marker to be set by GgAddMarker first. An adapter built with true
         * returns the "my position" tip for whichever marker asks, outside playback.
         */
        private void initGgMyPosition() {
            Log.i("AppMain", "initGgMyPosition --> entry");
            m_gMapInvoke.setInfoWindow(new GoogleMapInfoWnd(true));
            google_marker.showInfoWindow();
        }

        /**
         * Only GONE becomes VISIBLE; both VISIBLE and INVISIBLE become GONE.
         */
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
     * ViewTreeObserver.OnDrawListener exists only from API 16, so registration must be guarded on
     * older devices.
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
            // Runs on every frame but re-centers only during playback.
            if (Scene.playback == m_scene) {
                toMapCenter();
            }
        }

        /**
         * Example: on a 1080 px wide screen with a 60 px marker at x=1015, 1015+10+60=1085 > 1080,
         * so the map pans. With a 120 px title button, y=125 gives 5 < 10 and also pans. When
         * m_bMapMarker is null, the location stays (0, 0), so the first test passes and the later
         * tests that read the marker are never reached.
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

    private ImageButton	m_btn_title_right;

    private String countdown;
    private boolean k30Frist;

    /**
     * Index 0 is shown as the playback start address and index 1 as the stop address. Further
     * entries are ignored, and an empty list shows neither. It must be non-null in playback.
     */
    private List<String>			m_aryAddr;

    //QQ互联平台
    private Tencent		 m_tencent;
    private QqConnectJson m_QqLoginJson;
    private UserInfo 	m_qqUsrInfo;
    private QqConnectJson m_QqUsrInfoJson;
    private QqUsrInfoIUiListener m_qqUsrInfoListener;
    /**
     * Second step of QQ login. Cancel and error still continue the login with the id alone (flag
     * true); on success the nickname and picture are filled in first (flag false).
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
     * First step of QQ login. It replaces m_openInfo with one holding only the OpenId, clears the
     * old profile, and then requests the profile. m_qqUsrInfoListener must already be set at that
     * point.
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

    /**
     * getInfoContents always returns null, so whenever getInfoWindow also returns null (as in
     * playback), the map falls back to its default window.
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
                        // Binding must come first, because the update writes through the fields
                        // bound here.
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
         * Repoints the shared fields at the newest window's views; earlier windows stop receiving
         * updates.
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

        private void widgetInfoWindowUpdate() {
            Log.w("AppMain", "widgetInfoWindowUpdate() -> Entry");
            // These rows are hidden first, then each scene shows only what it needs; scenes other
            // than monitor and playback leave them hidden.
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
                // The status row appears only for permitted trackers whose model id is "16" or
                // "14", and only while k30Frist is true.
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

                // During playback the speed row is reset to wrap content.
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

    interface OnDevListListener {
        void toDevList(String devName, boolean flag);
    }

}
