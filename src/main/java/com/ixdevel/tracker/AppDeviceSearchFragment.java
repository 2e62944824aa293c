package com.ixdevel.tracker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltarex.contxt;
import com.util.tracker;
import com.util.trackerUsrGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Search panel of the left drawer. AppDevListFragment hides itself and shows this fragment in
 * id_lv_left_menu; it lists the user's devices whose name or IMEI contains the typed text. A tap
 * monitors that device, and the cancel control (or a tap) hides this fragment and shows the device
 * list again. AppMain.openMenu also switches back to the list when the drawer reopens.
 */
public class AppDeviceSearchFragment extends Fragment
{
	static final String TAG = AppDeviceSearchFragment.class.getSimpleName();
	
	private View.OnClickListener m_OnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (R.id.app_device_search_cancel == v.getId())
			{
				backToList();
			}
		}
	};
	
	private TextWatcher m_textWatcher = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
			search(s.toString());
		}
	};
	
	private AdapterView.OnItemClickListener m_onItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			int[] pos = m_results.get(position);
			List<trackerUsrGroup> groups = m_actParent.getUsrListData();
			
			// The list may have been reloaded since the search; stale positions search again.
			if ((null == groups) || (pos[0] >= groups.size()) || (pos[1] >= groups.get(pos[0]).usrSize()))
			{
				search(m_edKey.getText().toString());
				return;
			}
			
			hideSoftInput();
			backToList();
			m_actParent.closeMenu(Gravity.START);
			m_actParent.toMonitor(pos[0], pos[1], false);
		}
	};
	
	private AppMain m_actParent = null;
	private EditText m_edKey = null;
	private TextView m_tvCancel = null;
	private TextView m_tvEmpty = null;
	private ListView m_lv = null;
	private SearchAdapter m_adapter = null;
	
	/** Each result is {group index, child index} in AppMain.getUsrListData(). */
	private List<int[]> m_results = new ArrayList<int[]>();
	
	public static AppDeviceSearchFragment newInstance(Bundle bundle)
	{
		AppDeviceSearchFragment f = new AppDeviceSearchFragment();
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (null == container)
		{
			return null;
		}
		
		View v = inflater.inflate(R.layout.app_fragment_device_search, container, false);
		
		m_edKey = (EditText) v.findViewById(R.id.app_device_search_edit);
		m_tvCancel = (TextView) v.findViewById(R.id.app_device_search_cancel);
		m_tvEmpty = (TextView) v.findViewById(R.id.app_device_search_empty);
		m_lv = (ListView) v.findViewById(R.id.app_device_search_list);
		
		m_adapter = new SearchAdapter();
		m_lv.setAdapter(m_adapter);
		m_lv.setOnItemClickListener(m_onItemClick);
		m_tvCancel.setOnClickListener(m_OnClickListener);
		m_edKey.addTextChangedListener(m_textWatcher);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		m_actParent = (AppMain) getActivity();
		
		if (null == m_actParent)
		{
			throw new IllegalStateException(TAG + " Can't get parent Activity!");
		}
		
		search(m_edKey.getText().toString());
		m_edKey.requestFocus();
	}
	
	/**
	 * The device list may have been reloaded while this fragment was hidden, so the results are
	 * rebuilt each time it is shown again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		
		if (hidden)
		{
			hideSoftInput();
		}
		else if (null != m_actParent)
		{
			search(m_edKey.getText().toString());
			m_edKey.requestFocus();
		}
	}
	
	/**
	 * Case-insensitive "contains" on the device name and on its IMEI (did). An empty key gives no
	 * results. Invalid placeholder devices (the list adapter's rule) are left out.
	 */
	private void search(String szKey)
	{
		m_results = new ArrayList<int[]>();
		String key = szKey.trim().toLowerCase(Locale.ENGLISH);
		List<trackerUsrGroup> groups = (null == m_actParent) ? null : m_actParent.getUsrListData();
		
		if (!"".equals(key) && (null != groups))
		{
			for (int ig = 0; ig < groups.size(); ig++)
			{
				for (int ic = 0; ic < groups.get(ig).usrSize(); ic++)
				{
					tracker tr = groups.get(ig).usr(ic);
					String name = (null == tr.name()) ? "" : tr.name();
					String did = (null == tr.did()) ? "" : tr.did();
					
					if (isInvalid(name, did))
					{
						continue;
					}
					
					if (name.toLowerCase(Locale.ENGLISH).contains(key) || did.toLowerCase(Locale.ENGLISH).contains(key))
					{
						m_results.add(new int[] { ig, ic });
					}
				}
			}
		}
		
		Log.i(TAG, "search(" + key + ") -> " + m_results.size());
		m_tvEmpty.setVisibility((!"".equals(key) && (0 == m_results.size())) ? View.VISIBLE : View.GONE);
		m_adapter.notifyDataSetChanged();
	}
	
	/**
	 * Same rule as ExDevListAdapter.isChildInvalid: a placeholder name and an all-zero id.
	 */
	private boolean isInvalid(String name, String did)
	{
		boolean bName = contxt.strIsAllSubStr(name, "空") || contxt.strIsAllSubStr(name, "_empty");
		
		return bName && contxt.strIsAllSubStr(did, "0");
	}
	
	/**
	 * Hides this fragment and shows the device list fragment in the drawer again.
	 */
	private void backToList()
	{
		hideSoftInput();
		
		FragmentTransaction fT = m_actParent.getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.stay_limo, R.anim.slide_out_to_bottom);
		fT.hide(this);
		if (null != m_actParent.getDeviceFragment())
		{
			fT.show(m_actParent.getDeviceFragment());
		}
		fT.commitAllowingStateLoss();
	}
	
	private void hideSoftInput()
	{
		if ((null != m_actParent) && (null != m_edKey))
		{
			InputMethodManager imm = (InputMethodManager) m_actParent.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_edKey.getWindowToken(), 0);
		}
	}
	
	private class SearchAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return m_results.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			int[] pos = m_results.get(position);
			return m_actParent.getUsrListData().get(pos[0]).usr(pos[1]);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (null == convertView)
			{
				convertView = LayoutInflater.from(m_actParent).inflate(R.layout.app_device_search_item, parent, false);
			}
			
			int[] pos = m_results.get(position);
			trackerUsrGroup group = m_actParent.getUsrListData().get(pos[0]);
			tracker tr = group.usr(pos[1]);
			
			TextView tvName = (TextView) convertView.findViewById(R.id.app_device_search_item_name);
			TextView tvImei = (TextView) convertView.findViewById(R.id.app_device_search_item_imei);
			TextView tvStatus = (TextView) convertView.findViewById(R.id.app_device_search_item_status);
			
			tvName.setText(tr.name());
			tvImei.setText(getString(R.string.str_more_tab_msg_imei) + ": " + tr.did() + "  (" + group.groupName() + ")");
			
			if (tr.isExpire())
			{
				tvStatus.setText(R.string.str_global_expire);
				tvStatus.setTextColor(getResources().getColor(R.color.color_red));
			}
			else if (tracker.STATUS_ON_LINE.equals(tr.status()))
			{
				tvStatus.setText(R.string.str_global_online);
				tvStatus.setTextColor(getResources().getColor(R.color.color_green));
			}
			else
			{
				tvStatus.setText(R.string.str_global_offline);
				tvStatus.setTextColor(getResources().getColor(R.color.gray));
			}
			
			return convertView;
		}
	}
}
