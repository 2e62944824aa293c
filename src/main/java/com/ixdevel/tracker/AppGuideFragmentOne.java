/*
 * Guide page that inflates the shared per-page layout and sets the first guide image as its
 * background.
 */
package com.ixdevel.tracker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

// Guide fragment one
public class AppGuideFragmentOne extends AppBaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
		// Creates a new view from an XML layout
		View layoutView;

		// Returns null without a container, so no view is shown. Inflating with attachToRoot false
		// lets the framework attach the view itself.
		if (container == null) {
			layoutView = null;
		} else {
			// Inflates a view from XML
			LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutView = layoutInflater.inflate(R.layout.app_guide_frag_each, container, false);
			
			RelativeLayout rl = (RelativeLayout)layoutView.findViewById(R.id.app_guide_frag_each_relativeLayout);
			rl.setBackgroundResource(R.drawable.guide_01);
		}
		
		return layoutView;
	}	
}
