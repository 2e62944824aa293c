// Stand-in for the Baidu map SDK: MKOLSearchRecord, one city (or province with child cities) of the offline-map catalogue.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	/** Package size in bytes. */
	public int size;
	/** Null for a city without children. */
	public ArrayList<MKOLSearchRecord> childCities;
}
