// Stand-in for the Baidu map SDK: MKOfflineMap, offline city maps from a small catalogue that stands for the map server; downloads run on the main looper.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The catalogue (provinces with their cities, the hot cities, each package's size and version) stands for
 * the map server; publishUpdate() gives a city a newer package there. The cities that the phone stored are
 * kept for the whole app, as files would be, whichever instance started them: start() queues a city
 * (status 2), the download takes a tenth of the package every STEP_MS on the main looper (status 1, with
 * ratio and size) and ends stored (status 4). A stored city whose package on the server is newer is
 * reported with update true. The listener of the last init() hears each step.
 */
public class MKOfflineMap {
	/** Listener type of a download step; its state is the city's id. */
	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	public static final int STATUS_DOWNLOADING = 1, STATUS_WAITING = 2, STATUS_FINISHED = 4;
	public static final long STEP_MS = 500;

	private static final ArrayList<MKOLSearchRecord> CATALOGUE = new ArrayList<MKOLSearchRecord>();
	private static final int[] HOT = { 101, 102, 301, 302 };

	static {
		CATALOGUE.add(city(101, "Beijing", 42));
		CATALOGUE.add(province(300, "Guangdong", city(301, "Guangzhou", 31), city(302, "Shenzhen", 27), city(303, "Zhuhai", 9)));
		CATALOGUE.add(city(102, "Shanghai", 38));
		CATALOGUE.add(province(400, "Zhejiang", city(401, "Hangzhou", 25), city(402, "Ningbo", 14)));
	}

	private static final Map<Integer, Integer> s_serverVersion = new HashMap<Integer, Integer>();
	private static final ArrayList<MKOLUpdateElement> s_stored = new ArrayList<MKOLUpdateElement>();
	private static final Map<Integer, Integer> s_storedVersion = new HashMap<Integer, Integer>();
	private static MKOfflineMapListener s_listener;
	private static Handler s_handler;

	private static MKOLSearchRecord city(int id, String name, int megabytes) {
		MKOLSearchRecord r = new MKOLSearchRecord();
		r.cityID = id;
		r.cityName = name;
		r.size = megabytes * 1024 * 1024;
		return r;
	}

	private static MKOLSearchRecord province(int id, String name, MKOLSearchRecord... cities) {
		MKOLSearchRecord r = city(id, name, 0);
		r.childCities = new ArrayList<MKOLSearchRecord>();
		for (MKOLSearchRecord c : cities) {
			r.childCities.add(c);
			r.size += c.size;
		}
		return r;
	}

	/** The cities of the catalogue: those of the provinces and those with no province. */
	private static ArrayList<MKOLSearchRecord> cities() {
		ArrayList<MKOLSearchRecord> cities = new ArrayList<MKOLSearchRecord>();
		for (MKOLSearchRecord p : CATALOGUE) {
			cities.addAll(p.childCities != null ? p.childCities : Arrays.asList(p));
		}
		return cities;
	}

	private static MKOLSearchRecord record(int cityID) {
		for (MKOLSearchRecord c : cities()) {
			if (c.cityID == cityID) {
				return c;
			}
		}
		return null;
	}

	/** A new app (a new device under the tests) has no stored city and the server its first packages. */
	public static synchronized void resetStore() {
		s_serverVersion.clear();
		s_stored.clear();
		s_storedVersion.clear();
		s_listener = null;
		s_handler = null;
	}

	/** The map server publishes a newer package of the city of this name. */
	public static synchronized void publishUpdate(String cityName) {
		for (MKOLSearchRecord c : cities()) {
			if (c.cityName.equals(cityName)) {
				s_serverVersion.put(c.cityID, version(c.cityID) + 1);
			}
		}
	}

	private static int version(int cityID) {
		Integer v = s_serverVersion.get(cityID);
		return v == null ? 1 : v;
	}

	public MKOfflineMap() {
	}

	public void init(MKOfflineMapListener listener) {
		synchronized (MKOfflineMap.class) {
			s_listener = listener;
		}
	}

	/** The stored cities are already known; there is nothing else to import. */
	public void importOfflineData(boolean restart) {
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		return new ArrayList<MKOLSearchRecord>(CATALOGUE);
	}

	public ArrayList<MKOLSearchRecord> getHotCityList() {
		ArrayList<MKOLSearchRecord> hot = new ArrayList<MKOLSearchRecord>();
		for (int id : HOT) {
			hot.add(record(id));
		}
		return hot;
	}

	/** Copies of the stored and queued cities, or null when there is none. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		synchronized (MKOfflineMap.class) {
			if (s_stored.isEmpty()) {
				return null;
			}
			ArrayList<MKOLUpdateElement> copies = new ArrayList<MKOLUpdateElement>();
			for (MKOLUpdateElement e : s_stored) {
				MKOLUpdateElement c = new MKOLUpdateElement();
				c.cityID = e.cityID;
				c.cityName = e.cityName;
				c.ratio = e.ratio;
				c.serversize = e.serversize;
				c.size = e.size;
				c.status = e.status;
				c.update = updatable(e);
				copies.add(c);
			}
			return copies;
		}
	}

	/**
	 * Queues the download of a city of the catalogue; a stored city is downloaded again only when the
	 * server has a newer package. False when nothing is queued.
	 */
	public boolean start(int cityID) {
		synchronized (MKOfflineMap.class) {
			MKOLSearchRecord r = record(cityID);
			MKOLUpdateElement e = find(cityID);
			if (r == null || (e != null && !updatable(e))) {
				return false;
			}
			if (e == null) {
				e = new MKOLUpdateElement();
				e.cityID = cityID;
				e.cityName = r.cityName;
				s_stored.add(e);
			}
			e.serversize = r.size;
			e.size = 0;
			e.ratio = 0;
			e.status = STATUS_WAITING;
			if (s_handler == null) {
				s_handler = new Handler(Looper.getMainLooper());
			}
			s_handler.post(STEP);
			return true;
		}
	}

	/** Forgets a stored or queued city; false if there is none. */
	public boolean remove(int cityID) {
		synchronized (MKOfflineMap.class) {
			return s_stored.remove(find(cityID));
		}
	}

	/** A stored city whose package on the server is newer. */
	private static boolean updatable(MKOLUpdateElement e) {
		return STATUS_FINISHED == e.status && s_storedVersion.get(e.cityID) < version(e.cityID);
	}

	private static MKOLUpdateElement find(int cityID) {
		for (MKOLUpdateElement e : s_stored) {
			if (e.cityID == cityID) {
				return e;
			}
		}
		return null;
	}

	/** One step of the download: the first unfinished city downloads, one at a time. */
	private static final Runnable STEP = new Runnable() {
		@Override
		public void run() {
			MKOLUpdateElement e = null;
			MKOfflineMapListener listener;
			synchronized (MKOfflineMap.class) {
				s_handler.removeCallbacks(this);
				for (MKOLUpdateElement each : s_stored) {
					if (STATUS_FINISHED != each.status && e == null) {
						e = each;
					}
				}
				if (e == null) {
					return;
				}
				if (STATUS_WAITING == e.status) {
					e.status = STATUS_DOWNLOADING;
				} else {
					e.size = Math.min(e.serversize, e.size + e.serversize / 10 + 1);
					e.ratio = (int) (100L * e.size / e.serversize);
					if (e.size == e.serversize) {
						e.status = STATUS_FINISHED;
						s_storedVersion.put(e.cityID, version(e.cityID));
					}
				}
				s_handler.postDelayed(this, STEP_MS);
				listener = s_listener;
			}
			if (listener != null) {
				listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, e.cityID);
			}
		}
	};
}
