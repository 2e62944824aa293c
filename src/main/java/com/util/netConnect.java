/*
 * Wraps the system ConnectivityManager taken from the application context. isNetworkAvailable
 * scans every network, while the Wi-Fi and mobile checks each query one network type through
 * getgetNetworkState. toSetNetwork opens the wireless settings screen.
 */
package com.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.provider.Settings;

public class netConnect {
	
	public netConnect(Context context) {
		// Keeping the application context stops the instance from holding on to an Activity that
		// was passed in.
		m_cxt = context.getApplicationContext( );
		m_cm = (ConnectivityManager) m_cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	// 检查3G Wifi网络
	public boolean isNetworkAvailable() {
        boolean available = false;			//=======	全部网络都不可用
        if (m_cm != null) {
            NetworkInfo netinfo[] = m_cm.getAllNetworkInfo();
            for (NetworkInfo cur_net : netinfo) {
                if (cur_net.getState() == State.CONNECTED) {	//=======	有一个可用就可以
                	available = true;
                	break;
                }
            }
		}
		return available;
	}
	
	public void toSetNetwork() {
		// FLAG_ACTIVITY_NEW_TASK is required because the application context is not an Activity.
		m_cxt.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

    // 检查网络状态

	public State getgetNetworkState(int networkType) {
		getConnM();
		NetworkInfo info = m_cm.getNetworkInfo(networkType);
		State state = info != null ? info.getState() : State.UNKNOWN;
		return state;
	}

	// 检查Wifi网络是否连接

	public boolean isWifiConnected() {
		State nState = getgetNetworkState(ConnectivityManager.TYPE_WIFI);
		return State.CONNECTED == nState;
	}

	// 检查Wifi网络是否正在连接
	public boolean isWifiConnecting() {
		State nState = getgetNetworkState(ConnectivityManager.TYPE_WIFI);
		return State.CONNECTING == nState;
	}
	
	// 检查Data网络连接
	public boolean isDataConnected() {
		State nState = getgetNetworkState(ConnectivityManager.TYPE_MOBILE);
		return State.CONNECTED == nState;
	}

	// 检查Data网络是否正在连接
	public boolean isDataConnecting() {
		State nState = getgetNetworkState(ConnectivityManager.TYPE_MOBILE);
		return State.CONNECTING == nState;
	}
	
	public String toString() {
		String sNet = "";
		sNet += "Wifi: " + getgetNetworkState(ConnectivityManager.TYPE_WIFI);
		sNet += "; Data: " + getgetNetworkState(ConnectivityManager.TYPE_MOBILE);
		return sNet;
	}

	private void getConnM() {
		m_cm = (ConnectivityManager) m_cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	private Context m_cxt;
	private ConnectivityManager m_cm;
}
