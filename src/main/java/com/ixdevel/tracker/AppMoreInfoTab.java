/*
 * Hosts a device's detail screen as a swipeable set of tabs: information (or an expiry page),
 * operations, an optional chart, and push messages, with a row of navigation views that switch
 * pages and mirror the selected one. Which tabs exist is decided once from the launch extras, and
 * the fragments list then drives both the pager adapter and the mapping from page position to
 * title and icons. The hosted fragments call back into public methods here to read messages, open
 * detail or operation screens, and register local broadcast receivers. Sharing runs as a chain:
 * the share menu returns an app index, the device address is resolved asynchronously, a text with
 * a map link is built, and it is sent to the chosen app.
 */
package com.ixdevel.tracker;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.welveTo.AppBaseFragmentActivity;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.share.LocationShareURLOption;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.ShareUrlResult;
import com.baidu.mapapi.search.share.ShareUrlSearch;
import com.brivelio.ChartData4ObdLine;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.evraRex.SvrRequestParams;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.LatLngToPosition;
import com.melvirex.PushViewBaidu;
import com.melvirex.PushViewGoogle;
import com.melvirex.pushMsgDetails;
import com.util.AppInfo;
import com.util.DevFunSet;
import com.util.Tools;
import com.util.pushMsg;

import java.util.ArrayList;
import java.util.List;

public class AppMoreInfoTab extends AppBaseFragmentActivity{

	final static String TAG = "AppMoreInfoTab";
	
	private ArrayList<Fragment> fragments;
	private PageChangeListener pageListener = null;
	/**
	 * Shared by the top-right share button and the four navigation views. The notify view jumps to
	 * the last page because the push tab is always added last, whatever the tab count.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.app_items_imageButton_right:
				// The share button is only made visible while the operation page is selected, so
				// this check limits sharing to that page.
				if(v.getVisibility() == View.VISIBLE){
					toShareMenu();
				}
				break;
				
			case R.id.info_layout:
				mPager.setCurrentItem(0);
				break;
			case R.id.operate_layout:
				mPager.setCurrentItem(1);
				break;
			case R.id.chart_layout:
				mPager.setCurrentItem(2);
				break;
			case R.id.notify_layout:
				mPager.setCurrentItem(fragments.size() - 1);
				break;
			}
		}
		
	};
	private TextView title_tv;
	/**
	 * Kept in the same order as the ids, res and res_press arrays in PageChangeListener, so an
	 * index means the same tab in all of them.
	 */
	private ArrayList<View> navis = new ArrayList<View>();
	
	private boolean m_isExpire = false;
	private ShareUrlSearch mShareUrlSearch = null; 
	private LatLngToPosition getPosition; 
	private LocalBroadcastManager localBroadcastManager;
	
	public String m_szMsgBaseAdr = "";
	public String m_szMsgDiagnosis = "";
	
	public ChartData4ObdLine m_dataObdLine = null;
	private SvrRequestParams m_httpReq = null;

	private ImageButton m_topRight = null;
	
	private ViewPager mPager = null;
	private String m_szDevDid = "";
	private String m_szDevProtocol = "";
	private String m_szModelId = "";
	private String m_szDevStatus = "";
	
	/**
	 * Picks the coordinate set used for sharing: 1 uses the devBmap coordinates and the Baidu
	 * share URL search, any other value uses devGmap coordinates and a Google Maps link.
	 */
	private int m_iMapType = 0;
	
