package com.ixdevel.tracker;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolylineOptions;
import com.evraRex.SvrRequestParams;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.jalroLix.E2lPoint;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.util.FenceName;
import com.util.FenceUtil;
import com.welveTo.AppBaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Edits one circular fence of a device on a map (mapType 1 Baidu, 2 Google) and sends it to the
 * device. SafetyZone opens it for a new fence (request 1350, free slot in "fence_id_key") or for an
 * existing one (request 1351, Parcelable "fence_util"). A map tap moves the centre, the bar sets the
 * radius. The device gets "FENCE,<slot>,<alarm><shape>,<lng>,<lat>,<radius>#" in WGS-84, the frame
 * the fence query answers in. On an "OK" reply the name is stored locally and the fence returns to
 * SafetyZone as RESULT_OK with "fence_util".
 */
public class AppFenceNew extends AppBaseFragmentActivity
{
	private static final String TAG = AppFenceNew.class.getSimpleName();
	
	/** Radius range of the bar, in metres, and its step. */
	private static final int RADIUS_MIN = 100;
	private static final int RADIUS_MAX = 5000;
	private static final int RADIUS_STEP = 100;
	private static final double EARTH_RADIUS = 6378137.0;
	
	private View.OnClickListener m_onClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			procOnClick(v);
		}
	};
	
	private SeekBar.OnSeekBarChangeListener m_onSeekBar = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			m_iRadius = RADIUS_MIN + progress * RADIUS_STEP;
			m_tvRadius.setText(getString(R.string.str_app_main_fence_radius) + m_iRadius + "m");
			drawFence();
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			moveCamera();
		}
	};
	
	private AsyncHttpResponseHandler m_httpRspHdlr = new AsyncHttpResponseHandler()
	{
		@Override
		public void onStart()
		{
			m_szResponse = "OPT_HTTP_ON_FAILURE";
		}
		
		@Override
		public void onSuccess(String response)
		{
			m_szResponse = response;
		}
		
		@Override
		public void onFailure(Throwable error, String response)
		{
		}
		
		@Override
		public void onFinish()
		{
			loadingDialogDismiss();
			onSendFinish();
		}
	};
	
	private int m_iMapType = 1;
	private String m_szDevDid = "";
	private String m_szDevProtocol = "";
	private int m_iSlot = 0;
	/** The fence being edited, or a new default one. */
	private FenceUtil m_fence = null;
	private boolean m_bEdit = false;
	
	/** Centre in the coordinates of the shown map (BD-09 on Baidu, Google's frame on Google). */
	private double m_dLat = 0;
	private double m_dLng = 0;
	private boolean m_bCenterMoved = false;
	private int m_iRadius = 300;
	
	private SvrRequestParams m_httpRequest = null;
	private String m_szResponse = "";
	private FenceUtil m_sent = null;
	
	private MapView m_bMapView = null;
	private BaiduMap m_bMap = null;
	private GoogleMap m_gMap = null;
	
	private TextView m_tvTitle = null;
	private ImageButton m_btnLeft = null;
	private ImageButton m_btnRight = null;
	private EditText m_edName = null;
	private TextView m_tvRadius = null;
	private SeekBar m_sbRadius = null;
	private Button m_btnSave = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		parserBundle();
		
		if (2 == m_iMapType)
		{
			setContentView(R.layout.app_fence_new_google);
		}
		else
		{
			setContentView(R.layout.app_fence_new_baidu);
		}
		
		m_httpRequest = new SvrRequestParams(this);
		initWidget();
		drawFence();
		moveCamera();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (null != m_bMapView)
		{
			m_bMapView.onResume();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if (null != m_bMapView)
		{
			m_bMapView.onPause();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		if (null != m_bMapView)
		{
			m_bMapView.onDestroy();
			m_bMapView = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean bRet = true;
		
		if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled())
		{
			toExit(RESULT_CANCELED, true);
		}
		else
		{
			bRet = super.onKeyUp(keyCode, event);
		}
		
		return bRet;
	}
	
	/**
	 * An edited fence starts from its own centre and radius. A new one starts at the device's last
	 * position (devBmap* or devGmap*, passed on from the device screen), or where the map stands.
	 */
	private void parserBundle()
	{
		Bundle bundle = getIntent().getExtras();
		
		if (null == bundle)
		{
			bundle = new Bundle();
		}
		
		m_iMapType = (2 == bundle.getInt("mapType")) ? 2 : 1;
		m_szDevDid = bundle.getString("devDid");
		m_szDevProtocol = bundle.getString("devProtocol");
		
		if (bundle.containsKey(SafetyZone.FENCE_UTIL))
		{
			m_bEdit = true;
			m_fence = (FenceUtil) bundle.getParcelable(SafetyZone.FENCE_UTIL);
			m_iSlot = m_fence.getIndex();
			m_iRadius = m_fence.roundRadius();
			
			try
			{
				if (2 == m_iMapType)
				{
					com.google.android.gms.maps.model.LatLng p = m_fence.center4Google();
					m_dLat = p.latitude;
					m_dLng = p.longitude;
				}
				else
				{
					com.baidu.mapapi.model.LatLng p = m_fence.center4Baidu();
					m_dLat = p.latitude;
					m_dLng = p.longitude;
				}
			}
			catch (NumberFormatException e)
			{
				Log.i(TAG, "fence centre: " + e.getMessage());
			}
		}
		else
		{
			m_fence = new FenceUtil(m_iMapType, FenceUtil.WGS_84);
			m_iSlot = bundle.getInt(SafetyZone.FENCE_ID_KEY);
			m_iRadius = m_fence.roundRadius();
			
			String szLat = bundle.getString((2 == m_iMapType) ? "devGmapLat" : "devBmapLat");
			String szLng = bundle.getString((2 == m_iMapType) ? "devGmapLng" : "devBmapLng");
			try
			{
				m_dLat = Double.parseDouble(szLat);
				m_dLng = Double.parseDouble(szLng);
			}
			catch (Exception e)
			{
				// No usable device position: initWidget takes the map's own centre.
				m_dLat = 0;
				m_dLng = 0;
			}
		}
		
		Log.i(TAG, "slot = " + m_iSlot + ", edit = " + m_bEdit + ", centre = " + m_dLat + "," + m_dLng);
	}
	
	private void initWidget()
	{
		m_tvTitle = (TextView) findViewById(R.id.app_items_textView_title);
		m_btnLeft = (ImageButton) findViewById(R.id.app_items_imageButton_left);
		m_btnRight = (ImageButton) findViewById(R.id.app_items_imageButton_right);
		m_edName = (EditText) findViewById(R.id.app_fence_new_name);
		m_tvRadius = (TextView) findViewById(R.id.app_fence_new_radius_txt);
		m_sbRadius = (SeekBar) findViewById(R.id.app_fence_new_radius_bar);
		m_btnSave = (Button) findViewById(R.id.app_fence_new_button_save);
		
		m_tvTitle.setText(R.string.safety_zone_title);
		m_btnRight.setVisibility(View.GONE);
		m_btnLeft.setOnClickListener(m_onClick);
		m_btnSave.setOnClickListener(m_onClick);
		
		if (m_bEdit && (null != m_fence.getName()))
		{
			m_edName.setText(m_fence.getName());
		}
		
		if (2 == m_iMapType)
		{
			SupportMapFragment smf = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.app_fence_new_google_map);
			m_gMap = smf.getMap();
			if ((0 == m_dLat) && (0 == m_dLng))
			{
				m_dLat = m_gMap.getCameraPosition().target.latitude;
				m_dLng = m_gMap.getCameraPosition().target.longitude;
			}
			m_gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
			{
				@Override
				public void onMapClick(com.google.android.gms.maps.model.LatLng point)
				{
					moveCenter(point.latitude, point.longitude);
				}
			});
		}
		else
		{
			m_bMapView = (MapView) findViewById(R.id.app_fence_new_baidu_map);
			m_bMap = m_bMapView.getMap();
			if ((0 == m_dLat) && (0 == m_dLng))
			{
				m_dLat = m_bMap.getMapStatus().target.latitude;
				m_dLng = m_bMap.getMapStatus().target.longitude;
			}
			m_bMap.setOnMapClickListener(new BaiduMap.OnMapClickListener()
			{
				@Override
				public void onMapClick(com.baidu.mapapi.model.LatLng point)
				{
					moveCenter(point.latitude, point.longitude);
				}
				
				@Override
				public boolean onMapPoiClick(MapPoi poi)
				{
					return false;
				}
			});
		}
		
		// A radius beyond the bar (up to the 50000 m the device accepts) widens the bar.
		int iMax = Math.max(RADIUS_MAX, m_iRadius);
		m_sbRadius.setMax((iMax - RADIUS_MIN + RADIUS_STEP - 1) / RADIUS_STEP);
		m_sbRadius.setProgress(Math.max(0, (m_iRadius - RADIUS_MIN + RADIUS_STEP / 2) / RADIUS_STEP));
		m_iRadius = RADIUS_MIN + m_sbRadius.getProgress() * RADIUS_STEP;
		m_tvRadius.setText(getString(R.string.str_app_main_fence_radius) + m_iRadius + "m");
		m_sbRadius.setOnSeekBarChangeListener(m_onSeekBar);
	}
	
	private void moveCenter(double lat, double lng)
	{
		m_dLat = lat;
		m_dLng = lng;
		m_bCenterMoved = true;
		drawFence();
	}
	
	/**
	 * Zoom that shows the whole circle: about 250 m of radius fits at level 16, one level less
	 * for each doubling.
	 */
	private float zoom4Radius()
	{
		float zoom = (float) (16 - Math.log(m_iRadius / 250.0) / Math.log(2));
		return Math.max(3f, Math.min(18f, zoom));
	}
	
	private void moveCamera()
	{
		if (null != m_gMap)
		{
			m_gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					new com.google.android.gms.maps.model.LatLng(m_dLat, m_dLng), zoom4Radius()));
		}
		else if (null != m_bMap)
		{
			m_bMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(
					new com.baidu.mapapi.model.LatLng(m_dLat, m_dLng), zoom4Radius()));
		}
	}
	
	/**
	 * Marker at the centre plus the circle. The Baidu map gets the circle as a closed line of 72
	 * points around the centre.
	 */
	private void drawFence()
	{
		if (null != m_gMap)
		{
			com.google.android.gms.maps.model.LatLng c = new com.google.android.gms.maps.model.LatLng(m_dLat, m_dLng);
			m_gMap.clear();
			m_gMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(c)
					.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.img_tool_thumbtack_red)));
			m_gMap.addCircle(new CircleOptions().center(c).radius(m_iRadius)
					.fillColor(0x33FF0000).strokeColor(0xAAFF0000).strokeWidth(3f));
		}
		else if (null != m_bMap)
		{
			com.baidu.mapapi.model.LatLng c = new com.baidu.mapapi.model.LatLng(m_dLat, m_dLng);
			List<com.baidu.mapapi.model.LatLng> ring = new ArrayList<com.baidu.mapapi.model.LatLng>();
			double dLatRad = Math.toRadians(m_dLat);
			for (int i = 0; i <= 72; i++)
			{
				double a = Math.toRadians(i * 5);
				double lat = m_dLat + Math.toDegrees(m_iRadius * Math.cos(a) / EARTH_RADIUS);
				double lng = m_dLng + Math.toDegrees(m_iRadius * Math.sin(a) / (EARTH_RADIUS * Math.cos(dLatRad)));
				ring.add(new com.baidu.mapapi.model.LatLng(lat, lng));
			}
			m_bMap.clear();
			m_bMap.addOverlay(new com.baidu.mapapi.map.MarkerOptions().position(c).anchor(0.5f, 1.0f)
					.icon(com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(
							BitmapFactory.decodeResource(getResources(), R.drawable.img_tool_thumbtack_red))));
			m_bMap.addOverlay(new PolylineOptions().width(3).color(0xAAFF0000).points(ring));
		}
	}
	
	private static String fmt(double d)
	{
		return String.format(Locale.ENGLISH, "%.6f", d);
	}
	
	/**
	 * The centre is converted from the map's frame to WGS-84 through FenceUtil (gpsType = map
	 * type), so the returned fence reads like one parsed from the device's reply.
	 */
	private void doSend()
	{
		if ((m_iSlot < 1) || (m_iSlot > 8))
		{
			showTipDlg(getString(R.string.query_fence_fail));
			return;
		}
		
		FenceUtil fence = new FenceUtil(m_iMapType, FenceUtil.WGS_84);
		fence.alarm(m_fence.alarm());
		fence.shape(FenceUtil.FENCE_SHAPE_ROUND);
		fence.gpsType(m_iMapType);
		fence.roundLat(fmt(m_dLat));
		fence.roundLng(fmt(m_dLng));
		E2lPoint wgs = fence.round2Wgs84();
		fence.roundLat(fmt(wgs.m_dLat));
		fence.roundLng(fmt(wgs.m_dLng));
		fence.roundRadius(m_iRadius);
		fence.setIndex(m_iSlot);
		fence.setName(m_edName.getText().toString().trim());
		// The looked-up address stays valid only while the centre is unchanged.
		if (m_bEdit && !m_bCenterMoved && (null != m_fence.getPosition()))
		{
			fence.setPosition(m_fence.getPosition());
		}
		m_sent = fence;
		
		String szCmd = "FENCE," + m_iSlot + "," + fence.alarm() + fence.shape() + ","
				+ fence.roundLng() + "," + fence.roundLat() + "," + m_iRadius + "#";
		
		m_httpRequest.cancelRequests();
		m_httpRequest.setTimeOut(45);
		m_httpRequest.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, szCmd, "9", m_httpRspHdlr);
		Log.i(TAG, "doSend() -> " + szCmd);
		loadingDialogShow(getString(R.string.str_app_main_in_sending), false);
	}
	
	private void onSendFinish()
	{
		Log.i(TAG, "onSendFinish() -> " + m_szResponse);
		
		if ("OPT_HTTP_ON_FAILURE".equals(m_szResponse))
		{
			showTipDlg(getString(R.string.str_msgdlg_network_disconnected_server));
		}
		else if (m_szResponse.contains("OK"))
		{
			new FenceName(this, m_szDevDid).save("" + m_sent.getIndex(), m_sent.getName());
			
			Intent intent = new Intent();
			intent.putExtra(SafetyZone.FENCE_UTIL, m_sent);
			toExit(RESULT_OK, intent, true);
		}
		else
		{
			showTipDlg(getString(R.string.str_msgdlg_set_fail));
		}
	}
	
	private void procOnClick(View v)
	{
		switch (v.getId())
		{
			case R.id.app_items_imageButton_left:
				toExit(RESULT_CANCELED, true);
				break;
			case R.id.app_fence_new_button_save:
				doSend();
				break;
			default:
				break;
		}
	}
}
