/*
 * Builds a text description of a location and delivers it to the FenceUtil and the
 * GetPositionListener, to whichever of them are set. Baidu points go through the Baidu GeoCoder
 * and OnGetResultListener; Google points go through an HTTP reverse-geocode request answered in
 * handler. startPosition() reads the map centre from util for the current mapType. It skips the
 * request when that centre equals the last queried point, so util must be set before calling it.
 * startPosition(Object) geocodes the given point with no such check. Results arrive
 * asynchronously.
 */
package com.jalroLix;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ixdevel.tracker.R;
import com.evraRex.SvrRequestParams;
import com.util.FenceUtil;
import com.util.Tools;

import java.text.DecimalFormat;
import java.util.List;

public class LatLngToPosition 
{
	private static final String TAG = "LatLngToPosition";
	/**
	 * Shared by every Google request; it converts the JSON reply with
	 * Tools.googleReverseGeocodeJson and passes the text to both outputs.
	 */
	private AsyncHttpResponseHandler handler;
	private Context m_context = null;
	private FenceUtil util = null;
	private SvrRequestParams http = null;
	// 1 为百度地图，其他为谷歌地图
	private int mapType = 1;
	private GetPositionListener position;
	private GeoCoder m_baiduGeoCoder = null;
	/**
	 * Last centre queried by startPosition(), shared by the Baidu and Google paths; null until the
	 * first query, and not updated by startPosition(Object).
	 */
	private E2lPoint e2lPoint;
	
