/*
 * Shows the command list for one device and opens the screen for whichever command is tapped.
 * Built-in commands come from the device's function set, protocol and model id in the fragment
 * arguments. Dealer commands come from a stored JSON file, and the two sources are combined
 * according to the user's power level and permission. Taps go through onItemClickListener: dealer
 * items go to launchTabOpt with the loaded script, and the rest go to procOnClick, which hands a
 * screen class to the parent activity. The static getOptCode and getOptTipMsgResId turn a command
 * reply into a result code and then into a message string resource.
 */
package com.ixdevel.tracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.util.DevFunSet;
import com.util.TabOptItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the commands for one device. The list is built the first time the tab becomes visible,
 * and again when its view is recreated, from the fragment arguments and, for power level 3, from
 * the locally stored "lua" file.
 */
public class AppMoreInfoTabOpt extends AppBaseFragment {

	private static final String TAG = "AppMoreInfoTabOpt";

	public static final int HTTP_EL_QUERY = 514;
	public static final int HTTP_EL_SET = 515;
	public static final int HTTP_EL_SMS = 517;
	public static final int HTTP_EL_VERSION = 519;
	public static final int HTTP_EL_FENCE_QUERY = 528;
	public static final int HTTP_EL_FENCE_RESET = 529;
	public static final int HTTP_EL_FENCE_DEL = 530;

	public static final int HTTP_EL_TERM_NUM_SET = 545;
	public static final int HTTP_EL_TERM_NUM_GET = 546;

	public static final int HTTP_HY_MYSELF = 0;
	public static final int HTTP_HY_CONFIG = 1;
	public static final int HTTP_HY_VERSION = 2;
	// 短信告警
	public static final int HTTP_HY_SMS = 7;
	public static final int HTTP_HY_CUT_LINK = 8;
	public static final int HTTP_HY_FENCE_RESET = 9;
	// 电子围栏删除
	public static final int HTTP_HY_FENCE_DEL = 10;
	public static final int HTTP_HY_SET = 14;

	// 当前HTTP请求失败
	public static final String OPT_HTTP_ON_FAILURE = "OPT_HTTP_ON_FAILURE";

	// 成功
	public static final String OPT_ERR_CODE_SUCCESS = "0";
	// 终端超时未返回应答
	public static final String OPT_ERR_CODE_TIMEOUT = "1";
	// 终端未回应且正被另一HTTP请求阻塞(在等待另一请求的回应)
	public static final String OPT_ERR_CODE_BLOCK = "2";
	// 数据库异常
	public static final String OPT_ERR_CODE_DB = "3";
	// 参数有误
	public static final String OPT_ERR_CODE_PARA = "4";
	// 权限不足
	public static final String OPT_ERR_CODE_PERMISSION = "5";
	// 无响应数据
	public static final String OPT_ERR_CODE_DATA_NULL = "6";
	// 未定义的错误
	public static final String OPT_ERR_CODE_UNDEFINE = "7";

	/**
	 * Marks a result code inside a reply: getOptCode looks for the code followed by this flag and
	 * "!", so "1&!" anywhere in the reply means timeout.
	 */
	public static final String OPT_SPLIT_FLAG = "&";

