/*
 * Shows the user's trackers grouped in an expandable list and lets the user rename a device, move
 * it to another group, register a new device or open group management. A child click records the
 * clicked position, then opens either an option menu or a rename dialog. Each child screen's
 * result comes back through onActivityResult by request code and can start an HTTP call that
 * shares one response handler. When that call finishes, the response is checked and the list is
 * reloaded by GetDataTask, which replaces m_usrData and the adapter's data. m_bundle is shared
 * state: it is filled before each child screen is launched and is handed back to AppMain on exit.
 */
package com.ixdevel.tracker;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.adapter.ExDevListAdapter;
import com.welveTo.AppBaseExpandableListActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.http.QyjHttp;
import com.evraRex.ResponseParser;
import com.evraRex.SvrRequestParams;
import com.util.tracker;
import com.util.trackerUsrGroup;

import org.json.JSONObject;

import java.util.List;

public class AppDevManage extends AppBaseExpandableListActivity
{
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	public static AppDevManage m_instance = null;
	private static final String TAG = "AppDevManage";
	private final static int MSG_START   = 0;
	private final static int MSG_SUCCESS = 1;
	private final static int MSG_FAILURE = 2;	
    /**
     * Stored in m_iAct before a request so procOnHttpFinishResponse can choose the matching
     * failure message.
     */
    public static final int    HTTP_DMC_EDIT = 0;
    public static final int    HTTP_DMC_MOVE = 1;
    public static final int    HTTP_DMC_REF  = 2;
	
