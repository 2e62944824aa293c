/*
 * Wraps a Baidu MapView and its MapController for a tracker app. It turns tracker records and
 * location data into GeoPoints and LocationData, names compass directions from localized strings,
 * and draws line and circle overlays. It also tests points against view bounds and drives zoom and
 * panning. The constructor needs a usable Context, because initDirection fills the sixteen-entry
 * direction list that getRelativeDirection and getDirection index into. Each drawing and
 * location-overlay method adds an overlay to the shared view's overlay list and then refreshes;
 * clearOverlay empties that list.
 */
package com.jalroLix;

import android.content.Context;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;
import com.ixdevel.tracker.R;
import com.util.tracker;
import com.util.trackerMonitor;

import java.util.ArrayList;
import java.util.List;

public class BaiduMapInvoke {
	public final static String FMT = "0.000000";
	private MapView m_view = null;
	private MapController m_ctrller = null;
	private Context m_context = null;
	/**
	 * Sixteen bearing sectors of 22.5 degrees, where row i matches direction name i. Row 0 wraps
	 * around north (348.75 to 11.25), so getDirection never range-tests it and uses it only as the
	 * fallback.
	 */
	private final float[][] directionAngle = {{348.75f, 11.25f}, {11.25f, 33.75f}, 
		{33.75f, 56.25f}, {56.25f, 78.75f}, {78.75f, 101.25f}, {101.25f, 123.75f}, 
		{123.75f, 146.25f}, {146.25f, 168.75f}, {168.75f, 191.25f}, {191.25f, 213.75f}, 
		{213.75f, 236.25f}, {236.25f, 258.75f}, {258.75f, 281.25f}, {281.25f, 303.75f}, 
		{303.75f, 326.25f}, {326.25f, 348.75f}};
	/**
	 * Localized direction names, filled by initDirection in clockwise order: index 0 is north, 4
	 * east, 8 south and 12 west.
	 */
	private ArrayList<String> m_aryRelativeDirection = null;
	
	public BaiduMapInvoke(MapView mv, MapController mc, Context context) {
		m_view = mv;
		m_ctrller = mc;
		m_context = context;
		initDirection();
	}
	
	public MapView mapView() { return m_view; }
	public void mapView(MapView mv) { m_view = mv; }
	
	public MapController mapController() { return m_ctrller; }
	public void mapController(MapController mc) { m_ctrller = mc; }
	
	public double getDistanceMeters(GeoPoint p1LL, GeoPoint p2LL) {
		return DistanceUtil.getDistance(p1LL, p2LL);
	}
	
	/**
	 * Picks a name from the signs of the E6 latitude and longitude offsets only, not their ratio,
	 * so only even indices are reachable. Identical points give north (index 0). Example: p2 lying
	 * north-east of p1 by any amount yields index 2.
	 */
	public String getRelativeDirection(GeoPoint p1LL, GeoPoint p2LL) {
		int nLatOff = p2LL.getLatitudeE6() - p1LL.getLatitudeE6();
		int nLonOff = p2LL.getLongitudeE6() - p1LL.getLongitudeE6();
		int nIndex = 0;
		if (nLatOff > 0) {			// 北
			if (nLonOff > 0) {
				nIndex = 2;
			} 
			else if (nLonOff == 0) {
				nIndex = 0;
			}
			else {
				nIndex = 14;
			}
		} 
		else if (nLatOff == 0) {	// 正
			if (nLonOff > 0) {
				nIndex = 4;
			} 
			else if (nLonOff == 0) {
				nIndex = 0;
			}
			else {
				nIndex = 12;
			}
		} 
		else { 						// 南
			if (nLonOff > 0)
				nIndex = 6;
			else if (nLonOff == 0)
				nIndex = 8;
			else
				nIndex = 10;
		}
		return m_aryRelativeDirection.get(nIndex);
	}

	
	/**
	 * While f exceeds 360 it subtracts 360, then scans sectors 1 to 15 for a half-open match;
	 * anything unmatched falls back to north. Example: 370 becomes 10, matches no sector from 1
	 * up, and gives north; 100 falls in sector 4 (78.75 to 101.25) and gives east. Negative angles
	 * are not folded and also end as north.
	 */
	public String getDirection(float f) {
		String szDirection = "";
		while (f - 360.0f > 0.000001f) { f -= 360.0f; }
		for (int i = 1; i < directionAngle.length; i ++) {
			if (f >= directionAngle[i][0] && directionAngle[i][1] - f > 0.000001f) {
				szDirection = m_aryRelativeDirection.get(i);
				break;
			}
		}
		if (szDirection.length() == 0) {
			szDirection = m_aryRelativeDirection.get(0);
		}
		return szDirection;
	}
	
