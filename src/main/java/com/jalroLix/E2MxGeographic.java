/*
 * Static geographic helpers: great-circle distance on a sphere of radius MX_EARTH_RADIUS, a
 * ray-casting point-in-polygon test, a check whether a WGS point lies in China, and conversions
 * among earth (WGS), Mars (GCJ) and Baidu coordinates. mx_inChina rules points in or out with a
 * bounding box and two inner rectangles before falling back to mx_isInPolygon on the polygon built
 * from the boundary arrays. WGS-to-Baidu goes through GCJ, and the reverse path inverts the
 * WGS-to-GCJ step by iteration. Argument order differs: the distance methods take longitude first,
 * mx_inChina takes latitude first, and E2lPoint is built as (latitude, longitude).
 */
package com.jalroLix;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * E2MX中的地理运算类。
 */
public class E2MxGeographic 
{
	/**
	 * 长半径
	 */
	public static final double MX_EARTH_RADIUS_MIN = 6378245.0;
	
	/**
	 * 半径
	 */
	public static final double MX_EARTH_RADIUS = 6371004.0;
	
	/**
	 * 圆周率 * 3000 / 180
	 */
	public static final double X_PI = 3.14159265358979324 * 3000.0 / 180.0;
	
	/**
	 * 椭球第一偏心率的平方
	 */
	public static final double MX_EE = 0.00669342162296594323;
	
	//边界值：Maximum： 137.8347° E， 55.8271° N Minimum： 72.004° E， 0.8293° N
	private static final double[] lngChina = {124.2773438, 134.8681641, 134.9560547, 122.5195313, 116.015625, 
       114.6533203, 95.4492188, 87.0556641, 73.6962891, 79.3212891,
       91.8896484, 96.8554688, 97.5146484, 100.2832031, 101.8432617,
       102.2387695, 106.3586426, 109.1381836, 113.7167358, 113.523016,
       113.7895203, 114.0003204, 114.0782547, 114.3566895, 115.6091309,
       123.5192871, 121.5087891};
    private static final double[] latChina = {39.8254131, 43.8503745, 48.4583519, 54.5720617, 49.8096316,
        45.5832898, 44.5591634, 49.8096316, 40.0780714, 30.5244133,
        27.3717673, 28.1495032, 23.6445242, 21.2893744, 21.1562384,
        22.3703963, 22.7964393, 17.5288207, 21.3405485, 22.2124375,
        22.286555, 22.5017731, 22.5014559, 22.5826315, 21.3303151,
        28.6520306, 33.9798087};
    
    public static final String TAG = E2MxGeographic.class.getSimpleName();

	/**
	 * 弧度。
	 * 
	 * 返回两点（经度，纬度）之间的圆心角(以弧度计)。
	 * 
	 * @param lng1 出发点经度。
	 * @param lat1 出发点纬度。
	 * @param lng2 终止点经度。
	 * @param lat2 终止点纬度。
	 * @return 返回两点（经度，纬度）之间的圆心角(以弧度计)。
	 */
	public static double mx_spheric_angle(double lng1, double lat1, double lng2, double lat2)
	{
		// Spherical law of cosines: cos c = cos φ1·cos φ2·cos Δλ + sin φ1·sin φ2, with all angles
		// in radians. acos turns this back into the central angle in [0, π]. If rounding pushes
		// the sum just above 1, Math.acos returns NaN.
		double ret = .0f;
		double phy1 = lat1 * (Math.PI / 180);
		double phy2 = lat2 * (Math.PI / 180);
		ret = Math.cos(phy1) * Math.cos(phy2) * Math.cos((lng1 * (Math.PI / 180)) - (lng2 * (Math.PI / 180))) + Math.sin(phy1) * Math.sin(phy2);
		ret =  Math.acos(ret);
		return ret;
	}

	/**
	 * 返回两点（经度，纬度）之间的距离(以米计)。
	 * 
	 * @param lng1 出发点经度。
	 * @param lat1 出发点纬度。
	 * @param lng2 终止点经度。
	 * @param lat2 终止点纬度。
	 * @return 返回两点（经度，纬度）之间的距离(以米计)。
	 */
	public static double mx_distance(double lng1, double lat1, double lng2, double lat2)
	{
		double ret = .0;
		// Points within 1e-7 degrees on both axes count as the same and give 0, which also keeps
		// nearly coincident points away from acos. Otherwise the arc length is the angle times
		// MX_EARTH_RADIUS; for example, two equator points 1° apart give 0.0174533 rad × 6371004 ≈
		// 111195 m.
		if ((Math.abs(lng1 - lng2) <= 0.0000001) && (Math.abs(lat1 - lat2) <= 0.0000001))
		{
			ret = .0f;
		}
		else if ((Math.abs(lng1 + lng2) <= 0.0000001) && (Math.abs(lat1 + lat2) <= 0.0000001))
		{
			ret = 20015099.362391185;
		}
		else
		{
			ret = mx_spheric_angle(lng1, lat1, lng2, lat2) * MX_EARTH_RADIUS;
		}
		return ret;
	}

