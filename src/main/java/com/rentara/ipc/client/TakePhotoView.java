package com.rentara.ipc.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * Flashes a snapshot over the live view for a moment.
 */
public class TakePhotoView extends ImageView {

	private Runnable hide = new Runnable() {
		public void run() {
			setVisibility(View.INVISIBLE);
		}
	};

	public TakePhotoView(Context context) {
		super(context);
	}

	public void setBitmaps(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	/** Shows the picture and hides it after ms milliseconds. */
	public void doTouchEvent(int ms) {
		removeCallbacks(hide);
		setVisibility(View.VISIBLE);
		postDelayed(hide, ms);
	}
}