	public String getLocDataDirection(LocationData locData) {
		return getDirection(locData.direction);
	}
	
	/**
	 * Fewer than two points draws nothing. Otherwise it wraps the points in a new blue polyline
	 * overlay of width 5, appends it to the view's overlays and refreshes. Each call adds another
	 * overlay instead of replacing one.
	 */
	public void drawLine(GeoPoint[] geoPoints) {
		if (geoPoints.length < 2)
			return;
		//创建图形绘制（绘制点、线、面）的图层
		GraphicsOverlay graphicsOverlay = new GraphicsOverlay(m_view);
		//绘制一条线
		Geometry lineGeometry = new Geometry();
		
		Symbol lineSymbol = new Symbol();
		//设置线的画笔颜色为蓝色
		Symbol.Color lineColor = lineSymbol.new Color();
		lineColor.red =0;
		lineColor.green  =0;
		lineColor.blue =255;
		lineColor.alpha =255;
		lineSymbol.setLineSymbol(lineColor, 5);
		//在图层上动态画线
		lineGeometry.setPolyLine(geoPoints);
		//设置显示内容，参数：需要绘制的图形，绘制的风格
		Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
		
		graphicsOverlay.setData(lineGraphic);
		
		// 加入到MapView显示
		m_view.getOverlays().add(graphicsOverlay);
		m_view.refresh();
	}
	/**
	 * Converts each BaiduLatlng with toGeoPoint in list order and delegates to drawLine. The size
	 * check skips the allocation for lists that drawLine would reject anyway.
	 */
	public void drawLineLatlng(List<BaiduLatlng> listLatlng) {
		int nSize = listLatlng.size();
		if (nSize < 2)
			return;
		GeoPoint[] geoPoints = new GeoPoint[nSize];
		for (int i = 0; i < nSize; i ++)
			geoPoints[i] = listLatlng.get(i).toGeoPoint();
		drawLine(geoPoints);
	}
	/**
	 * Adds a new semi-transparent filled circle overlay centred on gpCentre and refreshes. nRadius
	 * goes straight to Geometry.setCircle; the overload below supplies it in metres.
	 */
	public void drawCircle(GeoPoint gpCentre, int nRadius) {
		//创建图形绘制（绘制点、线、面）的图层
		GraphicsOverlay graphicsOverlay = new GraphicsOverlay(m_view);
		Geometry circleGeometry = new Geometry();
		//设置所绘圆形在地图上的圆心坐标，以及半径
		Symbol circleSymbol = new Symbol();
		Symbol.Color circleColor = circleSymbol.new Color();
		circleColor.red = 153;
		circleColor.green = 102;
		circleColor.blue = 102;
		circleColor.alpha = 126;
		circleSymbol.setSurface(circleColor, 1, 2);
		circleGeometry.setCircle(gpCentre, nRadius);
		Graphic circleGraphic = new Graphic(circleGeometry, circleSymbol);
		graphicsOverlay.setData(circleGraphic);
		m_view.getOverlays().add(graphicsOverlay);
		m_view.refresh();
	}
	
	/**
	 * The radius is the distance in metres from the centre to the margin point, truncated toward
	 * zero by the int cast. Example: 152.8 m draws a 152 m circle.
	 */
	public void drawCircle(GeoPoint gpCentre, GeoPoint gpMargin) {
		double dRadius = getDistanceMeters(gpCentre, gpMargin);
		drawCircle(gpCentre, (int)dRadius);
	}
	
	/**
	 * Adds a new location overlay showing locData and returns it, so callers can later pass it to
	 * LocationOverlayUpdate instead of adding another overlay.
	 */
	public MyLocationOverlay addLocationOverlay(LocationData locData, boolean bCompass) {
		MyLocationOverlay lacOv = new MyLocationOverlay(m_view);
		lacOv.setData(locData);
		m_view.getOverlays().add(lacOv);
		if (bCompass) {
			lacOv.enableCompass();
		}
		else {
			lacOv.disableCompass();
		}
		m_view.refresh();
		return lacOv;
	}
	
