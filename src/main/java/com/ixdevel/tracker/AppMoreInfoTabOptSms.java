/*
 * Lets the user write a short text and one or more phone numbers, then asks a tracking device,
 * through server commands, to forward that text to each number in turn. A send click checks the
 * fields, splits the number field into m_aryContacts and issues the first request. The shared
 * response handler then calls doSendNext from onFinish until every contact has been sent or a
 * reply fails. m_ihttpStatus records which command is in flight and m_numIndex which contact comes
 * next, and both the handler and the senders read and write them. For protocol "1", a first
 * "MYSELF" query fetches the device password that each later forward command carries.
 */
package com.ixdevel.tracker;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevPairListHongyuan;

public class AppMoreInfoTabOptSms extends AppBaseActivity {
	private TextView.OnEditorActionListener m_onEdit = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			return false;
		}
	};
	
	private View.OnClickListener m_onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.app_more_info_tab_opt_sub_sms_imageButton_left:
				toExit(0, true);
				break;
			case R.id.app_more_info_tab_opt_sub_sms_button_send:
				doSend();
				break;
			case R.id.app_more_info_tab_opt_sub_sms_button_add_contact:
				launchContact();
				break;
			default:
				break;
			}
		}
	};
	
	private AsyncHttpResponseHandler m_responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			Log.i(TAG, "onStart()");
			// In state 0 a new password query is starting, so the previous parsed reply is
			// dropped.
			if (0 == m_ihttpStatus) {
				m_dplHyMySelf = null;
			}
			m_szResponse = null;
        }
		
		@Override
        public void onSuccess(String response) {
			// the reply may carry the device password, so only its length is logged
			Log.i(TAG, "onSuccess(len = " + (null == response ? 0 : response.length()) + ")");
			m_bHttpSuccess = true;
			m_szResponse = response;
			// State 0 is the "MYSELF" query: success needs a parser that reports valid and a
			// "Password" value, since doSendNext puts that value into every forward command.
			if (0 == m_ihttpStatus) {
				m_dplHyMySelf = new DevPairListHongyuan(response);
				Log.i(TAG, "m_dplHyMySelf = " + m_dplHyMySelf);
				if (null == m_dplHyMySelf || !m_dplHyMySelf.isValidParser() ||
						null == m_dplHyMySelf.val4key("Password")) {
					m_bHttpSuccess = false;
				}
			} else if (7 == m_ihttpStatus || 517 == m_ihttpStatus) {
				String szSetVal = response.replaceAll("Forward OK", "");
				szSetVal = response.replaceAll("Forward OK", "");
				if (szSetVal.equals(response)) {
					m_bHttpSuccess = false;
				}
			}
        }
		
		@Override
        public void onFailure(Throwable e, String response) {
			Log.i(TAG, "onFailure("+e.getMessage()+", "+response+")");
			m_bHttpSuccess = false;
			// Marker that onFinish checks to tell a transport failure from a server reply that
			// must be mapped to a tip message.
			m_szResponse = "OPT_HTTP_ON_FAILURE";
        }
		
		@Override
        public void onFinish() {
			Log.i(TAG, "onFinish()");
			String szMsg = null;
			// onFinish drives the chain: a failure shows one message and stops, and a success
			// either starts or continues sending, or ends with the success tip.
			if (!m_bHttpSuccess) {
				if (m_szResponse.equals("OPT_HTTP_ON_FAILURE")) {
					szMsg = getString(R.string.str_app_main_in_send_fail);
				} else {
					szMsg = getString(AppMoreInfoTabOpt.getOptTipMsgResId(AppMoreInfoTabOpt
						.getOptCode(m_szResponse)));
				}
				loadingDialogDismiss();
				showTipDlg(szMsg);
			} else {
				// After the password query, sending restarts at index 0 because doSend already
				// advanced m_numIndex past a contact it did not use.
				if (0 == m_ihttpStatus) {
					m_numIndex = 0;
					doSendNext();
				} else if (7 == m_ihttpStatus || 517 == m_ihttpStatus) {
					// m_numIndex was incremented when the last request went out, so equality with
					// the array length means every contact has been sent; with two contacts, index
					// 2 ends the chain.
					if (m_numIndex == m_aryContacts.length) {
						loadingDialogDismiss();
						szMsg = "\n"+getString(R.string.str_app_main_in_send_success);
						loadingDialogDismiss();
						showTipDlg(szMsg);
					} else {
						doSendNext();
					}
				} else {
					loadingDialogDismiss();
				}
			}
		}
	};
	
	private SvrRequestParams m_httpReq = null;
	
	private ImageButton m_ib_left = null;
	private ImageButton m_ib_right = null;
	
	private Button m_btn_send = null;
	private Button m_btn_contact = null;
    
	private TextView m_tv_tilte = null;
	private EditText m_et_content = null;
	private EditText m_et_number = null;
	
	/**
	 * Numbers parsed from the number field by getContacts, sent in array order.
	 */
	private String[] m_aryContacts = null;
	/**
	 * Index of the next contact to send; each sender increments it right after issuing its
	 * request.
	 */
	private int m_numIndex = 0;
	/**
	 * Command in flight: 0 for the password query, 7 for a protocol "1" forward, 517 for another
	 * protocol's forward; the handler branches on it.
	 */
	private int m_ihttpStatus = 0;
	
	private DevPairListHongyuan m_dplHyMySelf = null;
	
	private boolean m_bHttpSuccess = false;
    private String m_szResponse = null;

	private String m_szDevDid = null;
    private String m_szDevProtocol = null;
    private String m_szModelId = null;
    
    /**
     * Separator between numbers in the number field; picking a contact appends it after each
     * number, and getContacts splits on it.
     */
    private String STR_PHONE_WAIT = ";";
    /**
     * Highest number of characters allowed in the text, shown in the title counter and enforced by
     * doSend.
     */
    private final int MAX_SMS_LEN = 70;
	
	private final String TAG = "AppMoreInfoTabOptSms";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_more_info_tab_opt_sub_sms);
		parserBundle();
		initWidget();
		initVal();
		
		return;
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		return;
	}
	
    @Override
    public void onStart() {
    	super.onStart();
    	Log.i(TAG, "onStart");
    	return;
    }
    
    @Override 
    public void onStop() {
    	super.onStop();
    	Log.i(TAG, "onStop");
    	return;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	Log.i(TAG, "onResume");
    	return;
    }
    
    @Override
    public void onRestart() {
    	super.onRestart();
    	Log.i(TAG, "onReStart");
    	return;
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	Log.i(TAG, "onPause");
    	return;
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		return;
	}
    
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyUp("+keyCode+")");
		boolean bRet = true;
        // Releasing Back without a cancel leaves through toExit and consumes the event; other keys
        // get the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
        	toExit(0, true);
        } else {
        	bRet = super.onKeyUp(keyCode, event);
        }
        
        return bRet;
	}
	
	@Override
	protected void onActivityResult(int iReqCode, int iResult, Intent data) {
		switch (iReqCode) {
		// 1316 is the request code launchContact uses for the contact picker.
		case 1316:
			if (android.app.Activity.RESULT_OK != iResult) {
				Log.i(TAG, "(android.app.Activity.RESULT_OK != resultCode)");
				return;
			}
			
			if (null == data) {
				Log.i(TAG, "(null == data)");
				return;
			}
			
			ContentResolver reContentResolverol = getContentResolver();
			Uri contactData = data.getData();
			// The picked contact's URI is read to get its _ID, which then selects every phone row
			// of that contact.
			Cursor cursorContact = managedQuery(contactData, null, null, null, null);
			if (null == cursorContact) {
				Log.i(TAG, "(null == cursorContact)");
				return;
			}
			
			cursorContact.moveToFirst();
			String szContactId = cursorContact.getString(cursorContact
					.getColumnIndex(ContactsContract.Data._ID));
			Cursor phoneCursor = reContentResolverol
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[] { szContactId }, 
					null);
			if (null == phoneCursor) {
				Log.i(TAG, "(null == phoneCursor)");
				return;
			}
			
			if (phoneCursor.moveToFirst()) {
				String szUsername = "";
				// Each number is followed by the separator, so a contact with "123" and "456"
				// fills the field with "123;456;", replacing any earlier text, and the caret moves
				// to the end.
				do {
					szUsername = szUsername + phoneCursor
						.getString(phoneCursor
								.getColumnIndex(ContactsContract
								     .CommonDataKinds.Phone.NUMBER));
					szUsername = szUsername + STR_PHONE_WAIT;
				} while (phoneCursor.moveToNext());
				m_et_number.setText(szUsername);
				m_et_number.setSelection(szUsername.length());
			} else {
				Log.i(TAG, "(phoneCursor.moveToFirst())");
			}
			phoneCursor.close();
			break;
		default:
			break;
		}
		
		return;
	}
	
	private void parserBundle() {
		// Without extras, the device id, protocol and model id stay null.
		Bundle bundle = getIntent().getExtras();
    	if (null == bundle) {
    		return;
    	}
    	
    	m_szDevDid = bundle.getString("devDid");
    	m_szDevProtocol = bundle.getString("devProtocol");
    	m_szModelId = bundle.getString("modelId");
		return;
	}

	private void initVal() {
		m_httpReq = new SvrRequestParams(this);
		m_httpReq.setTimeOut(45);
		return;
	}
	
	private void initWidget() {
		m_ib_left = (ImageButton) findViewById(R.id.app_more_info_tab_opt_sub_sms_imageButton_left);
		m_ib_right = (ImageButton) findViewById(R.id.app_more_info_tab_opt_sub_sms_imageButton_right);
		
		m_btn_send = (Button) findViewById(R.id.app_more_info_tab_opt_sub_sms_button_send);
		m_btn_contact = (Button) findViewById(R.id.app_more_info_tab_opt_sub_sms_button_add_contact);
		
		m_tv_tilte = (TextView) findViewById(R.id.app_more_info_tab_opt_sub_sms_textView_title);
		m_et_content = (EditText) findViewById(R.id.app_more_info_tab_opt_sub_sms_content_edit);
		m_et_number = (EditText) findViewById(R.id.app_more_info_tab_opt_sub_sms_number_edit);
		
		m_ib_left.setOnClickListener(m_onClick);
		m_ib_right.setOnClickListener(m_onClick);
		m_btn_send.setOnClickListener(m_onClick);
		m_btn_contact.setOnClickListener(m_onClick);
		
		m_et_content.setOnEditorActionListener(m_onEdit);
		// Keeps the title showing the current length against MAX_SMS_LEN, so 12 characters gives
		// "[12/70]" after the title text.
		m_et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				Log.i(TAG, "afterTextChanged("+s+", len = "+s.length()+")");
				String szCxtRage = getString(R.string.str_app_fragment_info_tab_opt_sms) + 
						"  [" + s.length() + "/" + MAX_SMS_LEN + "]";
				m_tv_tilte.setText(szCxtRage);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.i(TAG, "beforeTextChanged("+s+", "+start+", "+count+", "+after+")");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.i(TAG, "onTextChanged("+s+", "+start+", "+count+", "+count+")");
			}
		});
		
		m_ib_right.setVisibility(View.GONE);
		
		return;
	}
	
	@SuppressWarnings("unused")
	private static int charToBCD(char c) {
		int idx_bcd = 0;
		if (c >= '0' && c <= '9') {
			idx_bcd = c - 48;
		} else if (c == '*') {
			idx_bcd = 10;
		} else if (c == '#') {
			idx_bcd = 11;
		} else if (c == ',') {
			idx_bcd = 12;
		} else if (c == 'N') {
			idx_bcd = 13;
		} else {
			throw new RuntimeException("invalid char for BCD " + c);
		}
		
		return idx_bcd;
	}
	
	/**
	 * Splits the number field into formatted numbers and returns their count; an empty field
	 * returns 0 and leaves m_aryContacts as it was.
	 */
	private int getContacts() {
		int nCnt = 0;
		String szNum = m_et_number.getEditableText().toString();
		if (0 == szNum.length()) {
			return nCnt;
		}
		
		// Only one trailing separator is removed, and String.split drops trailing empty pieces
		// anyway: "123;456;" gives ["123","456"], while "123;;456" keeps an empty middle entry.
		if (';' == szNum.charAt(szNum.length()-1)) {
			szNum = szNum.substring(0, szNum.length()-1);
		}
		
		Log.i(TAG, "szNum = " + szNum);
		m_aryContacts = szNum.split(STR_PHONE_WAIT);
		if (null == m_aryContacts || 0 == m_aryContacts.length) {
			m_aryContacts = new String[] { szNum };
		}

		for (int i1 = 0; i1 < m_aryContacts.length; i1++) {
			m_aryContacts[i1] = PhoneNumberUtils.formatNumber(m_aryContacts[i1]);
			Log.i(TAG, "m_aryContacts["+i1+"] = " + m_aryContacts[i1]);
		}
		
		nCnt = m_aryContacts.length;
		return nCnt;
	}
	
	/**
	 * Checks the input, issues the first request and shows the sending dialog; the rest of the
	 * sequence runs from the handler's onFinish.
	 */
	private void doSend() {
		String szNum = m_et_number.getEditableText().toString();
		String szCxt = m_et_content.getEditableText().toString();
		if (0 == szNum.length()) {
			showTipDlg(getString(R.string.str_app_fragment_info_tab_opt_sms_number_hint));
			return;
		}
		if (0 == szCxt.length()) {
			showTipDlg(getString(R.string.str_app_fragment_info_tab_opt_sms_context_hint));
			return;
		}
		
		getContacts();
		
		// Length is counted in chars of the content field, the same count the title shows.
		if (MAX_SMS_LEN < szCxt.length()) {
			showTipDlg(getString(R.string.str_app_fragment_info_tab_opt_sms_tip));
			return;
		}

		m_numIndex = 0;
		
		// Pending requests are cancelled so that only one reply drives the shared state.
		m_httpReq.cancelRequests();
		// Protocol "1" first asks for the device password with "MYSELF"; other protocols send an
		// "FW" command straight away with the first contact and the quoted text.
		if (m_szDevProtocol.equals("1")) {
			m_ihttpStatus = 0;
			m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, "MYSELF", "5", m_responseHandler);
		} else {
			m_ihttpStatus = 517;
			m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, "FW,"+m_aryContacts[m_numIndex]+",\""+szCxt+"\"", "8", m_responseHandler);
		}
		m_numIndex++;
		
		loadingDialogShow(getString(R.string.str_app_main_in_sending), false);
		
		return;
	}
	
	/**
	 * Sends the forward for contact m_numIndex with the current text; onFinish calls it at index 0
	 * after the password query, or while the index is below the array length.
	 */
	private void doSendNext() {
		String szCxt = m_et_content.getEditableText().toString();
		m_httpReq.cancelRequests();
		if (m_szDevProtocol.equals("1")) {
			m_ihttpStatus = 7;
			// Protocol "1" forwards with "FWD", the password from the query reply, the number and
			// the quoted text.
			m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, "FWD,"+m_dplHyMySelf.val4key("Password")+
					","+m_aryContacts[m_numIndex]+",\""+m_et_content.getEditableText().toString()+"\"", "5", m_responseHandler);
		} else {
			m_ihttpStatus = 517;
			m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, "FW,"+m_aryContacts[m_numIndex]+",\""+szCxt+"\"", "8", m_responseHandler);
		}
		m_numIndex++;
		
		return;
	}
	
	/**
	 * Opens the system contact picker; the choice comes back to onActivityResult under code 1316.
	 */
	private void launchContact() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 1316);
	}
}
