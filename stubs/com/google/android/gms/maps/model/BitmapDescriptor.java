// Stand-in for Google Maps (Play services): BitmapDescriptor, a marker icon (a bitmap or a drawable resource).
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

	private Bitmap m_bitmap;
	private final int m_resId;

	BitmapDescriptor(Bitmap bitmap, int resId) {
		m_bitmap = bitmap;
		m_resId = resId;
	}

	/**
	 * The icon; a resource icon is decoded with res on first use. Null when it cannot be decoded
	 * (for example no Resources yet because the map has no view).
	 */
	Bitmap getBitmap(Resources res) {
		if (null == m_bitmap && 0 != m_resId && null != res) {
			m_bitmap = BitmapFactory.decodeResource(res, m_resId);
		}
		return m_bitmap;
	}
}
