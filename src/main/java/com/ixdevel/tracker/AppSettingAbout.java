/*
 * Runs the About screen: it shows the installed version name and offers two ways back. Tapping the
 * tutorial image hides it, and repeated taps on the version text turn on a developer flag. All
 * clicks go through one shared listener that dispatches by view id. The developer flag is stored
 * under IS_DEVELOPER in the default SharedPreferences. When a result for request 1296 arrives with
 * result code 258, the screen moves on to AppUpdate.
 */
package com.ixdevel.tracker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;

public class AppSettingAbout extends AppBaseActivity {
	private final String TAG = "AppSettingAbout";
	/* 控件 */
	private ImageButton m_btn_left=null;
	private ImageButton m_btn_right=null;
	private Button m_btn_back=null;
	private ImageView m_iv_tutorial=null;
	private TextView m_tv_ver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_setting_items_about);
		parserBundle();
		initWidget();
	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
	
	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		Log.i(TAG, "onReStart");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		
		Log.i(TAG, "onKeyUp(" + keyCode + ")");

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A canceled back press falls through to the default handling; otherwise the screen
			// exits through toExit and the key is consumed.
			if (!event.isCanceled()) {
				toExit(-1, true);
			} else {
				ret = super.onKeyUp(keyCode, event);
			}
			break;
		default:
			ret = super.onKeyUp(keyCode, event);
			break;
		}
		return (ret);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1296:
			// Other request or result codes are ignored.
			if (258 == resultCode) {
				toUpdateApp();
			}
			break;
		default:
			break;
		}
	}
	
	//=============================================================================	
	//	帮助函数区
	//=============================================================================	

	/**
	 * 解析Intent中的Bundle
	 * Function parserBundle 
	 */
	private void parserBundle() {
    	@SuppressWarnings("unused")
		Bundle bundle = getIntent().getExtras();
	} 
	
	/**
	 * 初始化控件
	 * Function initWidget 
	 */
	private void initWidget() {
    	m_btn_left = (ImageButton)findViewById(R.id.app_setting_items_about_imageButton_left);
    	m_btn_right = (ImageButton)findViewById(R.id.app_setting_items_about_imageButton_right);
    	m_btn_back = (Button)findViewById(R.id.app_setting_items_about_button_exit);
    	m_tv_ver = (TextView)findViewById(R.id.app_setting_items_about_sub_app_version_val);
    	
    	m_iv_tutorial = (ImageView)findViewById(R.id.app_setting_items_about_tutorial_image_view);
    	
    	m_btn_left.setOnClickListener(m_onClick);
    	m_btn_right.setOnClickListener(m_onClick);
    	m_btn_back.setOnClickListener(m_onClick);
    	m_iv_tutorial.setOnClickListener(m_onClick);
    	m_tv_ver.setOnClickListener(m_onClick);
    	
    	// The right-hand button is hidden here, although it still receives the shared listener.
    	m_btn_right.setVisibility(View.GONE); 
		try {
			//---get the package info---
			String szApkName = this.getPackageName();
			// Shows versionName with a "V" prefix; if the package lookup fails, the text keeps its
			// layout default.
			String szVersionCode = this.getPackageManager().getPackageInfo(szApkName, 0).versionName;
   			m_tv_ver.setText("V" + szVersionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tap count for the current developer-mode window, reset to 0 by the timer thread.
	 */
	private int modeClick = 0;
	/**
	 * Set by the third tap; the next tap while it is true writes the flag.
	 */
	private boolean modeConversion = false;
	public static final String IS_DEVELOPER = "isDeveloper";
	
	
	/**
	 * 开启开发者模式
	 * Function OpenDeveloperMode 
	 */
	private void OpenDeveloperMode() {
	
	    Log.i(TAG, "OpenDeveloperMode --> entry");
	    
	    // Four taps within about four seconds are needed: taps one to three count up, with the
	    // third setting modeConversion, and the fourth stores IS_DEVELOPER as true; fewer taps are
	    // discarded when the timer fires.
	    if(modeConversion){
	    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
	    	SharedPreferences.Editor editor = preferences.edit(); 
	        editor.putBoolean(IS_DEVELOPER, true);
	        editor.commit();
	    }
	    else{
	    	// Only the first tap of a window starts the timer, so a window lasts four seconds from
	    	// that tap whatever the later taps do.
	    	if(modeClick == 0)				//开辟一个线程进行计时
	    	{
	    		new Thread(){				//开启开发者模式开始计时
	    			@Override
	    			public void run() {
	    				try {
	    					Log.i(TAG, "entry --> new Thread");
							Thread.sleep(4000);
							// Resetting both fields ends the window, and later taps start a new
							// count.
							modeClick = 0;
	    					modeConversion = false;
	    					Log.i(TAG, "exit --> new Thread");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
	    			}
	    		}.start();
	    	}   	
	    	modeClick++;
	    	if(modeClick==3) 			modeConversion = true;
 	    } 
	    
	    
	    Log.i(TAG, "OpenDeveloperMode --> exit");
	} 
	
	
	/**
	 * 跳转到APP升级界面
	 * Function toUpdateApp 
	 */
	private void toUpdateApp() {
		Intent intent = new Intent(AppSettingAbout.this, AppUpdate.class);
		Bundle bundle = new Bundle();
		bundle.putInt("from", 18);
		intent.putExtras(bundle);
		toIntent(intent, true, 1317, true);
	}
	
	/**
	 * 显示和隐藏-使用引导图片
	 * Function showTutorial 
	 */
	private void showTutorial(boolean bShow, int backgroundResId) {
		if (bShow) {
			// Keeps the screen awake while the tutorial image is visible.
			m_iv_tutorial.setKeepScreenOn(true);			//设置屏幕常亮
			m_iv_tutorial.setVisibility(View.VISIBLE);	//显示
			
			m_iv_tutorial.setBackgroundResource(backgroundResId);//设置图片
		} else {
			m_iv_tutorial.setKeepScreenOn(false);
			m_iv_tutorial.setVisibility(View.GONE);
		}
	}
	
	//=============================================================================
    // 监听器区域
	//=============================================================================
	private  View.OnClickListener m_onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.app_setting_items_about_imageButton_left:
			// The left image button and the exit button both leave the screen the same way.
			case R.id.app_setting_items_about_button_exit:
				toExit(-1,true);
				break;
			case R.id.app_setting_items_about_sub_app_version_val:
				OpenDeveloperMode();
				break;
			case R.id.app_setting_items_about_tutorial_image_view:	//使用帮助
				showTutorial(false, 0);
				break;
			}
		}
	};
}
