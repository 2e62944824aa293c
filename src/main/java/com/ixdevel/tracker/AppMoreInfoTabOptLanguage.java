/*
 * Shows and changes a device's language between two choices, marking the current one with one of
 * two icons and passing it back to AppMoreInfoTab when the screen closes. On first window focus it
 * queries the device's parameters. Tapping a language row sends a LANG command; if the reply
 * confirms it, the screen queries again to show what the device now reports. All three requests
 * share one response handler, and m_ihttpStatus, set just before each send, tells the callbacks
 * which reply they are handling. displayLang is the one place that updates the icons, m_szLang and
 * the exit intent.
 */
package com.ixdevel.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevParam;

/**
 * <p>语言设置
 */
public class AppMoreInfoTabOptLanguage extends AppBaseActivity
{
	/**
	 * Shared by the query, set and confirm requests: onSuccess parses the reply and records
	 * success, and onFinish picks the next step from m_bHttpSuccess and m_ihttpStatus.
	 */
	private AsyncHttpResponseHandler m_responseHandler = new AsyncHttpResponseHandler()
	{
		@Override
		public void onStart()
		{
			Log.i(TAG, "onStart(" + m_ihttpStatus + ")");
			
			m_szResponse = null;
		}

		@Override
		public void onSuccess(String response)
		{
			Log.i(TAG, "onSuccess(" + m_ihttpStatus + ")");
			Log.i(TAG, "response = " + response);
			
			m_szResponse = response;
			m_bHttpSuccess = true;
			
			// A query reply is a parameter list whose error code "0" means its language field can
			// be shown; any other code is mapped to a tip message through AppMoreInfoTabOpt.
			if(m_ihttpStatus == HTTP_QUERY)
			{
				DevParam dp = new DevParam(response);
				Log.i(TAG, "DevParam = " + dp);
				String szOptErrCode = dp.optErrCode();
				if(szOptErrCode.equals("0"))
				{
					displayLang(dp.lang());
				}
				else
				{
					showTipDlg(getString(AppMoreInfoTabOpt.getOptTipMsgResId(szOptErrCode)));
				}
			}
			else if(HTTP_SET == m_ihttpStatus)
			{
				// A set reply counts as success only if it contains "SET LANG OK": when that text
				// is absent, removing it leaves the string unchanged, so equality with the
				// original marks failure and onFinish builds an error from the reply.
				String szVal = response.replaceAll("SET LANG OK", "");
				szVal = szVal.replaceAll("SET LANG OK", "");
				if(szVal.equals(response))
				{
					m_bHttpSuccess = false;
				}
			}
			else if(HTTP_CONFIRM == m_ihttpStatus)
			{
				DevParam dp = new DevParam(response);
				Log.i(TAG, "DevParam = " + dp);
				String szOptErrCode = dp.optErrCode();
				if(szOptErrCode.equals("0"))
				{
					displayLang(dp.lang());
				}
				else
				{
					showTipDlg(getString(AppMoreInfoTabOpt.getOptTipMsgResId(szOptErrCode)));
				}					
			}
		}

		@Override
		public void onFailure(Throwable e, String response)
		{
			Log.i(TAG, "onFailure(" + m_ihttpStatus + ")");
			Log.i(TAG, "Throwable = " + e.getMessage() + ", response = " + response);
			
			m_bHttpSuccess = false;
			m_szResponse = "OPT_HTTP_ON_FAILURE";
		}

		@Override
		public void onFinish() 
		{
			Log.i(TAG, "onFinish(" + m_ihttpStatus + ", " + m_bHttpSuccess + ")");
			
			// After a successful set the loading dialog stays open and the confirm query follows;
			// any other finished request closes the dialog.
			if(m_bHttpSuccess)
			{
				if(HTTP_SET == m_ihttpStatus)
				{		
					doConfirm();	
				}
				else
				{
					loadingDialogDismiss();
				}
			}
			else
			{ 
				loadingDialogDismiss();
				
				// A failed query with a known current language ("EN" or "CN") only redraws that
				// language's mark, with no error dialog; m_szLang is not null here because
				// updateIntent replaces null with "" during onCreate.
				if(m_szLang.equals("EN") && m_ihttpStatus==HTTP_QUERY)
				{
					m_iv_zh.setVisibility(View.GONE);
					m_iv_en.setVisibility(View.VISIBLE);
				}
				else if(m_szLang.equals("CN") && m_ihttpStatus==HTTP_QUERY)
				{
					m_iv_zh.setVisibility(View.VISIBLE);
					m_iv_en.setVisibility(View.GONE);
				}
				else
				{	
					// Transport failures get a generic message, worded for querying when the query
					// was what failed; otherwise the reply text is turned into an option code and
					// then a message, as for a set reply lacking "SET LANG OK".
					String szMsg = "";
					if(m_szResponse.equals("OPT_HTTP_ON_FAILURE"))
					{
						szMsg = getString(R.string.str_msgdlg_set_fail); 
						if(m_ihttpStatus == HTTP_QUERY)
						{
							szMsg = getString(R.string.str_msgdlg_splash_query_fail);
						}
					}
					else
					{
						szMsg = getString(AppMoreInfoTabOpt.getOptTipMsgResId(AppMoreInfoTabOpt.getOptCode(m_szResponse)));
					}
					
					showErrDlg(szMsg);	
				}
			}
		}
	};
	
