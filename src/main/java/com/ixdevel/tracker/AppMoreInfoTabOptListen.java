/*
 * Lets the user set a listen number on a device, typed or picked from the phone's contacts, and
 * sends it as a LISTEN command. For protocol "1" devices a commit first sends a MYSELF query, then
 * builds the command from the password in its parsed reply; other protocols send the command
 * directly in a different form. One response handler serves every request: it stores the reply
 * text or leaves a failure marker, and onHttpFinish routes on m_ihttpStatus, which each send sets
 * beforehand. The number in effect goes back to AppMoreInfoTab in an exit intent built fresh each
 * time.
 */
package com.ixdevel.tracker;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevPairListHongyuan;
import com.widget.ClearEditText;

public class AppMoreInfoTabOptListen extends AppBaseActivity
{ 
	/**
	 * onStart presets the failure marker so that, when onFailure runs instead of onSuccess,
	 * onHttpFinish still sees "OPT_HTTP_ON_FAILURE"; only onSuccess replaces it with the reply.
	 */
	private AsyncHttpResponseHandler m_responseHandler = new AsyncHttpResponseHandler()
	{
		@Override
		public void onStart()
		{
			m_szResponse = "OPT_HTTP_ON_FAILURE";
		}

		@Override
		public void onSuccess(String response)
		{
			m_szResponse = response;	
		}

		@Override
		public void onFailure(Throwable e, String response) 
		{
			
		}
		
		@Override
		public void onFinish() 
		{
			onHttpFinish();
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
	 * 网络请求返回字符串
	 */
	private String m_szResponse = null;
	/**
	 * 网络请求类型标志
	 */
	private int m_ihttpStatus = 0;
	/**
	 * MYSELF参数
	 */
	private DevPairListHongyuan m_DplHyMySelf = null;	
	/**
	 * 监听设置左上角按钮
	 */
	private ImageButton m_btnLeft = null;
	/**
	 * 监听设置右上角按钮
	 */
	private ImageButton m_btnRight = null;
	
	/**
	 * 监听设置按钮
	 */
	private Button m_btnAdd = null;
	private Button m_btnCommit = null;//提交
	
	/**
	 * 监听设置编辑框
	 */
	private ClearEditText m_edNum = null;

	private String m_szDevDid = "";
	private String m_szDevProtocol = "";
	/**
	 * The listen number in effect: taken from the extras, replaced by a contact pick, and set from
	 * the edit box after a confirmed set; the exit intent carries it.
	 */
	private String m_szOptNum = "";
	/**
	 * Position chosen in the contact number dialog; reset to 0 before each dialog to match its
	 * preselected first item.
	 */
	private int index=0;
	
	private final String TAG = AppMoreInfoTabOptListen.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sub_listen);
		// initWidget runs first because parserBundle writes the passed number into the edit box.
		initWidget();
		parserBundle();
		initVal();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
		
		boolean ret = true;
		if((android.view.KeyEvent.KEYCODE_BACK == keyCode) && !event.isCanceled())
		{
			// A back key release that was not canceled exits with an intent built at that moment
			// and is consumed.
			toExit(0, getIntent4Exit(), true);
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
		switch (requestCode)
		{
		// 1316 is the request code launchContact uses for the contact picker.
		case 1316://Intent.ACTION_PICK
			{
				if(android.app.Activity.RESULT_OK != resultCode)
				{
					Log.i(TAG, "(android.app.Activity.RESULT_OK != resultCode)");
					break;
				}
				
				if(null == data)
				{
					Log.i(TAG, "(null == data)");
					break;
				}
				
				ContentResolver reContentResolverol = getContentResolver();
				String string = "";
				//No.1 获取联系人的唯一标识
				Uri contactData = data.getData();//返回的是该联系人对应的URI
				Cursor cursor = managedQuery(contactData, null, null, null, null);//使用managedQuery返回一个Cursor对象，实际上数据即指向的是该联系人那条Contacts记录。
				if(null == cursor)
				{
					Log.i(TAG, "(null == cursor)");
					break;
				}
				cursor.moveToFirst();
				// The picked contact's id selects its phone rows; all their numbers are joined
				// with commas and then split back into the dialog's choices.
				String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)); 
				
				//根据contact id，从phones内容提供者中获取ContactId对应的联系人所有电话号码：
				Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",new String[]{ContactId},null);
					
				if(null == phone)
				{
					Log.i(TAG, "(null == phone)");
					break;
				}
				
				//No.2 根据 contact id，遍历所有电话号码
				while(phone.moveToNext())
				{
					String Number = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					string += Number+",";
				}
				phone.close();
				
				// 联系人没有电话号码
				if(string.isEmpty())
				{
					Log.i(TAG, "(string is empty)");
					break;
				}
				
				// Drops the trailing comma: for example "111,222," becomes "111,222", which splits
				// into two choices.
				string = string.substring(0,string.length()-1);
				final String[]Number=string.split(",");
				
				Log.i(TAG, "(string == " + string+")");
				index=0;
				
				// No.3 根据遍历到的号码，显示编号，让用户选择号码
				new AlertDialog.Builder(this)
				.setTitle(R.string.str_global_select_number)
				.setIcon( android.R.drawable.ic_dialog_info )
				.setSingleChoiceItems(Number, 0,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
				    {
							Log.i(TAG, "(ChoiceItems - number == "+Number[which]+")");
							index=which;
						}
					}
				)
				.setPositiveButton(R.string.str_msg_dlg_btn_ok,
				new DialogInterface.OnClickListener()
				{
				   public void onClick(DialogInterface dialog, int which)
				   {
			    	   // OK takes the number at index, the last item tapped or the first if none
			    	   // was, into both m_szOptNum and the edit box; Cancel clears both.
			    	   m_szOptNum = Number[index];
			    	   m_edNum.setText(m_szOptNum);
				         dialog.dismiss(); 
				         Log.i(TAG, "(PositiveButton - which == "+which+")");
				   }
				}
				)
				.setNegativeButton(R.string.str_msg_dlg_btn_cancel,
				new DialogInterface.OnClickListener()
				{
				   public void onClick(DialogInterface dialog, int which)
				    { 
				    	   m_szOptNum = ""; 
				    	   m_edNum.setText(m_szOptNum);
				    	   dialog.dismiss();
				    	   Log.i(TAG, "(NegativeButton - which == "+which+")");
				    }
				})
				.show();
			}	
			break;
		}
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
			m_szOptNum = bundle.getString("devListenNum");
			m_edNum.setText(m_szOptNum);
		}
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
		m_btnLeft = (ImageButton) findViewById(R.id.app_more_info_tab_opt_sub_listen_imageButton_left);
		m_btnRight = (ImageButton) findViewById(R.id.app_more_info_tab_opt_sub_listen_imageButton_right);
		m_btnCommit = (Button)findViewById(R.id.app_more_info_tab_opt_sub_listen_button_commit);
		m_btnAdd = (Button)findViewById(R.id.app_more_info_tab_opt_sub_listen_add_contact);
		m_edNum = (ClearEditText) findViewById(R.id.app_more_info_tab_opt_sub_listen_sv_ll_rl_et);
		m_btnLeft.setOnClickListener(m_onClick);
		m_btnRight.setOnClickListener(m_onClick);
		m_btnCommit.setOnClickListener(m_onClick);
		m_btnAdd.setOnClickListener(m_onClick);
		m_btnRight.setVisibility(View.GONE);
	}
	
	private Intent getIntent4Exit()
	{
		// A new intent is built at each exit, so it carries m_szOptNum as it is at that moment.
		Intent i = new  Intent(this, AppMoreInfoTab.class);
		Bundle bundle = new Bundle();
		bundle.putString("devListenNum", m_szOptNum);
		i.putExtras(bundle);
		return i;
	}
	
	/**
	 * <p>启动联系人
	 */
	private void launchContact()
	{
		//No.1 去调系统联系人,所以用ACTION_PICK。如果是自己开发联系人，就使用ACTION_VIEW
		 Intent intent = new Intent();//创建一个空的Intent
		 intent.setAction(Intent.ACTION_PICK);//设置Intent的Action属性
		 intent.setData(ContactsContract.Contacts.CONTENT_URI);//获得联系人表的地址
		 //第二步：根据上面设置的Intent，启动联系人应用程序窗口，同时设置请求码。
		 startActivityForResult(intent, 1316);
	}
	
	
	/**
	 * <p>判断监听号码是否有效
	 * @return 
	 * 	true,监听号码有效<br>
	 *  false,监听号码无效
	 */
	private boolean isNumberVaild()
	{
		// The only check is length: at least 7 characters, so "123456" is rejected and "1234567"
		// passes.
		if(m_edNum.getText().toString().length() > 6)
		{
			return true;
		}
		return false;
		
	}
	
	/**
	 * <p> 查询MYSELF参数
	 */
	private void doHyMySelf()
	{
		// Status 0 tells onHttpFinish to treat the reply as MYSELF parameters and follow with
		// doSend.
		m_ihttpStatus = 0;
		
		m_httpReq.setTimeOut(45);
		m_httpReq.cancelRequests();
		m_httpReq.ahcToSendCmd(
				m_app.m_cfg.login_szUsr,
				m_szDevDid,
				m_szDevProtocol,
				"MYSELF",
				"5",
				m_responseHandler);
		loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
	}
	
	/**
	 * <p> 发送监听指令
	 */
	private void doSend()
	{
		String szCmdId;
		String szCmd = "";
		
		// 协议1设备
		m_httpReq.cancelRequests();
		// Protocol "1" needs m_DplHyMySelf from an earlier MYSELF reply for its password and uses
		// command id "5"; other protocols use id "9". Example for other protocols: number
		// "12345678" gives "LISTEN,12345678#".
		if(m_szDevProtocol.equals("1"))
		{
			m_ihttpStatus = 1;
			szCmdId = "5";
			szCmd += ("LISTEN" + "," + m_DplHyMySelf.val4key("Password") + "," + m_edNum.getText().toString());
		}
		// 其他协议设备
		else
		{
			m_ihttpStatus = 515;
			szCmdId = "9";
			szCmd += ("LISTEN" + "," + m_edNum.getText().toString() + "#");
		}
		
		// Without m_app.m_cfg nothing is sent and no loading dialog opens.
		if(m_app.m_cfg != null)
		{
			m_httpReq.ahcToSendCmd(
					m_app.m_cfg.login_szUsr,
					m_szDevDid,
					m_szDevProtocol,
					szCmd,
					szCmdId,
					m_responseHandler);
			loadingDialogShow(getString(R.string.str_app_main_in_sending), false);
		}
	}
	
	/**
	 * <p>处理页面单击回调
	 * @param v View，参考OnClickListener
	 */
	private void procOnClick(View v)
	{
		switch(v.getId())
		{
		case R.id.app_more_info_tab_opt_sub_listen_imageButton_left:
			{
				toExit(0, getIntent4Exit(), true);
				return;
			}
		case R.id.app_more_info_tab_opt_sub_listen_button_commit:
			{
				if(!isNumberVaild())
				{
					showErrDlg(getString(R.string.str_msgdlg_set_fail_param_error));
					return;
				}
				// Protocol "1" goes through the MYSELF query first; doSend then runs from
				// onHttpFinish once that reply parses.
				if(m_szDevProtocol.equals("1"))
				{
					m_ihttpStatus = 0;
					doHyMySelf();
					return;
				}

				doSend();
				return;
			}
		case R.id.app_more_info_tab_opt_sub_listen_add_contact:
			{
				launchContact();
				return;
			}
		}
	}
	
	/**
	 * <p> Http结束处理
	 */
	private void onHttpFinish()
	{
		Log.i(TAG, "m_szResponse = " + m_szResponse);
		
		// The dialog closes before routing; if the MYSELF step leads on, doSend opens a new one.
		loadingDialogDismiss();
		
		// The failure marker is checked before the status, so a transport failure at either step
		// shows the same set-failure message.
		if(m_szResponse.equals("OPT_HTTP_ON_FAILURE"))
		{
			showErrDlg(getString(R.string.str_msgdlg_set_fail));
		}
		else if(m_ihttpStatus == 0)
		{
			// MYSELF响应
			m_DplHyMySelf = new DevPairListHongyuan(m_szResponse);
			// The parse result decides the outcome: a reply that parsed gives the password for
			// doSend.
			if(!m_DplHyMySelf.isValidParser())
			{
				showErrDlg(getString(R.string.str_msgdlg_set_fail));
			}
			else
			{
				// 发送指令
				doSend();
			}
		}
		// 协议1设备
		else if(1 == m_ihttpStatus)
		{
			// Setlisten响应
			if(m_szResponse.contains("OK"))
			{
				// Any reply containing "OK" counts as success; only then does the edit box's
				// current text become m_szOptNum, so the exit intent reports it.
				m_szOptNum = m_edNum.getText().toString();
				showTipDlg(getString(R.string.str_msgdlg_set_ok));
			}
			else
			{
				showErrDlg(getString(R.string.str_msgdlg_set_fail));
			}
		}
		// 其他协议设备
		else if(515 == m_ihttpStatus)
		{
			// Setlisten响应
			if(m_szResponse.contains("OK"))
			{
				m_szOptNum = m_edNum.getText().toString();
				showTipDlg(getString(R.string.str_msgdlg_set_ok));
			}
			else
			{
				showErrDlg(getString(R.string.str_msgdlg_set_fail));
			}
		}
	} 
}
