package com.ixdevel.tracker;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.HotCityAdapter;
import com.adapter.OfflineExAdapter;
import com.adapter.OfflineUpdateAdapter;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.welveTo.AppBaseActivity;

import java.util.List;

/**
 * Baidu offline maps, on AppMain's MKOfflineMap. Tab "downloaded": the cities started or stored,
 * with update, delete and progress (OfflineUpdateAdapter). Tab "cities": the hot cities and every
 * province with its cities (HotCityAdapter, OfflineExAdapter); a tap starts a download. The SDK's
 * state callbacks come here while the screen is open; AppMain takes its listener back when the
 * settings return (procOnActivityResultReqSetting).
 */
public class AppSettingOfflineMap extends AppBaseActivity
{
	private final String TAG = "AppSettingOfflineMap";
	
	private View.OnClickListener m_onClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			procOnClick(v);
		}
	};
	
	private MKOfflineMapListener m_mKOfflineMapListener = new MKOfflineMapListener()
	{
		@Override
		public void onGetOfflineMapState(int type, int state)
		{
			Log.i(TAG, "onGetOfflineMapState(" + type + ", " + state + ")");
			updateAdapter4Down();
		}
	};
	
	private AppMain m_main = null;
	private MKOfflineMap m_mKOfflineMap = null;
	
	private OfflineUpdateAdapter m_downAdapter = null;
	private HotCityAdapter m_hotAdapter = null;
	private OfflineExAdapter m_allAdapter = null;
	
	private ImageButton m_btnLeft = null;
	private ImageButton m_btnRight = null;
	private TextView m_tvTitle = null;
	private TextView m_tvTabDown = null;
	private TextView m_tvTabCity = null;
	private LinearLayout m_llDown = null;
	private LinearLayout m_llCity = null;
	private TextView m_tvDownEmpty = null;
	private ListView m_lvDown = null;
	private ListView m_lvHot = null;
	private ExpandableListView m_elvAll = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_setting_offline_map);
		
		m_main = AppMain.m_instance;
		m_mKOfflineMap = m_main.getMKOfflineMapObj();
		if (null != m_mKOfflineMap)
		{
			m_main.resetMKOfflineMapListener(m_mKOfflineMapListener);
		}
		
		initWidget();
		updateAdapter4Down();
		
		List<MKOLUpdateElement> lstDown = m_main.getBmapAllUpdateInfo(false);
		showTab((null != lstDown) && (0 != lstDown.size()));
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
	
	private void initWidget()
	{
		m_btnLeft = (ImageButton) findViewById(R.id.app_items_imageButton_left);
		m_btnRight = (ImageButton) findViewById(R.id.app_items_imageButton_right);
		m_tvTitle = (TextView) findViewById(R.id.app_items_textView_title);
		m_tvTabDown = (TextView) findViewById(R.id.app_setting_offline_map_tab_down);
		m_tvTabCity = (TextView) findViewById(R.id.app_setting_offline_map_tab_city);
		m_llDown = (LinearLayout) findViewById(R.id.app_setting_offline_map_down_layout);
		m_llCity = (LinearLayout) findViewById(R.id.app_setting_offline_map_city_layout);
		m_tvDownEmpty = (TextView) findViewById(R.id.app_setting_offline_map_down_empty);
		m_lvDown = (ListView) findViewById(R.id.app_setting_offline_map_down_list);
		m_lvHot = (ListView) findViewById(R.id.app_setting_offline_map_hot_list);
		m_elvAll = (ExpandableListView) findViewById(R.id.app_setting_offline_map_all_list);
		
		m_tvTitle.setText(R.string.str_offline_map_title);
		m_btnRight.setVisibility(View.GONE);
		m_btnLeft.setOnClickListener(m_onClick);
		m_tvTabDown.setOnClickListener(m_onClick);
		m_tvTabCity.setOnClickListener(m_onClick);
		
		m_downAdapter = new OfflineUpdateAdapter(this, null, m_mKOfflineMap);
		m_hotAdapter = new HotCityAdapter(this, null, null, m_mKOfflineMap);
		m_allAdapter = new OfflineExAdapter(this, null, null, m_mKOfflineMap);
		m_lvDown.setAdapter(m_downAdapter);
		m_lvHot.setAdapter(m_hotAdapter);
		m_elvAll.setGroupIndicator(null);
		m_elvAll.setAdapter(m_allAdapter);
	}
	
	/**
	 * Reads the lists again from the offline map and rebinds every adapter. OfflineUpdateAdapter
	 * calls it after starting an update or deleting a city.
	 */
	public void updateAdapter4Down()
	{
		List<MKOLUpdateElement> lstDown = m_main.getBmapAllUpdateInfo(true);
		
		m_downAdapter.updateData(lstDown);
		m_hotAdapter.updateDate(m_main.getBmapHotCityList(false), lstDown);
		m_allAdapter.updateData(m_main.getBmapOfflineCityList(false), lstDown);
		
		m_tvDownEmpty.setVisibility((0 == m_downAdapter.getCount()) ? View.VISIBLE : View.GONE);
	}
	
	private void showTab(boolean bDown)
	{
		m_llDown.setVisibility(bDown ? View.VISIBLE : View.GONE);
		m_llCity.setVisibility(bDown ? View.GONE : View.VISIBLE);
		m_tvTabDown.setTextColor(getResources().getColor(bDown ? R.color.actionbar_color : R.color.gray));
		m_tvTabCity.setTextColor(getResources().getColor(bDown ? R.color.gray : R.color.actionbar_color));
	}
	
	private void procOnClick(View v)
	{
		switch (v.getId())
		{
			case R.id.app_items_imageButton_left:
				toExit(RESULT_CANCELED, true);
				break;
			case R.id.app_setting_offline_map_tab_down:
				updateAdapter4Down();
				showTab(true);
				break;
			case R.id.app_setting_offline_map_tab_city:
				updateAdapter4Down();
				showTab(false);
				break;
			default:
				break;
		}
	}
}
