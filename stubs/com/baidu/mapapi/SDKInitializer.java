// Stand-in for the Baidu map SDK: SDKInitializer, which remembers the application context and starts the offline maps anew.
package com.baidu.mapapi;

import android.content.Context;

import com.baidu.mapapi.map.offline.MKOfflineMap;

public class SDKInitializer {
	private static Context s_context;

	/** The stand-in needs no native library, key check or network: it keeps the context; a new app has no offline maps. */
	public static void initialize(Context context) {
		s_context = context;
		MKOfflineMap.resetStore();
	}
}
