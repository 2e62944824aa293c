/*
 * Last page of the first-run guide. It inflates the entry layout, sets the fourth guide image as
 * the background, and wires its button to open the main screen through gotoMain.
 */
package com.ixdevel.tracker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

// Guide fragment end
public class AppGuideFragmentEnd extends AppBaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
		// Creates a new view from an XML layout
		View layoutView;

		// Without a container the fragment supplies no view and no button listener is set.
		if (container == null) {
			layoutView = null;
		} else {
			// Inflates a view from XML
			LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false, so the framework adds the view to the container itself.
			layoutView = layoutInflater.inflate(R.layout.app_guide_frag_entry, container, false);
			
			RelativeLayout rl = (RelativeLayout)layoutView.findViewById(R.id.app_guide_frag_entry_relativeLayout);
			rl.setBackgroundResource(R.drawable.guide_04);
            final Button btn = (Button)layoutView.findViewById(R.id.button_entry_main);
            btn.setOnClickListener(m_OnClickListener);
		}
		
		return layoutView;
	}

	// Click listener
	private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	gotoMain();
        }		
	};
	
	// Goto main 
	private void gotoMain() {
		// Marks the main screen's extras with origin 3 and passes through toIntent with no result
		// requested, request code 1280 and the slide animation on.
		Intent intent = new Intent(getActivity(), AppMain.class);
		
		Bundle bundle = new Bundle();
		bundle.putInt("from", 3);
		intent.putExtras(bundle);
		
		toIntent(intent, false, 1280, true);
	}	
}
