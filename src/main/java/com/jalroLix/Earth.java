/*
 * Computes the point reached by travelling a distance along a bearing from a start
 * latitude/longitude, on an ellipsoid with semi-axes maxRadius and minRadius. The method converts
 * the inputs to radians and moves to reduced latitude. It builds series coefficients in E2 and e1
 * squared, then finds the spherical arc with one correction step. Finally it converts back to
 * geodetic latitude and longitude in degrees and returns them as an E2lPoint.
 */
package com.jalroLix;

public class Earth 
{
	public final static double maxRadius = 6378245.0;//赤道半径
	public final static double minRadius = 6356752.3142;//极赤半径
	/**
	 * Tolerance used when testing whether the start latitude and bearing hit the special case.
	 */
	public final static double DOUBLE_ZERO = 0.00000001;
	private static final double rad(double d) 
	{
	    return d * Math.PI / 180.0;
	}
	/* **
	 * 功能描述：根据纬度、经度、角度，计算出另一正北方向的纬度和经度坐标
	 * 		lat		纬度
	 * 		lon		经度
	 * 		angle	角度，正北方向为0度
	 * 		distance距离
	 * 返回值：新的经度和纬度坐标
	 * **/
	public final static E2lPoint pointWithAngleDst(double latSrc, double lngSrc, double angleWithDst, double distanceWithDst)
	{	 
	 // 设A,B为椭球面两点, 点A纬度为B1,经度为L1, 点B纬度为B2,经度为L2, 
	 // 左偏角AaC为a, 右偏角BbC为b, 大地线在A点的方位角为A1, 在B点的方位角为A2, 
	 // 大地线长度为s, 劈半径为c = 6378245;
	 // 扁率为f = (c - b) / c; ＝1/298.3
	 // 第一偏心率的平方为e1=(c^2-b^2)/c^2
	 // 第二偏心率的平方为e2=(c^2-b^2)/b^2
	 
	 double aa = 0;
	 // aa, bb and cc are the arc-length series coefficients; AAlpha and BBeta drive the longitude
	 // correction. All five are filled in the block below.
	 double bb = 0;
	 double cc = 0;
	 double AAlpha = 0;
	 double BBeta = 0;
	 double L0 = lngSrc;
	 double L0_d = lngSrc;
	 double B0_d = latSrc;
	 double A1_d = angleWithDst;// 纬度为正，南纬为负，东经为正，西经为负，方位角为从北方向起始顺时针转动的角，北方向为0度
	 double s = distanceWithDst;//大地线长度
	 // 第一偏心率
	 double e1 = Math.sqrt(maxRadius * maxRadius - minRadius * minRadius) / maxRadius;
	
	 if (((B0_d - 0) < DOUBLE_ZERO) && ((A1_d - 270) < DOUBLE_ZERO))
	 {
		 L0 = L0_d - (s / maxRadius * 180 / Math.PI);
	 }
	 
	 // 下面进行一般计算，纬度、经度、方位角转化为弧度
	 double B1 = rad(B0_d);
	 double L1 = rad(L0_d);
	 double A1 = rad(A1_d);
	 
	 double w = Math.sqrt(1 - e1 * e1 * (Math.sin(B1) * Math.sin(B1)));
	 double W1 = w;
	 // Sine and cosine of the reduced latitude u1, both divided by W.
	 double sinu1 = Math.sin(B1) * Math.sqrt(1 - e1 * e1) / W1;
	 double cosu1 = Math.cos(B1) / W1;
	 // sinA0 = cos u1 * sin A1, the geodesic's azimuth where it crosses the equator, which stays
	 // constant along the line.
	 double sinA0 = cosu1 * Math.sin(A1);
	 double cotq1 = cosu1 * Math.cos(A1);
	 // Gets sin 2σ1 and cos 2σ1 from cot σ1 using sin2x = 2cot/(cot²+1) and cos2x =
	 // (cot²-1)/(cot²+1).
	 double sin2q1 = 2 * cotq1 / (cotq1 * cotq1 + 1);
	 double cos2q1 = (cotq1 * cotq1 - 1) / (cotq1 * cotq1 + 1);
	 		
	 // 计算A0
	 {
		 // 计算E2
		 double cos2A0 = 1 - sinA0 * sinA0;
		 //极赤半径
		 double e2 = (Math.sqrt(maxRadius * maxRadius - minRadius * minRadius) / minRadius);
		 // e2 is the second eccentricity, not squared, so E2 = e'² cos²A0.
		 double E2 = e2 * e2 * cos2A0;
		 aa = minRadius * (1 + E2 / 4 - 3 * E2 * E2/64 + 5 * E2 * E2 * E2 / 256);
		 bb = minRadius * (E2 / 8 - E2 * E2 / 32 + 15 * E2 * E2 * E2 / 1024);
		 cc = minRadius * (E2 * E2 / 128 - 3 * E2 * E2 * E2 / 512);
		 // 计算AAlpha、BBeta
		 double e12 = e1 * e1;//第一偏心
		 AAlpha = e12 / 2 + e12 * e12 / 8 + e12 * e12 * e12 / 16 - (e12 * e12 / 16 + e12 * e12 * e12 / 16) * cos2A0 + 3 * e12 * e12 * e12 / 128 * cos2A0 * cos2A0;
		 BBeta = (e12 * e12 / 32 + e12 * e12 * e12 / 32) * cos2A0 - e12 * e12 * e12 / 64 * cos2A0 * cos2A0;
	 }
	 double q0 = (s - (cc * cos2q1 + bb) * sin2q1) / aa;
	 double sin2q1q0 = Math.cos(2 * q0) * sin2q1 + Math.sin(2 * q0) * cos2q1;// 2σ0+σ1
	 double cos2q1q0 = Math.cos(2 * q0) * cos2q1 - Math.sin(2 * q0) * sin2q1;// 2σ0+σ1
	 // A single correction on q0 gives σ, the arc on the auxiliary sphere; there is no further
	 // iteration.
	 double q = q0 + (5 * cc * cos2q1q0 + bb) * sin2q1q0 / aa;
	 // 求出经度和纬度
	 double theta = (AAlpha * q + (sin2q1q0 - sin2q1) * BBeta) * sinA0;
	 double sinu2 = Math.cos(q) * sinu1 + Math.cos(A1) * cosu1 * Math.sin(q);//纬度的正弦值
	 // Turns the reduced latitude back into geodetic latitude using tan B = tan u / sqrt(1 - e²).
	 double B2 = Math.atan(sinu2 / (Math.sqrt(1 - e1 * e1) * Math.sqrt(1 - sinu2 * sinu2))) * 180 / Math.PI;//纬度的计算公式
	 double lamuda = Math.atan( (Math.sin(A1) * Math.sin(q)) / (Math.cos(q) * cosu1 - Math.sin(q) * sinu1 * Math.cos(A1))) * 180 / Math.PI;//lamuda的计算公式
	 
	 // atan alone yields only -90..90. The sign of sin A1 (heading east or west) and the sign of
	 // the ratio put lambda in 0..180 or -180..0. Example: heading east with a negative ratio
	 // gives 180 - |lambda|.
	 if (Math.sin(A1) > 0)
	 {
		 if ((Math.sin(A1) * Math.sin(q)/ (Math.cos(q) * cosu1 - Math.sin(q) * sinu1 * Math.cos(A1))) > 0)
		 {
			 lamuda = Math.abs(lamuda);
		 }
		 else
		 {
			 lamuda = 180 - Math.abs(lamuda);
		 }
	 }
	 else
	 {
		 if ((Math.sin(A1) * Math.sin(q) / (Math.cos(q) * cosu1 - Math.sin(q) * sinu1 * Math.cos(A1))) > 0)
		 {
			 lamuda = Math.abs(lamuda) - 180;
		 }
		 else
		 {
			 lamuda = -Math.abs(lamuda);
		 }
	}	 
	// Result longitude = start + lambda - theta, in degrees; it is not wrapped into -180..180.
	double L2_d = 180 * L1 / Math.PI + lamuda - 180 * theta / Math.PI;//经度的计算公式
	double A2 = Math.atan((Math.sin(A1) * cosu1) / (Math.cos(q) * cosu1 * Math.cos(A1) - Math.sin(q) * sinu1)) * 180 / Math.PI;//斜率的计算公式
	
	double A2_d = 0;
	
	if (Math.sin(A1) > 0)
	{
		if ((Math.sin(A1) * cosu1 / (Math.cos(q) * cosu1 * Math.cos(A1) - Math.sin(q) * sinu1)) > 0)
		{
			A2_d = 180 + Math.abs(A2);
		}
		else
		{
			A2_d = 360 - Math.abs(A2);
		}
	 }
	 else
	 {
		 if ((Math.sin(A1) * cosu1 / (Math.cos(q) * cosu1 * Math.cos(A1) - Math.sin(q) * sinu1)) > 0)
		 {
			 A2_d = Math.abs(A2);
		 }
		 else
		 {
			 A2_d = 180 - Math.abs(A2);
		 }
	 }
	 
	// Latitude is passed first, matching E2lPoint's constructor.
	return (new E2lPoint(B2, L2_d));
  }
}
