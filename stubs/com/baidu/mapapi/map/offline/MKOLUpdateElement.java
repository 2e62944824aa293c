// Stand-in for the Baidu map SDK: MKOLUpdateElement, the local state of one city's offline map.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
	public int cityID;
	public String cityName;
	/** Download progress in percent. */
	public int ratio;
	/** Size on the server, in bytes. */
	public int serversize;
	/** Size downloaded so far, in bytes. */
	public int size;
	/** 1 downloading, 2 waiting, 3 suspended, 4 stored. */
	public int status;
	/** True when the server has a newer package. */
	public boolean update;
}
