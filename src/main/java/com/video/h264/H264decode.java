package com.video.h264;

import java.nio.ByteBuffer;

/**
 * SKELETON: filled in by the live-view work.
 */
public class H264decode {

	public VideoFrameInfor DecodeOneFrame(ByteBuffer h264, ByteBuffer rgb) {
		return null;
	}

	public void Cleanup() {
	}
}
