package com.valmezo;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 *  屏幕尺寸信息(像素)
 */
public class ScreenInfo {
	private Activity activity;
	
	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * @return 屏幕高度(像素)
	 */
	public int getHeight() {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}
}
