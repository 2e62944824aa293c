/*
 * Shows one device position on a Google map, with a pop-up giving its name, time and address.
 * onCreate reads the position and labels from the launching intent and then sets up the map. The
 * marker is placed the first time the window gains focus, and a tap on the map toggles its pop-up.
 * The address is fetched lazily: while m_szAdr is empty, the pop-up adapter starts a
 * reverse-geocode request. The HTTP handler stores the reply, parses it into m_szAdr and redraws
 * the pop-up if it is still open.
 */
package com.ixdevel.tracker;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welveTo.AppBaseFragmentActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evraRex.SvrRequestParams;
import com.jalroLix.googleMapInvoke;
import com.util.Tools;
import com.util.timeConversion;

public class LocationViewGoogle extends AppBaseFragmentActivity {
	private static final String TAG = LocationViewGoogle.class.getSimpleName();	

	/**
	 * The title-bar back button and the center button share this listener; procOnClick tells them
	 * apart by view id.
	 */
	private View.OnClickListener m_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			procOnClick(v);
		}
	};
	
	/**
	 * Any tap on the map, wherever it lands, toggles the marker pop-up; the tapped position is not
	 * used.
	 */
	private GoogleMap.OnMapClickListener m_OnMapClick = new GoogleMap.OnMapClickListener() {

		@Override
		public void onMapClick(LatLng arg0) {
			showGooglePopInfoWnd();
		}		
	};
	
	/**
	 * Receives the reverse-geocode reply; m_szResponse carries the body from onSuccess, or
	 * onStart's placeholder, to procOnHttpFinish.
	 */
	private AsyncHttpResponseHandler m_rspHdlr = new AsyncHttpResponseHandler() 
     {
         
         @Override
         public void onStart() 
         {
             // called before request is started
             m_szResponse = "OPT_HTTP_ON_FAILURE";
         }
         
         @Override
         public void onSuccess(String response) 
         {
             // called when response HTTP status is "200 OK"
        	 m_szResponse = response;
         }
         
         @Override
         public void onFailure(Throwable e, String response) 
         {
             // called when response HTTP status is "4XX" (eg. 401, 403, 404)
         }

         @Override
         public void onFinish() {
             // called when request is finished
         	procOnHttpFinish();
         }
         
     };
    
	private SupportMapFragment m_gSmfm = null;
	private GoogleMap m_gMapView       = null;
	private UiSettings m_gMus          = null;
	private googleMapInvoke m_gMapInvoke = null;
	private Marker m_gMapMarker        = null;
	/**
	 * Device position built from the lat/lng extras; it stays null when the activity starts
	 * without extras.
	 */
	private LatLng m_latlng            = null;
	private SvrRequestParams m_httpRequest = null;
	/**
	 * Last HTTP body or the onStart placeholder; m_rspHdlr writes it and procOnHttpFinish reads
	 * it.
	 */
	private String m_szResponse        = "";
	private timeConversion  m_tC       = null;	
	/**
	 * Parsed address; while it is empty, each pop-up redraw starts a new geocode request, and once
	 * it is filled it is shown instead.
	 */
	private String m_szAdr             = "";
	private TextView m_tvTitle         = null;
	private String m_szName            = "";
	private String m_szTime            = "";
	private String m_szLat             = "";
	private String m_szLng             = "";
	private String m_szTitle           = "";
	/**
	 * This default is replaced whenever extras are present, and Bundle.getFloat yields 0.0 if the
	 * mapZoomLevel key is absent.
	 */
	private float m_mapZoomLevel       = 18.F;
	private Button m_btnCenter         = null;
	private ImageButton m_btLeft       = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_view_google);
		
		// Order matters: initWidget applies the zoom level and title set by parserBundle, and
		// initVal creates the time converter and request helper that the pop-up and onDestroy use.
		initVal();
		parserBundle();
		initWidget();			
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The null check makes this run once; later focus changes find the marker already set and
		// skip it.
		if(hasFocus && null == m_gMapMarker)
		{
			addMarker2GoogleMap();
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
	public void onDestroy()
	{
		Log.i(TAG, "onDestroy->Entry");		
		// Cancels any reverse-geocode request still in flight before the activity is torn down.
		m_httpRequest.cancelRequests();
		super.onDestroy();
		Log.i(TAG, "onDestroy->Exit");	
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		boolean bIsRet = true;
		
		// A back key release that was not cancelled leaves through toExit and is reported as
		// handled; every other key goes to the base class.
		if ((KeyEvent.KEYCODE_BACK == keyCode) && (!event.isCanceled()))
		{
			toExit(0, null, true);
		}
		else
		{
			bIsRet = super.onKeyUp(keyCode, event);
		}
		
		return bIsRet;
	}
	
	private void parserBundle()
	{
		Bundle bundle = this.getIntent().getExtras();
		if(null != bundle)
		{
			m_szName         = bundle.getString("devName");
			m_szTime         = bundle.getString("timeGps");
			m_szLat          = bundle.getString("devGmapLat");
	    	m_szLng          = bundle.getString("devGmapLng");
	    	m_szTitle        = bundle.getString("actTitle");
	    	m_mapZoomLevel   = bundle.getFloat("mapZoomLevel");
	    	// Double.parseDouble throws if either coordinate extra is missing or not numeric, so
	    	// the caller must supply both as number strings.
	    	m_latlng = new LatLng(Double.parseDouble(m_szLat), 
	    			              Double.parseDouble(m_szLng));
		}
	}
	
	private void initVal()
	{
		m_tC = new timeConversion();
		m_httpRequest = new SvrRequestParams(this);		
	}
	
	private void initWidget()
	{
		m_gSmfm = 
				(SupportMapFragment)getSupportFragmentManager()
				.findFragmentById(R.id.location_google_maps_view);	
		// All later map work goes through m_gMapInvoke, which wraps this map; the zoom controls
		// are hidden, so the preset zoom level is applied here.
		m_gMapView = m_gSmfm.getMap();		
		m_gMapInvoke = new googleMapInvoke(m_gMapView);
		m_gMus     = m_gMapView.getUiSettings();			
		m_gMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);		
		m_gMus.setZoomControlsEnabled(false);
		m_gMapInvoke.setZoomLevel(m_mapZoomLevel);
		m_gMapInvoke.setListener(m_OnMapClick);
		
		m_tvTitle = (TextView)findViewById(R.id.location_google_title_centre);
		
		m_btLeft = (ImageButton)findViewById(R.id.location_google_btn_title_left);
		m_btnCenter = (Button)findViewById(R.id.location_google_map_center);
		m_btLeft.setOnClickListener(m_OnClick);
		m_btnCenter.setOnClickListener(m_OnClick);
		
		m_tvTitle.setText(m_szTitle);
	}
	
	private void procOnClick(View v)
	{
		switch(v.getId())
		{
			case R.id.location_google_map_center:
				// Without a parsed position, the center button does nothing.
				if (null != m_latlng)
				{
					m_gMapInvoke.panTo(m_latlng);
				}
				break;
				
			case R.id.location_google_btn_title_left:
				toExit(0, null, true);
				break;
		}
	}

	/**
	 * Supplies the whole pop-up frame, so when getInfoWindow returns a view the map does not use
	 * getInfoContents.
	 */
	private class GoogleMapInfoWnd implements GoogleMap.InfoWindowAdapter
	{

		@Override
		public View getInfoContents(Marker arg0) {
			return null;
		}

		@Override
		public View getInfoWindow(Marker arg0) {
			// 获取自定义的点击覆盖物View  
			LayoutInflater infaInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			View vInfoWnd = infaInflater.inflate(R.layout.push_marker_info_window, null);  

			if(null != vInfoWnd)
			{
				TextView tvName = (TextView)vInfoWnd.findViewById(R.id.push_marker_popup_name_txt_val);
				TextView tvTime = (TextView)vInfoWnd.findViewById(R.id.push_marker_popup_time_txt_val);
				TextView tvContent = (TextView)vInfoWnd.findViewById(R.id.push_marker_popup_content_txt_val);
								
				tvName.setText(m_szName);
				
				tvTime.setText(m_tC.parseSvrTime2Locale(m_szTime));
								
				// With no address yet, any earlier request is cancelled, a new one is started and
				// the address line is hidden; once m_szAdr is filled, later redraws take the else
				// branch.
				if (m_szAdr.equals("")) {
					m_httpRequest.cancelRequests();
					m_httpRequest.setTimeOut(35);
					m_httpRequest.ahcToGoogleReverseGeocode(m_szLat, m_szLng, "json", m_rspHdlr);
					tvContent.setVisibility(View.GONE);
				}
				else
				{
					tvContent.setText(m_szAdr);
					tvContent.setVisibility(View.VISIBLE);
				}
			}
			
			return vInfoWnd;
		}		
	}
	
	private void showGooglePopInfoWnd()
	{
		Log.i(TAG, "showGooglePopInfoWnd() -> Entry");
		
		if (null != m_gMapMarker)
		{
			if (m_gMapMarker.isInfoWindowShown()) {
				m_gMapMarker.hideInfoWindow();
			} 
			else 
			{
				// A fresh adapter is installed before each showing; the marker must already exist,
				// so taps before addMarker2GoogleMap do nothing.
				m_gMapInvoke.setInfoWindow(new GoogleMapInfoWnd());					
				m_gMapMarker.showInfoWindow();
			}
		}
		
		Log.i(TAG, "showGooglePopInfoWnd() -> Exit");
	}
	
	private void addMarker2GoogleMap()
	{		
		BitmapDescriptor icon = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_position);
		
		// Centres the camera on the position, adds a non-draggable marker and opens its pop-up at
		// once, which starts the first address lookup.
		m_gMapInvoke.panTo(m_latlng);		
		m_gMapMarker = 
				m_gMapInvoke.addMarker(new MarkerOptions()
				.position(m_latlng)
				.icon(icon)  
				.draggable(false));
		
		showGooglePopInfoWnd();
	}
	
	private void procOnHttpFinish()
	{		
		// The raw reply is also written to a file under the log path.
		Tools.saveFile(Tools.getLogPath()+"LocationViewGoogle.json", m_szResponse);
		m_szAdr = Tools.googleReverseGeocodeJson(this, m_szResponse);
		// The pop-up is reopened only if it is still showing and an address was parsed.
		// showInfoWindow rebuilds it through GoogleMapInfoWnd, which now shows the address instead
		// of requesting again. An empty result leaves the pop-up alone, so no new request follows.
		if (null != m_gMapMarker && m_gMapMarker.isInfoWindowShown() && !m_szAdr.equals(""))
		{
			m_gMapMarker.showInfoWindow();
		}
	}
}
