// Stand-in for the Baidu map SDK: MapView, a plain drawn map area that hosts a BaiduMap and pinned child views.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.platform.comapi.map.N;

import java.util.List;

/**
 * No tiles: the map is a flat background (light for the normal map, dark green for satellite)
 * with the BaiduMap's overlays drawn on it through the projection. The view always holds three
 * children of its own: a logo ImageView (bottom left), a controls RelativeLayout (across the
 * bottom) and an N zoom-control view (bottom right). Children added with MapViewLayoutParams are
 * laid out at the screen point of their position. A tap that is not taken by a child is reported
 * to BaiduMap.OnMapClickListener. OnMapLoadedCallback is called once, posted after the first
 * layout with a non-empty size.
 */
public class MapView extends ViewGroup {
	private static final int COLOR_NORMAL = 0xFFF1EEE8;
	private static final int COLOR_SATELLITE = 0xFF2F4A3A;

	private BaiduMap m_map;
	private ImageView m_logo;
	private RelativeLayout m_controls;
	private N m_zoomControls;
	private Paint m_paint;
	private float m_fDensity;
	/** Kept only: the stand-in draws no scale bar. */
	private Point m_scalePosition;
	private boolean m_bLoadedPosted;
	private float m_fDownX;
	private float m_fDownY;
	private boolean m_bTap;

	private final Runnable m_loaded = new Runnable() {
		@Override
		public void run() {
			m_map.notifyLoaded();
		}
	};

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setWillNotDraw(false);
		m_fDensity = getResources().getDisplayMetrics().density;
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_map = new BaiduMap(this);

		m_logo = new ImageView(context);
		m_logo.setImageBitmap(makeLogo());
		addView(m_logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		m_controls = new RelativeLayout(context);
		addView(m_controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Sized like a column of two zoom buttons; it draws nothing.
		m_zoomControls = new N(context);
		addView(m_zoomControls, new LayoutParams((int) (40 * m_fDensity), (int) (80 * m_fDensity)));
	}

	/** A small grey "map" label. */
	private Bitmap makeLogo() {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(12 * m_fDensity);
		p.setColor(0xFF808080);
		String text = "map";
		int w = (int) Math.ceil(p.measureText(text)) + 2;
		Paint.FontMetrics fm = p.getFontMetrics();
		int h = (int) Math.ceil(fm.descent - fm.ascent) + 2;
		Bitmap bmp = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
		new Canvas(bmp).drawText(text, 1, 1 - fm.ascent, p);
		return bmp;
	}

	public BaiduMap getMap() {
		return m_map;
	}

	/** Nothing to resume: the stand-in has no render thread. */
	public void onResume() {
	}

	/** Nothing to pause: the stand-in has no render thread. */
	public void onPause() {
	}

	/** Drops a pending loaded callback and the overlays. */
	public void onDestroy() {
		removeCallbacks(m_loaded);
		m_map.clear();
	}

	public void setScaleControlPosition(Point position) {
		m_scalePosition = position;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(w, h);
		int wSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				measureChild(child, wSpec, hSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		int margin = (int) (8 * m_fDensity);
		Projection projection = m_map.getProjection();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (child == m_logo) {
				x = margin;
				y = h - margin - ch;
			} else if (child == m_controls) {
				y = h - ch;
			} else if (child == m_zoomControls) {
				x = w - margin - cw;
				y = h - margin - ch;
			} else if (lp instanceof MapViewLayoutParams && ((MapViewLayoutParams) lp).position != null) {
				MapViewLayoutParams mlp = (MapViewLayoutParams) lp;
				Point pt = projection.toScreenLocation(mlp.position);
				switch (mlp.alignX) {
				case MapViewLayoutParams.ALIGN_LEFT:
					x = pt.x;
					break;
				case MapViewLayoutParams.ALIGN_RIGHT:
					x = pt.x - cw;
					break;
				default:
					x = pt.x - cw / 2;
					break;
				}
				switch (mlp.alignY) {
				case MapViewLayoutParams.ALIGN_TOP:
					y = pt.y;
					break;
				case MapViewLayoutParams.ALIGN_CENTER_VERTICAL:
					y = pt.y - ch / 2;
					break;
				default:
					y = pt.y - ch;
					break;
				}
			}
			child.layout(x, y, x + cw, y + ch);
		}
		if (!m_bLoadedPosted && w > 0 && h > 0) {
			m_bLoadedPosted = true;
			post(m_loaded);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(m_map.getMapType() == 2 ? COLOR_SATELLITE : COLOR_NORMAL);
		Projection projection = m_map.getProjection();
		List<Overlay> overlays = m_map.overlaysInDrawOrder();
		for (Overlay o : overlays) {
			o.options.draw(canvas, projection, m_paint, m_fDensity);
		}
	}

	/** Reports a tap (press and release without moving past the touch slop) as a map click. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_fDownX = event.getX();
			m_fDownY = event.getY();
			m_bTap = true;
			return true;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - m_fDownX) > slop || Math.abs(event.getY() - m_fDownY) > slop) {
				m_bTap = false;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (m_bTap) {
				m_bTap = false;
				performClick();
				m_map.notifyClick(m_map.getProjection().fromScreenLocation(
						new Point((int) event.getX(), (int) event.getY())));
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			m_bTap = false;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
