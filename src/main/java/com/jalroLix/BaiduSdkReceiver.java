/*
 * Shows a toast for three broadcast actions, matched by exact string, after checking whether Wi-Fi
 * or mobile data reports CONNECTED.
 */
package com.jalroLix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.ixdevel.tracker.R;

public class BaiduSdkReceiver extends BroadcastReceiver 
{
	public static final String TAG = BaiduSdkReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String sAction = intent.getAction();
		// Starts as true, so a null context skips the check and counts as connected. Otherwise it
		// is true only when Wi-Fi or mobile is CONNECTED.
		boolean bNet = true;
		if (null != context)
		{
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			NetworkInfo infoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo infoData = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State nStateWifi = (null != infoWifi) ? infoWifi.getState() : null;
			NetworkInfo.State nStateData = (null != infoData) ? infoData.getState() : null;
			
			if (NetworkInfo.State.CONNECTED == nStateWifi 
					|| NetworkInfo.State.CONNECTED == nStateData)
			{
				bNet = true;
			}
			else
			{
				bNet = false;
			}
		}
		// The action must be non-null because equals is called on it; any other action shows
		// nothing.
		if (sAction.equals("network error")) 
		{
			Toast.makeText(context, R.string.str_map_general_error_map_server_connect_fail, Toast.LENGTH_SHORT).show();
		} 
		else if (sAction.equals("permission check error"))
		{
			// For a permission-check failure, the toast appears only when no network is connected.
			if (!bNet)
			{
				Toast.makeText(context, R.string.str_map_general_error_map_server_connect_fail, Toast.LENGTH_SHORT).show();
			}
		}
	    else if (sAction.equals("error_code")) 
		{
			Toast.makeText(context, R.string.str_map_general_error_network_connect, Toast.LENGTH_LONG).show();
		}
	}
}
