/*
 * Draws a vertical battery gauge and can pulse it as a warning. setElectricity stores a charge
 * level and restarts the shimmer, an endless fade out and back in that runs while the level is
 * below SHIMMER and the connection is live. onDraw treats the level as a percent of the inner
 * height. It paints a gray cap and outline, then a fill that is green at or above SHIMMER and red
 * below it.
 */
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.ixdevel.tracker.R;

public class BatteryView extends View {

	private  static final String TAG = BatteryView.class.getSimpleName();
	/**
	 * The start value -1 means no level is set, and onDraw then draws no fill.
	 */
	private double electricity =-1;
	/**
	 * Inset in pixels, computed on first use by getDistance; -1 means not yet computed.
	 */
	private int distance = -1;
	public static final int SHIMMER = 21;
	
	
	public BatteryView(Context context) {
		super(context);
		
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BatteryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setElectricity(double electricity,boolean connLive){
		Log.i(TAG, "setElectricity --> entry , electricity - " + electricity);
		// Any running shimmer is cleared first, so a level at or above SHIMMER or a lost
		// connection stops it.
		stopShimmer();
		if (electricity < BatteryView.SHIMMER  && connLive) {
			startShimmer();
		}
		if(this.electricity!=electricity){
			this.electricity=electricity;
			postInvalidate();
		}
		Log.i(TAG, "setElectricity --> exit");
	}
	
	public  int getDistance(){
		if(distance==-1){
			final float scale = getContext().getApplicationContext().getResources().getDisplayMetrics().density;
			// One dp rounded to pixels, plus 4: at density 2.0, (int)(2 + 0.5) + 4 = 6.
			distance = (int) (1 * scale + 0.5f)+4;
		}
		return distance;
	} 

	@Override
	protected void onDraw(Canvas canvas) {
		Log.i(TAG, "onDraw --> entry");
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setColor(getResources().getColor(R.color.gray));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		int w = getWidth();
		int h = getHeight();
		
		float x = w / 2;
		RectF r = new RectF((float) (x - x / 2), 0, (float) (x + x / 2),
				h / 16 + 2);
		canvas.drawRect(r, paint);
		
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.STROKE);
		RectF rect = new RectF(2, h / 16 + 2, w - 2, h - 2);
		canvas.drawRoundRect(rect, 6, 6, paint);
		
		if (electricity>=SHIMMER) {
			paint.setColor(Color.GREEN);
		} else {
			paint.setColor(Color.RED);
		}
		paint.setStyle(Paint.Style.FILL);
		if(electricity!=-1){
			// The fill scales the space below the cap less two insets: h = 160, inset 6 and level
			// 50 give (160 - 10 - 12) * 0.5 = 69, so the fill runs from y 85 to 154.
			int top = (int) ((h-h/15-getDistance()*2) * (electricity / 100));
			Rect rec = new Rect(getDistance(),h-getDistance() - top,w-getDistance(), h -getDistance());
			canvas.drawRect(rec, paint);
		}
		super.onDraw(canvas);
	}


	
	private void startShimmer(){
		Log.i(TAG, "startShimmer...");
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(800);
		anim.setRepeatCount(AlphaAnimation.INFINITE);
		anim.setRepeatMode(AlphaAnimation.REVERSE);
		this.setAnimation(anim);
		anim.start();
	}


	public void stopShimmer() {
		if (this.getAnimation() != null) {
			Log.i(TAG, "stopShimmer...");
			this.clearAnimation();
		}
	}
	
	

	
}
