/*
 * Shows and edits the phone number stored for a device. On first window focus it queries the
 * current number (546). The user can then type a number, pick one from contacts, call it, or
 * commit it (545). doSend stores the request code in m_ihttpStatus and shows a loading dialog.
 * When the request finishes, onHttpFinish dismisses the dialog, parses the JSON reply and branches
 * on that code. m_szOptNum is returned to AppMoreInfoTab under "devTerminalNum" whenever the
 * screen is left.
 */
package com.ixdevel.tracker;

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
import com.widget.ClearEditText;
import com.widget.DialogListView;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMoreInfoTabOptTerminalNumber extends AppBaseActivity 
{
	private AsyncHttpResponseHandler m_responseHandler = new AsyncHttpResponseHandler()
    {
        @Override
        public void onStart()
        {
        	// A failed request leaves this non-JSON text. JSONObject then throws in onHttpFinish,
        	// and the catch reports the failure after the dialog has been dismissed.
        	m_szResponse = "OPT_HTTP_ON_FAILURE";
        }
        
        @Override
	    public void onSuccess(String szOptRsp)
        {
        	m_szResponse = szOptRsp;
        }
    
        // Nothing to do here: onStart has already left the failure text in m_szResponse.
        @Override
        public void onFailure(Throwable error, String content)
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
	
	private SvrRequestParams m_httpReq = null;
	private String         m_szResponse = null;
	/**
	 * Code of the request in flight (546 or 545); doSend sets it before sending and onHttpFinish
	 * reads it.
	 */
	private int            m_ihttpStatus = 0;
	/**
	 * Limits the automatic query to the first window focus, so it does not repeat each time focus
	 * returns after a dialog or the contact picker.
	 */
	private boolean   m_bFirst= true;	
	private ImageButton m_btnLeft = null;
	private ImageButton m_btnCall = null;
	private ImageButton m_btnRight = null;
	private Button m_btnAdd = null;
	private Button m_btnCommit = null;
	private ClearEditText m_edNum = null;
	private String m_szDevDid = "", m_szOptNum = "";
	private final String TAG = AppMoreInfoTabOptTerminalNumber.class.getSimpleName();	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sub_terminal_number);
		initWidget();
		parserBundle();
		initVal();		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{    
	    // Runs after onCreate, so the m_httpReq created in initVal exists when the query is sent.
	    if(hasFocus && m_bFirst)
	    {
	    	doSend(546);
	    	m_bFirst = false;
	    }
	    super.onWindowFocusChanged(hasFocus);                               
	}
	
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {	  
    	boolean bRet = true;
    	    	
    	Log.i(TAG,"onKeyUp(" + keyCode + ")");
    	// Back leaves the same way as the left button and carries the current number back.
    	if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) 
    	{
    		toExit(0, getIntent4Exit(), true);
    	}
    	else
    	{
    		bRet = super.onKeyUp(keyCode, event);
    	}
    	
        return bRet;
    }	
	
    @Override
    protected void onActivityResult(int requestCode,
    		int resultCode,Intent data) 
    {	
    	switch (requestCode)
    	{
    		// Matches the request code used by launchContact; results for any other code are
    		// ignored.
    		case 0x524:
    			if (android.app.Activity.RESULT_OK != resultCode) 
    			{
    				Log.i(TAG,"(android.app.Activity.RESULT_OK != resultCode)");
    				break;
    			} 
    			
    			if (null == data) 
    			{
    				Log.i(TAG,"(null == data)");
    				break;
    			} 
 
    			ContentResolver contentResolver = getContentResolver();
    			String string = "";
    			Uri contactData = data.getData();
    			Cursor cursor = managedQuery(contactData, null, null,null, null);   
    			if (null == cursor) 
    			{
    				Log.i(TAG,"(null == cursor)");
    				break;
    			}
    			
    			// Reads the picked contact's id, then queries the phone table for all numbers of
    			// that contact.
    			cursor.moveToFirst();
    			String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));    		
    			Cursor phone = contentResolver.query(
    					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
    					null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + ContactId,
    					null,null); 			
    			if (null == phone) 
    			{
    				Log.i(TAG,"(null == phone)");
    				break;
    			}
    			
    			while (phone.moveToNext()) 
    			{
    				// All whitespace is removed and each number is appended with a trailing comma;
    				// for example, "138 0000 1111" and "139 2222" give "13800001111,1392222,".
    				String Number = phone.getString(phone
    						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
    						.replaceAll("\\s*", ""); 	
    				string = string + Number + ","; 									
    			}
    			
    			phone.close();
    			//联系人没有号码
    			if (string.length() == 0)
    			{
    				Log.i(TAG,"(no phone number)");
    				break;
    			}
    			
    			// Drops the last comma before splitting, so the example gives two entries and
    			// opens a list dialog; a single number skips the dialog and fills the field
    			// directly.
    			string = string.substring(0, string.length() - 1);
    			
    			final String[] number = string.split(","); 
    			Log.i(TAG,"(string == " + string + ")");
    			if (number.length == 1)
    			{
					m_szOptNum = number[0];
					m_edNum.setText(m_szOptNum);
    			} 				
    			else
    			{
    				DialogListView.Builder builder = new DialogListView.Builder(this);
    				DialogListView dialog = builder.setTitle(getString(R.string.str_global_select_number))
    						.setContent(number)
    						.setListener
    						(new DialogListView.Builder.OnItemClick() 
    						{
    							@Override
    							public void click(int position) 
    							{
    								// The chosen number goes into m_szOptNum as well as the field,
    								// so leaving without committing still returns it.
    								m_szOptNum = number[position];
    								m_edNum.setText(m_szOptNum);
    								Log.i(TAG,"(position = " + position + ")");
    							}
    						}).create();
    				dialog.show();
    			}
    			
    			break;
    		default:
    			break;
    	} 
    }	
    
	private void parserBundle()
	{
		Bundle extras = getIntent().getExtras();
        if(extras!=null)
        {  
        	m_szDevDid = extras.getString("devDid");
        	String modelId = extras.getString("modelId");
        	if("16".equals(modelId))
        		findViewById(R.id.un_gpt26_note).setVisibility(View.GONE);
        }		
	}

	
	private void initVal()
	{	
		m_httpReq = new SvrRequestParams(this);	
	}
	
	private void initWidget()
	{
		m_btnLeft = (ImageButton)findViewById(R.id.app_more_info_tab_opt_sub_terminal_number_imageButton_left);
		m_btnRight = (ImageButton)findViewById(R.id.app_more_info_tab_opt_sub_terminal_number_imageButton_right);
		m_btnCall = (ImageButton) findViewById(R.id.app_more_info_tab_opt_sub_terminal_number_call);
		m_btnCommit = (Button)findViewById(R.id.app_more_info_tab_opt_sub_terminal_number_button_commit);
		m_btnAdd = (Button)findViewById(R.id.app_more_info_tab_opt_sub_terminal_number_add_contact);
		m_edNum = (ClearEditText)findViewById(R.id.app_more_info_tab_opt_sub_terminal_number_sv_ll_rl_et);
		
		m_btnLeft.setOnClickListener(m_onClick);
		m_btnRight.setOnClickListener(m_onClick);
		m_btnCommit.setOnClickListener(m_onClick);
		m_btnAdd.setOnClickListener(m_onClick);
		m_btnCall.setOnClickListener(m_onClick);
	}	
	
	private Intent getIntent4Exit()
	{
		// Used by both the back key and the left button, so either exit returns m_szOptNum under
		// "devTerminalNum".
		Intent i = new Intent(this, AppMoreInfoTab.class);		
		Bundle bundle = new Bundle();
   	    // m_szOptNum changes from a query result, a contact pick or a successful commit.
   	    bundle.putString("devTerminalNum", m_szOptNum);
   	    i.putExtras(bundle);	
   	    return i;
	}
	
	//调用电话
	private void callTerminal()
	{
		String tel = "";
		if(isNumberVaild())
			tel = m_edNum.getText().toString();
		Intent intent = new Intent(Intent.ACTION_CALL);
		// ACTION_CALL places the call directly instead of opening the dialer, which requires the
		// CALL_PHONE permission.
		intent.setData(Uri.parse("tel:" + tel));	
		startActivity(intent);		
	}
	
	//通讯录选择号码
	private void launchContact()
	{
		Intent intent = new Intent();  
		intent.setAction(Intent.ACTION_PICK);  
		intent.setData(ContactsContract.Contacts.CONTENT_URI);  
		startActivityForResult(intent, 0x524);		
	}
	
	private boolean isNumberVaild()
	{
		// Seven or more characters count as valid: "1234567" passes and "123456" fails; the
		// characters themselves are not checked.
		return m_edNum.getText().toString().length() > 6;
	}
	
	//发网络请求：546 查询号码，545 设置号码
	private void doSend(int httpStatus)
	{
		String szCmd = "";		
		// Pending requests on m_httpReq are cancelled first, and the code is stored before sending
		// so that onHttpFinish branches on this call.
		m_httpReq.cancelRequests();
		m_ihttpStatus = httpStatus;
		int resId = R.string.str_app_main_in_sending;
		
		if (546 == httpStatus) 
		{			
			resId = R.string.str_app_main_in_qureying;
            m_httpReq.ahcToGetDevNum(m_szDevDid, m_responseHandler);	
		}
		else if(545 == m_ihttpStatus)
		{
			// The field text is sent only when it is valid; otherwise an empty string is sent as
			// the number.
			if(isNumberVaild())
				szCmd = m_edNum.getText().toString();
			m_httpReq.ahcToSetDevNum(m_app.m_cfg.login_szUsr, m_szDevDid, szCmd, m_responseHandler);    
		}
		// Shown after the request has started; onHttpFinish dismisses it.
		loadingDialogShow(getString(resId),false);
	}
	
	//按钮响应
	private void procOnClick(View v)
	{
		switch(v.getId())
		{
			case R.id.app_more_info_tab_opt_sub_terminal_number_imageButton_left:
				toExit(0, getIntent4Exit(), true);
				break;
			case R.id.app_more_info_tab_opt_sub_terminal_number_imageButton_right:
				doSend(546);
				break;
			case R.id.app_more_info_tab_opt_sub_terminal_number_button_commit:
				if(isNumberVaild())
				{
					doSend(545);
				}
				else
					doSend(545);
				break;
			case R.id.app_more_info_tab_opt_sub_terminal_number_call:
				if(isNumberVaild())
				{
					String mess = getResources().getString(R.string.str_terminal_number_note) 
							  +m_edNum.getText().toString() + " ?";
					showConfirmDlg(0,mess,
						new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								// -1 is DialogInterface.BUTTON_POSITIVE, so only the confirm
								// button starts the call.
								if (which == -1)
								{	
									callTerminal();
								}
							}
					} );	
				}
				break;
			case R.id.app_more_info_tab_opt_sub_terminal_number_add_contact:
				launchContact();
				break;
			default:
				break;
		}
		Log.i(TAG, "procOnClick(" + v.getId() + ")");
	}
	
    private void onHttpFinish()
    {    	
    	Log.i(TAG, "m_szResponse = " + m_szResponse);
        // Dismissed before parsing, so each result dialog below appears on its own.
        loadingDialogDismiss();
        try 
        {
            JSONObject json = new JSONObject(m_szResponse);
            String err = "";
            // err stays empty when the reply has no err_code, so the "0" tests below fail and the
            // failure dialog is shown.
            if(json.has("err_code"))
            	err = json.getString("err_code");
          
            if(546 == m_ihttpStatus)
            {
            	if(err.equals("0"))
                {   
            		// getString throws if "tel" is missing, and the catch below shows the
            		// failure dialog.
            		m_szOptNum = json.getString("tel");
                    m_edNum.setText(m_szOptNum);
                    m_edNum.setSelection(m_szOptNum.length());
                    Log.i(TAG, "m_szOptNum = " + m_szOptNum);
                    // A returned number shorter than six characters, such as an empty "tel", is
                    // reported as not set; six or more shows the query-ok tip.
                    if(m_szOptNum.length() < 6)
                    	showTipDlg(getString(R.string.str_msgdlg_none_set));
                    else
                    	showTipDlg(getString(R.string.str_msgdlg_query_ok));
                }
                else 
                {
                    showErrDlg(getString(R.string.str_msgdlg_query_fail));
                }
            }
            else if(545 == m_ihttpStatus)
            {
            	if(err.equals("0"))
                {
                    // Mirrors doSend: the field text is stored only when valid and an empty number
                    // otherwise, which matches what was sent if the field was not edited in the
                    // meantime.
                    m_szOptNum = isNumberVaild() ? m_edNum.getText().toString() : "";
                    showTipDlg(getString(R.string.str_msgdlg_set_ok));
                }
                else 
                {
                    showErrDlg(getString(R.string.str_msgdlg_set_fail));
                }
            }

        } 
        catch (JSONException e)
        {
            e.printStackTrace();
            // Chooses query or set wording from m_ihttpStatus, so any code other than 546 is
            // reported as a set failure.
            if(546 == m_ihttpStatus)
                showErrDlg(getString(R.string.str_msgdlg_query_fail));
            else
                showErrDlg(getString(R.string.str_msgdlg_set_fail));
        }
    }	

}
