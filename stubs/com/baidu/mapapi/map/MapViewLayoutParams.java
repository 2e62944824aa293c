// Stand-in for the Baidu map SDK: MapViewLayoutParams, pins a child view of MapView to a map point.
package com.baidu.mapapi.map;

import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

/**
 * MapView lays such a child out at the screen point of position, on every layout pass (so a
 * setLayoutParams with a new position moves it). align(horizontal, vertical) says which part of the
 * view lies on that point: horizontal 1 = left edge, 2 = right edge, 4 = centre; vertical 8 = top
 * edge, 16 = bottom edge, 32 = centre. Without align the view's bottom-centre is on the point.
 */
public final class MapViewLayoutParams extends ViewGroup.LayoutParams {
	static final int ALIGN_LEFT = 1;
	static final int ALIGN_RIGHT = 2;
	static final int ALIGN_CENTER_HORIZONTAL = 4;
	static final int ALIGN_TOP = 8;
	static final int ALIGN_BOTTOM = 16;
	static final int ALIGN_CENTER_VERTICAL = 32;

	final ELayoutMode layoutMode;
	final LatLng position;
	final int alignX;
	final int alignY;

	public enum ELayoutMode {
		/** Placed at a map coordinate and moved with the map. */
		mapMode
	}

	private MapViewLayoutParams(Builder b) {
		super(b.m_iWidth, b.m_iHeight);
		layoutMode = b.m_mode;
		position = b.m_position;
		alignX = b.m_iAlignX;
		alignY = b.m_iAlignY;
	}

	/** Can be reused: each build() makes new params from the current settings. */
	public static final class Builder {
		private ELayoutMode m_mode = ELayoutMode.mapMode;
		private LatLng m_position;
		private int m_iWidth = WRAP_CONTENT;
		private int m_iHeight = WRAP_CONTENT;
		private int m_iAlignX = ALIGN_CENTER_HORIZONTAL;
		private int m_iAlignY = ALIGN_BOTTOM;

		public Builder() {
		}

		public Builder layoutMode(ELayoutMode mode) {
			m_mode = mode;
			return this;
		}

		public Builder position(LatLng position) {
			m_position = position;
			return this;
		}

		public Builder width(int width) {
			m_iWidth = width;
			return this;
		}

		public Builder height(int height) {
			m_iHeight = height;
			return this;
		}

		public Builder align(int alignX, int alignY) {
			m_iAlignX = alignX;
			m_iAlignY = alignY;
			return this;
		}

		public MapViewLayoutParams build() {
			return new MapViewLayoutParams(this);
		}
	}
}