	/**
	 * Replaces the data of an overlay that addLocationOverlay returned earlier, then refreshes the
	 * view.
	 */
	public void LocationOverlayUpdate(MyLocationOverlay lacOv, LocationData locData) {
		lacOv.setData(locData);
		m_view.refresh();
	}
	
	/**
	 * Uses the spherical law of cosines. D is the cosine of the central angle, the first C is its
	 * sine, and the final C is the sine of the bearing from A to B. Because asin produces the
	 * result, it lies between -90 and 90 degrees.
	 */
	public double get2Angle(GeoPoint gpA, GeoPoint gpB) {
		double jingA = gpA.getLatitudeE6() / 1e6;
		double weiA = gpA.getLongitudeE6() / 1e6; 

		double jingB = gpB.getLatitudeE6() / 1e6;
		double weiB = gpB.getLongitudeE6() / 1e6; 
		double dAngle = 0.0;
		double C = 0.0, D = 0.0;

		jingA = Math.PI * jingA / 180.0;
		weiA = Math.PI * weiA / 180.0; 
		jingB = Math.PI * jingB / 180.0; 
		weiB = Math.PI * weiB / 180.0; 
		D = Math.sin(jingA) * Math.sin(jingB) + Math.cos(jingA) * Math.cos(jingB) * Math.cos(weiB - weiA); 
			C = Math.sqrt(1 - D * D); 
		C = Math.cos(jingB) * Math.sin(weiB - weiA) / C; 
			dAngle = Math.asin(C) * 180.0 / Math.PI;         // 大约， 是我们所求的角 
		return dAngle; ///获取角度值
	}
	
	/**
	 * Converts the view's pixel (0,0) and its (width,height) pixel into GeoPoints, then hands
	 * their E6 coordinates to BaiduMapViewBounds in that order.
	 */
	public BaiduMapViewBounds getMapViewBounds() {
		Projection pj = m_view.getProjection();
		GeoPoint leftTopGp = pj.fromPixels(0, 0);
		GeoPoint rightBottomGp = pj.fromPixels(m_view.getWidth(), m_view.getHeight());
		return new BaiduMapViewBounds(
				leftTopGp.getLatitudeE6(), 
				leftTopGp.getLongitudeE6(), 
				rightBottomGp.getLatitudeE6(), 
				rightBottomGp.getLongitudeE6());
	}
	
	/**
	 * A point counts as inside when both its latitude and longitude lie between the leftBottom and
	 * rightTop values, edges included. If any one coordinate falls outside, the result is false.
	 */
	public boolean geoPointIsInBounds(BaiduMapViewBounds mvb, GeoPoint gp) {
		boolean bRet = true;
		if (gp.getLatitudeE6() > mvb.rightTop().getLatitudeE6())
			bRet = false;
		else if (gp.getLongitudeE6() > mvb.rightTop().getLongitudeE6())
			bRet = false;
		else if (gp.getLatitudeE6() < mvb.leftBottom().getLatitudeE6())
			bRet = false;
		else if (gp.getLongitudeE6() < mvb.leftBottom().getLongitudeE6())
			bRet = false;
		return bRet;
	}
	/**
	 * Runs the same test as geoPointIsInBounds, but against the projection's top-right and
	 * bottom-left pixel corners, which are read afresh on each call.
	 */
	public boolean geoPointIsInMapview(GeoPoint gp) {
		boolean bRet = true;
		Projection pj = m_view.getProjection();
		GeoPoint rightTop = pj.fromPixels(m_view.getWidth(), 0);
		GeoPoint leftBottom = pj.fromPixels(0, m_view.getHeight());
		if (gp.getLatitudeE6() > rightTop.getLatitudeE6())
			bRet = false;
		else if (gp.getLongitudeE6() > rightTop.getLongitudeE6())
			bRet = false;
		else if (gp.getLatitudeE6() < leftBottom.getLatitudeE6())
			bRet = false;
		else if (gp.getLongitudeE6() < leftBottom.getLongitudeE6())
			bRet = false;
		return bRet;
	}
	
