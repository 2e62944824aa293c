package com.ixdevel.tracker;
import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import com.welveTo.AppBaseFragmentActivity;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.jalroLix.BaiduApi;
import com.jalroLix.E2lDirection;
import com.jalroLix.googleConvertData;
import com.jalroLix.googleMapInvoke;
import com.util.AppUpdateTool;
import com.util.AppVerInfo;
import com.util.DevFunSet;
import com.util.RecordMonitor;
import com.util.Tools;
import com.util.appcfg;
import com.util.loginUtil;
import com.util.timeConversion;
import com.util.tmCmp;
import com.util.tracker;
import com.util.trackerMonitor;
import com.util.trackerUsrGroup;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

public class AppMain extends AppBaseFragmentActivity
{
private AppDevListFragment deviceList;
private Scene m_scene;
private boolean m_bActivityFirstLaunch;  // 应用的activity是否首次启动(非栈恢复调起)
private loginUtil m_loginUtil;
private appcfg m_cfg;
private timeConversion m_tCov;
private double m_dMileage;
private float m_fZoomDefault;
private ImageButton m_btn_title_left;
private BaiduApi m_baiduApi;
private TextView playbackInfo;
private Marker m_gMapMarker;
private Polyline line4Google;
private googleMapInvoke m_gMapInvoke;
private googleConvertData m_gMapCov;
private String m_sInfoTime;
private String m_sInfoSpeed;  // 运动速度或停留时间
private String m_sInfoDirection;
private AppVerInfo m_appVerInfo;
private String m_szResponse;
private tracker m_curTracker;
private DevFunSet m_curDevFunSet;
private RecordMonitor m_rcMonitor;  // 记录监控目标
private Button position;
private trackerMonitor m_lastTm;

private boolean m_bAppVerNew;

private int m_iLoginType;
// --------------------------[回放相关控件]------------------------
public int m_pbmode;
private Locationlistener Ltlistener;

public enum Scene {
	none,
	launch,
	login_input,
	login_verify,
	qurey_all_dev,  // 联网查询所有设备
	monitor,
	playback,
	first_bind,
	setting_bind
}

private void addMarker2GoogleMap(trackerMonitor tm, boolean isCurPoint) {
	Bitmap bmp;
	com.google.android.gms.maps.model.LatLng gLatLngCur;
	
	// An expired tracker always gets the offline icon at its own stored coordinates and ignores
	// tm. Otherwise the icon depends on isCurPoint and the position comes from tm.
	if(!m_curTracker.isExpire()){
		if(isCurPoint){
			bmp = Tools.rotateBitmapResource(this, R.drawable.img_map_marker_icon);
		}else{
			bmp = Tools.rotateBitmapResource(this, R.drawable.img_map_marker_icon_offline);
		}
		gLatLngCur = m_gMapCov.tM2googleLatLng(tm);
	}else{
		bmp = Tools.rotateBitmapResource(this, R.drawable.img_map_marker_icon_offline);
		gLatLngCur = new com.google.android.gms.maps.model.LatLng(
				m_curTracker.gLatF(),
				m_curTracker.gLngF()
				);
	}
	
	BitmapDescriptor icon = BitmapDescriptorFactory
	.fromBitmap(bmp);
	
	m_gMapMarker = m_gMapInvoke.addMarker(new MarkerOptions()
	.position(gLatLngCur)
	.icon(icon)
	.draggable(false));
	
	// Centre the icon on the point, so a rotated bitmap still sits over the coordinate.
	m_gMapMarker.setAnchor(0.5f, 0.5f);
	
	// Only expired trackers open the info window and pan here. For live trackers,
	// updateGoogleOverlay shows the window later.
	if(m_curTracker.isExpire()){
		m_gMapInvoke.setInfoWindow(new GoogleMapInfoWnd(false));
		m_gMapMarker.showInfoWindow();
		m_gMapInvoke.panTo(gLatLngCur, m_cfg.m_fZoomGoogle);
	}
}

private BitmapDescriptor updateGoogleMarkerIcon(String isOnline){
	Bitmap bmp;
	// The offline icon is used only outside playback, so a replayed track always shows the normal
	// icon whatever its stored online flag.
	bmp = Tools.rotateBitmapResource(this, 
			"0".equals(isOnline)
			&&(m_scene!=Scene.playback) ?
			R.drawable.img_map_marker_icon_offline
			:R.drawable.img_map_marker_icon);
	BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bmp);
	m_gMapMarker.setIcon(icon);
	return icon;
}

