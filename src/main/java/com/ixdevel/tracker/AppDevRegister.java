/*
 * Registers a device to a user. The IMEI and activation code are typed in or filled from a barcode
 * scan, checked locally, then sent to the server with the user id taken from the launching intent.
 * m_httpRspHdlr shares m_szResponse with procOnHttpFinishResponse: onStart seeds it with a failure
 * marker, onSuccess overwrites it, and onFinish reads it after closing the loading dialog. A zero
 * server error code broadcasts the IMEI and closes every activity except AppMain; any other code
 * shows a matching error string.
 */
package com.ixdevel.tracker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evraRex.ResponseParser;
import com.evraRex.SvrRequestParams;
import com.util.Regex;
import com.widget.ClearEditText;
import com.zxing.activity.CaptureActivity;

public class AppDevRegister extends AppBaseActivity{
	public static final String TAG = "AppDevRegister";
	
	private ClearEditText m_edImei;
	private ClearEditText m_edCode;
	private ImageButton m_btnLeft;
	private ImageButton m_btnRight;
	private Button m_btnSubmit;
	
	private String m_szUsr;
	private String m_szImei;
	private String m_szCode;
	
	/**
	 * Both edit fields share this listener, but procOnEditorAction acts only on the code field's
	 * Go action.
	 */
	private TextView.OnEditorActionListener m_onEdit = new TextView.OnEditorActionListener() {		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			return procOnEditorAction(v, actionId, event);
		}
	};	
	private View.OnClickListener m_OnClickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			procOnClickListener(v);
		}
	};	
	
	private AsyncHttpResponseHandler m_httpRspHdlr = new AsyncHttpResponseHandler() {
		@Override
	    public void onStart() { 
			// Seeded here so that when onSuccess never runs, onFinish still sees the failure
			// marker and reports a lost connection instead of parsing an empty or stale body.
			m_szResponse = "OPT_HTTP_ON_FAILURE"; 
		}
	    @Override
	    public void onSuccess(String response) {
	    	m_szResponse = response;
	    	Log.i(TAG, "onSuccess("+response+")");
	    }   
		@Override
	    public void onFailure(Throwable e, String response) {
			Log.i(TAG, "onFailure("+e.getMessage()+", rsp = "+response+")");
	    }
	    @Override
	    public void onFinish() {
	    	// onFinish follows both onSuccess and onFailure, so the non-cancelable dialog opened
	    	// in doHttpDevRegister is closed on every path before the result is handled.
	    	loadingDialogDismiss();

	    	Log.i(TAG, "onFinish(m_szResponse) = "+m_szResponse);
	    	procOnHttpFinishResponse();
	    }
		
	};
	
	private SvrRequestParams m_httpRequest = null; 

	
	private String m_szResponse = "";
	/**
	 * Chooses the result code when leaving by the back key or the left button: RESULT_OK when
	 * true, RESULT_CANCELED otherwise.
	 */
	private boolean m_hasRegOK = false;
	/*********************************************************************
	 * ACIVITY
	 *********************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_new_dev_register);
		
		// initVal creates m_httpRequest before any widget can trigger a submit; parserBundle
		// leaves m_szUsr null when the intent carries no extras.
		initVal();
		parserBundle();
		initWidget();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);		
	}
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	Log.i(TAG, "onKeyUp("+keyCode+")");
		boolean bReturn = true;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// A canceled back key goes to the default handling; otherwise the activity closes
			// itself and the key is reported as consumed.
			if (!event.isCanceled())
			{
				toExit(m_hasRegOK?RESULT_OK:RESULT_CANCELED, null, true);
			}
			else
			{
				bReturn = super.onKeyUp(keyCode, event);
			}
			break;
		default:
			bReturn = super.onKeyUp(keyCode, event);
			break;
		}
		return bReturn;
    }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  		 
		switch (requestCode)   
		{  
		// 1323 is the request code given to toIntent in launchBarCodeCarmer, so only scanner
		// results reach procOnResult.
		case 1323:  
			procOnResult(resultCode, data);	
		    break;  
		default:
			break;
		}  				
	}
	private void procOnResult(int resultCode, Intent data)
	{
		// A null array means no usable scan. Otherwise entry 0 fills the IMEI, entry 1 fills the
		// code, and the cursor is placed after the code.
		String[] strs = procOnResultBarCode(resultCode, data);	
		if (null!=strs)
		{
			m_edImei.setText(strs[0]);
			m_edCode.setText(strs[1]); 
			m_edCode.setSelection(strs[1].length());
		}						
	}
			
	/*********************************************************************
	 * VARIABLE
	 *********************************************************************/	
	private void initWidget()
	{
		m_edImei = (ClearEditText) findViewById(R.id.app_new_dev_register_sub_ed_imei);
		m_edCode = (ClearEditText) findViewById(R.id.app_new_dev_register_sub_ed_code);
		m_btnLeft = (ImageButton) findViewById(R.id.app_dev_register_imageButton_left);
		m_btnRight = (ImageButton) findViewById(R.id.app_dev_register_imageButton_right);
		m_btnSubmit = (Button) findViewById(R.id.app_dev_register_button_submit);
		 
		m_edImei.setOnEditorActionListener(m_onEdit);
		m_edCode.setOnEditorActionListener(m_onEdit);
		
		m_btnLeft.setOnClickListener(m_OnClickListener);
		m_btnRight.setOnClickListener(m_OnClickListener);
		m_btnSubmit.setOnClickListener(m_OnClickListener);
	}	
	private void initVal()
	{
		m_httpRequest = new SvrRequestParams(this);
	}
	private void parserBundle()
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (null == bundle)
			return;
		m_szUsr = bundle.getString("usrId");
	}
	
	private void doHttpDevRegister()
	{
		if (isEnterValid())
		{
			// Not cancelable by the user; the handler's onFinish dismisses it.
			loadingDialogShow(getString(R.string.str_usr_register_registering), false);
			m_httpRequest.ahcToDevRegister(m_szUsr, m_szImei, m_szCode, m_httpRspHdlr);
		}
	}
	private boolean isEnterValid()
	{
		boolean bRet = false;

		// The field text is cached here, and these same values are sent by doHttpDevRegister and
		// later broadcast by toAppMain.
		m_szImei = m_edImei.getText().toString();
		m_szCode = m_edCode.getText().toString();
		// The IMEI is checked before the code, so only the first failing field gets the error
		// dialog, focus and a cursor at its end.
		if ( false == Regex.checkImei(m_szImei) )
		{
			showErrDlg(getString(R.string.str_dev_register_err_imei));
			m_edImei.requestFocus();
			m_edImei.setSelection(m_szImei.length());
		}
		else if ( false == Regex.checkActivateCode(m_szCode) )
		{
			showErrDlg(getString(R.string.str_dev_register_err_activate_code));
			m_edCode.requestFocus();
			m_edCode.setSelection(m_szCode.length());
		}
		else
		{
			bRet = true;
		}	
		return bRet;
	}
	
	/*********************************************************************
	 * PROCESS_FUN
	 *********************************************************************/
	private boolean procOnEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean bRet = false;
		switch (v.getId())
		{
			// Go on the code field submits and consumes the event; any other action or field
			// returns false so default handling continues.
			case R.id.app_new_dev_register_sub_ed_code:
				if (EditorInfo.IME_ACTION_GO == actionId)
				{
					doHttpDevRegister();
					bRet = true;
				}
				break;
			default:
				break;
		}
		return bRet;
	}
	
	private void procOnClickListener(View v)
	{
		switch (v.getId())
		{
		case R.id.app_dev_register_imageButton_left:
			toExit(m_hasRegOK?RESULT_OK:RESULT_CANCELED, null, true);
			break;
		case R.id.app_dev_register_imageButton_right:
			// From API 23 the camera permission is checked at run time. If it is missing, request
			// code 1 is asked for and the scanner opens later from onRequestPermissionsResult.
			if(Build.VERSION.SDK_INT>=23){
				int hasPermission = checkSelfPermission(Manifest.permission.CAMERA);
				if(hasPermission!= PackageManager.PERMISSION_GRANTED){
					this.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
				}else{
					launchBarCodeCarmer();
				}
			}else
				launchBarCodeCarmer();
			break;
		case R.id.app_dev_register_button_submit:
			doHttpDevRegister();
			break;
		default:
			break;
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		switch (requestCode) {
			case 1:
				// An empty grantResults, as on an interrupted request, or a denial leaves the
				// scanner closed.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					launchBarCodeCarmer();
				}
				break;
		}
	}
	private void launchBarCodeCarmer()
	{
    	Intent intent = new Intent(this, CaptureActivity.class);
		toIntent(intent, true, 1323, true);
	}
	
	private void procOnHttpFinishResponse()
	{
		// The marker set in onStart survives only when onSuccess never ran.
		if (m_szResponse.equals("OPT_HTTP_ON_FAILURE")) 
		{
			showErrDlg(getString(R.string.str_msgdlg_network_disconnected_server));;
		}
		else
		{
			ResponseParser rp = new ResponseParser(m_szResponse);
			if (0 == rp.err())
			{
				Toast.makeText(AppDevRegister.this, R.string.str_usr_register_msg_success, Toast.LENGTH_SHORT).show();
				toAppMain();		
			}
			else
			{			
				//这一句是获得R,文件夹中的string资源，不要写错了，尤其是String
	    	    int resID = getResources().getIdentifier("error_"+rp.err(), "string", getPackageName());
	    	    // getIdentifier returns 0 when no string is named error_ plus the code, for
	    	    // example error_12 for code 12; error_unknown is shown instead.
	    	    if (0 != resID)
	    			showErrDlg(getResources().getString(resID));    				
	    		else	     			
	    			showErrDlg(getResources().getString(R.string.error_unknown));  
			}
		}
	}
	private void toAppMain()
	{
		// Notify listeners of the registered device, then close every activity except AppMain
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		Intent intent = new Intent();  
		intent.setAction("AppDevRegister");  
		// devImei carries the IMEI validated in isEnterValid to receivers of the AppDevRegister
		// action.
		intent.putExtra("devImei", m_szImei);
		localBroadcastManager.sendBroadcast(intent);
		
		// The loop relies on finish dropping each activity from m_app's list, so i is stepped back
		// to visit the entry that shifts into its slot; AppMain instances are skipped and remain.
		for (int i = 0 ; i < m_app.getList().size(); i++)
		{
			Activity activity = (Activity) m_app.getList().get(i);
			if (!(activity instanceof AppMain))
			{
				activity.finish();
				i--;
			}
		}	
	}

}
