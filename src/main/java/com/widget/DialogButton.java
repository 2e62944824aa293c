/*
 * Builds a full-width dialog with a title, one row per string and a cancel button, and reports
 * choices to two listeners. A row click calls OnItemClickListener.itemClick with the tag set
 * through setId, the row's index and its string; the cancel button reports index -1 and an empty
 * string. Every click then cancels the dialog, and the cancel listener tells IsNormalCancel
 * whether a row was chosen. Back or an outside touch also cancels and reports false. show resets
 * that flag before each display.
 */
package com.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdevel.tracker.R;

import java.util.List;

public class DialogButton {

	private Context context;
	private List<String> strings;
	private Dialog dialog;
	private TextView title;
	/**
	 * Replaced in Custor by the resources' metrics, which are used to convert dp sizes to pixels.
	 */
	private DisplayMetrics metrics = new DisplayMetrics(); 
	/**
	 * True only after a row click since the last show; the cancel listener reads it.
	 */
	private boolean normalCancel=false;
	/**
	 * Index of the row marked with a tick; -1, the default, marks none.
	 */
	private int curItem=-1;
	private IsNormalCancel isNormalCancel;
	

	public DialogButton(Context context,List<String> strings){
		Custor(context, strings);
	}
	
	public DialogButton(Context context,List<String> strings,int curItem){
		this.curItem=curItem;
		Custor(context, strings);
	}
	
	private void Custor(Context context,List<String> strings){
		this.context=context;
		this.strings=strings;
		metrics = context.getResources().getDisplayMetrics();
		createDialog();
	}

	
    private void createDialog(){
    	dialog=new Dialog(context, R.style.transparentFrameWindowStyle);
		dialog.setContentView(createContentView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window win = dialog.getWindow();
		win.setWindowAnimations(R.style.navi_dialog_button);
		WindowManager.LayoutParams params =win.getAttributes();
		params.x = 0;
		params.y = metrics.heightPixels;
		params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(params);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(cancelListener);
    }
    
    
    public void setIsNormalCancel(IsNormalCancel isNormalCancel){
    	this.isNormalCancel=isNormalCancel;
    }
    
    public void setCanceledOnTouchOutside(boolean b){
    	dialog.setCanceledOnTouchOutside(b);
    	dialog.setCancelable(b);
    }
    
    
    
    public Boolean isShowing(){
    	return dialog.isShowing();
    }


	
	private View createContentView(){
		// context must be an Activity, or this cast fails.
		View view = ((Activity)context).getLayoutInflater().inflate(R.layout.navi_dialog_button, null);
		view.findViewById(R.id.cancel).setOnClickListener(clickListener);
		title =(TextView) view.findViewById(R.id.title);
		LinearLayout ll =(LinearLayout) view.findViewById(R.id.navi_type);
		// A single string gets the bottom background and is never ticked, whatever curItem is.
		if(strings.size()==1){
			TextView TextViews=creatTextView(strings.get(0), 0);
			TextViews.setBackgroundResource(R.drawable.navi_bottom_selector);
			ll.addView(TextViews);
		}else{
			for(int i=0;i<strings.size();i++){
				TextView TextViews=creatTextView(strings.get(i), i);
				// Rows are compared by text, so a row whose string equals the last one also gets
				// the bottom background.
				if(strings.get(i).equals(strings.get(strings.size()-1))){
					TextViews.setBackgroundResource(R.drawable.navi_bottom_selector);
				}else {
					TextViews.setBackgroundResource(R.drawable.navi_center_selector);
				}
				if(i==curItem){
					RelativeLayout rl=new RelativeLayout(context);
					// Row height is 46 dp in pixels, rounded: at density 3.0, (int)(138 + 0.5) =
					// 138.
					ViewGroup.LayoutParams rllp=new ViewGroup.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, (int) (46 *metrics.density + 0.5));
					rl.setLayoutParams(rllp);
					// For the ticked row, the text's background moves to a wrapping
					// RelativeLayout, where the text is centered at 42 dp tall and a 22 dp tick
					// sits 20 px to its right.
					rl.setBackgroundDrawable(TextViews.getBackground());
					TextViews.setBackgroundDrawable(null);
					
					
					android.widget.RelativeLayout.LayoutParams tlp =new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (42 *metrics.density + 0.5));
					tlp.addRule(android.widget.RelativeLayout.CENTER_IN_PARENT);
					TextViews.setLayoutParams(tlp);
					rl.addView(TextViews);
					ImageView imageView =new ImageView(context);
					imageView.setImageResource(R.drawable.selected);
					android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams((int)(22*metrics.density+0.5),(int)(22 *metrics.density + 0.5));
					rl.addView(imageView);
					// RIGHT_OF refers to the text view's id, which creatTextView sets to position
					// + 1.
					lp.addRule(android.widget.RelativeLayout.RIGHT_OF,i+1);
					lp.addRule(android.widget.RelativeLayout.CENTER_VERTICAL);
					lp.setMargins(20, 0, 0, 0);
					imageView.setLayoutParams(lp);
					ll.addView(rl);
				}else{
					ll.addView(TextViews);
				}
			}
		}
		return view;
	}
	
	private TextView creatTextView(String s,int position){
		TextView TextViews = new TextView(context);
		TextViews.setText(s);
		ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (46 *metrics.density + 0.5));
		TextViews.setLayoutParams(lp);
		TextViews.setGravity(Gravity.CENTER);
		TextViews.setTextSize(18);
		TextViews.setTextColor(Color.parseColor("#0a91d9"));
		// Ids start at 1 so the click handler can recover the index as id - 1; position 0 becomes
		// id 1.
		TextViews.setId(position+1);
		TextViews.setOnClickListener(clickListener);
		return TextViews;
		
	}
	
	public void dismiss(){
		if(dialog!=null){
			// cancel rather than dismiss, so the cancel listener runs and reports normalCancel.
			dialog.cancel();
		}
	}
	public void show(){
		if(dialog!=null){
			// Reset so that a cancel without a row click reports false.
			normalCancel = false;
			dialog.show();
		}
	}
	
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface arg0) {
			if(isNormalCancel!=null){
				isNormalCancel.onCancel(normalCancel);
			}
		}
	};
	
	
	private android.view.View.OnClickListener clickListener=new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(itemClickListener!=null){
				if(v.getId()==R.id.cancel){
					// id here is this object's own tag from setId, not the view id.
					itemClickListener.itemClick(id, -1, "");
				}else{
					// Set before the listener and the dismiss below, so the cancel listener
					// reports true.
					normalCancel=true;
					itemClickListener.itemClick(id, v.getId()-1, strings.get(v.getId()-1));
				}
			}
			dismiss();
		}
	};
	
	private OnItemClickListener itemClickListener;
	
	public void setItemClickListener(OnItemClickListener itemClickListener){
		this.itemClickListener=itemClickListener;
	}

	private int id;

	public void setTitle(String s) {
		if(title!=null){
			title.setText(s);
		}
	}
	
	public interface IsNormalCancel{
		public void onCancel(boolean isNormalCancel);
	}

	public void setId(int id) {
		this.id=id;
	}
	
	public int getId(){
		return id;
	}

	public interface OnItemClickListener {

		public void itemClick(int id, int position, Object value);

	}
	
}
