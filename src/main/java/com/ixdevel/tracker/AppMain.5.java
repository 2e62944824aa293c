package com.ixdevel.tracker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.welveTo.AppBaseFragmentActivity;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.evraRex.SvrRequestParams;
import com.jalroLix.BaiduApi;
import com.jalroLix.googleMapInvoke;
import com.taltarex.contxt;
import com.tencent.tauth.Tencent;
import com.util.AppVerInfo;
import com.util.CmdEntity;
import com.util.DevFunSet;
import com.util.PlaybackPoint;
import com.util.RecordMonitor;
import com.util.TrackerRange;
import com.util.appcfg;
import com.util.timeConversion;
import com.util.tracker;
import com.util.trackerMonitor;
import com.util.trackerUsrGroup;
import com.widget.DialogButton;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppMain extends AppBaseFragmentActivity {
	public enum Scene {
		none, launch, login_input, login_verify, qurey_all_dev, monitor, playback, first_bind, setting_bind,
	};

	/**
	 * Lists map apps that are installed, in the order the package manager returns them, each at
	 * most once.
	 */
	public ArrayList<String> getNaviApp() {
		PackageManager pckMan = getPackageManager();
		ArrayList<String> items = new ArrayList<String>();
		List<PackageInfo> packageInfo = pckMan.getInstalledPackages(0);
		for (PackageInfo pInfo : packageInfo) {
			if ("com.baidu.BaiduMap".equals(pInfo.packageName)) {
				items.add("百度地图");
			}
			if ("com.autonavi.minimap".equals(pInfo.packageName)) {
				items.add("高德地图");
			}
			if ("com.google.android.apps.maps".equals(pInfo.packageName)) {
				items.add("Google Map");
			}

		}
		return items;
	}

	public void exitApp() {
		// Login type 1 is the QQ login and also needs the Tencent logout.
		if (1 == m_iLoginType) {
			m_tencent.logout(this);
		}
		m_app.finishActivity();
	}

	public List<trackerUsrGroup> getUsrListData() {
		return m_aryUsrData;
	}

	public void updateUsrListData(List<trackerUsrGroup> data) {
		m_aryUsrData = data;
	}

	public void setUsrListData(List<trackerUsrGroup> data, int iFun, String szProtocol) {
		Log.w("AppMain", "setUsrListData(" + iFun + ") -> Entry");
		updateUsrListData(data);
		displayMapTool4Func(iFun, szProtocol);
		Log.w("AppMain", "setUsrListData(" + iFun + ") -> Exit");
	}

	public MKOfflineMap getMKOfflineMapObj() {
		return m_BMapOffline;
	}

	public void resetMKOfflineMapListener(MKOfflineMapListener listener) {
		m_BMapOffline.init(listener);
	}

	/**
	 * The listener must be registered by init before importOfflineData runs.
	 */
	public void initMKOfflineMapListener() {
		resetMKOfflineMapListener(m_mKOfflineMapListener);
		m_BMapOffline.importOfflineData(false);
	}

	public List<MKOLSearchRecord> getBmapOfflineCityList(boolean brefresh) {
		if (brefresh) {
			refreshBmapOfflineInfo();
		}
		return m_Bmap_OfflineCityList;
	}

	public List<MKOLSearchRecord> getBmapHotCityList(boolean brefresh) {
		if (brefresh) {
			refreshBmapOfflineInfo();
		}
		return m_Bmap_HotCityList;
	}

	public List<MKOLUpdateElement> getBmapAllUpdateInfo(boolean brefresh) {
		if (brefresh) {
			refreshBmapOfflineInfo();
		}
		return m_Bmap_AllUpdateInfo;
	}

	private void refreshBmapOfflineInfo() {
		// Without an offline map object, the lists from the last refresh are kept.
		if (m_BMapOffline != null) {
			m_Bmap_OfflineCityList = m_BMapOffline.getOfflineCityList();
			m_Bmap_HotCityList = m_BMapOffline.getHotCityList();
			m_Bmap_AllUpdateInfo = m_BMapOffline.getAllUpdateInfo();
		}
	}

	/**
	 * Refreshes the offline data first; a null update list counts as no update.
	 */
	public boolean hasNewBmapOffline() {
		Boolean bRet = false;

		List<MKOLUpdateElement> updatelst = getBmapAllUpdateInfo(true);
		if (updatelst != null) {
			for (int index = 0; index < updatelst.size(); index++) {
				if (updatelst.get(index).update) {
					bRet = true;
					break;
				}
			}
		}

		return bRet;
	}

	public boolean hasNewVersion() {
		return m_bAppVerNew;
	}

	private final MKOfflineMapListener m_mKOfflineMapListener = new MKOfflineMapListener() {

		@Override
		public void onGetOfflineMapState(int type, int state) {
			Log.w("AppMain", "onGetOfflineMapState(" + type + ", " + state + ")");
			switch (type) {
			default:
				return;
			}
		}

	};

	/**
	 * Returns 1 for the Baidu view, 2 for the Google view, 0 for any other child.
	 */
	private int getCurMapViewType() {
		View vv = m_viewFlipper.getCurrentView();

		return (vv.getId() == R.id.app_main_view_flipper_sub_rl_google) ? 2
				: ((vv.getId() == R.id.app_main_view_flipper_sub_rl_baidu) ? (1) : (0));
	}

	/**
	 * Without GMS the request is forced to Baidu (1). Flipper child 0 is the Baidu view and child
	 * 1 the Google view.
	 */
	private boolean switchMapType(int mapT, boolean resetZoom) {
		boolean bRet = false;
		if (!m_app.m_isGmsAct) {
			mapT = 1;
		}

		if (getCurMapViewType() == mapT) {
			bRet = true;
		} else if (1 == mapT) {
			m_viewFlipper.setDisplayedChild(0);
			bRet = true;
			if (resetZoom) {
				m_baiduApi.setZoomLevel(m_cfg.m_fZoomBaidu);
			}
		} else if (m_app.m_isGmsAct) {
			m_viewFlipper.setDisplayedChild(1);
			if (resetZoom) {
				m_gMapInvoke.setZoomLevel(m_cfg.m_fZoomGoogle);
			}
		}
		return bRet;
	}

	public void OnSetMapType(int mapT) {

		switchMapType(mapT, true);
		if (Scene.monitor == m_scene) {
			// Copies the monitor ids into the playback ids so the rebuild in
			// btnPlaybackBar2Monitor returns to the same device.
			m_iCurPlayBackGroupId = m_iCurMonitorGroupId;
			m_iCurPlayBackChildId = m_iCurMonitorChildId;
			btnPlaybackBar2Monitor();
		} else if (Scene.playback == m_scene) {
			btnMonitorBar2Playback();
		}
	}

	public appcfg getAppcfg() {
		return m_cfg;
	}

	public void saveAppCfg(appcfg cfg) {
		m_cfg = cfg;
		m_app.writeUsrCfg(m_cfg);
	}

	public AppVerInfo getAppVerInfo() {
		return m_appVerInfo;
	}

	public int getCurMonitorGroupId() {
		return m_iCurMonitorGroupId;
	}

	public int getCurMonitorChildId() {
		return m_iCurMonitorChildId;
	}

	public int getCurPlayBackGroupId() {
		return m_iCurPlayBackGroupId;
	}

	public int getCurPlayBackChildId() {
		return m_iCurPlayBackChildId;
	}

	public List<TrackerRange> getPbSplitRange() {
		return m_lstSplitPbRange;
	}

	public Scene getMainScene() {
		return m_scene;
	}
	
	public String getM_szDurationFrom() {
		return m_szDurationFrom;
	}

	public String getM_szDurationTo() {
		return m_szDurationTo;
	}

	public void launchItem(int requestCode, int from, Class<?> cls) {
		Log.i("AppMain", "launchItem --> entry");
		Intent intent = new Intent(this, cls);
		Bundle bundle;

		// Request 1325 starts from an empty bundle instead of the current user's data.
		if (requestCode == 1325) {
			bundle = new Bundle();
		} else {
			bundle = getCurUsrBundle();
		}

		bundle.putInt("from", from);

		bundle.putInt("tabId", 0);
		bundle.putString("openNickName", m_appVerInfo.nickName());
		bundle.putInt("user_power", m_appVerInfo.power());
		// isExpire is added only while a device is selected.
		if (m_curTracker != null) {
			bundle.putBoolean("isExpire", m_curTracker.isExpire());
		}

		intent.putExtras(bundle);
		toIntent(intent, true, requestCode, true);

		Log.i("AppMain", "launchItem --> exit");
	}

	public void toMonitor(int iGroupId, int iChildId, boolean isPanTo) {
		Log.w("AppMain", "toMonitor(" + iGroupId + ", " + iChildId + ") -> Entry");

		position.setTag(getString(R.string.device));
		position.setBackgroundResource(R.drawable.btn_map_my_location);
		m_lastTm = null;
		stopShimmer();
		// With no device list loaded yet, the list is queried again instead of monitoring.
		if (m_aryUsrData == null) {
			toQureyDevList();
		} else {
			tracker tr = m_aryUsrData.get(iGroupId).usr(iChildId);
			if (tr == null) {
				throw new IllegalArgumentException("'tracker' for toMonitor(tracker tr) no null!");
			}

			updateTitleCenter(tr.name());
			m_httpRequest.cancelRequests(); // 终止队列中的request
			// Coming back from playback keeps the trace countdown state; any other entry resets
			// it.
			if (m_scene != Scene.playback) {
				tracks = 0;
				countdown = "";
				k30Frist = true;
				if (model_status != null) {
					model_status.setVisibility(View.GONE);
				}

			}
			m_iCurMonitorGroupId = iGroupId;
			m_iCurMonitorChildId = iChildId;
			// A monitor record is stored only when the device changes. btnPlaybackBar2Monitor
			// clears m_curTracker first, so returning from playback always stores one.
			if (tr != m_curTracker) {
				m_rcMonitor = new RecordMonitor();
				m_rcMonitor.m_szUsr = m_cfg.login_szUsr;
				m_rcMonitor.m_szDid = m_aryUsrData.get(m_iCurMonitorGroupId).usr(m_iCurMonitorChildId).did();
				m_app.m_db.addRecordMonitor(m_rcMonitor);
			}

			reset4Monitor();
			m_curTracker = tr;
			// If the function JSON fails to parse, the previous m_curDevFunSet stays in use.
			try {
				m_curDevFunSet = new DevFunSet(JSON.parseObject(m_curTracker.modelFuntion()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			displayMapTool4Func(1, tr.protocol());

			// An expired device only gets its marker cleared; monitoring is not started.
			if (m_curTracker.isExpire()) {
				if (1 == getCurMapViewType()) {
					addMarker2Bmap(null);
				} else {
					addMarker2GoogleMap(null, false);
				}
			} else {
				if (Scene.playback == m_scene) {
					m_scene = Scene.monitor;
					reset4Monitor();
					showLastPoint();
				}
				// k30设备第一次展示
				if (k30Frist && m_curDevFunSet != null && (m_curDevFunSet.m_bk30 || "16".equals(m_curTracker.modelId()))
						&& m_curTracker.status().equals("1") && m_curTracker != null
						&& m_curTracker.permission()) {
					// Drops a pending AppDevTrace command for this device before queryTrace. The
					// break right after remove keeps the loop from going on over the changed list.
					for (CmdEntity entity : m_app.getListCmd()) {
						if ("AppDevTrace".equals(entity.getType()) && entity.getImei().equals(m_curTracker.did())) {
							m_app.getListCmd().remove(entity);
							break;
						}
					}
					k30Frist = false;
					queryTrace();
				} else {
					k30Frist = false;
				}
				if (isPanTo) {
					trackerMonitor last = new trackerMonitor(m_curTracker);
					// Pans only when the stored last position is valid.
					if (!last.isInvalid()) {
						if (1 == getCurMapViewType()) {
							rspHdlrOnSuccessMonitorBaiduPosition(last);
						} else {
							m_scene = Scene.monitor;
							rspHdlrOnSuccessMonitorGooglePosition(last);
						}
					}
				}
				startMonitor();
				Log.w("AppMain", "m_curTracker = " + m_curTracker);
			}
		}

		Log.w("AppMain", "toMonitor() -> Exit");
	}

	private void toMonitorFristVaild() {
		int ig = 0;
		for (ig = 0; ig < m_aryUsrData.size(); ig++) {
			if (m_aryUsrData.get(ig).usrSize() == 0) {
				continue;
			}
			if (!contxt.strIsAllSubStr(m_aryUsrData.get(ig).usr(0).did(), "0")
					&& (!contxt.strIsAllSubStr(m_aryUsrData.get(ig).usr(0).name(), "_empty"))) {
				m_rcMonitor = new RecordMonitor();
				m_iCurMonitorGroupId = ig;
				m_iCurMonitorChildId = 0;
				m_rcMonitor.m_szUsr = m_cfg.login_szUsr;
				m_rcMonitor.m_szDid = m_aryUsrData.get(m_iCurMonitorGroupId).usr(m_iCurMonitorChildId).did();
				m_app.m_db.addRecordMonitor(m_rcMonitor);
				toMonitor(m_iCurMonitorGroupId, m_iCurMonitorChildId, true);
			}
		}
	}

	/**
	 * Case-insensitive did match; returns false and leaves the current selection unchanged when
	 * nothing matches.
	 */
	private boolean toMonitorDid(String szDid, boolean isPanTo) {
		int ig = 0, ic = 0;
		boolean bDid = false;
		for (ig = 0; ig < m_aryUsrData.size(); ig++) {
			for (ic = 0; ic < m_aryUsrData.get(ig).usrSize(); ic++) {
				if (szDid.equalsIgnoreCase(m_aryUsrData.get(ig).usr(ic).did())) {
					m_iCurMonitorGroupId = ig;
					m_iCurMonitorChildId = ic;
					toMonitor(m_iCurMonitorGroupId, m_iCurMonitorChildId, isPanTo);
					bDid = true;
					// Pushing both counters to the size, together with the break, ends both loops,
					// so only the first matching did is monitored.
					ig = (ic = m_aryUsrData.size());
					break;
				}
			}
		}

		return bDid;
	}

	private void toMonitorReFocus() {
		Log.w("AppMain", "toMonitorReFocus() -> Entry");
		phoneToDevice();
		m_httpRequest.cancelRequests(); // 终止队列中的request
		reset4Monitor();
		m_lastTm = null;
		startMonitor();
		Log.w("AppMain", "toMonitorReFocus() -> Exit");
	}

	public void toPlayBackQuery() {
		// An expired device cannot be played back and goes back to monitoring.
		if (m_curTracker.isExpire()) {
			m_scene = Scene.monitor;
			btnPlaybackBar2Monitor();
		} 
		else {
			playbackListener = null;
			m_lstSplitPbRange = null;
			splitList = null;
			// -1 means no split block is chosen yet; btnPlaybackBarPlayPause then shows the split
			// list.
			m_iPlayBackBlockId = -1;
			if (isPlaybackValid()) {
				try {
					m_curDevFunSet = new DevFunSet(JSON.parseObject(m_curTracker.modelFuntion()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Playback queries get a 35 timeout.
				m_httpRequest.setTimeOut(35);
				m_httpRequest.ahcToQueryPlayBack(m_curTracker.did(), m_szDurationFrom, m_szDurationTo, m_httpRspHdlr);
			}
		}
	}

	/**
	 * Checks that the playback ids are still in range of the user list and that both duration
	 * strings are in the 19-character format from durationTime.
	 */
	private boolean isPlaybackValid() {
		boolean bRet = false;
		if (m_aryUsrData.size() <= m_iCurPlayBackGroupId
				|| m_aryUsrData.get(m_iCurPlayBackGroupId).usrSize() <= m_iCurPlayBackChildId) {
			showErrDlg(getString(R.string.str_app_main_playback_msg_invalid_id));
		} else if (19 != m_szDurationFrom.length() || 19 != m_szDurationTo.length()) {
			showErrDlg(getString(R.string.str_app_main_playback_msg_invalid_duration));
		} else {
			bRet = true;
		}
		return bRet;
	}

	private void btnMonitorBar2Playback() {
		m_map_playback_seekBar.setEnabled(false);
		m_map_playback_seekBar.setProgress(0);
		if (1 == m_cfg.m_mapType) {
			resetBmap();
		} else {
			resetGmap();
		}
	}

	private void showLastPoint() {
		if (m_lastTm != null) {
			if (1 == getCurMapViewType()) {
				rspHdlrOnSuccessMonitorBaiduPosition(m_lastTm);
			} else {
				rspHdlrOnSuccessMonitorGooglePosition(m_lastTm);
			}
		}
	}

	private void btnPlaybackBar2Monitor() {
		// Replaces the request object, so the old one's queued responses are dropped rather than
		// cancelled one by one.
		m_httpRequest = new SvrRequestParams(this);
		stopTimer();
		m_curTracker = null;
		m_lstSplitPbRange = null;
		m_lstRecordSplit = null;
		playbackListener = null;
		m_pbmode = 0;
		playBackDoPlayPause(0);
		// Returns to the device that was being played back; callers must set the playback ids
		// first.
		toMonitor(m_iCurPlayBackGroupId, m_iCurPlayBackChildId, false);
	}

	@SuppressLint("SimpleDateFormat")
	private void onPlaybackDurationMenuItemClick(int menuIndex) {
		if (3 != menuIndex) {
			// Copies the monitor ids into the playback ids and sets the playback scene before the
			// query is sent.
			startPlayback();

			durationTime(menuIndex);
			Log.w("AppMain", "Locale: " + m_szDurationFrom + " -> " + m_szDurationTo);
			// The query takes UTC, so both local times are converted before toPlayBackQuery.
			m_szDurationTo = m_tCov.parseLocaleTime2Uct(m_szDurationTo);
			m_szDurationFrom = m_tCov.parseLocaleTime2Uct(m_szDurationFrom);
			toPlayBackQuery();
			Log.w("AppMain", "Uct: " + m_szDurationFrom + " -> " + m_szDurationTo);
		} else {
			toIntent(new Intent(this, OptActPlayBackDurationSelector.class), true,
					1281, false);
		}

	}

	private void startPlayback() {
		stopTimer();
		m_httpRequest.cancelRequests();

		m_iCurPlayBackGroupId = m_iCurMonitorGroupId;
		m_iCurPlayBackChildId = m_iCurMonitorChildId;
		m_scene = Scene.playback;

	}

	/**
	 * Fills both duration strings for a day offset: 0 is today up to now, 1 yesterday, 2 the day
	 * before. At 14:30:15 with day=1, From is yesterday 00:00:00 and To is yesterday 23:59:59 (the
	 * extra 1000 ms stops it at the last second of that day). The output is always 19 characters,
	 * the length isPlaybackValid demands.
	 */
	private void durationTime(int day) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long durationTo = 0;
		long durationFrom = 0;
		Calendar cr = Calendar.getInstance();
		long mill_day = day * 1000L * 60 * 60 * 24;
		long mill_hour = cr.get(Calendar.HOUR_OF_DAY) * 1000L * 60 * 60;
		long mill_minu = cr.get(Calendar.MINUTE) * 60L * 1000;
		long mill_seco = cr.get(Calendar.SECOND) * 1000L;
		if (day == 0) {
			durationTo = cr.getTimeInMillis();

		} else {

			// The offset is one day less than From's, so To lands in the same day as From.
			durationTo = cr.getTimeInMillis() - (mill_day - 1000L * 60 * 60 * 24) - mill_hour - mill_minu - mill_seco
					- 1000L;
		}
		durationFrom = cr.getTimeInMillis() - mill_day - mill_hour - mill_minu - mill_seco;
		m_szDurationTo = sdf.format(new Date(durationTo));
		m_szDurationFrom = sdf.format(new Date(durationFrom));
	}

	private void btnPlaybackBarPlayPause() {
		// With no split ranges yet, the user is asked for a duration first.
		if (null == m_lstSplitPbRange || 0 == m_lstSplitPbRange.size()) {

			launchPlaybackDurationPickerDialog();

		} else {

			if (-1 == m_iPlayBackBlockId) {
				showPlaySplitList(false);
			} else if (m_ePlayBackStatus == 0) {
				// Mode 1 plays the block point by point.
				if (m_pbmode == 1) {
					playBackBlockPlayPoint(m_iPlayBackBlockId);
				} else {
					playBackBlockPlay(m_iPlayBackBlockId);
				}

			} else if (1 == m_ePlayBackStatus) {
				// States 1 and 2 toggle between each other; any other state is rejected.
				playBackDoPlayPause(2);
			} else if (2 == m_ePlayBackStatus) {
				playBackDoPlayPause(1);
			} else {
				throw new IllegalArgumentException("btnPlaybackBarPlayPause(" + m_ePlayBackStatus + ")");
			}
		}
	}

	private void launchPlaybackDurationPickerDialog() {
		updateTitleCenter(m_curTracker.name() + getString(R.string.str_global_playback));

		// The order of these items matters: each item's index is the menuIndex that
		// onPlaybackDurationMenuItemClick receives.
		ArrayList<String> strings = new ArrayList<String>();
		strings.add(getString(R.string.today));
		strings.add(getString(R.string.yesterday));
		strings.add(getString(R.string.day_before_yesterday));
		strings.add(getString(R.string.str_app_main_popup_list_menu_usr_define));

		DialogButton dialogButton = new DialogButton(AppMain.this, strings);
		dialogButton.setTitle(getString(R.string.str_app_main_popup_title_selete_duration));
		dialogButton.setItemClickListener(itemClickListener);

		dialogButton.setId(2);
		dialogButton.setIsNormalCancel(normalCancel);
		dialogButton.show();

	}

	private DialogButton.IsNormalCancel normalCancel = new DialogButton.IsNormalCancel() {

		@Override
		public void onCancel(boolean normal) {
			if (!normal) {
				updateTitleCenter(m_curTracker.name());
			}
		}
	};

	public int m_pbmode;

	private boolean m_bAppVerNew;

	private Scene m_scene;
	private timeConversion m_tCov;

	private ViewFlipper m_viewFlipper;

	private BaiduApi m_baiduApi;
	private googleMapInvoke m_gMapInvoke;

	private SeekBar m_map_playback_seekBar;
	private RelativeLayout model_status;

	private SvrRequestParams m_httpRequest;
	private tracker m_curTracker;

	private DevFunSet m_curDevFunSet;
	private int tracks;
	private Button position;
	private boolean k30Frist;
	private String countdown;

	private Fragment splitList;

	private trackerMonitor m_lastTm;

	private OnDevListListener playbackListener;
	private RecordMonitor m_rcMonitor;

	private List<MKOLSearchRecord> m_Bmap_OfflineCityList;
	private List<MKOLSearchRecord> m_Bmap_HotCityList;
	private List<MKOLUpdateElement> m_Bmap_AllUpdateInfo;
	private MKOfflineMap m_BMapOffline;

	private List<trackerUsrGroup> m_aryUsrData;
	private int m_iCurMonitorGroupId;
	private int m_iCurMonitorChildId;

	private int m_iCurPlayBackGroupId;
	private int m_iCurPlayBackChildId;
	private int m_iPlayBackBlockId;
	private int m_ePlayBackStatus;
	private String m_szDurationFrom;
	private String m_szDurationTo;
	private List<TrackerRange> m_lstSplitPbRange;
	private List<PlaybackPoint> m_lstRecordSplit;

	private appcfg m_cfg;
	private AppVerInfo m_appVerInfo;

	private Tencent m_tencent;
	private int m_iLoginType;// 0自己 1qq
}
