package com.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ixdevel.tracker.AppMain;
import com.ixdevel.tracker.AppUpdate;
import com.ixdevel.tracker.R;

/**
 * Compares the apk block of the login reply (AppMain's AppVerInfo) with the installed package,
 * reports the outcome through OnVersionUpdate.hasNew and, when there is a newer version, offers to
 * start AppUpdate, which downloads url, checks checksum and installs it.
 */
public class AppUpdateTool {
	private static final String TAG = "AppUpdateTool";

	public interface OnVersionUpdate {
		void hasNew(boolean bHasNew);
	}

	/**
	 * The main screen checks after every device-list load, so there the offer is made once per
	 * new version code per process. Any other screen checks because the user asked, and always
	 * gets the offer.
	 */
	private static String s_szOfferedOnMain = null;

	private Activity m_act = null;
	private OnVersionUpdate m_listener = null;

	public AppUpdateTool(Activity act) {
		m_act = act;
	}

	public void setUpdate(OnVersionUpdate listener) {
		m_listener = listener;
	}

	/**
	 * Runs on the calling (UI) thread: hasNew is called before this returns.
	 */
	public void startUpdate() {
		AppVerInfo info = (null == AppMain.m_instance) ? null : AppMain.m_instance.getAppVerInfo();
		boolean bHasNew = isNewVersion(info);
		Log.i(TAG, "startUpdate() hasNew = " + bHasNew + ", " + info);

		if (null != m_listener) {
			m_listener.hasNew(bHasNew);
		}

		if (bHasNew) {
			if (m_act == AppMain.m_instance) {
				if (info.versionCode().equals(s_szOfferedOnMain))
					return;
				s_szOfferedOnMain = info.versionCode();
			}
			offerUpdate(info);
		}
	}

	/**
	 * Newer means: the reply names a download url and a versionCode above the installed one.
	 */
	private boolean isNewVersion(AppVerInfo info) {
		if (null == info || null == m_act)
			return false;
		if (null == info.url() || 0 == info.url().length())
			return false;

		int iNewCode;
		try {
			iNewCode = Integer.parseInt(info.versionCode().trim());
		} catch (NumberFormatException e) {
			return false;
		}

		int iCurCode;
		try {
			iCurCode = m_act.getPackageManager().getPackageInfo(m_act.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return iNewCode > iCurCode;
	}

	private void offerUpdate(AppVerInfo info) {
		if (m_act.isFinishing())
			return;
		new AlertDialog.Builder(m_act)
				.setTitle(R.string.tips_title)
				.setMessage(m_act.getString(R.string.str_app_update_new_version, info.versionName()))
				.setPositiveButton(R.string.str_app_update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toAppUpdate();
					}
				})
				.setNegativeButton(R.string.str_msg_dlg_btn_cancel, null)
				.show();
	}

	/**
	 * AppUpdate takes everything it needs from AppMain.m_instance.getAppVerInfo().
	 */
	private void toAppUpdate() {
		Intent intent = new Intent(m_act, AppUpdate.class);
		m_act.startActivity(intent);
		m_act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
