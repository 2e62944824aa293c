// Stand-in for the Baidu map SDK: ShareUrlSearch, builds a local geo: link instead of asking a short-link service.
package com.baidu.mapapi.search.share;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * No link service is reached. The link is a geo: URI made from the option:
 * "geo:lat,lng?q=lat,lng(name)" with six decimals and the name URI-encoded (left out when null).
 * The result is posted to the main looper.
 */
public class ShareUrlSearch {
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private OnGetShareUrlResultListener m_listener;

	private ShareUrlSearch() {
	}

	public static ShareUrlSearch newInstance() {
		return new ShareUrlSearch();
	}

	public void setOnGetShareUrlResultListener(OnGetShareUrlResultListener listener) {
		m_listener = listener;
	}

	public void requestLocationShareUrl(LocationShareURLOption option) {
		String point = String.format(Locale.US, "%.6f,%.6f", option.m_location.latitude, option.m_location.longitude);
		String url = "geo:" + point + "?q=" + point;
		if (option.m_szName != null) {
			url += "(" + Uri.encode(option.m_szName) + ")";
		}
		final ShareUrlResult result = new ShareUrlResult(url);
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				if (m_listener != null) {
					m_listener.onGetLocationShareUrlResult(result);
				}
			}
		});
	}
}
