// Stand-in for the Android multidex support library: MultiDex.install, which has nothing to do here.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

	private MultiDex() {
	}

	/**
	 * Does nothing: on API 21+ the runtime (ART) loads every dex file of the APK itself.
	 */
	public static void install(Context context) {
	}
}
