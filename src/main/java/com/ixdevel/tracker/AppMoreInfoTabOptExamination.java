package com.ixdevel.tracker;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evraRex.SvrRequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.util.Dtc;
import com.util.Tools;
import com.welveTo.AppBaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vehicle check-up of an OBD device: reads the fault codes (DTC) from qmGetDTC.php and shows them
 * in one tab per code family (P powertrain, C chassis, B body, U network), each an
 * AppMoreInfoTabOptExaminationDtcsFragment that asks getDtcData(tabId).
 * <p>
 * Reply read here: {"err":0,"size":N,"dtc":{"n_0":{"key":"P0301","ctg":"P","dscr":"..."},...}}.
 * A missing "ctg" is taken from the first letter of "key".
 */
public class AppMoreInfoTabOptExamination extends AppBaseFragmentActivity
{
	private static final String TAG = AppMoreInfoTabOptExamination.class.getSimpleName();
	
	/** Code family of each tab, by tabId. */
	private static final String CATEGORIES[] = { "P", "C", "B", "U" };
	private static final int TAB_IDS[] = { R.id.app_examination_tab_0, R.id.app_examination_tab_1,
			R.id.app_examination_tab_2, R.id.app_examination_tab_3 };
	
	private View.OnClickListener m_onClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			procOnClick(v);
		}
	};
	
	private AsyncHttpResponseHandler m_rspHdlr = new AsyncHttpResponseHandler()
	{
		@Override
		public void onStart()
		{
			m_szResponse = "OPT_HTTP_ON_FAILURE";
		}
		
		@Override
		public void onSuccess(String szResponse)
		{
			m_szResponse = szResponse;
		}
		
		@Override
		public void onFailure(Throwable error, String szResponse)
		{
		}
		
		@Override
		public void onFinish()
		{
			loadingDialogDismiss();
			onHttpFinish();
		}
	};
	
	private SvrRequestParams m_httpReq = null;
	private String m_szResponse = "";
	private String m_szDevDid = "";
	private boolean m_bFirst = true;
	private int m_iTabId = 0;
	/** null until a reply has been read. */
	private List<Dtc> m_lstDtc = null;
	
	private ImageButton m_btnLeft = null;
	private ImageButton m_btnRight = null;
	private TextView m_tvTitle = null;
	private TextView m_tvTabs[] = new TextView[CATEGORIES.length];
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sub_examination);
		
		Bundle bundle = getIntent().getExtras();
		if (null != bundle)
		{
			m_szDevDid = bundle.getString("devDid");
		}
		m_httpReq = new SvrRequestParams(this);
		
		initWidget();
		showTab(0);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (hasFocus && m_bFirst)
		{
			m_bFirst = false;
			doQuery();
		}
		super.onWindowFocusChanged(hasFocus);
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
	
	/**
	 * Fault codes of one tab: null while nothing is loaded, empty when that family has no fault.
	 */
	public List<Dtc> getDtcData(int tabId)
	{
		if ((null == m_lstDtc) || (tabId < 0) || (tabId >= CATEGORIES.length))
		{
			return null;
		}
		
		List<Dtc> lst = new ArrayList<Dtc>();
		for (Dtc dtc : m_lstDtc)
		{
			if (CATEGORIES[tabId].equalsIgnoreCase(dtc.m_szCtg))
			{
				lst.add(dtc);
			}
		}
		
		return lst;
	}
	
	private void initWidget()
	{
		m_btnLeft = (ImageButton) findViewById(R.id.app_items_imageButton_left);
		m_btnRight = (ImageButton) findViewById(R.id.app_items_imageButton_right);
		m_tvTitle = (TextView) findViewById(R.id.app_items_textView_title);
		
		m_tvTitle.setText(R.string.str_app_fragment_info_tab_opt_examination);
		m_btnRight.setImageResource(R.drawable.img_title_bt_right_refresh_selector);
		m_btnLeft.setOnClickListener(m_onClick);
		m_btnRight.setOnClickListener(m_onClick);
		
		for (int i = 0; i < TAB_IDS.length; i++)
		{
			m_tvTabs[i] = (TextView) findViewById(TAB_IDS[i]);
			m_tvTabs[i].setOnClickListener(m_onClick);
		}
	}
	
	/**
	 * A new fragment is put in for the tab, because the fragment reads its data only when its
	 * view is created.
	 */
	private void showTab(int tabId)
	{
		m_iTabId = tabId;
		
		for (int i = 0; i < m_tvTabs.length; i++)
		{
			m_tvTabs[i].setSelected(i == tabId);
			m_tvTabs[i].setTextColor(getResources().getColor((i == tabId) ? R.color.actionbar_color : R.color.gray));
		}
		
		Bundle bundle = new Bundle();
		bundle.putInt("tabId", tabId);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.app_examination_content, AppMoreInfoTabOptExaminationDtcsFragment.newInstance(bundle))
				.commitAllowingStateLoss();
	}
	
	private void doQuery()
	{
		if (!m_net.isNetworkAvailable())
		{
			showTipDlg(getString(R.string.str_msgdlg_network_disconnected));
			return;
		}
		
		// The description language: 1 Chinese, 0 English (as the device language command).
		int iLang = Tools.isChineseLang() ? 1 : 0;
		m_httpReq.cancelRequests();
		m_httpReq.ahcToDevExamination(m_szDevDid, iLang, m_rspHdlr);
		loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);
	}
	
	private void onHttpFinish()
	{
		Log.i(TAG, "m_szResponse = " + m_szResponse);
		
		if ("OPT_HTTP_ON_FAILURE".equals(m_szResponse))
		{
			showTipDlg(getString(R.string.str_msgdlg_network_disconnected_server));
			return;
		}
		
		List<Dtc> lst = parser(m_szResponse);
		if (null == lst)
		{
			showTipDlg(getString(R.string.str_msgdlg_splash_query_fail));
		}
		else
		{
			m_lstDtc = lst;
			showTab(m_iTabId);
		}
	}
	
	/**
	 * Returns null for an unreadable reply or err other than 0.
	 */
	private List<Dtc> parser(String szJson)
	{
		List<Dtc> lst = null;
		
		try
		{
			JSONObject json = new JSONObject(szJson);
			
			if (0 == json.optInt("err", -1))
			{
				lst = new ArrayList<Dtc>();
				int iSize = json.optInt("size", 0);
				JSONObject dtcs = json.optJSONObject("dtc");
				
				for (int i = 0; (null != dtcs) && (i < iSize); i++)
				{
					JSONObject item = dtcs.optJSONObject("n_" + i);
					if (null == item)
					{
						continue;
					}
					
					Dtc dtc = new Dtc();
					dtc.m_szKey = item.optString("key", "");
					dtc.m_szDscr = item.optString("dscr", "");
					dtc.m_szCtg = item.optString("ctg", "");
					if ("".equals(dtc.m_szCtg) && (dtc.m_szKey.length() > 0))
					{
						dtc.m_szCtg = dtc.m_szKey.substring(0, 1).toUpperCase(Locale.ENGLISH);
					}
					lst.add(dtc);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return lst;
	}
	
	private void procOnClick(View v)
	{
		switch (v.getId())
		{
			case R.id.app_items_imageButton_left:
				toExit(RESULT_CANCELED, true);
				break;
			case R.id.app_items_imageButton_right:
				doQuery();
				break;
			default:
				for (int i = 0; i < TAB_IDS.length; i++)
				{
					if (TAB_IDS[i] == v.getId())
					{
						showTab(i);
					}
				}
				break;
		}
	}
}
