package com.audio;

import java.nio.ByteBuffer;

/**
 * SKELETON: filled in by the live-view work.
 */
public class g711adec {

	public int DecodeOneFrame(ByteBuffer in, ByteBuffer out) {
		return -1;
	}

	public int EncodeOneFrame(ByteBuffer in, ByteBuffer out) {
		return -1;
	}

	public void Cleanup() {
	}
}
