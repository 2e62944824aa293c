/*
 * Started service that mails a crash report: onStartCommand takes the text from the "crash.info"
 * extra, sends it through SendEmailToE2link with the app version in the subject, and stops itself
 * once the send reports a result, success or not.
 */
package com.obnotix;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.email.SendEmailToE2link;
import com.util.Tools;

import java.io.File;

public class SendMsgSevice extends Service {
	public static final String ACTION_CRASH = "com.obnotix.SendMsgSevice";
	private String content = "onStartCommand";

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		content = intent.getStringExtra("crash.info");
		SendEmailToE2link e2link = new SendEmailToE2link(this,
				"Crash from android app[ "+ getAppVersion()+ " ]", content);
		e2link.setResultListener(new SendEmailToE2link.OnEmailResultListener() {

			@Override
			public void onResult(boolean bRet) {
				stopSelf();
			}
		});
		e2link.start();
		// Not restarted if the system kills it before the mail is sent.
		return Service.START_NOT_STICKY;
	}

	private String getAppVersion() {
		String szVer = "";
		try {
			String szVersionCode = getApplication().getPackageManager().getPackageInfo(
				getApplication().getPackageName(), 0).versionName;
			betaVersion(szVersionCode);
			szVer = "V" + szVersionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Empty when the lookup fails, leaving the subject's brackets blank.
		return szVer;
	}

	private void betaVersion(String versionName){
		if (versionName.contains("Beta")){
			String src = Tools.getLogPath()+"crash/";
			File file = new File(src);
			if (!file.exists()){
				file.mkdirs();
			}
			// Only for Beta builds; the file is named by the current time in milliseconds.
			Tools.saveFile(src + System.currentTimeMillis(), content);
		}
	}
}
