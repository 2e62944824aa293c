/*
 * Base activity for ordinary screens. It registers itself with the application object in onCreate
 * and unregisters in finish and onDestroy. In between it gives subclasses shared helpers: date
 * strings, slide-animated navigation, tip and confirm dialogs built through CustomDialog.Builder,
 * one reused loading dialog, short notification sounds and parsing of a scanned code result. The
 * media player and the loading dialog are per-instance state. The player is created on first use
 * and released in onDestroy, while the loading dialog is created on first show and dropped on
 * dismiss. Subclasses must call super.onCreate before using any helper, because m_app and m_net
 * are set there.
 */
package com.welveTo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import com.lanvovia.EditOneLineDlg;
import com.ixdevel.tracker.AppContext;
import com.ixdevel.tracker.R;
import com.melvirex.pushHistoryList;
import com.util.netConnect;
import com.widget.CustomDialog;
import com.widget.CustomLoadingDialog;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBaseActivity extends Activity
{
	/**
	 * Created by the first playAudio call that can build it and reused afterwards, so later calls
	 * replay that first sound whatever path they pass; released in onDestroy.
	 */
	private MediaPlayer m_mp = null;
	public netConnect m_net = null;
	public AppContext m_app = null;
	
	
	// 扫描二维码的信息key名
	private final String SAN_KEY_IMEI = "imei";
	private final String SAN_KEY_KEY = "key";
	
	/**
	 * The single loading dialog shared by the loadingDialog methods; null means none has been
	 * shown since the last dismiss.
	 */
	private CustomLoadingDialog m_loadingDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		m_app = (AppContext) getApplication();		// 全局变量量       
		m_app.addActivity(this);				// 利用全局变量将当前窗口句柄传递(在其它线程会用)
		
		// netConnect gets this activity as its context and is built only after the activity is
		// registered with the application object.
		m_net = new netConnect(AppBaseActivity.this);
	}
	
	@Override
	public void finish()
	{
		// Removal happens here and again in onDestroy, so an activity that is destroyed without
		// finish() is also unregistered.
		m_app.removeActivity(AppBaseActivity.this);
          	
	    super.finish();
	}
	
	@Override
	protected void onDestroy() 
	{	
		m_app.removeActivity(AppBaseActivity.this);
		// The null check covers screens where playAudio never ran or MediaPlayer.create returned
		// null.
		if (m_mp != null)
		{
			m_mp.release();
			m_mp = null;
		}
		super.onDestroy();
	}

	/**
	 * Values are zero-padded but never range-checked or shifted, so a caller holding a zero-based
	 * Calendar month must add 1 first; for example 7, 3, 5 gives "0007-03-05". Padding sets a
	 * minimum width only, so 12345 stays five digits.
	 */
	public String formatDate(int nYear, int nMonth, int nDay)
	{ 
		String szDate = "";
		
		szDate += new DecimalFormat("0000").format(nYear);
		szDate += "-";
		szDate += new DecimalFormat("00").format(nMonth);
		szDate += "-";
		szDate += new DecimalFormat("00").format(nDay);
		
		return szDate;
	}
	
	/**
	 * Same padding as formatDate plus a time part joined by a space; hour 9, minutes 5, seconds 0
	 * end the string with "09:05:00".
	 */
	public String formatSvrTime(int nYear,int nMonth,int nDay,int nHour,int nMinutes,int nSeconds)
	{
		String szVal = "";
		
		szVal += new DecimalFormat("0000").format(nYear);
		szVal += "-";
		szVal += new DecimalFormat("00").format(nMonth);
		szVal += "-";
		szVal += new DecimalFormat("00").format(nDay);
		szVal += " ";
		szVal += new DecimalFormat("00").format(nHour);
		szVal += ":";
		szVal += new DecimalFormat("00").format(nMinutes);
		szVal += ":";
		szVal += new DecimalFormat("00").format(nSeconds);
		
		return szVal;
	}
	/**
	 * 退出退出当前界面
	 * @param nExitCode 退出code
	 * @see {@link #setResult(int)}
	 * @param bAnim 是否有动画 
	 */
	public void toExit(int nExitCode, boolean bAnim)
	{
		// The result is set before finish so it is the one delivered to the calling activity.
		setResult(nExitCode);
		finish(); 
		if (bAnim)
		{
			// The transition override comes after finish so it replaces the default exit animation
			// of this close.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	
	/**
	 * 退出退出当前界面
	 * @param nExitCode 退出code
	 * @see {@link #setResult(int, Intent)}
	 * @param intent 回传参数
	 * @param bAnim 是否有动画
	 */
	public void toExit(int nExitCode, Intent intent, boolean bAnim)
	{
		setResult(nExitCode, intent);
		m_app.removeActivity(AppBaseActivity.this);
		finish(); 
		if (bAnim)
		{
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	
	/**
	 * 启动activity
	 * @param intent 新启activity
	 * @param bRequest 是否需要返回值<br>
	 * true->{@link #startActivityForResult(Intent, int)}<br>
	 * false->{@link #startActivity(Intent)}
	 * @param requestCode 请求code
	 * @param bAnim 是否有动画
	 */
	public void toIntent(Intent intent, boolean bRequest, int requestCode, boolean bAnim)
	{
		// With bRequest this activity stays on the stack to receive onActivityResult for
		// requestCode; without it, requestCode is ignored and this activity is closed.
		if (bRequest)
		{
			startActivityForResult(intent, requestCode);
			if (bAnim)
			{
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
		else
		{
			// Unregistering and finishing happen before startActivity, so this screen is already
			// leaving the stack and the application list when the target opens.
			m_app.removeActivity(AppBaseActivity.this);
			finish();
			startActivity(intent);
			if (bAnim)
			{
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
	
	/**
	 * 启动log浏览界面
	 * @param context 监控界面实例
	 * @param iFrom 来源标记
	 * @param szUsr 当前用户登录
	 */
	public void toHistory( Context context, int iFrom, String szUsr )
	{
		// The origin flag travels under "from" and the user under "loginUsr"; onActivityResult
		// sees the answer under request code 1297.
		Intent intent = new Intent( context, pushHistoryList.class );
		Bundle bd = new Bundle(); 
		
		bd.putInt("from", iFrom);
		bd.putString("loginUsr", szUsr);
		intent.putExtras( bd );
		// 传递登录名过去
		startActivityForResult( intent, 1297 );
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Error and tip dialogs look the same: both call showDlg with id 0, no listener and the
	 * default OK text.
	 */
	public void showErrDlg(String szContxt)
	{	
		showDlg(0, szContxt, null, null);
	}
	
	/**
	 * 信息提示框<br>
	 * 有个确定按钮，点击后关闭自己
	 * @param szContxt 提示信息
	 */
	public void showTipDlg(String szContxt)
	{
		showDlg(0, szContxt, null, null);
	}
	
	/**
	 * show提示框<br>OK
	 * @param id 标记id
	 * @param szContxt 内容
	 * @param onClickListener 监听
	 * @param str 右边按钮显示
	 */
	public void showDlg(int id, String szContxt, DialogInterface.OnClickListener onClickListener, String str)
	{	
        CustomDialog.Builder builder = new CustomDialog.Builder( this );  
        builder.setMessage(szContxt);  
        builder.setTitle(R.string.tips_title);  
        // The default OK text is set first and replaced only by a non-empty str; the listener,
        // even null, is handed to the builder unchanged.
        builder.setPositiveButton(R.string.str_msg_dlg_btn_ok, onClickListener); 
        if (str != null && !"".equals(str))
        {
        	builder.setPositiveButton(str ,onClickListener); 
        }
        CustomDialog mAlertDialog = builder.create();  
        mAlertDialog.setId(id);
        // Touches outside the dialog do not close it, so the user has to press its button.
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
	}
	
	/**
	 * 提示框，OK、Cancel双按钮<br>
	 * 默认不点击屏幕外围取消
	 * @param id 标记id
	 * @param szContxt 内容
	 * @param onClickListener 监听
	 * @param strs 自定义换显示
	 * <br>下标为0即显示在ok位置
	 * <br>下标为1即显示在cancel位置
	 */
	public void showConfirmDlg(int id, String szContxt, DialogInterface.OnClickListener onClickListener, String... strs)
	{	
        CustomDialog.Builder builder = new CustomDialog.Builder(this);  
        builder.setMessage(szContxt); 
        builder.setTitle(R.string.tips_title); 
        builder.setPositiveButton(R.string.str_msg_dlg_btn_ok, onClickListener); 
        builder.setNegativeButton(R.string.str_msg_dlg_btn_cancel, onClickListener); 
        // Each label overrides a default: index 0 replaces OK and every later index replaces
        // Cancel, so with three labels the third one wins over the second.
        if (strs != null)
        {
        	for (int i=0; i< strs.length; i++)
	        {
	        	if (i == 0)
	        	{
	        		builder.setPositiveButton(strs[i] ,onClickListener);
	        	}
	        	else
	        	{
	        		builder.setNegativeButton(strs[i] ,onClickListener);
	        	}
	        }
        }
        CustomDialog mAlertDialog = builder.create(); 
        mAlertDialog.setId(id);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
	}
	
	/**
	 * 启动单行编辑双按钮对话框  
	 * @param cxt 上下文
	 * @param szTitle 标题
	 * @param szTip tips信息
	 * @param szHint 编辑框提示
	 * @param szDetails 编辑框细节描述
	 * @param szLeft 左边按钮信息
	 * @param szRight 右边按钮信息
	 */
	public void launchEditOneLineDlg( Context cxt, String szTitle, String szTip, String szHint, 
										String szDetails, String szLeft, String szRight )
	{
		Intent intent = new Intent( cxt, EditOneLineDlg.class );
		Bundle bd = new Bundle(); 
		
		bd.putString("editOneDlgTitle", szTitle);
		bd.putString("editOneDlgTip", szTip);
		bd.putString("editOneDlgHint", szHint);
		bd.putString("editOneDlgDetails", szDetails);
		bd.putString("editOneDlgLeft", szLeft);
		bd.putString("editOneDlgRight", szRight);
		intent.putExtras( bd );
		// 如有弹窗，关闭掉
		if ( EditOneLineDlg.m_instance != null )
		{
			EditOneLineDlg.m_instance.finish();
		}
		startActivityForResult( intent, 1322 );
	}
		
	/**
	 * 显示文本内容加一个进度条<br>
	 * 消失采用{@link #loadingDialogDismiss()}
	 * @param szMsg 显示文本
	 * @param bCancelable true则能返回关闭当前loading<br>
	 * false阻止用户返回操作
	 */
	public void loadingDialogShow(String szMsg, boolean bCancelable)
	{
		// The dialog is built once and reused; each call resets the text and cancel flag and calls
		// show again, even when it is already visible.
		if (m_loadingDialog == null)
		{
			m_loadingDialog = new CustomLoadingDialog(AppBaseActivity.this);
		}
		
		m_loadingDialog.setLoadText(szMsg);
		m_loadingDialog.setCancelable(bCancelable);
		m_loadingDialog.show();
	}
	
	/**
	 * loading对话框是否用户能看见(如果用进度条更新有用)
	 * @return true 是<br>
	 * false 不是
	 */
	public boolean loadingDialogInShowing()
	{
		// Returns false both when no dialog exists and when it exists but is hidden.
		return m_loadingDialog == null ? false : m_loadingDialog.isShowing();
	}
	
	/**
	 * 更新如果能看见的loading文本
	 * @param szMsg 更新文本
	 */
	public void loadingDialogUpdate( String szMsg )
	{
		// Does nothing when no dialog exists; otherwise it changes the text whether or not the
		// dialog is visible.
		if (m_loadingDialog != null)
		{
			m_loadingDialog.setLoadText(szMsg);
		}
	}
	
	/**
	 * 对话框销毁
	 */
	public void loadingDialogDismiss()
	{
		if (m_loadingDialog != null)
		{
			try
			{
				// dismiss throws IllegalArgumentException when the dialog's window is no longer
				// attached; catching it lets the field still be cleared below.
				m_loadingDialog.dismiss();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}
		// Cleared in every case, so the next loadingDialogShow builds a fresh dialog.
		m_loadingDialog = null;
	}
	
	public void playAudio(String szAudioPath)
	{
		// Sound plays only when the notification stream volume is above zero and the ringer mode
		// is normal; in silent or vibrate mode the player may still be built but is not started.
		AudioManager meng = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);   
		int volume = meng.getStreamVolume( AudioManager.STREAM_NOTIFICATION );
		
		if (volume != 0)  
		{  
			if (m_mp == null)  
			{     
				// MediaPlayer.create returns null when the source cannot be prepared, hence the
				// second null check.
				m_mp = MediaPlayer.create(AppBaseActivity.this, Uri.parse(szAudioPath));  
			}  
			if (m_mp != null && meng.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)   
			{  
				m_mp.start();  
			}
		}    
	}
	
	/**
	 * 返回二维码结果对接
	 * @param resultCode 结果
	 * @param data 结果集
	 * @return 二维码解析<br>
	 * [0] imei<br>
	 * [1] key
	 */
	protected String[] procOnResultBarCode( int resultCode, Intent data )
	{
		// The result is null on cancel, other result codes, missing or empty data, bad JSON or a
		// missing imei; with an imei but no key the array holds the imei at [0] and null at [1].
		String[] strs = null;
		String szInfo = "";
		
		switch (resultCode)
		{
			case RESULT_OK:
			{
				if (data == null)
				{
					showTipDlg( getString(R.string.str_dev_register_err_scan_data_null) );
				}
				else
				{
					// A missing extra leaves szInfo empty, which is reported the same way as empty
					// data.
					if (data.hasExtra("scan_result"))
					{
						szInfo = data.getStringExtra("scan_result");
					}
					
					if (szInfo.equals(""))
					{
						showTipDlg( getString(R.string.str_dev_register_err_scan_data_null) );
					}
					else
					{
						// 获取到扫描二维码的结果
						try
						{
							// The scanned text must be a JSON object holding the imei and key
							// fields; text that is not JSON is only logged, with no dialog.
							JSONObject json = new JSONObject(szInfo);
							if (!json.has(SAN_KEY_IMEI))
							{
								showTipDlg( getString(R.string.str_dev_register_err_scan_data_imei_null) );
							}
							else
							{
								strs = new String[2];
								
								strs[0] = json.getString(SAN_KEY_IMEI);
								
								if (!json.has(SAN_KEY_KEY))
								{
									showTipDlg( getString(R.string.str_dev_register_err_scan_data_key_null) );
								}
								else
								{
									strs[1] = json.getString(SAN_KEY_KEY);
									// The click sound confirms a scan only when both fields were
									// found.
									playAudio( "file:///system/media/audio/ui/camera_click.ogg" );
								}
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
				break;
			}
			// Cancel and any unlisted result code return null without a message.
			case RESULT_CANCELED:
			{
				break;
			}
		}
		
		return strs;
	}
	
	/**
	 * 点击关闭当前界面
	 * @param view 被点击的view控件
	 */
	public void backTo(View view)
	{
		// The View parameter fits the signature a layout onClick attribute needs.
		finish();
	}
	
	public int dp2px(int dp)
	{
		// Multiplies dp by the screen density and truncates; at density 1.5, 10 dp gives 15 and 3
		// dp gives 4, since 4.5 is cut.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this
				.getResources().getDisplayMetrics());
	}
}
