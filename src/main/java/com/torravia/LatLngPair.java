/*
 * Holds one latitude/longitude point as two strings; latDouble and lngDouble parse those strings
 * on every call.
 */
package com.torravia;

public class LatLngPair {
	/**
	 * With these empty defaults, latDouble and lngDouble throw NumberFormatException.
	 */
	private String m_szLat = "";
	private String m_szLng = "";

	public LatLngPair() {
		super();
	}

	public LatLngPair(String szLat, String szLng) {
		super();
		this.m_szLat = szLat;
		this.m_szLng = szLng;
	}
	
	public LatLngPair(double dLat, double dLng) {
		super();
		this.m_szLat = "" + dLat;
		this.m_szLng = "" + dLng;
	}

	public String lat() {
		return m_szLat;
	}

	public String lng() {
		return m_szLng;
	}

	public double latDouble() {
		return Double.parseDouble(m_szLat);
	}

	public double lngDouble() {
		return Double.parseDouble(m_szLng);
	}
}
