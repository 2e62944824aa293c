/*
 * Wraps one MapView and its BaiduMap so callers can add markers, polylines and child views, move
 * or zoom the camera, switch the map type, convert between screen pixels and coordinates, and
 * format SDK objects as text. The constructor caches the map, its UI settings and a GeoCoder, and
 * the camera, overlay and projection methods all work through the cached map. Child views added
 * through addView are remembered in a list so clearChildView or clearMap can detach them later;
 * overlays have no such list and are removed only by clearing the whole map. The distance and
 * pixel-to-meter helpers read the map's current projection, so their results change as the map is
 * panned or zoomed.
 */
package com.jalroLix;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.map.N;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图API。
 */
public class BaiduApi 
{
	/**
	 * Starting value of the counter that addView hands out; each call returns the next number.
	 */
	private final int BASE_VIEW_ID = 0x00000500;
	private MapView m_mv;
	private BaiduMap m_bm;
	private UiSettings m_ui;
	private GeoCoder m_gc;
	/**
	 * Holds only the views added through addView, so clearChildView detaches those and leaves the
	 * map view's other children in place.
	 */
	private List<View> m_lstView;
	/**
	 * Next number addView returns; it only grows and is not reset, not even by clearChildView.
	 */
	private int m_idView;
	
	/**
	 * This field and controls are set only by showZoomControls and stay null until it has run.
	 */
	private ImageView baidu_logo;
	private RelativeLayout controls;
	
    /**
     * mv must be non-null; its map and UI settings are read once here, and every later call works
     * on that same map.
     */
    public BaiduApi(MapView mv) 
    {
    	m_mv = mv;
    	m_bm = m_mv.getMap();
    	m_ui = m_bm.getUiSettings();
    	m_gc = GeoCoder.newInstance();
    	m_lstView = new ArrayList<View>();
    	m_idView = BASE_VIEW_ID;
    }
  
    /**
     * Scans the map view's current children once. It hides every child of type N and records the
     * last ImageView and the last RelativeLayout it finds, which the two getters below return. It
     * makes nothing visible, and children added after this call are not covered unless it runs
     * again.
     */
    public void showZoomControls()
    {
    	final int nCnt = m_mv.getChildCount();
    	for (int index = 0; index < nCnt; index++) 
    	{
    		View childView = m_mv.getChildAt(index);
    		if (childView instanceof N) {
    			childView.setVisibility(View.GONE);
    		}
    		if (childView instanceof ImageView) {
    			baidu_logo = (ImageView)childView;
    		}
    		
    		if (childView instanceof RelativeLayout) {
    			controls = (RelativeLayout)childView;
    		}
		}
    }
    
    public ImageView getBaidu_logo() {
    	return baidu_logo;
    }
    
    public RelativeLayout getControls() {
    	return controls;
    }
    
    
	/**
	 * No handle to these markers is kept here, so they can be removed only through clearOverlay or
	 * clearMap.
	 */
	public void drawManyMark(List<OverlayOptions> option) {
		m_bm.addOverlays(option);
	}
	
	/**
	 * 获取覆盖物
	 * @param location
	 * @param bitmap
	 * @return
	 */
	public OverlayOptions getOverlayOptions(LatLng location,Bitmap bitmap)
	{
		// Anchor (0.5, 0.5) puts the bitmap's centre on the location. zIndex 9 and draggable are
		// the same for every marker built here.
		BitmapDescriptor bimp = BitmapDescriptorFactory.fromBitmap(bitmap);

		OverlayOptions options =  new MarkerOptions().position(location).icon(bimp)
				.zIndex(9).draggable(true).anchor(0.5f, 0.5f);
		return options;
	}
	
