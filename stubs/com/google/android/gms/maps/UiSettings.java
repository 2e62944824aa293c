// Stand-in for Google Maps (Play services): UiSettings; the stand-in map draws no zoom controls.
package com.google.android.gms.maps;

public final class UiSettings {

	UiSettings() {
	}

	/**
	 * Nothing to switch: the stand-in map view has no built-in zoom controls.
	 */
	public void setZoomControlsEnabled(boolean enabled) {
	}
}