private void showGooglePopInfoWnd(boolean show){
	Log.w("AppMain", "showGooglePopInfoWnd() -> Entry");
	
	if(m_gMapMarker!=null){
		// Hide first so that showInfoWindow below redraws the window with the current text fields.
		if(m_gMapMarker.isInfoWindowShown()){
			m_gMapMarker.hideInfoWindow();
		}
		// The window is shown only when the position button is tagged with the device string. When
		// it is tagged phone, the window stays hidden.
		if(getString(R.string.device).equals(position.getTag().toString())
				&&show){
			m_gMapInvoke.setInfoWindow(new GoogleMapInfoWnd(false));
			m_gMapMarker.showInfoWindow();
		}
	}
	Log.w("AppMain", "showGooglePopInfoWnd() -> Exit");
}

private void updateGoogleOverlay(trackerMonitor tmCur, trackerMonitor tmLast) {
	Log.w("AppMain", "updateGoogleOverlay() -> Entry");
	
	com.google.android.gms.maps.model.LatLng gLatLngCur = m_gMapCov.tM2googleLatLng(tmCur);

	m_sInfoDirection = "";
	// Stored before any branch, so m_lastTm always holds the latest point, even when it has no
	// coordinates.
	m_lastTm = tmCur;
	
	if (Scene.monitor == m_scene) {
		m_sInfoSpeed = getString(R.string.str_global_online);
		
		if("0".equals(tmCur.isOnline())){  // 离线
			m_sInfoTime = m_tCov.parseSvrTime2Locale(tmCur.timeGps());
			m_sInfoSpeed = getString(R.string.str_global_offline);

			long timeDiff=com.util.timeConversion.utcSvrOffset2Locale(tmCur.timeGps());
			Log.w("AppMain", "timeDiff = " + timeDiff);
			// In the offline branch this value is always replaced below by the status plus the
			// elapsed-time text.
			m_sInfoDirection = com.util.timeConversion.time2Description(timeDiff, this);
			
			if(this.m_curDevFunSet!=null&&this.m_curDevFunSet.m_bLive){
				m_sInfoDirection = m_sInfoSpeed + " " + com.util.timeConversion.time2Desp4Gpt09(timeDiff, this);
			}else{
				m_sInfoDirection = m_sInfoSpeed + " " + com.util.timeConversion.time2Description(timeDiff, this);
			}
			updateGoogleMarkerIcon(tmCur.isOnline());
			showGooglePopInfoWnd(true);
		}
		else{
			m_sInfoTime = m_tCov.parseSvrTime2Locale(tmCur.timeUpload());
			
			// A point whose two coordinates are both exactly 0 moves the marker and recentres, but
			// shows no info window.
			if (tmCur.bLatF() == 0.0F && tmCur.bLngF() == 0.0F) {
				m_gMapMarker.setPosition(gLatLngCur);
				updateGoogleMarkerIcon(tmCur.isOnline());
				pan2GmapCenter();
			} else {
				if("A".equals(tmCur.gpsTag()) || "G".equals(tmCur.gpsTag())){
					
					// Speed and heading appear only above 5. For example, 5.0 shows the GPS text
					// and 5.1 shows "5.1" with the unit and direction.
					if(tmCur.speedF() - 5.0F > 0.0F){
						m_sInfoSpeed = new DecimalFormat("0.0").format(tmCur.speedF()) + " "
						+ getString(R.string.str_map_unit_speed);
						m_sInfoDirection = (new E2lDirection(this)).getDirection(tmCur.directionF());
						m_sInfoDirection = m_sInfoSpeed + m_sInfoDirection;
					}else{
						m_sInfoDirection = getString(R.string.str_global_location_GPS_service);
					}
				}
				if(tmCur.gpsTag().equals("B") || tmCur.gpsTag().equals("L")){
					m_sInfoSpeed = getString(R.string.str_global_online);
					m_sInfoDirection = getString(R.string.str_global_location_based_service);
				}
				if(tmCur.gpsTag().equals("W")){
					m_sInfoSpeed = getString(R.string.str_global_online);
					m_sInfoDirection = getString(R.string.str_global_location_WIFI_service);
				}
				// With no previous point the marker is not moved and the map is not panned, so the
				// first update keeps the marker's initial position.
				if(tmLast != null){
					m_gMapMarker.setPosition(gLatLngCur);
				}
				updateGoogleMarkerIcon(tmCur.isOnline());
				showGooglePopInfoWnd(true);
				
				// Auto-pan happens only when the marker leaves the visible area and the view is
				// not following the phone.
				if(tmLast != null
				&& !getString(R.string.phone).equals(position.getTag().toString())
				&& !m_gMapInvoke.isInMap(gLatLngCur)){
					pan2GmapCenter();
				}
			}
		}
	} else {
		m_sInfoTime = m_tCov.parseSvrTime2Locale(tmCur.timeGps());

		m_sInfoSpeed = getString(R.string.str_map_speed_static);

		tmCmp tC = tmCur.cmpOther(tmLast);
		// Mileage accumulates across every playback step and is never reset in this method.
		this.m_dMileage += tC.m_distance;
		// The 5 threshold is checked against the speed computed from the two points, but the value
		// shown is the point's own speedF().
		if (tC.m_speed - 5.0F > 0.0F) {
			m_sInfoSpeed = new DecimalFormat("0.0").format(tmCur.speedF())
					+ " " + getString(R.string.str_map_unit_speed);

			m_sInfoDirection = (new E2lDirection(this)).getDirection(tC.m_direction);
		}
		// Base-station and Wi-Fi fixes show a source label instead of speed.
		if(tmCur.gpsTag().equals("B") || tmCur.gpsTag().equals("L")){
			m_sInfoDirection = getString(R.string.str_global_location_based_service);
			m_sInfoSpeed = "";
		}
		if("W".equals(tmCur.gpsTag())){
			m_sInfoDirection = getString(R.string.str_global_location_WIFI_service);
			m_sInfoSpeed = "";
		}

		// In playback mode 1, the whole polyline is cleared and rebuilt on every step after the
		// first.
		if(Scene.playback==m_scene && 1==m_pbmode && tmLast!=null){
			clearLines();
			line4Google = m_gMapInvoke.addPolyline(getLinesPoi4Google());
		}
		m_gMapMarker.setPosition(gLatLngCur);
		
		playbackInfo.setText(getString(R.string.str_map_popup_time_name)
				+ m_sInfoTime+"\t\t"+getString(R.string.str_map_popup_speed_name)+m_sInfoSpeed+m_sInfoDirection);
		if( !m_gMapInvoke.isInMap(gLatLngCur)){
			m_gMapInvoke.noAnimatePanTo(getMarkerLatlng());
		}
	}
	Log.w("AppMain", "updateGoogleOverlay() -> Exit");
}

