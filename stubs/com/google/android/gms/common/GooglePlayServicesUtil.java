// Stand-in for Google Play services: GooglePlayServicesUtil, the availability check (switchable by tests).
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	/**
	 * Available by default, because the stand-in Google map works without Play services.
	 */
	private static volatile boolean s_available = true;

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return s_available ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
	}

	/**
	 * Test hook: chooses what isGooglePlayServicesAvailable answers from now on.
	 */
	public static void setAvailable(boolean available) {
		s_available = available;
	}
}
