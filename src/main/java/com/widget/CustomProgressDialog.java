/*
 * Keeps one shared progress dialog per context and configures it through chained calls.
 * createDialog builds a new instance only when there is none or the context differs. It then
 * re-applies the layout, centers the window and blocks cancelling. The instance methods act on the
 * shared dialogObj rather than on the receiver and return it. A focus change starts the frame
 * animation on the loading image.
 */
package com.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdevel.tracker.R;

public class CustomProgressDialog extends Dialog {

	/**
	 * One shared instance. createDialog builds it with the caller's context and hands the same
	 * object back on later calls with that context; a different context gets a new instance.
	 */
	private static CustomProgressDialog dialogObj = null;
	private static Context dialogContext = null;
	private static String TAG="CustomProgressDialog";

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		Log.i(TAG,"createDialog() -> Entry");
		// Contexts are compared by reference.
		if (null == dialogObj || dialogContext != context) {
			dialogObj = new CustomProgressDialog(context, R.style.CustomProgressDialog);
			dialogContext = context;
		}
		// The layout is set again even on a reused instance, which replaces the earlier views, so
		// text or button settings made before this call are lost.
		dialogObj.setContentView(R.layout.widget_custom_progress_dialog);
		dialogObj.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialogObj.setCancelable(false);//back "false ,can't cancel。true ,can cancel"
		Log.i(TAG,"createDialog() -> Exit");
		return dialogObj;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i(TAG,"onWindowFocusChanged("+hasFocus+") -> Entry");
		if (null == dialogObj) {
			Log.i(TAG,"(null == dialogObj)");
			return;
		}
		ImageView imageView = (ImageView) dialogObj.findViewById(R.id.widget_custom_progress_dialog_loadingImageView);
		// The image's background must be an AnimationDrawable or this cast throws; the animation
		// is started on every focus change, whether focus is gained or lost.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
		Log.i(TAG,"onWindowFocusChanged("+hasFocus+") -> Exit");
	}

	public CustomProgressDialog setTitile(String strTitle) {
		return dialogObj;
	}

	public CustomProgressDialog setMessage(String strMessage) {
		Log.i(TAG,"setMessage("+strMessage+") -> Entry");
		TextView tvMsg = (TextView) dialogObj.findViewById(R.id.widget_custom_progress_dialog_loadingmsg);

		// A missing view is skipped silently, here and in the button setters.
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		Log.i(TAG,"setMessage("+strMessage+") -> Exit");
		return dialogObj;
	}

	public CustomProgressDialog setCloseButtonsetVisibility(boolean bVisibility) {
		Log.i(TAG,"setCloseButtonsetVisibility("+bVisibility+") -> Entry");
		Button btn=(Button)dialogObj.findViewById(R.id.widget_custom_progress_dialog_button);
		if (null != btn) {
			// false uses GONE, so the hidden button takes no layout space.
			if(bVisibility)
				btn.setVisibility(View.VISIBLE);
			else
				btn.setVisibility(View.GONE);
		}
		Log.i(TAG,"setCloseButtonsetVisibility("+bVisibility+") -> Exit");
		return dialogObj;
	}
	
	public CustomProgressDialog setCloseButtonOnClickListener(View.OnClickListener l) {
		Log.i(TAG,"setCloseButtonOnClickListener(View.OnClickListener) -> Entry");
		Button btn=(Button)dialogObj.findViewById(R.id.widget_custom_progress_dialog_button);
		if (null != btn) {
			btn.setOnClickListener(l);
		}
		Log.i(TAG,"setCloseButtonOnClickListener(View.OnClickListener) -> Exit");
		return dialogObj;
	}

}
