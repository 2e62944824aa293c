// Stand-in for the Baidu map SDK: location part, BDLocationListener, receives position fixes.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