	/**
	 * Same as getOverlayOptions except for anchor (0.5, 1.0), which places the bitmap's
	 * bottom-centre on the location, so the icon is drawn above the point like a pin.
	 */
	public OverlayOptions getOverlayOptionsAblove(LatLng location,Bitmap bitmap)
	{
		BitmapDescriptor bimp = BitmapDescriptorFactory.fromBitmap(bitmap);

		OverlayOptions options =  new MarkerOptions().position(location).icon(bimp)
				.zIndex(9).draggable(true).anchor(0.5f, 1.0f);
		return options;
	}
	
	/**
	 * 画线。纬度（latitude）;经度（longitude）
	 * @param coords - 点列。
	 * @return
	 */
	public Overlay drawLine(List<LatLng> coords) 
	{
		// A null list adds nothing and returns null; an empty or one-point list is passed on
		// unchanged.
		if (coords == null) {
			return null;
		}

		// The width is 10, and the colour is Android ARGB: alpha 0xAA (170/255, about two-thirds
		// opaque) on pure blue.
		OverlayOptions ooPolyline = new PolylineOptions().width(10)
				.color(0xAA0000FF).points(coords);
		Overlay overlay;
		// The returned Overlay is the only handle for removing this one line, because the class
		// does not keep it.
		overlay = (Overlay) m_bm.addOverlay(ooPolyline);
		return overlay;
	}
	
	/**
	 * 添加一个地图上的子View
	 * @param child
	 * @param params
	 * @return
	 */
	public int addView(View child, MapViewLayoutParams params) 
	{
		// The view is both attached and remembered, so clearChildView can detach it. The returned
		// number is only a counter value and is not set as the view's id. Example: the first call
		// returns BASE_VIEW_ID (0x500) and the second returns 0x501.
		m_mv.addView(child, params);
		m_lstView.add(child);
		return m_idView++;
	}
	/**
	 * 地图状态。
	 * @return
	 */
	public MapStatus getMapStatus() 
	{
		return m_bm.getMapStatus();
	}

	/**
	 * 两坐标点的距离。
	 * @param poi1
	 * @param poi2
	 * @return
	 */
	public static double getDistance(LatLng poi1, LatLng poi2)
	{
		return DistanceUtil.getDistance(poi1, poi2);
	}
	
	/**
	 * 两屏幕坐标点的距离。
	 * @param poi1
	 * @param poi2
	 * @return
	 */
	public double getDistance(Point poi1, Point poi2) 
	{
		
		// Both pixels go through the current projection, so the same pixel pair measures a longer
		// ground distance when the map is zoomed out.
		LatLng pt1 = fromScreenLocation(poi1);
		LatLng pt2 = fromScreenLocation(poi2);
		
		return DistanceUtil.getDistance(pt1, pt2);
	}

	/**
	 * 当前缩放级别是否小于最大级别。
	 * @return
	 */
	public boolean zoomInEnable() 
	{
		// The comparison is strict, so at exactly the maximum level this returns false.
		boolean nRet = (getMapStatus().zoom < m_bm.getMaxZoomLevel());
		return nRet;
	}
	
	/**
	 * 当前缩放级别是否大于最小级别。
	 * @return
	 */
	public boolean zoomOutEnable()
	{
		// The comparison is strict, as in zoomInEnable, so this is false once the zoom equals the
		// minimum level.
		boolean nRet = (getMapStatus().zoom > m_bm.getMinZoomLevel());
		return nRet;
	}
	
	/**
	 * 拉近固定倍数。
	 * @return
	 */
	public MapStatus zoomIn()
	{
		m_bm.animateMapStatus(MapStatusUpdateFactory.zoomIn());
		return getMapStatus();
	}
	
	/**
	 * 拉远固定倍数。
	 * @return
	 */
	public MapStatus zoomOut()
	{
		m_bm.animateMapStatus(MapStatusUpdateFactory.zoomOut());
		return getMapStatus();
	}
	