	// 最终返回的指令操作结果码资源
	public static int getOptTipMsgResId(final String szOptCode) {
		// Any code not listed below, including "7", falls through to the undefined message. The
		// argument must not be null, since equals is called on it.
		int m_nTipMsgResId = R.string.str_app_fragment_info_tab_opt_tip_undefine;
		if (szOptCode.equals(OPT_ERR_CODE_SUCCESS)) {
			// 成功
			m_nTipMsgResId = R.string.str_app_fragment_info_tab_opt_tip_success;
		} else if (szOptCode.equals(OPT_ERR_CODE_TIMEOUT)) {
			// 超时
			m_nTipMsgResId = R.string.str_app_fragment_info_tab_opt_tip_timeout;
		} else if (szOptCode.equals(OPT_ERR_CODE_BLOCK)) {
			// 阻塞
			m_nTipMsgResId = R.string.str_app_fragment_info_tab_opt_tip_block;
		} else if (szOptCode.equals(OPT_ERR_CODE_DB)) {
			// 数据库异常
			m_nTipMsgResId = R.string.str_app_fragment_info_tab_opt_tip_db;
		} else if (szOptCode.equals(OPT_ERR_CODE_PARA)) {
			// 参数错误
			m_nTipMsgResId = R.string.str_app_fragment_info_tab_opt_tip_para;
		} else if (szOptCode.equals(OPT_ERR_CODE_PERMISSION)) {
			// 权限不足
			m_nTipMsgResId = R.string.str_app_fragment_info_tab_opt_tip_permission;
		} else if (szOptCode.equals(OPT_ERR_CODE_DATA_NULL)) {
			// 无响应数据
			m_nTipMsgResId = R.string.str_app_fragment_info_tab_opt_tip_data_null;
		}
		return m_nTipMsgResId;
	}


	/**
	 * Ids stored in each TabOptItem and matched in procOnClick. Only dealer_cmd items come from
	 * the lua file, and they bypass procOnClick.
	 */
	private static final int alarm = 0x0300;
	private static final int sos_num = 0x0301;
	private static final int terminal_number = 0x0302;
	private static final int power_save = 0x0303;
	private static final int standby_mode = 0x0304;
	private static final int device_trace = 0x0305;
	private static final int timer_swith = 0x0306;
	private static final int listen = 0x0307;
	private static final int master_num = 0x0308;
	private static final int cut_link = 0x0309;
	private static final int frequency = 0x0310;
	private static final int shutdown = 0x0311;
	private static final int car_type = 0x0312;
	private static final int examination = 0x0313;
	private static final int pedometer = 0x0314;
	private static final int push = 0x0315;
	private static final int cmd = 0x0316;
	private static final int dealer_cmd = 0x0317;


	/**
	 * Replaced with a new list on every initWidget call. Its indexes sit two below the ListView
	 * positions because of the headers added in initVal.
	 */
	private List<TabOptItem> cmdItems;
	private ListView optList;
	private OptListAdapter listAdapter;

	private String script;

