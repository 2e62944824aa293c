// Stand-in for the Baidu map SDK: location part, LocationClient, reports the phone's last known Android position periodically.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * While started, every INTERVAL_MS (the first time right after start) it reads the last known
 * location of the application context's LocationManager: the GPS provider first (locType 61), else
 * the network provider (locType 161). With neither, or without the location permission, it reports
 * locType 62 (no fix) at (0, 0). Fixes go to the registered listeners on the main looper.
 * Coordinates are passed through as Android gives them (WGS-84); there is no conversion to BD-09.
 */
public class LocationClient {
	static final long INTERVAL_MS = 5000;
	private static final int TYPE_GPS = 61;
	private static final int TYPE_NETWORK = 161;
	private static final int TYPE_NO_FIX = 62;

	private final Context m_context;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> m_listeners = new ArrayList<BDLocationListener>();
	private boolean m_bStarted;

	private final Runnable m_tick = new Runnable() {
		@Override
		public void run() {
			if (!m_bStarted) {
				return;
			}
			BDLocation location = readFix();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(m_listeners)) {
				l.onReceiveLocation(location);
			}
			if (m_bStarted) {
				m_handler.postDelayed(this, INTERVAL_MS);
			}
		}
	};

	public LocationClient(Context context) {
		m_context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!m_listeners.contains(listener)) {
			m_listeners.add(listener);
		}
	}

	/** Starting twice keeps one schedule. */
	public void start() {
		if (m_bStarted) {
			return;
		}
		m_bStarted = true;
		m_handler.post(m_tick);
	}

	public void stop() {
		m_bStarted = false;
		m_handler.removeCallbacks(m_tick);
	}

	private BDLocation readFix() {
		BDLocation result = new BDLocation();
		result.setLocType(TYPE_NO_FIX);
		LocationManager lm = (LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return result;
		}
		Location fix = null;
		int type = TYPE_NO_FIX;
		try {
			fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			type = TYPE_GPS;
			if (fix == null) {
				fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				type = TYPE_NETWORK;
			}
		} catch (SecurityException e) {
			// No location permission: same as no fix.
			fix = null;
		}
		if (fix != null) {
			result.setLocType(type);
			result.setLatitude(fix.getLatitude());
			result.setLongitude(fix.getLongitude());
		}
		return result;
	}
}
