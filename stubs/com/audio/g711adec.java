// A stand-in for the outside G.711 codec library, for tests and the start: real A-law, written
// from the G.711 rule.
package com.audio;

import java.nio.ByteBuffer;

/**
 * G.711 A-law to and from 16-bit PCM, little-endian.
 */
public class g711adec {

	/** Decodes the A-law bytes left in in into PCM at the start of out; returns the PCM length. */
	public int DecodeOneFrame(ByteBuffer in, ByteBuffer out) {
		out.clear();
		while (in.hasRemaining()) {
			int s = alaw2linear(in.get());
			out.put((byte) s);
			out.put((byte) (s >> 8));
		}
		return out.position();
	}

	/** Encodes the PCM left in in into A-law at the start of out; returns the A-law length. */
	public int EncodeOneFrame(ByteBuffer in, ByteBuffer out) {
		out.clear();
		while (in.remaining() >= 2) {
			int lo = in.get() & 0xff;
			int hi = in.get();
			out.put(linear2alaw((short) ((hi << 8) | lo)));
		}
		return out.position();
	}

	public void Cleanup() {
	}

	/** Segment ends of the 13-bit magnitude. */
	private static final int[] SEG_END = { 0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF };

	static byte linear2alaw(short pcm) {
		int v = pcm >> 3;
		int mask;
		if (v >= 0) {
			mask = 0xD5;
		} else {
			mask = 0x55;
			v = -v - 1;
		}
		int seg = 0;
		while ((seg < 8) && (v > SEG_END[seg])) {
			seg++;
		}
		if (seg >= 8) {
			return (byte) (0x7F ^ mask);
		}
		int a = seg << 4;
		a |= (seg < 2) ? ((v >> 1) & 0x0F) : ((v >> seg) & 0x0F);
		return (byte) (a ^ mask);
	}

	static short alaw2linear(byte alaw) {
		int a = (alaw ^ 0x55) & 0xff;
		int t = (a & 0x0F) << 4;
		int seg = (a & 0x70) >> 4;
		if (seg == 0) {
			t += 8;
		} else {
			t += 0x108;
			t <<= seg - 1;
		}
		return (short) (((a & 0x80) != 0) ? t : -t);
	}
}
