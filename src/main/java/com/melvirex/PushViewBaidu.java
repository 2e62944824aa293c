/*
 * Shows one pushed message as a marker with an info window on a Baidu map. onCreate prepares
 * helpers, reads the message from the launching extras and wires the map and buttons, but the
 * marker is added only once the window gains focus and a message exists. Adding it converts the
 * coordinates and applies the zoom saved for the message's alias. It also marks the message as
 * read in the database and announces that by broadcast. Finished zoom changes are written back to
 * the same alias config, so the next view of that alias opens at the last zoom. The MapView
 * follows the activity's resume, pause and destroy calls.
 */
package com.melvirex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.model.LatLng;
import com.ixdevel.tracker.R;
import com.jalroLix.BaiduApi;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.E2lPoint;
import com.zalneren.DbManger;
import com.util.appcfg;
import com.util.pushMsg;
import com.util.timeConversion;

public class PushViewBaidu extends AppBaseActivity {
    private static final String TAG = PushViewBaidu.class.getSimpleName();

    private timeConversion m_tC = null;
    private DbManger m_db = null;
    private TextView m_tvTitle= null;
    private BaiduApi m_baiduApi = null;
    private MapView m_BMapView = null;
    private MapViewLayoutParams.Builder m_lyParamBuilder = null;
    /**
     * Null when the extras carry neither "from" = 13 nor a "pushMsg" parcelable, or when parsing
     * fails; then no marker is ever added.
     */
    private pushMsg m_msg = null;
    /**
     * Marker position in Baidu coordinates; null until addMarker2Bmap runs, which the centre
     * button checks.
     */
    private LatLng  m_latlng = null;
    /**
     * Non-null once inflated, which is what stops onWindowFocusChanged from adding the marker
     * again.
     */
    private View m_vMarker = null;
    private LinearLayout  m_vInfoWnd  = null;
    private TextView m_tvName   = null;
    private TextView m_tvTime   = null;
    private TextView m_tvContent= null;
    private Button m_btnCenter = null;
    private ImageButton m_btLeft = null;

