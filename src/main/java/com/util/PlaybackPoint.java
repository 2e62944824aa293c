/*
 * Holds one historical position from platform playback, with read-only getters for its GPS and
 * Baidu coordinates, two timestamps, direction and speed. getMonitor wraps this point in a new
 * trackerMonitor on each call.
 */
package com.util;

/* 平台回放中 每条历史位置信息 */
public class PlaybackPoint{
	private double glat; //GPS纬度
	private double glng; //GPS经度
	private String GpsT; //GPS时间
	private double blat; //百度纬度
	private double blng; //百度经度
	private String GpsS;  //车机时间
	private int drct; //方向
	private int spd; //速度
	
	public double getBlng() {
		return blng ;
	}

	public double getBlat() {
		return  blat;
	}

	public double getGlng() {
		return glng;
	}

	public double getGlat() {
		return  glat;
	}

	public String getGpsT() {
		return  GpsT;
	}
	
	public String getGpsS() {
		return  GpsS;
	}

	public int getSpd() {
		return  spd;
	}

	public int getDrct() {
		return  drct;
	}
	
	public trackerMonitor getMonitor(){
		return new trackerMonitor(this);
	}
}
