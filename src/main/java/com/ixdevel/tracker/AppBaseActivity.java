/*
 * Base Activity that gives screens shared helpers: zero-padded date and time strings, starting and
 * finishing activities with slide animations, launching the msgDlg activity with a parameter
 * bundle, a loading dialog, a list of apps that accept shared text, timestamped file paths under
 * external storage, image and text file writing, a notification sound, and launcher shortcut
 * broadcasts. Three fields carry state between calls: m_app is set in onCreate, m_mp holds the
 * current player until replaced or released in onDestroy, and m_loadingDialog lives from its first
 * show until its dismiss. The two file-name generators build on getAppSdCardDirAbsolutePath and
 * return "" when it returns "".
 */
package com.ixdevel.tracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.Gravity;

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

/**
 * Subclasses must call super.onCreate before touching m_app, since it stays null until then.
 */
public class AppBaseActivity extends Activity{
	/* (Audio:) */
	private MediaPlayer	m_mp = null;//for(AuidoName/AudioNameFullPath)
	/* (Application) */
	public AppContext	m_app = null;//Save all global variants.
	/* (Loading Dialog) */
	private CustomLoadingDialog	m_loadingDialog = null;
	
	/** Called when the Activity is created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cast throws ClassCastException if the running Application is not an AppContext.
		m_app = (AppContext)getApplication();//[NB]Must before any Activity's CallBack event.
	}
	
	/**
	 * Each part is zero-padded, and wider values are not cut, so (12, 3, 4) gives "0012/03/04" and
	 * a month of 123 stays "123". The month is printed as passed, so callers using Calendar.MONTH
	 * must add 1 themselves.
	 */
	public String formatDate(int nYear, int nMonth, int nDay) {
		String szDate = "";
		
		//Year
		szDate += new DecimalFormat("0000").format(nYear);
		szDate += "/";
		//Month
		szDate += new DecimalFormat("00").format(nMonth);
		szDate += "/";
		//Day
		szDate += new DecimalFormat("00").format(nDay);
		
		return szDate;
	}//formatDate(int nYear, int nMonth, int nDay)
	
	/**
	 * (7, 5) gives "07:05"; no range is checked, so 24-hour input is up to the caller.
	 */
	public String formatTime(int nHour, int nMinutes) {
		String szTime = "";
		
		//Hour
		szTime += new DecimalFormat("00").format(nHour);
		szTime += ":";
		//Minutes
		szTime += new DecimalFormat("00").format(nMinutes);
		
		return szTime;
	}//formatTime(int nHour, int nMinutes)
	
	/**
	 * Builds the "yyyy-MM-dd HH:mm:ss" shape, e.g. (12, 3, 4, 5, 6, 7) gives "0012-03-04
	 * 05:06:07".
	 */
	public String formatSvrTime(int nYear, int nMonth, int nDay, int nHour, int nMinutes, int nSeconds) {
		String szVal = "";
		
		//Year
		szVal += new DecimalFormat("0000").format(nYear);
		szVal += "-";
		//Month
		szVal += new DecimalFormat("00").format(nMonth);
		szVal += "-";
		//Day
		szVal += new DecimalFormat("00").format(nDay);
		//Space
		szVal += " ";
		//Hour
		szVal += new DecimalFormat("00").format(nHour);
		szVal += ":";
		//Minutes
		szVal += new DecimalFormat("00").format(nMinutes);
		szVal += ":";
		//Seconds
		szVal += new DecimalFormat("00").format(nSeconds);
		
		return szVal;
	}//formatSvrTime(int nYear, int nMonth, int nDay, int nHour, int nMinutes, int nSeconds)
	