	private View.OnClickListener m_onClick = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			procOnClick(v);
		}
	};

	/**
	 * 发送设备请求窗口
	 */
	private SvrRequestParams m_httpReq = null;
	/**
	 * 第一次获取焦点
	 */
	private boolean m_bFirstFocus = true;
	/**
	 * 是否发送成功
	 */
	private boolean m_bHttpSuccess = false;
	/**
	 * 网络请求返回字符串
	 */
	private String m_szResponse = null;
	/**
	 * 网络请求类型标志
	 */
	private int m_ihttpStatus = 0;
	/**
	 * 设备DID
	 */
	private String m_szDevDid = null;
	/**
	 * 设备协议
	 */
	private String m_szDevProtocol = null;
	/**
	 * 设备型号
	 */
	private String m_szModelId = null;
	/**
	 * 设备语言
	 */
	public String m_szLang = "";
	
	/**
	 * 语言设置中文部分
	 */
	private RelativeLayout m_rl_lang_zh = null;
	/**
	 * 语言设置英文部分
	 */
	private RelativeLayout m_rl_lang_en = null;
	
	/**
	 * 左上角按钮
	 */
	private ImageButton m_btn_left = null;
	/**
	 * 右上角按钮
	 */
	private ImageButton m_btn_right = null;
	/**
	 * 返回按钮
	 */
	private Button m_btn_back = null;
	
	/**
	 * 语言中文类图标
	 */
	private ImageView m_iv_zh = null; 
	/**
	 * 语言英文类图标
	 */
	private ImageView m_iv_en = null;

	
	/**
	 * Rebuilt by every displayLang call, so it carries the last language shown; both exit paths
	 * hand it to toExit.
	 */
	private Intent m_intent2Exit = null;

	/**
	 * Values for m_ihttpStatus; the handler compares against them to tell which request a reply
	 * belongs to.
	 */
	private final int HTTP_QUERY = 0;
	private final int HTTP_SET = 1;
	private final int HTTP_CONFIRM = 2;
	
	private final String TAG = "AppMoreInfoTabOptLanguage";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sub_language);
		// initWidget must run before displayLang, which changes the icons' visibility; m_httpReq
		// is created last, which is enough because the first request waits for window focus.
		parserBundle();
		initWidget();
		// Shows the mark for the language passed in and builds an exit intent with it, so back
		// navigation has an intent before any reply arrives.
		displayLang(m_szLang==null?"":m_szLang);
		initVal();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		// The query runs once, the first time the window gains focus, rather than in onCreate.
		if(hasFocus && m_bFirstFocus)
		{
			m_bFirstFocus = false;

			doQuery();
		}
	
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
		
		Log.i(TAG, "onStart");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		
		Log.i(TAG, "onStop");
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		
		Log.i(TAG, "onResume");
	}
	
	@Override
	public void onRestart() 
	{
		super.onRestart();
		
		Log.i(TAG, "onReStart");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		Log.i(TAG, "onPause");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		Log.i(TAG, "onDestroy");
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
		
		boolean ret = true;
		// A back key release that was not canceled leaves with the exit intent and is consumed;
		// other keys go to the superclass.
		if((android.view.KeyEvent.KEYCODE_BACK == keyCode) && !event.isCanceled())
		{
			toExit(0, m_intent2Exit, true);
		}
		else
		{
			ret = super.onKeyUp(keyCode, event);
		}
		
		return ret;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
		
	}
	
	/**
	 * <p>解析参数
	 */
	private void parserBundle()
	{
		// 获取Extra
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			m_szDevDid = bundle.getString("devDid");
			m_szDevProtocol = bundle.getString("devProtocol");
			m_szModelId = bundle.getString("modelId");
			// Bundle.getString gives null when "devLang" is missing; onCreate passes "" to
			// displayLang in that case.
			m_szLang = bundle.getString("devLang");
		}
	}
	
	/**
	 * <p>更新Intent
	 * @param szLang 代表语言设置中的语言类参数
	 */
	private void updateIntent(String szLang)
	{
		m_intent2Exit = new Intent(this, AppMoreInfoTab.class);
		Bundle bundle = new Bundle();
		// Null becomes "", so m_szLang and the "devLang" extra are never null after this call.
		szLang = szLang==null?"":szLang;
		bundle.putString("devLang", szLang);
		m_intent2Exit.putExtras(bundle);
		m_szLang = szLang;
	}
	
	/**
	 * <p>查询设备参数
	 */
	private void doQuery()
	{
		m_ihttpStatus = HTTP_QUERY;
		
		m_httpReq.setTimeOut(45);
		m_httpReq.cancelRequests();
		m_httpReq.ahcToSendCmd(
				m_app.m_cfg.login_szUsr,
				m_szDevDid,
				m_szDevProtocol,
				"PARAM",
				"3",
				m_responseHandler);
		loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);
	}
	
	/**
	 * <p>设置语言
	 * @param szLang_CN_OR_EN 代表语言设置中的语言类参数
	 */
	private void doSetLang(String szLang_CN_OR_EN)
	{
		// Example: "EN" in any letter case gives "LANG,0"; "CN" and any other value give "LANG,1".
		String szCmdContext = "LANG,";
		if(szLang_CN_OR_EN.equalsIgnoreCase("EN"))
		{
			szCmdContext += "0";
		}
		else
		{
			szCmdContext += "1";
		}
		
		m_ihttpStatus = HTTP_SET;
	
		m_httpReq.setTimeOut(45);
		m_httpReq.cancelRequests();
		m_httpReq.ahcToSendCmd(
				m_app.m_cfg.login_szUsr,
				m_szDevDid,
				m_szDevProtocol,
				szCmdContext,
				"3",
				m_responseHandler);
		loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
	}
	
	/**
	 * <p> 确认语言设置是否成功 
	 */
	private void doConfirm()
	{
		// Sends the same "PARAM" query as doQuery but tagged as the confirm step, and changes the
		// text of the still-open loading dialog instead of opening another.
		m_ihttpStatus = HTTP_CONFIRM;
		
		m_httpReq.setTimeOut(45);
		m_httpReq.cancelRequests();
		m_httpReq.ahcToSendCmd(
				m_app.m_cfg.login_szUsr,
				m_szDevDid,
				m_szDevProtocol,
				"PARAM",
				"3",
				m_responseHandler);
		loadingDialogUpdate(getString(R.string.str_app_main_in_confirm));
	}
	
	/**
	 * <p>初始化
	 */
	private void initVal()
	{
		m_httpReq = new SvrRequestParams(this);
	}
	
	/**
	 * <p>初始化组件
	 */
	private void initWidget()
	{
		m_rl_lang_zh = (RelativeLayout) findViewById(R.id.app_more_info_tab_opt_sub_language_sv_ll_rl_zh);
		m_rl_lang_en = (RelativeLayout) findViewById(R.id.app_more_info_tab_opt_sub_language_sv_ll_rl_en);
		m_iv_zh = (ImageView)findViewById(R.id.app_more_info_tab_opt_sub_language_sv_ll_rl_img_lang_zh);
		m_iv_en = (ImageView)findViewById(R.id.app_more_info_tab_opt_sub_language_sv_ll_rl_img_lang_en);
		
		m_btn_left = (ImageButton) findViewById(R.id.app_more_info_tab_opt_sub_language_imageButton_left);
		m_btn_right = (ImageButton) findViewById(R.id.app_more_info_tab_opt_sub_language_imageButton_right);
		m_btn_back = (Button) findViewById(R.id.app_more_info_tab_opt_sub_language_button_exit);
		
		m_rl_lang_zh.setOnClickListener(m_onClick);
		m_rl_lang_en.setOnClickListener(m_onClick);
		
		m_btn_left.setOnClickListener(m_onClick);
		m_btn_right.setOnClickListener(m_onClick);
		m_btn_back.setOnClickListener(m_onClick);
	}
	
	/**
	 * <p>处理页面单击回调
	 * @param v View，参考OnClickListener
	 */
	private void procOnClick(View v)
	{
		// The left button and the exit button leave; the right button re-runs the query; each
		// language row sends its set command.
		switch(v.getId())
		{
		case R.id.app_more_info_tab_opt_sub_language_imageButton_left:
		case R.id.app_more_info_tab_opt_sub_language_button_exit:
			{
				toExit(0, m_intent2Exit, true);
			}
			break;
		case R.id.app_more_info_tab_opt_sub_language_imageButton_right:
			{
				doQuery();
			}
			break;
		case R.id.app_more_info_tab_opt_sub_language_sv_ll_rl_zh:
			{
				doSetLang("CN");
				break;
			}
		case R.id.app_more_info_tab_opt_sub_language_sv_ll_rl_en:
			{
				doSetLang("EN");
				break;
			}
		}
	}
	
	/**
	 * <p>设备语言显示
	 * @param szLang 代表语言设置里的相关键值
	 */
	private void displayLang(String szLang)
	{
		// Both marks are hidden first, so a value other than "EN" or "CN", such as "", leaves
		// neither shown; the comparison ignores case.
		m_iv_zh.setVisibility(View.GONE);
		m_iv_en.setVisibility(View.GONE);
		if(szLang.equalsIgnoreCase("EN"))
		{
			m_iv_en.setVisibility(View.VISIBLE);
		}
		else if(szLang.equalsIgnoreCase("CN"))
		{
			m_iv_zh.setVisibility(View.VISIBLE);
		}
		
		updateIntent(szLang);
	}
}
