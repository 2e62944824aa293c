/*
 * Lets the user add, rename and delete device groups for the user id passed in the launch extras,
 * then reloads the group list from the server. Add and rename open a one-line edit dialog and send
 * a JSON request when its result returns; delete sends its request straight from the swipe action.
 * All requests share one response handler, and m_iAction records which request is in flight so the
 * finish step can pick the right failure message. On success a GetDataTask refetches the list and
 * updates the adapter, the shared list held by AppDevManage.m_instance and the launch bundle,
 * which goes back to AppDevManage on exit.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adapter.SwipeAdapter;
import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.http.QyjHttp;
import com.evraRex.ResponseParser;
import com.evraRex.SvrRequestParams;
import com.util.trackerUsrGroup;
import com.widget.SwipeListView;

import java.util.List;

public class AppDevManageGroup extends AppBaseActivity {

    /**
     * Action codes stored in m_iAction; they choose the dialog title, the request body and the
     * failure message.
     */
    public static final int HTTP_DMG_ADD = 0;
    public static final int HTTP_DMG_DEL = 1;
    public static final int HTTP_DMG_MODIFY = 2;

    private SwipeAdapter m_adapter;

    /**
     * Group list shown and edited here; swipe positions index into it, and it is replaced by the
     * freshly parsed list after each successful change.
     */
    private List<trackerUsrGroup> m_groupData;

    private ImageView m_ivTutorial;
    private ImageButton m_btnLeft;
    private LinearLayout m_llAdd;
    private RelativeLayout m_rlAdd;
    private SwipeListView m_lv;

    // 0-add 1-del 2-modify
    private int m_iAction;
    /**
     * Index into m_groupData of the group being renamed, read back when the edit dialog returns;
     * -1 for an add.
     */
    private int m_iGroup;

    // http about
    private SvrRequestParams m_httpRequest;

    private View.OnClickListener m_OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            procOnClick(v);
        }
    };

    /**
     * Swipe actions on a row: the left button renames the group at that position, the right one
     * deletes it, and the revealed buttons are hidden first in both cases.
     */
    private SwipeAdapter.OnRightItemClickListener m_onRightItemClick = new SwipeAdapter.OnRightItemClickListener() {

        @Override
        public void onRightItemClickLeft(View v, int position) {
            Log.i("AppDevManageGroup", "onRightItemClickLeft(" + position + ")");
            m_lv.hiddenRight();
            pronOnRightItemClickLeft(v, position);
        }

        @Override
        public void onRightItemClickRight(View v, int position) {
            Log.i("AppDevManageGroup", "onRightItemClickRight(" + position + ")");
            m_lv.hiddenRight();
            pronOnRightItemClickRight(v, position);
        }
    };

    /**
     * Shared by all three requests. onStart preloads m_szResponse with the failure marker and only
     * onSuccess replaces it, so a failed request reaches onFinish still holding the marker.
     */
    private AsyncHttpResponseHandler m_httpRspHdlr = new AsyncHttpResponseHandler() {

        public void onStart() {
            m_szResponse = "OPT_HTTP_ON_FAILURE";
        }

        ;

        public void onSuccess(String response) {
            m_szResponse = response;
        }

        ;

        public void onFailure(Throwable e, String response) {
            Log.i("AppDevManageGroup", "onFailure(" + e.getMessage() + ", rsp = " + response + ")");
        }

        ;

        // Runs after success or failure; the loading dialog is dismissed before
        // procOnHttpFinishResponse, which may open another dialog or start a refresh.
        public void onFinish() {
            loadingDialogDismiss();
            procOnHttpFinishResponse();
            Log.i("AppDevManageGroup", "onFinish(m_szResponse) = " + m_szResponse);
        }

        ;
    };

    private static final int MSG_START = 0;
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAILURE = 2;
    /**
     * Lets GetDataTask drive the loading dialog from its background thread, since messages are
     * handled on the thread the handler was created on, the main thread here. arg1 always carries
     * a string resource id.
     */
    private Handler m_handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    loadingDialogShow(getString(msg.arg1), false);
                    break;
                case MSG_SUCCESS:
                    loadingDialogDismiss();
                    Toast.makeText(AppDevManageGroup.this, msg.arg1, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_FAILURE:
                    loadingDialogDismiss();
                    showTipDlg(getString(msg.arg1));
                    break;
            }
        }
    };

    /**
     * Launch extras, kept so they can be returned to AppDevManage, with devList updated after each
     * refresh.
     */
    private Bundle m_bundle = null;
    private String m_szUsr = "";
    /**
     * Holds the last response body, or the failure marker set in onStart.
     */
    private String m_szResponse = "";

    private final String TAG = "AppDevManageGroup";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_dev_manage_group);

        parserBundle();
        initVal();
        initWidget();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The tutorial shows once: only while the stored flag is still true (it defaults to true)
        // and the list has at least one row. The flag is cleared before showing, and an empty list
        // leaves it set so the tutorial can appear on a later focus gain.
        do {
            if (!hasFocus) {
                break;
            }

            // have tutorial ?
            boolean bHaveTutorial = m_app.getBoolVal4Key("SPKEY_APP_DEV_MANAGE_GROUP", true);
            if (!bHaveTutorial) {
                break;
            } else {
                int iDev = m_adapter.getCount();
                if (iDev <= 0) {
                    break;
                }
                m_app.setBoolVal4Key("SPKEY_APP_DEV_MANAGE_GROUP", false);
            }
            showTutorial(true, R.drawable.tutorial_app_swipe_list);
        } while (false);

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        do {
            // Back returns RESULT_OK with the launch bundle, so the caller receives any refreshed
            // devList.
            if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
                toExitManageGroup(RESULT_OK);
                return true;
            }
        } while (false);

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Results for request code 1322 come from the one-line edit dialog.
            case 1322:
                procOnResultEditOneLine(resultCode, data);
                break;
        }
    }

    private void parserBundle() {
        m_bundle = this.getIntent().getExtras();

        if (null == m_bundle) {
            // Launching without extras fails here; the user id sent with every request comes from
            // them.
            throw new IllegalStateException("AppDevManageGroup m_bundle no null when launch from AppDevManage.class");
        }

        // get user id
        m_szUsr = m_bundle.getString("usrId");
    }

    private void initVal() {
        // Both the field and the adapter read the list from the live AppDevManage instance, so it
        // must already exist when this screen is created.
        m_groupData = AppDevManage.m_instance.manageListData();

        m_adapter = new SwipeAdapter(this, AppDevManage.m_instance.manageListData());
        m_adapter.setOnRightItemClickListener(m_onRightItemClick);

        m_httpRequest = new SvrRequestParams(this);
    }

    private void initWidget() {
        m_ivTutorial = (ImageView) findViewById(R.id.app_dev_manage_group_tutorial_image_view);

        m_btnLeft = (ImageButton) findViewById(R.id.app_dev_manage_group_imageButton_left);
        m_llAdd = (LinearLayout) findViewById(R.id.app_dev_manage_group_sub_rl_ll_add);
        m_rlAdd = (RelativeLayout) findViewById(R.id.app_dev_manage_group_sub_rl_ll_add_rl);
        m_lv = (SwipeListView) findViewById(R.id.app_dev_manage_group_sub_rl_list_view);

        m_lv.setAdapter(m_adapter);
        m_lv.setBackgroundColor(getResources().getColor(R.color.es_theme_item));

        m_ivTutorial.setOnClickListener(m_OnClickListener);

        m_btnLeft.setOnClickListener(m_OnClickListener);

        m_llAdd.setOnClickListener(m_OnClickListener);
        m_rlAdd.setOnClickListener(m_OnClickListener);
    }

    private void showTutorial(boolean bShow, int backgroundResId) {
        if (bShow) {

            // prevent screen off
            m_ivTutorial.setKeepScreenOn(true);
            m_ivTutorial.setVisibility(View.VISIBLE);
            m_ivTutorial.setBackgroundResource(backgroundResId);
        } else {

            // allow screen off
            m_ivTutorial.setKeepScreenOn(false);
            m_ivTutorial.setVisibility(View.GONE);
        }
    }

    private void launchEditGroupName(int iEditAct, int position) {
        String szGroupName = "";

        // Stored before the dialog opens because its result arrives later in onActivityResult,
        // which builds the request from these two values.
        m_iAction = iEditAct;
        m_iGroup = position;

        // Add passes -1, which fails this range check and leaves the dialog's field empty; a
        // rename prefills the current name.
        if (position >= 0 && position < m_groupData.size()) {
            szGroupName = m_groupData.get(position).groupName();
        }

        launchEditOneLineDlg(this,
                ((m_iAction == HTTP_DMG_ADD) ? getString(R.string.str_app_manage_group_add) : getString(R.string.str_app_manage_group_edit)),
                getString(R.string.str_edit_one_line_title_edit_group_tip),
                getString(R.string.str_edit_one_line_title_edit_group_hint),
                szGroupName,
                getString(R.string.str_edit_one_line_btn_left_cancel),
                getString(R.string.str_edit_one_line_btn_right_ok));
    }

    // escape a value for use inside a JSON string literal
    private static String jsonEscape(String sz) {
        if (null == sz) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped; in the other order the backslash
        // added for each quote would be doubled too. Example: a"b becomes a\"b and a\b becomes
        // a\\b.
        return sz.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private void procOnResultEditOneLine(int resultCode, Intent data) {
        Log.i(TAG, "procOnResultEditOneLine(" + resultCode + ") -> Entry");

        do {
            // Only result code 259 with data counts as a confirmed edit; any other code does
            // nothing.
            if (259 != resultCode || null == data) {
                break;
            }

            Bundle bundle = data.getExtras();
            String szGroup = "";

            if (bundle.containsKey("editOneDlgDetails")) {
                szGroup = bundle.getString("editOneDlgDetails");
                Log.i(TAG, "szGroup = " + szGroup);
            }

            // An empty name is refused with the hint text and no request is sent.
            if (null == szGroup || szGroup.equals("")) {
                showTipDlg(getString(R.string.str_edit_one_line_title_edit_group_tip));
                break;
            }

            String szJsonInfo = "";
            // Only add and rename are built here; delete is sent from the swipe handler. Adding a
            // group named Home sends {"action":"addGroup","data":{"size":1,"new":{"0":"Home"}}}.
            switch (m_iAction) {
                case HTTP_DMG_ADD:
                    szJsonInfo += "{";
                    szJsonInfo += "\"action\":\"addGroup\",";
                    szJsonInfo += "\"data\":{";
                    szJsonInfo += "\"size\":1,";
                    szJsonInfo += "\"new\":{\"0\":\"" + jsonEscape(szGroup) + "\"}";
                    szJsonInfo += "}";
                    szJsonInfo += "}";

                    Log.i(TAG, "HTTP_DMG_ADD => " + szJsonInfo);

                    loadingDialogShow(getString(R.string.str_app_manage_group_name_add_tip), false);
                    m_httpRequest.ahcToSetRelation(m_szUsr, szJsonInfo, m_httpRspHdlr);
                    break;
                case HTTP_DMG_MODIFY:
                    szJsonInfo += "{";
                    szJsonInfo += "\"action\":\"renGroup\",";
                    szJsonInfo += "\"data\":{";
                    szJsonInfo += "\"size\":1,";
                    // The old name is read from m_groupData at the index saved when the dialog
                    // opened.
                    szJsonInfo += "\"grp\":{\"0\":{\"old\":\"" + jsonEscape(m_groupData.get(m_iGroup).groupName()) + "\", \"new\":\"" + jsonEscape(szGroup) + "\"}}";
                    szJsonInfo += "}";
                    szJsonInfo += "}";

                    //{"action":"renGroup","data":{"size":1,"grp":{"0":{"old":"111111111", "new":"22222222"}}}}
                    Log.i(TAG, "HTTP_DMG_MODIFY => " + szJsonInfo);

                    loadingDialogShow(getString(R.string.str_app_manage_group_name_update_tip), false);
                    m_httpRequest.ahcToSetRelation(m_szUsr, szJsonInfo, m_httpRspHdlr);
                    break;
            }
        } while (false);

        Log.i(TAG, "procOnResultEditOneLine(" + resultCode + ") -> Exit");
    }

    private void procOnClick(View v) {
        switch (v.getId()) {
            case R.id.app_dev_manage_group_tutorial_image_view:
                showTutorial(false, 0);
                break;
            case R.id.app_dev_manage_group_imageButton_left:
                toExitManageGroup(RESULT_OK);
                break;
            case R.id.app_dev_manage_group_sub_rl_ll_add_rl:
            case R.id.app_dev_manage_group_sub_rl_ll_add:
                launchEditGroupName(HTTP_DMG_ADD, -1);
                break;

            default:
                break;
        }
    }

    private void pronOnRightItemClickLeft(View v, int position) {
        launchEditGroupName(HTTP_DMG_MODIFY, position);
    }

    private void pronOnRightItemClickRight(View v, int position) {
        String szJsonInfo = "";
        szJsonInfo += "{";
        szJsonInfo += "\"action\":\"delGroup\",";
        szJsonInfo += "\"data\":{";
        // Deleting a group named Work sends {"action":"delGroup","data":{"name":"Work"}}.
        szJsonInfo += "\"name\":\"" + jsonEscape(m_groupData.get(position).groupName()) + "\"}";
        szJsonInfo += "}";

        Log.i(TAG, "HTTP_DMG_DEL => " + szJsonInfo);

        // Set before sending so procOnHttpFinishResponse shows the delete failure message if the
        // server refuses.
        m_iAction = HTTP_DMG_DEL;
        loadingDialogShow(getString(R.string.str_app_manage_group_name_del_tip), false);
        m_httpRequest.ahcToSetRelation(m_szUsr, szJsonInfo, m_httpRspHdlr);
    }

    private void procOnHttpFinishResponse() {
        do {
            // The marker means no success callback arrived, so this is reported as a connection
            // problem rather than a refused change.
            if (m_szResponse.equals("OPT_HTTP_ON_FAILURE")) {
                showTipDlg(getString(R.string.str_msgdlg_network_disconnected_server));
                break;
            }

            ResponseParser rp = new ResponseParser(m_szResponse);
            // An err of 0 means the change was accepted; the list is then reloaded from the server
            // instead of being edited locally.
            boolean isOk = (rp.err() == 0);

            if (isOk) {
                new GetDataTask().execute();
            } else {
                String szMsg;
                if (m_iAction == HTTP_DMG_ADD) {
                    szMsg = getString(R.string.str_app_manage_group_name_add_failure);
                } else if (HTTP_DMG_MODIFY == m_iAction) {
                    szMsg = getString(R.string.str_app_manage_group_name_update_failure);
                } else {
                    szMsg = getString(R.string.str_app_manage_group_name_del_failure);
                }

                showTipDlg(szMsg);
            }
        } while (false);
    }

    private void toExitManageGroup(int iCode) {
        Intent i = new Intent(this, AppDevManage.class);
        // Returns the launch extras, including any devList written by GetDataTask.
        i.putExtras(m_bundle);

        toExit(iCode, i, true);
    }

    /**
     * Fetches the user's data after a successful change and applies it to this screen, the
     * AppDevManage list and the bundle; the loading dialog is shown through m_handler because
     * doInBackground runs off the main thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            QyjHttp eeHttp = new QyjHttp();

            // show UI loading
            m_handler.obtainMessage(MSG_START, R.string.str_app_manage_edit_dev_name_ind_tip, 0).sendToTarget();

            try {
                // Pauses one second after requesting the loading dialog; an interruption just ends
                // the pause early.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            String szRet;
            boolean isOk = eeHttp.QyjQueryGps(m_szUsr);
            if (isOk) {
                szRet = eeHttp.GetQueryString();
            } else {
                // Same failure marker as the response handler, so onPostExecute can test for it.
                szRet = "OPT_HTTP_ON_FAILURE";
            }

            return szRet;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("OPT_HTTP_ON_FAILURE")) {
                // On failure devList is cleared in the bundle and the group list on screen is left
                // as it was.
                m_bundle.putString("devList", "");

                m_handler.obtainMessage(MSG_FAILURE, R.string.str_app_main_device_list_refresh_fail, 0).sendToTarget();
            } else {
                m_bundle.putString("devList", result);

                // The fresh list replaces m_groupData, so later row positions index the new data.
                m_groupData = trackerUsrGroup.parser(result, null);
                m_adapter.setGroupData(m_groupData);

                if (null != AppDevManage.m_instance) {
                    AppDevManage.m_instance.manageListData(m_groupData);

                    m_handler.obtainMessage(MSG_SUCCESS, R.string.str_app_main_device_list_refresh_succeed, 0).sendToTarget();
                } else {
                    // Without an AppDevManage instance there is no shared list to update, so only
                    // the dialog is closed and no toast is shown.
                    loadingDialogDismiss();
                }
            }

            super.onPostExecute(result);
        }
    }
}
