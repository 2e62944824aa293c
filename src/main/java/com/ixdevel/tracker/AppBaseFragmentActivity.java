/*
 * Serves as a base activity for screens that have a left sliding menu. onCreate stores the
 * application object in m_app and builds the menu, creating its fragment on a fresh start and
 * looking it up after a restore. The rest are helpers that subclasses call: navigation with slide
 * animations, message dialogs started as msgDlg activities, one reusable loading dialog,
 * share-target discovery, and timestamped file names under an app folder on external storage.
 * There are also image and text saving, notification-stream audio, launcher shortcuts and language
 * checks. The name generators build on getAppSdCardDirAbsolutePath and return paths that saveImg
 * or saveFile can write to, while m_mp and m_loadingDialog are the only state the helpers keep
 * across calls.
 */
package com.ixdevel.tracker;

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
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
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

public class AppBaseFragmentActivity extends SlidingFragmentActivity {


	/**
	 * Fragment in the behind (menu) view, set in onCreateSlidingMenu either to a new instance or
	 * to the one the fragment manager restored.
	 */
	private AppBaseFragment 	m_fragment 			= null;

	/**
	 * Only one player is kept; it is released when the next sound starts or in onDestroy.
	 */
	private MediaPlayer			m_mp				= null;
	/**
	 * The cast in onCreate throws ClassCastException if the application object is not an
	 * AppContext.
	 */
	public  AppContext			m_app				= null;
	/**
	 * Created lazily by loadingDialogShow and set back to null by loadingDialogDismiss, so a
	 * dismissed dialog is never shown again.
	 */
	private CustomLoadingDialog m_loadingDialog		= null;

	private final String TAG	= "AppBaseFragmentActivity";


