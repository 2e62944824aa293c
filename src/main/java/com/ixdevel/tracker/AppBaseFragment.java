package com.ixdevel.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment that logs each lifecycle step; its navigation helpers act on the host activity.
 */
public class AppBaseFragment extends Fragment {
	private final String TAG = "AppBaseFragment";
	
	public AppBaseFragment() {
		Log.i(TAG, "AppBaseFragment()->Entry");
	}//AppBaseFragment()
	
	/** Fragment.onAttach(Activity) is called once the Fragment is associated with its Activity. */
    @Override
    public void onAttach(Activity activity) {
    	Log.i(TAG, "onAttach(" + activity + ")->Entry");
    	super.onAttach(activity);
    	Log.i(TAG, "onAttach(" + activity + ")->Exit");
    }//onAttach(Activity activity)
    
    /** called to do initial creation of the fragment. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.i(TAG, "onCreate(" + savedInstanceState + ")->Entry");
    	super.onCreate(savedInstanceState);
    	Log.i(TAG, "onCreate(" + savedInstanceState + ")->Exit");
    }
    
    /** creates and returns the view hierarchy associated with the fragment. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()->Entry");
    	View view;
    	
    	// With no container the fragment has no UI, so it returns no view.
    	if(null==container) {
    		Log.i(TAG, "(container == null)->Exit");
    		view = null;
    	} else {
	    	//get the LayoutInflater
	    	LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // attachToRoot must stay false: the fragment manager adds the view itself, and
	        // attaching here would give it a parent twice.
	        view = layoutInflater.inflate(R.layout.app_base_fragment, container, false/*[NB]false*/);
	        Log.i(TAG, "onCreateView()->Exit");
    	}//if(null==container)
    	return view;
    }//onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    
    /** tells the fragment that its activity has completed its own Activity.onCreate(). */
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
    	Log.i(TAG, "onActivityCreated(" + savedInstanceState + ")->Entry");
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated(" + savedInstanceState + ")->Exit");
	}//onActivityCreated(Bundle savedInstanceState)
    
    /** called immediately after onCreateView() has returned, but before any saved state has been restored in to the view. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(TAG, "onViewCreated(" + savedInstanceState + ")->Entry");
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onViewCreated(" + savedInstanceState + ")->Exit");
    }//onViewCreated(View view, Bundle savedInstanceState)
    
    /** Called when all saved state has been restored into the view hierarchy of the fragment. */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
    	Log.i(TAG, "onViewStateRestored(" + savedInstanceState + ")->Entry");
    	super.onViewStateRestored(savedInstanceState);
    	Log.i(TAG, "onViewStateRestored(" + savedInstanceState + ")->Exit");
	}//onViewStateRestored(Bundle savedInstanceState)

	/**the stage of Activity Lifecycle. */
    @Override
	public void onStart() {
		super.onStart();
		
		Log.i(TAG, "onStart()");
	}//onStart()
    
    @Override
	public void onStop() {
		super.onStop();
		
		Log.i(TAG, "onStop()");
	}//onStop()

    @Override
    public void onResume() {
    	super.onResume();
    	
    	Log.i(TAG, "onResume()");
    }//onResume()
    
    @Override
	public void onPause() {
		super.onPause();
		
		Log.i(TAG, "onPause()");
	}//onPause()

    @Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.i(TAG, "onDestroy()");
	}//onDestroy()
    
	/**
	 * Finishes the whole host activity, not just this fragment; getActivity returns null once
	 * detached, so call this only while attached.
	 */
	public void toExit(int nExitCode, boolean bAnim) {
		getActivity().setResult(nExitCode);
		getActivity().finish();//Clear the last one(stay above)
		//Exit animation effect.
		if(bAnim) {
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);//in->out
		}
	}//toExit(int nExitCode, boolean bAnim)
	
	public void toExit(int nExitCode, Intent intent, boolean bAnim) {
		getActivity().setResult(nExitCode, intent);
		getActivity().finish();
		//Exit animation effect.
		if(bAnim) {
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}//toExit(int nExitCode, Intent intent, boolean bAnim)
	
	/**
	 * Fragment.startActivityForResult sends the result to this fragment's onActivityResult.
	 * Without a request, the host activity is finished after starting the new one.
	 */
	public void toIntent(Intent intent, boolean bRequest, int requestCode, boolean bAnim) {
		if(bRequest) {
			this.startActivityForResult(intent, requestCode);
			//Enter animation effect.
			if(bAnim) {
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		} else {
			this.startActivity(intent);
			//Enter animation effect.
			if(bAnim) {
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			//Clear the last one, cause you don't want to come back from this new one.
			getActivity().finish();
		}
		
	}//toIntent(Intent intent, boolean bRequest, int requestCode, boolean bAnim)
}//class AppBaseFragment
