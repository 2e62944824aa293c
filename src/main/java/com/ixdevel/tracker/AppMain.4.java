package com.ixdevel.tracker;
import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.welveTo.AppBaseFragmentActivity;
import com.baidu.mapapi.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.evraRex.SvrRequestParams;
import com.jalroLix.BaiduApi;
import com.jalroLix.BaiduLocationManager;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.E2lPoint;
import com.jalroLix.googleMapInvoke;
import com.util.AppVerInfo;
import com.util.PlaybackPoint;
import com.util.TrackerRange;
import com.util.appcfg;
import com.util.tracker;
import com.util.trackerMonitor;
import com.util.trackerUsrGroup;
import com.widget.DialogButton;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppMain extends AppBaseFragmentActivity {

	private appcfg		m_cfg;
	private boolean		m_bVerify = false;  	//是否执行过loginVerify

	private ImageView	m_tutorial;

	private BaiduApi m_baiduApi;
	private View m_bMapMarker;
	private LinearLayout m_bMapInfoWnd;

	private googleMapInvoke m_gMapInvoke;
	private Marker m_gMapMarker;
	
	private SvrRequestParams	m_httpRequest;
	
	private AppVerInfo   m_appVerInfo;
	
	private List<trackerUsrGroup>	m_aryUsrData;
	
	private tracker	m_curTracker;
	
	private Button position;
	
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

	private Scene	m_scene;
	
	private int 				m_ePlayBackStatus;
	
	private Timer	m_Timer;
	private TimerTask	m_tTask;
	private int			m_iMessage = 0;			//要发送的消息
	
	private int				m_eSpeedLevel;

	private List<TrackerRange>	m_lstSplitPbRange;
	private List<PlaybackPoint>	m_lstRecordSplit;

	private trackerMonitor	m_lastTm;

	private OnDevListListener 	playbackListener;
	
	private AppDevListFragment deviceList;//左侧菜单侧
	private Fragment splitList;//右侧菜单侧
	
	private int					m_iLoginType;			//登录类型

	private BaiduLocationManager locationManager;
	private Locationlistener Ltlistener;
	
	interface OnDevListListener {
		void toDevList(String szName, boolean isquery);
	}
	
	private void toVerify()
	{
		// toVerifyLoginUtil(false) runs only on the first call. Later calls just keep the flag
		// set.
		if (!m_bVerify) {
			toVerifyLoginUtil(false);
		}
		
		m_bVerify = true;
	}	

	private void toOpenConnectLogin(String szOpenType, String szExtrasInfo, boolean bShowDlg)
	{
		m_scene = Scene.login_verify;
		m_httpRequest.setTimeOut(35);
		m_httpRequest.ahcToLogin("", "", "apk", szOpenType, szExtrasInfo, m_httpRspHdlr);
	}
	
	private void toOpenLoginBindAccount(boolean bShowDlg, String szUsr, String szPassw)
	{
		m_scene = Scene.first_bind;
		// Login type 3 sends "M" and type 2 sends "S". Every other type, including 0, sends "Q".
		String szType = "Q";
		if (3 == m_iLoginType) {
			szType = "M";
		}
		if (2 == m_iLoginType) {
			szType = "S";
		}
		// Both checks throw before any request is sent, so the scene is already first_bind when
		// they fail.
		if (null == m_appVerInfo) throw new IllegalArgumentException("toOpenLoginBindAccount-> (null == m_appVerInfo)");
		if (null == m_appVerInfo.m_openInfo) throw new IllegalArgumentException("toOpenLoginBindAccount-> (null == m_appVerInfo.m_openInfo)");
		m_httpRequest.ahcToOpenBindAccount(m_appVerInfo.m_openInfo.toString(), szType, szUsr, szPassw, m_httpRspHdlr);
	}

	private void toQureyDevList()
	{
		if (null == m_cfg) throw new IllegalArgumentException("toQureyDevList() -> m_cfg no null!");
		Log.w("AppMain", "m_cfg = " + m_cfg);
		m_scene = Scene.qurey_all_dev;
		m_httpRequest.setTimeOut(35);
		m_httpRequest.ahcToGetAllDev(m_cfg.login_szUsr, m_httpRspHdlr);
		// Map type 1 uses the Baidu zoom level. Any other type uses the Google one.
		if (1 == m_cfg.m_mapType) {
			m_baiduApi.setZoomLevel(m_cfg.m_fZoomBaidu);
		} else {
			m_gMapInvoke.setZoomLevel(m_cfg.m_fZoomGoogle);
		}
	}
	
	private void toQureyCurUsrTracker()
	{
		if (null != m_curTracker) {
			m_scene = Scene.monitor;
			m_httpRequest.setTimeOut(30);
			m_httpRequest.ahcToQueryTrack(m_curTracker.did(), m_httpRspHdlr);
		}	
	}
	
	private void showTutorial(boolean bShow, final int backgroundResId) {
		if (bShow) {
			m_tutorial.setKeepScreenOn(true);
			m_tutorial.setVisibility(View.VISIBLE);
			m_tutorial.setTag(backgroundResId);
			m_tutorial.setBackgroundResource(backgroundResId);
		} else {
			m_tutorial.setKeepScreenOn(false);
			m_tutorial.setVisibility(View.GONE);
		}
	}

	private void stopTimer() {
		if (m_tTask != null) {
			m_tTask.cancel();
			m_tTask = null;
		}

		if (m_Timer != null) {
			m_Timer.cancel();
			m_Timer = null;
		}
		m_iMessage = 0;
	}

	private void startMonitor() {
		// The refresh rate is stored in seconds (default 30) and multiplied by 1000L so the period
		// is a long in milliseconds, e.g. 30 gives 30000 ms. The first tick comes after 500 ms.
		startTimer(772, 500, m_app.getIntVal4Key("refreshRate", 30) * 1000L);
	}

	private void startTimer(int iMsg, long delay, long period) {
		// Stopping first keeps at most one timer alive. A cancelled java.util.Timer cannot be
		// scheduled again, so a new one is built below.
		stopTimer();
		m_iMessage = iMsg;
		Log.i("testMonitor", "stratTimer() --> delay = " + delay + " , period = " + period);
		// The task runs on the Timer thread and only posts m_iMessage to m_handler, so the work
		// happens on the handler's thread. It reads m_iMessage at each run, and stopTimer resets
		// it to 0.
		m_tTask = new TimerTask() {

			@Override
			public void run() {
				Log.i("testMonitor", "m_tTask.run() --> " + (m_handler == null ? "m_handler = null" : "m_handler != null"));
				Message message = m_handler.obtainMessage();
				message.what = m_iMessage;
				m_handler.sendMessage(message);
			}
		};
		m_Timer = new Timer("AppMain");
		m_Timer.schedule(m_tTask, delay, period);
	}
	
	private void setDevlistForSlidingMenuLeft() {
		FragmentTransaction fT = getSupportFragmentManager().beginTransaction();
		deviceList = AppDevListFragment.newInstance(null);
		fT.replace(R.id.id_lv_left_menu, deviceList);
		// Allowing state loss avoids an exception if this runs after the activity state is saved.
		// In that case the change may not survive a restore.
		fT.commitAllowingStateLoss();
	}
	
	public void setDevListener(OnDevListListener listener, String tag) {
		// Only the playback split list may register. Listeners with other tags are ignored.
		if(AppFragmentPlaybackSplitList.TAG.equals(tag)) {
			playbackListener = listener;
		}
	}

	private void setSecondarySlidingMenu(Fragment fragment) {
		Log.w("AppMain", "setSecondarySlidingMenu() -> Entry");
		FragmentTransaction fT = getSupportFragmentManager().beginTransaction();
		fT.replace(R.id.id_lv_right_menu, fragment);
		fT.commitAllowingStateLoss();
		Log.w("AppMain", "setSecondarySlidingMenu() -> Exit");
	}
	private void showPlaySplitList(boolean isquery) {
		Log.i("AppMain", "entrt --> showPlaySplitList and value = " + isquery);
		m_ePlayBackStatus = 2;
		position.setBackgroundResource(R.drawable.btn_map_playback_bar_play);
		// The split-list fragment is created and attached once, then reused on later calls.
		if (splitList == null) {
			Log.i("AppMain", "new --> AppFragmentPlaybackSplitList");
			splitList = new AppFragmentPlaybackSplitList();
			setSecondarySlidingMenu(splitList);
		}
		openMenu(Gravity.END);
		// The listener stays null until a fragment registers through setDevListener with the
		// split-list tag, so the first open may not forward the query.
		if (playbackListener != null) {
			Log.i("AppMain", "invoking --> AppMain To AppFragmentPlaybackSplitList");
			playbackListener.toDevList(AppFragmentPlaybackSplitList.TAG, isquery);
		}
		Log.i("AppMain", "exit --> showPlaySplitList");
	}
	
	private void procOnClickTitleRight()
	{
		if (null == m_aryUsrData) return;
		
		if (m_appVerInfo.enterCode() && (null != m_cfg)) {
			if (0 == m_aryUsrData.size()) {
				if (!m_appVerInfo.bind() && (0 != m_iLoginType)) {
					launchItem(1326, 6, AppInputAccount.class);
				}
				else {
					launchItem(1320, 6, AppDevManage.class);
				}
			} else {
				launchItem(1303, 6, AppMoreInfoTab.class);
			}
		} else {
			toVerifyLoginUtil(true);
		}			
	}

	private void titleLeftPress()
	{
		if (m_appVerInfo.enterCode() && (null != m_aryUsrData)) {
			// While a playback record is loaded, the left title button leaves playback instead of
			// opening the device menu.
			if ((null != m_lstRecordSplit) && (m_lstRecordSplit.size() > 0)) {
				btnPlaybackBar2Monitor();
			}else {
				if (!m_appVerInfo.bind() && (0 != m_iLoginType)) {
					launchItem(1326, 6, AppInputAccount.class);
				}
				else {
					openMenu(Gravity.START);
				}
			}
		} else {
			toVerifyLoginUtil(true);
		}			
	}
	
	private void setPlaybackSpeedLevel() {
		List<String> speed = new ArrayList<String>();
		speed.add(getString(R.string.playback_speed_slow));
		speed.add(getString(R.string.playback_speed_normal));
		speed.add(getString(R.string.playback_speed_fast));
		int curSpeed = 1;
		// This reverses the mapping in setSpeed: 200 is index 2 (fast), 400 is index 1 (normal),
		// 1000 is index 0 (slow). Any other value leaves normal selected.
		switch (m_eSpeedLevel)
		{
			case 200:
				curSpeed = 2;
				break;
			case 400:
				curSpeed = 1;
				break;
			case 1000:
				curSpeed = 0;
				break;
		}
		DialogButton speedSet = new DialogButton(AppMain.this, speed, curSpeed);
		speedSet.setTitle(getString(R.string.playback_select_speed_title));
		speedSet.setId(3);
		speedSet.setItemClickListener(itemClickListener);
		speedSet.show();
	}
	
	private void setSpeed(int speedLevel) {
		// -1 means no item was chosen. An index outside 0..2 leaves the current level unchanged
		// but still restarts a running playback.
		if (speedLevel == -1)  return;

		switch (speedLevel)
		{
			case 0:m_eSpeedLevel = 1000;break;
			case 1:m_eSpeedLevel = 400;break;				
			case 2:m_eSpeedLevel = 200;break;					
		}						
		if (1 == m_ePlayBackStatus) { //暂停状态不自动恢复回放
			playBackStartTimer();
		}
	}
	
	private void bottomRightPress()
	{
		// The same button sets the speed during playback and starts a new playback otherwise.
		if ((null != m_lstRecordSplit) && (m_lstRecordSplit.size() > 0)) {
			setPlaybackSpeedLevel();
		} else {
			if (m_curTracker != null) {
				if (m_curTracker.isExpire()) {
					showErrDlg(getString(R.string.str_msg_dlg_expire));
				} else {
					stopShimmer();
					launchPlaybackDurationPickerDialog();
				}					
			}			
		}
	}
	
	private void bottomLeftPress()
	{
		if (Scene.playback == m_scene) {
			btnPlaybackBarPlayPause();
		} else {
			switchPhoneOrDevice();
		}
	}
	
	private void procOnClickListener(View v) {
		switch (v.getId()) {
		
		case R.id.app_main_btn_title_right:
		{
			procOnClickTitleRight();
		}
		break;
		
		case R.id.app_main_btn_title_left://title左按钮
		{
			titleLeftPress();
		}
		break;
		
		case R.id.app_main_tutorial_image_view:
		{
			// The tutorial goes through three pages in order: navi, then toggle, then playback. A
			// tap on the last page hides it and runs the one-time verify.
			if (R.drawable.tutorial_app_navi == (Integer)(m_tutorial.getTag())) {
				showTutorial(true, R.drawable.tutorial_app_toggle);
			}
			else if (R.drawable.tutorial_app_toggle == (Integer)(m_tutorial.getTag())) {
				showTutorial(true, R.drawable.tutorial_app_playback);
			} else {
				showTutorial(false, 0);
				toVerify();
			}
		}
		break;
		
		case R.id.app_map_view_btn_navi:
		{
			if ((null != m_lastTm) && (m_curTracker != null)) {
				if (m_curTracker.isExpire()) {
					showErrDlg(getString(R.string.str_msg_dlg_expire));
				}
				else {
					ArrayList<String>m_naviApp = getNaviApp();
					// With no navigation app installed, one download entry is added, labelled for
					// the current map type. proNavi4ExtterApp matches these exact strings.
					if (0 == m_naviApp.size()) {
						if (  1 == getCurMapViewType() )  { //百度地图					
							m_naviApp.add( "百度地图（需下载）");
						}
						else {
							m_naviApp.add( "Google Map(Download)");
						}
					}
					DialogButton button = new DialogButton(AppMain.this, m_naviApp);
					button.setItemClickListener(itemClickListener);
					button.setTitle(getString(R.string.choose_app_navi));
					button.setId(1);
					button.show();
				}	
			}						
		}
		break;

		case R.id.app_map_btn_status_monitor://监视---回放
		{
			bottomRightPress();
		}
		break;
				

		case R.id.app_map_view_bt_zoom_up:
		{
			btnZoomIn();
		}
		break;

		case R.id.app_map_view_bt_zoom_down:
		{
			btnZoomOut();
		}
		break;

		case R.id.show_playback_split:
		{
			if(m_lstSplitPbRange == null || m_lstSplitPbRange.size () == 0) {
				showErrDlg(getString(R.string.str_msgdlg_playback_data_null));
				break;
			}
			showPlaySplitList(false);
		}
		break;
		case R.id.app_map_view_btn_my_location:
		{
			bottomLeftPress();
		}
		break;
		case R.id.map_marker_view_layout:
		{
			showBmapInfo();
		}
		break;
		case R.id.map_overlay_popup_title_btn_detail:
		{
			if (m_scene != Scene.playback) {
				launchItem(1303, 6, AppMoreInfoTab.class);
			}
		}
		break;
		case R.id.to_setting_model:
		{
			// The setting page opens only when isOnline() returns the string "1".
			if("1".equals(m_lastTm.isOnline())) {
				launchItem(1348, 6, AppDevTrace.class);
			}else {
				showTipDlg(getString(R.string.str_app_fragment_info_tab_opt_offline_tip));
			}
		}
		break;
		}
	}

	/**
	 * 在设备位置与手机位置之间切换地图中心
	 */
	private void switchPhoneOrDevice()
	{
		if (null == m_curTracker) return;

		if (m_curTracker.isExpire()) {
			showErrDlg(getString(R.string.str_msg_dlg_expire));
			return;
		}
		if ((null != m_lastTm) && (null != Ltlistener)) {
			LatLng b_latLng = new LatLng(m_lastTm.bLatF(), m_lastTm.bLngF());
			com.google.android.gms.maps.model.LatLng g_latlng = new com.google.android.gms.maps.model.LatLng(m_lastTm.gLatF(), m_lastTm.gLngF());
			// The tag on the position button records which point is in focus: the device or the
			// phone.
			if (getString(R.string.device).equals(position.getTag().toString())) {
				//设备已在可视范围内则切到手机，否则先移到设备
				if ((1 == getCurMapViewType() && m_baiduApi.isPointInMapView(b_latLng))
						|| (2 == getCurMapViewType() && m_gMapInvoke.isInMap(g_latlng))) {
					updateTitleCenter(getString(R.string.str_app_main_title_my_position));
					position.setBackgroundResource(R.drawable.my_phone_location);
					position.setTag(getString(R.string.phone));
					pan2PhoneCenter();
				} else if (1 == getCurMapViewType()) {
					pan2BmapCenter(b_latLng);
				} else {
					pan2GmapCenter();
				}
			} else if ((null != Ltlistener.getE2lp())
					&& ((1 == getCurMapViewType() && m_baiduApi.isPointInMapView(Ltlistener.getE2lp().point4Baidu()))
					|| (2 == getCurMapViewType() && m_gMapInvoke.isInMap(Ltlistener.getE2lp().point4Google())))) {
				phoneToDevice();
				if (1 == getCurMapViewType()) {
					m_baiduApi.pan2(b_latLng);
				} else {
					pan2GmapCenter();
				}
			} else {
				pan2PhoneCenter();
			}
		}
		// This runs even when no monitor data or location listener exists, so the info window
		// follows the current tag.
		showSomeoneInfo(position.getTag().toString());
	}

	private void phoneToDevice() {
		if (null != m_curTracker) {
			updateTitleCenter(m_curTracker.name());//当前用户名称
		}
		if(position != null) {
			position.setBackgroundResource(R.drawable.btn_map_my_location);
			position.setTag(getString(R.string.device));
		}
	}

	private void position() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int positionPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if(positionPermission != PackageManager.PERMISSION_GRANTED){
                // Request code 1 is handled in onRequestPermissionsResult, which starts
                // positioning if the user grants access.
                requestPermissions(new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
                
            }else{
                locationManager.startPosition();//开始定位
            }
        }else{
            locationManager.startPosition();
        }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			// An empty result array means the request was cancelled, and it is treated as a
			// denial.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				locationManager.startPosition();
				
			}
			break;
		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				checkVersion();
			}
			break;		

		default:
			break;
		}
	}
	
    private void showSomeoneInfo(String	tag){
		if(1 == getCurMapViewType()) {//百度地图
			if(m_bMapMarker != null && Ltlistener.phoneMarker != null) {
				// Both info windows are hidden first so that only the one for the tagged target is
				// shown.
				m_bMapInfoWnd.setVisibility(View.GONE);
				Ltlistener.phoneInfoWnd.setVisibility(View.GONE);
				if(getString(R.string.device).equals(tag)) {
					m_bMapInfoWnd.setVisibility(View.VISIBLE);
				}else {
					Ltlistener.toggleInfo();
				}
			}
		}else {//谷歌地图
			if(m_gMapMarker != null && Ltlistener.google_marker != null) {
				m_gMapMarker.hideInfoWindow();
				Ltlistener.google_marker.hideInfoWindow();
				if(getString(R.string.device).equals(tag)) {
					m_gMapInvoke.setInfoWindow(new GoogleMapInfoWnd(false));
					m_gMapMarker.showInfoWindow();
					setElectricity();
				}else {
					stopShimmer();
					Ltlistener.initGgMyPosition();
				}
				 
			}
		}
	}

	/**
	 * 调用外部地图应用从手机位置导航到设备位置，未安装时跳转到应用市场
	 */
	private void proNavi4ExtterApp(Object o)
	{
		if (null == m_lastTm) return;

		E2lPoint point_end = new E2lPoint(m_lastTm.bLatF(), m_lastTm.bLngF());
		E2lPoint point_start = Ltlistener.getE2lp();
		Intent intent = null;
		// The cases match the labels shown in the navigation dialog exactly, including the
		// full-width parentheses. An unmatched label launches nothing.
		switch (o.toString()) {
		case "百度地图":
		{
			LatLng end_bd = point_end.point4Baidu();
			LatLng start_bd = point_start.point4Baidu();
			try {
				intent = Intent.getIntent("intent://map/direction?origin=latlng:" + start_bd.latitude + ","
						+ start_bd.longitude + "|name:我的位置&destination=latlng:"
						+ end_bd.latitude + "," + end_bd.longitude
						+ "|name:设备位置&mode=driving&src=yourCompany|yourApp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			} catch (URISyntaxException e) {
				// When parsing fails, intent stays null and nothing is launched.
				e.printStackTrace();
			}
		}
		break;
		case "高德地图":
		{
			//高德使用国测局坐标
			com.google.android.gms.maps.model.LatLng end_gd = E2MxGeographic.mx_bd2gcj(point_end).point4Google();
			com.google.android.gms.maps.model.LatLng start_gd = E2MxGeographic.mx_bd2gcj(point_start).point4Google();
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			String uri = "androidamap://route?sourceApplication=sampleApp&slat=" + start_gd.latitude + "&slon="
					+ start_gd.longitude + "&sname=我的位置&dlat=" + end_gd.latitude
					+ "&dlon=" + end_gd.longitude + "&dname=设备位置&dev=0&m=0&t=2";
			intent.setData(Uri.parse(uri));
			intent.setPackage("com.autonavi.minimap");
		}
		break;
		case "Google Map":
		{
			com.google.android.gms.maps.model.LatLng end_gg = point_end.point4Google();
			com.google.android.gms.maps.model.LatLng start_gg = point_start.point4Google();
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://ditu.google.cn/maps?f=d&source=s_d&saddr=" + start_gg.latitude + ","
							+ start_gg.longitude + "&daddr=" + end_gg.latitude + "," + end_gg.longitude));
			intent.addFlags(0);
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		}
		break;
		case "百度地图（需下载）":
		case "Google Map(Download)":
		{
			String uri = "market://details?id=";
			// The market target follows the current map type, not the label that was chosen.
			if (1 == getCurMapViewType()) {
				uri = uri + "com.baidu.BaiduMap";
			} else {
				uri = uri + "com.google.android.apps.maps";
			}
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		break;
		default:
		break;
		}

		if (null != intent) {
			try {
				startActivity(intent);
				overridePendingTransition(R.anim.push_bottom_in, R.anim.stay_limo);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.unfind_market, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