	public LatLngToPosition(Context cxt)
	{
		m_context = cxt;
		handler = new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String content) 
			{
				String szAddInfo = Tools.googleReverseGeocodeJson(m_context, content);
				if(util != null)
				{
					util.setPosition(szAddInfo);
				}
				if(position != null)
				{
					position.position(szAddInfo);
				}
			}
		};
	}
	/**
	 * Chains to this(cxt) so the handler exists before util and mapType are set.
	 */
	public LatLngToPosition(Context cxt, FenceUtil u, int mapType)
	{
		this(cxt);
		util = u;
		this.mapType = mapType;
	}
	public void setUtil(FenceUtil u)
	{
		util = u;
	}
	public void setPosition(GetPositionListener value)
	{
		position = value;
	}
	private String getString(int nID)
	{
		return (m_context.getString(nID));
	}
	
	private void initBD()
	{
		// Created lazily on the first Baidu request, with the result listener attached once.
		m_baiduGeoCoder = GeoCoder.newInstance();
		m_baiduGeoCoder.setOnGetGeoCodeResultListener(new OnGetResultListener());
	}
	private void positionBD()
	{
		if(m_baiduGeoCoder == null)
		{
			initBD();
		}
		if(compareEx(true))
		{
			LatLng locate = util.center4Baidu();
			m_baiduGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(locate));
			// Recorded after the request is sent, so the next call to compareEx can detect an
			// unchanged centre.
			e2lPoint = new E2lPoint(locate.latitude, locate.longitude);
		}
	}
	
	private void positionBD(LatLng location)
	{
		if(m_baiduGeoCoder == null)
		{
			initBD();
		}
		m_baiduGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(location));
	}
	private void initGG()
	{
		// Creates a new SvrRequestParams per call and sends the request right away, besides
		// recording the centre.
		http = new SvrRequestParams(m_context);
		com.google.android.gms.maps.model.LatLng locate = util.center4Google();
		http.ahcToGoogleReverseGeocode("" + locate.latitude, "" + locate.longitude, "json", handler);
		e2lPoint = new E2lPoint(locate.latitude, locate.longitude);
	}
	private void positionGG(com.google.android.gms.maps.model.LatLng location)
	{
		http = new SvrRequestParams(m_context);
		http.ahcToGoogleReverseGeocode("" + location.latitude, "" + location.longitude, "json", handler);
	}
	private void positionGG()
	{
		if(compareEx(false))
		{
			initGG();
		}
	}
	// 中心点与上次查询的点相同时返回 false
	private boolean compareEx(boolean bBaidu)
	{
		boolean bResult = true;
		if(e2lPoint != null)
		{
			if(bBaidu)
			{
				LatLng locate = util.center4Baidu();
				E2lPoint point = new E2lPoint(locate.latitude, locate.longitude);
				if(e2lPoint.toString().equals(point.toString()))
				{
					bResult = false;
				}
			}
			else
			{
				com.google.android.gms.maps.model.LatLng locate = util.center4Google();
				E2lPoint point = new E2lPoint(locate.latitude, locate.longitude);
				if(e2lPoint.toString().equals(point.toString()))
				{
					bResult = false;
				}
			}
		}
		return (bResult);
	}
	public void startPosition()
	{
		if(mapType == 1)
		{
			positionBD();
		}
		else
		{
			positionGG();
		}
	}
	/**
	 * The runtime type of location chooses the provider, whatever mapType is. Any object that is
	 * not a Baidu LatLng is cast to the Google type, so another type throws ClassCastException.
	 */
	public void startPosition(Object location)
	{
		if(location instanceof LatLng)
		{
			positionBD((LatLng)location);
		}
		else
		{
			positionGG((com.google.android.gms.maps.model.LatLng)location);
		}
	}
	
	public void setMapType(int mapType)
	{
		this.mapType = mapType;
	}
	
	private class OnGetResultListener implements OnGetGeoCoderResultListener
	{
		/**
		 * Created once per listener; it loads the sixteen direction names from m_context.
		 */
		private E2lDirection e2Dirc = new E2lDirection(m_context);

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) 
		{
		}

		@Override 
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) 
		{
			StringBuilder sb = new StringBuilder();
			
			// On any error only the error string is built, and it is still delivered to both
			// outputs.
			if (SearchResult.ERRORNO.NO_ERROR != result.error) 
			{
				sb.append(getString(R.string.str_mksearch_get_poi_error));
			} 
			else 
			{				
				sb.append(result.getAddress());
				List<PoiInfo> lstPoiInfo = result.getPoiList();
				if(lstPoiInfo == null || lstPoiInfo.size() == 0)
				{
				}
				else
				{
					LatLng myLocation = result.getLocation();
					Log.i(TAG, "ReverseGeoCodeResult = " + BaiduApi.toString(result));

					// Appends at most the first two POIs, each as " name", then its direction from
					// the result location, then "about" and a distance.
					for(int index = 0; index < 2 && index < lstPoiInfo.size(); index++)
					{
						sb.append(" ");
						sb.append(lstPoiInfo.get(index).name);
						sb.append(e2Dirc.getDirection2(myLocation, lstPoiInfo.get(index).location));
						sb.append(getString(R.string.str_map_distance_about) + " ");
						
						double distance = E2MxGeographic.mx_distance(
								myLocation.longitude, myLocation.latitude, 
								lstPoiInfo.get(index).location.longitude, lstPoiInfo.get(index).location.latitude);
						// Below 1000 m the distance is truncated to whole metres, e.g. 850.7 gives
						// "850 m". From 1000 up it is kilometres to two decimals, e.g. 1234 gives
						// "1.23" followed by the kilometre string.
						if(distance - 1000 < 0)
						{
							sb.append((int)(distance));
							sb.append(" " + getString(R.string.str_map_distance_meter));
						}
						else
						{
							sb.append(new DecimalFormat("0.00").format(distance / 1000));
							sb.append(getString(R.string.str_map_distance_kilometre));
						}
					}
				}
			}
			
			if(util != null)
			{
				util.setPosition(sb.toString());
			}
			if(position != null)
			{
				position.position(sb.toString());
			}
		}
	}
	
	public interface GetPositionListener
	{
		/**
		 * Receives the text built by OnGetResultListener or returned by
		 * Tools.googleReverseGeocodeJson.
		 */
		public void position(String szJsonData);
	}
}