	public void toExit(int nExitCode, boolean bAnim) {
		// The result is set before finish() so that the calling activity receives it in
		// onActivityResult.
		this.setResult(nExitCode);
		this.finish();
		//Exit animation effect.
		if(bAnim) {
			// The transition is overridden after finish() so that it replaces the default close
			// animation with the right-slide pair.
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);//in->out
		}
	}//toExit(int nExitCode, boolean bAnim)
	
	public void toExit(int nExitCode, Intent intent, boolean bAnim) {
		// Same as the two-argument toExit, but also hands the caller the intent's extras.
		this.setResult(nExitCode, intent);
		this.finish();
		//Exit animation effect.
		if(bAnim) {
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}//toExit(int nExitCode, Intent intent, boolean bAnim)
	
	/**
	 * With bRequest true this activity stays on the stack and waits for a result tagged
	 * requestCode. With false, the new activity starts and this one finishes, so Back does not
	 * return here; requestCode is then ignored.
	 */
	public void toIntent(Intent intent, boolean bRequest, int requestCode, boolean bAnim) {
		if(bRequest) {
			startActivityForResult(intent, requestCode);
			//Enter animation effect.
			if(bAnim) {
				this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		} else {
			startActivity(intent);
			//Enter animation effect.
			if(bAnim) {
				this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			//Clear the last one, cause you don't want to come back from this new one.
			this.finish();
		}
		
	}//toIntent(Intent intent, boolean bRequest, int requestCode, boolean bAnim)
	
	public void toHistory(Context context, int iFrom, String szUsr) {
		// The context only supplies the package for the explicit intent; the request code 1297
		// routes the result back to this activity's onActivityResult.
		Intent intent = new Intent(context, pushHistoryList.class);
		Bundle bundle = new Bundle();	
		bundle.putInt("from", iFrom);
		// The history screen reads the user name from "loginUsr", so an empty or null szUsr
		// reaches it as is.
		bundle.putString("loginUsr", szUsr);//[NB]Must get username
		intent.putExtras(bundle);
		
		pushHistoryList m_instance = pushHistoryList.m_instance;
		
		this.startActivityForResult(intent, 1297);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}//toHistory(Context context, int iFrom, String szUsr) 
	
	/**
	 * Error popup through msgDlg with a single OK button and fully centred text. Any instance held
	 * in msgDlg.m_instance is finished first, so a new popup replaces an open one. Request code
	 * 1282 lets onActivityResult tell this popup's OK apart from the others.
	 */
	public void showErrDlg(String szContxt, boolean bForResult) {
		Intent intent = new Intent();		
		intent.setClass(this, msgDlg.class);
		Bundle bundle = new Bundle();
		//DLG_PARA
		bundle.putInt("from", 11);
		bundle.putInt("to", 266);
		bundle.putInt("DlgType", 256);
		bundle.putInt("DlgAttri", Gravity.CENTER|Gravity.CENTER_VERTICAL);
		bundle.putString("DlgTitleTxt", this.getString(R.string.str_global_tip));
		bundle.putString("DlgContxtTxt", szContxt);
		bundle.putString("DlgBtnOneTxt", this.getString(R.string.str_msg_dlg_btn_OK));
		intent.putExtras(bundle);
		
		if(msgDlg.m_instance!=null)
			msgDlg.m_instance.finish();
		
		if(bForResult)
			startActivityForResult(intent, 1282);//for the event->OK.
		else
			startActivity(intent);
	}//showErrDlg(String szContxt, boolean bForResult)
	
	/* public void showTipDlg(String szContxt, boolean bForResult) */
	public void showTipDlg(String szContxt, boolean bForResult) {
		// Identical to showErrDlg except that the text is only centred horizontally and the
		// request code is 1298.
		Intent intent = new Intent();		
		intent.setClass(this, msgDlg.class);
		Bundle bundle = new Bundle();
		//DLG_PARA
		bundle.putInt("from", 11);
		bundle.putInt("to", 266);
		bundle.putInt("DlgType", 256);
		bundle.putInt("DlgAttri", Gravity.CENTER_HORIZONTAL);
		bundle.putString("DlgTitleTxt", this.getString(R.string.str_global_tip));
		bundle.putString("DlgContxtTxt", szContxt);
		bundle.putString("DlgBtnOneTxt", this.getString(R.string.str_msg_dlg_btn_OK));
		intent.putExtras(bundle);
		
		if(msgDlg.m_instance!=null)
			msgDlg.m_instance.finish();
		
		if(bForResult)
			startActivityForResult(intent, 1298);//for the event->OK.
		else
			startActivity(intent);
	}//showTipDlg(String szContxt, boolean bForResult)
	
	/* public void showConfirmDlg(String szContxt) */
	public void showConfirmDlg(String szContxt) {
		// DlgType 257 with left (OK) and right (cancel) button texts selects the two-button form.
		// It is always started for result with code 1296, so the caller learns the choice in
		// onActivityResult.
		Intent intent = new Intent();		
		intent.setClass(this, msgDlg.class);
		Bundle bundle = new Bundle();
		//DLG_PARA
		bundle.putInt("from", 11);
		bundle.putInt("to", 266);
		bundle.putInt("DlgType", 257);
		bundle.putInt("DlgAttri", Gravity.CENTER_HORIZONTAL);
		bundle.putString("DlgTitleTxt", this.getString(R.string.str_global_tip));
		bundle.putString("DlgContxtTxt", szContxt);
		bundle.putString("DlgBtnLeftTxt", this.getString(R.string.str_msg_dlg_btn_OK));
		bundle.putString("DlgBtnRightTxt", this.getString(R.string.str_msg_dlg_btn_cancel));
		intent.putExtras(bundle);
		
		if(msgDlg.m_instance!=null)
			msgDlg.m_instance.finish();

		startActivityForResult(intent, 1296);//for the event->OK.
	}//showConfirmDlg(String szContxt)

	/**
	 * Only builds the dialog: the caller must call show(). The title is fixed and the single
	 * neutral button runs nbOnClickListener.
	 */
	public static AlertDialog getInfoDialog(Context context, int resId, int nbTxtResId, DialogInterface.OnClickListener nbOnClickListener) {
		AlertDialog.Builder dlgBlder = new AlertDialog.Builder(context);
		dlgBlder.setMessage(resId);
		dlgBlder.setTitle(R.string.str_global_tip);
		dlgBlder.setNeutralButton(nbTxtResId, nbOnClickListener);
		
		AlertDialog dlg = dlgBlder.create();
		
		return dlg;
	}//getInfoDialog(Context context, int resId, int nbTxtResId, DialogInterface.OnClickListener nbOnClickListener)
	
	public void loadingDialogShow(String szMsg, boolean bCancelable) {
		// The dialog is created lazily and reused; text and cancelability are re-applied on every
		// call, so a later call with new values changes the open dialog.
		if(m_loadingDialog==null)
			m_loadingDialog = new CustomLoadingDialog(this);
			
		m_loadingDialog.setLoadText(szMsg);
		m_loadingDialog.setCancelable(bCancelable);
		m_loadingDialog.show();
	}//loadingDialogShow(String szMsg, boolean bCancelable)
	
	/* public boolean loadingDialogInShowing() */
	public boolean loadingDialogInShowing() {
		// Null means the dialog was never shown or has been dismissed, which both count as not
		// showing.
		if(null==m_loadingDialog)
			return false;
		else
			return m_loadingDialog.isShowing();
	}//loadingDialogInShowing()
	
	public void loadingDialogUpdate(String szMsg) {
		// Has no effect when no dialog exists, so it never opens one.
		if(m_loadingDialog!=null)
			m_loadingDialog.setLoadText(szMsg);
	}//loadingDialogUpdate(String szMsg)
	
	/* public void loadingDialogDismiss() */
	public void loadingDialogDismiss() {
		if(m_loadingDialog!=null)
			m_loadingDialog.dismiss();
		
		// Dropping the reference makes the next loadingDialogShow build a new dialog instead of
		// reusing the dismissed one.
		m_loadingDialog = null;//aviod member overflow
	}//loadingDialogDismiss()
	
	/* public List<ResolveInfo> getShareApps() */
	public List<ResolveInfo> getShareApps() {
        List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
        // Matches activities that handle ACTION_SEND with plain text in the default category,
        // which are the targets shown in a text share chooser.
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        return getPackageManager().queryIntentActivities(intent, 0);
    }//getShareApps()

    /* public List<AppInfo> getShareAppList() */
    public List<AppInfo> getShareAppList() {
        // Returns null when the package manager or query result is null. Otherwise it returns one
        // AppInfo per match, in query order, holding package name, activity class name, label and
        // icon.
        List<AppInfo> appList = null; //用来存储获取的应用信息数据
        PackageManager pm = this.getPackageManager();

        if (pm != null) {
            List<ResolveInfo> mApps = getShareApps();

            if (mApps != null) {
                appList = new ArrayList<AppInfo>();

                AppInfo shareApp = null;
                for (ResolveInfo solveInfo : mApps) {
                    shareApp = new AppInfo(
                            solveInfo.activityInfo.packageName,
                            solveInfo.activityInfo.name, 
                            solveInfo.loadLabel(pm).toString(), 
                            solveInfo.loadIcon(pm));
                    appList.add(shareApp);
                }
            }
        }

        return appList;
    }//getShareAppList()
    
	/* public String generateMapViewScreenShotName() */
	public String generateMapViewScreenShotName() {
		// Result shape: the app folder, then the image sub-folder named by the string resource,
		// then "ZXW_IMG_" plus yyyyMMddHHmmss and ".png". Two calls within the same second yield
		// the same name, so the later save overwrites the earlier file.
		String szName = this.getAppSdCardDirAbsolutePath();//get "/..androidpath.../Keelin/"
		Calendar cale = Calendar.getInstance();
		
		if(!szName.equals("")) {
			szName += this.getString(R.string.str_playback_download_dir_name_img) + "/";
			File ssFile = new File(szName);
			// mkdir creates only this last level, which works because getAppSdCardDirAbsolutePath
			// has already made the parent; its result is ignored.
			ssFile.mkdir();//create the first time.
			
			szName += "ZXW_IMG_";
			//Year-Month-Day
			szName += new DecimalFormat("0000").format(cale.get(Calendar.YEAR));
			// Calendar.MONTH counts from 0, so 1 is added to get 01 to 12.
			szName += new DecimalFormat("00").format(cale.get(Calendar.MONTH) + 1);
			szName += new DecimalFormat("00").format(cale.get(Calendar.DATE));
			//Hour-Minutes-Second
			szName += new DecimalFormat("00").format(cale.get(Calendar.HOUR_OF_DAY));
			szName += new DecimalFormat("00").format(cale.get(Calendar.MINUTE));
			szName += new DecimalFormat("00").format(cale.get(Calendar.SECOND));
			
			szName += ".png";
		}//if(!szName.equals(""))
		
		return szName;
	}//generateMapViewScreenShotName()
    
	/* public boolean saveImg(Bitmap bmpImg, String szFileName) */
	public boolean saveImg(Bitmap bmpImg, String szFileName) {
		// Returns true only when the stream opened, the PNG compress reported success, and flush
		// and close both succeeded. A null bitmap returns false without touching the file. PNG is
		// lossless, so the quality value 90 has no effect.
		boolean bRet = false;
		
		if(bmpImg!=null) {
			File file = new File(szFileName);
			FileOutputStream fOut = null;//Empty it just now.
			
			try {
				fOut = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			//compressed
			if (fOut != null && bmpImg.compress(Bitmap.CompressFormat.PNG, 90, fOut)) {
			    try {
			    	fOut.flush();
			    	fOut.close();
			    	bRet = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}//if(compressed)
			// On any failure after the file was opened the stream is still closed, so the
			// descriptor is not held open.
			if (fOut != null && !bRet) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}//if(bmpImg!=null)
		
		return bRet;
	}//saveImg(Bitmap bmpImg, String szFileName)
    
	/* public String generateKmlFileName() */
	public String generateKmlFileName() {
		// Same naming scheme as generateMapViewScreenShotName, using the KML sub-folder, the
		// "ZXW_KML_" prefix and ".kml".
		String szName = this.getAppSdCardDirAbsolutePath();//get "/..androidpath.../Keelin/"
		Calendar cale = Calendar.getInstance();
		
		if(!szName.equals("")) {
			szName += this.getString(R.string.str_playback_download_dir_name_kml) + "/";
			File ssFile = new File(szName);
			ssFile.mkdir();
			
			szName += "ZXW_KML_";
			//Year-Month-Day
			szName += new DecimalFormat("0000").format(cale.get(Calendar.YEAR));
			szName += new DecimalFormat("00").format(cale.get(Calendar.MONTH) + 1);
			szName += new DecimalFormat("00").format(cale.get(Calendar.DATE));
			//Hour-Minutes-Second
			szName += new DecimalFormat("00").format(cale.get(Calendar.HOUR_OF_DAY));
			szName += new DecimalFormat("00").format(cale.get(Calendar.MINUTE));
			szName += new DecimalFormat("00").format(cale.get(Calendar.SECOND));
			
			szName += ".kml";
		}//if(!szName.equals(""))
		
		return szName;
	}//generateKmlFileName()
    
	/* public void saveFile(String szFilePath, String szCxt) */
	public void saveFile(String szFilePath, String szCxt) {
		// Overwrites any existing file. The text is encoded with the platform default charset, and
		// errors are only printed, so the caller cannot tell whether the write succeeded.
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
			// Closes the stream when write threw before the close inside the try was reached.
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}//saveFile(String szFilePath, String szCxt) 
    
	/* public void playAudio(String szAudioPath) */
	public void playAudio(String szAudioPath) {
		 AudioManager audoiManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		 // Sound plays only when the notification stream volume is not zero, so muted
		 // notifications also silence this.
		 int volume = audoiManager.getStreamVolume( AudioManager.STREAM_NOTIFICATION );
		 if(volume!=0) {
			 // Releasing the previous player first keeps at most one MediaPlayer alive and stops
			 // an earlier sound.
			 if (m_mp != null) {
				 m_mp.release();
				 m_mp = null;
			 }
			 // MediaPlayer.create returns null when the source cannot be prepared, hence the check
			 // before start().
			 m_mp = MediaPlayer.create(this, Uri.parse(szAudioPath));
			if (m_mp != null) {
				m_mp.start();
			}
		 }
	}//playAudio(String szAudioPath)
	
	@Override
	protected void onDestroy() {
		// Releases the player's native resources when the activity goes away; skipping this would
		// leave them held.
		if (m_mp != null) {
			m_mp.release();
			m_mp = null;
		}
		super.onDestroy();
	}
	
	/** shortCut */
	/* public boolean hasShortcut2() */
	public boolean hasShortcut2(){
	     // Looks up the launcher's favorites provider for a row whose title equals this app's
	     // label and returns true if at least one matches. If the label lookup throws, title stays
	     // null.
	     boolean result = false;
	     //获取当前应用名称
	     String title = null;
	     try {
	         final PackageManager pm = getPackageManager();
	         title = pm.getApplicationLabel(
	             pm.getApplicationInfo(getPackageName(),
	                 PackageManager.GET_META_DATA)).toString();
	     } catch (Exception e) {
	     }
	     final String uriStr;
	     // Devices below API level 8 use the older launcher's provider authority; newer ones use
	     // the launcher2 authority.
	     if (android.os.Build.VERSION.SDK_INT < 8) {
	     	uriStr = "content://com.android.launcher.settings/favorites?notify=true";
	     } else {
	     	uriStr = "content://com.android.launcher2.settings/favorites?notify=true";//launcher2
	     }
	     	
	     final Uri CONTENT_URI = Uri.parse(uriStr);
	     final Cursor c = this.getContentResolver().query(CONTENT_URI, null, "title=?", 
	                 new String[] { title }, null);
         if (c != null && c.getCount() > 0) {
             result = true;
	     }		
         if (c != null) {
             c.close();
         }
	    return result;
    }//hasShortcut2()
	 
    //在当前应用桌面添加自身快捷方式
	/* public void addShortcut2() */
    public void addShortcut2(){
	    // Asks the launcher through a broadcast to add an icon that starts this app's launch
	    // intent, named by the app label. "duplicate" set to false asks the launcher not to add a
	    // second copy.
	    Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
	    //shortcutintent是指点击快捷，发送的intent对象，一般都是启动应用自身，属性可以自定义
	    Intent shortcutIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
	    //设置属性
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		//快捷方式名称
		String title = null;
		try {
			final PackageManager pm = getPackageManager();
		    title = pm.getApplicationLabel(pm.getApplicationInfo(getPackageName(),
		            PackageManager.GET_META_DATA)).toString();
		} catch (Exception e) {
		}
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		//快捷图标不允许重复
		shortcut.putExtra("duplicate", false);
		//快捷方式的图标
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		//sendBroadcast
		sendBroadcast(shortcut);
	}//addShortcut2()
    
	/* public void delShortcut2() */
    public void delShortcut2(){
    	// The launcher matches the shortcut to remove by name and intent, so both are built the
    	// same way as in addShortcut2.
    	Intent shortcut=new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
    	//获取当前应用名称
    	String title = null;
 	     try {
 	         final PackageManager pm = getPackageManager();
 	         title = pm.getApplicationLabel(
 	             pm.getApplicationInfo(getPackageName(),
 	                 PackageManager.GET_META_DATA)).toString();
 	     } catch (Exception e) {
 	     }
 	     //快捷方式名称
 	    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
 	    Intent shortcutIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
 	    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
 	    sendBroadcast(shortcut);
	}//delShortcut2()
    
	/* public String getLang() */
    public String getLang() {
		// Returns the default locale's language code, such as "zh" or "en".
		String szLang = Locale.getDefault().getLanguage();
		return szLang;
	}//getLang()
    
    //cn in APP.
    /* public boolean isChineseLang() */
    public boolean isChineseLang() {
    	// True when the language code starts with "zh" in any letter case, so "zh" gives true and
    	// "en" gives false.
    	boolean bRet = false;
    	
    	String szLang = getLang();
    	if(szLang.startsWith("zh"))
    		bRet = true;
    	else if(szLang.startsWith("zH"))
    		bRet = true;
    	else if(szLang.startsWith("Zh"))
    		bRet = true;
    	else if(szLang.startsWith("ZH"))
    		bRet = true;
    	
    	return bRet;
    }//isChineseLang()
    
	/* public String getAppSdCardDirAbsolutePath() */
	public String getAppSdCardDirAbsolutePath() {
		// Returns "" when external storage is not mounted or the app folder cannot be created.
		// Otherwise it returns the absolute folder path ending in "/", and callers test for ""
		// before appending to it.
		String szPath = "";
		
		//pre-action
		String szSdCardDir = Environment.getExternalStorageState();
		if(szSdCardDir.equals(Environment.MEDIA_MOUNTED)) {
			File sdCardDir = Environment.getExternalStorageDirectory();	
			szPath = sdCardDir.getAbsolutePath() + "/" + "Keelin" + "/";//for Download Maps and Image(jpeg).
			
			File ssFile = new File(szPath);
			// mkdir is attempted only when the folder is missing, so an existing folder is kept
			// and the path returned.
			if(!ssFile.exists() && !ssFile.mkdir()) {//Create the path.
				szPath="";//[NB]Return empty
			}
			//else exists or create it success, and return "szPath".
		}//if(Environment.MEDIA_MOUNTED)
		//else doesnot mount yet, return below.
			
		return szPath;
	}//getAppSdCardDirAbsolutePath()
	
}//class AppBaseActivity
