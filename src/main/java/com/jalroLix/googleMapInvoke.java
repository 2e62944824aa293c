/*
 * Wraps one GoogleMap so callers can move and zoom the camera, draw markers, blue polylines and
 * circles, convert between screen points and coordinates, and set or clear listeners. The
 * constructor caches the zoom limits, raising the minimum to at least 2, and zoomIn and zoomOut
 * clamp against those cached values. The distance helpers turn screen points into LatLng through
 * the map's current projection and measure them with contxt.getFlatternDistance. Their results
 * therefore change whenever the camera moves or zooms.
 */
package com.jalroLix;

import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.taltarex.contxt;

import java.util.List;

public class googleMapInvoke {
	
	/**
	 * Amount added to or taken from the zoom level by each zoomIn or zoomOut call.
	 */
	public final static float ZOOM_STEP = 1f;
	private static final String TAG = "googleMapInvoke";
	private static final int WIDTH_STROKE = 2;
	private static final int COLOR_STROKE = Color.BLUE;
	/**
	 * Alpha 153 of 255 makes the circle fill partly transparent, so the map shows through it.
	 */
	private static final int COLOR_FILL = Color.argb(153, 102, 102, 126);
	private GoogleMap m_map = null;
	/**
	 * Read once in the constructor and never refreshed; only zoomIn and zoomOut use these cached
	 * limits.
	 */
	private float m_fZoomMin = 0;
	private float m_fZoomMax = 0;
	
	public googleMapInvoke(GoogleMap map)
	{
		m_map = map;
		m_fZoomMin = m_map.getMinZoomLevel();
		// Raises the floor used by zoomOut: if the map allows zoom 1, zoomOut still stops at 2.
		if(2 > m_fZoomMin)
		{
			m_fZoomMin = 2;
		}
		m_fZoomMax = m_map.getMaxZoomLevel();
	}
	
	public void clearMap()
	{
		m_map.clear();
	}
	
	public void panTo(LatLng gLatLng)
	{
		m_map.animateCamera(CameraUpdateFactory.newLatLng(gLatLng));
	}
	
	public void noAnimatePanTo(LatLng gLatLng)
	{
		if(null != gLatLng)
		{
			m_map.moveCamera(CameraUpdateFactory.newLatLng(gLatLng));
		}
	}
	
	public void  noAnimatePanTo(LatLng gLatLng, float zoom)
	{
		if(null != gLatLng)
		{
			m_map.moveCamera(CameraUpdateFactory.newLatLngZoom(gLatLng, zoom));
		}
	}
	
	public void  panTo(LatLng gLatLng, float zoom)
	{
		if(null != gLatLng)
		{
			m_map.animateCamera(CameraUpdateFactory.newLatLngZoom(gLatLng, zoom));
		}
	}
	
	public void panTo(List<LatLng> lstLatLngs)
	{
		if(null != lstLatLngs && !lstLatLngs.isEmpty())
		{
			// A single point is centred without changing zoom; two or more are fitted into view
			// with 50 px of padding at the edges.
			if(2 > lstLatLngs.size())
			{
				panTo(lstLatLngs.get(0));
			}
			else
			{
				LatLngBounds bounds = null;
				LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
				for(LatLng latLng : lstLatLngs)
				{
					boundBuilder.include(latLng);
				}
				bounds = boundBuilder.build();
				
				m_map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
			}
		}
	}
	
	/**
	 * Turns the screen pixel into a coordinate using the projection at call time, then animates
	 * the camera there.
	 */
	public void panTo(Point center)
	{
		panTo(fromScreenLocation(center));
	}

	public boolean isInMap(LatLng gLatLng)
	{
		// Uses the region visible at the moment of the call, so the answer changes as the camera
		// moves.
		LatLngBounds bounds = getMapBounds();
		return bounds.contains(gLatLng);
	}
	
	public LatLngBounds getMapBounds()
	{
		return m_map.getProjection().getVisibleRegion().latLngBounds;
	}
	
	public LatLng fromScreenLocation(Point point)
	{
		return m_map.getProjection().fromScreenLocation(point);
	}
	
	public Point  toScreenLocation(LatLng location)
	{
		return m_map.getProjection().toScreenLocation(location);
	}
	
