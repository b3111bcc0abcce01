package com.video.h264;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * SKELETON: filled in by the live-view work.
 */
public class BMPImage {

	public static Bitmap reuseBimtap565(Bitmap bitmap, ByteBuffer rgb565, int width, int height) {
		return bitmap;
	}
}
