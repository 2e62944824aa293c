/*
 * Downloads a newer APK for the app and hands it to the system installer, showing the download
 * percentage as it goes. onCreate builds the views, takes version info from AppMain and starts a
 * background thread. That thread checks external storage, then either reuses a saved file whose
 * checksum matches or streams the file from the version's URL. Progress and completion go to
 * m_handler on the UI thread, which updates the percent text and, on completion, checks the file
 * again before launching the install intent or showing an error dialog. onDestroy clears m_this so
 * the download loop can stop early.
 */
package com.ixdevel.tracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.taltarex.contxt;
import com.util.AppVerInfo;
import com.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppUpdate extends AppBaseActivity {
	/**
	 * Shared by the no-SD-card and bad-file dialogs; any button closes the screen through
	 * toExit(-1, true).
	 */
	private DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			toExit(-1, true);
		}
	};

	/**
	 * Only the left image button and the exit button close the screen; clicks on the progress bar
	 * or percent text also arrive here but fall to default and do nothing.
	 */
	private View.OnClickListener m_onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.app_apk_update_imageButton_left:
			case R.id.app_apk_update_button_exit:
				toExit(-1, true);
				return;
			default:
				return;
			}
		}
	};
	
	/**
	 * Message codes for m_handler: ING carries the bytes just read in arg1, FINISH carries nothing
	 * and starts verification.
	 */
	private final static int UPDATE_DOWNLOAD_ING = 1;
	private final static int UPDATE_DOWNLOAD_FINISH = 2;
	
	private Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_DOWNLOAD_ING:
				{
					// One message arrives per read chunk, so sizes add up here. Example: reads of
					// 4096, 4096 and 1808 bytes of a 10000-byte file bring m_iCurSize to 10000 and
					// the text to 100%.
					m_iCurSize += msg.arg1;
					Log.i(TAG, "UPDATE_DOWNLOAD_ING : " + m_iCurSize + " / " + m_lFileSize);
					// The percent is shown only for a positive size, since getContentLength gives
					// a negative value when the length is unknown and zero would divide by zero.
					if (m_lFileSize > 0) {
						// Rounds to a whole percent: 4096 of 10000 bytes gives 40.96, shown as
						// 41%.
						String szPercent = new DecimalFormat("0").format(m_iCurSize * 100.0 / m_lFileSize); 
						m_tv_percent.setText(szPercent + "%");
					}
				}
				break;
			
			case UPDATE_DOWNLOAD_FINISH:
				{
						// The checksum is checked again here, so a download that failed or stopped
						// early reaches the error dialog instead of the installer.
						if (isFileDownLoaded()){
							installApk();
						}
						else {
							showDlg(0, getString(R.string.str_app_setting_about_update_file_error), dialogClick, null);
						}
				}
				break;
				
			default:
				break;	}
		}
	};
	
	private ImageButton m_btn_left = null;
	private ProgressBar m_propBar = null;
	private TextView m_tv_percent = null;
	private Button m_btn_exit = null;
	
	private AppVerInfo m_appVerInfo = null;
	
	/**
	 * Bytes received so far and the total expected; the download thread writes them and the
	 * handler reads them.
	 */
	private int m_iCurSize = 0;
	private long m_lFileSize = 0;
	/**
	 * Path of the saved APK, rebuilt by getSaveFileName each time the file is checked.
	 */
	private String m_szFile = "";
	
	/**
	 * Non-null while the activity is alive; the download thread reads it to decide whether to keep
	 * reading and whether to post FINISH.
	 */
	private AppUpdate m_this = null;

	private final String TAG = "AppUpdate";
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_apk_update);
		initWidget();
		
		// Must be set before the thread starts, because the thread reads the version name,
		// checksum and URL from it.
		m_appVerInfo = AppMain.m_instance.getAppVerInfo();
		
		m_this = this;
		
		downloadApkThread m_thread = new downloadApkThread();
		m_thread.start();
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	public void onStart(){
		super.onStart();
		Log.i(TAG, "onStart");
	}
	
	public void onStop(){
		super.onStop();
		Log.i(TAG, "onStop");
	}
	
	public void onResume(){
		super.onResume();
		Log.i(TAG, "onResume");
	}
	
	public void onRestart(){
		super.onRestart();
		Log.i(TAG, "onReStart");
	}
	
	public void onPause(){
		super.onPause();
		Log.i(TAG, "onPause");
	}
	
	public void onDestroy(){
		super.onDestroy();
		// Makes the download loop stop after its current chunk, and no FINISH is posted to the
		// closed screen.
		m_this = null;
		Log.i(TAG, "onDestroy");
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bRet = true;
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
		switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	{
        		// A back press that the system marked as canceled goes to the superclass instead
        		// of closing the screen.
        		if (event.isCanceled() == false){
                	toExit(-1, true);
            	}
        		else
        			bRet = super.onKeyUp(keyCode, event);
        	}
        	break;
        	
		default:
        	bRet = super.onKeyUp(keyCode, event);
        	break;
		}
        return bRet;
    }

	private void initWidget(){
		m_btn_left = (ImageButton) findViewById(R.id.app_apk_update_imageButton_left);
		m_propBar = (ProgressBar) findViewById(R.id.app_apk_update_progressBar);
		m_tv_percent = (TextView) findViewById(R.id.app_apk_update_textView);
		m_btn_exit = (Button) findViewById(R.id.app_apk_update_button_exit);

		m_btn_left.setOnClickListener(m_onClick);
		m_propBar.setOnClickListener(m_onClick);
		m_tv_percent.setOnClickListener(m_onClick);
		m_btn_exit.setOnClickListener(m_onClick);
	}
	
	/**
	 * Builds the app SD directory plus "update/V" + versionName + ".apk" in m_szFile and creates
	 * the update folder if missing. It returns false when the base path is empty or mkdir fails,
	 * and mkdir creates only that last folder.
	 */
	private boolean getSaveFileName(){
		boolean bRet = false;
		
		m_szFile = Tools.getAppSdCardDirAbsolutePath();
		Log.i(TAG, "m_szFile = " + m_szFile);
		if (! m_szFile.equals("")){
			m_szFile += "update/";
			File ssFile = new File(m_szFile);
			boolean ssResult = true;
			if (ssFile.exists() == false){
				ssResult = ssFile.mkdir();
			}
			if (ssResult == true){
				m_szFile += "V" + m_appVerInfo.versionName() + ".apk";
				bRet = true;
			}
		}
		Log.i(TAG, "bRet = " + bRet + ", m_szFile = " + m_szFile);
		return bRet;
	}
	
	private boolean isFileDownLoaded(){
		boolean bRet = false;
		// The return value is ignored; the call is made so that m_szFile matches the current
		// version info.
		getSaveFileName();
		File sSavedFile = new File(m_szFile);
		Log.i(TAG, "m_szFile = " + m_szFile);
		if (!sSavedFile.exists()){
			Log.i(TAG, "(!ssFile.exists())");
			return bRet;
		}
		
		String szMd5 = contxt.Md5File(sSavedFile);
		Log.i(TAG, "szMd5 = " + szMd5);
		Log.i(TAG, "checksum = " + m_appVerInfo.checksum());
		// A null result counts as a mismatch, and the comparison ignores letter case.
		if (szMd5 != null && szMd5.equalsIgnoreCase(m_appVerInfo.checksum())){
			bRet = true;
		}
		
		return bRet;
	}
	
	private void doDownLoad(String url, String toFile){
		DefaultHttpClient httpClient = new DefaultHttpClient(); 
		
    	HttpGet httpGet = new HttpGet(url); 
    	InputStream in = null;
    	FileOutputStream out = null;
    	try { 
    		HttpResponse response = httpClient.execute(httpGet); 
    		// The count is reset for each download, because the handler adds every chunk length
    		// onto it.
    		m_lFileSize = response.getEntity().getContentLength(); 
    		m_iCurSize = 0;
    		in = response.getEntity().getContent(); 
    		out = new FileOutputStream(new File(toFile)); 
    		byte b[] = new byte[4096]; 
    		int len; 
    		while ((len = in.read(b)) != -1) 
    		{
    			// Each chunk's length is posted before the chunk is written, so the shown percent
    			// can run slightly ahead of the bytes on disk.
    			Message msg = new Message();
    			msg.what = UPDATE_DOWNLOAD_ING;
    			msg.arg1 = len;
    			m_handler.sendMessage(msg);
    			
    			out.write(b, 0, len);
    			
    			// stop once the activity has been destroyed
    			if (m_this == null)
    				break;
    		} 
    		in.close(); 
    		out.close();
    		// FINISH is posted only while the activity is alive, on the error paths below as well;
    		// a loop stopped by onDestroy posts nothing.
    		if (m_this != null)
    			m_handler.sendEmptyMessage(UPDATE_DOWNLOAD_FINISH);
    		
    	} catch (ClientProtocolException e) { 
    		e.printStackTrace(); 
    		if (m_this != null)
    			m_handler.sendEmptyMessage(UPDATE_DOWNLOAD_FINISH);
    	} catch (IOException e) { 
    		e.printStackTrace(); 
    		if (m_this != null)
    			m_handler.sendEmptyMessage(UPDATE_DOWNLOAD_FINISH);
    	} finally{
    		// Closing again here covers the exception paths, where the try block never reached its
    		// own close calls.
    		if (in != null) {
    			try {
    				in.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		if (out != null) {
    			try {
    				out.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		httpClient.getConnectionManager().shutdown(); //省略这一句,连接一直没有关
    	}
	}
	
	private void installApk(){
		File apkfile = new File(m_szFile);
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Gives the saved file the APK MIME type so the package installer handles the view intent.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		toIntent(i, false, 0, true);
	}
	
	/**
	 * Started once from onCreate and sleeps one second before any storage or network work.
	 */
	private class downloadApkThread extends Thread {
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Without mounted external storage there is nowhere to save the file, so the thread
			// shows the no-SD-card dialog and ends.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED) == false) {
				// A dialog is shown on the UI thread only.
				runOnUiThread(new Runnable() {
					public void run() {
						showDlg(0, getString(R.string.str_msgdlg_indicate_no_sdcard), dialogClick, null);
					}
				});
				return;
			}
			
			// A matching file from an earlier run is installed without downloading again;
			// isFileDownLoaded also sets m_szFile, the path that doDownLoad writes to.
			if (isFileDownLoaded()) {
				m_handler.sendEmptyMessage(UPDATE_DOWNLOAD_FINISH);
			} else {
				doDownLoad(m_appVerInfo.url(), m_szFile);
			}
		}
	}
}
