package com.rentara.ipc.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * SKELETON: filled in by the snapshot work.
 */
public class TakePhotoView extends ImageView {

	public TakePhotoView(Context context) {
		super(context);
	}

	public void setBitmaps(Bitmap bitmap) {
	}

	public void doTouchEvent(int ms) {
	}
}
