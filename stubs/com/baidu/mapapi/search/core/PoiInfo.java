// Stand-in for the Baidu map SDK: PoiInfo, a point of interest in a search result.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public String name;
	public LatLng location;
	public String address;
	public String city;
	public boolean hasCaterDetails;
	public boolean isPano;
	public String phoneNum;
	public String postCode;
	public int type;
	public String uid;
}