	private Bundle m_bundle = null;
	private DevFunSet m_devFunSet = null;
	/**
	 * Filled by toShareMenu and read later by toLauncherShareApp, which treats the share menu's
	 * result code as an index into it.
	 */
	private List<AppInfo> m_lstShareAppInfo = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_more_info_tab);
		
		parserBundle();
		initVal();
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Obtained here, before onResume runs, so switchMonitor and receiver registration have a
		// manager to use.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		Log.i(TAG, "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		
		switchMonitor(true);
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
		
		// Paired with the open broadcast in onResume so listeners stop monitoring while the screen
		// is not in the foreground.
		switchMonitor(false);
	}

	@Override
	public void onDestroy() {
		
		// Pending server requests are cancelled before the activity is torn down so their
		// callbacks no longer arrive.
		if(null != m_httpReq) {
			m_httpReq.cancelRequests();
			m_httpReq = null;
		}
		
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}
	
	private void switchMonitor(boolean open) {
		// The broadcast action is the TAG string, so receivers must filter on that same action to
		// get the open_monitor flag.
		Intent intent = new Intent(TAG);
	    intent.putExtra("open_monitor", open);
	    localBroadcastManager.sendBroadcast(intent);
	}
	
	@Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		boolean bRet = true;
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
		
		// A cancelled back key falls through to the default handling; an uncancelled one leaves
		// with RESULT_OK and the event is reported as consumed.
		if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
			toExit(RESULT_OK, true);
        } else {
        	bRet = super.onKeyUp(keyCode, event);
        }
        
        return bRet;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.i(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ") --> Entry");
		
		switch (requestCode) {
		// Result of the share menu started by toShareMenu with this request code.
		case 1286:
			procShareMenuResult(resultCode);
			break;
			
		default:
			break;
		}
		
		Log.i(TAG, "onActivityResult() --> Exit");
	}
	
	private void parserBundle() {
		
		m_bundle = getIntent().getExtras();
		if(null != m_bundle) {
			m_szDevDid = m_bundle.getString("devDid");
			m_szDevProtocol = m_bundle.getString("devProtocol");
			m_szModelId = m_bundle.getString("modelId");
			m_szDevStatus = m_bundle.getString("devStatus");
			m_iMapType = m_bundle.getInt("mapType");
			// Must be read before initVal, because initPager uses it to choose between the expiry
			// page and the normal tabs.
			m_isExpire = m_bundle.getBoolean("isExpire");
			
			if(m_isExpire) {
				showTipDlg(getString(R.string.str_msg_dlg_expire));
			}
			
			if(m_bundle.containsKey("modelFun")) {
				// If modelFun fails to parse, the error is only printed and m_devFunSet stays
				// null, which drops the chart tab.
				try {
					String szFun = m_bundle.getString("modelFun");
					m_devFunSet = new DevFunSet(JSON.parseObject(szFun));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void initVal() {
		
		m_httpReq = new SvrRequestParams(this);

		mPager = (ViewPager) findViewById(R.id.app_more_info_tab_pager);
		title_tv = (TextView) findViewById(R.id.app_items_textView_title);
		title_tv.setText(R.string.str_app_fragment_info_tab_msg);

		m_topRight = (ImageButton) findViewById(R.id.app_items_imageButton_right);
		m_topRight.setImageResource(R.drawable.share_position_icon);
		m_topRight.setOnClickListener(clickListener);
		m_topRight.setVisibility(View.INVISIBLE);
		
		navis.add(findViewById(R.id.info_layout));
		navis.add(findViewById(R.id.operate_layout));
		navis.add(findViewById(R.id.chart_layout));
		navis.add(findViewById(R.id.notify_layout));
		
		initPager();
		
		mPager.setAdapter(new TabAdaper(getSupportFragmentManager()));
		pageListener = new PageChangeListener();
		mPager.setOnPageChangeListener(pageListener);
		
		for(View view : navis){
			view.setOnClickListener(clickListener);
		}
		refreshNotify();
	}

	public void refreshNotify() {
		new HasNotRead().execute();
	}
	
	private void initPager() {
		fragments = new ArrayList<Fragment>();
		// Resulting layouts: expired gives two pages (expiry, push); not expired gives three
		// (info, operations, push), or four with the chart when the device function set reports
		// OBD support.
		if(m_isExpire) {
			fragments.add(AppMoreInfoExpire.newInstance(m_bundle));
		} else {
			fragments.add(AppMoreInfoTabMsg.newInstance(m_bundle));
		}
		
		if(!m_isExpire) {
			fragments.add(AppMoreInfoTabOpt.newInstance(m_bundle));
			navis.get(1).setVisibility(View.VISIBLE);
			
			if(null != m_devFunSet && m_devFunSet.m_bObd) {
				fragments.add(AppMoreInfoTabChart.newInstance(m_bundle));
				navis.get(2).setVisibility(View.VISIBLE);
			}
		}
		
		fragments.add(AppMoreInfoTabPush.newInstance(m_bundle));
		
		// Keeps every page alive off screen, so the fragments are not rebuilt when the user
		// switches tabs.
		mPager.setOffscreenPageLimit(fragments.size());
	}
	
	public List<pushMsg> getPushMsgList() {
		
		List<pushMsg> lstPushMsg = new ArrayList<pushMsg>();
		// Returns an empty list, not null, when the config, database or logged-in user is missing.
		if(null != m_app.m_cfg && 
		   null != m_app.m_db &&
		   null != m_app.m_cfg.login_szUsr) {
			lstPushMsg = m_app.m_db.queryMsg(m_app.m_cfg.login_szUsr);
		}
		
		return lstPushMsg;
	}
	
	public void toPushMsgDetails(int position, pushMsg pm) {
		
		Intent intent; 
		Bundle bundle = new Bundle();
		
		bundle.putInt("from", 2);
		bundle.putParcelable("pushMsg", pm);

		// Routing: no latitude and no type opens ExpireRecord, no latitude with a type opens the
		// plain details screen; with coordinates, mx_inChina selects the Baidu view, otherwise the
		// Google view when Play services report SUCCESS, else the plain details screen.
		if(pm.m_szLat.equals("")) {
			if("".equals(pm.m_szType)) {
				intent = new Intent(this, ExpireRecord.class);
			} else {
				intent = new Intent(this, pushMsgDetails.class);
			}
		} else if(E2MxGeographic.mx_inChina(Double.parseDouble(pm.m_szLat), 
    			Double.parseDouble(pm.m_szLng))) {
			intent = new Intent(this, PushViewBaidu.class);
		} else {
			if(ConnectionResult.SUCCESS == 
			   GooglePlayServicesUtil.isGooglePlayServicesAvailable(AppMoreInfoTab.this)) {
				intent = new Intent(this, PushViewGoogle.class);
			} else {
				intent = new Intent(this, pushMsgDetails.class);
			}
		} 
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		toIntent(intent, true, 1288, true);
	}
	
	public void launchTabOpt(int requestCode, Class<?> cls, boolean bRequestOnLine){
	
		// Operations that need the device online are refused with an error dialog while the status
		// string is "0".
		if(bRequestOnLine && m_szDevStatus.equals("0")){
			showErrDlg(getString(R.string.str_app_fragment_info_tab_opt_offline_tip));
		}else{
			Intent intent = new Intent(AppMoreInfoTab.this, cls);
			Bundle bundle = new Bundle();
			
			bundle.putInt("from", 2);
			bundle.putString("devDid", m_szDevDid);
			bundle.putString("devProtocol", m_szDevProtocol);
			bundle.putString("modelId", m_szModelId);

			// Coordinates and the function set are copied only when launch extras exist; the
			// identity fields above are always sent.
			if(null != m_bundle) {
				bundle.putString("devBmapLat", m_bundle.getString("devBmapLat"));
				bundle.putString("devBmapLng", m_bundle.getString("devBmapLng"));
				bundle.putString("devGmapLat", m_bundle.getString("devGmapLat"));
				bundle.putString("devGmapLng", m_bundle.getString("devGmapLng"));
				if(m_bundle.containsKey("modelFun")) {
					bundle.putString("modelFun", m_bundle.getString("modelFun"));
				}
			}
			
			intent.putExtras(bundle);
			toIntent(intent, true, requestCode, true);
			
		}
	}

	public void toShareMenu(){
		
		Intent intent = new Intent(this, SharePopupList.class);
		Bundle bundle = new Bundle();
		// The list is kept in a field because the chosen app comes back only as an index in
		// onActivityResult.
		m_lstShareAppInfo = Tools.getShareAppList(this);
		
		if(0 == m_lstShareAppInfo.size()) {
			showErrDlg(getString(R.string.str_msgdlg_share_none_interface_app));
		} else {
			bundle.putInt("from", 2);
			bundle.putInt("to", 267);
			
			intent.putExtras(bundle);
			startActivityForResult(intent, 1286);
		}
	}
	
	private void googleShare(int resultCode, String mAddInfo) {
		
		StringBuffer szTxt = new StringBuffer();
		
		szTxt.append(getString(R.string.str_monitor_share_i_am_here) + mAddInfo);
		szTxt.append("\nhttp://maps.google.com/maps?q=");
		szTxt.append(m_bundle.getString("devGmapLat"));
		szTxt.append(",");
		szTxt.append(m_bundle.getString("devGmapLng"));
		szTxt.append("&t=m");
		
		toLauncherShareApp(resultCode, szTxt.toString());
	}
	
	private void baiduShare(int resultCode, String mAddInfo) {
		
		LatLng mPoint = new LatLng(Double.parseDouble(m_bundle.getString("devBmapLat")),
								   Double.parseDouble(m_bundle.getString("devBmapLng")));

		// The finished share text is built in shareListener, once the search returns a link for
		// this location.
		mShareUrlSearch = ShareUrlSearch.newInstance();
		mShareUrlSearch.setOnGetShareUrlResultListener(new shareListener(resultCode, mAddInfo));
		mShareUrlSearch.requestLocationShareUrl(
				new LocationShareURLOption().location(mPoint).snippet(mAddInfo).name(getString(R.string.str_monitor_share_i_am_here)));		
	}
	
	private void toLauncherShareApp(int iAppId, String szExtraText) {
		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		// iAppId is the share menu's result code, used directly as a position in the list loaded
		// by toShareMenu.
		AppInfo appInfo = m_lstShareAppInfo.get(iAppId);
		
		shareIntent.setComponent(new ComponentName(appInfo.pkgName(), appInfo.launcherClassName()));
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, szExtraText);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);;
		toIntent(shareIntent, true, 1287, true);	
	}
	
	private void procShareMenuResult(int resultCode){
		// RESULT_OK from the share menu means nothing is shared; any other code is carried through
		// the address lookup as the chosen app index.
		if(RESULT_OK == resultCode || null == m_bundle) {
			return;
		}
		
		getPosition = new LatLngToPosition(this);
		getPosition.setMapType(m_iMapType);
		// The address lookup is asynchronous; sharing only starts in this callback, with the
		// resolved address text added to the message.
		getPosition.setPosition(new LatLngToPosition.GetPositionListener() {
			@Override
			public void position(String szAddrInfo) {
				if(1 == m_iMapType) {
					baiduShare(resultCode, szAddrInfo);
				} else {
					googleShare(resultCode, szAddrInfo);
				}
			}
		});
		
		// The same map type picks both the coordinate set for the lookup and the share path in the
		// callback above.
		if(1 == m_iMapType) {
			getPosition.startPosition(new LatLng(Double.parseDouble(m_bundle.getString("devBmapLat")),
												 Double.parseDouble(m_bundle.getString("devBmapLng"))));
		} else {
			getPosition.startPosition(new com.google.android.gms.maps.model.LatLng(Double.parseDouble(m_bundle.getString("devGmapLat")),
																				   Double.parseDouble(m_bundle.getString("devGmapLng"))));
		}
	}
	
	/**
	 * Carries the app index and address text into the asynchronous share URL callbacks, which have
	 * no other access to them.
	 */
	class shareListener implements OnGetShareUrlResultListener {
		
		private int code;
		private String mAddInfo;
		
		public shareListener(int code, String mAddInfo) {
			this.code = code;
			this.mAddInfo = mAddInfo;
		}
		
		@Override
		public void onGetPoiDetailShareUrlResult(ShareUrlResult result) {
			// POI and location results build the same text: the greeting with the address, a
			// newline, the returned URL, then the app name string.
			String szTxt = getString(R.string.str_monitor_share_i_am_here) + mAddInfo + "\n";
			
			szTxt += result.getUrl();
			szTxt += getString(R.string.str_monitor_share_app_name);
			toLauncherShareApp(code, szTxt);
		}

		@Override
		public void onGetLocationShareUrlResult(ShareUrlResult result) {
			String szTxt = getString(R.string.str_monitor_share_i_am_here) + mAddInfo + "\n";
			
			szTxt += result.getUrl();
			szTxt += getString(R.string.str_monitor_share_app_name);
			toLauncherShareApp(code, szTxt);
		}
		
		/**
		 * Route share results are not requested here, so this callback does nothing.
		 */
		@Override
		public void onGetRouteShareUrlResult(ShareUrlResult shareUrlResult) {		
		}
	}
	
	class PageChangeListener implements ViewPager.OnPageChangeListener{
		private int[] ids = {R.id.info, R.id.operate, R.id.chart, R.id.notify};
		private int[] res_press = {R.drawable.moreinfotab_information_press,
								   R.drawable.moreinfotab_operate_press,
								   R.drawable.moreinfotab_chart_press,
								   R.drawable.moreinfotab_notify_press};
		private int[] res = {R.drawable.moreinfotab_information,
				   			 R.drawable.moreinfotab_operate,
				   			 R.drawable.moreinfotab_chart,
				   			 R.drawable.moreinfotab_notify};
		/**
		 * Holds the remapped position from onPageSelected, so 3 always means the push tab,
		 * whatever the tab count.
		 */
		private int curPage = 0;
		
		/*
		 * hasRemind is true, means have remind not to read,
		 * hasRemind is false, means all of remind are read.
		 */
		private void readRemind(boolean hasRemind){
			if(hasRemind){
				res[3] = R.drawable.new_moreinfotab_notify;
				res_press[3] = R.drawable.new_moreinfotab_notify_press;
			}else{
				res[3] = R.drawable.moreinfotab_notify;
				res_press[3] = R.drawable.moreinfotab_notify_press;
			}
			// Applies the new icon right away, using the pressed variant when the push tab is the
			// one on screen.
			if(curPage!=3){
				navis.get(3).findViewById(ids[3]).setBackgroundResource(res[3]);
			}else{
				navis.get(3).findViewById(ids[3]).setBackgroundResource(res_press[3]);
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int position) {
			int[] strings = {R.string.str_app_fragment_info_tab_msg,
							 R.string.str_app_fragment_info_tab_operate,
							 R.string.str_app_fragment_info_tab_chart,
							 R.string.str_app_fragment_info_tab_push};
			// Maps the last page onto index 3 so the title and icon arrays stay aligned: with
			// three fragments position 2 becomes 2 + (4 - 3) = 3, and with two fragments position
			// 1 becomes 1 + (4 - 2) = 3.
			if(fragments.size() < 4 && position == fragments.size() - 1){
				/*
				 * If Just has two or three fragments, then resource isn't uniform.
				 * So, set position is 3.
				 */
				position += 4 - fragments.size();
			}
			// After remapping, position 1 can only be the operation tab, so the share button shows
			// just there.
			if(position == 1) {
				m_topRight.setVisibility(View.VISIBLE);
			} else {
				m_topRight.setVisibility(View.INVISIBLE);
			}
			curPage = position;
			title_tv.setText(strings[position]);
			// Resets every navigation icon to its normal image before marking the selected one
			// pressed.
			for(int index = 0; index < navis.size(); ++index){
				navis.get(index).findViewById(ids[index]).setBackgroundResource(res[index]);
			}
			navis.get(position).findViewById(ids[position]).setBackgroundResource(res_press[position]);
		}

		@Override
		public void onPageScrollStateChanged(int state) {}
	}
	
	/**
	 * Serves pages straight from the fragments list built by initPager, so tab order and count
	 * follow that list.
	 */
	class TabAdaper extends FragmentPagerAdapter {
		public TabAdaper(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	
	public void setBroadReceiver(BroadcastReceiver receiver, IntentFilter filter){
		// Receivers registered before onStart are skipped silently because the manager is not yet
		// available.
		if(localBroadcastManager != null)
			localBroadcastManager.registerReceiver(receiver, filter);		
	}
	
	public void removeBroadReceiver(BroadcastReceiver receiver){
		if(localBroadcastManager != null)
			localBroadcastManager.unregisterReceiver(receiver);
	}
	
	/**
	 * Takes a View so it matches the signature of a layout click handler; it exits the same way as
	 * the back key.
	 */
	public void backTo(View v) {
		toExit(RESULT_OK, true);
	}
	
	/**
	 * Checks for unread messages off the main thread and updates the push tab icon with the
	 * result; refreshNotify starts a new check each time.
	 */
	private class HasNotRead extends AsyncTask<Void, Void, Boolean>{
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// A missing config counts as no unread messages.
			return m_app.m_cfg!=null ? m_app.m_db.hasNotReadMsg(m_app.m_cfg.login_szUsr) : false;
		}
		
		@Override
		protected void onPostExecute(Boolean hasRemind){
			pageListener.readRemind(hasRemind);
		}
	}
}
