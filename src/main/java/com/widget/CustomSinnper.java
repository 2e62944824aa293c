/*
 * A TextView that works as a drop-down picker. A click builds a PopupWindow on first use, shows
 * the ListView in it under the text, and swaps the right-hand arrow drawable to its spread shape.
 * Dismissing the popup restores the other shape. Choosing a row writes the item's toString into
 * the text, closes the popup and then calls the OnItemSeletedListener. setAdapter fills the list
 * and sets a starting text from the adapter.
 */
package com.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdevel.tracker.R;

public class CustomSinnper extends TextView {

	private CustomSinnper topButton;
	protected PopupWindow popup = null;
	protected ListView mListView;
	private OnItemSeletedListener changListener;
	private Context mContext;
	private ArrowView arrow;

	@SuppressLint({ "NewApi", "Recycle" })
	public CustomSinnper(Context context, AttributeSet attributes) {
		super(context, attributes);
		this.mContext = context;
		// topButton is simply this; the anonymous listeners use it to reach the outer view.
		this.topButton = this;
		initView(mContext);
	}

	@SuppressLint("NewApi")
	private void initView(Context c) {
		this.arrow = new ArrowView(c, null, topButton);
		topButton.setCompoundDrawables(null, null, arrow.getDrawable(), null);

		topButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initPopupWindow();
			}
		});

		mListView = new ListView(c);
		mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mListView.setBackgroundResource(R.drawable.shape_bg_listview);
		mListView.setCacheColorHint(0x00000000);
		mListView.setPadding(2, 2, 2, 2);
		mListView.setDivider(null);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// An exception, such as a null item, is only logged; the popup still closes
					// and the listener still fires.
					Object obj = (Object) mListView.getAdapter().getItem(position);
					topButton.setText(obj.toString());
				} catch (Exception ex) {
					Log.i("CustomSinnper", ex.getClass() + "detail = " + ex.getMessage());
				}
				popup.dismiss();
				if (changListener != null) {
					changListener.onItemSeleted(parent, view, position, id);
				}
			}
		});
	}

	// 设置容器背景
	public void setListViewBackground(int res) {
		mListView.setBackgroundResource(res);
	}

	/**
	 * 初始化PopupWindow对象
	 */
	protected void initPopupWindow() {
		if (popup == null) {
			popup = new PopupWindow(mContext);
			// The width is read once, on the first click, so later size changes of the text do not
			// resize the popup.
			popup.setWidth(topButton.getWidth());
			popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Not focusable but outside-touchable with a background set, so a touch outside closes
			// the popup and runs the dismiss listener below.
			popup.setFocusable(false);
			popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setOutsideTouchable(true);
			popup.setContentView(mListView);

			popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					arrow.unSpread();
					topButton.setCompoundDrawables(null, null, arrow.getDrawable(), null);
				}
			});
		}

		arrow.spread();
		topButton.setCompoundDrawables(null, null, arrow.getDrawable(), null);
		popup.showAsDropDown(topButton, 0, 10);
	}

	// 设置顶部标题
	private void setTopText(ListAdapter adapter) {
		ListAdapter mAdapter = adapter;
		// An empty adapter shows "select". Otherwise the first item is used only while the text is
		// still empty, and it is cast to String, so such adapters must hold String items.
		if (mAdapter.getCount() <= 0) {
			String text = "select";
			topButton.setText(text);
		} else {
			if (topButton.getText().toString().equals("")) {
				String text = (String) mAdapter.getItem(0);
				topButton.setText(text);
			}
		}
	}

	public void setAdapter(ListAdapter adapter) {
		if (mListView == null)
			throw new NullPointerException("Listview null");
		mListView.setAdapter(adapter);
		setTopText(adapter);
	}

	public void setOnItemSeletedListener(OnItemSeletedListener listener) {
		changListener = listener;
	}

	@SuppressLint("WrongCall")
	protected final class ArrowView extends View {
		private int width;
		private int height;
		protected ShapeDrawable shape;

		public ArrowView(Context context, AttributeSet attributeset, View view) {
			super(context, attributeset);
			unSpread();
		}

		private void unSpread() {
			// Collapsed shape: a 16 x 10 V from (0,0) through (8,10) to (16,0), pointing down.
			width = 16;
			height = 10;
			Path path = new Path();
			path.moveTo(0, 0);
			path.lineTo(width / 2, height);
			path.lineTo(width, 0);

			shape = new ShapeDrawable(new PathShape(path, width, height));

			Paint localPaint = shape.getPaint();
			localPaint.setColor(Color.BLACK);
			localPaint.setStrokeWidth(2);
			localPaint.setStyle(Paint.Style.STROKE);
			localPaint.setAntiAlias(true);
			
			// Bounds must be set before the drawable goes to setCompoundDrawables, which uses them
			// as its size.
			shape.setBounds(0, 0, width, height);
		}

		private void spread() {
			// Open shape: a 10 x 16 chevron from (0,0) through (10,8) to (0,16), pointing right.
			width = 10;
			height = 16;
			Path path = new Path();
			path.moveTo(0, 0);
			path.lineTo(width, height / 2);
			path.lineTo(0, height);

			shape = new ShapeDrawable(new PathShape(path, width, height));

			Paint localPaint = shape.getPaint();
			localPaint.setColor(Color.BLACK);
			localPaint.setStrokeWidth(2);
			localPaint.setStyle(Paint.Style.STROKE);
			localPaint.setAntiAlias(true);

			shape.setBounds(0, 0, width, height);
		}

		public void setColor(int color) {
			// Only the current shape is recolored; spread and unSpread each build a new black
			// shape.
			shape.getPaint().setColor(color);
		}

		protected Drawable getDrawable() {
			Canvas canvas = new Canvas();
			shape.draw(canvas);
			onDraw(canvas);
			return shape;
		}
	}

	public interface OnItemSeletedListener {
		public void onItemSeleted(AdapterView<?> parent, View view, int position, long id);
	}

}
