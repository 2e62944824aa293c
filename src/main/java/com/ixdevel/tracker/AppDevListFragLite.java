/*
 * Shows a device list as a pull-to-refresh expandable list, alongside a settings panel for push
 * status, map type, offline maps and refresh interval. onCreateView inflates the layout and binds
 * the widgets. onActivityCreated then fills the list from the parent activity's cached user data,
 * expands the current group and selects its child, and syncs the panel from the activity's config.
 * Pulling the list runs GetDataTask, which queries the server off the UI thread and pushes parsed
 * groups to both the adapter and the activity. Panel changes mutate the shared config object in
 * place and save it through the activity.
 */
package com.ixdevel.tracker;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.ExDevListAdapter;
import com.welveTo.ExpandableListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.http.QyjHttp;
import com.util.appcfg;
import com.util.trackerUsrGroup;

import java.util.List;

public class AppDevListFragLite extends ExpandableListFragment {
	private static final String TAG = AppDevListFragLite.class.getSimpleName();
	
	private View.OnClickListener m_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			procOnClick(v);
		}
	};
	private PullToRefreshBase.OnRefreshListener<ExpandableListView> m_refreshListener = new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
			new GetDataTask().execute();
		}
	};
    /**
     * Returns true so the list's default handling is skipped and the group is toggled here
     * instead.
     */
    private ExpandableListView.OnGroupClickListener m_exListGroupListener = new ExpandableListView.OnGroupClickListener() {
    	@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			if (parent.isGroupExpanded(groupPosition)) {
				parent.collapseGroup(groupPosition);
			} else {
				parent.expandGroup(groupPosition);
			}
			return true;
		}
    };
	private ExpandableListView.OnChildClickListener m_exListChildListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// An invalid child only shows an error; valid ones close the menu at the start edge
			// first. In the playback scene the positions are not passed on.
			if (((ExDevListAdapter)mAdapter).isChildInvalid(groupPosition, childPosition)) {
				m_actParent.showErrDlg(m_actParent.getString(R.string.str_msg_dlg_dev_list_child_invalid));
			} else {
				m_actParent.closeMenu(Gravity.START);
				if (AppMain.Scene.playback == m_actParent.getMainScene()) {
					m_actParent.toPlayBackQuery();
				} else {
					m_actParent.toMonitor(groupPosition, childPosition, false);
				}
			}
			return true;
		}
	};
	private RadioGroup.OnCheckedChangeListener m_OnRgChange = new RadioGroup.OnCheckedChangeListener() {
		@Override
	    public void onCheckedChanged(RadioGroup group, int checkedId) {
			procOnCheckedChanged(group, checkedId);
		}
	};
    
	private PullToRefreshExpandableListView m_p2r = null;
	private RelativeLayout m_rlManage = null;
	private RelativeLayout m_rlPush = null;
	private TextView m_tvPush = null;
	private RelativeLayout m_rlMapType = null;
	private LinearLayout m_llMapType = null;
	private RadioGroup m_rgMapType = null;
	private RelativeLayout m_rlOfflineMap = null;
	private ImageView m_ivOfflineMap = null;
	private RadioGroup m_rgInterval = null;
	private LinearLayout m_llSetting = null;
	private LinearLayout m_llExit = null;
	private AppMain m_actParent = null;
	/**
	 * Same config object the activity holds, so edits made here are visible to the activity before
	 * saveAppCfg is called.
	 */
	private appcfg m_cfg = null;
	
	/**
	 * Standard fragment factory; the bundle is kept as arguments so it survives recreation.
	 */
	public static AppDevListFragLite newInstance(Bundle bundle) {
		AppDevListFragLite f = new AppDevListFragLite();
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView()->Entry");
		
		View layoutView = null;

		// With no container nothing is inflated, so no widget fields get assigned.
		if (null == container) {
			Log.i(TAG, "(container == null)->Exit");
			return null;
		}
		
		// build layout
		layoutView = inflater.inflate(R.layout.app_fragment_dev_list_lite, container, false);
		
		// init widget
		initWidget(layoutView);

		Log.i(TAG, "onCreateView()->Exit");
		return layoutView;
	}
	
	private void initWidget(View v) {
		m_p2r = (PullToRefreshExpandableListView)v.findViewById(R.id.pull_to_refresh_expandable_list_view);
		m_rlManage = (RelativeLayout)v.findViewById(R.id.items_manage_layout);
		m_rlPush = (RelativeLayout)v.findViewById(R.id.items_push_layout);
		m_tvPush = (TextView)v.findViewById(R.id.items_push_switch_val);
		m_rlMapType = (RelativeLayout)v.findViewById(R.id.items_map_type_layout);
		m_llMapType = (LinearLayout)v.findViewById(R.id.ll_map_type);
		m_rgMapType = (RadioGroup)v.findViewById(R.id.items_map_type_rg);
		m_rlOfflineMap = (RelativeLayout)v.findViewById(R.id.items_offline_map_layout);
		m_ivOfflineMap = (ImageView)v.findViewById(R.id.items_offline_map_new_img);
		m_rgInterval = (RadioGroup)v.findViewById(R.id.items_refresh_interval_rg);
		m_llSetting = (LinearLayout)v.findViewById(R.id.buttom_bar_setting);
		m_llExit = (LinearLayout)v.findViewById(R.id.buttom_bar_exit);
		
		m_rlManage.setOnClickListener(m_OnClick);
		m_rlPush.setOnClickListener(m_OnClick);
		m_rlOfflineMap.setOnClickListener(m_OnClick);
		m_llSetting.setOnClickListener(m_OnClick);
		m_llExit.setOnClickListener(m_OnClick);
		
		// Listeners are registered here, before onActivityCreated calls refresh(), so the check()
		// calls in refresh() reach procOnCheckedChanged.
		m_p2r.setOnRefreshListener(m_refreshListener);
		m_rgMapType.setOnCheckedChangeListener(m_OnRgChange);
		m_rgInterval.setOnCheckedChangeListener(m_OnRgChange);
	}
	
	private void initExpandableList() {
		// The adapter is created and attached before group data is set. The click listeners are
		// added only after the data is in place.
		setListAdapter(new ExDevListAdapter(m_actParent));
		mList = getExpandableListView();
		if (null == mList) {
			throw new IllegalStateException(TAG + " Can't get ower ExpandableListView!");
		}
		
		mList.setGroupIndicator(null);
		mList.setBackgroundColor(getResources().getColor(R.color.es_theme_item));
		
		mList.setAdapter(mAdapter);
		
		((ExDevListAdapter)mAdapter).setGroupData(m_actParent.getUsrListData());
		
		mList.setOnGroupClickListener(m_exListGroupListener);
		mList.setOnChildClickListener(m_exListChildListener);
	}
	
	/**
	 * Chooses monitor or playback indices depending on the scene, then wraps them into range with
	 * modulo. For example, 3 groups and a stored group id of 5 expand group 2. A group with no
	 * children is expanded without selecting a child.
	 */
	private void expandableListExpand() {
		if (0 != mAdapter.getGroupCount()) {
			int nGId = m_actParent.getCurMonitorGroupId();
			int nCId = m_actParent.getCurMonitorChildId();
			if (AppMain.Scene.playback == m_actParent.getMainScene()) {
				nGId = m_actParent.getCurPlayBackGroupId();
				nCId = m_actParent.getCurPlayBackChildId();
			}
			
			nGId %= mAdapter.getGroupCount();
			mList.expandGroup(nGId);
			
			if (0 != mAdapter.getChildrenCount(nGId)) {
				nCId %= mAdapter.getChildrenCount(nGId);
				mList.setSelectedChild(nGId, nCId, true);
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(TAG, "onActivityCreated(" + savedInstanceState + ")->Entry");
		super.onActivityCreated(savedInstanceState);

		m_actParent = (AppMain)getActivity();
        if (null == m_actParent) {
        	throw new IllegalStateException(TAG + " Can't get parent Activity!");
        }
        m_cfg = m_actParent.getAppcfg();
        
        initExpandableList();
        expandableListExpand();
        refresh();
        // The flag is cleared before demo() runs, so the demo plays only on the first launch that
        // reaches this point.
        if (true == m_actParent.m_app.getBoolVal4Key("SPKEY_FIRST_LAUNCH_DEV_LIST", true)) {
        	m_actParent.m_app.setBoolVal4Key("SPKEY_FIRST_LAUNCH_DEV_LIST", false);      
        	m_p2r.demo();
        }
        
        Log.i(TAG, "onActivityCreated(" + savedInstanceState + ")->Exit");
	}

	private void refresh() {
    	if (m_cfg.pushSetting.m_bEnable) {
    		m_tvPush.setText(getString(R.string.str_app_setting_push_switch_on));
    	} else {
    		m_tvPush.setText(getString(R.string.str_app_setting_push_switch_off));
    	}
    	
    	// Buckets the stored duration upward. For example, 15 checks the 20 button and 45 checks
    	// 60. If that changes the checked button, the listener saves the bucket value, so 15 is
    	// rewritten as 20.
    	if (10 >= m_cfg.timerDuration) {
    		m_rgInterval.check(R.id.items_refresh_interval_10);
    	} else if (20 >= m_cfg.timerDuration) {
    		m_rgInterval.check(R.id.items_refresh_interval_20);
    	} else if (30 >= m_cfg.timerDuration) {
    		m_rgInterval.check(R.id.items_refresh_interval_30);
    	} else {
    		m_rgInterval.check(R.id.items_refresh_interval_60);
    	}
    	
    	// When m_isGmsAct is false, both map-type views are hidden, and the map radio group and
    	// offline-map badge are left untouched.
    	if (false == m_actParent.m_app.m_isGmsAct) {
    		m_rlMapType.setVisibility(View.GONE);
    		m_llMapType.setVisibility(View.GONE);
    	} else {
    		// map type 2 is Google, 1 is Baidu
    		if (2 == m_cfg.m_mapType) {
    			// An m_mapType other than 2 checks Baidu. Since the Baidu case only acts when the
    			// value is 2, a value such as 0 stays unchanged.
    			m_rgMapType.check(R.id.map_type_google);
    		} else {
    			m_rgMapType.check(R.id.map_type_baidu);
    		}
    		
    		if (m_actParent.hasNewBmapOffline()) {
    			m_ivOfflineMap.setVisibility(View.VISIBLE);
    		} else {
    			m_ivOfflineMap.setVisibility(View.GONE);
    		}
    	}
	}
	
	/**
	 * Dispatches by view id. The numeric arguments are passed to launchItem unchanged, and
	 * unmatched ids do nothing.
	 */
	private void procOnClick(View v) {
		switch (v.getId()) {
		case R.id.items_manage_layout:
			m_actParent.launchItem(1320, 6, AppDevManage.class);
			break;
		case R.id.items_offline_map_layout:
			m_actParent.launchItem(1324, 6, AppSettingOfflineMap.class);
			break;
		case R.id.items_push_layout:
			m_actParent.launchItem(1297, 6, AppSettingPush.class);
			break;
		case R.id.buttom_bar_setting:
			m_actParent.launchItem(1304, 20, AppSettingItems.class);
			break;
		case R.id.buttom_bar_exit:
			m_actParent.exitApp();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each case writes and saves only when the value actually differs. This prevents redundant
	 * saves and map switches when refresh() checks a button that already matches the config.
	 */
	private void procOnCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.map_type_google:
			// Only a switch from 1 to 2 is applied. If the current type is some other value, the
			// Google button does not change the config.
			if (1 == m_cfg.m_mapType) {
				m_cfg.m_mapType = 2;
				m_actParent.saveAppCfg(m_cfg);
				m_actParent.OnSetMapType(2);
			}
			break;
		case R.id.map_type_baidu:
			if (2 == m_cfg.m_mapType) {
				m_cfg.m_mapType = 1;
				m_actParent.saveAppCfg(m_cfg);
				m_actParent.OnSetMapType(1);
			}
			break;
		case R.id.items_refresh_interval_10:
			if (10 != m_cfg.timerDuration) {
				m_cfg.timerDuration = 10;
				m_actParent.saveAppCfg(m_cfg);
			}
			break;
		case R.id.items_refresh_interval_20:
			if (20 != m_cfg.timerDuration) {
				m_cfg.timerDuration = 20;
				m_actParent.saveAppCfg(m_cfg);
			}
			break;
		case R.id.items_refresh_interval_30:
			if (30 != m_cfg.timerDuration) {
				m_cfg.timerDuration = 30;
				m_actParent.saveAppCfg(m_cfg);
			}
			break;
		case R.id.items_refresh_interval_60:
			if (60 != m_cfg.timerDuration) {
				m_cfg.timerDuration = 60;
				m_actParent.saveAppCfg(m_cfg);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * doInBackground runs off the UI thread and returns either the server response or a failure
	 * marker. onPostExecute runs on the UI thread and acts on the result.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			QyjHttp eeHttp = new QyjHttp();
			String rs;
			
			try {
				// Waits one second before querying. An interrupt just cuts the wait short.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			
			boolean isOk = eeHttp.QyjQueryGps(m_actParent.getAppcfg().login_szUsr);
			if (isOk) {
				rs = eeHttp.GetQueryString();
			} else {
				// The marker string must match the one tested in onPostExecute exactly, or a
				// failure would be parsed as data.
				rs = "OPT_HTTP_ON_FAILURE";
			}
			
			return rs;
		}
		
		@Override
		protected void onPostExecute(String result) {
			List<trackerUsrGroup> aryData = null;
			
			if (result.equals("OPT_HTTP_ON_FAILURE")){
			    Toast.makeText(m_actParent, R.string.str_app_main_device_list_refresh_fail, Toast.LENGTH_SHORT).show();
			} else {
				// Parsed groups go to both the adapter and the activity so the cached list stays
				// in step. The timer is restarted only after a successful load.
				aryData = trackerUsrGroup.parser(result, null);
				((ExDevListAdapter)mAdapter).setGroupData(aryData);
				m_actParent.updateUsrListData(aryData);
				// The success toast is shown only when isByHand is false.
				if (false == isByHand) {
					Toast.makeText(m_actParent, R.string.str_app_main_device_list_refresh_succeed, Toast.LENGTH_SHORT).show();
				}
				startTimer();
			}

			// Ends the pull indicator on both success and failure.
			m_p2r.onRefreshComplete();
			// Reset after every run, so the flag applies only to the refresh that set it.
			isByHand = false;
			super.onPostExecute(result);
		}
	}
}
