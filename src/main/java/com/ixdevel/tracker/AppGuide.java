/*
 * Shows a four-page swipeable guide of full-screen images, with four indicator views where the
 * selected page's view turns red and the others grey. onCreate reads the "from" extra before
 * initVal, because initVal uses it to choose the last page. When it is 1, that page is an image
 * fragment whose tap opens the main screen; otherwise it is a page with a back button. The same
 * value decides whether the back key can leave the guide, and destroying the activity clears the
 * first-launch flag.
 */
package com.ixdevel.tracker;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.welveTo.AppBaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class AppGuide extends AppBaseFragmentActivity {
	private int m_iFrom;
	private ViewPager m_ViewPager;
	private List<Fragment> m_lstFrag;
	private FragmentPagerAdapter m_fragAdapter;
	private ViewPager.OnPageChangeListener m_OnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		// Resets every indicator, then highlights the selected one. The index stays within 0..3
		// because the adapter holds exactly four fragments and pageFlags holds four views.
		@Override
		public void onPageSelected(int index) {
			for (View each : pageFlags) {
				each.setBackgroundColor(Color.parseColor("#888888"));
			}
			pageFlags[index].setBackgroundColor(Color.parseColor("#FF0000"));
		}
	};
	/**
	 * Array positions match pager positions, and initVal fills all four before it attaches the
	 * page listener.
	 */
	private View[] pageFlags = new View[4];
	private final String TAG = "AppGuide";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_guide);
		
		parserBundle();
		initVal();
	}	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}	
	
	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}	
	
	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		Log.i(TAG, "onReStart");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stored on every destroy, so later launches see the guide as already shown.
		m_app.setBoolVal4Key("SPKEY_FIRST_LAUNCH_APP", false);
		Log.i(TAG, "onDestroy");
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
		boolean bRet = true;
		
		// When from is 1, every key-up is consumed and nothing happens, so back cannot leave.
		// Otherwise an uncanceled back exits and other keys get the default handling.
		if (1 != m_iFrom) {		
			if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
				toExit(-1, true);
			} else {
				bRet = super.onKeyUp(keyCode, event);
			}
		}
		return bRet;
	}
	
	private void parserBundle() {
		Intent it = getIntent();
		Bundle bundle = it.getExtras();
		
		if (null != bundle) {
			// getInt yields 0 when the key is absent, so a bundle without "from" behaves like
			// having no bundle.
			m_iFrom = bundle.getInt("from");
		}
	}
	
	/**
	 * The drawable id travels in the fragment arguments rather than a constructor, so the fragment
	 * can still read it after the system recreates it.
	 */
	private AppGuideFragment getFragment(int resource) {
		AppGuideFragment frag = new AppGuideFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(AppGuideFragment.IMAGE_DRAWBLE, resource);
		frag.setArguments(bundle);
		
		return frag;
	}
	
	private void initVal() {
		m_ViewPager = (ViewPager) findViewById(R.id.app_guide_pager);
		
		pageFlags[0] = findViewById(R.id.page1);
		pageFlags[1] = findViewById(R.id.page2);
		pageFlags[2] = findViewById(R.id.page3);
		pageFlags[3] = findViewById(R.id.page4);
		
		m_lstFrag = new ArrayList<Fragment>();
		m_lstFrag.add(getFragment(R.drawable.guide_01));
		m_lstFrag.add(getFragment(R.drawable.guide_02));
		m_lstFrag.add(getFragment(R.drawable.guide_03));
		
		if (1 == m_iFrom) {
			m_lstFrag.add(getFragment(R.drawable.guide_04));
		} else {
			m_lstFrag.add(new AppGuideFragmentBack());
		}
		// The fragments are built once into m_lstFrag, and getItem hands back those same instances
		// instead of creating new ones.
		m_fragAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int index) {
				
				return m_lstFrag.get(index);
			}
			@Override
			public int getCount() {
				
				return m_lstFrag.size();
			}
		};
		
		m_ViewPager.setAdapter(m_fragAdapter);
		m_ViewPager.setOnPageChangeListener(m_OnPageChangeListener);
	}
}