	/**
	 * 上下左右平移使得足够容纳指定坐标。
	 * @return
	 */
	public MapStatus zoom2Bounds(List<LatLng> pts) 
	{
		
        // pts is iterated directly and must be non-null; the builder grows its bounds to take in
        // every point.
        LatLngBounds.Builder bld= new LatLngBounds.Builder();
        for(LatLng pt : pts)
		{
        	bld.include(pt);
        }
        
        m_bm.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bld.build()));
        return getMapStatus();
	}
	
	/**
	 * 上下左右平移使得足够容纳指定坐标，并指定显示区域的宽和高（屏幕）。
	 * @return
	 */
	public MapStatus zoom2Bounds(List<LatLng> pts, int nPadding, int nBaseLen) 
	{
        LatLngBounds.Builder bld= new LatLngBounds.Builder();
        for(LatLng pt : pts)
		{
        	bld.include(pt);
        }
        // The same bounds as the one-argument version; nPadding and nBaseLen go through as the
        // second and third arguments of newLatLngBounds.
        m_bm.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bld.build(), nPadding, nBaseLen));
        return getMapStatus();
	}
	
	/**
	 * 变更到指定缩放比。
	 * @return
	 */
	public MapStatus setZoomLevel(float fVal)
	{
        m_bm.animateMapStatus(MapStatusUpdateFactory.zoomTo(fVal));
        return getMapStatus();
	}
	
	/**
	 * 切换地图显示模式（1：普通地图，2：卫星地图）。
	 */
	public void switchMapType()
	{
		// Toggles between types 1 and 2. Any current type other than 1 switches to 1.
		if (1 == m_bm.getMapType())
		{
			m_bm.setMapType(2);
		}
		else
		{
			m_bm.setMapType(1);
		}
	}
	
	/**
	 * 上下左右平移到中心点。
	 * @param point 中心点。
	 * @return
	 */
	public MapStatus pan2(LatLng point) 
	{
		// A null point skips the move, but the current status is still returned.
		if (point != null)
		{    
			m_bm.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
		}
        return getMapStatus();
	}
	
	/**
	 * 上下左右平移到中心点。
	 * @param point 中心点。
	 * @param fZoom 放大倍数。
	 * @return
	 */
	public MapStatus pan2(LatLng point, float fZoom)
	{
		if (point != null)
		{
			m_bm.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, fZoom));
		}
        return getMapStatus();
	}
	
	/**
	 * 清除标志物／覆盖物。
	 */
	public void clearOverlay() 
	{
        // This clears the whole map, including overlays this class did not create.
        m_bm.clear();
	}
	
	/**
	 * 清除增加的View。
	 */
	public void clearChildView() 
	{
		for (View view : m_lstView) 
		{
			m_mv.removeView(view);
		}
		
		// The list is emptied after the loop, not inside it, so it is never changed while it is
		// being iterated.
		m_lstView.clear();
	}
	
	/**
	 * 清除所有附加的东西。
	 */
	public void clearMap()
	{
		clearOverlay();
		clearChildView();
	}
	
	/**
	 * 从屏幕坐标转换到经纬度，生成的经纬度中，只有经度和纬度
	 * 
	 * @param point 屏幕坐标点
	 * 
	 * @return 经纬度坐标
	 */
	public LatLng fromScreenLocation(Point point)
	{
		return m_bm.getProjection().fromScreenLocation(point);
	}
	/**
	 * 将经纬度坐标转换为屏幕坐标
	 * 
	 * @param location 地理坐标
	 * @return 返回屏幕坐标
	 */
	public Point toScreenLocation(LatLng location)
	{
		return m_bm.getProjection().toScreenLocation(location);
	}
	
	/**
	 * 米数换算为百度地图上的像素个数（按屏幕上100像素的水平距离估算）。取数量级即可。
	 * 
	 * @param dMeters 米数
	 * 
	 * @return 像素个数
	 */
	public double metersToEquatorPixels(double dMeters)
	{
		// Measures the ground distance across 100 horizontal pixels at the top-left of the view
		// and scales from that. Example: if 100 px spans 50 m, then 200 m gives 100·200/50 = 400
		// px. A span that measures 0 m makes the double division return Infinity or NaN.
		double dDistOnBaidu = getDistance(new Point(0,0), new Point(100,  0));
		return 100 * dMeters / dDistOnBaidu;
	}
	
	/**
	 * 百度地图上的像素个数换算米数（按屏幕上100像素的水平距离估算）。取数量级即可。
	 * 
	 * @param dPixels 像素个数
	 * 
	 * @return 米数
	 */
	public double equatorPixelsToMeters(double dPixels)
	{
		// The inverse of metersToEquatorPixels, using the same 100 px sample. Example: 400 px with
		// 50 m per 100 px gives 400·50/100 = 200 m.
		double dDistOnBaidu = getDistance(new Point(0,0), new Point(100,  0));
		return dPixels * dDistOnBaidu / 100;
	}
	
	public LatLngBounds getMapViewBounds()
	{
		// Uses only the top-left and bottom-right pixels of the view. Before layout the width and
		// height are 0, so both corners are the same point.
		LatLng lt = fromScreenLocation(new Point(0,0));
		LatLng rb = fromScreenLocation(new Point(m_mv.getWidth(),m_mv.getHeight()));
		LatLngBounds bds = new  LatLngBounds.Builder().include(lt).include(rb).build();
		return bds;
	}
	
	public boolean isPointInMapView(LatLng point)
	{
		LatLngBounds bds = getMapViewBounds();
		return bds.contains(point);
	}
	
    public void setOnMapClickListener(BaiduMap.OnMapClickListener l) {
    	m_bm.setOnMapClickListener(l);
    }
	
	public void setOnMapLoadedCallback(BaiduMap.OnMapLoadedCallback l) {
		m_bm.setOnMapLoadedCallback(l);
	}
	public void setOnMapStatusChangeListener(BaiduMap.OnMapStatusChangeListener l) {
		m_bm.setOnMapStatusChangeListener(l);
	}
	
    /**
     * 对象基本内容格式化输出。
     * @param obj 
     * @return 
     */
	static public final String toString(Object obj) 
	{
		// Checks the types in a fixed order and returns the literal "toString(Undefined)" for any
		// other type, including null, since instanceof is false for null.
		if (obj instanceof LatLng) 
		{
			return BaiduApi.toStringLatLng((LatLng)obj);
		} 
		else if (obj instanceof MapStatus) 
		{
			return BaiduApi.toStringMapStatus((MapStatus)obj);
		}
		else if (obj instanceof Point)
		{
			return BaiduApi.toStringPoint((Point)obj);
		}
		else if (obj instanceof ReverseGeoCodeResult.AddressComponent)
		{
			return BaiduApi.toStringAddressComponent((ReverseGeoCodeResult.AddressComponent)obj);
		}
		else if (obj instanceof PoiInfo)
		{
			return BaiduApi.toStringPoiInfo((PoiInfo)obj);
		}
		else if (obj instanceof ReverseGeoCodeResult)
		{
			return BaiduApi.toStringReverseGeoCodeResult((ReverseGeoCodeResult)obj);
		}
		
		return "toString(Undefined)";
	}
	
	private static final String toStringLatLng(LatLng poi) 
	{
        String szVal = "";
        String szPrefix = "";
        szVal += szPrefix + "{";
        // The pattern prints at least one integer digit and exactly 11 fraction digits, so 39.9
        // becomes 39.90000000000. The decimal separator follows the default locale.
        szVal += "latitude:" + (new DecimalFormat("0.00000000000")).format(poi.latitude) + ", ";
        szVal += "longitude:" + (new DecimalFormat("0.00000000000")).format(poi.longitude);
        szVal += szPrefix + "}";
        
        return szVal;
	}
	
	private static final String toStringPoint(Point poi) 
	{
        String szVal = "";
        String szPrefix = "";
        szVal += szPrefix + "{";
        szVal += "x:" + poi.x + ", ";
        szVal += "y:" + poi.y;
        szVal += szPrefix + "}";
        
        return szVal;
	}
	
	private static final String toStringMapStatus(MapStatus ms) 
	{
        String szVal = "";
        String szPrefix = "";
        szVal += szPrefix + "{";
        // overlook and zoom print with 6 decimals and rotate with 11; target and targetScreen
        // reuse the LatLng and Point formatters.
        szVal += "overlook:" + (new DecimalFormat("0.000000")).format(ms.overlook) + ", ";
        szVal += "rotate:" + (new DecimalFormat("0.00000000000")).format(ms.rotate) + ", ";
        szVal += "zoom:" + (new DecimalFormat("0.000000")).format(ms.zoom) + ", ";
        szVal += "target:" + toStringLatLng(ms.target) + ", ";
        szVal += "targetScreen:" + toStringPoint(ms.targetScreen);
        szVal += szPrefix + "}";
        
        return  szVal;
	}
	
	private static final String toStringAddressComponent(ReverseGeoCodeResult.AddressComponent ac)
	{
        String szVal = "";
        String szPrefix = "";
        szVal += szPrefix + "{";
        szVal += "province:" + ac.province + ", ";
        szVal += "city:" + ac.city + ", ";
        szVal += "district:" + ac.district + ", ";
        szVal += "street:" + ac.street + ", ";
        szVal += "streetNumber:" + ac.streetNumber + ", ";
        szVal += szPrefix + "}";
        
        return  szVal;
	}
	
	private static final String toStringPoiInfo(PoiInfo poi)
	{
        String szVal = "";
        String szPrefix = "";
        szVal += szPrefix + "{";
        szVal += "address:" + poi.address + ", ";
        szVal += "city:" + poi.city + ", ";
        szVal += "hasCaterDetails:" + poi.hasCaterDetails + ", ";
        szVal += "isPano:" + poi.isPano + ", ";
        szVal += "location:" + toStringLatLng(poi.location) + ", ";
        szVal += "name:" + poi.name + ", ";
        szVal += "phoneNum:" + poi.phoneNum + ", ";
        szVal += "postCode:" + poi.postCode + ", ";
        szVal += "type:" + poi.type + ", ";
        szVal += "uid:" + poi.uid;
        szVal += szPrefix + "}";
        
        return  szVal;
	}
	
	private static final String toStringReverseGeoCodeResult(ReverseGeoCodeResult rgcr)
	{
        String szVal = "";
        String szPrefix = "";
        
        List<PoiInfo> poiLst = rgcr.getPoiList();
        szVal += szPrefix + "{";
        szVal += "getAddress:" + rgcr.getAddress() + ", ";
        szVal += "AddressComponent:" + toStringAddressComponent(rgcr.getAddressDetail()) + ", ";
        szVal += "getBusinessCircle:" + rgcr.getBusinessCircle() + ", ";
        szVal += "getLocation:" + toStringLatLng(rgcr.getLocation()) + ", ";
        szVal += "getPoiList:";
        szVal += szPrefix + "{";
        // A null or an empty POI list prints the word null in place of the entries.
        if (poiLst == null || poiLst.size() == 0) {
    	    szVal += "null";
        } 
        else {
    	    int i;
    		// Every POI except the last gets a trailing comma, and numbering starts at 1. The loop
    		// stops with i at size−1, so the next line prints the last entry. Example with 3 POIs:
    		// 1:{…},2:{…},3:{…}.
    		for (i = 0; i <poiLst.size() - 1;i++) {
    	    	szVal += (i+1) + ":" + toStringPoiInfo(poiLst.get(i)) + ",";
    	    }
    	    szVal += (i+1) + ":" + toStringPoiInfo(poiLst.get(i));
            szVal += szPrefix + "}";
        }
        
        szVal += szPrefix + "}";
        szVal += szPrefix + "}";
        
        return  szVal;
	}
}
