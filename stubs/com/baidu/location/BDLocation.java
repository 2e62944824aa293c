// Stand-in for the Baidu map SDK: location part, BDLocation, one position fix and its type.
package com.baidu.location;

/**
 * locType: 61 satellite (GPS) fix, 161 network fix, 62 no fix.
 */
public class BDLocation {
	private int m_iLocType;
	private double m_dLatitude;
	private double m_dLongitude;

	public BDLocation() {
	}

	public int getLocType() {
		return m_iLocType;
	}

	public void setLocType(int locType) {
		m_iLocType = locType;
	}

	public double getLatitude() {
		return m_dLatitude;
	}

	public void setLatitude(double latitude) {
		m_dLatitude = latitude;
	}

	public double getLongitude() {
		return m_dLongitude;
	}

	public void setLongitude(double longitude) {
		m_dLongitude = longitude;
	}
}