	private View.OnClickListener m_OnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			procOnClickListener(v);
		}
	};
	
	private ExpandableListView.OnChildClickListener m_exListChildListener = new ExpandableListView.OnChildClickListener()
	{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
		{
		    // The stored positions are read later by httpActionEditName and httpActionMoveGroup to
		    // find the device and its current group.
		    m_iCurGroup = groupPosition;
		    m_iCurChild = childPosition;
		    
		    if (m_usrData.size() > 1)
		    {// 存在超过一个分组，在处理短按事件时，首先弹出相关的操作菜单
			    launchDevOptMenuDlg(groupPosition, childPosition);		    
		    }
		    else
		    {// 只有一个分组，不需要显示此分组，直接执行编辑名称操作
		    	launchEditDevName(groupPosition, childPosition);
		    }
		    
			return true;
		}
	};
	
	private PullToRefreshBase.OnRefreshListener<ExpandableListView>  m_refreshListener = new PullToRefreshBase.OnRefreshListener<ExpandableListView>()
	{
		@Override
		public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView)
		{
			new GetDataTask().execute(Boolean.FALSE);
		}
	};
	
	/**
	 * onStart seeds the response with the failure sentinel and only onSuccess overwrites it. After
	 * a failure, onFinish therefore still sees the sentinel and reports a network error.
	 */
	private AsyncHttpResponseHandler m_httpRspHdlr = new AsyncHttpResponseHandler()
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
	    	Log.w(TAG, "onFailure("+e.getMessage()+", rsp = "+response+")");        
	    }

	    @Override
	    public void onFinish()
	    {
	        loadingDialogDismiss();
	        Log.w(TAG, "onFinish(m_szResponse) = "+m_szResponse);
	        procOnHttpFinishResponse();
	    }
	};
	
	/**
	 * Receives messages posted by GetDataTask from its background thread and does the UI work on
	 * the main thread. arg1 carries a string resource id for the dialog, toast or error text.
	 */
	private Handler m_handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_START:
				    loadingDialogShow(getString(msg.arg1), false);
					break;
				case MSG_SUCCESS:
				    loadingDialogDismiss();
					Toast.makeText(AppDevManage.this, msg.arg1, Toast.LENGTH_SHORT).show();
					break;
				case MSG_FAILURE:
				{
					loadingDialogDismiss();
					showErrDlg(getString(msg.arg1));
				}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * m_szResponse holds the last HTTP body or the failure sentinel. m_iAct records which action
	 * that body belongs to.
	 */
	private SvrRequestParams  m_httpRequest = null;
	private String            m_szResponse  = "";
    private int               m_iAct        = 0;
	private int               m_iCurGroup   = 0;
	private int               m_iCurChild   = 0;
	private Bundle m_bundle = null;
	private List<trackerUsrGroup>  m_usrData   = null;
	private String                 m_szUsr     = "";
	private ImageButton m_ibLeft   = null;
	private ImageButton m_ibRight  = null;
	private Button      m_btnBack  = null;
	private ExpandableListView           m_exListView = null;
	private ExDevListAdapter             m_adapter    = null;
	private PullToRefreshExpandableListView m_p2r = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_dev_manage);
		// Order matters: initVal and initWidget rely on m_bundle and m_szUsr being set, and
		// initWidget binds the adapter that initVal creates.
		parserBundle();
		initVal();
		initWidget();
		m_instance = this;
	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

	@Override
	public void onDestroy()
	{
		m_instance = null;
	    super.onDestroy();
	}
	
	@Override   
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean bSts = false;
		
		// A back press that was not canceled leaves the screen the same way as the exit button, so
		// m_bundle is returned to AppMain.
		if ((KeyEvent.KEYCODE_BACK == keyCode) && (false == event.isCanceled()))
		{
			toExitManageGroup(RESULT_OK);
			bSts = true;
		}
		else
		{
			bSts = super.onKeyUp(keyCode, event);
		}
		
		return bSts;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Each request code matches the one passed to toIntent when the child screen was launched.
		switch (requestCode)
		{
			case 1318:
				procRegsterResult(resultCode, data);
				break;
				
			case 1321:
				procManageGroupResult(resultCode, data);
				break;
				
			case 1285:
			    procOptMenuResult(resultCode, data);
			    break;
			    
			case 1322:
			    procEditOneLineResult(resultCode, data);
			    break;
			    
			default:
				break;
		}
	}
	
	/**
	 * 功能：解析BundleData
	 * 备注：检查数据的合法性，并将数据保存到相关变量中
	 */
	private void parserBundle()
	{
		Intent intent = getIntent();
		m_bundle = intent.getExtras();
	    if (null == m_bundle)
		{
			// Any launch without extras is refused, because every later step reads from or writes
			// into this bundle.
			throw new IllegalStateException(TAG+" m_bundle no null when launch from AppMain.class");
		}
	    m_szUsr = m_bundle.getString("usrId");
	}
	
	/**
	 * 功能：初始相关的变量
	 */
	private void initVal()
	{
	    m_httpRequest = new SvrRequestParams(this);
	    // Requires AppMain to still be alive, because the initial group list is taken from its
	    // instance.
	    m_usrData     = AppMain.m_instance.getUsrListData();
		
		m_adapter = new ExDevListAdapter(this);
		m_adapter.setGroupData(m_usrData);
	}
	
	/**
	 * 功能：初始化Widget
	 */
	private void initWidget()
	{
		m_ibLeft  = (ImageButton)findViewById(R.id.app_dev_manage_imageButton_left);
		m_ibRight = (ImageButton)findViewById(R.id.app_dev_manage_imageButton_right);
		m_btnBack = (Button)findViewById(R.id.app_dev_manage_button_exit);
		m_ibLeft.setOnClickListener(m_OnClickListener);
		m_ibRight.setOnClickListener(m_OnClickListener);
        m_btnBack.setOnClickListener(m_OnClickListener);
        m_p2r = (PullToRefreshExpandableListView)findViewById(R.id.app_dev_manage_sub_rl_pull_to_refresh_expandable_list_view);
        m_p2r.setOnRefreshListener(m_refreshListener);
        m_exListView = getExpandableListView();
		m_exListView.setGroupIndicator(null);
		m_exListView.setBackgroundColor(getResources().getColor(R.color.es_theme_item));
		m_exListView.setAdapter(m_adapter);
		m_exListView.setOnChildClickListener(m_exListChildListener);
	}
	
	/**
	 * 功能：处理点击事件
	 */
	private void procOnClickListener(View v)
	{
		switch (v.getId())
		{
			case R.id.app_dev_manage_imageButton_left:
				launchManageGroup();
				break;
			case R.id.app_dev_manage_imageButton_right:
				launchAddNewDev();
				break;
			case R.id.app_dev_manage_button_exit:
				toExitManageGroup(RESULT_OK);
				break;
			default:
				break;
		}
	}
	
	private void setCurUsrBundle(int groupPosition, int childPosition)
	{
		// Copies every field of the clicked tracker into the shared bundle so the option menu can
		// show it. The positions stored here are what procOptMenuResult reads back.
		tracker tr = m_usrData.get(groupPosition).usr(childPosition);
		m_bundle.putString("devName", tr.name());
		m_bundle.putString("devDid", tr.did());
		m_bundle.putString("devStatus", tr.status());
		m_bundle.putString("devProtocol", tr.protocol());
		m_bundle.putString("modelId", tr.modelId());
		m_bundle.putString("modelName", tr.modelName());
		m_bundle.putString("modelFun", tr.modelFuntion());
		m_bundle.putString("timeRegister", tr.timeRegister());
		m_bundle.putString("timePay", tr.timePay());
		m_bundle.putString("timeExpired", tr.timeExpired());
		m_bundle.putString("timeZone", tr.timeZone());
		m_bundle.putString("devBmapLat", tr.bLat());
		m_bundle.putString("devBmapLng", tr.bLng());
		m_bundle.putString("devGmapLat", tr.gLat());
		m_bundle.putString("devGmapLng", tr.gLng());
		m_bundle.putString("devTime", tr.timeGps());
		// Mileage, speed and address are cleared to empty strings rather than taken from the
		// tracker.
		m_bundle.putString("devMileage", "");
		m_bundle.putString("devSpeed", "");
		m_bundle.putString("address", "");
		m_bundle.putInt("positionGroup", groupPosition);
		m_bundle.putInt("positionChild", childPosition);
		// Gives the child screen the group names in list order, so a group it returns by index
		// matches m_usrData.
		m_bundle.putStringArray("groupNameAry", listData2StringArray());
		m_bundle.putInt("from", 7);
	}
	
	/**
	 * 功能：添加新的设备
	 */
	private void launchAddNewDev()
	{
	    Intent intent = new Intent(this, AppDevRegister.class);
	    intent.putExtras(m_bundle);
		toIntent(intent, true, 1318, true);
	}
	
	/**
	 * 功能：启动设备操作菜单
	 */
	private void launchDevOptMenuDlg(int groupPosition, int childPosition)
	{
	    Intent intent = new Intent(this, AppDevOptMenuDlg.class);
	    setCurUsrBundle(groupPosition, childPosition);
	    intent.putExtras(m_bundle);
        toIntent(intent, true, 1285, false); 
	}
	
	/**
	 * 功能：启动编辑设备名对话框
	 */
	private void launchEditDevName(int iGroup, int iChild)
	{
		trackerUsrGroup uGroup   = m_usrData.get(iGroup);
		tracker         curChild = uGroup.usr(iChild);
		String          szChildName = "";
		szChildName = curChild.name();
		// The current name is passed as the dialog's initial text. The result arrives in
		// procEditOneLineResult.
		launchEditOneLineDlg(this, 
						     getString(R.string.str_app_manage_edit_dev_name),
						     getString(R.string.str_app_manage_edit_dev_name_tip),
						     getString(R.string.str_app_manage_edit_dev_name_hint),
						     szChildName,
						     getString(R.string.str_edit_one_line_btn_left_cancel),
						     getString(R.string.str_edit_one_line_btn_right_ok));
	}
	
	/**
	 * 功能：启动组管理
	 */
	private void launchManageGroup()
	{
		Intent intent = new Intent(this, AppDevManageGroup.class);
		m_bundle.putInt("from", 7);
	    intent.putExtras(m_bundle);
		toIntent(intent, true, 1321, true);
	}
	
	/**
	 * 功能：AppDevOptMenuDlg返回结果处理
	 */
	private void procOptMenuResult(int resultCode, Intent data)
	{
	    // These positions are the ones setCurUsrBundle stored before the menu was launched, not
	    // values returned by the menu.
	    int iG = m_bundle.getInt("positionGroup");
	    int iC = m_bundle.getInt("positionChild");
        switch (resultCode)
        {
            // Result 0 asks for a rename and result 1 asks for a move to another group; any other
            // code is ignored.
            case 0:
                launchEditDevName(iG, iC);
                break;
            case 1:
                procOptMenuResultMoveGroup(data);
                break;
            default:
                break;
        }
	}
	
	/**
	 * 功能：AppDevManageGroup返回结果处理
	 */
	private void procManageGroupResult(int resultCode, Intent data)
	{
		if (data != null)
		{
			// The returned extras replace the shared bundle as a whole, so later child screens and
			// the exit to AppMain receive this new bundle.
			m_bundle = data.getExtras();
			if (m_bundle == null)
			{
				throw new IllegalStateException(TAG+" m_bundle no null when result from AppDevManageGroup.class");
			}
		}
	}
	
	/**
	 * 功能：AppDevRegister返回结果处理
	 */
	private void procRegsterResult(int resultCode, Intent data)
	{
	    if (RESULT_OK == resultCode)
	    {// 成功添加新设备
	    	new GetDataTask().execute(Boolean.TRUE);
	    }
	}
	
	/**
	 * 功能：AppDevEditOneLine返回结果处理
	 */
	private void procEditOneLineResult(int resultCode, Intent data)
	{
	    Log.w(TAG, "procEditOneLineResult("+resultCode+") -> Entry");
	    String szChildName = "";
	    // Only this result code carries an edited name; any other code, such as a cancel, changes
	    // nothing.
	    if (259 == resultCode)
	    {
	        if (data != null)
	        {
	            Bundle bundle = data.getExtras();
	            if (bundle.containsKey("editOneDlgDetails"))
	            {
	            	szChildName = bundle.getString("editOneDlgDetails");
	            }
	            // A missing or empty name is rejected by showing the dialog's own tip text as the
	            // error, and no request is sent.
	            if ((null == szChildName) || (szChildName.equals("")))
	            {// 设备名不能为空
	                showErrDlg(getString(R.string.str_app_manage_edit_dev_name_tip));
	            }
	            else
	            {
	                httpActionEditName(szChildName); 
	            }
	        }
	    }
	    
	    Log.w(TAG, "procEditOneLineResult("+resultCode+") -> Exit");
	}
	
	/**
	 * 功能：处理AppDevOptMenuDlg中移动设备到分组的实际操作
	 */
	private void procOptMenuResultMoveGroup(Intent data)
	{
		Bundle bundle = null;
		int    moveTo = -1;
		if (data != null)
		{
			bundle = data.getExtras();
			if ((bundle != null) && (bundle.containsKey("positionGroup")))
			{
				// The returned value is an index into m_usrData, matching the order of
				// groupNameAry.
				moveTo = bundle.getInt("positionGroup");
				httpActionMoveGroup(moveTo);
			}
		}
	}
	
	/**
	 * 功能：HTTP方式修改设备名
	 */
	private void httpActionEditName(String szName)
	{
        String szJsonInfo = "";
		/* {"dname":"新名称"} */
        szJsonInfo = "{\""+"dname"+"\":"+JSONObject.quote(szName)+"}";
        m_iAct = HTTP_DMC_EDIT;
        loadingDialogShow(getString(R.string.str_app_manage_edit_dev_name_ind_tip), false);
        // The device is found by the position saved on the last child click. The result is handled
        // in m_httpRspHdlr.onFinish.
        m_httpRequest.ahcToSetDevInfo(m_szUsr, m_usrData.get(m_iCurGroup).usr(m_iCurChild).did(), szJsonInfo, m_httpRspHdlr);
	}
	
	/**
	 * 功能：HTTP方式将设备移动到分组
	 */
	private void httpActionMoveGroup(int iMoveTo)
	{
		String szJsonInfo = "";
		/* {"action":"moveDev","data":{"new":"tst002","size":1,"dev":{"0":{"did":"DEVICE000001","old":"tst001"}}}} */
		szJsonInfo += "{";
		szJsonInfo += "\"action\":\"moveDev\",";
		szJsonInfo += "\"data\":{";
		szJsonInfo += "\"new\":"+JSONObject.quote(m_usrData.get(iMoveTo).groupName())+","; // 新分组名称
		szJsonInfo += "\"size\":1,";
		szJsonInfo += "\"dev\":{\"0\":{\"did\":"+JSONObject.quote(m_usrData.get(m_iCurGroup).usr(m_iCurChild).did())+","; // 设备的Did
		szJsonInfo += "\"old\":"+JSONObject.quote(m_usrData.get(m_iCurGroup).groupName())+"}"; // 旧的分组名称
		szJsonInfo += "}";
		szJsonInfo += "}";
		szJsonInfo += "}";
		Log.w(TAG, "httpActionMoveGroup = "+szJsonInfo);
        m_iAct = HTTP_DMC_MOVE;
        loadingDialogShow(getString(R.string.str_app_manage_edit_dev_name_ind_tip), false);
        m_httpRequest.ahcToSetRelation(m_szUsr, szJsonInfo, m_httpRspHdlr);
	}
	
	/**
	 * 功能：HTTP返回处理结果
	 */
	private void procOnHttpFinishResponse()
	{
		// The sentinel means onSuccess never ran for this request.
		if (m_szResponse.equals("OPT_HTTP_ON_FAILURE"))
		{
			showErrDlg(getString(R.string.str_msgdlg_network_disconnected_server));
		}
		else
		{
	        ResponseParser rp = new ResponseParser(m_szResponse);
	        if (rp.err() == 0)
	        {
	            // On success, the list is reloaded from the server with the loading dialog shown,
	            // so it reflects the new name or group.
	            new GetDataTask().execute(Boolean.TRUE);
	        }
	        else
	        {
	        	String szMsg = "";
	            // HTTP_DMC_REF matches neither branch, so in that case the error dialog gets an
	            // empty message.
	            if (HTTP_DMC_EDIT == m_iAct)
	            {
	                szMsg = getString(R.string.str_app_manage_edit_dev_name_failure);
	            }
	            else if (HTTP_DMC_MOVE == m_iAct)
	            {
	                szMsg = getString(R.string.str_app_manage_move_failure);
	            }
	            showErrDlg(szMsg);
	        }
		}
	}
	
	private void toExitManageGroup(int iCode)
	{
		Intent i = new Intent(AppDevManage.this, AppMain.class);
		// AppMain receives the shared bundle, including any devList stored by the last refresh.
		i.putExtras(m_bundle);
        toExit(iCode, i, true);
	}
	
	public List<trackerUsrGroup> manageListData()
	{
		return m_usrData;
	}
	
	/**
	 * Swaps in a new list and rebinds it to the adapter so the view and m_usrData stay the same
	 * list.
	 */
	public void manageListData(List<trackerUsrGroup> data)
	{
		m_usrData = data;
		m_adapter.setGroupData(m_usrData);
	}
	
	/**
	 * Returns the group names in list order; with two groups, index 0 holds the first group's name
	 * and index 1 the second's.
	 */
	private String[] listData2StringArray()
	{
	    String[] aryStr = new String[m_usrData.size()];
	    for (int index = 0; index < m_usrData.size(); index++)
	    {
	        aryStr[index] = m_usrData.get(index).groupName();
	    }
	    return aryStr;
	}
	
	/**
	 * The Boolean parameter controls whether the loading dialog is shown: true after an edit, a
	 * move or a registration, false for a pull-to-refresh, which has its own indicator.
	 */
	private class GetDataTask extends AsyncTask<Boolean, Void, String>
	{
		@Override
		protected String doInBackground(Boolean ... params)
		{
			QyjHttp eeHttp = new QyjHttp();
			String  szRet  = "";
			if (params[0])
			{
				// doInBackground runs off the main thread, so the dialog is requested through
				// m_handler instead of being shown directly.
				m_handler.obtainMessage(AppDevManage.MSG_START, R.string.str_app_manage_edit_dev_name_ind_tip, 0).sendToTarget();
			}
			
			try
			{
				// Waits one second before querying. An interrupt is ignored and the query still
				// runs.
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				// Ignore;
			}
			boolean isOk = eeHttp.QyjQueryGps(m_szUsr);
			if (isOk)
			{
				szRet = eeHttp.GetQueryString();
			}
			else
			{
				// Uses the same failure sentinel as the HTTP handler, so onPostExecute can test
				// for it in one place.
				szRet = "OPT_HTTP_ON_FAILURE";
			}
			return (szRet);
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// onPostExecute runs on the main thread, so the adapter can be updated here directly.
			if (result.equals("OPT_HTTP_ON_FAILURE"))
			{
                // On failure the stored device list is cleared, but m_usrData and the adapter keep
                // their previous contents.
                m_bundle.putString("devList", "");
                m_handler.obtainMessage(MSG_FAILURE, R.string.str_app_main_device_list_refresh_fail, 0).sendToTarget();
			}
			else
			{
				m_bundle.putString("devList", result);
				// Parses the raw body into a new group list, which replaces the list first taken
				// from AppMain.
				m_usrData = trackerUsrGroup.parser(result, null);
				m_adapter.setGroupData(m_usrData);
				m_handler.obtainMessage(MSG_SUCCESS, R.string.str_app_main_device_list_refresh_succeed, 0).sendToTarget();
			}
            // Always ends the pull-to-refresh indicator, whether the query succeeded or failed.
            m_p2r.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