	public double metersToEquatorPixels(double meters)
	{
		// Measures what a 100 px horizontal span covers at the top of the screen. For example, if
		// it spans 250 units, 500 meters gives 500*100/250 = 200 px. This is only meters-to-pixels
		// if getFlatternDistance returns meters.
		double distance = getDistance(new Point(0,0), new Point(100,0));
		return  (meters*100)/distance;
	}
	
	public double equatorPixelsToMeters(double pixels)
	{
		// The inverse of metersToEquatorPixels: 200 px with the same 250-unit span gives
		// 200*250/100 = 500.
		double distance = getDistance(new Point(0,0), new Point(100,0));
		return  (pixels*distance)/100;
	}
	
	public double getDistance(LatLng l1, LatLng l2)
	{
		return contxt.getFlatternDistance(l1.latitude, l1.longitude, 
						l2.latitude, l2.longitude);
	}
	
	public double getDistance(Point p1, Point p2)
	{
		// Both points are projected with the current camera, so equal pixel gaps give different
		// distances at different zoom levels.
		return getDistance(fromScreenLocation(p1), fromScreenLocation(p2));
	}
	
	public boolean zoomIn()
	{
		boolean bRet = false;
		
		float zoom = getZoomLevel();
		Log.i(TAG, "zoomIn(" + zoom + ", " + m_fZoomMin +")");
		// Example: with zoom 20.5 and a cached max of 21, zoom becomes 21.5 and is clamped to 21.
		// It returns false and does not animate when zoom is already at or above the max.
		if(!(zoom >= m_fZoomMax))
		{
			zoom += ZOOM_STEP;
			if(zoom > m_fZoomMax)
			{
				zoom = m_fZoomMax;
			}
			
			Log.i(TAG, "zoomIn(" + zoom +")");
			m_map.animateCamera(CameraUpdateFactory.zoomTo(zoom));
			bRet = true;
		}
		
		return bRet;
	}
	
	public boolean zoomOut()
	{
		boolean bRet = false;
		
		float zoom = getZoomLevel();
		Log.i(TAG, "zoomOut(" + zoom + ", " + m_fZoomMax +")");
		// Example: zoom 2.4 becomes 1.4 and is clamped to the floor of 2. At or below the floor it
		// returns false and does nothing.
		if(!(zoom <= m_fZoomMin))
		{
			zoom -= ZOOM_STEP;
			if(zoom < m_fZoomMin)
			{
				zoom = m_fZoomMin;
			}
			Log.i(TAG, "zoomOut(" + zoom +")");
			m_map.animateCamera(CameraUpdateFactory.zoomTo(zoom));
			bRet = true;
		}
		
		return bRet;
	}
	
	/**
	 * Reads the map's live limit each time, unlike the cached m_fZoomMax.
	 */
	public float getZoomMax()
	{
		return m_map.getMaxZoomLevel();
	}
	
	public float getZoomMin()
	{
		return m_map.getMinZoomLevel();
	}
	
	public float getZoomLevel()
	{
		return m_map.getCameraPosition().zoom;
	}
	
	public void setZoomLevel(float zoom)
	{
		// Animates over 10 ms with no completion callback, so the change is almost immediate.
		m_map.animateCamera(CameraUpdateFactory.zoomTo(zoom), 10, null);
	}