private void pan2MapCenter() {
	if(1==m_cfg.m_mapType){
		pan2BmapCenter();
	}else{
		pan2GmapCenter();
	}
}

private void pan2PhoneCenter(){
	// Without a known phone location there is nothing to pan to. The phone marker is created
	// lazily for whichever map type (1 or 2) is shown.
	if(Ltlistener==null||Ltlistener.getE2lp()==null){
		return;
	}
	if(1==getCurMapViewType()){
		if(Ltlistener.phoneMarker==null){
			Ltlistener.initBdMyPosition(Ltlistener.getE2lp().point4Baidu());
		}
		
		m_baiduApi.pan2(Ltlistener.getE2lp().point4Baidu());
	}else if(2==getCurMapViewType()){
		if(Ltlistener.google_marker==null){
			Ltlistener.GgAddMarker();
		}
		m_gMapInvoke.panTo(Ltlistener.getE2lp().point4Google());
	}
}

private void saveLoginData() {
	m_loginUtil.setLoginType(m_iLoginType);
	m_loginUtil.activity(true);
	
	// Login type 0 clears the third-party profile fields. Other types copy the account and profile
	// from the server reply.
	if(m_iLoginType==0){
		m_loginUtil.setNickName("");
		m_loginUtil.setOpenId("");
		m_loginUtil.setPicUrl("");
		m_cfg = m_app.readUsrCfg(m_loginUtil.getUsr());
	}else{
		m_loginUtil.setUsr(m_appVerInfo.loginUsr());
		m_loginUtil.setPassW(m_appVerInfo.loginPassW());
		m_loginUtil.setVer(m_app.m_szVersion);
		m_loginUtil.setNickName(m_appVerInfo.nickName());
		m_loginUtil.setOpenId(m_appVerInfo.openId());
		m_loginUtil.setPicUrl(m_appVerInfo.pic());
		m_cfg = m_app.readUsrCfg(m_appVerInfo.loginUsr());
	}
	m_app.writeLoginUtil(m_loginUtil);

	// Default zoom is 16 when no value is stored.
	m_fZoomDefault = m_app.getIntVal4Key("defaultZoom", 16);
	if (null == m_cfg) {  // 初始化客户端配置信息
		m_cfg = new appcfg(m_fZoomDefault);
	}
	m_cfg.m_iLoginType = m_appVerInfo.loginTypeId();
	
	if(m_iLoginType==0){
		m_cfg.login_szUsr = m_loginUtil.getUsr();
		m_cfg.login_szPassw = m_loginUtil.getPassW();
		m_cfg.m_szOpenId = "";
		m_cfg.m_szNickName = "";
		m_cfg.m_szPicUrl = "";
	}else{
		m_cfg.login_szUsr = m_appVerInfo.loginUsr();
		m_cfg.login_szPassw = m_appVerInfo.loginPassW();
		m_cfg.m_szOpenId = m_appVerInfo.openId();
		m_cfg.m_szNickName = m_appVerInfo.nickName();
		m_cfg.m_szPicUrl = m_appVerInfo.pic();
	}
	// Without Google services the map is forced to type 1. On first launch the type follows the
	// system language, and otherwise the saved type is kept.
	if(!m_app.m_isGmsAct)m_cfg.m_mapType = 1;
	else if(m_bActivityFirstLaunch){  // 首次登录
		if(Tools.isChineseLang()){
			m_cfg.m_mapType = 1;
		}else{
			m_cfg.m_mapType = 2;
		}
	}
	// The map view is switched only when it differs from the configured type.
	if(m_cfg.m_mapType!=getCurMapViewType())switchMapType(m_cfg.m_mapType, false);

	m_app.writeUsrCfg(m_cfg);

	initPushTag();
}

