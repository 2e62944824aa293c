package com.ixdevel.tracker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.welveTo.AppBaseFragmentActivity;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.jalroLix.BaiduApi;
import com.jalroLix.E2lDirection;
import com.jalroLix.googleMapInvoke;
import com.util.DevFunSet;
import com.util.PlaybackPoint;
import com.util.Tools;
import com.util.TrackerRange;
import com.util.timeConversion;
import com.util.tmCmp;
import com.util.tracker;
import com.util.trackerMonitor;
import com.widget.BatteryView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AppMain extends AppBaseFragmentActivity {

	public static enum Scene {
		none, launch, login_input, login_verify, qurey_all_dev, monitor, playback, first_bind, setting_bind
	}

	private Scene m_scene;

	private com.google.android.gms.maps.model.LatLng getMarkerLatlng() {
		com.google.android.gms.maps.model.LatLng gLatLng = null;

		if (m_gMapMarker != null) {
			gLatLng = m_gMapMarker.getPosition();
		}

		return gLatLng;
	}

	/**
	 * Returns null and does not pan when no Google marker exists.
	 */
	private com.google.android.gms.maps.model.LatLng pan2GmapCenter() {
		com.google.android.gms.maps.model.LatLng gLatLng;

		gLatLng = getMarkerLatlng();
		if (gLatLng != null) {
			m_gMapInvoke.panTo(gLatLng);
		}

		return gLatLng;
	}

	private googleMapInvoke m_gMapInvoke;
	private BaiduApi m_baiduApi;

	private timeConversion m_tCov;

	private int SEEKBAR_MAX;

	private int m_iIndexPos;
	private int m_ePlayBackStatus;
	private Overlay line4Baidu;
	private List<LatLng> linePoint4Baidu;
	private List<PlaybackPoint> m_lstRecordSplit;
	private List<TrackerRange> m_lstSplitPbRange;
	private MapViewLayoutParams.Builder m_lyParamBuilder;
	private int m_iPlayBackBlockId;
	private Marker m_gMapMarker;
	private Polyline line4Google;
	private List<com.google.android.gms.maps.model.LatLng> linePoint4Google;
	private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			procOnClickListener(v);
		}
	};
	private double m_dMileage;
	private tracker m_curTracker;
	private DevFunSet m_curDevFunSet;
	private LinearLayout m_ll_devName;
	private TextView m_tv_time;
	private LinearLayout m_ly_mileage;
	private Button m_btn_detail;
	private LinearLayout m_ly_speed;
	private TextView m_tv_speed;
	private TextView m_tv_direction;
	private LinearLayout m_ly_address;
	private TextView m_tv_address;

	private LinearLayout m_ly_pbAddrFrom;
	private TextView m_tv_pbAddrFrom;
	private LinearLayout m_ly_pbAddrTo;
	private TextView m_tv_pbAddrTo;
	private BatteryView bat_info;
	private RelativeLayout model_status;//模式状态
	private TextView m_ly_saving;//节能可视栏
	private TextView playbackInfo;
	private TextView toSettingModel;//切换到模式设置

	public int m_pbmode;//轨迹播放mode

	private void playBackOnTimer() {
		double iProgress;

		Log.w("AppMain", "playBackOnTimer(" + m_ePlayBackStatus + ") -> Entry");

		// Status 1 means playing; any other value leaves the index and seek bar untouched.
		if (1 == m_ePlayBackStatus) {
			m_iIndexPos++;

			iProgress = m_iIndexPos;
			// Progress is the position within the current block, scaled to the seek bar. With
			// startIndex 10, endIndex 19 and m_iIndexPos 15 it is (15 - 10) / 10 = 0.5 of
			// SEEKBAR_MAX, so 50 when SEEKBAR_MAX is 100.
			iProgress -= m_lstSplitPbRange.get(m_iPlayBackBlockId).startIndex();
			iProgress /= (m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()
					- m_lstSplitPbRange.get(m_iPlayBackBlockId).startIndex() + 1);
			iProgress *= SEEKBAR_MAX;
			Log.w("AppMain", "iProgress = " + iProgress);
			m_map_playback_seekBar.setProgress((int) iProgress);

			// The index is advanced before this check, so the step past endIndex clears the drawn
			// line and pauses instead of drawing.
			if (m_iIndexPos <= m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex()) {
				playBackUpdateOverlay();
			} else {
				clearLines();
				playBackDoPlayPause(0);
			}
		}

		Log.w("AppMain", "playBackOnTimer() -> Exit");
	}

	private SeekBar m_map_playback_seekBar;
	private Button position;

	private void scale4Playback() {
		playbackInfo.setVisibility(View.VISIBLE);

		// The info text is shown even when there are no records to zoom to.
		if (m_lstRecordSplit == null || m_lstRecordSplit.size() == 0) {
			return;
		}

		PlaybackPoint pb = m_lstRecordSplit.get(0);
		double max_lat, min_lat, max_lng, min_lng;

		int iBmapCur = getCurMapViewType();
		if (1 == iBmapCur) {
			List<LatLng> latLngs = new ArrayList<LatLng>();
			LatLng LatLng1;

			max_lat = pb.getBlat();
			min_lat = pb.getBlat();
			max_lng = pb.getBlng();
			min_lng = pb.getBlng();
			// The bounds start from the first record of the whole list, then widen over
			// m_iIndexPos up to endIndex, with endIndex itself left out.
			for (int i = m_iIndexPos; i < m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex(); i++) {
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
			for (int i = m_iIndexPos; i < m_lstSplitPbRange.get(m_iPlayBackBlockId).endIndex(); i++) {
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

		// Message 788 goes to m_handler 400 ms after the zoom is requested.
		Message message = m_handler.obtainMessage();
		message.what = 788;
		m_handler.sendMessageDelayed(message, 400);
	}

	private void playBackDoPlayPause(int ePlayBackStatus) {
		m_ePlayBackStatus = ePlayBackStatus;
		int btnBgId;

		// 1 starts playback and shows the pause image; any other value stops the timer and clears
		// the draw listener's current point.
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


	private View m_bMapMarker;
	private LinearLayout m_bMapInfoWnd;
	private LatLng getMarkerPosition() {
		int bot, w, x;
		LatLng position = null;

		if (m_bMapMarker != null) {
			bot = m_bMapMarker.getBottom();
			w = m_bMapMarker.getWidth();
			x = (int)m_bMapMarker.getX();

			// The marker view's bottom centre is converted to map coordinates, then shifted back
			// so it matches the position given to addView.
			Point poi = new Point((w / 2 + x), bot);
			position = m_baiduApi.fromScreenLocation(poi);
			position = transformBmapIconPosition(position, false);
		}

		return position;
	}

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

		// Playback, offline ("0") and online each fill speed, direction and time differently;
		// playback shows the GPS time, online shows the upload time.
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
			// m_bLive picks which formatter describes the time since the last GPS fix.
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

		// These rows are hidden in every branch, after the fields above are filled.
		m_ll_devName.setVisibility(View.GONE);
		m_ly_address.setVisibility(View.GONE);
		m_ly_mileage.setVisibility(View.GONE);
		m_ly_pbAddrFrom.setVisibility(View.GONE);
		m_ly_pbAddrTo.setVisibility(View.GONE);
		m_bMapInfoWnd.setOnClickListener(m_OnClickListener);
		m_btn_detail.setOnClickListener(m_OnClickListener);
	}

	private String m_sInfoDirection;
	private void setLocation(trackerMonitor tm) {
		// B and L map to base-station text, A and G to GPS, W to Wi-Fi. Any other tag keeps the
		// previous m_sInfoDirection.
		if(tm.gpsTag().equals("B") || tm.gpsTag().equals("L")){
			m_sInfoDirection = getString(R.string.str_global_location_based_service);
		} else if (tm.gpsTag().equals("A") || tm.gpsTag().equals("G")) {
			m_sInfoDirection = getString(R.string.str_global_location_GPS_service);
		} else if (tm.gpsTag().equals("W")) {
			m_sInfoDirection = getString(R.string.str_global_location_WIFI_service);
		}

		// The text is only applied on the Baidu map, view type 1.
		if (1 == getCurMapViewType())	{
			m_tv_direction.setText(m_sInfoDirection);
		}
	}

	/**
	 * Moves the point half the marker icon's height on screen: down when placing the marker, up
	 * when reading it back. An icon 48 px high shifts it by 24 px. The bitmap is decoded on every
	 * call.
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
			// An expired tracker is placed at its own stored position and gets only the expiry
			// tips, so m_bMapInfoWnd is not inflated in that case.
			if(m_curTracker.isExpire()){
				LatLng latLng = new LatLng (m_curTracker.bLatF(), m_curTracker.bLngF());
				m_lyParamBuilder.position(latLng);
				m_baiduApi.pan2(latLng);

				((ViewStub)m_bMapMarker.findViewById(R.id.expire_tips_layout)).inflate();
			} else {

				m_lyParamBuilder.position(new LatLng(tm.bLatF(), tm.bLngF()));
				// m_bMapInfoWnd must be set before the popup widgets are bound, since binding
				// attaches a click listener to it.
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
			// With no monitor data the offline icon is used; playback always shows the online
			// icon.
			resId = R.drawable.img_map_marker_icon_offline;
		}

		if (Scene.playback == m_scene) {
			resId = R.drawable.img_map_marker_icon;
		}

		ImageView icon = (ImageView)m_bMapMarker.findViewById(R.id.map_marker_icon);
		// A layout without this view is a setup error, so it fails loudly.
		if (icon == null) {
			throw new IllegalStateException("<R.id.map_marker_icon> is not in <R.layout.map_marker_view> [AppMain]");
		}
		Bitmap bitmap = Tools.rotateBitmapResource(this, resId);
		icon.setImageBitmap(bitmap);
	}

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

	private List<LatLng> getLinesPoi4Baidu() {
		int last, i;
		PlaybackPoint point;
		trackerMonitor t;
		// last is the record index just past the final drawn point. With startIndex 10 and 5
		// points drawn it is 15.
		last = linePoint4Baidu.size() + m_lstSplitPbRange.get(m_iPlayBackBlockId).startIndex();
		//若在已画的区域内回退
		if(last>m_iIndexPos){
			for(i = m_iIndexPos; i<last-1; i++) {
				if (linePoint4Baidu.size() > 0) {
					linePoint4Baidu.remove((linePoint4Baidu.size() - 1));
				}
			}
		}else{
			// Moving forward appends every record from last up to and including m_iIndexPos, so
			// skipped steps are filled in.
			for (i = last; i <= m_iIndexPos; i++) {
				point = m_lstRecordSplit.get(i);
				t = point.getMonitor();
				linePoint4Baidu.add(new LatLng(t.bLatF(), t.bLngF()));
			}
		}
		// A line needs at least two points, so callers get null below that.
		return linePoint4Baidu.size() < 2 ? null : linePoint4Baidu;
	}

	private List<com.google.android.gms.maps.model.LatLng> getLinesPoi4Google() {
		int last, i;
		PlaybackPoint point;
		trackerMonitor t;

		last = linePoint4Google.size() + m_lstSplitPbRange.get(m_iPlayBackBlockId).startIndex();
		//若在已画的区域内回退
		if(last>m_iIndexPos){
			// Here the number removed is last - m_iIndexPos + 1, so with last 15 and m_iIndexPos
			// 12 it is 4.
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

	private void updateBMapOverlayPosition(trackerMonitor tMonitor, boolean isPlayback) {
		LatLng poiCur = new LatLng(tMonitor.bLatF(), tMonitor.bLngF());

		//画线
		if (Scene.playback == m_scene && 1==m_pbmode) {
			//画线前先清除上次线路
			clearLines();
			line4Baidu = m_baiduApi.drawLine(getLinesPoi4Baidu());
		}

		//Pan
		if (Scene.monitor == m_scene && !m_baiduApi.isPointInMapView(poiCur)
				&& getString(R.string.device).equals(position.getTag().toString())) {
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
			if (drawBListener == null) {
				// If the listener class cannot be loaded, the draw listener is skipped.
				try {
					drawBListener = new DrawBdListener(poiCur);
				} catch (NoClassDefFoundError e) {
					return;
				}

				// OnDrawListener only exists from API 16, so older devices get no draw callback.
				if(Build.VERSION.SDK_INT >= 16){
					m_bMapMarker.getViewTreeObserver().addOnDrawListener(drawBListener);
				}

			} else {
				drawBListener.setPoiCur(poiCur);
			}
		}
	}

	private DrawBdListener drawBListener;

	private void updateBMapOverlayStatus(trackerMonitor tMonitorLast, trackerMonitor tMonitorCur, boolean isPlayback) {
		String szDirection = "";
		String szSpeed;
		String szTime;

		if(Scene.playback == m_scene) {
			szSpeed = getString(R.string.str_map_speed_static);
		}else{
			szSpeed = getString(R.string.str_global_online);
		}

		// The marker is moved before mileage and text, so the map and the popup show the same
		// point.
		updateBMapOverlayPosition(tMonitorCur, isPlayback);

		// update mileage
		tmCmp tC = tMonitorCur.cmpOther(tMonitorLast);
		// Mileage grows by the distance from the previous fix to this one and is reset to 0 in
		// resetGmap.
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
			// Speed and heading are shown only above 5; at 5 or below, monitor mode shows the GPS
			// label instead.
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
			// Playback writes one summary line instead of the popup fields.
			String playbackInfo = getString(R.string.str_map_popup_time_name) + szTime + "\t\t"+ getString(R.string.str_map_popup_speed_name) + szSpeed + szDirection;
			this.playbackInfo.setText(playbackInfo);
		} else {
			m_tv_direction.setText(szDirection);
			m_tv_speed.setText(szSpeed);
		}
	}

	private void resetGmap() {
		// Clearing the map removes the marker, so its reference is dropped. It is re-added only
		// outside playback and only when the listener has a position.
		m_gMapInvoke.clearMap();
		m_gMapMarker = null;
		m_dMileage = 0;

		if (Ltlistener != null && Ltlistener.getE2lp() != null && Scene.playback != m_scene) {
			Ltlistener.GgAddMarker();
		}

	}

	private Locationlistener Ltlistener;

}
