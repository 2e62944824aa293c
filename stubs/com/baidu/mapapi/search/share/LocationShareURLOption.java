// Stand-in for the Baidu map SDK: LocationShareURLOption, the place to make a share link for.
package com.baidu.mapapi.search.share;

import com.baidu.mapapi.model.LatLng;

public class LocationShareURLOption {
	LatLng m_location;
	String m_szSnippet;
	String m_szName;

	public LocationShareURLOption() {
	}

	public LocationShareURLOption location(LatLng location) {
		m_location = location;
		return this;
	}

	public LocationShareURLOption snippet(String snippet) {
		m_szSnippet = snippet;
		return this;
	}

	public LocationShareURLOption name(String name) {
		m_szName = name;
		return this;
	}
}
