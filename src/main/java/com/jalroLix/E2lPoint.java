/*
 * Holds a latitude/longitude pair in degrees and converts it to the Baidu or Google LatLng type.
 * It also formats the pair as text to eleven decimal places.
 */
package com.jalroLix;

import com.baidu.mapapi.model.LatLng;

import java.text.DecimalFormat;

public class E2lPoint
{	
	public E2lPoint(double lat, double lng)
	{
		m_dLat = lat;
		m_dLng = lng;
	}	
	public double m_dLat;
	public double m_dLng;

	public LatLng point4Baidu()//BD坐标
	{
		return (new LatLng(m_dLat, m_dLng));
	}
	public com.google.android.gms.maps.model.LatLng point4Google()//GG坐标
	{
		return (new com.google.android.gms.maps.model.LatLng(m_dLat, m_dLng));
	}
	@Override
	public String toString()
	{
		String szVal = "";
		szVal += "{";
		// Two points give equal strings only when both coordinates agree to eleven decimal places;
		// LatLngToPosition compares points this way.
		szVal += "lat: " + new DecimalFormat("0.00000000000").format(m_dLat) + ", ";
		szVal += "lng: " + new DecimalFormat("0.00000000000").format(m_dLng);
		szVal += "}";
		return szVal;
	}
}
