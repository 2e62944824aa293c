package com.ixdevel.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.taltarex.contxt;
import com.widget.ClearEditText;

/**
 * Asks a third-party sign-in user for an existing e-mail account to bind to. AppMain handles the
 * result (requests 1325 and 1326): 8192 switches to a new login, 8194 with "loginUsr" and
 * "loginPassW" binds that account, and any other code (back) leaves the sign-in unbound.
 */
public class AppInputAccount extends AppBaseActivity
{
	/** Result: the user wants to log in with another account instead. */
	private static final int RESULT_NEW_LOGIN = 8192;
	/** Result: bind the account carried in the extras. */
	private static final int RESULT_BIND = 8194;
	
	private View.OnClickListener m_OnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			procOnClickListener(v);
		}
	};
	
	private TextView.OnEditorActionListener m_onEdit = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			return procOnEditorAction(v, actionId, event);
		}
	};
	
	private ClearEditText m_edUsr = null;
	private ClearEditText m_edPassW = null;
	private Button m_btnBind = null;
	private Button m_btnNewLogin = null;
	private ImageButton m_btnLeft = null;
	private ImageButton m_btnRight = null;
	private TextView m_tvTitle = null;
	private TextView m_tvTip = null;
	
	private String m_szUsr = "";
	private String m_szPassw = "";
	private String m_szNickName = "";
	
	private final String TAG = "AppInputAccount";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_input_account);
		
		parserBundle();
		initWidget();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean bRet = true;
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
		
		if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled())
		{
			toExit(RESULT_CANCELED, null, true);
		}
		else
		{
			bRet = super.onKeyUp(keyCode, event);
		}
		
		return bRet;
	}
	
	/**
	 * launchItem puts the sign-in nick name under "openNickName"; it is only shown.
	 */
	private void parserBundle()
	{
		Bundle bundle = getIntent().getExtras();
		
		if ((null != bundle) && bundle.containsKey("openNickName"))
		{
			m_szNickName = bundle.getString("openNickName");
		}
	}
	
	private void initWidget()
	{
		m_btnLeft = (ImageButton) findViewById(R.id.app_items_imageButton_left);
		m_btnRight = (ImageButton) findViewById(R.id.app_items_imageButton_right);
		m_tvTitle = (TextView) findViewById(R.id.app_items_textView_title);
		m_tvTip = (TextView) findViewById(R.id.app_input_account_tv_tip);
		m_edUsr = (ClearEditText) findViewById(R.id.app_input_account_ed_account);
		m_edPassW = (ClearEditText) findViewById(R.id.app_input_account_ed_password);
		m_btnBind = (Button) findViewById(R.id.app_input_account_button_bind);
		m_btnNewLogin = (Button) findViewById(R.id.app_input_account_button_new_login);
		
		m_tvTitle.setText(R.string.str_input_account_title);
		m_btnRight.setVisibility(View.GONE);
		
		String szTip = "";
		if ((null != m_szNickName) && !"".equals(m_szNickName))
		{
			szTip = "[ " + m_szNickName + " ]\n";
		}
		m_tvTip.setText(szTip + getString(R.string.str_input_account_tip));
		
		m_btnLeft.setOnClickListener(m_OnClickListener);
		m_btnBind.setOnClickListener(m_OnClickListener);
		m_btnNewLogin.setOnClickListener(m_OnClickListener);
		m_edPassW.setOnEditorActionListener(m_onEdit);
	}
	
	/**
	 * Same checks as AppLogin: e-mail pattern, then a password of 6 to 16 characters.
	 */
	private boolean isUsrPasswordVaild()
	{
		boolean bRet = false;
		
		m_szUsr = m_edUsr.getText().toString().trim();
		m_szPassw = m_edPassW.getText().toString();
		
		if (false == contxt.isPatternMatch(m_szUsr, "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$"))
		{
			showTipDlg(getString(R.string.str_msgdlg_login_usr_invalid));
			m_edUsr.requestFocus();
		}
		else if ((6 > m_szPassw.length()) || (16 < m_szPassw.length()))
		{
			showTipDlg(getString(R.string.str_msgdlg_login_passw_invalid));
			m_edPassW.requestFocus();
		}
		else
		{
			bRet = true;
		}
		
		return bRet;
	}
	
	private void toBind()
	{
		if (isUsrPasswordVaild())
		{
			Intent intent = new Intent(this, AppMain.class);
			Bundle bundle = new Bundle();
			bundle.putString("loginUsr", m_szUsr);
			bundle.putString("loginPassW", m_szPassw);
			intent.putExtras(bundle);
			
			toExit(RESULT_BIND, intent, true);
		}
	}
	
	private void procOnClickListener(View v)
	{
		switch (v.getId())
		{
			case R.id.app_items_imageButton_left:
				toExit(RESULT_CANCELED, null, true);
				break;
			case R.id.app_input_account_button_bind:
				toBind();
				break;
			case R.id.app_input_account_button_new_login:
				toExit(RESULT_NEW_LOGIN, null, true);
				break;
			default:
				break;
		}
	}
	
	private boolean procOnEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean bRet = false;
		
		if ((R.id.app_input_account_ed_password == v.getId()) && (EditorInfo.IME_ACTION_GO == actionId))
		{
			toBind();
			bRet = true;
		}
		
		return bRet;
	}
}
