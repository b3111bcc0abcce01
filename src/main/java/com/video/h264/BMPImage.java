package com.video.h264;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Puts decoded RGB 565 pixels into a bitmap.
 */
public class BMPImage {

	/**
	 * Copies width x height RGB 565 pixels from the start of rgb565 into bitmap when it has that
	 * size, else into a new RGB_565 bitmap, and returns the bitmap written.
	 */
	public static Bitmap reuseBimtap565(Bitmap bitmap, ByteBuffer rgb565, int width, int height) {
		if ((bitmap == null) || (bitmap.getWidth() != width) || (bitmap.getHeight() != height)
				|| (bitmap.getConfig() != Bitmap.Config.RGB_565)) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		}
		rgb565.position(0);
		bitmap.copyPixelsFromBuffer(rgb565);
		rgb565.position(0);
		return bitmap;
	}
}
