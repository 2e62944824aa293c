/*
 * Parses a geocoder JSON reply once, in the constructor, into string fields for status, location,
 * formatted address, business, city code and address parts, which the getters return. init first
 * sets each field to an empty string, so a null, empty or unparsable input leaves empty values
 * rather than null. Keys are read in a fixed order, and the first JSONException stops parsing.
 * Fields read before the failure keep their values, and the rest stay empty.
 */
package com.torravia;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduGeocoderJson {
	
	private final String TAG = "BaiduGeocoderJson";
	private String m_szJson = null;
	private String m_szStatus = null;
	private String m_szLng = null;
	private String m_szLat = null;
	private String m_szFormattedAddress = null;
	private String m_szBusiness = null;
	private String m_szaddressComponentStreet = null;
	private String m_szaddressComponentStreet_number = null;
	private String m_szaddressComponentProvince = null;
	private String m_szaddressComponentCity = null;
	private String m_szaddressComponentDistrict = null;
	private String m_szCityCode = null;
	
	public BaiduGeocoderJson(String szJson)
	{
		m_szJson = szJson;
		
		// Parsing happens here, so each getter reflects only the string given at construction.
		parser();
	}
	
	public boolean statusOk()
	{
		// Status is never null after parser runs. A missing or empty status makes this false, and
		// "ok" in any case makes it true.
		return m_szStatus.equalsIgnoreCase("OK");
	}
	
	public String lng()
	{
		return m_szLng;
	}
	
	public String lat()
	{
		return m_szLat;
	}
	
	public String formattedAddress()
	{
		return m_szFormattedAddress;
	}
	
	public String business()
	{
		return m_szBusiness;
	}
	
	public String addressComponentProvince()
	{
		return m_szaddressComponentProvince;
	}
	
	public String addressComponentCity()
	{
		return m_szaddressComponentCity;
	}
	
	public String addressComponentDistrict()
	{
		return m_szaddressComponentDistrict;
	}
	
	public String addressComponentStreet()
	{
		return m_szaddressComponentStreet;
	}
	
	public String addressComponentStreetNumber()
	{
		return m_szaddressComponentStreet_number;
	}

	public String cityCode()
	{
		return m_szCityCode;
	}
	
	public String context()
	{
		// Returns the raw input string unchanged, even if parsing failed.
		return m_szJson;
	}
	
	private void init()
	{
		m_szStatus = "";
		m_szLng = "";
		m_szLat = "";
		m_szFormattedAddress = "";
		m_szBusiness = "";
		m_szaddressComponentProvince = "";
		m_szaddressComponentCity = "";
		m_szaddressComponentDistrict = "";
		m_szaddressComponentStreet = "";
		m_szaddressComponentStreet_number = "";
		m_szCityCode = "";
	}

	@Override
	public String toString()
	{
		// Builds a JSON-like summary for logging; values are not quoted or escaped, so the output
		// is not meant to be parsed back.
		String szVal = "{";
		
		szVal += "status: " + m_szStatus + ", ";
		szVal += "result: {";
		szVal += "location: {lng: " + m_szLng + ", lat: " + m_szLat + "}, ";
		szVal += "formatted_address: " + m_szFormattedAddress + ", ";
		szVal += "business: " + m_szBusiness + ", ";
		szVal += "addressComponent: {province: " + m_szaddressComponentProvince + ", city: "
				+ m_szaddressComponentCity;
		szVal += ", district: " + m_szaddressComponentDistrict + ", street:"
				+ m_szaddressComponentStreet + ", street_number:"
				+ m_szaddressComponentStreet_number + "}, ";
		szVal += "cityCode: " + m_szCityCode;
		szVal += "}";
		
		return szVal;
	}
	
	private void parser()
	{
		init();
		
		JSONObject jsonobject = null;
		try {
			if(null == m_szJson)
			{
				Log.i(TAG, "(null == m_szJson)");
			}
			else if(0 == m_szJson.length())
			{
				Log.i(TAG, "(0 == m_szJson.length())");
			}
			else
			{
				// get status
				jsonobject = new JSONObject(m_szJson);
				// Status is read first, so it can be set even when the result block later throws.
				m_szStatus = jsonobject.getString("status");
				
				// get result
				JSONObject joResult = jsonobject.getJSONObject("result");
				if(null == joResult)
				{
					Log.i(TAG, "(null == result)");
				}
				else
				{
					m_szFormattedAddress = joResult.getString("formatted_address");
					m_szBusiness = joResult.getString("business");
					m_szCityCode = joResult.getString("cityCode");
					
					// get location
					JSONObject joLocation = joResult.getJSONObject("location");
					if(null == joLocation)
					{
						Log.i(TAG, "(null == location)");
					}
					else
					{
						m_szLng = joLocation.getString("lng");
						m_szLat = joLocation.getString("lat");
					}
					
					// get addressComponent
					JSONObject joAddressComponent = joResult.getJSONObject("addressComponent");
					if(null == joAddressComponent)
					{
						Log.i(TAG, "(null == addressComponent)");
					}
					else
					{
						m_szaddressComponentProvince = joAddressComponent.getString("province");
						m_szaddressComponentCity = joAddressComponent.getString("city");
						m_szaddressComponentDistrict = joAddressComponent.getString("district");
						m_szaddressComponentStreet = joAddressComponent.getString("street");
						m_szaddressComponentStreet_number = joAddressComponent.getString("street_number");
					}
				}
			}
		} catch (JSONException e) {
			// The exception is only printed; construction still succeeds, with partly or wholly
			// empty fields.
			e.printStackTrace();
		}
	}
}
