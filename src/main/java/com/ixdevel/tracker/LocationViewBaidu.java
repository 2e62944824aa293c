/*
 * Shows one device position from the intent extras on a Baidu MapView. The point is drawn as a
 * marker view whose popup gives the device name, the local time and, once reverse geocoding
 * returns, an address line. onCreate builds the layout-params builder and GeoCoder, reads the
 * extras, then binds the widgets. The marker is added on the first window-focus gain, which also
 * sets the zoom, pans to the point and starts a reverse geocode. Map taps toggle the popup, the
 * center button pans back to the point, and the MapView and GeoCoder follow the activity
 * lifecycle.
 */
package com.ixdevel.tracker;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.jalroLix.BaiduApi;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.E2lDirection;
import com.util.timeConversion;

import java.text.DecimalFormat;
import java.util.List;

public class LocationViewBaidu extends AppBaseActivity {

    private static final String TAG = LocationViewBaidu.class.getSimpleName();
    private TextView m_tvTitle = null;
    private BaiduApi m_baiduApi = null;
    private MapView m_BMapView = null;
    private MapViewLayoutParams.Builder m_lyParamBuilder = null;
    private LatLng m_latlng = null;
    private GeoCoder m_baiduGeoCoder = null;
    private timeConversion m_tC = null;
    private View m_vMarker = null;
    private LinearLayout m_vInfoWnd = null;
    private TextView m_tvName = null;
    private TextView m_tvTime = null;
    private TextView m_tvContent = null;
    private String m_szName = "";
    private String m_szTime = "";
    private String m_szLat = "";
    private String m_szLng = "";
    private String m_szTitle = "";
    /**
     * The default of 16 is replaced by the mapZoomLevel extra whenever a bundle exists;
     * Bundle.getFloat yields 0 if that key is absent.
     */
    private float m_mapZoomLevel = 16;
    private Button m_btnCenter = null;
    private ImageButton m_btLeft = null;

    /*
     * ----------------------------------------------------------------------------------------------------
     * 以下是Activity的重载函数
     * ----------------------------------------------------------------------------------------------------
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_view_baidu);
        // initVal must run before addMarker2Bmap uses m_tC, the builder and the geocoder.
        // parserBundle must run before initWidget, which shows m_szTitle.
        initVal();
        parserBundle();
        initWidget();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // m_vMarker is null only until the first focus gain, so the marker is added once even if
        // focus comes and goes later.
        if (hasFocus && null == m_vMarker) {
            addMarker2Bmap();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onResume() {
        // The MapView is passed the activity's resume, pause and destroy calls; onDestroy sets the
        // field to null after releasing it.
        if (null != m_BMapView) {
            m_BMapView.onResume();
        }
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.i(TAG, "onReStart");
    }

    @Override
    public void onPause() {
        if (null != m_BMapView) {
            m_BMapView.onPause();
        }
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy->Entry");
        // Both the map and the GeoCoder are released, and their fields are cleared so the checks
        // elsewhere skip them.
        if (m_BMapView != null) {
            m_BMapView.onDestroy();
            m_BMapView = null;
        }
        
        if(null != m_baiduGeoCoder){
            m_baiduGeoCoder.destroy();
            m_baiduGeoCoder = null;
        }
        super.onDestroy();
        Log.i(TAG, "onDestroy->Exit");
    }

    /**
     * 处理返回键
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A cancelled back key falls through to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
            toExit(RESULT_CANCELED, null, true);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /*
     * ----------------------------------------------------------------------------------------------------
     * 以下是自定义函数
     * ----------------------------------------------------------------------------------------------------
     */
    private void parserBundle() {
        Log.w(TAG, "parserBundle() -> Entry");
        Bundle bundle = getIntent().getExtras();
        if (null == bundle) {
            Log.w(TAG, "(null == bundle)");
        } else {
            // Every value is read as a string except mapZoomLevel; the lat and lng strings are
            // parsed later in addMarker2Bmap.
            m_szName = bundle.getString("devName");
            m_szTime = bundle.getString("timeGps");
            m_szLat = bundle.getString("devBmapLat");
            m_szLng = bundle.getString("devBmapLng");
            m_szTitle = bundle.getString("actTitle");
            m_mapZoomLevel = bundle.getFloat("mapZoomLevel");
        }
        Log.w(TAG, "parserBundle() -> Exit");
    }

    private void initVal() {
        m_tC = new timeConversion();

        // The builder positions views in map coordinates; its position is set in addMarker2Bmap
        // just before build.
        m_lyParamBuilder = new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                .height(ViewGroup.LayoutParams.WRAP_CONTENT).width(ViewGroup.LayoutParams.WRAP_CONTENT)
                .align(4, 16);

        m_baiduGeoCoder = GeoCoder.newInstance();
        // Reverse geocode results arrive at m_OnBaiduGeoCoder, which fills m_tvContent.
        m_baiduGeoCoder.setOnGetGeoCodeResultListener(m_OnBaiduGeoCoder);
        
    }

    private void initWidget() {
        // 初始化标题
        m_tvTitle = (TextView) findViewById(R.id.location_baidu_title_centre);

        // 初始化百度地图
        m_BMapView = (MapView) findViewById(R.id.location_baidu_maps_view);
        m_baiduApi = new BaiduApi(m_BMapView);
        // Map taps go to m_OnMapClick, which toggles the popup.
        m_baiduApi.setOnMapClickListener(m_OnMapClick);
        m_baiduApi.showZoomControls();
        m_btLeft = (ImageButton) findViewById(R.id.location_baidu_btn_title_left);
        m_btnCenter = (Button) findViewById(R.id.location_baidu_map_center);
        
        m_btLeft.setOnClickListener(m_OnClick);
        m_btnCenter.setOnClickListener(m_OnClick);

        m_tvTitle.setText(m_szTitle);
    }

