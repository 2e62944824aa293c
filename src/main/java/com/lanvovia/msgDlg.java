/*
 * Message dialog activity with one or two buttons: parserBundle reads "DlgType" from the intent,
 * picks the layout, binds the views, sets their text and wires the buttons, each of which sets a
 * result code and finishes. The left button returns 256 in one-button mode and 258 in two-button
 * mode; the right button returns 259.
 */
package com.lanvovia;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.ixdevel.tracker.R;

public class msgDlg extends AppBaseActivity{
	private LinearLayout m_layOut = null;
	private TextView m_title = null;
	private TextView m_context = null;
	private Button m_bt_left = null;
	private Button m_bt_right = null;
	public static msgDlg m_instance = null;
	
	private String m_szTitle = "";
	private String m_szContext = "";
	private String m_szButtonLeft = "";
	private String m_szButtonRight = "";
	/**
	 * Replaced by parserBundle; Bundle.getInt yields 0 for an absent key, so a missing type means
	 * the two-button layout and a missing attribute the green style.
	 */
	private int m_eType = 256;
	private int m_eAttri = 1;
	
	public static final String TAG = "msgDlg";
	private final View.OnClickListener OnClickBtLeftDefault = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
            Log.i(TAG, "OnClickBtLeftDefault");
			// Example: with DlgType 256 the single button returns 256; with any other type the
			// left button returns 258.
			setResult(256!=m_eType?258:256);
			finish();		
		}		
	};
	private final View.OnClickListener OnClickBtRightDefault = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
            Log.i(TAG, "OnClickBtRightDefault");
			setResult(259);
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first: it calls setContentView and assigns m_layOut, which the next line uses.
		parserBundle();		
		// Clicks on the dialog body are consumed and do nothing.
		m_layOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
		m_instance = this;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){	
		// The back key release is consumed so only a button can close the dialog; canceled presses
		// and other keys pass on.
		if(KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onDestroy() {	
		// Clearing the static reference keeps it from outliving the activity.
		m_instance = null;
		super.onDestroy();
	}
	
	private void parserBundle()
	{
		Bundle bundle = this.getIntent().getExtras();
		m_eType = bundle.getInt("DlgType");	
		m_szTitle = bundle.getString("DlgTitleTxt");
		m_szContext = bundle.getString("DlgContxtTxt");
		
		// 256: single button dialog, otherwise two buttons
		if(256 == m_eType)
		{
			m_szButtonLeft = bundle.getString("DlgBtnOneTxt");
			m_eAttri = bundle.getInt("DlgAttri");
			initTypeButtonOne();
		}
		else
		{
			m_szButtonLeft = bundle.getString("DlgBtnLeftTxt");
			m_szButtonRight = bundle.getString("DlgBtnRightTxt");
	        initTypeButtonTwo();
		}
	}
	
	
	private void initTypeButtonOne()
	{
		setContentView(R.layout.msg_dlg_one_button);
		m_layOut = (LinearLayout)findViewById(R.id.linearlayout_msg_dlg_one_button_view);
		widgetBangdingIdOne();
		widgetBangdingListenerOne();
		
		// Button style: 16 gives the warning style, 17 red, any other value green.
		if(16 == m_eAttri)
		{
			m_bt_left.setBackgroundResource(R.drawable.btn_style_warning);
		}
		else if(17 == m_eAttri)
		{
			m_bt_left.setBackgroundResource(R.drawable.btn_style_red);
		}
		else
		{
			m_bt_left.setBackgroundResource(R.drawable.btn_style_green);
		}
	}
	
	private void initTypeButtonTwo()
	{
		setContentView(R.layout.msg_dlg_two_button);
		m_layOut = (LinearLayout)findViewById(R.id.linearlayout_msg_dlg_two_button_view);
		widgetBangdingIdTwo();
		widgetBangdingListenerTwo();
	}
	
	/**
	 * Binds the single-button layout's views; must follow setContentView, as findViewById searches
	 * the current layout.
	 */
	private void widgetBangdingIdOne(){
		m_title = (TextView) findViewById(R.id.textview_msg_dlg_one_title);
		m_context = (TextView) findViewById(R.id.textview_msg_dlg_one_context);
		m_bt_left = (Button) findViewById(R.id.msg_dlg_one_button);

		m_title.setText(m_szTitle);
		m_context.setText(m_szContext);
		m_bt_left.setText(m_szButtonLeft);
	}
	
	private void widgetBangdingIdTwo(){
		m_title = (TextView) findViewById(R.id.textview_msg_dlg_two_title);
		m_context = (TextView) findViewById(R.id.textview_msg_dlg_two_context);
		m_bt_left = (Button) findViewById(R.id.msg_dlg_two_button_left);
		m_bt_right = (Button) findViewById(R.id.msg_dlg_two_button_right);
		
		m_title.setText(m_szTitle);
		m_context.setText(m_szContext);
		m_bt_left.setText(m_szButtonLeft);
		m_bt_right.setText(m_szButtonRight);
	}
	
	private void widgetBangdingListenerOne(){
		m_bt_left.setOnClickListener(OnClickBtLeftDefault);
	}
	
	private void widgetBangdingListenerTwo(){
		m_bt_left.setOnClickListener(OnClickBtLeftDefault);
		m_bt_right.setOnClickListener(OnClickBtRightDefault);
	}
}
