package com.video.h264;

import java.nio.ByteBuffer;
import java.util.List;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.scale.ColorUtil;

/**
 * H.264 decoder of one stream (JCodec): Annex B frames in, RGB 565 pixels out. It keeps the
 * stream's state from frame to frame.
 */
public class H264decode {
	private H264Decoder mDecoder = new H264Decoder();
	private byte[][] mYuv = null;

	/**
	 * Decodes one frame into rgb from its start, two bytes a pixel, little-endian, as
	 * Bitmap.copyPixelsFromBuffer reads RGB_565. DecodeLength is 0 when nothing was decoded.
	 */
	public VideoFrameInfor DecodeOneFrame(ByteBuffer h264, ByteBuffer rgb) {
		VideoFrameInfor info = new VideoFrameInfor();
		try {
			List<ByteBuffer> sps = H264Utils.getRawSPS(h264.duplicate());
			if (!sps.isEmpty()) {
				Size size = H264Utils.getPicSize(H264Utils.readSPS(sps.get(0)));
				mYuv = Picture.create(size.getWidth(), size.getHeight(), ColorSpace.YUV420J).getData();
			}
			if (mYuv == null) {
				return info;
			}
			Picture yuv = mDecoder.decodeFrame(h264.duplicate(), mYuv);
			if (yuv == null) {
				return info;
			}
			yuv = yuv.cropped();
			int w = yuv.getWidth();
			int h = yuv.getHeight();
			if (rgb.capacity() < w * h * 2) {
				return info;
			}
			Picture pic = Picture.create(w, h, ColorSpace.RGB);
			ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, pic);
			byte[] p = pic.getPlaneData(0);
			for (int i = 0, j = 0; i < w * h; i++, j += 3) {
				int r = p[j] + 128;
				int g = p[j + 1] + 128;
				int b = p[j + 2] + 128;
				int v = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				rgb.put(i * 2, (byte) v);
				rgb.put(i * 2 + 1, (byte) (v >> 8));
			}
			info.VideoWidth = w;
			info.VideoHeight = h;
			info.DecodeLength = w * h * 2;
		} catch (RuntimeException e) {
			info.DecodeLength = 0;
		}
		return info;
	}

	public void Cleanup() {
		mDecoder = null;
		mYuv = null;
	}
}