private void showDlg(int id, String tips){
	super.showDlg(id,
			tips,
			dialogClick,
			getString(R.string.str_edit_one_line_btn_right_ok));
}

/**
 * When from is true, a new server reply is checked and parsed. When false, the already parsed
 * m_appVerInfo is reused.
 */
private void rspHdlrOnLoginFinish(boolean from) {
	Tools.saveFile(Tools.getLogPath() + "login.txt", (m_szResponse
			+ "/n" + new Date(System.currentTimeMillis())
			.toLocaleString()));
	if(from){
		if (m_szResponse.length() == 0) {
			showDlg(804, getString(R.string.str_msgdlg_login_fail));
			return;
		} else if (m_szResponse.contains("404.htm")) {
			showDlg(804, getString(R.string.str_msgdlg_php_not_exist));
			return;
		} else if (m_szResponse.equals("OPT_HTTP_ON_FAILURE")) {
			showDlg(804,
					getString(R.string.str_msgdlg_network_disconnected_server));
			return;
		}
	
		m_appVerInfo.parser(m_szResponse, "apk", this);
		Log.w("AppMain", "m_appVerInfo = " + m_appVerInfo);
	}

	if (m_appVerInfo.enterCode()) {
	
		this.updateInfo();
		// Must run before the device query, because that query reads m_cfg.login_szUsr.
		saveLoginData();
		if(hasNewBmapOffline() || hasNewVersion()){
			m_btn_title_left.setImageResource(R.drawable.btn_title_list_new_tip);
		}else{
			m_btn_title_left.setImageResource(R.drawable.btn_title_list);
		}
		if(m_iLoginType==0){
			toQureyDevList();
		}else{
			// Third-party accounts not yet bound go to account input instead of the device query.
			if(!m_appVerInfo.bind()){
				launchItem(1325, 6, AppInputAccount.class);
			}else{
				toQureyDevList();
			}
		}

	} else {  // 登录失败
		String szMsg = getString(R.string.str_msgdlg_login_fail);
		// Error codes 2 to 4 have specific messages. Any other code shows the generic failure
		// text.
		if (2 == m_appVerInfo.errCode()) {
			szMsg = getString(R.string.str_msgdlg_login_fail_2);
		}else if(3 == m_appVerInfo.errCode()){
			szMsg = getString(R.string.str_msgdlg_login_fail_3);
		}else if(4 == m_appVerInfo.errCode()){
			szMsg = getString(R.string.str_msgdlg_login_fail_4);
		}
		showDlg(804, szMsg);
	}
}

private void updateInfo(){
	Intent intent = new Intent();
	intent.putExtra("power", m_appVerInfo.power());
	intent.setAction("com.ixdevel.tracker.UpdateInfoService");
	// Setting the package makes the service intent explicit, which Android 5.0 and later require
	// for startService.
	intent.setPackage(this.getPackageName());
	this.startService(intent);  	
}

