/*
 * Helpers around the Google Maps LatLng type and Android's platform Geocoder. They convert tracker
 * and trackerMonitor objects to LatLng, look up addresses near a point, log Address fields, and
 * measure distance with Location.distanceBetween. parserGeocoder only logs each address through
 * printfAddress and returns an empty string. The only state is the Context that the Geocoder
 * needs.
 */
package com.jalroLix;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.util.tracker;
import com.util.trackerMonitor;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class googleConvertData 
{
	private static final String TAG = "googleConvertData";
	public static final int GEO_MAX_RESULTS = 5;
	
	private static final double MAX_RADIUS = 6378245.0;
	private static final double MIN_RADIUS = 6356752.3142;
	private static final double DOUBLE_ZERO = 0.00000000001;

	private Context m_context = null;
	public googleConvertData(Context cxt)
	{
		m_context = cxt;
	}
	
	/**
	 * Returns null for a null monitor; otherwise the monitor's float coordinates are used.
	 */
	public LatLng tM2googleLatLng(trackerMonitor t)
	{
		LatLng data = null;
		if(t != null)
		{
			data = new LatLng(t.gLatF(), t.gLngF());
		}
		return  (data);
	}
	/**
	 * Also returns null when the tracker reports itself invalid.
	 */
	public LatLng tR2googleLatLng(tracker t)
	{
		LatLng data = null;
		if(t != null && !t.isInvalid())
		{
			data = new LatLng(t.gLatF(), t.gLngF());
		}
		
		return  (data);
	}
	/**
	 * The lookup runs synchronously on the calling thread. If it throws IOException, the error is
	 * logged and null is returned.
	 */
	public List<android.location.Address> getAddress(
			com.google.android.gms.maps.model.LatLng locate,
			Locale locale,
			int maxResults)
	{
		List<android.location.Address> data = null;
		Geocoder myLocation = new Geocoder(m_context, locale);
		Log.i(TAG, "getAddress(" + locate + ", " + locale + ")");
		
		try 
		{
			data = myLocation.getFromLocation(locate.latitude, locate.longitude, maxResults);
			Log.i(TAG, "getAddress(" + locate + ") -> " + data.size());
		} 
		catch (IOException e) 
		{
			Log.i(TAG, "getAddress() -> " + e.getMessage());
			e.printStackTrace();
		}
		return (data);
	}
	public void printfAddress(Address address)
	{
		int nIndex = 0;		
		// Android reports -1 here for an address with no lines, in which case the loop below logs
		// nothing.
		int nMaxLine = address.getMaxAddressLineIndex();
		Log.i(TAG, "getMaxAddressLineIndex() = " + nMaxLine);
		
		for(nIndex = 0; nIndex <= nMaxLine; nIndex++)
		{
			Log.i(TAG, "LineIndex(" + nIndex + ") = " + address.getAddressLine(nIndex));
		}
		Log.i(TAG, "getAdminArea() = " + address.getAdminArea());
		Log.i(TAG, "getCountryCode() = " + address.getCountryCode());
		Log.i(TAG, "getCountryName() = " + address.getCountryName());
		Log.i(TAG, "getCountryCode() = " + address.getCountryCode());
		Log.i(TAG, "getExtras() = " + address.getExtras());
		Log.i(TAG, "getFeatureName() = " + address.getFeatureName());
		Log.i(TAG, "getLatitude() = " + address.getLatitude());
		Log.i(TAG, "getLongitude() = " + address.getLongitude());
		Log.i(TAG, "getLocale() = " + address.getLocale());
		Log.i(TAG, "getLocality() = " + address.getLocality());
		Log.i(TAG, "getPhone() = " + address.getPhone());
		Log.i(TAG, "getPostalCode() = " + address.getPostalCode());
		Log.i(TAG, "getPremises() = " + address.getPremises());
		Log.i(TAG, "getSubAdminArea() = " + address.getSubAdminArea());
		Log.i(TAG, "getSubLocality() = " + address.getSubLocality());
		Log.i(TAG, "getSubThoroughfare() = " + address.getSubThoroughfare());
		Log.i(TAG, "getThoroughfare() = " + address.getThoroughfare());
		Log.i(TAG, "getUrl() = " + address.getUrl());
		Log.i(TAG, "toString() = " + address.toString());
	}
	/**
	 * Logs each address in list order and returns the empty string; result must not be null
	 * because its size is read first.
	 */
	public String parserGeocoder(com.google.android.gms.maps.model.LatLng locate, List<android.location.Address> result)
	{
		String data = "";
		Log.i(TAG, "parserGeocoder(" + result.size() + ")");
		int nIndex = 0;
		for(nIndex = 0; nIndex < result.size(); nIndex++)
		{
			printfAddress(result.get(nIndex));
		}
		
		return (data);
	}
	/**
	 * distanceBetween writes the distance in metres to results[0] (and bearings to the other
	 * slots). The cast truncates toward zero, e.g. 1234.9 becomes 1234.
	 */
	public int getDistance(com.google.android.gms.maps.model.LatLng locateSrc, com.google.android.gms.maps.model.LatLng locateDst)
	{
		int nDistance = 0;
		float[] results = new float[3];
		
		Location.distanceBetween(locateSrc.latitude, locateSrc.longitude, 
				locateDst.latitude, locateDst.longitude, results);
		
		nDistance = (int)results[0];
		return (nDistance);
	}
}