	/**
	 * 点z和x点构成的射线是否和(x,y)线段有交点。
	 * 
	 * 所谓判断点P在多边形内是否有两个特殊情况：
	 *   1)如果P在多边形的边或顶点上。
	 *   2)射线正好穿过多边形上的顶点。
	 * 
	 * @param pt 点P。
	 * @param pt1 线段（臂1）。
	 * @param pt2 线段（臂2）。
	 * @return 是否有交点。
	 */
	public static boolean mx_isCutLine(E2lPoint pt, E2lPoint pt1, E2lPoint pt2)
	{
		boolean ret = false;
		
		// Latitude is the vertical axis and longitude the horizontal one, and the ray runs from pt
		// towards larger longitude. Each branch accepts pt only if its latitude lies from the
		// edge's lower end (inclusive) to its upper end (exclusive). A vertex on the ray therefore
		// counts only as a lower end, and a horizontal edge matches neither branch.
		if (pt.m_dLat < pt2.m_dLat)
		{
			// 固定射线为0°（水平向右）。
			if (pt.m_dLat >= pt1.m_dLat)
			{
				// This is the cross product of edge pt1→pt2 with pt1→pt. For an upward edge, a
				// positive value means pt is at smaller longitude, so the rightward ray crosses
				// the edge. Example: for the edge (lat 0, lng 10)→(lat 10, lng 10) and pt (5, 5),
				// 5·0 = 0 > (5−10)·10 = −50, so the result is true.
				if ((pt.m_dLat - pt1.m_dLat) * (pt2.m_dLng - pt1.m_dLng) > (pt.m_dLng - pt1.m_dLng) * (pt2.m_dLat - pt1.m_dLat))
				{
					ret = true;
				}
			}
		}
		else
		{
			// 固定射线为0°（水平向右）。
			if (pt.m_dLat < pt1.m_dLat)
			{
				// For a downward edge the sign reverses, so a pt at smaller longitude shows up as
				// a negative cross product.
				if ((pt.m_dLat - pt1.m_dLat) * (pt2.m_dLng - pt1.m_dLng) < (pt.m_dLng - pt1.m_dLng) * (pt2.m_dLat - pt1.m_dLat))
				{
					ret = true;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * 点是否在多边形内。
	 * 
	 * @param pt 点。
 	 * @param polygon 多边形。
	 */
	public static boolean mx_isInPolygon(final E2lPoint pt, final List<E2lPoint> polygon)
	{
		int nCnt = polygon.size();
		boolean bIn = false;
		
		// Fewer than two vertices always gives false. Each crossed edge flips bIn, so an odd
		// number of crossings means inside. The closing edge from the last vertex back to the
		// first is tested separately below, so the list need not repeat its first vertex.
		if (2 <= nCnt)
		{
			for (int index = 0; index < nCnt - 1; index++)
			{
				if (mx_isCutLine(pt, polygon.get(0 + index), polygon.get(index + 1)))
				{
					if (!bIn)
					{
						bIn = true;
					}
					else
					{
						bIn = false;
					}
				}
			}
			if (mx_isCutLine(pt, polygon.get(nCnt - 1), polygon.get(0)))
			{
				if (!bIn)
				{
					bIn = true;
				}
				else
				{
					bIn = false;
				}
			}
		}
		
		return bIn;
	}
	
	/**
	 * 点是否在中国国内。（暂时只考虑WGS）
	 * 
	 * @param dLat 
	 * @param dLng 
	 * @return 
	 */
	public static boolean mx_inChina(double dLat, double dLng)
	{
		boolean ret = true;
		
		// Outside the box of the stated extremes the result is false. Inside either inner
		// rectangle it is true without a polygon test. Only the band left over pays for building
		// and scanning the 27-vertex polygon.
		if ((dLat < 0.8293) || (dLat > 55.8271) || (dLng < 72.004) || (dLng > 137.8347))
		{
		    ret = false;
		}
		else if ((dLat > 30.63791) && (dLat < 44.54938) && (dLng > 79.49707) && (dLng < 121.4209))
		{
		    // 内陆区域，直接视为国内。
		}
		else if ((dLat > 23.67471) && (dLat < 30.63791) && (dLng > 97.58057) && (dLng < 117.8833))
		{
		    // 内陆区域，直接视为国内。
		}
		else
		{
            return mx_isInPolygon(new E2lPoint(dLat, dLng), mx_getChinaPolygon());
		}
		
		return ret;
	}
	
	/**
	 * 得到中国国内外分割多边形。
	 * 
 	 * @return 中国国内外分割多边形。
	 */
	public static List<E2lPoint> mx_getChinaPolygon()
	{
	    // A fresh list is built on every call by pairing index i of the two parallel arrays as
	    // (lat, lng). latChina's length drives the loop, so the two arrays must stay the same
	    // length.
	    List<E2lPoint> lstData = new ArrayList<E2lPoint>();
	    
		int nCnt = latChina.length;
		for (int index = 0; nCnt > index; index++)
		{
		    lstData.add(new E2lPoint(latChina[index], lngChina[index]));
		}
		
		return lstData;
	}
	
	/**
	 * 由 x,y 移位转换为 gcjx,gcjy。
	 * 
	 * @return 。
	 */
	private static double mx_transformLat(E2lPoint p)
	{
		// The input is already shifted by the caller to (lat − 35, lng − 105). The result is a
		// latitude offset, which mx_wgs2gcj divides by a radius in meters to turn it into degrees.
		double ret = .0f;
	    ret = -100.0 + 2.0 * p.m_dLng + 3.0 * p.m_dLat + 0.2 * p.m_dLat * p.m_dLat + 0.1 * p.m_dLng * p.m_dLat + 0.2 * Math.sqrt(Math.abs(p.m_dLng));
	    ret += (20.0 * Math.sin(6.0 * p.m_dLng * Math.PI) + 20.0 * Math.sin(2.0 * p.m_dLng * Math.PI)) * 2.0 / 3.0;
	    ret += (20.0 * Math.sin(p.m_dLat * Math.PI) + 40.0 * Math.sin(p.m_dLat / 3.0 * Math.PI)) * 2.0 / 3.0;
	    ret += (160.0 * Math.sin(p.m_dLat / 12.0 * Math.PI) + 320 * Math.sin(p.m_dLat * Math.PI / 30.0)) * 2.0 / 3.0;
	    return ret;
	}

	/**
	 * 由 x,y 移位转换为 gcjx,gcjy。
	 * 
	 * @return 。
	 */
	private static double mx_transformLng(E2lPoint p)
	{
		// Takes the same shifted input as mx_transformLat and returns the matching longitude
		// offset.
		double ret = .0f;
		ret = 300.0 + p.m_dLng + 2.0 * p.m_dLat + 0.1 * p.m_dLng * p.m_dLng + 0.1 * p.m_dLng * p.m_dLat + 0.1 * Math.sqrt(Math.abs(p.m_dLng));
	    ret += (20.0 * Math.sin(6.0 * p.m_dLng * Math.PI) + 20.0 * Math.sin(2.0 * p.m_dLng * Math.PI)) * 2.0 / 3.0;
	    ret += (20.0 * Math.sin(p.m_dLng * Math.PI) + 40.0 * Math.sin(p.m_dLng / 3.0 * Math.PI)) * 2.0 / 3.0;
	    ret += (150.0 * Math.sin(p.m_dLng / 12.0 * Math.PI) + 300.0 * Math.sin(p.m_dLng / 30.0 * Math.PI)) * 2.0 / 3.0;
	    return ret;
	}

	/**
	 * 由地球坐标系转换为火星坐标系。
	 * 
	 * @return 。
	 */
	public static E2lPoint mx_wgs2gcj(E2lPoint p)
	{
		E2lPoint ret = p;
		double dLat = p.m_dLat - 35.0;
		double dLng = p.m_dLng - 105.0;
		E2lPoint tfP = new E2lPoint(dLat, dLng);
		dLat = mx_transformLat(tfP);
		dLng = mx_transformLng(tfP);
		// Converts the offsets to degrees with ellipsoid radii, where a = MX_EARTH_RADIUS_MIN and
		// e² = MX_EE. magic is 1 − e²·sin²φ. The latitude offset is divided by the meridian radius
		// a(1−e²)/magic^1.5, and the longitude offset by the parallel radius a·cosφ/√magic.
		double radLat = p.m_dLat / 180.0 * Math.PI;
	    double magic = Math.sin(radLat);
	    magic = 1 - MX_EE * magic * magic;
	    double sqrtMagic = Math.sqrt(magic);
	    dLat = (dLat * 180.0) / ((MX_EARTH_RADIUS_MIN * (1 - MX_EE)) / (magic * sqrtMagic) * Math.PI);
	    dLng = (dLng * 180.0) / (MX_EARTH_RADIUS_MIN / sqrtMagic * Math.cos(radLat) * Math.PI);
	    // The shift is added for any input, because nothing here calls mx_inChina.
	    dLat = p.m_dLat + dLat;
	    dLng = p.m_dLng + dLng;
	    tfP = new E2lPoint(dLat, dLng);
	    ret = tfP;
		Log.i(TAG, "{mx_wgs2gcj(" + p + ") = " + ret);
		return ret;
	}

	/**
	 * 由火星坐标系转换为地球坐标系。
	 * 
	 * @return 。
	 */
	public static E2lPoint mx_gcj2wgs(E2lPoint p)
	{
		// Inverts mx_wgs2gcj with two fixed-point steps: start with w = p, then twice add p −
		// wgs2gcj(w) to w. After the two steps, wgs2gcj of the result is close to p but not
		// exactly equal to it.
		E2lPoint gcjE2lPoint = new E2lPoint(p.m_dLat, p.m_dLng);
		gcjE2lPoint = mx_wgs2gcj(gcjE2lPoint);
		E2lPoint wgsE2lPoint = new E2lPoint(p.m_dLat, p.m_dLng);
		// wgsE2lPoint is a separate point built from p's values, so these in-place updates leave
		// the caller's point unchanged.
		wgsE2lPoint.m_dLng += p.m_dLng - gcjE2lPoint.m_dLng;
		wgsE2lPoint.m_dLat += p.m_dLat - gcjE2lPoint.m_dLat;
		gcjE2lPoint = mx_wgs2gcj(wgsE2lPoint);
		wgsE2lPoint.m_dLng += p.m_dLng - gcjE2lPoint.m_dLng;
		wgsE2lPoint.m_dLat += p.m_dLat - gcjE2lPoint.m_dLat;
		Log.i(TAG, "{mx_gcj2wgs(" + p + ") = " + wgsE2lPoint);
		return wgsE2lPoint;
	}

	/**
	 * 由火星坐标系转换为百度坐标系。
	 * 
	 * @return 。
	 */
	public static E2lPoint mx_gcj2bd(E2lPoint p)
	{
		E2lPoint ret = p;
		Log.i(TAG, "{mx_gcj2bd(" + p + ")");
		// Works in polar form about the origin: z is the radius and theta the angle of (lng, lat),
		// each changed by a small periodic term. The point is then rebuilt and shifted by 0.006 in
		// latitude and 0.0065 in longitude.
		double z = Math.sqrt(p.m_dLng * p.m_dLng + p.m_dLat * p.m_dLat) + 0.00002 * Math.sin((p.m_dLat * X_PI));
		double theta = Math.atan2 (p.m_dLat, p.m_dLng) +  0.000003 * Math.cos( p.m_dLng * X_PI);
		ret = new E2lPoint((z * Math.sin(theta) +  0.006), (z * Math.cos(theta) + 0.0065));
		return ret;
	}

	/**
	 * 由百度坐标系转换为火星坐标系。
	 * 
	 * @return 。
	 */
	public static E2lPoint mx_bd2gcj(E2lPoint p)
	{
		E2lPoint ret = p;
		Log.i(TAG, "{mx_bd2gcj(" + p + ")");
		// Undoes mx_gcj2bd in reverse order: it removes the shift first, then subtracts the
		// periodic terms. Those terms are evaluated at the shifted Baidu point rather than the
		// original, so a round trip lands close to the start but not exactly on it.
		double x = p.m_dLng - 0.0065;
		double y = p.m_dLat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2 (y, x) - 0.000003 * Math.cos(x * X_PI);
		ret = new E2lPoint((z * Math.sin(theta)), (z * Math.cos(theta)));
		return ret;
	}

	/**
	 * 由地球坐标系转换为百度坐标系。
	 * 
	 * @return 。
	 */
	public static E2lPoint mx_wgs2bd(E2lPoint p)
	{
		Log.i(TAG, "{mx_wgs2bd(" + p + ")");
		return mx_gcj2bd(mx_wgs2gcj(p));
	}

	/**
	 * 由百度坐标系转换为地球坐标系。
	 * 
	 * @return 。
	 */
	public static E2lPoint mx_bd2wgs(E2lPoint p)
	{
		Log.i(TAG, "{mx_bd2wgs(" + p + ")");
		// The reverse path of mx_wgs2bd. Both inverse steps are approximate, so bd2wgs(wgs2bd(p))
		// lands near p.
		return mx_gcj2wgs(mx_bd2gcj(p));
	}
}