	/**
	 * A field reading "invalid" in any letter case stays 0. Direction is divided by 100, so a raw
	 * "9000" becomes 90.0. Other non-numeric text makes Float.parseFloat throw
	 * NumberFormatException.
	 */
	public BaiduLatlng convert2latlng(trackerMonitor tm) {
		float fLat = 0.0f;
		float fLng = 0.0f;
		float fDirectionn = 0.0f;
		if (!tm.lat().equalsIgnoreCase("invalid"))
			fLat = Float.parseFloat(tm.lat());
		if (!tm.lng().equalsIgnoreCase("invalid"))
			fLng = Float.parseFloat(tm.lng());
		if (!tm.direction().equalsIgnoreCase("invalid"))
			fDirectionn = Float.parseFloat(tm.direction()) / 100;
		return new BaiduLatlng(fLat, fLng, fDirectionn);
	}
	
	/**
	 * Returns null for null input. Otherwise it scales degrees to E6 integers, truncating toward
	 * zero; for example, 39.9151234 becomes 39915123.
	 */
	public GeoPoint locationData2GeoPoint(LocationData locData) {
		GeoPoint gp = null;
		if (null != locData)
			gp = new GeoPoint((int)(locData.latitude * 1e6), (int)(locData.longitude * 1e6));
		return gp;
	}

	public GeoPoint latlngStr2GeoPoint(String szLat, String szLng) {
		// Both strings are parsed as float before scaling, so precision is limited to about seven
		// significant digits. A null or non-numeric string throws.
		GeoPoint gp = new GeoPoint((int)(Float.parseFloat(szLat) * 1e6f), (int)(Float.parseFloat(szLng) * 1e6f));
		return gp;
	}
	
	public GeoPoint pixels2GeoPoint(int x, int y) {
		Projection pj = m_view.getProjection();
		return pj.fromPixels(x, y);
	}
	
	/**
	 * Handles "invalid" fields the same way as convert2latlng. Speed is also divided by 10, so a
	 * raw "125" gives 12.5. Accuracy and satellite count are set to fixed values whatever the
	 * input.
	 */
	public LocationData convert2LocationData(trackerMonitor tm) {
		LocationData locData = new LocationData();
		float fLat = 0.0f;
		float fLng = 0.0f;
		float fSpeed = 0.0f;
		float fDirection = 0.0f;
		if (!tm.lat().equalsIgnoreCase("invalid"))
			fLat = Float.parseFloat(tm.lat());
		if (!tm.lng().equalsIgnoreCase("invalid"))
			fLng = Float.parseFloat(tm.lng());
		if (!tm.speed().equalsIgnoreCase("invalid"))
			fSpeed = Float.parseFloat(tm.speed()) / 10;
		if (!tm.direction().equalsIgnoreCase("invalid"))
			fDirection = Float.parseFloat(tm.direction()) / 100;
		locData.latitude = (double)fLat;
		locData.longitude = (double)fLng;
		locData.speed = fSpeed;
		locData.direction = fDirection;
		locData.accuracy = 0.001f;
		locData.satellitesNum = 8;
		return locData;
	}
	
	/**
	 * Does the same scaling and "invalid" handling as convert2LocationData, but reads the fields
	 * from a tracker.
	 */
	public LocationData tracker2LocationData(tracker tk) {
		LocationData locData = new LocationData();
		if (tk.lat().equalsIgnoreCase("invalid"))
			locData.latitude = 0.0;
		else
			locData.latitude = Float.parseFloat(tk.lat());
		if (tk.lng().equalsIgnoreCase("invalid"))
			locData.longitude = 0.0;
		else
			locData.longitude = Float.parseFloat(tk.lng());
		if (tk.speed().equalsIgnoreCase("invalid"))
			locData.speed = 0.0f;
		else
			locData.speed = Float.parseFloat(tk.speed()) / 10;
		if (tk.direction().equalsIgnoreCase("invalid"))
			locData.direction = 0.0f;
		else
			locData.direction = Float.parseFloat(tk.direction()) / 100;
		locData.accuracy = 0.001f;
		locData.satellitesNum = 8;
		return locData;
	}
	
	public float getZoom() {
		return m_view.getZoomLevel();
	}
	
	public void setZoom(float nZoom) {
		m_ctrller.setZoom(nZoom);
	}
	