    private void addMarker2Bmap() {
        Log.w(TAG, "addMarker2Bmap() -> Entry");
        m_vMarker = View.inflate(this, R.layout.push_marker_view, null);
        if (null == m_vMarker) {
            Log.w(TAG, "(null == m_vMarker)");
        } else {
            m_vInfoWnd = (LinearLayout) m_vMarker.findViewById(R.id.push_marker_popup_layout);
            m_tvName = (TextView) m_vMarker.findViewById(R.id.push_marker_popup_name_txt_val);
            m_tvTime = (TextView) m_vMarker.findViewById(R.id.push_marker_popup_time_txt_val);
            m_tvContent = (TextView) m_vMarker.findViewById(R.id.push_marker_popup_content_txt_val);

            m_tvName.setText(m_szName);
            m_tvTime.setText(m_tC.parseSvrTime2Locale(m_szTime));
            // devBmapLat and devBmapLng must hold numeric text; Double.parseDouble throws on null
            // or on any other text.
            m_latlng = new LatLng(Double.parseDouble(m_szLat), Double.parseDouble(m_szLng));
            // The content line stays hidden until the reverse geocode result fills it and shows
            // it.
            m_tvContent.setVisibility(View.GONE);

            // Pins the marker view at the point, applies the zoom, pans there, then asks for the
            // address of that same point.
            m_lyParamBuilder.position(m_latlng);
            m_baiduApi.setZoomLevel(m_mapZoomLevel);
            m_baiduApi.addView(m_vMarker, m_lyParamBuilder.build());
            m_baiduApi.pan2(m_latlng);
            m_baiduGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(m_latlng));
        }
        Log.w(TAG, "addMarker2Bmap() -> Exit");
    }

    private View.OnClickListener m_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            procOnClick(v);
        }
    };
    
    private void procOnClick(View v) {
        switch (v.getId()) {
        case R.id.location_baidu_btn_title_left:
            toExit(RESULT_CANCELED, null, true);
            break;
        case R.id.location_baidu_map_center:
            // Until the marker is added, m_latlng is null and the center button does nothing.
            if (null != m_latlng) {
                m_baiduApi.pan2(m_latlng);
            }
            break;
        default:
            break;
        }
    }
    
    private final BaiduMap.OnMapClickListener m_OnMapClick = new BaiduMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            // Any map tap flips the popup between GONE and VISIBLE. Before the marker exists,
            // m_vInfoWnd is null and taps are ignored.
            if (null != m_vInfoWnd) {
                if (m_vInfoWnd.isShown()) {
                    m_vInfoWnd.setVisibility(View.GONE);
                } else {
                    m_vInfoWnd.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {
            return false;
        }
    };
    
    private OnGetGeoCoderResultListener m_OnBaiduGeoCoder = new OnGetGeoCoderResultListener(){
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        }
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseResult) {
            String szAddrInfo = null;
            E2lDirection e2Dirc = new E2lDirection(LocationViewBaidu.this);
            // do { } while (false) acts as a block that can be left early: each break skips
            // straight to the code that shows szAddrInfo.
            do {
                // On an error, only the str_mksearch_get_poi_error text is shown.
                if (SearchResult.ERRORNO.NO_ERROR != reverseResult.error) {
                    szAddrInfo = getString(R.string.str_mksearch_get_poi_error);
                    break;
                } else {
                    szAddrInfo = reverseResult.getAddress();
                }
                
                List<PoiInfo> lstPoiInfo = reverseResult.getPoiList();
                // Without any POIs, the bare address is shown.
                if (null == lstPoiInfo || 0 == lstPoiInfo.size()) {
                    break;
                }
                
                LatLng myLocation = reverseResult.getLocation();
                // At most the first two POIs are appended. Each adds a space, its name, the
                // direction from getDirection2, the about text, a space and a distance.
                for (int index = 0; index < 2 && index < lstPoiInfo.size(); ++index) {
                    szAddrInfo += " ";
                    szAddrInfo += lstPoiInfo.get(index).name;
                    // 附近的
                    szAddrInfo += e2Dirc.getDirection2(myLocation, lstPoiInfo.get(index).location);
                    // 米约为
                    szAddrInfo += getString(R.string.str_map_distance_about) + " ";
                    double distance = E2MxGeographic.mx_distance(myLocation.longitude, myLocation.latitude, lstPoiInfo.get(index).location.longitude,
                            lstPoiInfo.get(index).location.latitude);
                    // Values under 1000 are truncated to whole meters: 523.7 gives 523, then a
                    // space and the meter text. Larger values become kilometers with two decimals:
                    // 1534.2 gives 1.53, then the kilometre text.
                    if ((distance - 1000) < 0) {
                        szAddrInfo += (int) distance;
                        // 米
                        szAddrInfo += " " + getString(R.string.str_map_distance_meter);
                    } else {
                        szAddrInfo += new DecimalFormat("0.00").format(distance / 1000);
                        // 公里
                        szAddrInfo += getString(R.string.str_map_distance_kilometre);
                    }
                }
            } while (false);
            
            // m_tvContent was bound in addMarker2Bmap before the request was made, so it is set
            // when this result arrives.
            m_tvContent.setText(szAddrInfo);
            m_tvContent.setVisibility(View.VISIBLE);
        }
    };
}
