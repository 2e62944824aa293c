// Stand-in for the JPush client SDK: JPushInterface; no push service runs: the alias, tags and push time set last are
// kept, and a notification handed to deliver() reaches the app only when it is addressed to the alias or tags.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Set;

/**
 * Push notifications arrive through deliver(), as the push service would hand them to the phone: shown in the
 * status bar and broadcast to the app's receivers with the action and extra names below.
 */
public class JPushInterface {

	// The manifest's receiver filter uses these action strings.
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.api.REGISTRATION_ID";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.api.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.api.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.api.NOTIFICATION_OPENED";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	/** An int extra. */
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static volatile String s_alias;
	private static volatile Set<String> s_tags;
	private static int s_lastId = 0;
	private static volatile Set<Integer> s_pushDays;
	private static volatile int s_pushStartHour, s_pushEndHour;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setLatestNotificationNumber(Context context, int maxNum) {
	}

	public static void resumePush(Context context) {
	}

	/** Keeps the weekdays (0 Sunday … 6 Saturday) and the hours in which notifications may arrive. */
	public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
		s_pushDays = weekDays;
		s_pushStartHour = startHour;
		s_pushEndHour = endHour;
	}

	/**
	 * Keeps alias and tags (either may be null) and reports success (0) to callback at once.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		s_alias = alias;
		s_tags = tags;
		if (null != callback) {
			callback.gotResult(0, alias, tags);
		}
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * The push service delivers a notification addressed to an alias or a tag. Unless that is the alias or one of
	 * the tags set last, it does not reach this phone (false). Else it gets a new id, shows in the status bar with
	 * the alert text, and the app's receivers get ACTION_NOTIFICATION_RECEIVED with the id, the alert and the
	 * extras (a JSON text); opening the notification sends them ACTION_NOTIFICATION_OPENED with the same.
	 */
	public static boolean deliver(Context context, String audience, String alert, String extras) {
		Set<String> tags = s_tags;
		if (null == audience || !(audience.equals(s_alias) || (null != tags && tags.contains(audience)))) {
			return false;
		}
		int id = ++s_lastId;
		Intent received = new Intent(ACTION_NOTIFICATION_RECEIVED).setPackage(context.getPackageName());
		received.putExtra(EXTRA_NOTIFICATION_ID, id).putExtra(EXTRA_ALERT, alert).putExtra(EXTRA_EXTRA, extras);
		Intent opened = new Intent(received).setAction(ACTION_NOTIFICATION_OPENED);
		Notification n = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(alert)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_IMMUTABLE))
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify("jpush", id, n);
		context.sendBroadcast(received);
		return true;
	}

	/** Test hook: the alias of the last setAliasAndTags, null before any. */
	public static String getAlias() {
		return s_alias;
	}

	/** Test hook: the tags of the last setAliasAndTags (null when it passed none). */
	public static Set<String> getTags() {
		return s_tags;
	}

	/** Test hook: the weekdays of the last setPushTime, null before any. */
	public static Set<Integer> getPushDays() {
		return s_pushDays;
	}

	/** Test hook: the first and the last hour of the last setPushTime. */
	public static int[] getPushHours() {
		return new int[] { s_pushStartHour, s_pushEndHour };
	}
}
