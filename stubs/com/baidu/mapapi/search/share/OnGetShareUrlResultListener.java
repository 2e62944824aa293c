// Stand-in for the Baidu map SDK: OnGetShareUrlResultListener, receives ShareUrlSearch results.
package com.baidu.mapapi.search.share;

public interface OnGetShareUrlResultListener {
	void onGetPoiDetailShareUrlResult(ShareUrlResult result);

	void onGetLocationShareUrlResult(ShareUrlResult result);

	void onGetRouteShareUrlResult(ShareUrlResult result);
}
