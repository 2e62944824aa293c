// Stand-in for the Baidu map SDK: N, the map's built-in zoom-control child view (an empty View).
package com.baidu.platform.comapi.map;

import android.content.Context;
import android.view.View;

/**
 * MapView adds one of these as a direct child. BaiduApi.showZoomControls hides it by type.
 */
public class N extends View {
	public N(Context context) {
		super(context);
	}
}
