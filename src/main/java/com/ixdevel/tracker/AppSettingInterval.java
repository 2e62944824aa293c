/*
 * Shows a screen where the user picks one of four interval values (10, 20, 30 or 60) kept in
 * m_app.m_cfg.timerDuration. onCreate must inflate the layout before initWidget looks up the
 * views, and refresh needs those views, so that order matters. Every row and both exit controls
 * share one listener that forwards to procOnClick, which saves a changed value with
 * m_app.writeUsrCfg and then leaves through toExit. The back key leaves the same way.
 */
package com.ixdevel.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

//间隔设置
public class AppSettingInterval extends AppBaseActivity{
	private final String TAG = "AppSettingInterval";
	/**
	 * One listener serves all six clickable views; procOnClick tells them apart by view id.
	 */
	private View.OnClickListener m_onClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			procOnClick(v);
		
		}
	};
	
	
	private ImageButton m_ib_left = null;
	private Button m_btn_back = null;
	
	private RelativeLayout m_rl_sec10 = null;
	private ImageView 	   m_iv_sec10 = null;
	
	private RelativeLayout m_rl_sec20 = null;
	private ImageView 	   m_iv_sec20 = null;
	
	private RelativeLayout m_rl_sec30 = null;
	private ImageView 	   m_iv_sec30 = null;
	
	private RelativeLayout m_rl_sec60 = null;
	private ImageView 	   m_iv_sec60 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the layout, findViewById in initWidget returns null and refresh would throw on
		// setVisibility.
		setContentView(R.layout.app_setting_items_interval);
		parserBundle();
		initWidget();
		refresh();
		
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	
	}
	
	@Override
	public void onStart(){
		super.onStart();
		Log.i(TAG, "onStart");
	}
	
	@Override
	public void onStop(){
		super.onStop();
		Log.i(TAG, "onStop");
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Log.i(TAG, "onResume");
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		Log.i(TAG, "onReStart");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		Log.i(TAG, "onPause");
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		
	}
	
	// 设定返回键的处理方式：返回键退出本界面
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
	  	// Only an uncanceled back release exits; it returns true so the event is consumed, and
	  	// every other key gets default handling.
	  	if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled())
	  	{
	  		toExit(RESULT_OK, true);
	  		ret = true;
	  	}
	  	else
	  	{
	  	    ret = super.onKeyUp(keyCode, event);
	  	}
	  	return ret;
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    }
	private void parserBundle(){
		getIntent().getExtras();
		
	}
	private void refresh(){
		// All four marks are hidden first so exactly one ends up visible.
		m_iv_sec10.setVisibility(View.GONE);
		m_iv_sec20.setVisibility(View.GONE);
		m_iv_sec30.setVisibility(View.GONE);
		m_iv_sec60.setVisibility(View.GONE);
		// A value is shown on the nearest option at or above it, so 15 marks 20, 45 marks 60, and
		// zero or negative values mark 10.
		if ((10 >= m_app.m_cfg.timerDuration)){
			m_iv_sec10.setVisibility(View.VISIBLE);
		}
		else if ((20 >= m_app.m_cfg.timerDuration)){
			m_iv_sec20.setVisibility(View.VISIBLE);
		}
		else if ((30 >= m_app.m_cfg.timerDuration)){
			m_iv_sec30.setVisibility(View.VISIBLE);
		}
		else {
			m_iv_sec60.setVisibility(View.VISIBLE);
		}
	}
	private void initWidget(){
		m_ib_left = (ImageButton)findViewById(R.id.app_setting_items_interval_imageButton_left);
		m_btn_back = (Button)findViewById(R.id.app_setting_items_interval_button_exit);
		
		m_rl_sec10 = (RelativeLayout)findViewById(R.id.app_setting_items_interval_sec_10_layout);
		m_iv_sec10 = (ImageView)findViewById(R.id.app_setting_items_interval_sec_10_img);
		
		m_rl_sec20 = (RelativeLayout)findViewById(R.id.app_setting_items_interval_sec_20_layout);
		m_iv_sec20 = (ImageView)findViewById(R.id.app_setting_items_interval_sec_20_img);
		
		m_rl_sec30 = (RelativeLayout)findViewById(R.id.app_setting_items_interval_sec_30_layout);
		m_iv_sec30 = (ImageView)findViewById(R.id.app_setting_items_interval_sec_30_img);
		
		m_rl_sec60 = (RelativeLayout)findViewById(R.id.app_setting_items_interval_sec_60_layout);
		m_iv_sec60 = (ImageView)findViewById(R.id.app_setting_items_interval_sec_60_img);
		
		m_ib_left.setOnClickListener(m_onClick);
		m_btn_back.setOnClickListener(m_onClick);
		
		m_rl_sec10.setOnClickListener(m_onClick);
		m_rl_sec20.setOnClickListener(m_onClick);
		m_rl_sec30.setOnClickListener(m_onClick);
		m_rl_sec60.setOnClickListener(m_onClick);
			
	}
	private void procOnClick(View v) {
		
		switch (v.getId()) {
			// The left image button falls through to the exit case, so both leave without touching
			// the setting.
			case R.id.app_setting_items_interval_imageButton_left:
			case R.id.app_setting_items_interval_button_exit:{
				toExit(RESULT_OK, true);
			}
			break;
			// Tapping the current value skips the write, so the config is saved only on a real
			// change; the screen exits either way.
			case R.id.app_setting_items_interval_sec_10_layout: {
				// 选的不是当前项
				if (10 != m_app.m_cfg.timerDuration) {
					m_app.m_cfg.timerDuration = 10;
					m_app.writeUsrCfg();
					// 界面刷新
					refresh();
				}
				toExit(RESULT_OK, true);
			}
			break;
			case R.id.app_setting_items_interval_sec_20_layout: {
				// 选的不是当前项
				if (20 != m_app.m_cfg.timerDuration) {
					m_app.m_cfg.timerDuration = 20;
					m_app.writeUsrCfg();
					// 界面刷新
					refresh();
				}
				toExit(RESULT_OK, true);
			}
			break;
			case R.id.app_setting_items_interval_sec_30_layout: {
				// 选的不是当前项
				if (30 != m_app.m_cfg.timerDuration) {
					m_app.m_cfg.timerDuration = 30;
					m_app.writeUsrCfg();
					// 界面刷新
					refresh();
				}
				toExit(RESULT_OK, true);
			}
			break;
			// 60 is also the row marked for any stored value above 30, so a stored 45 becomes 60
			// when this row is tapped.
			case R.id.app_setting_items_interval_sec_60_layout: {
				// 选的不是当前项
				if (60 != m_app.m_cfg.timerDuration) {
					m_app.m_cfg.timerDuration = 60;
					m_app.writeUsrCfg();
					// 界面刷新
					refresh();
				}
				toExit(RESULT_OK, true);
			}
			break;
			default:
			break;
		}
	}
}
