// Stand-in for the Baidu map SDK: UiSettings, the map's gesture settings (no member is used).
package com.baidu.mapapi.map;

public class UiSettings {
	UiSettings() {
	}
}
