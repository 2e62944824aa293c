package com.obnotix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches uncaught exceptions of every thread. It writes the device and app data and the stack
 * trace into one text, hands that to SendMsgSevice (action com.obnotix.SendMsgSevice, extra
 * "crash.info"), which mails it, and then passes the exception on to the handler that was the
 * default before init, so the usual crash handling still ends the process. A start command that
 * the dying process can no longer run is delivered when the system restarts the service.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	public static final String EXTRA_CRASH_INFO = "crash.info";

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context m_context = null;
	private Thread.UncaughtExceptionHandler m_defaultHandler = null;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Installs this handler as the default one. A second call keeps the handler saved by the
	 * first, so the chain never points at itself.
	 */
	public void init(Context context) {
		m_context = context.getApplicationContext();
		Thread.UncaughtExceptionHandler cur = Thread.getDefaultUncaughtExceptionHandler();
		if (cur != this) {
			m_defaultHandler = cur;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			String szInfo = collectInfo(thread, ex);
			Log.e(TAG, szInfo);
			sendCrashInfo(szInfo);
		} catch (Throwable t) {
			// The report must never stop the crash from reaching the previous handler.
			Log.e(TAG, "crash report failed", t);
		}

		if (null != m_defaultHandler) {
			m_defaultHandler.uncaughtException(thread, ex);
		} else {
			// No handler before this one (a plain Java runtime, where a device always has one): the
			// thread ends with its trace printed, as the runtime itself would do.
			System.err.print("Exception in thread \"" + thread.getName() + "\" ");
			ex.printStackTrace();
		}
	}

	private void sendCrashInfo(String szInfo) {
		if (null == m_context)
			return;
		Intent intent = new Intent(SendMsgSevice.ACTION_CRASH);
		intent.setPackage(m_context.getPackageName());
		intent.putExtra(EXTRA_CRASH_INFO, szInfo);
		m_context.startService(intent);
	}

	/**
	 * App version, device data, time, thread and the full stack trace (with causes), as HTML for
	 * the crash mail.
	 */
	String collectInfo(Thread thread, Throwable ex) {
		StringBuilder sb = new StringBuilder();
		if (null != m_context) {
			sb.append("package = ").append(m_context.getPackageName()).append("<br>\n");
			try {
				PackageInfo pi = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0);
				sb.append("versionName = ").append(pi.versionName).append("<br>\n");
				sb.append("versionCode = ").append(pi.versionCode).append("<br>\n");
			} catch (PackageManager.NameNotFoundException e) {
				sb.append("versionName = ?<br>\n");
			}
		}
		sb.append("time = ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date())).append("<br>\n");
		sb.append("manufacturer = ").append(Build.MANUFACTURER).append("<br>\n");
		sb.append("brand = ").append(Build.BRAND).append("<br>\n");
		sb.append("model = ").append(Build.MODEL).append("<br>\n");
		sb.append("device = ").append(Build.DEVICE).append("<br>\n");
		sb.append("product = ").append(Build.PRODUCT).append("<br>\n");
		sb.append("fingerprint = ").append(Build.FINGERPRINT).append("<br>\n");
		sb.append("android = ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")<br>\n");
		sb.append("language = ").append(Locale.getDefault().toString()).append("<br>\n");
		sb.append("thread = ").append(null == thread ? "?" : thread.getName()).append("<br>\n");

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		if (null != ex)
			ex.printStackTrace(pw);
		pw.flush();
		// The mail is HTML: frames such as "<init>" must stay text.
		String szTrace = sw.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		sb.append("<pre>\n").append(szTrace).append("</pre>\n");
		return sb.toString();
	}
}
