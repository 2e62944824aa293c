/*
 * Shows one guide image as the background of an inflated layout. The drawable id comes from the
 * fragment arguments, falling back to guide_01 when none is set. Only the guide_04 image becomes
 * clickable, and a tap opens the main screen with a "from" value of 3.
 */
package com.ixdevel.tracker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;


public class AppGuideFragment extends AppBaseFragment {
	public static final String IMAGE_DRAWBLE = "drawble";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		
		// Without a container no layout is inflated and null is returned.
		if (null == container) {
			v = null;
		} else {
			LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.app_guide_frag_each, container, false);
			
			RelativeLayout rL = (RelativeLayout) v.findViewById(R.id.app_guide_frag_each_relativeLayout);
			setImage(rL);
		}
		return v;
	}
	
	private void setImage(RelativeLayout rL) {
		Bundle bundle = getArguments();
		int drawbleId = R.drawable.guide_01;
		if (null != bundle && bundle.containsKey(IMAGE_DRAWBLE)) {
			drawbleId = bundle.getInt(IMAGE_DRAWBLE);
		}
		
		rL.setBackgroundResource(drawbleId);
		
		// Compares resource ids, so only the page built from guide_04 gets the click handler.
		if (R.drawable.guide_04 == drawbleId) {
			rL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoMain();
				}
			});
		}
	}
	
	private void gotoMain() {
		Intent it = new Intent(getActivity(), AppMain.class);
		Bundle bundle = new Bundle();
		bundle.putInt("from", 3);
		it.putExtras(bundle);
		toIntent(it, false, 1280, true);
	}
}
