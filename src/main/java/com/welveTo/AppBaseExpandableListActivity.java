/*
 * Gives ExpandableListActivity screens the same base behaviour: registration with the application
 * object, slide-animated navigation, tip and confirm dialogs, a reused loading dialog and
 * notification sounds. It adds checks for launcher home-screen shortcuts and broadcasts to add or
 * remove them. Several details differ from the plain activity base. The single-button dialog is an
 * overload of showTipDlg. The loading dialog is always cancellable by back. playAudio builds a new
 * player on each call. The media player and the loading dialog are per-instance state, cleaned up
 * in onDestroy and loadingDialogDismiss.
 */
package com.welveTo;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import com.lanvovia.EditOneLineDlg;
import com.ixdevel.tracker.AppContext;
import com.ixdevel.tracker.R;
import com.melvirex.pushHistoryList;
import com.util.netConnect;
import com.widget.CustomDialog;
import com.widget.CustomLoadingDialog;

public class AppBaseExpandableListActivity extends ExpandableListActivity
{
	/**
	 * Holds the most recent player from playAudio; released when replaced and in onDestroy.
	 */
	private MediaPlayer m_mp = null;
	public netConnect m_net = null;
	public AppContext m_app = null;
	private CustomLoadingDialog m_loadingDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		m_app = (AppContext) getApplication();		// 全局变量量       
		m_app.addActivity(this);				// 利用全局变量将当前窗口句柄传递(在其它线程会用)
		
