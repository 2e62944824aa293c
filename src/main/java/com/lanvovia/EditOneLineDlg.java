/*
 * Modal dialog activity for editing a single line of text: title, tip, button labels, hint and
 * starting text come from intent extras, and each button hands toExit a result code (258 left, 259
 * right) with an intent for AppDevManageGroup that carries the edited text back under
 * "editOneDlgDetails". The static m_instance points at the live dialog from onCreate until
 * onDestroy.
 */
package com.lanvovia;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.ixdevel.tracker.AppDevManageGroup;
import com.ixdevel.tracker.R;
import com.widget.ClearEditText;

public class EditOneLineDlg extends AppBaseActivity{
    public static EditOneLineDlg m_instance = null;
    private View.OnClickListener m_OnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            switch (v.getId()){
                case R.id.dialogLeftBtn:{
                    toExit(258, dlgfinishIntent(), false);
                }break;
                case R.id.dialogRightBtn:{
                    toExit(259, dlgfinishIntent(), false);
                }break;
                default:{}break;
            }
        }
    };
    private TextView m_tvTitle = null;
    private TextView m_tvTip = null;
    private TextView m_tvLeft = null;
    private TextView m_tvRight = null;
    private ClearEditText m_ed = null;

    private String m_szTitle = "";
    private String m_szTip = "";
    private String m_szLeft = "";
    private String m_szRight = "";
    private String m_szHint = "";
    private String m_szDetails = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_edit_one_line_dialog);
        // Order matters: the layout must be set before initWidget looks up views, and parserBundle
        // must fill the strings before initWidget copies them into those views.
        initVal();
        parserBundle();
        initWidget();
        m_instance = this;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        // Swallows the back key release so the dialog can only be closed by its buttons; a
        // canceled press or any other key goes to the default handling.
        if(KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the activity itself, so taps outside the views do
        // nothing.
        return true;
    }

    @Override
    public void onDestroy() {
        m_instance = null;
        super.onDestroy();
    }

    /**
     * 初始化变量
     */
    private void initVal(){
    }

    /**
     * 解析Bundle
     */
    private void parserBundle(){
        Bundle bundle = getIntent().getExtras();
        // Without extras every field keeps its empty default.
        if(null!=bundle) {
            m_szTitle = bundle.getString("editOneDlgTitle");
            m_szTip = bundle.getString("editOneDlgTip");
            m_szLeft = bundle.getString("editOneDlgLeft");
            m_szRight = bundle.getString("editOneDlgRight");
            m_szHint = bundle.getString("editOneDlgHint");
            m_szDetails = bundle.getString("editOneDlgDetails");
        }
    }

    /**
     * 初始化组件
     */
    private void initWidget(){
        m_tvTitle = (TextView) findViewById(R.id.dialogTitle);
        m_tvTip = (TextView) findViewById(R.id.dialogTipText);
        m_tvLeft = (TextView) findViewById(R.id.dialogLeftBtn);
        m_tvRight = (TextView) findViewById(R.id.dialogRightBtn);
        m_ed = (ClearEditText) findViewById(R.id.dialogEdit);

        m_tvTitle.setText(m_szTitle);
        m_tvTip.setText(m_szTip);
        m_tvLeft.setText(m_szLeft);
        m_tvRight.setText(m_szRight);
        m_ed.setText(m_szDetails);

        m_ed.setHint(m_szHint);
        // Puts the cursor after the starting text, e.g. at 5 for "hello", so typing appends.
        m_ed.setSelection(m_szDetails.length());

        m_tvLeft.setOnClickListener(m_OnClick);
        m_tvRight.setOnClickListener(m_OnClick);
    }

    private Intent dlgfinishIntent(){
        Intent i = new Intent(this, AppDevManageGroup.class);
        Bundle bundle = new Bundle();
        // Reads the text at the moment a button is pressed, edits included.
        bundle.putString("editOneDlgDetails", m_ed.getText().toString());
        i.putExtras(bundle);
        return i;
    }
}
