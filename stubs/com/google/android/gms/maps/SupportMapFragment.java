// Stand-in for Google Maps (Play services): SupportMapFragment, a support Fragment holding one GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Usable as a &lt;fragment class="com.google.android.gms.maps.SupportMapFragment"&gt; in layouts.
 * The map exists from construction, so getMap() works before the view is created.
 */
public class SupportMapFragment extends Fragment {

	private final GoogleMap m_map = new GoogleMap();

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return m_map.createView(inflater.getContext());
	}

	@Override
	public void onDestroyView() {
		m_map.detachView();
		super.onDestroyView();
	}

	public GoogleMap getMap() {
		return m_map;
	}
}