	@Override
    public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);

	    m_app = (AppContext) getApplication();
	    // Runs after super.onCreate so that restored fragments already exist when the menu
	    // fragment is looked up.
	    onCreateSlidingMenu(savedInstanceState);
    }

	@Override
	protected void onDestroy() {
		// Frees the player's native resources; clearing the field keeps later code from touching a
		// released player.
		if (null != m_mp) {
			m_mp.release();
			m_mp = null;
		}
		super.onDestroy();
	}



	private void onCreateSlidingMenu(Bundle savedInstanceState){

		Log.i(TAG, "onCreateSlidingMenu(" + savedInstanceState + ") -> Entry");

        setBehindContentView(R.layout.sliding_menu_frame_left);
        FragmentTransaction fT = getSupportFragmentManager().beginTransaction();

        // On a fresh start a new fragment is added; after a restore the fragment manager has
        // already re-created the old one, so adding another would put a second fragment in the
        // same container.
        if (null == savedInstanceState ) {
            m_fragment = new AppBaseFragment();

            fT.replace(R.id.sliding_menu_frame_left_layout, m_fragment).commit();

        } else {

        	// This can be null if the restored state held no fragment in that container.
        	m_fragment = (AppBaseFragment) getSupportFragmentManager().findFragmentById(R.id.sliding_menu_frame_left_layout);

        }

        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();

        // The shadow width and the behind offset share one dimension resource.
        sm.setShadowWidthRes(R.dimen.slidingmenu_offset);
        sm.setShadowDrawable(R.drawable.sliding_menu_shadow_left);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.25f);
        sm.setTouchModeAbove(2);

        ActionBar aBar = getSupportActionBar();
        if (null != aBar) {
        	// getSupportActionBar can return null when the theme has no action bar, hence the
        	// check before hiding the up arrow.
        	aBar.setDisplayHomeAsUpEnabled(false);
        }

        Log.i(TAG, "onCreateSlidingMenu(" + savedInstanceState + ") -> Exit");
	}



	/**
	 * Formats a date as "yyyy/MM/dd", e.g. 0001/01/01
	 *
	 * @param nYear
	 *            year
	 * @param nMonth
	 *            month
	 * @param nDay
	 *            day
	 * @return the date format "0001/01/01"
	 */
	public String formatDate (int nYear, int nMonth, int nDay) {

		// Each field is zero-padded on its own, so (2012, 2, 5) gives "2012/02/05". The month is
		// written as given, with no zero-based adjustment, and wider values are not cut: month 123
		// yields "2012/123/05".
		String szDate = "";

		szDate += new DecimalFormat("0000").format(nYear);
		szDate += "/";
		szDate += new DecimalFormat("00").format(nMonth);
		szDate += "/";
		szDate += new DecimalFormat("00").format(nDay);

		return szDate;
	}

	/**
	 * Formats a time as "HH:mm", e.g. 00:00
	 *
	 * @param nHour
	 *            hour
	 * @param nMinutes
	 *            minutes
	 * @return the time format "08:00"
	 */
	public String formatTime(int nHour, int nMinutes) {

		// For example, (8, 5) gives "08:05", and a negative value keeps its sign, so -1 becomes
		// "-01".
		String szTime = "";

		szTime += new DecimalFormat("00").format(nHour);
		szTime += ":";
		szTime += new DecimalFormat("00").format(nMinutes);

		return szTime;
	}

	public void toExit(int nExitCode, boolean bAnim) {

		// The result code is set before finish so the caller's onActivityResult receives it, and
		// the transition override comes right after finish so it applies to this exit.
		setResult(nExitCode);
		finish();

		if (bAnim) {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}

		return;

	}

	/**
	 * Works like the two-argument form but also returns intent to the caller as the result data.
	 */
	public void toExit(int nExitCode, Intent intent, boolean bAnim) {

		setResult(nExitCode, intent);
		finish();

		if (bAnim) {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}

		return;
	}

	/**
	 * With bRequest the current activity stays alive to receive the result for requestCode.
	 * Otherwise finish follows startActivity, so the new screen replaces this one and requestCode
	 * is not used.
	 */
	public void toIntent(Intent intent, boolean bRequest, int requestCode, boolean bAnim) {

		if (bRequest) {
			startActivityForResult(intent, requestCode);

			if (bAnim) {
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

		} else {
			startActivity(intent);

			if (bAnim) {
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

			finish();
		}

		return;

	}



	public void showErrDlg(String szContxt, boolean bForResult)
	{
    	// The dialog is a separate activity configured only through these extras, whose integer
    	// codes msgDlg reads. It differs from showTipDlg only in DlgAttri and in its request code.
    	Intent intent = new Intent(AppBaseFragmentActivity.this, msgDlg.class);
    	Bundle bundle = new Bundle();

    	bundle.putInt("from", 11);
    	bundle.putInt("to", 266);
    	bundle.putInt("DlgType", 256);
    	bundle.putInt("DlgAttri", 17);
    	bundle.putString("DlgTitleTxt", getString(R.string.str_global_tip));
    	bundle.putString("DlgContxtTxt", szContxt);
    	bundle.putString("DlgBtnOneTxt", getString(R.string.str_msg_dlg_btn_OK));

    	intent.putExtras(bundle);

    	// Only one msgDlg is open at a time: an existing one, reached through its static
    	// m_instance, is finished before the new one starts.
    	if (null != msgDlg.m_instance) {
    		Log.i(TAG, "(null != msgDlg.m_instance)");
    		msgDlg.m_instance.finish();
    	}

    	if (bForResult) {
        	// The outcome returns to onActivityResult under request code 1282.
        	startActivityForResult(intent, 1282);
    	} else {
    		startActivity(intent);
    	}
	}

	/**
	 * show tip dialog
	 * @param szContxt dialog content string
	 * @param bForResult whether to start the dialog for a result
	 */
	public void showTipDlg(String szContxt, boolean bForResult) {

    	// Builds the same single-button extras as showErrDlg but with DlgAttri 1, and uses request
    	// code 1298 when started for a result.
    	Intent intent = new Intent(AppBaseFragmentActivity.this, msgDlg.class);
    	Bundle bundle = new Bundle();

    	bundle.putInt("from", 11);
    	bundle.putInt("to", 266);
    	bundle.putInt("DlgType", 256);
    	bundle.putInt("DlgAttri", 1);
    	bundle.putString("DlgTitleTxt", getString(R.string.str_global_tip));
    	bundle.putString("DlgContxtTxt", szContxt);
    	bundle.putString("DlgBtnOneTxt", getString(R.string.str_msg_dlg_btn_OK));

    	intent.putExtras(bundle);

    	if (null != msgDlg.m_instance) {
    		Log.i(TAG, "(null != msgDlg.m_instance)");
    		msgDlg.m_instance.finish();
    	}

    	if (bForResult) {
        	startActivityForResult(intent, 1298);
    	} else {
    		startActivity(intent);
    	}
	}

    /**
     * show confirm dialog
     * @param szContxt dialog content string
     */
    public void showConfirmDlg(String szContxt)
    {
    	// Sends a different DlgType with two buttons, OK on the left and cancel on the right. It
    	// is always started for a result, so the choice arrives in onActivityResult under request
    	// code 1296.
    	Intent intent = new Intent(AppBaseFragmentActivity.this, msgDlg.class);
    	Bundle bundle = new Bundle();

    	bundle.putInt("from", 11);
    	bundle.putInt("to", 266);
    	bundle.putInt("DlgType", 257);
    	bundle.putInt("DlgAttri", 1);
    	bundle.putString("DlgTitleTxt", getString(R.string.str_global_tip));
    	bundle.putString("DlgContxtTxt", szContxt);
    	bundle.putString("DlgBtnLeftTxt", getString(R.string.str_msg_dlg_btn_OK));
    	bundle.putString("DlgBtnRightTxt", getString(R.string.str_msg_dlg_btn_cancel));

    	intent.putExtras(bundle);
    	if (null != msgDlg.m_instance) {
    		Log.i(TAG, "(null != msgDlg.m_instance)");
    		msgDlg.m_instance.finish();
    	}
    	startActivityForResult(intent, 1296);
    }

    /**
     * get information dialog
     * @param context android.content.Context
     * @param resId dialog message string resource id
     * @param nbTxtResId neutral button text string resource id
     * @param neutralButtonListener neutral button listener
     * @return new dialog
     */
    public static AlertDialog getInfoDialog(Context context, int resId, int nbTxtResId, DialogInterface.OnClickListener neutralButtonListener) {

        // Being static, it uses the given context rather than this activity, and it returns the
        // dialog without showing it, leaving show to the caller.
        AlertDialog.Builder dlgBlder 	= new AlertDialog.Builder(context);
        AlertDialog 		dlg 		= null;

        dlgBlder.setMessage(resId);
        dlgBlder.setTitle(R.string.str_global_tip);
        dlgBlder.setNeutralButton(nbTxtResId, neutralButtonListener);

        dlg = dlgBlder.create();

        return dlg;
    }


    public void loadingDialogShow(String szMsg, boolean bCancelable) {

    	// The existing dialog object is reused, so each call overwrites its text and cancelable
    	// flag. A cancel listener set by the three-argument form stays on the dialog when this
    	// form is called later.
    	if (null == m_loadingDialog) {
    		m_loadingDialog = new CustomLoadingDialog(this);
    	}

    	m_loadingDialog.setLoadText(szMsg);
    	m_loadingDialog.setCancelable(bCancelable);
    	m_loadingDialog.show();
    }

    public void loadingDialogShow(String szMsg, boolean bCancelable, DialogInterface.OnCancelListener onCanceLst) {

    	if (null == m_loadingDialog) {
    		m_loadingDialog = new CustomLoadingDialog(this);
    	}

    	m_loadingDialog.setLoadText(szMsg);
    	m_loadingDialog.setCancelable(bCancelable);
    	m_loadingDialog.setOnCancelListener(onCanceLst);

    	m_loadingDialog.show();
    }

    public boolean loadingDialogInShowing() {


    	// Returns false when no dialog has been created or it has been dismissed.
    	return (null == m_loadingDialog)?false:m_loadingDialog.isShowing();
    }

    public void loadingDialogUpdate(String szMsg) {

    	// Does nothing when no loading dialog exists; it does not create or show one.
    	if (null != m_loadingDialog) {
    		m_loadingDialog.setLoadText(szMsg);
    	}
    }

    public void loadingDialogDismiss() {

    	if (null != m_loadingDialog) {
    		m_loadingDialog.dismiss();
    	}

    	// Dropping the reference makes the next loadingDialogShow build a fresh dialog.
    	m_loadingDialog = null;
    }

    /* Queries the package manager for all installed activities
     * that can receive shared plain text.
     * */
    public List<ResolveInfo> getShareApps() {

    	List<ResolveInfo> 	mApps 		= new ArrayList<ResolveInfo>();

    	// activities handling ACTION_SEND
    	Intent shareIntent = new Intent(Intent.ACTION_SEND, null);
    	// CATEGORY_DEFAULT mirrors how startActivity resolves implicit intents, so the list holds
    	// activities that accept an implicit plain-text share.
    	shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	shareIntent.setType("text/plain");  //input text

    	PackageManager shareMgr = getPackageManager();
    	mApps = shareMgr.queryIntentActivities(shareIntent, 0);

    	return mApps;
    }

    public List<AppInfo> getShareAppList() {

    	// Returns null, not an empty list, when the package manager or the query result is
    	// missing, so callers must check for null. An empty query gives an empty list.
    	List<AppInfo> 	 	appInfos 	= null;
    	List<ResolveInfo> 	mApps 		= null;

    	PackageManager shareMgr = getPackageManager();
    	if (null != shareMgr) {
    		mApps = getShareApps();
    	} else {
    		return appInfos;
    	}

		if (null != mApps) {
    		appInfos = new ArrayList<AppInfo>();
    	} else {
    		return appInfos;
    	}

    	for (ResolveInfo rInfo : mApps) {
    		// Each entry keeps the package and class name of the exact activity, together with its
    		// label and icon.
    		AppInfo appInfo = new AppInfo(
    				   rInfo.activityInfo.packageName,  //packageName
    				   rInfo.activityInfo.name,         //className
    		           rInfo.loadLabel(shareMgr).toString(),///< application name
    		           rInfo.loadIcon(shareMgr)         ///< application icon
    		           );

    		appInfos.add(appInfo);
    	} //for

    	return appInfos;
    }

	public String generateMapViewScreenShotName() {

		// Returns an empty string when external storage is unusable. Otherwise the path is the app
		// folder plus an image subfolder named by a string resource, which mkdir creates if it is
		// missing.
		String          szName = getAppSdCardDirAbsolutePath();
		Calendar        cale = Calendar.getInstance();

		if (!szName.equals("")) {
			szName += getString(R.string.str_playback_download_dir_name_img);
			szName += "/";

			File ssFile = new File(szName);
			ssFile.mkdir();

			// ZXW_IMG_20120215102455
			szName += "ZXW_IMG_";
			// Fixed-width, zero-padded fields make the names sort by time. Two calls within the
			// same second return the same name, so a later save overwrites the earlier file.
			szName += new DecimalFormat("0000").format(cale.get(Calendar.YEAR));
			// Calendar.MONTH counts from zero, so one is added; a picture taken on 15 February 2012
			// at 10:24:55 is named ZXW_IMG_20120215102455.png.
			szName += new DecimalFormat("00").format(cale.get(Calendar.MONTH) + 1);
			szName += new DecimalFormat("00").format(cale.get(Calendar.DAY_OF_MONTH));
			szName += new DecimalFormat("00").format(cale.get(Calendar.HOUR_OF_DAY));
			szName += new DecimalFormat("00").format(cale.get(Calendar.MINUTE));
			szName += new DecimalFormat("00").format(cale.get(Calendar.SECOND));
			szName += ".png";
		}

		return szName;
	}

	public boolean saveImg(Bitmap bmpImg, String szFileName) {

		File                    file = null;
		FileOutputStream        fOut = null;
		boolean                 bRet = false;


		// Returns false for a null bitmap or when the file cannot be opened, for example because
		// its folder is missing; the exception is only printed.
		if (null != bmpImg) {
			file = new File(szFileName);
		} else {
			return bRet;
		}

		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if (null == fOut) {
			return bRet;
		}

		// PNG is lossless, so compress ignores the quality value 90.
		if (bmpImg.compress(Bitmap.CompressFormat.PNG, 90, fOut)) {
			try {
				fOut.flush();
				fOut.close();
				bRet = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// After a failed compress or flush the stream is still closed here, so the file handle is
		// released, but the partly written file stays on disk.
		if (!bRet) {
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bRet;
	}

	public String generateKmlFileName() {

		// Unlike the image name, this places the file directly in the app folder, with no
		// subfolder; it is still an empty string when storage is unusable.
		String          szName = getAppSdCardDirAbsolutePath();
		Calendar        cale = Calendar.getInstance();

		if (!szName.equals("")) {

			File ssFile = new File(szName);
			ssFile.mkdir();

			// ZXW_KML_20120215102455
			szName += "ZXW_KML_";
			szName += new DecimalFormat("0000").format(cale.get(Calendar.YEAR));
			// Calendar.MONTH counts from zero, so one is added to give the calendar month,
			// e.g. February is written as 02.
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
	 * Overwrites any existing file and encodes text with the platform default charset. Failures
	 * are only printed, so the caller gets no signal, and a null szCxt throws a
	 * NullPointerException that is not caught.
	 */
	public void saveFile(String szFilePath, String szCxt) {

		FileOutputStream    outStream = null;
		File                kmlFile = null;

		kmlFile = new File(szFilePath);
		try {

			outStream = new FileOutputStream(kmlFile);
			outStream.write(szCxt.getBytes() );
			outStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Covers the case where write threw before the close in the try block; closing an
			// already closed FileOutputStream again has no effect.
			if (null != outStream) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return;
	}

	public void playAudio(String szAudioPath) {


		AudioManager    audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
		int             volume = audioMgr.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

		// Nothing is played when the notification stream is muted; each call releases the previous
		// player and replaces m_mp with a new one.
		if (0 != volume) {
			if (null != m_mp) {
				m_mp.release();
			}
			// MediaPlayer.create prepares the player synchronously and returns null when the path
			// cannot be played, so start runs only on success.
			m_mp = MediaPlayer.create(this, Uri.parse(szAudioPath) );
			if (m_mp != null) {
				m_mp.start();
			}
		}

		return;
	}


	/**
	 * Looks for the app's launcher label in the launcher favorites table; any matching row counts
	 * as an existing shortcut. Below SDK 8 the older launcher authority is queried, and a null
	 * cursor from a missing provider means false.
	 */
	public boolean hasShortcut2() {

		boolean result = false;
		String title = null;

		try {
			final PackageManager pm = getPackageManager();
			title = pm.getApplicationLabel(
					pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)).toString();
		} catch (Exception e) {

		}

		final String uriStr;
		if (Build.VERSION.SDK_INT < 8) {
			uriStr = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
		}

		final Uri CONTENT_URI = Uri.parse(uriStr);
		final Cursor c = getContentResolver().query(CONTENT_URI, null, "title=?",
				new String[] { title }, null);
		if (c != null && c.getCount() > 0) {
			result = true;
		}
		if (c != null) {
			c.close();
		}
		return result;
	}

	public void addShortcut2() {

		// Asks the launcher, by broadcast, to add a home-screen icon titled with the app label
		// that starts this package's launch intent.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		Intent shortcutIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		String title = null;
		try {
			final PackageManager pm = getPackageManager();
			title = pm.getApplicationLabel(
					pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)).toString();
		} catch (Exception e) {
		}

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,title);
		shortcut.putExtra("duplicate", false); // means will not repeat

		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
				this, R.drawable.ic_launcher);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		sendBroadcast(shortcut);
	}

	public void delShortcut2() {

		// The launcher identifies the shortcut by the same name and launch intent that
		// addShortcut2 supplies, so the two methods must build them alike.
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");

		String title = null;
		try {
			final PackageManager pm = getPackageManager();
			title = pm.getApplicationLabel(
					pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)).toString();
		} catch (Exception e) {

		}

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,title);

		Intent shortcutIntent = getPackageManager().getLaunchIntentForPackage(
				getPackageName());

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		sendBroadcast(shortcut);
	}

	public String getLang() {

		// Language code of the default locale at call time, such as "zh" or "en".
		return Locale.getDefault().getLanguage();
	}

	public boolean isChineseLang() {

		boolean bRet = false;
		String szLang = getLang();

		// Any casing of the "zh" prefix counts, so "zh" returns true and "en" returns false.
		if (szLang.startsWith("zh")) {
			bRet = true;
		} else if (szLang.startsWith("zH")) {
			bRet = true;
		} else if (szLang.startsWith("Zh")) {
			bRet = true;
		} else if (szLang.startsWith("ZH")) {
			bRet = true;
		}

		return bRet;
    }

	/**
	 * Returns the app folder on external storage, ending in a slash, or an empty string when
	 * storage is not mounted or the folder cannot be made. Callers test for the empty string
	 * before building paths, and mkdir creates only this one level.
	 */
	public String getAppSdCardDirAbsolutePath() {

		String szPath = "";

		if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) == true) {

            File sdCardDir = Environment.getExternalStorageDirectory();
            szPath = sdCardDir.getAbsolutePath();

            szPath += "/";
            szPath += "Keelin";
            szPath += "/";

            File ssFile = new File(szPath);

    		// An existing folder is accepted as it is; only a failed creation clears the path.
    		if (ssFile.exists() == false) {
    			if (ssFile.mkdir() == false) {
    				szPath = "";
    			}
    		}

        } else {
        	szPath = "";
        }

		return szPath;
	}
}
