/*
 * Shows a centered loading dialog with one text label. The constructor inflates the layout, keeps
 * its loading_text view and sets the window to no dimming and full opacity; setLoadText replaces
 * that label's text.
 */
package com.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixdevel.tracker.R;

public class CustomLoadingDialog extends Dialog {

    private  TextView loadtext;
	private Context mContext;
	private WindowManager.LayoutParams lp;
	private LayoutInflater inflater;


	public CustomLoadingDialog(Context context) {
		super(context,R.style.Dialog);
		mContext=context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.widget_custom_loading_dialog, null);
		loadtext = (TextView)view.findViewById(R.id.loading_text);
		setContentView(view);
		

		// getAttributes gives the window's current params, and setAttributes applies the edits.
		lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.0f;
		lp.alpha = 1.0f;
		this.getWindow().setAttributes(lp);

	}
	
	
	public void setLoadText(String content){
		loadtext.setText(content);
	}

}