private void rspHdlrOnQureyAllDevFinish() {
	Tools.saveFile(Tools.getLogPath() + "AllDevFinish.json", m_szResponse);
	// The list is emptied and monitoring reset before parsing, so a failed reply leaves an empty
	// list.
	setUsrListData(new ArrayList<trackerUsrGroup>(), 0, "");
	reset4Monitor();

	if ((m_szResponse == null)
			|| (m_szResponse.length() == 0)
			|| ("OPT_HTTP_ON_FAILURE".equals(m_szResponse))) {
		showConfirmDlg(
				801,
				getString(R.string.str_app_main_in_send_timeout),
				dialogClick,
				getString(R.string.network_retry),
				getString(R.string.network_check)
				);
	} else {
		if (m_szResponse.contains("404.htm")) {
			showDlg(801, getString(R.string.str_msgdlg_php_not_exist));
		} else {
			final ArrayList<tracker> remindTracker = new ArrayList<tracker>();
			List<trackerUsrGroup> aryData = trackerUsrGroup.parser(
					m_szResponse,
					remindTracker
					);
			
			// An empty list with bind() true sends the user to device management.
			if (aryData.size() == 0 && m_appVerInfo.bind()){  // 未绑定设备
				launchItem(1320, 6, AppDevManage.class);
			}else{
				if(remindTracker.size()>0){
					// The TimerTask only serves as a Runnable here. The reminder runs on a plain
					// thread after 5000 ms and still runs if the sleep is interrupted.
					new Thread(new TimerTask(){ 
						@Override
						public void run(){ 
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} 

							remindExpire(remindTracker); 
						} 
					}).start(); 
				}
				setUsrListData(aryData, 1, "");
				
				this.m_rcMonitor = m_app.m_db
				.queryRecordMonitor(m_cfg.login_szUsr);
				// Reopen the last monitored device for this user, and fall back to the first valid
				// one when there is no record or it cannot be opened.
				if (!(this.m_rcMonitor != null
						&& toMonitorDid(this.m_rcMonitor.m_szDid, true))) {
					Log.i("AppMain", "----> toMonitorFristVaild()...");
					toMonitorFristVaild();
				}
			}
		}
	}
	// Both calls run on every path, including failed replies.
	setDevlistForSlidingMenuLeft();
	checkNewVersion();
}
	
private void checkNewVersion(){
	if (Build.VERSION.SDK_INT >= 23) {
		int REQUEST_CODE_CONTACT = 2;
		String[] permissions = {
				Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// On API 23 and above, the version check runs here only if storage permission is already
		// granted. Otherwise only the permission request (code 2) is made.
		if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(permissions, REQUEST_CODE_CONTACT);
		}else{
			checkVersion();
		}
	}else{
		checkVersion();
	}
}

private void checkVersion(){
	AppUpdateTool tool = new AppUpdateTool(this); 
	tool.setUpdate(new AppUpdateTool.OnVersionUpdate() {

		@Override
		public void hasNew(boolean b) {
			m_bAppVerNew = b;
			// The tip icon is set only when a new version is found and is never reset here.
			if(m_bAppVerNew){
				m_btn_title_left.setImageResource(R.drawable.btn_title_list_new_tip);
				if(deviceList!=null){
					deviceList.newVersion();
				}
			}		
		}
	});
	tool.startUpdate();
}

private void remindExpire(ArrayList<tracker> remindTracker){
	Log.i("AppMain","remindExpire --> entry");

	// The first tracker with days left and not expired saves the whole list and posts one
	// notification, then stops.
	for(tracker tk : remindTracker){
		if(tk.getExpireDay()>0&&!tk.isExpire()){
			SavePushInfo(remindTracker);
			
			Notification notification = null;
	        NotificationManager notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	        Notification.Builder builder = new Notification.Builder(this);

	        Intent intent = new Intent(this,ExpireRecord.class);
	        PendingIntent pendingIntent=PendingIntent.getActivity(this, 0, intent,
	                      PendingIntent.FLAG_ONE_SHOT);
	        builder.setContentTitle(getString(R.string.str_app_main_remind_expire))
	        .setContentText(getString(R.string.str_app_main_remind_str))
	        .setSmallIcon(R.drawable.ic_launcher)
	        .setContentIntent(pendingIntent);
	        // Below API 16 the list is saved and the flag set, but no notification is posted.
	        if (android.os.Build.VERSION.SDK_INT >= 16) {
	        	notification = builder.build();
		        notification.defaults = Notification.DEFAULT_SOUND;
		        notification.flags = Notification.FLAG_AUTO_CANCEL;
		        // A fixed notification id means a repeated reminder replaces the previous one.
		        notificationManager.notify(R.drawable.ic_launcher,notification);
	        }
	        break;
		}
	}	
}

private void SavePushInfo(ArrayList<tracker> remindTracker){
	try{ 
		FileOutputStream fps = openFileOutput("expire.push",MODE_PRIVATE); 		
		Tools.putSerializable(remindTracker, fps);

		// The read flag is set only if the file write above did not throw.
		m_app.setBoolVal4Key("read_key",true);
	}  
	catch(IOException e){ 
		e.printStackTrace(); 
	} 
}

}