	/**
	 * A null array, or one with fewer than two points, leaves the zoom unchanged. Otherwise it
	 * finds the minimum and maximum E6 latitude and longitude and asks the controller to fit that
	 * span. The centre is not moved here. Example: latitudes 30000000 and 30010000 give a span of
	 * 10000.
	 */
	public void zoomToSpan(GeoPoint[] gps) {
		if (gps == null)
			return;
		if (2 <= gps.length) {
			int nMinLat = gps[0].getLatitudeE6();
			int nMaxLat = nMinLat;
			int nMinLng = gps[0].getLongitudeE6();
			int nMaxLng = nMinLng;
			for (int i = 1; i < gps.length; i ++) {
				int nLat = gps[i].getLatitudeE6();
				int nLng = gps[i].getLongitudeE6();
				if (nLat < nMinLat) nMinLat = nLat;
				if (nLat > nMaxLat) nMaxLat = nLat;
				if (nLng < nMinLng) nMinLng = nLng;
				if (nLng > nMaxLng) nMaxLng = nLng;
			}
			int nLatSpan = nMaxLat - nMinLat;
			int nLngSpan = nMaxLng - nMinLng;
			m_ctrller.zoomToSpan(nLatSpan, nLngSpan);
		}
	}
	
	public void panToCenter(GeoPoint gpCenter) {
		m_ctrller.animateTo(gpCenter);
		m_view.refresh();
	}
	
	/**
	 * Returns the view's live overlay list, or null when no view is set.
	 */
	public List<Overlay> getAllOverlay() {
		List<Overlay> lstOv = null;
		if (null != m_view) {
			lstOv = m_view.getOverlays();
		}
		return lstOv;
	}
	
	public void screenShot() {
		m_view.getCurrentMap();
	}
	
	/**
	 * Clears and refreshes only when at least one overlay exists. This also removes location
	 * overlays returned by addLocationOverlay.
	 */
	public void clearOverlay() {
		if (m_view.getOverlays().size() > 0) {
			m_view.getOverlays().clear();
			m_view.refresh();
		}
	}
	
	/**
	 * Must run before any direction lookup. The insertion order fixes the index-to-name mapping
	 * that getRelativeDirection and the rows of directionAngle rely on. It returns the count, 16,
	 * which the constructor ignores.
	 */
	private int initDirection() {
		int nIndex = 0;
		m_aryRelativeDirection = new ArrayList<String>();
		m_aryRelativeDirection.add(nIndex ++, m_context.getString(R.string.str_map_direction_north));			// 北
		m_aryRelativeDirection.add(nIndex ++, m_context.getString(R.string.str_map_direction_north_east));		// 北东
		m_aryRelativeDirection.add(nIndex ++, m_context.getString(R.string.str_map_direction_northeast));		// 东北
		m_aryRelativeDirection.add(nIndex ++, m_context.getString(R.string.str_map_direction_east_northerly));	// 东北
		m_aryRelativeDirection.add(nIndex ++, m_context.getString(R.string.str_map_direction_east));			// 东
		m_aryRelativeDirection.add(nIndex ++, m_context.getString(R.string.str_map_direction_east_southeast));	// 东南
		m_aryRelativeDirection.add(nIndex ++, m_context.getString(R.string.str_map_direction_southeast));		// 东南
		m_aryRelativeDirection.add(nIndex ++, m_context.getString(R.string.str_map_direction_south_easterly));	// 南东
		m_aryRelativeDirection.add(nIndex ++, m_context.getString(R.string.str_map_direction_south));			// 南
		m_aryRelativeDirection.add(nIndex ++, m_context.getString(R.string.str_map_direction_south_west));	// 南西
		m_aryRelativeDirection.add(nIndex ++, m_context.getString(R.string.str_map_direction_southwest));		// 西南
		m_aryRelativeDirection.add(nIndex ++, m_context.getString(R.string.str_map_direction_west_southerly));	// 西南
		m_aryRelativeDirection.add(nIndex ++, m_context.getString(R.string.str_map_direction_west));			// 西
		m_aryRelativeDirection.add(nIndex ++, m_context.getString(R.string.str_map_direction_west_north));	// 西北
		m_aryRelativeDirection.add(nIndex ++, m_context.getString(R.string.str_map_direction_northwest));		// 西北
		m_aryRelativeDirection.add(nIndex ++, m_context.getString(R.string.str_map_direction_north_west));		// 北西
		return nIndex;
	}
}
