/*
 * Holds a latitude, longitude and orientation in degrees and converts the position to the Baidu
 * map SDK's integer GeoPoint.
 */
package com.jalroLix;

import com.baidu.platform.comapi.basestruct.GeoPoint;

//百度经纬度
public class BaiduLatlng{
	/**
	 * Scales degrees to the integer millionths used by toGeoPoint.
	 */
	public final static int MUL_GP = 1000000;
	private double m_lat = 0.0;//归一化为度
	private double m_lng = 0.0;//归一化为度
	private double m_orientation = 0.0;//归一化：度
	/**
	 * 构造函数
	 * @param lat - 百度坐标纬度值
	 * @param lng - 百度坐标经度值
	 */
	public BaiduLatlng(double lat,double lng,double orientation)
	{
		this.m_lat = lat;
		this.m_lng = lng;
		this.m_orientation = orientation;
	}
	public BaiduLatlng(BaiduLatlng obj) {
		this.m_lat = obj.lat();
		this.m_lng = obj.lng();
		this.m_orientation = obj.orientation();
	}
	public void lat(double lat)
	{
		this.m_lat = lat;
	}
	public double lat(){
		return this.m_lat;
	}
	/**
	 * The cast truncates toward zero, so 39.9 gives 39 and -116.7 gives -116.
	 */
	public int latInt(){
		return (int)this.m_lat;
	}
	public void lng(double lng)
	{
		this.m_lng = lng;
	}
	public double lng(){
		return this.m_lng;
	}
	public int lngInt(){
		return (int)this.m_lng;
	}
	public void orientation(double orientation){
		this.m_orientation = orientation;
	}
	public double orientation(){
		return this.m_orientation;
	}
	public GeoPoint toGeoPoint()
	{
		// Orientation is dropped; 39.9151234 scales and truncates to 39915123.
		GeoPoint gPoint = new GeoPoint( 
				(int)(this.m_lat*MUL_GP) ,
				(int)(this.m_lng*MUL_GP));
		return gPoint;
	}
}
