/*
 * Sends a free-text command typed by the user to a device through the server and shows the reply
 * in a response field. The right title button opens a list of preset query commands that fill the
 * command field. The send button posts that text with the device id and protocol read from the
 * launching intent. The response handler marks failure with a fixed string set in onStart and
 * onFailure, and onFinish turns the reply into a short tip message, the device's answer, or the
 * raw text.
 */
package com.ixdevel.tracker;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evraRex.ResponseSplit;
import com.evraRex.SvrRequestParams;
import com.widget.DialogListView;

import java.util.List;

public class AppMoreInfoTabOptCmd extends AppBaseActivity {
	
	/**
	 * Preset commands offered by showCmds. Picking one replaces the command field text; it is not
	 * sent until the send button is pressed.
	 */
	private String[] cmds = {"VERSION?", "STATUS?", "SERVER?", "TIMER?", "GMT?", "CENTER?",		//1-6
							"SOS?", "HBT?", "MOTION?", "SPEED?", "SHIFT?", 	"PORT?",			//7-12
							"RELAY?", "PARAM?"};		//13-14
	
	
	private AsyncHttpResponseHandler m_responseHandler = new AsyncHttpResponseHandler() {
        @Override
	public void onStart() {
        	Log.i(TAG, "onStart()");
            // Clears the previous reply and sets the failure marker, which only onSuccess
            // replaces, so a request that never succeeds ends as a failure in onFinish.
            m_szResponse = null;
            m_et_response.setText("");
            m_szResponse = "OPT_HTTP_ON_FAILURE";
        }

        @Override
        public void onSuccess(String response) {
	    	Log.i(TAG, "onSuccess(" + response + ")");
            m_szResponse = response;
            m_et_response.setText(response);
        }

        @Override
        public void onFailure(Throwable e, String response) {
        	Log.i(TAG, "onFailure(" + e.getMessage() + ", "+ response +")");
		m_szResponse = "OPT_HTTP_ON_FAILURE";
        }

		@Override
    	public void onFinish() {
			Log.i(TAG, "onFinish()");
	    	// The loading dialog opened by doSend is dismissed here whether the request succeeded
	    	// or not.
	    	loadingDialogDismiss();
	    	if(m_szResponse.equals("OPT_HTTP_ON_FAILURE")) {
				String szMsg = getString(R.string.str_app_main_in_send_fail);
				m_et_response.setText(szMsg);
				showErrDlg(szMsg);
			} else {
		    	//显示友好的提示文字
		    	AppMoreInfoTabOpt.getOptCode(m_szResponse);
		    	// Two parts ("<code>&!") means the first is a status code mapped to a tip string. Three parts
		    	// means the third is shown as the device's answer. Any other shape is shown raw.
		    	ResponseSplit rs = new ResponseSplit(m_szResponse);
		    	List<String> lstRs = rs.split();
		    	if(2 == lstRs.size()) {
					m_et_response.setText(getString(AppMoreInfoTabOpt.
							getOptTipMsgResId(lstRs.get(0))));
		    	} else if(3 == lstRs.size()) {
					m_et_response.setText(lstRs.get(2));
		    	} else {
		    		m_et_response.setText(m_szResponse);
		    	}
			}
		}
    };
    
    private TextView.OnEditorActionListener m_onEdit = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning false leaves editor actions to the default handling.
			return false;
		}
	};
	
	private View.OnClickListener m_onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.app_items_imageButton_left:
				toExit(RESULT_CANCELED, true);
				break;
			case R.id.app_items_imageButton_right:
				showCmds();
				break;
			case R.id.app_more_info_tab_opt_sub_cmd_button_send:
				doSend();
				break;
				default:
					break;
			}
		}
	};
	
	private SvrRequestParams m_httpReq = null;
    private String m_szResponse = null;
    
    //components
    private ImageButton m_ib_left = null, m_ib_right = null;
    private Button m_btn_send = null;
    private EditText m_et_cmd = null;
    private EditText m_et_response = null;
	private String m_szDevDid = null;
	private String m_szDevProtocol = null;
    
    private final String TAG = AppMoreInfoTabOptCmd.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sub_cmd);
		parserBundle();
    	initWidget();
    	initVal();
	}

	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        Log.i(TAG, "onKeyUp("+keyCode+")");
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if(event.isCanceled()) {
                result = super.onKeyUp(keyCode, event);
                break;
            }
            // Back and the left title button both close with RESULT_CANCELED; a cancelled back
            // press is passed on to the default handling instead.
            toExit(RESULT_CANCELED, true);
            break;
        default:
        	result = super.onKeyUp(keyCode, event);
        }
        return result;
	}
	
	private void parserBundle() {
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			m_szDevDid = bundle.getString("devDid");
			m_szDevProtocol = bundle.getString("devProtocol");
		}
	}

	private void showCmds() {
		DialogListView.Builder builder = new DialogListView.Builder(this);
		builder.setContent(cmds)
				.setTitle(getString(R.string.optcmd_quickly_enter))
				.setListener(new DialogListView.Builder.OnItemClick() {

					@Override
					public void click(int position) {
						m_et_cmd.setText(cmds[position]);
						// Moves the cursor to the end of the inserted command so the user can
						// append to it.
						m_et_cmd.setSelection(cmds[position].length());
					}
				}).create().show();
	}

	private void initVal() {
    	m_httpReq = new SvrRequestParams(this);
    }
	
    private void initWidget() {
    	m_ib_left = (ImageButton) this.findViewById(R.id.app_items_imageButton_left);
    	m_ib_right = (ImageButton) this.findViewById(R.id.app_items_imageButton_right);
    	m_ib_right.setImageResource(R.drawable.img_title_bt_edit_selector); 
		TextView tv_title = (TextView) this.findViewById(R.id.app_items_textView_title);
		tv_title.setText(R.string.str_app_fragment_info_tab_opt_cmd);
		
    	m_btn_send = (Button) this.findViewById(R.id.app_more_info_tab_opt_sub_cmd_button_send);
    	m_et_cmd = (EditText) this.findViewById(R.id.app_more_info_tab_opt_sub_cmd_content_edit);
    	m_et_response = (EditText) this.findViewById(R.id.app_more_info_tab_opt_sub_cmd_response);

    	m_ib_left.setOnClickListener(m_onClick);
    	m_ib_right.setOnClickListener(m_onClick);
		m_btn_send.setOnClickListener(m_onClick);
    	
    	m_et_cmd.setOnEditorActionListener(m_onEdit);
	}
          
    private void doSend() {
    	String szCmd = m_et_cmd.getEditableText().toString();
    	// An empty command is not sent; a hint tip is shown instead.
    	if (0 == szCmd.length()) {
			showTipDlg("\n" + this.getString(R.string.str_app_fragment_info_tab_opt_sms_context_hint));
		} else {
			// Pending requests are cancelled so only the latest command's reply reaches the shared
			// handler.
			m_httpReq.cancelRequests();
			// The command id is "5" for protocol "1" and "9" for any other protocol.
			String szCmdId = (m_szDevProtocol.equals("1")) ? "5" : "9";
		    	m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, 
		    	    		szCmd, szCmdId, m_responseHandler);
			// The loading dialog opened here is closed in the handler's onFinish.
			this.loadingDialogShow(this.getString(R.string.str_app_main_in_sending), false);
		}
    }
}
