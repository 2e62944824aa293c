// Stand-in for the Baidu map SDK: GeoCoder, an offline reverse geocoder whose address is the coordinates themselves.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Locale;

/**
 * There is no geocoding service here. A reverse lookup answers NO_ERROR with the address
 * "lat, lng" (six decimals), no POI, an empty address component and an empty business circle.
 * As with a real lookup, the answer is posted to the main looper and reaches the listener later.
 */
public class GeoCoder {
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener m_listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		m_listener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		LatLng location = option.m_location;
		String address = String.format(Locale.US, "%.6f, %.6f", location.latitude, location.longitude);
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR,
				address, new ArrayList<PoiInfo>(), location, new ReverseGeoCodeResult.AddressComponent(), "");
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				if (m_listener != null) {
					m_listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	/** Drops the listener and any answer not yet delivered. */
	public void destroy() {
		m_listener = null;
		m_handler.removeCallbacksAndMessages(null);
	}
}