    private View.OnClickListener m_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            procOnClick(v);
        }
    };

    private final BaiduMap.OnMapClickListener m_OnMapClick = new BaiduMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng arg0) {
            // A tap anywhere on the map toggles the info window; until the marker exists the
            // window is null and taps do nothing.
            if ( null != m_vInfoWnd ){
                if( m_vInfoWnd.isShown() ){
                    m_vInfoWnd.setVisibility(View.GONE);
                }else{
                    m_vInfoWnd.setVisibility(View.VISIBLE);
                }
            }
        }
        @Override
        public boolean onMapPoiClick(MapPoi arg0) {
            // Returning false leaves POI taps unhandled here.
            return false;
        }
    };

    private final BaiduMap.OnMapStatusChangeListener m_OnMapStatusChange = new BaiduMap.OnMapStatusChangeListener(){
        public void onMapStatusChangeStart(MapStatus arg0){
        }
        // Only the final zoom is saved. An existing config for the message alias is updated, but
        // none is created when queryCfg returns null, and database exceptions are printed and
        // ignored.
        public void onMapStatusChangeFinish(MapStatus arg0){
            Log.w(TAG, "MapStatus = "+BaiduApi.toString(arg0));
            // Save Zoom to the config
            if( null != m_msg && null != m_db ) {
                try {
                    appcfg cfg = m_db.queryCfg(m_msg.m_szAlias);
                    Log.w(TAG, "cfg = " + cfg);
                    if (null != cfg) {
                        cfg.m_fZoomBaidu = arg0.zoom;
                        m_db.addCfg(cfg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        public void onMapStatusChange(MapStatus arg0){
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initVal must come before the marker is built since addMarker2Bmap uses m_db, m_tC and
        // the layout builder; initWidget supplies m_baiduApi and m_tvTitle for it as well.
        setContentView(R.layout.push_view_baidu);
        initVal();
        parserBundle();
        initWidget();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        // The marker is added on focus gain, not in onCreate. The m_vMarker check keeps later
        // focus gains, such as returning from another app, from adding a second marker.
        if ( hasFocus ) {
            if (null != m_msg) {
                if ( null == m_vMarker)
                    addMarker2Bmap();
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onResume() {
        // The MapView is given the activity's lifecycle calls here and in onPause and onDestroy.
        if( null != m_BMapView){
            m_BMapView.onResume();
        }
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onRestart(){
        super.onRestart();
        Log.i(TAG, "onReStart");
    }

    @Override
    public void onPause() {
        if( null != m_BMapView){
            m_BMapView.onPause();
        }
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onDestroy(){
        Log.i(TAG, "onDestroy->Entry");
        if( null != m_BMapView){
            m_BMapView.onDestroy();
            // Nulled after release so the null checks in the other lifecycle methods skip it.
            m_BMapView = null;
        }
        super.onDestroy();
        Log.i(TAG, "onDestroy->Exit");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean bRet = true;
        // A back release that was not cancelled exits with RESULT_CANCELED and consumes the event
        // by returning true; any other key, or a cancelled back, goes to the superclass.
        if ( KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
            toExit(RESULT_CANCELED, null, true);
        }else {
            bRet = super.onKeyUp(keyCode, event);
        }
        return bRet;
    }

    private void parserBundle() {
        Log.w(TAG, "parserBundle() -> Entry");
        Bundle bundle = getIntent().getExtras();
        if (null == bundle) {
            Log.w(TAG, "(null == bundle)");
        } else {
            Log.w(TAG, "from = "+bundle.getInt("from"));
            // 13 is set by OwerPushReceiver.openMsg, whose bundle holds raw JPush extras, so the
            // message is rebuilt by the shared parser and may be null.
            if( 13 == bundle.getInt("from") ){
                // From JPUSH
                m_msg = OwerPushReceiver.parser(bundle);
            }else if( !bundle.containsKey("pushMsg") ){
                // With neither source present, m_msg stays null and the map opens without a
                // marker.
                Log.w(TAG, "parserBundle() -> Exit");
                return;
            }else {
                // From Application PUSH
                m_msg = (pushMsg) bundle.getParcelable("pushMsg");
            }
            Log.w(TAG, "m_msg = "+m_msg);
        }
        Log.w(TAG, "parserBundle() -> Exit");
    }

    private void initVal() {
        m_tC = new timeConversion();
        // Held for the activity's lifetime and shared by the zoom listener and addMarker2Bmap.
        m_db = new DbManger(getApplicationContext());
        // align: horizontal centre, bottom
        m_lyParamBuilder =
                new MapViewLayoutParams.Builder()
                        .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                        .height(MapViewLayoutParams.WRAP_CONTENT).width(MapViewLayoutParams.WRAP_CONTENT)
                        .align(4, 16);
    }

    private void initWidget() {
        m_tvTitle = (TextView) findViewById(R.id.push_baidu_title_centre);
        m_BMapView = (MapView) findViewById(R.id.push_baidu_maps_view);
        // BaiduApi wraps the MapView; the listeners registered here drive the info-window toggle
        // and zoom persistence.
        m_baiduApi = new BaiduApi(m_BMapView);
        m_baiduApi.setOnMapClickListener(m_OnMapClick);
        m_baiduApi.setOnMapStatusChangeListener(m_OnMapStatusChange);
        m_baiduApi.showZoomControls();
        m_btLeft   = (ImageButton) findViewById(R.id.push_baidu_btn_title_left);
        m_btnCenter = (Button) findViewById(R.id.push_baidu_map_center);
        m_btLeft.setOnClickListener(m_OnClick);
        m_btnCenter.setOnClickListener(m_OnClick);
    }

    private void addMarker2Bmap() {
        Log.w(TAG, "addMarker2Bmap() -> Entry");
        m_vMarker = View.inflate(this, R.layout.push_marker_view, null);
        if ( null == m_vMarker ) {
            Log.w(TAG, "(null == m_vMarker)");
        } else {
            m_vInfoWnd = (LinearLayout) m_vMarker.findViewById(R.id.push_marker_popup_layout);
            m_tvName    = (TextView) m_vMarker.findViewById(R.id.push_marker_popup_name_txt_val);
            m_tvTime    = (TextView) m_vMarker.findViewById(R.id.push_marker_popup_time_txt_val);
            m_tvContent = (TextView) m_vMarker.findViewById(R.id.push_marker_popup_content_txt_val);
            // The message coordinates pass through mx_wgs2bd and then point4Baidu to give the
            // LatLng used for the marker position, the pan and the centre button.
            E2lPoint e2p = E2MxGeographic.mx_wgs2bd(new E2lPoint(Double.parseDouble(m_msg.m_szLat), Double.parseDouble(m_msg.m_szLng)));
            m_latlng = e2p.point4Baidu();
            m_lyParamBuilder.position( m_latlng );
            try {
                appcfg cfg = m_db.queryCfg(m_msg.m_szAlias);
                Log.w(TAG, "cfg = "+cfg);
                // Without a saved config for the alias the zoom falls back to 12; a database
                // exception leaves the map's current zoom unchanged.
                if( null == cfg ){
                    m_baiduApi.setZoomLevel(12.F);
                }else{
                    m_baiduApi.setZoomLevel(cfg.m_fZoomBaidu);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            m_msg.m_iStatus = 1;/// mark the message as read.
            // The status is written before broadcasting, so a receiver that reloads on
            // pushReaded2history finds the message already read.
            m_db.setMsgStatus(m_msg, 1);
            sendBroadcast();
            m_tvName.setText(m_msg.m_szDevName);
            m_tvTime.setText(m_tC.parseSvrTime2Locale(m_msg.m_szTime));
            m_tvContent.setText(m_msg.m_szContxt);
            // The marker view is anchored at m_latlng through the builder's map-mode position, and
            // then the map pans to that point.
            m_baiduApi.addView(m_vMarker, m_lyParamBuilder.build());
            m_baiduApi.pan2(m_latlng);
            // Type "1" shows the alarm title; any other type shows the report title.
            m_tvTitle.setText(m_msg.m_szType.equals("1") ?
                    R.string.str_push_msg_details_type_1_alarm :
                    R.string.str_push_msg_details_type_2_report);
        }
        Log.w(TAG, "addMarker2Bmap() -> Exit");
    }

    private void sendBroadcast() {
        Intent intent = new Intent();
        // Carries no extras, so receivers learn only that some message was read.
        intent.setAction("com.ixdevel.tracker.pushReaded2history");
        sendBroadcast(intent);
    }

    private void procOnClick(View v) {
        switch (v.getId()) {
            case R.id.push_baidu_btn_title_left:
                toExit(RESULT_CANCELED, null, true);
                break;
            case R.id.push_baidu_map_center:
                // Before the marker is added m_latlng is null and the centre button does nothing.
                if( null != m_latlng ){
                    m_baiduApi.pan2(m_latlng);
                }
                break;
            default:
                break;
        }
    }
}
