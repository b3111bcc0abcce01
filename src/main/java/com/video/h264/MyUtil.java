package com.video.h264;

/**
 * Byte conversions for the device protocol. int2bytes and short2bytes give big-endian bytes;
 * ChangeByteOrder reverses them, so the wire is little-endian, which bytes2int and bytes2short
 * read: bytes2int(ChangeByteOrder(int2bytes(x), 4)) == x.
 */
public class MyUtil {

	public static byte[] int2bytes(int v) {
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}

	public static byte[] short2bytes(short v) {
		return new byte[] { (byte) (v >>> 8), (byte) v };
	}

	/**
	 * Returns a new array holding the first len bytes of b in reverse order.
	 */
	public static byte[] ChangeByteOrder(byte[] b, int len) {
		byte[] r = new byte[len];
		for (int i = 0; i < len; i++) {
			r[i] = b[len - 1 - i];
		}
		return r;
	}

	public static int bytes2int(byte[] b) {
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}

	public static short bytes2short(byte[] b) {
		return (short) ((b[0] & 0xff) | (b[1] & 0xff) << 8);
	}
}
