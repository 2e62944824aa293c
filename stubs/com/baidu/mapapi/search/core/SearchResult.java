// Stand-in for the Baidu map SDK: SearchResult, the base of search results with their error code.
package com.baidu.mapapi.search.core;

public class SearchResult {
	public ERRORNO error;

	public enum ERRORNO {
		NO_ERROR
	}
}
