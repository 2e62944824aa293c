// Stand-in for the Baidu map SDK: GeoCodeResult, the result of an address-to-point lookup (never made here).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
