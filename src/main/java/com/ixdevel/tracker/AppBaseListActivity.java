/*
 * Base list screen holding helpers its subclasses share: date and time text, animated navigation
 * and exit, launching the message dialog screen in three variants, a reusable loading dialog, a
 * lookup of apps that accept shared plain text, file naming and saving on external storage,
 * notification sound playback, launcher shortcut broadcasts and a language check. onCreate caches
 * the application object in m_app, so a subclass must call super.onCreate before using it. The
 * loading dialog and the media player stay in fields across calls, and onDestroy releases the
 * player. The image and KML name builders rely on getAppSdCardDirAbsolutePath and return an empty
 * string when external storage is unusable.
 */
package com.ixdevel.tracker;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;

import com.melvirex.pushHistoryList;
import com.util.AppInfo;
import com.widget.CustomLoadingDialog;
import com.lanvovia.msgDlg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

// Activity基类
public class AppBaseListActivity extends ListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast assumes the manifest declares AppContext as the application class; any other
		// class makes it throw ClassCastException.
		m_app = (AppContext)getApplication();
	}

	@Override
	protected void onDestroy() {
		// Frees the player left by playAudio together with the screen; nulling it keeps later code
		// from touching a released instance.
		if (m_mp != null) {
			m_mp.release();
			m_mp = null;
		}
		super.onDestroy();
	}
	
	// Adjust format
	public String formatDate(int nYear, int nMonth, int nDay) {
		// Zero-pads each part with DecimalFormat, so (5, 3, 7) gives "0005/03/07"; a value wider
		// than its pattern keeps all its digits. nMonth is printed as given, with no +1 as in the
		// file-name builders.
		String szDate = "";
		
		szDate += new DecimalFormat("0000").format(nYear);
		szDate += "/";
		szDate += new DecimalFormat("00").format(nMonth);
		szDate += "/";
		szDate += new DecimalFormat("00").format(nDay);

		return szDate;
	}
	
	/**
	 * Same padding for a clock string: (9, 5) gives "09:05".
	 */
	public String formatTime(int nHour, int nMinutes) {
		String szTime = "";

		szTime += new DecimalFormat("00").format(nHour);
		szTime += ":";
		szTime += new DecimalFormat("00").format(nMinutes);

		return szTime;        						
	}

	// toExit
	public void toExit(int nExitCode, boolean bAnim) {
		// The result is set before finish so the caller's onActivityResult receives nExitCode; the
		// transition override comes after finish because it applies to the transition just
		// requested.
		setResult(nExitCode);
		finish();
		if (bAnim) {
			overridePendingTransition(R.anim.push_right_in,
					                  R.anim.push_right_out);
		}
	}
	public void toExit(int nExitCode, Intent intent, boolean bAnim) {
		// Same as the two-argument form, but also returns the intent's extras to the caller.
		setResult(nExitCode, intent);
		finish();
		if (bAnim) {
			overridePendingTransition(R.anim.push_right_in,
					                  R.anim.push_right_out);
		}
	}

	// toIntent
	public void toIntent(Intent intent, boolean bRequest, int requestCode, boolean bAnim) {
		// With bRequest this screen stays on the stack and gets requestCode back in
		// onActivityResult; without it requestCode is ignored and this screen finishes after
		// starting the target, so Back does not return here.
		if (bRequest) {
			startActivityForResult(intent, requestCode);
			if (bAnim) {
				overridePendingTransition(R.anim.push_left_in,
                                          R.anim.push_left_out);
			}
		}
		else {
			startActivity(intent);
			if (bAnim) {
				overridePendingTransition(R.anim.push_left_in,
                                          R.anim.push_left_out);
			}
			finish();
		}
	}
	
	// Goto history
	public void toHistory(Context context, int iFrom, String szUsr) {
		// Passes the origin id and the login user name under "from" and "loginUsr", and always
		// starts for request code 1297 with the slide animation.
		Intent intent = new Intent(context, pushHistoryList.class);
		
		Bundle bundle = new Bundle();
		bundle.putInt("from", iFrom);
		bundle.putString("loginUsr", szUsr);
		intent.putExtras(bundle);
		
		pushHistoryList historyInstance = pushHistoryList.m_instance;
		startActivityForResult(intent, 1297);
		overridePendingTransition(R.anim.push_left_in,
                                  R.anim.push_left_out);
	}		
	
	// msgDlg
	public void showErrDlg(String szContxt, boolean bForResult) {
		// Fills the extras the message dialog screen reads: origin and target ids, dialog type and
		// attribute, title, body text and one OK label. showTipDlg differs only in the attribute
		// value and request code.
		Intent intent = new Intent(this, msgDlg.class);			
		Bundle bundle = new Bundle();

		bundle.putInt("from", 11);
		bundle.putInt("to",   266);		
		
		bundle.putInt("DlgType", 256);
		
		bundle.putInt("DlgAttri", 17);
		
		bundle.putString("DlgTitleTxt", getString(R.string.str_global_tip));
		
		bundle.putString("DlgContxtTxt", szContxt);
		
		bundle.putString("DlgBtnOneTxt", getString(R.string.str_msg_dlg_btn_OK));
		
		intent.putExtras(bundle);
		
		// Closes the dialog screen held in msgDlg.m_instance, if any, before starting the new one,
		// so the older message is not left underneath.
		if (msgDlg.m_instance != null) msgDlg.m_instance.finish();
		// bForResult picks request code 1282 so the caller hears back when the dialog closes;
		// otherwise no result is returned.
		if (bForResult) {
			startActivityForResult(intent, 1282);
		}
		else {
			startActivity(intent);
		}
	}
	public void showTipDlg(String szContxt, boolean bForResult) {
		Intent intent = new Intent(this, msgDlg.class);			
		Bundle bundle = new Bundle();

		bundle.putInt("from", 11);
		bundle.putInt("to",   266);		
		
		bundle.putInt("DlgType", 256);
		
		bundle.putInt("DlgAttri", 1);
		
		bundle.putString("DlgTitleTxt", getString(R.string.str_global_tip));
		
		bundle.putString("DlgContxtTxt", szContxt);
		
		bundle.putString("DlgBtnOneTxt", getString(R.string.str_msg_dlg_btn_OK));
		
		intent.putExtras(bundle);
		
		if (msgDlg.m_instance != null) msgDlg.m_instance.finish();
		if (bForResult) {
			startActivityForResult(intent, 1298);
		}
		else {
			startActivity(intent);
		}
	}	
	/**
	 * Uses a different dialog type with OK and cancel labels, and is always started for result
	 * code 1296, unlike the other two variants, where this is optional.
	 */
	public void showConfirmDlg(String szContxt) {
		Intent intent = new Intent(this, msgDlg.class);			
		Bundle bundle = new Bundle();

		bundle.putInt("from", 11);
		bundle.putInt("to",   266);		
		
		bundle.putInt("DlgType", 257);
		
		bundle.putInt("DlgAttri", 1);
		
		bundle.putString("DlgTitleTxt", getString(R.string.str_global_tip));
		
		bundle.putString("DlgContxtTxt", szContxt);
		
		bundle.putString("DlgBtnLeftTxt", getString(R.string.str_msg_dlg_btn_OK));
		bundle.putString("DlgBtnRightTxt", getString(R.string.str_msg_dlg_btn_cancel));
		
		intent.putExtras(bundle);
		
		if (msgDlg.m_instance != null) msgDlg.m_instance.finish();
		startActivityForResult(intent, 1296);	
	}
	
	// Dialog
	public static AlertDialog getInfoDialog(Context context,
			                                int resId,
			                                int nbTxtResId,
			                                DialogInterface.OnClickListener neutralButtonListener) {
	
		// Static, so any Context can use it; it only builds the dialog, and the caller must call
		// show(). resId is the message resource, and the title is always the global tip string.
		AlertDialog.Builder   dlgBlder = new AlertDialog.Builder(context);
		
		dlgBlder.setMessage(resId);
		dlgBlder.setTitle(R.string.str_global_tip);
		
		dlgBlder.setNeutralButton(nbTxtResId,
				                  neutralButtonListener);
		
		AlertDialog dlg = dlgBlder.create();
		
		return dlg;
	}
	
	// LoadingDialog show
	public void loadingDialogShow(String szMsg, boolean bCancelable) {
		// Created once and reused, so later calls only change the text and cancelability of the
		// same dialog.
		if (m_loadingDialog == null) {
			m_loadingDialog = new CustomLoadingDialog(AppBaseListActivity.this);
		}
		m_loadingDialog.setLoadText(szMsg);
		m_loadingDialog.setCancelable(bCancelable);
		m_loadingDialog.show();
	}
	public boolean loadingDialogInShowing() {
		// Returns false before the first show and after loadingDialogDismiss, because dismiss
		// drops the instance.
		return m_loadingDialog == null ? false : m_loadingDialog.isShowing();
	}
	/**
	 * Does nothing when no dialog exists; it never shows one.
	 */
	public void loadingDialogUpdate(String szMsg) {
		if (m_loadingDialog != null) {
			m_loadingDialog.setLoadText(szMsg);
		}
	}
	public void loadingDialogDismiss() {
		if (m_loadingDialog != null) {
			m_loadingDialog.dismiss();
		}
		// Dropping the reference makes the next loadingDialogShow build a fresh dialog.
		m_loadingDialog = null;
	}
	
	//
	// Share apps
	//
	public List<ResolveInfo> getShareApps() {
		List<ResolveInfo> appList = new ArrayList<ResolveInfo>(); 
		
		// Asks for activities that handle ACTION_SEND with plain text, the standard share targets;
		// flags 0 add no extra filtering.
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");
		return getPackageManager().queryIntentActivities(intent, 0); 
	}
	/**
	 * Returns null when the package manager or the query result is null, and an empty list when no
	 * app matches. Each entry holds the package, the activity class name, the label and the icon.
	 */
	public List<AppInfo> getShareAppList() {
		List<AppInfo> appList = null; 
		PackageManager pm = getPackageManager();
		if (pm != null) {
			List<ResolveInfo> mApps = getShareApps();
			if (mApps != null) {
				appList = new ArrayList<AppInfo>(); 
				for (ResolveInfo ri : mApps) {
					AppInfo ai = new AppInfo(ri.activityInfo.packageName, ri.activityInfo.name, ri.loadLabel(pm).toString(), ri.loadIcon(pm));
					appList.add(ai);
				}
			}			
		}

		return appList;
	}	
	
	//
	// File process
	//
	public String generateMapViewScreenShotName() {
		// Builds a PNG path in the image subfolder of the app folder, named with a fixed prefix
		// and the local time as yyyyMMddHHmmss. Calendar.MONTH is 0-based, hence the +1, so the
		// third month prints as 03. Two calls within the same second give the same name.
		String szName = "";
		
		szName = getAppSdCardDirAbsolutePath();
		
		Calendar cale = Calendar.getInstance();
		
		// An empty base means storage is unavailable, and the empty string is returned for callers
		// to test.
		if (!szName.equals("")) {
			szName += getString(R.string.str_playback_download_dir_name_img) + "/";
			
            File  ssFile = new File(szName);	
            // mkdir creates only this last level and its result is ignored; the parent exists
            // because getAppSdCardDirAbsolutePath returned a non-empty path.
            ssFile.mkdir();

            szName += "ZXW_IMG_";
		    szName += new DecimalFormat("0000").format(cale.get(Calendar.YEAR));
		    szName += new DecimalFormat("00").format(cale.get(Calendar.MONTH) + 1);
		    szName += new DecimalFormat("00").format(cale.get(Calendar.DAY_OF_MONTH));
		    szName += new DecimalFormat("00").format(cale.get(Calendar.HOUR_OF_DAY));
		    szName += new DecimalFormat("00").format(cale.get(Calendar.MINUTE));
		    szName += new DecimalFormat("00").format(cale.get(Calendar.SECOND));
		    szName += ".png";
		}
		
		return szName;
	}
	
	/**
	 * Returns true only if the file opened, PNG compression succeeded and the stream flushed and
	 * closed. A null bitmap or any failure gives false. PNG is lossless, so the quality value 90
	 * has no effect.
	 */
	public boolean saveImg(Bitmap bmpImg, String szFileName) {
		FileOutputStream fOut = null;
		boolean              bRet = false;
		
		if (bmpImg != null) {
			File file = new File(szFileName);
			
			try {
				fOut = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
		    if (fOut != null && bmpImg.compress(Bitmap.CompressFormat.PNG, 90, fOut)) {
			    try {
					fOut.flush();
					fOut.close();
					
					bRet = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		    // On failure the stream is still closed so the handle is not kept; a partly written
		    // file can remain on disk.
		    if (fOut != null && !bRet) {
		    	try {
		    		fOut.close();
		    	} catch (IOException e) {
		    		e.printStackTrace();
		    	}
		    }
		}
		
		return bRet;
	}
	
	/**
	 * Same naming scheme as the screenshot builder, but in the KML subfolder with a .kml
	 * extension.
	 */
	public String generateKmlFileName() {
		String szName = "";
		
		szName = getAppSdCardDirAbsolutePath();
		
		Calendar cale = Calendar.getInstance();
		
		if (!szName.equals("")) {
			szName += getString(R.string.str_playback_download_dir_name_kml) + "/";
			
            File  ssFile = new File(szName);	
            ssFile.mkdir();
            
            szName += "ZXW_KML_";
		    szName += new DecimalFormat("0000").format(cale.get(Calendar.YEAR));
		    szName += new DecimalFormat("00").format(cale.get(Calendar.MONTH) + 1);
		    szName += new DecimalFormat("00").format(cale.get(Calendar.DAY_OF_MONTH));
		    szName += new DecimalFormat("00").format(cale.get(Calendar.HOUR_OF_DAY));
		    szName += new DecimalFormat("00").format(cale.get(Calendar.MINUTE));
		    szName += new DecimalFormat("00").format(cale.get(Calendar.SECOND));
            szName += ".kml";
		}
		
		return szName;
	}

	/**
	 * Replaces any existing file with szCxt encoded in the platform default charset. Errors are
	 * only printed, so the caller cannot tell whether the write succeeded.
	 */
	public void saveFile(String szFilePath, String szCxt) {
		File file = new File(szFilePath);
		
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file);
			outStream.write(szCxt.getBytes());
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Plays only when the notification stream volume is above zero, so a muted device stays
	 * silent. The previous player is released first. MediaPlayer.create returns null when the URI
	 * cannot be prepared, and then nothing plays. The player stays in m_mp until the next call or
	 * onDestroy.
	 */
	public void playAudio(String szAudioPath) {
		AudioManager amr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);		
		if (amr.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
			if (m_mp != null) m_mp.release();
			m_mp = MediaPlayer.create(this, Uri.parse(szAudioPath));
			if (m_mp != null) m_mp.start();
		}
	}

	//
	// Shortcut
	//
	public boolean hasShortcut2() {
		// Finds a shortcut by matching the app label against the title column of the launcher
		// favorites provider, whose authority differs below API 8. Returns false when there is no
		// cursor or no row. The title stays null if the label lookup throws.
		boolean is_install = false;
		String title = null;
		
		try
		{
			final PackageManager pm = getPackageManager();
			
			final ApplicationInfo appinfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			title = pm.getApplicationLabel(appinfo).toString();
		}
		catch(Exception e)
		{
		}

		String uriStr;
		if (Build.VERSION.SDK_INT < 8) {
			uriStr = "content://com.android.launcher.settings/favorites?notify=true";
		}
		else {
			uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		final Uri CONTENT_URI = Uri.parse(uriStr);

		final Cursor c = getContentResolver().query(CONTENT_URI, null, "title=?", new String[]{title}, null);
		if(null != c && c.getCount() > 0) {
		    is_install = true;
		}
		if (c != null) c.close();
		
		return is_install;
	}	
	
	/**
	 * Broadcasts the launcher install-shortcut intent with the app label, the package launch
	 * intent and the launcher icon. "duplicate" set to false asks the launcher not to add a second
	 * copy. Whether anything happens depends on the launcher that receives it.
	 */
	public void addShortcut2() {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		// Shortcut name
		String title = null;
		
		try
		{
			final PackageManager pm = getPackageManager();
			
			final ApplicationInfo appinfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			title = pm.getApplicationLabel(appinfo).toString();
		}
		catch(Exception e)
		{
		}
	
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

		// Not repeat
		shortcut.putExtra("duplicate", false);
		
		// Action
		Intent shortcutIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		
		// Icon
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher );
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		
		sendBroadcast(shortcut);
	}	
	
	/**
	 * Mirrors addShortcut2 with the uninstall action. The name and launch intent are built the
	 * same way so the launcher can match the shortcut it installed.
	 */
	public void delShortcut2() {
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");

		String title = null;
		
		try
		{
			final PackageManager pm = getPackageManager();
			
			final ApplicationInfo appinfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			title = pm.getApplicationLabel(appinfo).toString();
		}
		catch(Exception e)
		{
		}

		// Shortcut name
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);					

		// Action
		Intent shortcutIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		sendBroadcast(shortcut);
	}
	
	//
	// Language process
	//
	// get language
	public String getLang(){
		// Returns the default locale's language code, such as "zh" or "en".
		return Locale.getDefault().getLanguage();
	}	
	// whether Chinese
	public boolean isChineseLang() {
		// True for any language code that starts with zh in any letter case, so "zh" gives true
		// and "en" gives false.
		boolean bRet = false;
		
		String szLang = getLang();
		
		if (szLang.startsWith("zh")) {
			bRet = true;
		}
		else if (szLang.startsWith("zH")) {
			bRet = true;
		}
		else if (szLang.startsWith("Zh")) {
			bRet = true;
		}
		else if (szLang.startsWith("ZH")) {
			bRet = true;
		}
		
		return bRet;
	}
	
	//
	// Sdcard dir
	//
	public String getAppSdCardDirAbsolutePath() {
		// Returns the external storage root plus a fixed app folder with a trailing slash,
		// creating the folder when needed. Returns an empty string when storage is not mounted or
		// the folder cannot be made. Because of the trailing slash, callers append subfolder names
		// directly.
		String szSdCardDirPath = "";
		
		// SDCard inserted?
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		    File sdCardDir = Environment.getExternalStorageDirectory();
		    szSdCardDirPath = new StringBuilder(sdCardDir.getAbsolutePath()).append("/").append("Keelin").append("/").toString();
		    
            File ssFile = new File(szSdCardDirPath);	
            if (!ssFile.exists()) {
            	if (!ssFile.mkdir()) {
            		szSdCardDirPath = "";
            	}
            }
		}
		
		return szSdCardDirPath;
	}
    
    //
	// Fields
	//
	private CustomLoadingDialog m_loadingDialog = null;
	/**
	 * Player for playAudio; replaced on each call and released in onDestroy.
	 */
	private MediaPlayer m_mp = null;
    /**
     * Set in onCreate and null until then.
     */
    public AppContext  m_app = null;
}
