// Stand-in for Google Maps (Play services): LatLng, an immutable point in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	/**
	 * The latitude is clamped to [-90, 90]; a longitude outside [-180, 180] is wrapped into
	 * [-180, 180).
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
		if (-180.0 <= longitude && longitude <= 180.0) {
			this.longitude = longitude;
		} else {
			this.longitude = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		}
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
