// Stand-in for the Baidu map SDK: SDKInitializer, which only remembers the application context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context s_context;

	/** The stand-in needs no native library, key check or network: it only keeps the context. */
	public static void initialize(Context context) {
		s_context = context;
	}
}
