/*
 * Converts the 4-byte login answer, result then reserve as 2-byte fields, to and from bytes
 * through MyUtil's helpers.
 */
package com.video.h264;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Login answer (TLV 42): result 1 is success, anything else a refusal.
 */
public class TLV_V_LoginResponse {
	public short result;
	public short reserve;

	public static int GetStructSize() {
		return 4;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.write(MyUtil.ChangeByteOrder(MyUtil.short2bytes(result), 2), 0, 2);
		dos.write(MyUtil.ChangeByteOrder(MyUtil.short2bytes(reserve), 2), 0, 2);
		dos.close();
		return baos.toByteArray();
	}

	/**
	 * Reads from offset iReadBefore; fewer than 4 bytes left there ends in EOFException.
	 */
	public static TLV_V_LoginResponse deserialize(byte[] data, int iReadBefore) throws IOException {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data, iReadBefore,
				data.length - iReadBefore));
		TLV_V_LoginResponse res = new TLV_V_LoginResponse();
		byte[] testbyte = new byte[2];
		dis.readFully(testbyte, 0, 2);
		// Unlike the TLV header, no mask is applied, so result stays a signed short and a value
		// with its top bit set reads as negative.
		res.result = MyUtil.bytes2short(testbyte);
		dis.readFully(testbyte, 0, 2);
		res.reserve = MyUtil.bytes2short(testbyte);
		dis.close();
		return res;
	}
}
