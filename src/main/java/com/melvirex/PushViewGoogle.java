/*
 * Shows one push message as a marker on a Google map and marks it as read. onCreate builds the
 * database and time helpers, takes the message from the launch extras and wires the map and title
 * bar. The first time the window gains focus with a message, addMarker2GoogleMap places the marker
 * and centres the map at the saved zoom. It then writes status 1 to the database, sends a
 * broadcast and opens the info window. Later camera changes store the current zoom under the
 * message's alias, and addMarker2GoogleMap reads that zoom back on the next visit.
 */
package com.melvirex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welveTo.AppBaseFragmentActivity;
import com.ixdevel.tracker.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalroLix.E2lPoint;
import com.jalroLix.googleMapInvoke;
import com.zalneren.DbManger;
import com.util.appcfg;
import com.util.pushMsg;
import com.util.timeConversion;

public class PushViewGoogle extends AppBaseFragmentActivity{
	private static final String TAG = PushViewGoogle.class.getSimpleName();

	/**
	 * The order matters: initVal creates m_db and m_tC before anything reads them, and m_msg is
	 * set before focus can trigger the marker.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_view_google);

		initVal();
		parserBundle();
		initWidget();
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
		// The marker is added here, once the window has focus, rather than in onCreate. The null
		// check on m_gMapMarker means later focus changes never add a second marker, and a missing
		// message adds none.
		if(hasFocus){
			if(m_msg!=null && m_gMapMarker==null){
				addMarker2GoogleMap();
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onResume() {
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
		super.onPause();

		Log.i(TAG, "onPause");
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy->Entry");
		super.onDestroy();

		Log.i(TAG, "onDestroy->Exit");
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bRet = true;
		// A back key release that was not cancelled takes the same exit path as the title-bar back
		// button and returns true, so the default back handling does not also run.
		if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
			toExit(0, null, true);
		} else {
			bRet = super.onKeyUp(keyCode, event);
		}
		return bRet;
	}

	private void parserBundle(){
		Bundle bundel = this.getIntent().getExtras();

		if(null != bundel){
			// When the "from" extra equals 13, the message is rebuilt from the whole bundle by
			// OwerPushReceiver.parser. Otherwise it is read as a parcelable under "pushMsg". With
			// neither, m_msg stays null and no marker is ever drawn.
			if(13 == bundel.getInt("from")){
				m_msg = OwerPushReceiver.parser(bundel);
			}else{
				if(bundel.containsKey("pushMsg")){
					m_msg = bundel.getParcelable("pushMsg");
				}
			}
		}
	}

	private void initVal(){
		m_tC = new timeConversion();
		m_db = new DbManger(getApplicationContext());
	}

	private void initWidget(){
		//主地图
		m_gSmfm = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.push_google_maps_view);
		// Assumes the layout contains the map fragment. Every map call below goes through
		// m_gMapView or its wrapper m_gMapInvoke.
		m_gMapView = m_gSmfm.getMap();
		m_gMapInvoke = new googleMapInvoke(m_gMapView);
		m_gMus = m_gMapView.getUiSettings();
        m_gMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		m_gMus.setZoomControlsEnabled(false);
		// Map clicks toggle the info window through showGooglePopInfoWnd.
		m_gMapInvoke.setListener(m_OnMapClick);
		//监听地图缩放变化
		m_gMapInvoke.setListener(m_gOnCameraChange);


		//标题栏
		m_tvTitle = (TextView)findViewById(R.id.push_google_title_centre);
		m_btLeft = (ImageButton)findViewById(R.id.push_google_btn_title_left);
		//定位到中心
		m_btnCenter = (Button) findViewById(R.id.push_google_map_center);
		
		m_btLeft.setOnClickListener(m_OnClick);
		m_btnCenter.setOnClickListener(m_OnClick);
	}

	/**
	 * Tells receivers listening for this action that a message has just been marked read.
	 */
	private void sendBroadcast(){
		Intent intent = new Intent();
		intent.setAction("com.ixdevel.tracker.pushReaded2history");
		sendBroadcast(intent);
	}

	private void procOnClick(View v){
		switch (v.getId()){
		case R.id.push_google_btn_title_left:
		{
			toExit(0, null, true);
		}
			break;
		case R.id.push_google_map_center:
		{
			// m_latlng is only set by addMarker2GoogleMap, so the centre button does nothing until
			// the marker exists.
			if(m_latlng!=null){
				m_gMapInvoke.panTo(m_latlng);
			}
		}
		break;
		default:
			break;
		}
	}

