// Stand-in for the Baidu map SDK: ShareUrlResult, a share link.
package com.baidu.mapapi.search.share;

public class ShareUrlResult {
	private final String m_szUrl;

	ShareUrlResult(String url) {
		m_szUrl = url;
	}

	public String getUrl() {
		return m_szUrl;
	}
}
