/*
 * Fragment that shows a device's name, IMEI, model, registration time and expiry time in the
 * shared msg_base layout, relabelling its generic rows for these fields. The values come from the
 * arguments bundle given to newInstance and are written into the views once they are inflated.
 * Tapping the title icon shows or hides the details panel and swaps the icon to match.
 */
package com.ixdevel.tracker;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


public class AppMoreInfoExpire extends AppBaseFragment {
	private static final String	TAG					= "AppMoreInfoExpire";

	/**
	 * Details panel that the title icon shows and hides.
	 */
	private LinearLayout		m_baseLlDetails		= null;

	private ImageView			expireExpandIcon	= null;

	private TextView			m_baseTvNameVal		= null;
	private TextView			m_baseTvImeiVal		= null;
	private TextView			m_baseTvModelName	= null;
	private TextView			insertDate			= null;
	private TextView			expireDate			= null;

	private Bundle				m_bundle			= null;

	private View.OnClickListener m_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			procOnClick(v);
		}
	};

	/**
	 * Attaches the bundle as the fragment arguments; onCreateView later reads them back through
	 * getArguments.
	 */
	public	static AppMoreInfoExpire newInstance(Bundle bundle) { 
		Log.i(TAG, "newInstance(" + bundle + ")->Entry");

		AppMoreInfoExpire frag = new AppMoreInfoExpire();
		frag.setArguments(bundle);

		Log.i(TAG, "newInstance()->Exit");

		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.msg_base, container, false);
		
		// The views must be bound before parserBundle, because initVal writes the bundle values
		// straight into them.
		initWidget(layoutView);
		parserBundle();
		
		return layoutView;
	}
	
	private void parserBundle() {
		m_bundle = this.getArguments();
		initVal();
		
		return;
	}
	
	private void initWidget(View view) {
		m_baseLlDetails = (LinearLayout) view.findViewById(R.id.msg_base_details);
		expireExpandIcon = (ImageView) view.findViewById(R.id.msg_base_title_expand_icon);
		expireExpandIcon.setOnClickListener(m_OnClick);
		
		m_baseTvNameVal = (TextView) view.findViewById(R.id.msg_base_details_name_val);
		// The layout's status, battery, address and time rows are reused for IMEI, model, register
		// time and expire time, with their labels replaced; the device_static_info block is
		// hidden.
		m_baseTvImeiVal = (TextView) view.findViewById(R.id.msg_base_details_status_val);
		view.findViewById(R.id.device_static_info).setVisibility(View.GONE);

		((TextView) view.findViewById(R.id.msg_base_details_status)).setText(R.string.str_more_tab_msg_imei);
		m_baseTvModelName = (TextView) view.findViewById(R.id.msg_base_details_battery_val);
		((TextView) view.findViewById(R.id.msg_base_details_battery)).setText(R.string.str_app_fragment_info_tab_msg_extend_info_model);
		insertDate = (TextView) view.findViewById(R.id.msg_base_details_address_val);
		((TextView) view.findViewById(R.id.msg_base_details_address)).setText(R.string.str_app_fragment_info_tab_msg_extend_info_register_time);
		expireDate = (TextView) view.findViewById(R.id.msg_base_details_time_val);
		((TextView) view.findViewById(R.id.msg_base_details_time)).setText(R.string.str_app_fragment_info_tab_msg_extend_info_expire_time);
	}

	private void initVal() {
		// A missing bundle or a missing key leaves that row with whatever text the layout
		// provides.
		if(null != m_bundle) {
			if(m_bundle.containsKey("devName")) {
				m_baseTvNameVal.setText(m_bundle.getString("devName"));
			}
			
			if(m_bundle.containsKey("devImei")) {
				m_baseTvImeiVal.setText(m_bundle.getString("devImei"));
			}
			
			if(m_bundle.containsKey("modelName")) {
				m_baseTvModelName.setText(m_bundle.getString("modelName"));
			}
			
			if(m_bundle.containsKey("timeRegister")) {
				insertDate.setText(m_bundle.getString("timeRegister"));
			}
			
			if(m_bundle.containsKey("timeExpired")) {
				expireDate.setText(m_bundle.getString("timeExpired"));
			}
		}
		
		return;
	}
	
	/**
	 * The parameter is named View, so View.GONE and View.VISIBLE below are read through it; being
	 * static fields, they still resolve to the View class constants.
	 */
	private void procOnClick(View View) {
		switch (View.getId()) {
			case R.id.msg_base_title_expand_icon:
				// The decision rests on isShown: a shown panel is hidden and gets the expand icon,
				// otherwise the panel is made visible and gets the collapse icon.
				if (m_baseLlDetails.isShown()) {
					m_baseLlDetails.setVisibility(View.GONE);
					expireExpandIcon.setImageResource(R.drawable.item_icon_expand_black);
					
				} else {
					m_baseLlDetails.setVisibility(View.VISIBLE);
					expireExpandIcon.setImageResource(R.drawable.item_icon_collapse_black);
				}
				break;
		}
		
		return;
	}
}