	/**
	 * Toggles the window: a click while it is open hides it, otherwise the custom adapter is
	 * installed and the window is shown. Without a marker it does nothing.
	 */
	private void showGooglePopInfoWnd(){
		Log.i(TAG, "showGooglePopInfoWnd() -> Entry");
		if(null != m_gMapMarker){
			if(m_gMapMarker.isInfoWindowShown()){
				m_gMapMarker.hideInfoWindow();
			}else{
				m_gMapInvoke.setInfoWindow(new GoogleMapInfoWnd());
				m_gMapMarker.showInfoWindow();
			}
		}
		Log.i(TAG, "showGooglePopInfoWnd() -> Exit");
	}

	/**
	 * getInfoContents returns null because getInfoWindow always supplies the whole window view.
	 */
	private class GoogleMapInfoWnd implements GoogleMap.InfoWindowAdapter {
		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		/**
		 * Builds a fresh view on each call and reads m_msg at display time, giving the device
		 * name, the server time converted to local time, and the message text.
		 */
		@Override
		public View getInfoWindow(Marker marker) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vInfoWnd = inflater.inflate(R.layout.push_marker_info_window, null);
			if(null != vInfoWnd){
				TextView tvName = (TextView)vInfoWnd.findViewById(R.id.push_marker_popup_name_txt_val);
				TextView tvTime = (TextView)vInfoWnd.findViewById(R.id.push_marker_popup_time_txt_val);
				TextView tvContent = (TextView)vInfoWnd.findViewById(R.id.push_marker_popup_content_txt_val);

				tvName.setText(m_msg.m_szDevName);
				tvTime.setText(m_tC.parseSvrTime2Locale(m_msg.m_szTime));
				tvContent.setText(m_msg.m_szContxt);
			}
			return vInfoWnd;
		}
	}

	private void addMarker2GoogleMap(){
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_position);
		// The coordinates arrive as strings. A value that is not numeric makes Double.parseDouble
		// throw before anything is drawn.
		E2lPoint e2p = new E2lPoint(Double.parseDouble(m_msg.m_szLat), Double.parseDouble(m_msg.m_szLng));
		m_latlng = e2p.point4Google();
		
		// Starts from the app-wide default zoom. A config stored for the message's alias overrides
		// it.
		float zoom = m_app.getIntVal4Key("defaultZoom", 16);
		// A failing config lookup is only logged, so the default zoom is kept and the marker is
		// still placed.
		try {
			appcfg cfg = m_db.queryCfg(m_msg.m_szAlias);
			if(cfg!=null){
				zoom = cfg.m_fZoomGoogle;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//调整地图显示级别、中心点
		m_gMapInvoke.panTo(m_latlng, zoom);
		
		//添加Maker到地图上
		m_gMapMarker = m_gMapInvoke.addMarker(new MarkerOptions()
		.position(m_latlng).icon(icon).draggable(false));

		//更新数据库状态字段
		m_msg.m_iStatus = 1;
		// The status is set on the in-memory message and in the database before the broadcast, so
		// receivers read the updated row.
		m_db.setMsgStatus(m_msg, 1);
		//发送广播更新
		sendBroadcast();
		//弹出信息窗口
		showGooglePopInfoWnd();

		//更新标头文字
		m_tvTitle.setText((m_msg.m_szType.equals("1"))?R.string.str_push_msg_details_type_1_alarm:R.string.str_push_msg_details_type_2_report);
	}

	/*!
	 * 地图缩发变化监听
	 * */
	private final GoogleMap.OnCameraChangeListener m_gOnCameraChange = new GoogleMap.OnCameraChangeListener() {
		@Override
		public void onCameraChange(CameraPosition positon) {
			// Nothing is stored until the marker exists and a config exists for the alias. After
			// that, every camera change overwrites m_fZoomGoogle with the current zoom.
			if(m_msg!=null && m_db!=null && m_gMapMarker!=null){
				try {
					appcfg cfg = m_db.queryCfg(m_msg.m_szAlias);
					if(cfg!=null){
						cfg.m_fZoomGoogle = positon.zoom;
						m_db.addCfg(cfg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private GoogleMap.OnMapClickListener m_OnMapClick = new GoogleMap.OnMapClickListener() {
		@Override
		public void onMapClick(LatLng arg0) {
			showGooglePopInfoWnd();
		}
	};
	private View.OnClickListener m_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            procOnClick(v);
        }
    };
    
    
    private SupportMapFragment  m_gSmfm = null;
    private GoogleMap m_gMapView = null;   
    private UiSettings m_gMus = null;   
    private googleMapInvoke m_gMapInvoke = null;
    /**
     * Null until the first focus gain with a message. It doubles as the "already added" flag in
     * onWindowFocusChanged.
     */
    private Marker m_gMapMarker = null;
    private pushMsg m_msg = null;
    private timeConversion m_tC = null;
    private DbManger m_db = null;
    /**
     * The marker's position converted for Google maps. Also the target of the centre button.
     */
    private LatLng m_latlng = null;
    

    private TextView m_tvTitle = null;
    private Button m_btnCenter = null;
    private ImageButton m_btLeft = null;
    
}
