package com.ixdevel.tracker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.welveTo.AppBaseFragmentActivity;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalroLix.BaiduApi;
import com.jalroLix.googleConvertData;
import com.jalroLix.googleMapInvoke;
import com.util.AppVerInfo;
import com.util.PlaybackPoint;
import com.util.TrackerRange;
import com.util.appcfg;
import com.util.timeConversion;
import com.util.tracker;
import com.util.trackerMonitor;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppMain extends AppBaseFragmentActivity
{
        
    /**
     * The screen states the activity moves between; playback changes how resetBmap treats the
     * phone position.
     */
    public enum Scene {
        none, launch, login_input, login_verify, qurey_all_dev,
		monitor,playback,
		first_bind,setting_bind,
    }
    
    /**
     * default map zoom level while playback
     */
    private float m_fZoomDefault;
    
    private List<LatLng> linePoint4Baidu;
    private List<com.google.android.gms.maps.model.LatLng> linePoint4Google;
    private BaiduApi m_baiduApi;
    private googleMapInvoke m_gMapInvoke;
    private googleConvertData m_gMapCov;
    private MapView m_BMapView;
    
    // Views
    private View m_bMapMarker;
    private LinearLayout m_bMapInfoWnd;
    private TextView m_tv_time;
	private TextView m_tv_direction;
	private TextView m_tv_address;
    private Button position;
    private Button m_btn_map_zoom_up;
    private Button m_btn_map_zoom_down;
    private Button m_btn_map_switch_monitor;
    private SeekBar m_map_playback_seekBar;
    private Scene m_scene;
    
    private List<TrackerRange> m_lstSplitPbRange;
    private List<PlaybackPoint> m_lstRecordSplit;
    private List<String> m_aryAddr;
    
    private trackerMonitor m_lastTm;
    private tracker m_curTracker;
       
    private appcfg m_cfg;
    private timeConversion m_tCov;
    private AppVerInfo m_appVerInfo;
    
    // PlayBack Range ID
    private int m_iCurPlayBackGroupId;
    private int m_iCurPlayBackChildId;
    private int m_iPlayBackBlockId;
    private int m_iIndexPos;
    
    // Default value
    private int m_eSpeedLevel;
    private int m_ePlayBackStatus;
    private String m_szDurationFrom;
    private String m_szDurationTo;
	private double m_dMileage;	
    
    // Button zoom in/out lock
    private boolean m_bZoomIn;
    private boolean m_bZoomOut;
    
    private int m_iLoginType;
       
    // phone location listener
    private Locationlistener Ltlistener;
    
    private void btnZoomIn() {
    	// Only one zoom direction flag is set at a time.
    	m_bZoomIn = true;
    	m_bZoomOut = false;
    	
    	if( 1 == getCurMapViewType() ) {
			m_baiduApi.zoomIn();
		} else {
			// Google zoom returns false when it cannot zoom further, and that button is then
			// disabled. A successful zoom re-enables the opposite button. Baidu zoom leaves both
			// buttons enabled.
			if( m_gMapInvoke.zoomIn() ) {
				m_btn_map_zoom_down.setEnabled(true);
			} else {
				m_btn_map_zoom_up.setEnabled(false);
			}
		}
    }
    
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
			// In Google mode the coordinates are only copied when a marker position exists;
			// otherwise they stay "0.0" and timeGps stays empty.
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
			// The IMEI key is filled from did() as well.
			bundle.putString("devImei", m_curTracker.did());
			// The latest monitor's online state takes precedence over the status stored on the
			// tracker.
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
		
		// If the info views are not created yet, every text field is sent as an empty string.
		if (m_tv_time == null) {
			bundle.putString("devTime", "");
			bundle.putString("devMileage", "");
			bundle.putString("devSpeed", "");
			bundle.putString("address", "");
		} else {
			String szMileage = "";
			// Over 1000 m shows kilometres with two decimals (1534.2 gives "1.53" plus the km
			// unit). Under 1 m shows the fixed placeholder string. Anything else shows whole
			// metres (512.7 gives 512).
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
		// The position button's tag picks whose info window to toggle: the device's when it equals
		// the device string, otherwise the phone's.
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
    
    private void resetBmap() {
    	m_baiduApi.clearMap();
		// clearMap removed the marker and its info window, so the references are dropped to force
		// them to be rebuilt.
		if(null != this.m_bMapMarker) {
			this.m_bMapMarker = null;
			this.m_bMapInfoWnd = null;
		}
		m_dMileage = 0.0;
		
		// The phone position is redrawn after clearing, except during playback.
		if (null != Ltlistener && null != Ltlistener.getE2lp() && Scene.playback != m_scene) {
			Ltlistener.initBdMyPosition(Ltlistener.getE2lp().point4Baidu());
		}
    }
    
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
    
    @SuppressLint("SimpleDateFormat")
	private void reset4PlayBack() {
		Log.w("AppMain", "reset4PlayBack() -> Entry");
		m_iCurPlayBackGroupId = 0;
		m_iCurPlayBackChildId = 0;

		// Speed level and status go back to their defaults before every new playback session.
		m_eSpeedLevel = 400;
		m_ePlayBackStatus = 0;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dateNow = new Date();
		
		// 24*60*60*1000 = 86,400,000 ms, so the default playback window is the 24 hours before
		// now.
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
		
		// -1 means no block is selected; a valid block id is set only in playBackBlockPlay or
		// playBackBlockPlayPoint.
		m_iPlayBackBlockId = -1;
		m_iIndexPos = 0;
		m_lastTm = null;
		
		position.setBackgroundResource(R.drawable.btn_map_playback_bar_play);
		m_btn_map_switch_monitor.setBackgroundResource(R.drawable.btn_map_playback_speed);
		
		Log.w("AppMain", "reset4PlayBack() -> Exit");
	}
    
    private void playBackBlockShowNote(trackerMonitor tm) {
		Bundle bundle = getCurUsrBundle();
		// The coordinates and GPS time from getCurUsrBundle are overwritten with the chosen point.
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
		// 1335 is the request code this launch is identified by.
		toIntent(intent, true, 1335, true);
	}
    
    public int playBackBlockSize(int idBlock) {
		// Blocks are inclusive on both ends: startIndex 10 and endIndex 14 give 5 points.
		return m_lstSplitPbRange.get(idBlock).endIndex()
				- m_lstSplitPbRange.get(idBlock).startIndex() + 1;
	}
    
    public void playBackBlockPlay(int idBlock) {
		Log.w("AppMain", "playBackBlockPlay(" + idBlock + ") -> Entry");
		if (idBlock >= 0 && null != m_lstSplitPbRange
				&& idBlock < m_lstSplitPbRange.size()) {
			// Playback is paused before the block changes so the timer does not advance over a
			// half-built map.
			playBackDoPlayPause(0);
			
			/**
			 * reset the address list
			 */
			m_aryAddr = new ArrayList<String>();
			
			m_iPlayBackBlockId = idBlock;
			// Playback begins at the block's first record, and m_lastTm is set from that record
			// before drawing.
			m_iIndexPos = m_lstSplitPbRange.get(m_iPlayBackBlockId)
					.startIndex();
			
			int iBlockSize = playBackBlockSize(idBlock);
			Log.w("AppMain", "playBackBlockPlay -> iBlockSize = " + iBlockSize);
			m_lastTm = m_lstRecordSplit.get(m_iIndexPos).getMonitor();
			
			// A block of one point has no line to draw, so its single position opens in the
			// location screen instead.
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
					/*
					 * add the mark tag to baidu map
					 */
					List<LatLng> aryGps = new ArrayList<LatLng>();
					this.resetBmap();
					this.addMarker2Bmap(m_lastTm);

					List<OverlayOptions> optionses = new ArrayList<OverlayOptions>();

					// The map gets a start pin, a line through every point of the block, and an
					// end pin at endIndex.
					optionses.add(m_baiduApi.getOverlayOptionsAblove(
							new LatLng(
									m_lstRecordSplit.get(m_iIndexPos + 0).getBlat(),
									m_lstRecordSplit.get(m_iIndexPos + 0).getBlng()),
									bitmap_start));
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
					this.updateGoogleOverlay(m_lastTm, null);
				}
				
				// The seek bar restarts at 0 for the new block and is only enabled once the block
				// has at least two points.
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
    
    public void playBackBlockPlayPoint(int idBlock) {
		Log.w("AppMain", "playBackBlockPlayPoint(" + idBlock + ") -> Entry");
		if (idBlock >= 0 && null != m_lstSplitPbRange
				&& idBlock < m_lstSplitPbRange.size()) {
			playBackDoPlayPause(0);
			
			/**
			 * reset the address list && line point
			 */
			m_aryAddr = new ArrayList<String>();
			// Only the line point list of the active map type is reset.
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
					// The intermediate points all share this one decoded bitmap, which is final so
					// the worker thread can use it.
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
							
							// Starts at 1 because the first point already got the start pin above;
							// the rest use the offline marker icon.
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
							
							// what = 787 tells the handler that obj holds the finished List of
							// OverlayOptions to draw.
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
    
    private void playBackStartTimer() {
		// 773 identifies this timer. m_eSpeedLevel (400 after reset4PlayBack) is passed along with
		// the 1000 ms value.
		startTimer(773, 1000L, m_eSpeedLevel);
	}
    
    /**
     * The bounds check stops the last tick from reading past the end of the list. curTm becomes
     * m_lastTm only after drawing, so each draw sees the previous point.
     */
    private void playBackUpdateOverlay() {
		if (m_iIndexPos < m_lstRecordSplit.size()) {
			trackerMonitor curTm = m_lstRecordSplit.get(m_iIndexPos).getMonitor();
			if( 1 == m_cfg.m_mapType ) {
				// Baidu takes (previous, current) and Google takes (current, previous); keep the
				// order per map type.
				updateBMapOverlayStatus(m_lastTm, curTm, true);
			} else {
				updateGoogleOverlay(curTm, m_lastTm);
			}
			m_lastTm = curTm;
		}
	}
   
}
