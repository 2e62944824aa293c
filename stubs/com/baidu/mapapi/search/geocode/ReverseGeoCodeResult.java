// Stand-in for the Baidu map SDK: ReverseGeoCodeResult, the address found for a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
	private final String m_szAddress;
	private final List<PoiInfo> m_poiList;
	private final LatLng m_location;
	private final AddressComponent m_addressDetail;
	private final String m_szBusinessCircle;

	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;
		public String streetNumber;
	}

	ReverseGeoCodeResult(ERRORNO error, String address, List<PoiInfo> poiList, LatLng location,
			AddressComponent addressDetail, String businessCircle) {
		this.error = error;
		m_szAddress = address;
		m_poiList = poiList;
		m_location = location;
		m_addressDetail = addressDetail;
		m_szBusinessCircle = businessCircle;
	}

	public String getAddress() {
		return m_szAddress;
	}

	public List<PoiInfo> getPoiList() {
		return m_poiList;
	}

	public LatLng getLocation() {
		return m_location;
	}

	public AddressComponent getAddressDetail() {
		return m_addressDetail;
	}

	public String getBusinessCircle() {
		return m_szBusinessCircle;
	}
}
