// Stand-in for the Baidu map SDK: MKOfflineMap, in-memory offline-map bookkeeping with no download server.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

/**
 * There is no catalogue to download from, so the city lists are empty. start() records the city as
 * waiting (status 2, nothing downloaded) and it stays so; remove() forgets it.
 */
public class MKOfflineMap {
	private static final int STATUS_WAITING = 2;

	private final ArrayList<MKOLUpdateElement> m_elements = new ArrayList<MKOLUpdateElement>();

	public MKOfflineMap() {
	}

	/** Nothing happens in the background here, so the listener is never called. */
	public void init(MKOfflineMapListener listener) {
	}

	/** No offline packages exist to import. */
	public void importOfflineData(boolean restart) {
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		return new ArrayList<MKOLSearchRecord>();
	}

	public ArrayList<MKOLSearchRecord> getHotCityList() {
		return new ArrayList<MKOLSearchRecord>();
	}

	/** A copy of the recorded cities, or null when none was started. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		if (m_elements.isEmpty()) {
			return null;
		}
		return new ArrayList<MKOLUpdateElement>(m_elements);
	}

	/** Records the city; false if it is already recorded. */
	public boolean start(int cityID) {
		if (find(cityID) != null) {
			return false;
		}
		MKOLUpdateElement e = new MKOLUpdateElement();
		e.cityID = cityID;
		e.status = STATUS_WAITING;
		m_elements.add(e);
		return true;
	}

	/** Forgets the city; false if it was not recorded. */
	public boolean remove(int cityID) {
		MKOLUpdateElement e = find(cityID);
		if (e == null) {
			return false;
		}
		m_elements.remove(e);
		return true;
	}

	private MKOLUpdateElement find(int cityID) {
		for (MKOLUpdateElement e : m_elements) {
			if (e.cityID == cityID) {
				return e;
			}
		}
		return null;
	}
}