	private class OptListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads cmdItems directly, so the adapter must only be attached after initWidget has
			// filled the list.
			return cmdItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard view-holder reuse: the holder is built once per inflated row and read back
			// from the tag on recycled rows.
			OptHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(m_actParent).inflate(R.layout.opt_list_item, null);
				holder = new OptHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (OptHolder) convertView.getTag();
			}

			TabOptItem item = cmdItems.get(position);

			holder.txt.setText(item.getName());

			// The last row drops its own divider because the first footer already draws a 1 dp
			// gray line. With 5 items, position 4 hides it.
			if (position == cmdItems.size() - 1) {
				holder.divi.setVisibility(View.GONE);
			} else {
				holder.divi.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		private class OptHolder {
			private TextView txt;
			private View divi;

			public OptHolder(View convertView) {
				txt = (TextView) convertView.findViewById(R.id.opt_list_item_txt);
				divi = convertView.findViewById(R.id.opt_list_item_divi);
			}
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// the list has two header views before the first item
			int index = position - 2;
			// Footer clicks give positions of size+2 and above and are ignored here. With 4 items,
			// tapping the first footer gives position 6, so index 4 is rejected.
			if (index < 0 || index >= cmdItems.size()) {
				return;
			}

			int id_temp = cmdItems.get(index).getId();

			if (id_temp == dealer_cmd) {
				// A status of "0" is treated as offline, and dealer commands are refused with an
				// error dialog.
				if (m_szDevStatus.equals("0")) {
					m_actParent.showErrDlg(getString(R.string.str_app_fragment_info_tab_opt_offline_tip));
					return;
				}

				String content = cmdItems.get(index).getAlert();
				// A non-empty alert from the lua entry must be confirmed first; only the positive
				// button goes on to launch the command.
				if (content != null && !"".equals(content)) {
					m_actParent.showConfirmDlg(0, content, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (DialogInterface.BUTTON_POSITIVE == which) {
								launchTabOpt(index);
							}
						}
					});
				} else {
					launchTabOpt(index);
				}
			} else {
				procOnClick(id_temp);
			}
		}

	};

	/**
	 * Set in setUserVisibleHint before any list building, because the adapter, divider views and
	 * launches all use it.
	 */
	private AppMoreInfoTab m_actParent = null;

	/**
	 * Power level 3 loads dealer commands from the lua file; any other value shows only the
	 * built-in commands.
	 */
	private int m_szPower = 1;

	private String m_szDevDid = "";

	private String m_szDevProtocol = "";

	private String m_szDevStatus = "";

	private String m_szModelId = "";

	private String m_szModelFun = "";

	/**
	 * Only matters at power level 3, where it decides whether built-in commands are shown
	 * alongside the dealer ones.
	 */
	private boolean m_permission = false;

	public static AppMoreInfoTabOpt newInstance(Bundle args) {
		Log.i(TAG, "newInstance(" + args + ")->Entry");
		AppMoreInfoTabOpt frag = new AppMoreInfoTabOpt();
		frag.setArguments(args);
		Log.i(TAG, "newInstance()->Exit");
		return frag;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView()->Entry");
		View v = null;
		// With no container no view is made, so getView() stays null and the first-visible setup
		// in setUserVisibleHint keeps waiting.
		if (null != container) {
			v = inflater.inflate(R.layout.app_more_info_tab_opt, container,
					false);
			Log.i(TAG, "onCreateView()->Exit");
		}
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Once the first setup is done, a recreated view is rebuilt with the fields already read
		// from the arguments. Otherwise, if the tab was marked visible before any view existed,
		// the hint is replayed now that the view exists.
		if (!firstHint) {
			initWidget(view);
			initVal();
		} else if (getUserVisibleHint()) {
			setUserVisibleHint(true);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// firstHint makes this run once, on the first time the tab is shown with a view. Without a
		// view it waits for onViewCreated, since initWidget reads the list from it.
		if (firstHint && isVisibleToUser && getView() != null) {
			firstHint = false;
			// Arguments are mandatory; a fragment made without newInstance fails here rather than
			// later with empty device fields.
			Bundle args = getArguments();
			if (null == args) {
				throw new IllegalStateException(
						"bundle null in [AppMoreInfoTabOpt]");
			}
			m_szPower = args.getInt("user_power", 1);
			m_szDevDid = args.getString("devDid");
			m_szDevProtocol = args.getString("devProtocol");
			m_szDevStatus = args.getString("devStatus");
			m_szModelId = args.getString("modelId");
			m_permission = args.getBoolean("permission");
			// modelFun is optional. If it is missing or is not valid JSON, m_devFunSet stays null
			// and no built-in commands are added.
			if (args.containsKey("modelFun")) {
				m_szModelFun = args.getString("modelFun");
				try {
					m_devFunSet = new DevFunSet(JSON.parseObject(m_szModelFun));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Log.i(TAG, "Did = " + m_szDevDid + ", Protocol = " + m_szDevProtocol + ", Type = " + m_szModelId);
			// The hosting activity must be an AppMoreInfoTab; any other activity makes the cast
			// throw.
			m_actParent = (AppMoreInfoTab) getActivity();
			if (null == m_actParent) {
				throw new IllegalStateException(
						"Parent's Activity null in [AppMoreInfoTabOpt]");
			}
			
			// Order matters: initWidget finds optList and fills cmdItems, and initVal then
			// attaches headers and the adapter to that list.
			initWidget(getView());
			initVal();
			
		}
	}

	private DevFunSet m_devFunSet = null;

	private boolean firstHint = true;
	/**
	 * Each call adds two headers and two footers, so it relies on initWidget having just taken
	 * optList from the current view. Headers are added before setAdapter because older Android
	 * versions reject addHeaderView after an adapter is set.
	 */
	private void initVal() {
		listAdapter = new OptListAdapter();
		optList.setOnItemClickListener(onItemClickListener);

		optList.addHeaderView(getDiviView(33, R.color.ivory_white));
		optList.addHeaderView(getDiviView(1, R.color.z_gray));
		optList.addFooterView(getDiviView(1, R.color.z_gray));
		optList.addFooterView(getDiviView(33, R.color.ivory_white));

		optList.setAdapter(listAdapter);
	}

	private void launchTabOpt(int position) {
		// The script only exists if the lua file held a "script" key, so without it no dealer
		// command can run.
		if (script == null || "".equals(script)) {
			m_actParent.showErrDlg(getString(R.string.throw_exception));
		} else {
			TabOptItem tabOptItem = cmdItems.get(position);
			Bundle bundle = new Bundle();
			bundle.putString("devDid", m_szDevDid);
			bundle.putString("devProtocol", m_szDevProtocol);
			bundle.putString("script", script);
			// The device identity, the whole script and the tapped item all travel to
			// AppMoreInfoDealerCmd in the intent extras.
			bundle.putParcelable(TabOptItem.TAG, tabOptItem);
			Intent intent = new Intent(m_actParent, AppMoreInfoDealerCmd.class);
			intent.putExtras(bundle);
			m_actParent.toIntent(intent, true, 0x01, true);
		}
	}

	private View getDiviView(int h, int color) {
		View view = new View(m_actParent);
		// The height is given in dp and converted to pixels by the parent. The headers are a 33 dp
		// ivory spacer over a 1 dp gray line, and the footers mirror them.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, m_actParent.dp2px(h));
		view.setLayoutParams(params);
		view.setBackgroundResource(color);
		return view;
	}

	private void initWidget(final View v) {
		optList = (ListView) v.findViewById(R.id.opt_item_list);
		cmdItems = new ArrayList<TabOptItem>();

		// Power other than 3 gives built-in commands only. Power 3 with permission gives built-in
		// commands followed by dealer ones. Power 3 without permission gives dealer commands only.
		// Dealer items are appended after the built-in sort, so they stay at the end.
		if (m_permission || m_szPower != 3) {
			//初始化协议及终端类型
			layoutItemByProtocolAndType();
		}

		if (m_szPower == 3) {
			layoutItemByPower();
		}
	}

	private void layoutItemByPower() {
		// The file is expected to be a JSON object with an optional "script" string and an
		// optional "info" array. An empty file adds nothing and leaves script unset.
		String content = m_actParent.m_app.readFileTxt("lua");
		if (!"".equals(content)) {
			JSONObject json = JSON.parseObject(content);
			if (json.containsKey("script")) {
				script = json.getString("script");
			}
			if (json.containsKey("info")) {
				JSONArray array = json.getJSONArray("info");
				for (Object object : array) {
					// Each "info" element must be an object with name, cmd and function, and
					// optionally alert; every element becomes one dealer_cmd item.
					JSONObject temp = (JSONObject) object;
					String name = temp.getString("name");
					String cmd = temp.getString("cmd");
					String function = temp.getString("function");
					TabOptItem item = new TabOptItem(dealer_cmd, name, cmd, function);
					if (temp.containsKey("alert")) {
						item.setAlert(temp.getString("alert"));
					}
					cmdItems.add(item);
				}
			}
		}
	}

	private void layoutItemByProtocolAndType() {
		if (m_devFunSet == null) {
			return;
		}

		// Alarm is always offered once a function set exists. The rest depend on the device's
		// flags, protocol and model id.
		cmdItems.add(new TabOptItem(alarm,
				getString(R.string.str_app_fragment_info_tab_opt_alarm)));
		if (m_devFunSet.m_bBrk) {
			cmdItems.add(new TabOptItem(cut_link,
					getString(R.string.str_app_fragment_info_tab_opt_cut_link)));

			cmdItems.add(new TabOptItem(master_num,
					getString(R.string.str_app_fragment_info_tab_opt_master_num)));
		}
		
		// Live devices and model "15" get standby mode. Otherwise power save is shown, except for
		// k30 devices and model "16", which get neither here. For example, model "16" without the
		// live flag gets no item from this block.
		if (m_devFunSet.m_bLive || "15".equals(m_szModelId)) {
			cmdItems.add(new TabOptItem(standby_mode,
					getString(R.string.str_app_fragment_info_tab_opt_standby_mode)));
		}else if(!(m_devFunSet.m_bk30 || "16".equals(m_szModelId))){
			cmdItems.add(new TabOptItem(power_save,
					getString(R.string.str_app_fragment_info_tab_opt_power_save)));
		}
		if (m_devFunSet.m_bObd) {
			cmdItems.add(new TabOptItem(examination,
					getString(R.string.str_app_fragment_info_tab_opt_examination)));
			cmdItems.add(new TabOptItem(car_type,
					getString(R.string.car_type_title)));
			cmdItems.add(new TabOptItem(push,
					getString(R.string.str_app_fragment_info_tab_opt_push)));
		}
		
		if (m_devFunSet.m_bListen) {
			cmdItems.add(new TabOptItem(listen,
					getString(R.string.str_app_fragment_info_tab_opt_listen)));
		}
		
		// Protocol "1" gets none of the SOS or timer commands below.
		if (!"1".equals(m_szDevProtocol)) {
			
			cmdItems.add(new TabOptItem(sos_num, getString(R.string.str_app_fragment_info_tab_opt_sos_num)));
			// Renames the SOS item that was just added, so k30 devices and model "7" keep the
			// plain SOS label.
			if (!(m_devFunSet.m_bk30 || "7".equals(m_szModelId))) {
				cmdItems.get(cmdItems.size() - 1).setName(getString(R.string.str_app_fragment_info_tab_opt_sos_manage_num));
			}
			// k30 devices and model "16" get shutdown, timer switch, terminal number and trace
			// items instead of the timer item.
			if (!(m_devFunSet.m_bk30 || "16".equals(m_szModelId))) {
				cmdItems.add(new TabOptItem(frequency, getString(R.string.opt_timer_title)));
			}else {
				cmdItems.add(new TabOptItem(shutdown, getString(R.string.str_app_fragment_info_tab_opt_shutdown)));
				cmdItems.add(new TabOptItem(timer_swith, getString(R.string.str_app_fragment_info_tab_opt_timer_swith)));
				cmdItems.add(new TabOptItem(terminal_number, getString(R.string.str_app_fragment_info_tab_opt_terminal_number_opt)));
				cmdItems.add(new TabOptItem(device_trace, getString(R.string.str_app_fragment_info_tab_opt_power_save)));
			}
		}
		
		if (m_devFunSet.m_pdm) {
			cmdItems.add(new TabOptItem(pedometer, getString(R.string.str_app_fragment_info_tab_opt_pedometer)));
		}
		// A stored developer flag adds the raw command entry.
		boolean isDeveloper = PreferenceManager.getDefaultSharedPreferences(m_actParent).getBoolean("isDeveloper", false);
		if (isDeveloper) {
			cmdItems.add(new TabOptItem(cmd, getString(R.string.str_app_fragment_info_tab_opt_cmd)));
		}

		// Sorting uses TabOptItem's own ordering and covers only the built-in items, since dealer
		// items are added later in initWidget.
		Collections.sort(cmdItems);
	}

	private void procOnClick(final int id) {

		// Each case passes the parent a per-command number, the screen class and a flag. Ids with
		// no case, such as dealer_cmd, do nothing.
		switch (id) {
			case alarm:
				m_actParent.launchTabOpt(1328, AppMoreInfoTabOptAlarmAll.class, true);
				break;
			case sos_num:
				m_actParent.launchTabOpt(1309, AppMoreInfoTabOptSosNum.class, true);
				break;
			case power_save:
				//  交给act处理
                m_actParent.launchTabOpt(1332, AppMoreInfoTabOptPowerSave.class, true);
				break;
			case shutdown:
				m_actParent.launchTabOpt(1336, AppMoreInfoTabOptShutdown.class, true);
				break;
			case standby_mode:
				m_actParent.launchTabOpt(1334, AppMoreInfoTabOptStandbyMode.class, false);
				break;
			case device_trace:
				m_actParent.launchTabOpt(1348, AppDevTrace.class, true);
				break;
			case timer_swith:
				m_actParent.launchTabOpt(1337, AppMoreInfoTabOptTimerSwitch.class, true);
				break;
			case listen:
				m_actParent.launchTabOpt(1329, AppMoreInfoTabOptListen.class, true);
				break;
			case master_num:
				m_actParent.launchTabOpt(1308, AppMoreInfoTabOptMasterNum.class, true);
				break;
			case cut_link:
				m_actParent.launchTabOpt(1313, AppMoreInfoTabOptCutLink.class, true);
				break;
			case frequency:
				m_actParent.launchTabOpt(1333, AppMoreInfoTabOptFrequency.class, true);
				break;
			case car_type:
				m_actParent.launchTabOpt(1330, AppMoreInfoTabOptCarType.class, true);
				break;
			case examination:
				m_actParent.launchTabOpt(1327, AppMoreInfoTabOptExamination.class, false);
				break;
			case cmd:
				m_actParent.launchTabOpt(1312, AppMoreInfoTabOptCmd.class, true);
				break;
			case push:
				m_actParent.launchTabOpt(1297, AppMoreInfoTabOptPush.class, false);
				break;
			case terminal_number:
				m_actParent.launchTabOpt(1345, AppMoreInfoTabOptTerminalNumber.class, false);
				break;
			case pedometer:
				m_actParent.launchTabOpt(1346, Pedometer4k30.class, true);
				break;
			default:
				break;
		}
	}

	public static String getOptCode(final String mResult) {
		String m_szOptCode = OPT_ERR_CODE_DATA_NULL;
		// Acts as a breakable block, so the empty-input exit still reaches the single log call and
		// return.
		do {
			// A null or empty reply counts as "no response data" ("6").
			if (null == mResult || 0 == mResult.length()) {
				break;
			}
			// Checks run in this order and the first match wins, so a reply containing both "0&!"
			// and "1&!" yields "0". A non-empty reply with no known marker yields "7".
			if (mResult.contains(OPT_ERR_CODE_SUCCESS + OPT_SPLIT_FLAG + "!")) {
				m_szOptCode = OPT_ERR_CODE_SUCCESS;
			} else if (mResult.contains(OPT_ERR_CODE_TIMEOUT + OPT_SPLIT_FLAG
					+ "!")) {
				m_szOptCode = OPT_ERR_CODE_TIMEOUT;
			} else if (mResult.contains(OPT_ERR_CODE_BLOCK + OPT_SPLIT_FLAG
					+ "!")) {
				m_szOptCode = OPT_ERR_CODE_BLOCK;
			} else if (mResult.contains(OPT_ERR_CODE_DB + OPT_SPLIT_FLAG + "!")) {
				m_szOptCode = OPT_ERR_CODE_DB;
			} else if (mResult.contains(OPT_ERR_CODE_PARA + OPT_SPLIT_FLAG
					+ "!")) {
				m_szOptCode = OPT_ERR_CODE_PARA;
			} else if (mResult.contains(OPT_ERR_CODE_PERMISSION
					+ OPT_SPLIT_FLAG + "!")) {
				m_szOptCode = OPT_ERR_CODE_PERMISSION;
			}else {
				m_szOptCode = OPT_ERR_CODE_UNDEFINE;
			}
		} while (false);
		Log.i(TAG, "getOptCode(" + mResult + ") = " + m_szOptCode);
		return m_szOptCode;

	}
}