	public void switchMapType()
	{
		// Toggles between normal and hybrid; any other current type, such as satellite, switches
		// to normal.
		if(GoogleMap.MAP_TYPE_NORMAL == m_map.getMapType())
		{
			m_map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		}
		else
		{
			m_map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
	}
	
	public void setScaleWithBounds(List<LatLng> latLngs)
	{
		// Unlike panTo(List), this does no null or empty check and always uses 100 px padding.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for(LatLng latLng : latLngs) 
		{
		    builder.include(latLng);
		}
		m_map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
	}
	
	public boolean zoomInEnable()
	{
		return getZoomLevel() < getZoomMax();
	}
	
	public boolean zoomOutEnable()
	{
		// Compares with the map's own minimum, not the floor of 2 that zoomOut uses.
		return getZoomLevel() > getZoomMin();
	}

	public Marker addMarker(MarkerOptions Opts)
	{
		return m_map.addMarker(Opts);
	}
	
	public Polyline addPolyline(LatLng gLatLng1, LatLng gLatLng2)
	{
		PolylineOptions opts = new PolylineOptions();
		// Geodesic makes the line follow the Earth's curvature instead of a straight screen line.
		opts.add(gLatLng1, gLatLng2).width(10).geodesic(true).color(Color.BLUE);
		
		return m_map.addPolyline(opts);
	}
	
	public Polyline addPolyline(List<LatLng> lstLatLngs)
	{
		PolylineOptions opts = null;
		// A null list or one with fewer than two points draws nothing and returns null.
		if(null != lstLatLngs && 2 <= lstLatLngs.size())
		{
			opts = new PolylineOptions();
			for(int index=0; index<lstLatLngs.size(); index++)
			{
				opts.add(lstLatLngs.get(index));
			}
			opts.width(10).geodesic(true).color(Color.BLUE);
		}
		return (null != opts ? m_map.addPolyline(opts) : null);
	}
	
	public Circle addCircle(LatLng gLatLngCenter, double radiusMeter)
	{
		CircleOptions opts = new CircleOptions()
										.center(gLatLngCenter)
										.radius(radiusMeter)
										.fillColor(COLOR_FILL)
										.strokeColor(COLOR_STROKE)
										.strokeWidth(WIDTH_STROKE);
		return m_map.addCircle(opts);
	}
	
	public Circle addCircle(LatLng gLatLngCenter, LatLng gLatLngMargin)
	{
		double radiusMeter = 0;
		float[] results = new float[3];
		// Location.distanceBetween writes the distance in meters to results[0] and bearings to the
		// other slots; only the distance becomes the radius.
		Location.distanceBetween(gLatLngCenter.latitude, gLatLngCenter.longitude,
						gLatLngMargin.latitude, gLatLngMargin.longitude,
				results);
		radiusMeter = results[0];
		
		CircleOptions opts = new CircleOptions()
										.center(gLatLngCenter)
										.radius(radiusMeter)
										.fillColor(COLOR_FILL)
										.strokeColor(COLOR_STROKE)
										.strokeWidth(WIDTH_STROKE);
		return m_map.addCircle(opts);
	}
	
	public void setInfoWindow(GoogleMap.InfoWindowAdapter adapter)
	{
		m_map.setInfoWindowAdapter(adapter);
	}
	
	public void setListener(GoogleMap.OnCameraChangeListener listener)
	{
		 m_map.setOnCameraChangeListener(listener);
	}
	
	public void setListener(GoogleMap.OnInfoWindowClickListener listener)
	{
		 m_map.setOnInfoWindowClickListener(listener);
	}
	
	public void setListener(GoogleMap.OnMapClickListener listener)
	{
		 m_map.setOnMapClickListener(listener);
	}
	
	public void setListener(GoogleMap.OnMapLongClickListener listener)
	{
		 m_map.setOnMapLongClickListener(listener);
	}
	
	public void setListener(GoogleMap.OnMarkerClickListener listener)
	{
		 m_map.setOnMarkerClickListener(listener);
	}
	
	public void setListener(GoogleMap.OnMarkerDragListener listener)
	{
		 m_map.setOnMarkerDragListener(listener);
	}
	
	public void setListener(GoogleMap.OnMyLocationChangeListener listener)
	{
		 m_map.setOnMyLocationChangeListener(listener);
	}
	
	public void clearListener()
	{
		// Clears six listeners; the map click listener set through setListener or
		// setOnMapClickListener stays in place.
		m_map.setOnCameraChangeListener(null);
		m_map.setOnInfoWindowClickListener(null);
		m_map.setOnMapLongClickListener(null);
		m_map.setOnMarkerClickListener(null);
		m_map.setOnMarkerDragListener(null);
		m_map.setOnMyLocationChangeListener(null);
	}
	
	public void setOnMapClickListener( GoogleMap.OnMapClickListener clickListener)
	{
		m_map.setOnMapClickListener(clickListener);
	}
	
	public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener onMarkerClickListener)
	{
		m_map.setOnMarkerClickListener(onMarkerClickListener);
	}
	
	public void setOnMapLoaded(GoogleMap.OnMapLoadedCallback onMapLoaded)
	{
		m_map.setOnMapLoadedCallback(onMapLoaded);
	}
}
