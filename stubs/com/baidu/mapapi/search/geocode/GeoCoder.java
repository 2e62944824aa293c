// Stand-in for the Baidu map SDK: GeoCoder, an offline reverse geocoder whose address is the coordinates themselves
// and whose places nearby are those of a list that a test or the start class fills.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * There is no geocoding service here. A reverse lookup answers NO_ERROR with the address
 * "lat, lng" (six decimals), the known places within 1 km nearest first, an empty address component and an
 * empty business circle.
 * As with a real lookup, the answer is posted to the main looper and reaches the listener later.
 */
public class GeoCoder {
	/** The places that lookups know, in no order. */
	public static final List<PoiInfo> PLACES = new ArrayList<PoiInfo>();
	/** A lookup names the places within about 1 km (in degrees of latitude). */
	private static final double NEARBY = 1000 / 111320.0;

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
		final LatLng location = option.m_location;
		List<PoiInfo> nearby = new ArrayList<PoiInfo>();
		for (PoiInfo place : PLACES)
			if (squaredDistance(location, place.location) < NEARBY * NEARBY)
				nearby.add(place);
		Collections.sort(nearby, new Comparator<PoiInfo>() {
			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(squaredDistance(location, a.location), squaredDistance(location, b.location));
			}
		});
		String address = String.format(Locale.US, "%.6f, %.6f", location.latitude, location.longitude);
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR,
				address, nearby, location, new ReverseGeoCodeResult.AddressComponent(), "");
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				if (m_listener != null) {
					m_listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	/** Enough to rank places: degrees of longitude shrink with the cosine of the latitude. */
	private static double squaredDistance(LatLng a, LatLng b) {
		double dx = (a.longitude - b.longitude) * Math.cos(Math.toRadians(a.latitude)), dy = a.latitude - b.latitude;
		return dx * dx + dy * dy;
	}

	/** Drops the listener and any answer not yet delivered. */
	public void destroy() {
		m_listener = null;
		m_handler.removeCallbacksAndMessages(null);
	}
}
