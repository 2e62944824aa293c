package com.http;

import android.os.Bundle;
import android.util.Log;

/**
 * Bundle and log helpers for the Qyj request threads.
 */
public class QyjUtils {

	/**
	 * A new Bundle holding the one string.
	 */
	public static Bundle getStringAsABundle(String key, String val) {
		return getStringAsABundle(null, key, val);
	}

	/**
	 * Adds the string to b (a new Bundle when b is null) and returns it. A key already present is
	 * overwritten.
	 */
	public static Bundle getStringAsABundle(Bundle b, String key, String val) {
		Bundle bundle = (null == b) ? new Bundle() : b;
		bundle.putString(key, val);
		return bundle;
	}

	/**
	 * The string under key, or null when b is null or has no such string.
	 */
	public static String getStringFromABundle(Bundle b, String key) {
		return (null == b) ? null : b.getString(key);
	}

	public static void logPrintMessage(String tag, String msg) {
		Log.i(tag, "" + msg);
	}
}
