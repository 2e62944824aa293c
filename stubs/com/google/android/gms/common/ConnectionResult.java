// Stand-in for Google Play services: ConnectionResult, the status codes of the availability check.
package com.google.android.gms.common;

public final class ConnectionResult {

	public static final int SUCCESS = 0;
	/** Returned by the stand-in availability check when a test switches Play services off. */
	public static final int SERVICE_MISSING = 1;

	private ConnectionResult() {
	}
}
