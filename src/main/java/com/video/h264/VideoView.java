/*
 * Custom view that draws the bitmap last passed to setBitmap, scaled to fit inside the view with
 * its aspect ratio kept. The spare space on one axis is split evenly so the image sits centred.
 * onDraw draws nothing while no bitmap is set. setBitmap does not request a redraw, so a new frame
 * appears on the view's next onDraw.
 */
package com.video.h264;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class VideoView extends View {

	private Bitmap bitmap;
	public int Rotate=90;
	Bitmap temp=null;
	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView(Context context) {
		super(context);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public Bitmap Bitmap()
	{
		return bitmap;
	}
	@Override
	protected void onDraw(Canvas canvas) {

		if (bitmap != null) {
			int viewWidth = getWidth();
			int viewHeight = getHeight();
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();

			// Example: a 1080x720 view and a 960x720 bitmap give sx = 1.125 and sy = 1.0; the
			// smaller factor wins, so scale = 1.0 and the drawn image is 960x720.
			float sx = (float) viewWidth / bitmapWidth;
			float sy = (float) viewHeight / bitmapHeight;

			// scale to fit while keeping the aspect ratio, then center
			float scale;
			if (sx < sy) {
				scale = sx;
			} else {
				scale = sy;
			}
			float scaledWidth = scale * bitmapWidth;
			float scaledHeight = scale * bitmapHeight;
			float left = 0;
			float top = 0;
			// In that example 1080/960 > 720/720, so the bitmap is centred horizontally with left = 60.
			if (viewWidth / scaledWidth > viewHeight / scaledHeight) {
				left = (viewWidth - scaledWidth) / 2;

			} else {
				top = (viewHeight - scaledHeight) / 2;

			}
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			matrix.postTranslate(left, top);
			canvas.drawBitmap(bitmap, matrix, null);
			super.onDraw(canvas);
		}
	}
	private void SaveVideo() throws IOException
	{
		Random ran=new Random();
		// nextInt() % 10000 lies in -9999..9999, so index is 0..9999 and names can repeat; an
		// existing file of that name is truncated by FileOutputStream.
		int index=Math.abs(ran.nextInt()%10000);
		String file_name="/sdcard/VideoSave/";
		File m_file=new File(file_name);
		if(m_file.exists()==false)
		{
			m_file.mkdir();
		}
		File m_file1=new File("/sdcard/VideoSave/"+index+".mp4");
		if(m_file1.exists()==false)
		{
			m_file1.createNewFile();
		}
		FileOutputStream file_out=new FileOutputStream(m_file1);
		
		file_out.write(GlobalUtil.videoBuf);
		file_out.close();
	}
}
