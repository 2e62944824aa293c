// Stand-in for the Baidu map SDK: Overlay, an overlay shown on a BaiduMap until removed.
package com.baidu.mapapi.map;

public class Overlay {
	private final BaiduMap m_map;
	final OverlayOptions options;

	Overlay(BaiduMap map, OverlayOptions options) {
		m_map = map;
		this.options = options;
	}

	/** Takes the overlay off the map; nothing happens if it is already gone. */
	public void remove() {
		m_map.removeOverlay(this);
	}
}