		m_net = new netConnect(AppBaseExpandableListActivity.this);
	}
	
	@Override
	public void finish()
	{
		// Removal happens here and again in onDestroy, so an activity that is destroyed without
		// finish() is also unregistered.
		m_app.removeActivity(AppBaseExpandableListActivity.this);
          	
	    super.finish();
	}
	
	@Override
	protected void onDestroy() 
	{
		// Also releases the last player, which playAudio leaves in place after starting it.
		m_app.removeActivity(AppBaseExpandableListActivity.this);
		if (m_mp != null)
		{
			m_mp.release();
			m_mp = null;
		}
		super.onDestroy();
	}
	
	public void toExit(int nExitCode, boolean bAnim)
	{
		setResult(nExitCode);
		finish(); 
		if (bAnim)
		{
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	
	public void toExit(int nExitCode, Intent intent, boolean bAnim)
	{
		setResult(nExitCode, intent);
		finish(); 
		if (bAnim)
		{
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	
	/**
	 * Unlike the plain activity base, the non-request path starts the target first and finishes
	 * afterwards, and finish does the unregistering.
	 */
	public void toIntent(Intent intent, boolean bRequest, int requestCode, boolean bAnim)
	{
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
			startActivity(intent);
			if (bAnim)
			{
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			// Finishing after the transition override keeps the left-slide animation for the new
			// screen.
			finish();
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
		// The origin flag travels under "from" and the user under "loginUsr"; the answer returns
		// under request code 1297.
		Intent intent = new Intent( context, pushHistoryList.class );
		Bundle bd = new Bundle(); 
		
		bd.putInt("from", iFrom);
		bd.putString("loginUsr", szUsr);
		intent.putExtras( bd );
		// 传递登录名过去
		startActivityForResult( intent, 1297 );
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public void showErrDlg(String szContxt)
	{	
		// Goes through the four-argument showTipDlg with id 0, no listener and the default OK
		// text.
		showTipDlg(0, szContxt, null, null);
	}
	
	/**
	 * 信息提示框<br>
	 * 有个确定按钮，点击后关闭自己
	 * @param szContxt 提示信息内容
	 */
	public void showTipDlg(String szContxt)
	{
		showTipDlg(0, szContxt, null, null);
	}
	
	/**
	 * show提示框<br>OK
	 * @param id 标记id
	 * @param szContxt 内容
	 * @param onClickListener 监听
	 * @param str 右边按钮显示
	 */
	public void showTipDlg(int id, String szContxt, DialogInterface.OnClickListener onClickListener, String str)
	{
        CustomDialog.Builder builder = new CustomDialog.Builder( this );  
        builder.setMessage(szContxt);  
        builder.setTitle(R.string.tips_title);  
        // The default OK text is set first and replaced only when str is non-empty; a null
        // listener is passed through unchanged.
        builder.setPositiveButton(R.string.str_msg_dlg_btn_ok, onClickListener); 
        if (str != null && !"".equals(str))
        {
        	builder.setPositiveButton(str ,onClickListener); 
        }
        CustomDialog mAlertDialog = builder.create();  
        mAlertDialog.setId(id);
        // Outside touches do not close the dialog, so only its button does.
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
        if (strs != null)
        {
        	// Index 0 replaces OK and every later index replaces Cancel, so only the last extra
        	// label is shown on the Cancel button.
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
	 * 弹窗前往单行编辑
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
	 * 进度框loading开始
	 * @param szMsg 展示语
	 * @param bCancelable 未使用，loading总是可返回关闭
	 */
	public void loadingDialogShow(String szMsg, boolean bCancelable)
	{
		if (m_loadingDialog == null)
		{
			m_loadingDialog = new CustomLoadingDialog(AppBaseExpandableListActivity.this);
		}
		
		// Built once and reused; text and flags are reset on each call, and show runs even when
		// the dialog is already visible.
		m_loadingDialog.setLoadText(szMsg);
		m_loadingDialog.setCancelable(true);
		// Back can close the dialog, but a touch outside it cannot.
		m_loadingDialog.setCanceledOnTouchOutside(false);
		m_loadingDialog.show();
	}
	
	/**
	 * 获取是否进度框loading在展示
	 * @return true正在展示、false没展示，也代表close
	 */
	public boolean loadingDialogInShowing()
	{
		// False when no dialog exists or when it is hidden.
		return m_loadingDialog == null ? false : m_loadingDialog.isShowing();
	}
	
	/**
	 * 设置当前loading框展示的新语
	 * @param szMsg 展示语
	 */
	public void loadingDialogUpdate( String szMsg )
	{
		if (m_loadingDialog != null)
		{
			// Runs only when a dialog exists, and changes the text even if the dialog is hidden.
			m_loadingDialog.setLoadText(szMsg);
		}
	}
	
	/**
	 * 消失loading性质
	 */
	public void loadingDialogDismiss()
	{
		if (m_loadingDialog != null)
		{
			try
			{
				// dismiss throws IllegalArgumentException when the dialog's window is already
				// detached; it is caught so the field is still cleared.
				m_loadingDialog.dismiss();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}
		// Always cleared, so the next show builds a new dialog.
		m_loadingDialog = null;
	}
	
	public void playAudio(String szAudioPath)
	{
		AudioManager meng = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);   
		// Only the notification stream volume is checked; any level above zero lets the sound
		// play.
		int volume = meng.getStreamVolume( AudioManager.STREAM_NOTIFICATION );
		
		if (volume != 0)  
		{  
			// A new player is created on every call and replaces the previous one, which is
			// released. There is no ringer-mode check here.
			if (m_mp != null)
			{
				m_mp.release();
			}
			// MediaPlayer.create returns null when the source cannot be prepared, so start is
			// guarded.
			m_mp = MediaPlayer.create(AppBaseExpandableListActivity.this, Uri.parse(szAudioPath));
			if (m_mp != null)
			{
				m_mp.start(); 
			}    
		}	
	}
	
	 /**
	  * 是否已创建快捷方式
	  * @return true是<br>false否
	  */
	public boolean hasShortcut2()
	{
        // Looks for a row in the launcher favorites table whose title equals this app's label; one
        // or more matching rows mean a shortcut exists.
        boolean result = false;
        
        String title = null;
        try
        {
            final PackageManager pm = getPackageManager();
            // If the label lookup throws, title stays null and the query runs with a null
            // selection argument.
            title = pm.getApplicationLabel(pm.getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA)).toString();
        }
        catch ( Exception e )
        {
        	// do nothing
        }
        String uriStr;
        
        // The launcher provider authority is chosen by platform level: below API 8 the older
        // launcher, otherwise launcher2.
        if ( Build.VERSION.SDK_INT < 8 )
        {
            uriStr = "content://com.android.launcher.settings/favorites?notify=true";
        }
        else
        {
            uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
        }
        final Uri CONTENT_URI = Uri.parse(uriStr);
        final Cursor c = getContentResolver().query(CONTENT_URI, null,
                "title=?",
                new String[] {
                    title
                }, null);
        // A null cursor, when no provider answers, counts the same as no match.
        if (c != null && c.getCount() > 0)
        {
            result = true;
        }
        
        return result;
    }
    
	/**
	 * 给系统添加快捷方式
	 */
    public void addShortcut2()
    {
        // The install broadcast carries the launch intent of this package, the app label and the
        // icon resource; "duplicate" set to false asks the launcher not to add a second copy.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        
        Intent shortcutIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        
        String title = null;
        try
        {
            final PackageManager pm = getPackageManager();
            title = pm.getApplicationLabel(pm.getApplicationInfo(getPackageName(),
            		PackageManager.GET_META_DATA)).toString();
        }
        catch ( Exception e )
        {
        }

        // The name is null if the label lookup failed above.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        shortcut.putExtra("duplicate", false); 
        
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
        		AppBaseExpandableListActivity.this, R.drawable.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        
        sendBroadcast(shortcut);
    }
    
    /**
     * 系统去快捷方式
     */
    public void delShortcut2()
    {
        // The removal broadcast carries the same name and launch intent that addShortcut2 sends.
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        
        String title = null;
        try
        {
            final PackageManager pm = getPackageManager();
            title = pm.getApplicationLabel(
            		pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                      ).toString();
        }
        catch ( Exception e )
        {
        }
        
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        Intent shortcutIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        
        sendBroadcast(shortcut);
    }
}
