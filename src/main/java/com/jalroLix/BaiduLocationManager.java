package com.jalroLix;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 手机定位。Wraps the Baidu location client: between startPosition and stopPosition the listener
 * gets a fix every few seconds on the main thread (see LocationClient for the location types).
 * AppMain makes one per activity in onResume, starts it once the location permission is granted
 * and stops it in onPause.
 */
public class BaiduLocationManager 
{
	private LocationClient m_client;
	
	public BaiduLocationManager(BDLocationListener listener, Context cxt)
	{
		m_client = new LocationClient(cxt);
		m_client.registerLocationListener(listener);
	}
	
	/**
	 * 开始定位。Calling it again while started changes nothing.
	 */
	public void startPosition()
	{
		m_client.start();
	}
	
	/**
	 * 停止定位。No fix is delivered after this until startPosition is called again.
	 */
	public void stopPosition()
	{
		m_client.stop();
	}
}
