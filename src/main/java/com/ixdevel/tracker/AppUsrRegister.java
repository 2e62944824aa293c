/*
 * Runs the new-user registration screen. It collects account, password, nickname, phone, IMEI and
 * key, checks them locally and posts them to the server through SvrRequestParams. View, focus,
 * editor and dialog listeners all pass user input into the proc* methods, and the IMEI and key can
 * be typed or filled from a barcode scan in CaptureActivity. One AsyncHttpResponseHandler serves
 * both the email-availability check and the registration call, and its onFinish picks the
 * follow-up by the SvrUrl stored just before each request. On success the screen exits with
 * RESULT_OK and an Intent to AppLogin carrying the account and password, while back navigation
 * exits with RESULT_CANCELED.
 */
package com.ixdevel.tracker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evraRex.ResponseParser;
import com.evraRex.SvrRequestParams;
import com.taltarex.contxt;
import com.util.Regex;
import com.widget.ClearEditText;
import com.widget.DialogButton;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AppUsrRegister extends AppBaseActivity{

	/**
	 * Keys of the JSON extras object; toJsonExtras writes the password, nickname and phone under
	 * pw, uname and tel.
	 */
	public static final String REG_INFO_PW 			= "pw";
	public static final String REG_INFO_PHONE 		= "tel";
	public static final String REG_INFO_NICK_NAME 	= "uname";
	public static final String REG_INFO_BIRTHDAY	= "bir";
	public static final String REG_INFO_IMEI		= "imei";
	public static final String REG_INFO_KEY 		= "key";
    /**
     * Request code passed to toIntent when the barcode scanner starts; onActivityResult sends only
     * this code on to procOnResult.
     */
    private static final int CHECK_APP_USR_REGISTER = 1323;
	/**
	 * Fires from the success dialog shown in procOnHttpFinishResponse and hands over to the login
	 * screen.
	 */
	private DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			procOnActivityTips();
		}
	};

	/**
	 * Handles the IMEI input-way chooser: the item whose text equals the scan option opens the
	 * scanner, and any other item focuses the IMEI field for typing.
	 */
	private DialogButton.OnItemClickListener clickListener = new DialogButton.OnItemClickListener() {
		@Override
		public void itemClick(int id, int position, Object item) {
			if (getString(R.string.str_imei_input_code).equals(item.toString())) {
				// From API 23 the camera permission is checked at run time; request code 1 is
				// matched in onRequestPermissionsResult, which launches the scanner only if the
				// first result is granted.
				if (Build.VERSION.SDK_INT >= 23) {
					if (checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.CAMERA},1);
					}else {
						launchBarCodeCarmer();
					}
				}else {
					launchBarCodeCarmer();
				}
			}else {
				showSoftInput(m_edImei);
			}
		}
	};

	private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			procOnClickListener(v);
		}
	};

	private View.OnFocusChangeListener m_onFocus = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Losing focus on the account field triggers the email check, and gaining focus on the
			// IMEI field opens the input-way chooser.
			switch (v.getId()) {
			case R.id.app_new_usr_register_sub_ed_account:
				procOnCheckAccount(v, hasFocus);
				break;
			case R.id.app_new_usr_register_sub_ed_imei:
				procOnImeiInput(hasFocus);
				break;
			default:
				break;
			}
		}
	};

	private TextView.OnEditorActionListener m_onEdit = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			return procOnEditorAction(v, actionId, event);
		}
	};

	/**
	 * Shared by the email check and the registration request. onStart resets m_szResponse to the
	 * failure marker, onSuccess replaces it with the body, and onFailure leaves it, so onFinish
	 * sees either the body or the marker.
	 */
	private AsyncHttpResponseHandler m_httpRspHdlr = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			m_szResponse = "OPT_HTTP_ON_FAILURE";
		}

		@Override
		public void onSuccess(String szRsp) {
			m_szResponse = szRsp;
			Log.i(TAG, "onSuccess(" + szRsp + ")");
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Log.i(TAG, "onFailure(" + error.getMessage() + ", rsp = " + content + ")");
		};

		@Override
		public void onFinish() {
			Log.i(TAG, "onFinish(m_szResponse) = " + m_szResponse);
			// SvrUrl is set just before each request is sent; the email-check URL routes the reply
			// to OnCheckEmailFinish and any other URL to the registration handling.
			if (SvrRequestParams.URL_CHECK_EMAIL.equals(SvrUrl)) {
				OnCheckEmailFinish();
			} else {
				procOnHttpFinishResponse();
			}
		}
	};

	final private String TAG				= "AppUsrRegister";
	/**
	 * URL of the most recent request, read by the handler's onFinish to pick the follow-up.
	 */
	private String 			SvrUrl 			= null;
	private SvrRequestParams m_httpRequest	= null;
	/**
	 * Server body of the last request, or the OPT_HTTP_ON_FAILURE marker when it did not succeed.
	 */
	private String 			m_szResponse	= "";

	private ClearEditText 	m_edAccount 	= null;
	private ClearEditText 	m_edPassw 		= null;
	private ClearEditText 	m_edPasswCnf 	= null;
	private ClearEditText 	m_edNickName	= null;
	private ClearEditText 	m_edPhone 		= null;
	private ClearEditText 	m_edImei 		= null;
	private ClearEditText 	m_edKey 		= null;
	private TextView 		m_tvAccount = null;
	private TextView 		m_tvPassw = null;
	private TextView 		m_tvPasswCnf = null;
	private TextView 		m_tvImei = null;
	private TextView 		m_tvKey = null;
	private TextView 		m_tvNickName = null;
	private TextView 		m_tvTips = null;
	private Button 			m_btnSubmit 	= null;

	/**
	 * Snapshot of the form fields taken by getVal; account and password may also be prefilled from
	 * the launching Intent by parserBundle.
	 */
	private String 			m_szAccount 	= "";
	private String 			m_szPassw 		= "";
	private String 			m_szPasswCnf 	= "";
	private String 			m_szNickName	= "";
	private String 			m_szPhone 		= "";
	private String 			m_szImei		= "";
	private String 			m_szKey 		= "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_new_usr_register);

		// Order matters: parserBundle fills m_szAccount and m_szPassw before initWidget copies
		// them into the edit fields.
		initVal();
		parserBundle();
		initWidget();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyUp(int KeyCode, KeyEvent Msg) {
		boolean bRet = true;
		Log.i(TAG, "onKeyUp(" + KeyCode + ")");
		// Only a back release that was not canceled exits with RESULT_CANCELED and consumes the
		// event; other keys go to the default handling.
		if (KeyEvent.KEYCODE_BACK == KeyCode && !Msg.isCanceled()) {
			toExit(RESULT_CANCELED, null, true);
		} else {
			bRet = super.onKeyUp(KeyCode, Msg);
		}
		return bRet;
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored here.
        switch (requestCode) {
            case CHECK_APP_USR_REGISTER:
                procOnResult(resultCode, data);
                break;
        }
    }

	/**
	 * On RESULT_OK the scanner result is split by procOnResultBarCode; element 0 fills the IMEI
	 * and element 1 the key, then focus moves on to the nickname. A null split leaves the fields
	 * as they are. A cancelled scan puts the keyboard on the IMEI field for manual entry.
	 */
	private void procOnResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			String result[] = procOnResultBarCode(resultCode, data);
			if (result != null) {
				m_edImei.setText(result[0]);
				m_edKey.setText(result[1]);
				showSoftInput(m_edNickName);
			}
		}else {
			showSoftInput(m_edImei);
		}
	}

	/**
	 * Gives the field focus, then asks the input method to show the keyboard after 400 ms; the
	 * Timer cancels itself after its single run.
	 */
	private void showSoftInput(final ClearEditText ct) {
		ct.setFocusable(true);
		ct.setFocusableInTouchMode(true);
		ct.requestFocus();
		final InputMethodManager manager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		final Timer timer=new Timer();
		// delay so the view has focus before the keyboard is requested
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				manager.showSoftInput(ct, 0);
				timer.cancel();
			}
		}, 400);
	}

	private void initWidget() {
		((TextView) findViewById(R.id.app_items_textView_title)).setText(R.string.str_usr_register_title);
		findViewById(R.id.app_items_imageButton_right).setVisibility(View.INVISIBLE);

		m_edAccount = (ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_account);
		m_edPassw  	= (ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_password);
		m_edPasswCnf = (ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_verify_password);
		m_edNickName =(ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_name);
		m_edPhone	 =(ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_phone);
		m_edImei	 =(ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_imei);
		m_edKey	 	 =(ClearEditText) findViewById(R.id.app_new_usr_register_sub_ed_key);
		m_btnSubmit  =(Button) findViewById(R.id.app_new_usr_register_button_submit);
		m_tvTips 	 =(TextView) findViewById(R.id.app_usr_register_sub_ll_tip_tv_to_do_title);
		m_tvAccount  =(TextView) findViewById(R.id.app_new_usr_register_sub_tv_account);
		m_tvPassw 	 =(TextView) findViewById(R.id.app_new_usr_register_sub_tv_password);
		m_tvPasswCnf =(TextView) findViewById(R.id.app_new_usr_register_sub_tv_verify_password);
		m_tvImei 	 =(TextView) findViewById(R.id.app_new_usr_register_sub_tv_imei);
		m_tvKey		 =(TextView) findViewById(R.id.app_new_usr_register_sub_tv_key);
		m_tvNickName =(TextView) findViewById(R.id.app_new_usr_register_sub_tv_name);

		m_btnSubmit.setOnClickListener(m_OnClickListener);

		m_edAccount.setText(m_szAccount);
		m_edAccount.setOnFocusChangeListener(m_onFocus);
		// Bundle.getString can return null when the extra was stored as null, hence the guard; the
		// cursor is placed after the prefilled text.
		if (m_szAccount != null) {
			m_edAccount.setSelection(m_szAccount.length());
		}
		m_edPassw.setText(m_szPassw);
		// Each required field label gets a red asterisk through Html.fromHtml; the phone label is
		// left plain, in line with phone being checked nowhere and added to the extras only when
		// present.
		String szVal = "<font color='red'>*</font><font color='balck'>"+getString(R.string.str_login_usr_account)+"</font>";
		m_tvAccount.setText(Html.fromHtml(szVal));
		szVal = "<font color='red'>*</font><font color='balck'>"+getString(R.string.str_usr_register_sub_password)+"</font>";
		m_tvPassw.setText(Html.fromHtml(szVal));
		szVal = "<font color='red'>*</font><font color='balck'>"+getString(R.string.str_usr_register_sub_verify_password)+"</font>";
		m_tvPasswCnf.setText(Html.fromHtml(szVal));
		szVal = "<font color='red'>*</font><font color='balck'>"+getString(R.string.str_usr_register_sub_imei)+"</font>";
		m_tvImei.setText(Html.fromHtml(szVal));
		szVal = "<font color='red'>*</font><font color='balck'>"+getString(R.string.str_usr_register_sub_key)+"</font>";
		m_tvKey.setText(Html.fromHtml(szVal));
		szVal = "<font color='red'>*</font><font color='balck'>"+getString(R.string.str_usr_register_sub_nick_name)+"</font>";
		m_tvNickName.setText(Html.fromHtml(szVal));

		szVal = "<font color='balck'>"+getString(R.string.str_dev_register_tip)+"</font>&nbsp;&nbsp;&nbsp;&nbsp;<font color='red'>*</font>&nbsp;&nbsp;<font color='balck'>"+
				getString(R.string.str_usr_register_tips_details) + "</font>";

		m_tvTips.setText(Html.fromHtml(szVal));

		// The IMEI field shares m_onFocus with the account field; focusing it opens the input-way
		// chooser.
		m_edImei.setOnFocusChangeListener(m_onFocus);
}

	private void initVal() {
		m_httpRequest = new SvrRequestParams(this);
	}

	/**
	 * Must run before isUsrRegisterVaild, which reads only these cached strings, not the views.
	 */
	private void getVal() {
		m_szAccount 	= m_edAccount.getText().toString();
		m_szPassw 		= m_edPassw.getText().toString();
		m_szPasswCnf 	= m_edPasswCnf.getText().toString();
		m_szNickName	= m_edNickName.getText().toString();
		m_szPhone 		= m_edPhone.getText().toString();
		m_szImei 		= m_edImei.getText().toString();
		m_szKey 		= m_edKey.getText().toString();
	}

	/**
	 * Reads the same loginUsr and loginPassW keys that procOnActivityTips writes, so account and
	 * password can come from the login screen.
	 */
	private void parserBundle() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("loginUsr")) {
				m_szAccount = bundle.getString("loginUsr");
			}
			if (bundle.containsKey("loginPassW")) {
				m_szPassw  = bundle.getString("loginPassW");
			}
		}
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, showing its tip and
	 * focusing that field with the cursor at the end (the nickname gets the cursor at 0, since it
	 * is empty). The password must be 6 to 16 characters and not accepted by Regex.checkDigit, and
	 * the confirmation must equal it. The IMEI must be exactly 15 characters, the key exactly 6,
	 * and the nickname non-empty. Example: with a valid account and password abc12, the length is
	 * 5, so the 6 > length check fails and later fields are not examined.
	 */
	private boolean isUsrRegisterVaild() {
		boolean bRet = false;
		// Same account pattern that procOnCheckAccount applies on focus loss.
		if (!contxt.isPatternMatch(m_szAccount, "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")){
			showTipDlg(getString(R.string.str_msgdlg_login_usr_invalid));
			m_edAccount.requestFocus();
			m_edAccount.setSelection(m_edAccount.getText().toString().length());
		} else if (6 > m_szPassw.length()) {
			showTipDlg(getString(R.string.str_msgdlg_login_passw_invalid));
			m_edPassw.requestFocus();
			m_edPassw.setSelection(m_edPassw.getText().toString().length());
		} else if (16 < m_szPassw.length()) {
			showTipDlg(getString(R.string.str_msgdlg_login_passw_invalid));
			m_edPassw.requestFocus();
			m_edPassw.setSelection(m_edPassw.getText().toString().length());
		} else if (Regex.checkDigit(m_szPassw)) {
			showTipDlg(getString(R.string.str_usr_register_both_password_all_number));
			m_edPassw.requestFocus();
			m_edPassw.setSelection(m_edPassw.getText().toString().length());
		}  else if (!m_szPasswCnf.equals(m_szPassw)) {
			showTipDlg(getString(R.string.str_usr_register_both_password_no_same));
			m_edPasswCnf.requestFocus();
			m_edPasswCnf.setSelection(m_edPasswCnf.getText().toString().length());
		} else if (15 != m_szImei.length()) {
			showTipDlg(getString(R.string.str_usr_register_imei_exception));
			m_edImei.requestFocus();
			m_edImei.setSelection(m_edImei.getText().toString().length());
		} else if (6 != m_szKey.length()) {
			showTipDlg(getString(R.string.str_usr_register_key_exception));
			m_edKey.requestFocus();
			m_edKey.setSelection(m_edKey.getText().toString().length());
		} else if (0 == m_szNickName.length()) {
			showTipDlg(getString(R.string.str_usr_register_nick_name_no_null));
			m_edNickName.requestFocus();
			m_edNickName.setSelection(0);
		} else {
			bRet = true;
		}
        return bRet;
	}

	// escapes backslashes and quotes so user input stays inside its JSON string
	private static String jsonEscape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Builds the extras JSON by hand with escaped values; the phone member appears only when
	 * non-empty. Example: password abc123, nickname Tom and phone 123 give
	 * {"pw":"abc123","uname":"Tom","tel":"123"}, and with no phone the closing brace follows the
	 * uname value directly.
	 */
	private String toJsonExtras() {
		String szJson = "";
		szJson += "{";
		szJson += ("\"" + REG_INFO_PW  		+ "\":\"" + jsonEscape(m_szPassw) 		+ "\",");
		szJson += ("\"" + REG_INFO_NICK_NAME + "\":\"" + jsonEscape(m_szNickName) 	+ "\"");

	    if (0 < m_szPhone.length()) {
	    	szJson += (",\"" + REG_INFO_PHONE + "\":\"" + jsonEscape(m_szPhone));
	    	szJson += "\"";
	    }
	    szJson += "}";
		return szJson;
	}

	/**
	 * Checks the network, snapshots the form and validates it, then shows the loading dialog and
	 * sends the registration; the dialog is dismissed in procOnHttpFinishResponse.
	 */
	private void doHttpUsrRegister() {
		if (!m_net.isNetworkAvailable()) {
			showTipDlg(getString(R.string.str_msgdlg_network_disconnected));
		} else {
			getVal();
			if (isUsrRegisterVaild()) {
				loadingDialogShow(getString(R.string.str_usr_register_registering), false);
				// Set before sending so that onFinish routes the reply to
				// procOnHttpFinishResponse.
				SvrUrl = SvrRequestParams.URL_USR_REGISTER_PHP;
				m_httpRequest.ahcToUsrRegister(m_szKey, m_szImei, m_szAccount, toJsonExtras(), m_httpRspHdlr);
			}
		}
	}

	/**
	 * Finishes with RESULT_OK and an Intent for AppLogin carrying the registered account and
	 * password under the keys that parserBundle also reads.
	 */
	private void procOnActivityTips() {
		Intent i = new Intent(this, AppLogin.class);
		Bundle b = new Bundle();
		b.putString("loginUsr", m_szAccount);
		b.putString("loginPassW", m_szPassw);
	   	i.putExtras(b);
		this.toExit(Activity.RESULT_OK, i, true);
	}

	private void procOnClickListener(View v) {
		switch (v.getId()){
			case R.id.app_new_usr_register_button_submit:
				doHttpUsrRegister();
				break;
		}
	}

	/**
	 * Handles the registration reply. The failure marker means no body arrived, and error code 0
	 * is success. Code 52000 carries a host to retry against while the loading dialog stays open,
	 * and any other code is shown as an error string.
	 */
	private void procOnHttpFinishResponse() {
		if (m_szResponse.equals("OPT_HTTP_ON_FAILURE")) {
			loadingDialogDismiss();
			showTipDlg(getString(R.string.str_msgdlg_network_disconnected_server));
		} else {
			ResponseParser rp = new ResponseParser(m_szResponse);
			if (rp.err() == 0) {
				loadingDialogDismiss();
				showDlg(0, getString(R.string.str_usr_register_msg_success), dialogClick, null);
			} else if (52000 == rp.err()) {
				// server redirects to another host: retry the registration there
				m_httpRequest.setLoginBase(rp.host());
				SvrUrl = SvrRequestParams.URL_USR_REGISTER_PHP;
				m_httpRequest.ahcToUsrRegister(m_szKey, m_szImei, m_szAccount, toJsonExtras(), m_httpRspHdlr);
			} else {
				loadingDialogDismiss();
				// Error text is looked up by name: err 1001 looks for a string resource named
				// error_1001, and getIdentifier returns 0 when none exists, which falls back to
				// error_unknown.
				int resId_string = getResources().getIdentifier("error_"+ rp.err(), "string", getPackageName());
				if (resId_string != 0) {
					showErrDlg(getResources().getString(resId_string));
				} else {
					showErrDlg(getResources().getString(R.string.error_unknown));
				}
			}
		}
	}

	/**
	 * Any body other than 0, including the failure marker when the request failed, shows the
	 * email-unavailable tip; a body of 0 shows nothing.
	 */
	private void OnCheckEmailFinish() {
		if (!"0".equals(m_szResponse)) {
			showTipDlg(getString(R.string.str_emal_unavailable));
		}
	}

	/**
	 * Runs only on focus loss: an account that fails the pattern gets a tip, and a matching one is
	 * sent to the server to check availability.
	 */
	private void procOnCheckAccount(View v, boolean hasFocus) {
		if (!hasFocus) {
			String email = ((ClearEditText)v).getText().toString();
			if (!contxt.isPatternMatch(email, "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")){
				showTipDlg(getString(R.string.str_msgdlg_login_usr_invalid));
			} else {
				if (null != m_httpRequest && null != m_httpRspHdlr) {
					SvrUrl = SvrRequestParams.URL_CHECK_EMAIL;
					m_httpRequest.ahcToCheckEmail(email, m_httpRspHdlr);
				}
			}
		}
	}

	/**
	 * Each time the IMEI field gains focus a fresh chooser appears offering scan or manual entry;
	 * touches outside it do not dismiss it.
	 */
	private void procOnImeiInput(boolean hasFocus) {
		if (hasFocus) {
			ArrayList<String> values=new ArrayList<String>();
			values.add(getString(R.string.str_imei_input_code));
			values.add(getString(R.string.str_imei_input_hand));
			DialogButton imeiDialog=new DialogButton(this, values);
			imeiDialog.setTitle(getString(R.string.str_imei_input_way));
			imeiDialog.setItemClickListener(clickListener);
			imeiDialog.setCanceledOnTouchOutside(false);
			imeiDialog.show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					launchBarCodeCarmer();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * toIntent starts CaptureActivity with CHECK_APP_USR_REGISTER so the scan comes back through
	 * onActivityResult.
	 */
	private void launchBarCodeCarmer() {
		Intent intentImeiBarCode = new Intent(this, CaptureActivity.class);
		toIntent(intentImeiBarCode, true, CHECK_APP_USR_REGISTER, true);
	}

	/**
	 * Only the birthday field's editor action with id 2 submits the form and reports the action as
	 * handled; everything else returns false.
	 */
	private boolean procOnEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean bRet = false;
		switch(v.getId()) {
		case R.id.app_new_usr_register_sub_ed_birthday:
			if(2 == actionId){
				bRet = true;
				doHttpUsrRegister();
			}
			break;
		default:
			break;
		}
		return bRet;
	}

	@Override
	public void backTo(View v) {
		this.toExit(Activity.RESULT_CANCELED, null, true);
	}

}
