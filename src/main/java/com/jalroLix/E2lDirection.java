/*
 * Turns a bearing, or a pair of map points, into one of sixteen localized compass-direction names.
 * The constructor loads the names from Android string resources into a list whose index matches
 * the rows of the angle table. getDirection(double) finds the table row that contains the angle.
 * getDirection2 computes a bearing with E2MxGeographic and passes it to that lookup.
 * getDirection(LatLng, LatLng) skips angles entirely and picks one of eight names from the signs
 * of the coordinate differences.
 */
package com.jalroLix;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.ixdevel.tracker.R;

import java.util.ArrayList;
import java.util.List;

public class E2lDirection
{
	public static final String TAG = E2lDirection.class.getSimpleName();
	
	/**
	 * Holds the sixteen names; index i is the name for row i of directionAngle, so the add order
	 * in initDirection must follow the table.
	 */
	private List<String> m_aryDirection = null;
	/**
	 * Each row is a half-open range [start, end) in degrees clockwise from north, 22.5 degrees
	 * wide and centred on a multiple of 22.5. Row 0 wraps past 360, so the lookup never tests it
	 * and uses it as the fallback.
	 */
	private final float directionAngle[][] = { { 348.75f, 11.25f }, // 0, 北
			{ 11.25f, 33.75f }, { 33.75f, 56.25f }, { 56.25f, 78.75f },
			{ 78.75f, 101.25f }, { 101.25f, 123.75f }, { 123.75f, 146.25f },
			{ 146.25f, 168.75f }, { 168.75f, 191.25f }, { 191.25f, 213.75f },
			{ 213.75f, 236.25f }, { 236.25f, 258.75f }, { 258.75f, 281.25f },
			{ 281.25f, 303.75f }, { 303.75f, 326.25f }, { 326.25f, 348.75f }
	};

	public E2lDirection(Context cxt)
	{		
		m_aryDirection = null;
		initDirection(cxt);
	}
	
	public String getDirection(double angle)
	{
		String szDirection = "";
		// Subtracts 360 until the angle is at most 360, e.g. 725 -> 365 -> 5. Negative angles and
		// exactly 360 are not shifted; they match no row and end up at index 0.
		for (; (angle - 360.0) > 0; angle -= 360.0);
		int nIndex = 0;
		// Starts at row 1 because row 0's range wraps. Example: 100 lies in 78.75..101.25, so the
		// result is index 4.
		for (nIndex = 1; nIndex < directionAngle.length; nIndex++)
		{
			// An angle exactly on a boundary (for example 11.25) belongs to the row that starts
			// there.
			if ((angle - directionAngle[nIndex][0]) >= 0
					&& (directionAngle[nIndex][1] - angle) > 0)
			{
				szDirection = m_aryDirection.get(nIndex);
				break;
			}
		}
		// No row matched, which covers angles from 348.75 to 360, below 11.25, or negative; all of
		// these map to index 0.
		if (szDirection.length() == 0)
		{
			szDirection = m_aryDirection.get(0);
		}
		return szDirection;
	}
	
	/**
	 * Scales each coordinate difference to millionths of a degree and truncates it, so differences
	 * under 0.000001 degree count as zero. Only even indices come out. Example: a positive
	 * latitude difference with a negative longitude difference gives 14; equal points give 0.
	 */
	public String getDirection(LatLng point1, LatLng point2)
	{			
		int nIndex = 0;
		int nLat = (int)((point2.latitude - point1.latitude) * 1000000);
		int nLng = (int)((point2.longitude - point1.longitude) * 1000000);

		if(nLat > 0)
		{
			if(nLng > 0)
			{
				nIndex = 2;
			}
			else if(nLng == 0)
			{
				nIndex = 0;
			}
			else
			{
				nIndex = 14;
			}
		}
		else if(nLat == 0)
		{
			if(nLng > 0)
			{
				nIndex = 4;
			}
			else if(nLng == 0)
			{
				nIndex = 0;
			}
			else
			{
				nIndex = 12;
			}
		}
		else
		{
			if(nLng > 0)
			{
				nIndex = 6;
			}
			else if(nLng == 0)
			{
				nIndex = 8;
			}
			else
			{
				nIndex = 10;
			}
		}
		return m_aryDirection.get(nIndex);
	}
	
	/**
	 * Gets the bearing from point1 to point2 (longitude is passed before latitude) and resolves it
	 * to one of all sixteen names.
	 */
	public String getDirection2(LatLng point1, LatLng point2)
	{			
		double angle = E2MxGeographic.mx_spheric_angle(point1.longitude, point1.latitude, point2.longitude, point2.latitude);
		return getDirection(angle);
	}
	
	/**
	 * Returns the count added, 16; the constructor ignores it.
	 */
	private int initDirection(Context cxt)
	{
		int nIndex = 0;

		m_aryDirection = new ArrayList<String>();
		m_aryDirection.add(nIndex++, cxt.getString(R.string.str_map_direction_north));
		m_aryDirection.add(nIndex++, cxt.getString(R.string.str_map_direction_north_east));
		m_aryDirection.add(nIndex++, cxt.getString(R.string.str_map_direction_northeast));
		m_aryDirection.add(nIndex++, cxt.getString(R.string.str_map_direction_east_northerly));
		m_aryDirection.add(nIndex++, cxt.getString(R.string.str_map_direction_east));
		m_aryDirection.add(nIndex++, cxt.getString(R.string.str_map_direction_east_southeast));
		m_aryDirection.add(nIndex++, cxt.getString(R.string.str_map_direction_southeast));
		m_aryDirection.add(nIndex++, cxt.getString(R.string.str_map_direction_south_easterly));
		m_aryDirection.add(nIndex++, cxt.getString(R.string.str_map_direction_south));
		m_aryDirection.add(nIndex++, cxt.getString(R.string.str_map_direction_south_west));
		m_aryDirection.add(nIndex++, cxt.getString(R.string.str_map_direction_southwest));
		m_aryDirection.add(nIndex++, cxt.getString(R.string.str_map_direction_west_southerly));
		m_aryDirection.add(nIndex++, cxt.getString(R.string.str_map_direction_west));
		m_aryDirection.add(nIndex++, cxt.getString(R.string.str_map_direction_west_north));
		m_aryDirection.add(nIndex++, cxt.getString(R.string.str_map_direction_northwest));
		m_aryDirection.add(nIndex++, cxt.getString(R.string.str_map_direction_north_west));
		return nIndex;
	}
}
