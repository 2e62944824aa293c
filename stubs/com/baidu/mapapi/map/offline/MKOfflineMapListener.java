// Stand-in for the Baidu map SDK: MKOfflineMapListener, offline-map state callback.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
