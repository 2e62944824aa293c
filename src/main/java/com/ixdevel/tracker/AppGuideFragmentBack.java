/*
 * Shows the guide_04 image as the final guide page, with a button relabelled as a back button. A
 * tap calls toExit(-1, true), the same call the guide activity makes on the back key.
 */
package com.ixdevel.tracker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;


public class AppGuideFragmentBack extends AppBaseFragment {
	private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			back();
        }
    };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		RelativeLayout rL = null;
		Button btn = null;
		
		// A null container yields no view, so the background and button are set up only on an
		// inflated layout.
		if (null == container) {
			v = null;
		} else {
			LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.app_guide_frag_entry, container, false);
			
			rL = (RelativeLayout) v.findViewById(R.id.app_guide_frag_entry_relativeLayout);
			rL.setBackgroundResource(R.drawable.guide_04);
			
			btn = (Button) v.findViewById(R.id.button_entry_main);
			btn.setOnClickListener(m_OnClickListener);
			// The label is set in code, replacing any text the layout gives the button.
			btn.setText(R.string.str_global_back);
		}
		return v;
	}

	private void back() {
		toExit(-1, true);
	}
}
