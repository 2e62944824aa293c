/*
 * Lets a user ask for a password reset for an e-mail account. The account field is prefilled from
 * the "loginUsr" extra. The submit button or the keyboard's Go action checks the address against
 * an e-mail pattern, then sends the reset request through SvrRequestParams. The shared response
 * handler stores the server reply in m_szResponse; its finish callback hides the loading dialog
 * and calls proconFinish, which saves the reply to a log file and shows a success, failure or
 * network tip. onCreate must run initVal, parserBundle and initWidget in that order, so the
 * request helper exists and the field can be filled from the extra.
 */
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evraRex.ResponseParser;
import com.evraRex.SvrRequestParams;
import com.taltarex.contxt;
import com.util.Tools;
import com.widget.ClearEditText;

public class AppForgotPassword extends AppBaseActivity
{   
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
    
    private AsyncHttpResponseHandler m_httpRspHdlr = new AsyncHttpResponseHandler()
    {
        @Override
        public void onStart()
        {
            // Sets the failure marker before each request. Only onSuccess replaces it, so a failed
            // request leaves the marker in place and proconFinish reports a network problem.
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
            // Only logs; m_szResponse keeps the marker set in onStart.
            Log.i(TAG, "onFailure(" + e.getMessage() + ", rsp = " + response + ")");
        }
        
        @Override
        public void onFinish()
        {
            // Runs after success and after failure, so the dialog opened in doHttpReq is closed
            // before the stored reply is evaluated.
            loadingDialogDismiss();
            proconFinish();
        }
    };
    
    private SvrRequestParams m_httpRequest = null;
    private String m_szResponse = "";
    private String m_szAccount = "";
    
    private ClearEditText m_edAccount = null;
    private ImageButton m_btnLeft = null;
    private ImageButton m_btnRight = null;
    
    private Button m_btnSubmit = null;
    
    private final String TAG =  "AppForgotPassword";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_forgot_password);
        
        initVal();
        
        parserBundle();
        
        initWidget();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean bRet = true;
        
        Log.i(TAG, "onKeyUp(" + keyCode + ")");
        
        //exit current accord to event
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled())
        {
            // A released, uncancelled back key leaves with RESULT_CANCELED, and bRet stays true so
            // the event counts as handled.
            toExit(RESULT_CANCELED, null, true);
        }
        else
        {
            bRet = super.onKeyUp(keyCode, event);
        }
        
        return bRet;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results with any other request code are ignored; for 1298 the screen closes with
        // RESULT_OK and hands the account back for AppLogin under "loginUsr".
        if (1298 == requestCode)
        {
            Intent intent = new Intent(AppForgotPassword.this, AppLogin.class);
            Bundle bundle = new Bundle();
            
            // m_szAccount holds the text last read in isAccountVaild, or the extra if nothing was
            // submitted.
            bundle.putString("loginUsr", m_szAccount);
            intent.putExtras(bundle);
            
            toExit(RESULT_OK, intent, true);
        }
    }
    
    private void initVal()
    {
        m_httpRequest = new SvrRequestParams(AppForgotPassword.this);
    }
    
    private void parserBundle()
    {
        Bundle bundle = getIntent().getExtras();
        
        if (bundle != null)
        {
            if (bundle.containsKey("loginUsr"))
            {
                m_szAccount = bundle.getString("loginUsr");
            }
        }
    }
    
    private void initWidget()
    {
        m_btnLeft = (ImageButton)findViewById(R.id.app_forgot_password_imageButton_left);
        m_btnRight = (ImageButton)findViewById(R.id.app_forgot_password_imageButton_right);
        
        m_edAccount = (ClearEditText)findViewById(R.id.app_forgot_password_sub_ed_account);
        m_btnSubmit = (Button)findViewById(R.id.app_forgot_password_button_submit);
        
        m_btnLeft.setOnClickListener(m_OnClickListener);
        m_btnSubmit.setOnClickListener(m_OnClickListener);
        
        m_btnRight.setVisibility(View.GONE);
        
        m_edAccount.setText(m_szAccount);
        
        // bundle.getString can return null for a key stored with a null value, so the cursor is
        // placed only when there is text.
        if (m_szAccount != null)
        {
            m_edAccount.setSelection(m_szAccount.length());
        }
        
        m_edAccount.setOnEditorActionListener(m_onEdit);
    }
    
    private boolean isAccountVaild()
    {
        boolean bRet = false;
        // Stores the edited text, so the request and any later result use what the user typed
        // rather than the original extra.
        m_szAccount = m_edAccount.getText().toString();
        
        if (!contxt.isPatternMatch(m_szAccount,
                "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$"))
        {
            // On a bad address, shows a tip and puts focus and the cursor at the end of the field
            // so it can be corrected.
            showTipDlg(getString(R.string.str_msgdlg_login_usr_invalid));
            
            m_edAccount.requestFocus();
            m_edAccount.setSelection(m_szAccount.length());
        }
        else
        {
            bRet = true;
        }
        
        return bRet;
    }
    
    private void doHttpReq()
    {
        if (isAccountVaild())
        {
            loadingDialogShow(getString(R.string.str_usr_forgot_password_sending),
                    false);
            // The account is passed as both arguments; the response arrives in m_httpRspHdlr.
            m_httpRequest.ahcToGetResetPassWordUrl(m_szAccount, m_szAccount,
                    m_httpRspHdlr);
        }
    }
    
    private void procOnClickListener(View v)
    {
        
        switch (v.getId())
        {
            case R.id.app_forgot_password_imageButton_left:
                toExit(RESULT_CANCELED, null, true);
                break;
            // Falls through into the submit case, so this button would also send the request;
            // initWidget hides it.
            case R.id.app_forgot_password_imageButton_right:
                
            case R.id.app_forgot_password_button_submit:
                doHttpReq();
                break;
        }
    }
    
    private boolean procOnEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean bRet = false;
        
        switch (v.getId())
        {
            case R.id.app_forgot_password_sub_ed_account:
                
                // Only the Go action sends the request and consumes the event; other actions
                // return false so the default handling still runs.
                if (EditorInfo.IME_ACTION_GO == actionId)
                {
                    
                    doHttpReq();
                    bRet = true;
                }
                break;
            default:
                bRet = false;
                break;
        }
        
        return bRet;
    }
    
    private void proconFinish()
    {
        //save http response
        Tools.saveFile((Tools.getLogPath() + "ForgetPaaswsFinish.json"),
                m_szResponse);
        //parser http response
        if (m_szResponse.equals("OPT_HTTP_ON_FAILURE"))
        {
            showTipDlg(getString(R.string.str_msgdlg_network_disconnected_server));
        }
        else
        {
            // An error code of 0 shows the success message with its extra line; any other code
            // shows the failure tip.
            ResponseParser rp = new ResponseParser(m_szResponse);
            
            if (rp.err() == 0)
            {
                showTipDlg(getString(R.string.str_usr_forgot_password_success) + "\n"
                        + getString(R.string.str_usr_forgot_password_success_msg));
            }
            else
            {
                showTipDlg(getString(R.string.str_usr_forgot_password_failure));
            }
        }
    }
    
}
