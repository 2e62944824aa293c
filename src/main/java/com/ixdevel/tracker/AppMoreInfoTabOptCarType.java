/*
 * Lets the user view and change a tracking device's car type, which is shown as a grid of icons
 * and names built by getCarType. On first focus, if the launching intent gave no car type, it
 * sends the device a query command. The commit button sends a set command for the selected grid
 * item. Both requests share one response handler, and onHttpFinish uses m_iHttpAct and the
 * expected reply prefix in m_szCmdRsp to decide whether the reply confirms the action. A confirmed
 * type is kept 1-based in m_iOptCarType and returned under devCarType when the screen is left by
 * the back key or the left title button.
 */
package com.ixdevel.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.adapter.AssignedCarTypeAdapter;
import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evraRex.SvrRequestParams;
import com.util.CarType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppMoreInfoTabOptCarType extends AppBaseActivity {
	
	//以下为APP支持的车型，APP 对应函数/资源定义
	public static final int carIconsRes[] =
		{	R.drawable.car_type_01, R.drawable.car_type_02, R.drawable.car_type_03,
			R.drawable.car_type_04, R.drawable.car_type_05, R.drawable.car_type_06, 
			R.drawable.car_type_07, R.drawable.car_type_08, R.drawable.car_type_09, 
			R.drawable.car_type_0a, R.drawable.car_type_0b, R.drawable.car_type_0c,
			R.drawable.car_type_0d, R.drawable.car_type_0e, R.drawable.car_type_0f,
			R.drawable.car_type_10, R.drawable.car_type_11, }; 
	public static final int carNamesRes[] =
	{	R.string.car_type_01, R.string.car_type_02, R.string.car_type_03,
		R.string.car_type_04, R.string.car_type_05, R.string.car_type_06, 
		R.string.car_type_07, R.string.car_type_08, R.string.car_type_09, 
		R.string.car_type_0a, R.string.car_type_0b, R.string.car_type_0c, 
		R.string.car_type_0d, R.string.car_type_0e, R.string.car_type_0f,
		R.string.car_type_10, R.string.car_type_11, }; 
	

	/**
	 * Shared by query and send. onStart presets the failure marker and onFailure changes nothing,
	 * so a failed request reaches onHttpFinish with a response that cannot contain the expected
	 * reply.
	 */
	private AsyncHttpResponseHandler m_rspHdlr = new AsyncHttpResponseHandler() {
        @Override
		public void onStart() {
        	m_szResponse = "OPT_HTTP_ON_FAILURE";
        }

        @Override
        public void onSuccess(String szResponse) {
        	m_szResponse = szResponse;
        }

		@Override
        public void onFailure(Throwable error, String szResponse) {
       }

		@Override
    	public void onFinish() {
			onHttpFinish();
		}
    };
    
    private View.OnClickListener m_onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			procOnClick(v);
		}
	};
	
	private SvrRequestParams m_httpReq = null;
    private String m_szResponse = null;
    private int m_iHttpAct = 0;		//514:query, 515:send
    private boolean m_bFirst = true;
    private String m_szDevDid = "";
    private String m_szDevProtocol = "";
    /**
     * 1-based car type confirmed by the device, or -1 when unknown. This is what the exit intent
     * returns, so an unconfirmed grid selection is not passed back.
     */
    public int m_iOptCarType = -1;
    /**
     * 0-based grid index of the selected car type, or -1 when none is selected.
     */
    public int m_iCarTypeItem = -1;
    private String m_szCmdSend = "";
    /**
     * Reply prefix that the server response must contain for the last command to count as
     * successful.
     */
    private String m_szCmdRsp = "";
    
    //components
    private ImageButton m_btnLeft = null;
    private ImageButton m_btnRight = null;
    
    private Button m_btnCommit = null;
    private GridView m_gv = null;
    
    //私有数据
    private AssignedCarTypeAdapter m_adapter = null;
    
    private final String TAG = AppMoreInfoTabOptCarType.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sub_car_type);
		parserBundle();
    	initWidget();
    	initVal();
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Queries only on the first focus gain and only when the caller supplied no car type;
		// m_bFirst is cleared only in that case.
		if (hasFocus && m_bFirst) {
			if (-1 == m_iOptCarType) {
				m_bFirst = false;
				doQuery();
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        Log.i(TAG, "onKeyUp("+keyCode+")");
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // A cancelled back press goes to the default handling instead of closing the screen.
            if(event.isCanceled()) {
                result = super.onKeyUp(keyCode, event);
                break;
            }
            toExit(RESULT_CANCELED, getIntent4Exit(), true);
            break;
        default:
        	result = super.onKeyUp(keyCode, event);
        }
        return result;
	}
	
	/**
	 * devCarType is 1-based and m_iCarTypeItem is 0-based, so 3 selects item 2. A bundle without
	 * devCarType leaves m_iOptCarType at -1: no item is selected and the device is asked.
	 */
	private void parserBundle() {
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			m_szDevDid = bundle.getString("devDid");
			m_szDevProtocol = bundle.getString("devProtocol");
			m_iOptCarType = bundle.getInt("devCarType", -1);
			if (m_iOptCarType > 0)
				m_iCarTypeItem = m_iOptCarType - 1;
		}
	}
	
    private void initVal() {
    	m_httpReq = new SvrRequestParams(this);
    }
	
    private void initWidget() {
    	m_btnLeft = (ImageButton) this.findViewById(R.id.opt_sub_car_type_title_imageButton_left);
    	m_btnRight = (ImageButton) this.findViewById(R.id.opt_sub_car_type_title_imageButton_right);  
    	
    	m_btnCommit = (Button) this.findViewById(R.id.opt_sub_car_type_title_button_commit);  
    	m_gv = (GridView) this.findViewById(R.id.opt_sub_car_type_sub_gridView);

    	// The adapter is built after parserBundle has run, so a car type passed by the caller is
    	// marked from the start.
    	m_adapter = new AssignedCarTypeAdapter(this, getCarType(m_iCarTypeItem));
    	m_gv.setAdapter(m_adapter);
    	m_btnLeft.setOnClickListener(m_onClick);
    	m_btnRight.setOnClickListener(m_onClick);
    	m_btnCommit.setOnClickListener(m_onClick);
    	
    	m_gv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "onItemClick("+position+", "+id+")");
				// The adapter's row id is taken as the 0-based item index. This only changes the
				// on-screen selection; nothing is sent until commit.
				m_iCarTypeItem = (int)id;
				m_adapter.updateData(getCarType(m_iCarTypeItem));
			}});
		
	}
    
    private Intent getIntent4Exit() {
    	Intent intent = new Intent(this, AppMoreInfoTab.class);
		Bundle bundle1 = new Bundle();
    	bundle1.putInt("devCarType", m_iOptCarType);
    	intent.putExtras(bundle1);
		return intent;
    }
	
    private void doSend() {
    	m_szCmdSend = "OBD,08,";
    	// The type number is item+1 in hex, padded to two digits: item 2 gives 3, so
    	// "OBD,08,0300#" is sent and "OBD,08,00,0300" is expected; item 15 gives 16, already two
    	// digits as "10".
    	m_szCmdSend += (m_iCarTypeItem > 14) ? Integer.toHexString(m_iCarTypeItem+1):
    		("0"+Integer.toHexString(m_iCarTypeItem+1));
    	m_szCmdSend += "00" + "#";
    	m_szCmdSend.toUpperCase(Locale.ENGLISH);

    	m_szCmdRsp = "OBD,08,00,";
    	m_szCmdRsp += (m_iCarTypeItem > 14) ? Integer.toHexString(m_iCarTypeItem+1):
    		("0"+Integer.toHexString(m_iCarTypeItem+1));
    	m_szCmdRsp += "00";
    	m_szCmdRsp.toUpperCase(Locale.ENGLISH);
    	Log.i(TAG, "Send: " + m_szCmdSend + ", Rsp: " + m_szCmdRsp);
    	// Cancelling pending requests first keeps m_iHttpAct and m_szCmdRsp matched to the one
    	// request whose reply will arrive.
    	m_httpReq.cancelRequests();
    	m_iHttpAct = 515;

    	String szCmdId = "9";
    	m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, 
    			m_szCmdSend, szCmdId, m_rspHdlr);
		this.loadingDialogShow(this.getString(R.string.str_app_main_in_sending), false);
    	
    }
    
    private void doQuery() {
    	// Only the reply prefix is fixed here; the type digits are read from the response in
    	// onHttpFinish.
    	m_szCmdSend = "OBD,01#";
    	m_szCmdRsp = "OBD,01,00,";
    	m_httpReq.cancelRequests();
    	m_iHttpAct = 514;
    	
    	String szCmdId = "9";
    	m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, 
    			m_szCmdSend, szCmdId, m_rspHdlr);
		this.loadingDialogShow(this.getString(R.string.str_app_main_in_qureying), false);
    }
        
    private void procOnClick(View v) {
    	switch(v.getId()) {
    	case R.id.opt_sub_car_type_title_imageButton_left:
    		toExit(RESULT_CANCELED, getIntent4Exit(), true);
    		break;
    	case R.id.opt_sub_car_type_title_imageButton_right:
    		doQuery();
    		break;
    	case R.id.opt_sub_car_type_title_button_commit:
    		// Commit needs a selection; with none, a tip is shown and nothing is sent.
    		if(-1 == m_iCarTypeItem) {
    			showTipDlg(getString(R.string.car_type_assign));
    		} else {	
    			doSend();
    		}
    		break;
    	default:
    		break;
    	}
    }
    
    private void onHttpFinish() { 
    	Log.i(TAG, "m_szResponse = " + m_szResponse);
		this.loadingDialogDismiss();
		// A response containing the expected prefix means success. The failure marker never
		// matches, so failed requests take the else branch.
		if (m_szResponse.contains(m_szCmdRsp)) {
			if (515 == m_iHttpAct) {
	        	this.showTipDlg(this.getString(R.string.str_msgdlg_set_ok));
	        	m_iOptCarType = m_iCarTypeItem + 1;
	        } else {
				int index = m_szResponse.indexOf(m_szCmdRsp);
				if (index > 0) {
					// Reads four characters starting 12 past the match, which is two characters
					// after the 10-character prefix "OBD,01,00,". "0000" means no type is set;
					// otherwise the first two are a hex type, so "0300" gives type 3 and item 2.
					String szType = m_szResponse.substring(index + 
							12, index + 12 + 4);
					if (szType.equals("0000")) {
						Toast.makeText(this, R.string.car_type_unassign, 
								Toast.LENGTH_SHORT).show();
					} else {
						m_iCarTypeItem = Integer.parseInt(szType.substring(0,2), 16)-1;
						m_iOptCarType = m_iCarTypeItem + 1;
						m_adapter.updateData(getCarType(m_iCarTypeItem));
					}
				} else {
					showTipDlg(getString(R.string.str_msgdlg_splash_query_fail));
				}
	        }
		} else {
        	// Send and query failures get different messages, chosen by m_iHttpAct.
        	if (515  == m_iHttpAct)
				this.showTipDlg(this.getString(R.string.str_msgdlg_set_fail));
        	else
        		showErrDlg(getString(R.string.str_msgdlg_splash_query_fail));
        }
    }
    
    /**
     * Builds a fresh list of every car type with none selected, then marks at most one. iAssigned
     * is reduced modulo the list size, so with 17 types an input of 18 marks index 1, and -1 marks
     * nothing.
     */
    public static final List<CarType> getCarType(int iAssigned) {
    	List<CarType> lst = new ArrayList<CarType>();
    	for (int i = 0; i < carIconsRes.length; i++) {
    		lst.add(new CarType(carIconsRes[i], carNamesRes[i], false));
    	}
    	if (iAssigned > -1) {
        	int iInCounts = iAssigned % lst.size();
        	lst.set(iInCounts, new CarType(carIconsRes[iInCounts], carNamesRes[iInCounts], true));
    	}
    	return lst;
    }
}
