/*
 * Shows the signed-in user's account details on a settings screen. On creation it binds the views,
 * sets the login-type icon from the app's version info, and queries the server for the user named
 * in the app config while a loading dialog is shown. A single response handler serves both a user
 * query and an icon download, choosing its branch from m_iAct, so the action code must be set
 * before a request starts; only the user query is started here. When that query finishes, the
 * dialog closes and the text fields are filled, or an error dialog appears. The back key, left
 * button and back button leave through toExit, and the right button repeats the query.
 */
package com.ixdevel.tracker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evraRex.SvrRequestParams;
import com.util.AccountAuth;
import com.util.AppVerInfo;
import com.util.Tools;
import com.util.appAccount;
import com.widget.CircularImage;

import java.io.File;

public class AppSettingMyAccount extends AppBaseActivity
{    
    /**
     * The left image button and the back button share one case, so both exit with code -1; the
     * right button reloads the account from the server.
     */
    private View.OnClickListener m_onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId()) 
            {
                case R.id.app_setting_items_my_account_imageButton_left:
                case R.id.app_setting_items_my_account_button_back:
                    toExit(-1, true);
                    break;
                case R.id.app_setting_items_my_account_imageButton_right:
                    refreshFromSvr();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Every callback reads m_iAct when it runs, not when the request was made, so the field must
     * still hold the action of the request in flight.
     */
    private AsyncHttpResponseHandler m_responseHandler = new AsyncHttpResponseHandler()
    {
        @Override  
        public void onStart()
        {
            if (m_iAct == ACT_GET_USR)
            {
                // Clearing the account here means a failed query leaves it null, so refreshWidget
                // in onFinish shows the error dialog instead of the previous user's data.
                m_account = null;
            }
        }

        @Override
        public void onSuccess(String content) 
        {
            Log.i(TAG, "onSuccess("+content+")");
            if (m_iAct == ACT_GET_USR)
            {
                m_account = new appAccount(content);
            }
            else
            {
                // In the icon branch the reply body is first saved as icon/<openId>.dat under the
                // app's SD-card folder and then decoded as an image; mkdir creates only the last
                // folder level, and its result is ignored, so an existing folder is fine.
                byte [] data = content.getBytes();
                if (null != data)
                {
                    String szFile = Tools.getAppSdCardDirAbsolutePath()+"icon/";
                    File ssFile = new File(szFile);
                    ssFile.mkdir();
                    Tools.saveFile(szFile+m_appVerInfo.openId()+".dat", content);
                    
                    m_bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // decodeByteArray returns null when the bytes are not a supported image
                    // format; the icon then keeps the login-type drawable set in refreshTypeIcon.
                    if (null != m_bitmap)
                    {
                        m_typeIcon.setImageBitmap(m_bitmap);
                    }
                    else
                    {
                        Log.i(TAG, "(null == m_bitmap)");
                    }
                }
                else
                {
                    Log.i(TAG, "(null == data)");
                }
            }
        }

        @Override
        public void onFailure(Throwable error, String content)
        {
           Log.i(TAG, "onFailure("+error.getMessage() + ", "+content+")");
        }

        // onFinish runs after either onSuccess or onFailure, so the loading dialog is dismissed
        // and the user fields are refreshed or reported as invalid in both cases.
        @Override
        public void onFinish()
        {
            loadingDialogDismiss();
            if (m_iAct == ACT_GET_USR)
            {
                refreshWidget();
            }
        }
    };

    private appAccount m_account = null;
    private SvrRequestParams m_svrRequest = null;
    private int m_iAct = 0;
    private Bitmap m_bitmap = null;
    private TextView m_tv_name = null;
    private TextView m_tv_authority = null;
    private TextView m_tv_time = null;
    private TextView m_tv_contact = null;
    private ImageButton m_btn_left = null;
    private ImageButton m_btn_right = null;
    private Button m_btn_back = null;
    private AppVerInfo m_appVerInfo =  null;
    private CircularImage m_typeIcon = null;
    
    /**
     * Action codes stored in m_iAct to tell the shared handler which kind of reply it is
     * receiving.
     */
    private final int ACT_GET_USR = 0;
    private final int ACT_GET_ICON = 1;
    private final String TAG = "AppSettingMyAccount";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_setting_items_my_account);

        parserBundle();
        initWidget();
        refreshFromSvr();
    }
    
    @Override 
    public void onWindowFocusChanged(boolean hasFocus)
    {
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
        // Pending requests are cancelled before teardown so their callbacks do not update the
        // views of a destroyed activity; m_svrRequest is always created in onCreate through
        // initWidget.
        m_svrRequest.cancelRequests();
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean bRet = true;
        
        Log.i(TAG, "onKeyUp("+keyCode+")");
        // Only a back-key release that was not cancelled exits and consumes the event; every other
        // key falls through to the default handling and its result.
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled())
        {
            toExit(-1, true);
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
        switch (requestCode) 
        {
            default:
                break;
        }
    }
    
    private void parserBundle()
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
    }
    
    private void initWidget()
    {
        m_tv_name = (TextView)findViewById(R.id.app_setting_items_my_account_sub_account_name_val_textView);
        m_tv_authority = (TextView)findViewById(R.id.app_setting_items_my_account_sub_account_authority_val_textView);
        m_tv_time = (TextView)findViewById(R.id.app_setting_items_my_account_sub_account_time_val_textView);
        m_tv_contact = (TextView)findViewById(R.id.app_setting_items_my_account_sub_account_contact_val_textView);
        
        m_btn_left = (ImageButton)findViewById(R.id.app_setting_items_my_account_imageButton_left);
        m_btn_right = (ImageButton)findViewById(R.id.app_setting_items_my_account_imageButton_right);
        m_btn_back = (Button)findViewById(R.id.app_setting_items_my_account_button_back);
        m_typeIcon = (CircularImage)findViewById(R.id.app_setting_items_my_account_rl_login_type_icon_iv_ci);
        
        m_btn_left.setOnClickListener(m_onClick);
        m_btn_right.setOnClickListener(m_onClick);
        m_btn_back.setOnClickListener(m_onClick);
        
        m_svrRequest = new SvrRequestParams(this);
        m_svrRequest.setTimeOut(35);
        
        // m_appVerInfo must be set before refreshTypeIcon runs, and the icon branch of the handler
        // also reads its openId.
        m_appVerInfo = AppMain.m_instance.getAppVerInfo();
        
        refreshTypeIcon();
    }

    private void refreshTypeIcon()
    {
        // Login type ids 0 to 3 select the email, QQ, Weibo and mobile drawables; for any other id
        // the image from the layout stays in place.
        if (m_appVerInfo.loginTypeId() == 0)
        {
            m_typeIcon.setImageResource(R.drawable.login_type_icon_email);
        }
        else if (1 == m_appVerInfo.loginTypeId())
        {
            m_typeIcon.setImageResource(R.drawable.login_type_icon_qq);
        }
        else if (2 == m_appVerInfo.loginTypeId())
        {
            m_typeIcon.setImageResource(R.drawable.login_type_icon_weibo);
        }
        else if (3 == m_appVerInfo.loginTypeId())
        {
            m_typeIcon.setImageResource(R.drawable.login_type_icon_mobile);
        }
    }
    
    private void refreshWidget()
    {
        // Fields are filled only when the reply was parsed and its error code is 0; for example, a
        // reply with Err() equal to 1, or a query that failed and left m_account null, shows the
        // invalid-account dialog.
        if ( (m_account != null) && (m_account.Err() == 0) )
        {
            m_tv_name.setText(m_account.UsrName());
            // The numeric power level is turned into a string resource through AccountAuth before
            // it is displayed.
            m_tv_authority.setText(AccountAuth.getNameId(m_account.Power()));
            m_tv_time.setText(m_account.RegTime());
            m_tv_contact.setText(m_account.Contact());
        }
        else 
        {
            showErrDlg(getString(R.string.str_msgdlg_account_invalid));
        }
    }
    
    private void refreshFromSvr()
    {
        // The action is set before the request is sent so that the handler's onStart clears the
        // old account and onFinish calls refreshWidget.
        m_iAct = ACT_GET_USR;
        m_svrRequest.ahcToQueryUser(m_app.m_cfg.login_szUsr, m_responseHandler);
        loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);
    }
}
