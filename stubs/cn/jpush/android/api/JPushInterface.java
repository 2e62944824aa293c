// Stand-in for the JPush client SDK: JPushInterface; no push service runs, the alias, tags and push time set last are kept for tests.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Push messages only arrive when a test sends the app's receiver an intent with the action and
 * extra names below.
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
