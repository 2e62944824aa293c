/*
 * Shows and changes up to three SOS numbers of one device, which is picked out by the device id
 * and protocol passed in the launching intent. The current numbers come from the cached response
 * (hasCache) or from a PARAM query (noCache or the refresh button), and DevParam parses them into
 * the three edit fields. Saving is a two-step chain driven by m_ihttpStatus. A delete command goes
 * first, and only when its reply holds the delete acknowledgement does onHttpFinish send the add
 * command with the three field values. Each field can also be filled from a phone number of a
 * contact, chosen in a dialog.
 */
package com.ixdevel.tracker;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevParam;
import com.widget.ClearEditText;

import java.util.List;

public class AppMoreInfoTabOptSosNum extends BaseCmdCacheActivity
{
    /**
     * Marks the screen as edited on any text change in the three number fields; startListener
     * attaches it only after the loaded values are shown.
     */
    private TextWatcher watcher = new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){isAltered = true;}
        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Sends clicks on all six buttons to procOnClick, which picks the action by view id.
     */
    private View.OnClickListener m_onClick = new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            procOnClick(v);
        }
    };

    /**
     * Created in initVal and reused for the query, delete and add commands.
     */
    private SvrRequestParams m_httpReq = null;
    /**
     * Set by onHttpSuccess from the reply text and read by onHttpFinish to decide whether to send
     * the next command.
     */
    private boolean          m_bHttpSuccess = false;
    /**
     * Field slot (1 to 3) that the contact picker will fill; while it is 0, displayPhoneNumber
     * changes nothing.
     */
    private int m_indexContact = 0;
    /**
     * Row selected in the number dialog; the OK button reads it.
     */
    private int index = 0;
    private Intent m_intent2Exit = null;
    private String m_szModelId = null;
    private String m_szFrom = null;

    /**
     * Last numbers loaded from the device or sent in an add command; a slot with no number holds
     * an empty string.
     */
    public String m_szNum01 = "";
    public String m_szNum02 = "";
    public String m_szNum03 = "";
    /**
     * Number chosen in the contact dialog, or empty after Cancel, which then clears the target
     * field.
     */
    private String m_szOptNum = "";

    private ImageButton m_btn_left = null;
    private ImageButton m_btn_right = null;
    private Button m_btn_commit = null;
    private ClearEditText m_et_num01 = null;
    private ClearEditText m_et_num02 = null;
    private ClearEditText m_et_num03 = null;
    private Button m_btn_num01 = null;
    private Button m_btn_num02 = null;
    private Button m_btn_num03 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_more_info_tab_opt_sub_sos_num);

        parserBundle();

        initWidget();
        initVal();
    }

    /**
     * Status 0 makes a later netRetry repeat the query, and querySuccess(false) parses the stored
     * response without saving it again.
     */
    @Override   protected void hasCache()
    {
        m_ihttpStatus = 0;
        // 初始化为 分析建缓存中拿出的值
        querySuccess(false);
    }

    /**
     * Repeats the command last started, as recorded in m_ihttpStatus: -1 delete, 0 query, 1 add.
     * For example, a failed add (status 1) resends only the add, with the current field values,
     * and not the delete.
     */
    @Override   protected void netRetry()
    {
        switch(m_ihttpStatus)
        {
        case -1:    doCommit(false);       break;
        case 0:     doQuery();             break;
        case 1:     doCommit(true);        break;
        default:                           break;
        }
    }

    @Override   protected void netStart()
    {
        Log.i(TAG, "netStart...");
    }

    @Override   protected void netSuccess(String szContxt)
    {
        Log.i(TAG, "netSuccess...");
        // The base-class handling of the reply runs before onHttpSuccess routes the reply by
        // m_ihttpStatus.
        super.netSuccess(szContxt);
        onHttpSuccess(szContxt);
    }

    @Override   protected void netFinish()
    {
        Log.i(TAG, "netFinish...");
        // onHttpFinish reads the m_bHttpSuccess flag set by onHttpSuccess, then either sends the
        // add after a delete or closes the loading dialog.
        onHttpFinish();
    }

    @Override   protected void sureExit()
    {
        toExit(0, m_intent2Exit, true);
    }

    @Override protected void noCache()
    {
        Log.i(TAG, "noCache...doQuery");
        doQuery();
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
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        Log.i(TAG, "onKeyUp(" + keyCode + ")");
        boolean bRet = true;
        // Only the release of an uncancelled back key leads to the exit path; super.onKeyUp is
        // skipped then, and true is returned to mark the key as handled.
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled())
        {   // 按下返回键...
            sureExit();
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
        switch(requestCode)
        {
            // Result of the contact picker started by launchContact; a result other than OK, or no
            // data, leaves the fields as they are.
            case 1316:
                if (android.app.Activity.RESULT_OK != resultCode)
                {
                    Log.i(TAG, "(android.app.Activity.RESULT_OK != resultCode)");
                    break;
                }

                if (null == data)
                {
                    Log.i(TAG, "(null == data)");
                    break;
                }

                ContentResolver reContentResolver = getContentResolver();
                String string = "";
                Uri contactData = data.getData();

                // The picked contact URI gives a row whose _ID is then used to look up all of that
                // contact's phone numbers.
                Cursor cursor = managedQuery(contactData, null, null, null, null);
                if (null == cursor)
                {
                    Log.i(TAG, "(null == cursor)");
                    break;
                }

                cursor.moveToFirst();
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                // Each phone row of the contact is appended with a trailing comma, so two numbers
                // give "111,222,".
                Cursor phone = reContentResolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=" + id, null, null);
                if(null == phone)
                {
                    Log.i(TAG, "(null == phone)");
                    break;
                }

                while (phone.moveToNext())
                {
                    String usernumber = phone.getString(phone.getColumnIndex(Phone.NUMBER));
                    string = string + usernumber + ",";
                }
                phone.close();

                // contact without any phone number
                if (string.isEmpty())
                {
                    Log.i(TAG, "(string is empty)");
                    break;
                }

                // Dropping the last comma and splitting gives one dialog entry per number:
                // "111,222," becomes "111,222" and then {"111", "222"}.
                string = string.substring(0,string.length() - 1);
                final String[] Number = string.split(",");
                Log.i(TAG, "(string == " + string + ")");
                // the dialog starts with the first number checked
                index = 0;
                // A tap on an item only records its row; the slot is written when OK is pressed,
                // so tapping row 1 and then OK fills the field with Number[1]. Because index was
                // reset above, a row left from an earlier, longer list cannot point past this
                // array.
                new AlertDialog.Builder(this).setTitle(
                        R.string.str_global_select_number).setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(Number, 0,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Log.i(TAG, "(ChoiceItems - number == " + Number[which] + ")");
                                index = which;

                            }
                        }).setPositiveButton(R.string.str_msg_dlg_btn_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        m_szOptNum = Number[index];
                        displayPhoneNumber();
                        dialog.dismiss();
                        Log.i(TAG, "(PositiveButton - which == " + which + ")");
                    }
                }).setNegativeButton(R.string.str_msg_dlg_btn_cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Cancel empties the target field instead of leaving its previous text.
                        m_szOptNum = "";
                        displayPhoneNumber();
                        dialog.dismiss();
                        Log.i(TAG, "(NegativeButton - which == " + which + ")");
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the launch extras; with no extras the fields keep their defaults, and a missing key
     * gives null from Bundle.getString, even for the number fields that start as empty strings.
     */
    private void parserBundle()
    {
        Bundle bd = getIntent().getExtras();
        if(null != bd)
        {
            m_szDevDid = bd.getString("devDid");
            m_szDevProtocol = bd.getString("devProtocol");
            m_szModelId = bd.getString("modelId");
            m_szNum01 = bd.getString("devSosNum01");
            m_szNum02 = bd.getString("devSosNum02");
            m_szNum03 = bd.getString("devSosNum03");
            m_szFrom = bd.getString("fromAlarm");
        }
    }

    /**
     * Writes m_szOptNum into the field chosen by m_indexContact and moves the cursor to its end;
     * slot 0 or any other value changes nothing.
     */
    private void displayPhoneNumber()
    {
        switch(m_indexContact)
        {
        case 1:
            m_et_num01.setText(m_szOptNum);
            m_et_num01.requestFocus();
            m_et_num01.setSelection(m_szOptNum.length());
            break;
        case 2:
            m_et_num02.setText(m_szOptNum);
            m_et_num02.requestFocus();
            m_et_num02.setSelection(m_szOptNum.length());
            break;
        case 3:
            m_et_num03.setText(m_szOptNum);
            m_et_num03.requestFocus();
            m_et_num03.setSelection(m_szOptNum.length());
            break;
        default:
            break;
        }
    }

    private void initVal()
    {
        // m_app and m_httpRspHdlr are inherited fields that every command sent later uses.
        m_app = (AppContext)getApplicationContext();
        m_httpReq = new SvrRequestParams(this);
        m_httpRspHdlr = new ResponseHandler();

        TextView mTextViewTitle = (TextView)findViewById(R.id.app_more_info_tab_opt_sub_sos_num_textView_title);
        int []ids =
            {
            R.id.app_more_info_tab_opt_sub_sos_num_notes_details1,
            R.id.app_more_info_tab_opt_sub_sos_num_notes_details2,
            R.id.app_more_info_tab_opt_sub_sos_num_notes_details3
            };
        // Models "14" and "7" skip initUnK30 and keep the layout's title; all other models get the
        // manager-number title and notes. Model "7" instead hides the third note and shows two
        // other note strings.
        if(!"14".equals(m_szModelId) && !"7".equals(m_szModelId))
        {
            initUnK30(mTextViewTitle,ids);
        }
        else if("7".equals(m_szModelId))
        {
            findViewById(R.id.point_three).setVisibility(View.GONE);
            ((TextView)findViewById(ids[0])).setText(R.string.str_app_fragment_opt_note_sos_num_3);
            ((TextView)findViewById(ids[1])).setText(R.string.str_app_fragment_opt_note_sos_num_2);
        }
        // Opened from alarms, the title is set last, so it replaces any title set for the model.
        if(null != m_szFrom && m_szFrom.equals("alarms"))
        {
            mTextViewTitle.setText(R.string.opt_alarm_all_type_sos);
        }
    }

    /**
     * Rewrites each note by replacing the text of one string resource with another; replaceAll
     * treats the searched text as a regular expression. notes has three slots, matching the three
     * ids that initVal passes. Model "16" then keeps only the first note, with its own text.
     */
    private void initUnK30(TextView tv,int[] ids)
    {
        tv.setText(R.string.str_app_fragment_info_tab_opt_sos_manage_num);
        TextView[] notes = new TextView[3];
        for(int i = 0; i < ids.length;i ++)
        {
            notes[i] = (TextView)findViewById(ids[i]);
            notes[i].setText(
                    notes[i].getText().toString().replaceAll(getString(R.string.str_app_fragment_info_tab_opt_sos_num),
                            getString(R.string.str_app_fragment_info_tab_opt_sos_manage_num)));
        }
        if("16".equals(m_szModelId))
        {
            notes[0].setText(R.string.str_app_fragment_opt_note_manager_num);
            findViewById(R.id.point_two).setVisibility(View.GONE);
            findViewById(R.id.point_three).setVisibility(View.GONE);
        }
    }

    /**
     * Has to run before any response is displayed, since displayDevParam writes to these edit
     * fields.
     */
    private void initWidget()
    {
        m_btn_left = (ImageButton)findViewById(R.id.app_more_info_tab_opt_sub_sos_num_imageButton_left);
        m_btn_right= (ImageButton)findViewById(R.id.app_more_info_tab_opt_sub_sos_num_imageButton_right);
        m_btn_commit = (Button)findViewById(R.id.app_more_info_tab_opt_sub_sos_num_button_commit);
        m_et_num01 = (ClearEditText)findViewById(R.id.app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_01);
        m_et_num02 = (ClearEditText)findViewById(R.id.app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_02);
        m_et_num03 = (ClearEditText)findViewById(R.id.app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_03);
        m_btn_num01 = (Button)findViewById(R.id.app_more_info_tab_opt_sub_sos_num_add_contact_01);
        m_btn_num02 = (Button)findViewById(R.id.app_more_info_tab_opt_sub_sos_num_add_contact_02);
        m_btn_num03 = (Button)findViewById(R.id.app_more_info_tab_opt_sub_sos_num_add_contact_03);

        m_btn_left.setOnClickListener(m_onClick);
        m_btn_right.setOnClickListener(m_onClick);
        m_btn_commit.setOnClickListener(m_onClick);
        m_btn_num01.setOnClickListener(m_onClick);
        m_btn_num02.setOnClickListener(m_onClick);
        m_btn_num03.setOnClickListener(m_onClick);
    }

    /**
     * Clears the edit flag and attaches the watcher after the values are shown, so the setText
     * calls in displayDevParam don't count as user edits.
     */
    private void startListener()
    {
        isAltered = false;
        m_et_num01.addTextChangedListener(watcher);
        m_et_num02.addTextChangedListener(watcher);
        m_et_num03.addTextChangedListener(watcher);
    }

    /**
     * Status 0 is set before sending, so netRetry and onHttpSuccess treat this reply as a query.
     */
    private void doQuery()
    {
        m_ihttpStatus = 0;
        m_httpReq.setTimeOut(45);
        m_httpReq.cancelRequests();
        m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol,
            "PARAM", "5", m_httpRspHdlr);
        loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);
    }

    /**
     * Builds, for example, "SOS,A,111,222," for two filled fields, where an empty field gives an
     * empty item, or "SOS,D,1,2,3" for the delete, and records the step in m_ihttpStatus. The
     * commit button sends the delete, and onHttpFinish sends the add once the delete is confirmed.
     */
    private void doCommit(boolean bAdd)  //true:Add, false:Del
    {
        String szCmd = "SOS" + ",";
        if(bAdd)
        {
            szCmd += "A" + ",";
            // The add reads the fields when it is sent, so a retry resends whatever is typed at
            // that moment.
            m_szNum01 = m_et_num01.getText().toString();
            m_szNum02 = m_et_num02.getText().toString();
            m_szNum03 = m_et_num03.getText().toString();
            szCmd += m_szNum01 + ",";
            szCmd += m_szNum02 + ",";
            szCmd += m_szNum03;
            m_ihttpStatus = 1;
        }
        else
        {   //删除
            szCmd += "D,1,2,3";
            m_ihttpStatus = -1;
        }
        m_httpReq.cancelRequests();
        m_httpReq.setTimeOut(45);
        m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol,
            szCmd, "5", m_httpRspHdlr);
        loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
        Log.i(TAG, "doCommit(" + szCmd + ")");
    }

    /**
     * Clears all three fields and numbers, then fills them in order from dp.sos(); entries past
     * the third are ignored. A two-item list, for example, fills slots 1 and 2 and leaves slot 3
     * empty.
     */
    private void displayDevParam(DevParam dp)
    {
        List<String> lstSos = dp.sos();
        m_et_num01.setText("");
        m_et_num02.setText("");
        m_et_num03.setText("");
        m_szNum01 = "";
        m_szNum02 = "";
        m_szNum03 = "";

        if(null != lstSos && 0 != lstSos.size())
        {
            if(lstSos.size() > 0)
            {
                m_et_num01.setText(lstSos.get(0));
                m_szNum01 = lstSos.get(0);
                m_et_num01.setSelection(m_szNum01.length());
            }
            if(lstSos.size() > 1)
            {
                m_et_num02.setText(lstSos.get(1));
                m_szNum02 = lstSos.get(1);
                m_et_num02.setSelection(m_szNum02.length());
            }
            if(lstSos.size() > 2)
            {
                m_et_num03.setText(lstSos.get(2));
                m_szNum03 = lstSos.get(2);
                m_et_num03.setSelection(m_szNum03.length());
            }
        }

        startListener();
    }

    /**
     * Stores the target slot before the picker starts, because onActivityResult only sees request
     * code 1316 and uses m_indexContact to know which field to fill.
     */
    private void launchContact(int index)
    {
        m_indexContact = index;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.PICK");
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 1316);
    }

    /**
     * Commit starts with doCommit(false), the delete, and not the add; the right-hand button
     * queries the device again.
     */
    private void procOnClick(View v)
    {
        switch (v.getId())
        {
        case R.id.app_more_info_tab_opt_sub_sos_num_imageButton_left:
            sureExit();
            break;
        case R.id.app_more_info_tab_opt_sub_sos_num_imageButton_right:
            doQuery();
            break;
        case R.id.app_more_info_tab_opt_sub_sos_num_button_commit:
            doCommit(false);
            break;
        case R.id.app_more_info_tab_opt_sub_sos_num_add_contact_01:
            launchContact(1);
            break;
        case R.id.app_more_info_tab_opt_sub_sos_num_add_contact_02:
            launchContact(2);
            break;
        case R.id.app_more_info_tab_opt_sub_sos_num_add_contact_03:
            launchContact(3);
            break;
        default:
            break;
        }
    }

    /**
     * A query reply always counts as a success here and is parsed. For delete and add, success
     * means the reply holds the expected acknowledgement, tested by whether removing it changes
     * the string. "DEL SOS OK" becomes "", which differs, so success stands; "ERROR" stays
     * unchanged and clears the flag.
     */
    private void onHttpSuccess(String response)
    {
        m_bHttpSuccess = true;

        if (m_ihttpStatus == 0)
        {
            querySuccess(true);
        }
        else if(-1==m_ihttpStatus)
        {
            String szDelVal = response.replaceAll("DEL SOS OK", "");
            if(szDelVal.equals(response))
            {   // 非删除成功
                m_bHttpSuccess = false;
            }
        }
        else if(1==m_ihttpStatus)
        {
            String szAddVal = response.replaceAll("SET SOS OK", "");
            if(szAddVal.equals(response))
            {   // 非添加成功
                m_bHttpSuccess = false;
            }
        }
    }

    /**
     * Chains the steps. A confirmed delete sends the add, and the loading dialog stays up because
     * it is not dismissed on this path. A confirmed add clears the saved state, shows the success
     * tip and resets the edit flag; any other case only closes the dialog.
     */
    private void onHttpFinish()
    {
        if(m_bHttpSuccess)
        {
            if(-1==m_ihttpStatus)
            {   // 删除成功，执行添加
                doCommit(true);
            }
            else if(1==m_ihttpStatus)
            {   // 添加成功，更新缓存
                deleteStutes();
                loadingDialogDismiss();

                showTipDlg(getString(R.string.str_msgdlg_set_ok));
                isAltered = false;
            }
            else
            {
                loadingDialogDismiss();
            }
        }
        else
        {
            loadingDialogDismiss();
        }
    }

    /**
     * Only a live reply whose handler code is 1 is saved; the cache path (isHttp false) parses
     * m_szResponse again without saving it.
     */
    private void querySuccess(boolean isHttp)
    {
        if(isHttp && 1 == m_httpRspHdlr.getHttpCode())
        {
            saveStutes();
        }
        DevParam dp = new DevParam(m_szResponse);
        displayDevParam(dp);
        Log.i(TAG, "DevParam = " + dp);
    }
}
