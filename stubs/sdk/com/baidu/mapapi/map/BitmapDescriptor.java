// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker picture (and the view it was drawn
// from, when made by BitmapDescriptorFactory.fromView).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public final class BitmapDescriptor {

	private final Bitmap bitmap;
	private final View view;

	BitmapDescriptor(Bitmap bitmap, View view) {
		this.bitmap = bitmap;
		this.view = view;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public View getView() {
		return view;
	}
}
