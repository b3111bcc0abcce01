/*
 * Reads and writes the 4-byte header that starts each TLV unit: a type, then a value length, 2
 * bytes each, converted through MyUtil's byte helpers.
 */
package com.video.h264;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 4-byte TLV header: two unsigned shorts, the type and the length of the value that follows.
 */
public class TLV_HEADER {
	public int tlv_type;
	public int tlv_len;

	public static int GetStructSize() {
		return 4;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		// The (short) cast keeps only the low 16 bits, so a type of 70000 goes out as 4464.
		dos.write(MyUtil.ChangeByteOrder(MyUtil.short2bytes((short) tlv_type), 2), 0, 2);
		dos.write(MyUtil.ChangeByteOrder(MyUtil.short2bytes((short) tlv_len), 2), 0, 2);
		dos.close();
		return baos.toByteArray();
	}

	public static TLV_HEADER deserialize(byte[] data, int iReadBefore) throws IOException {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data, iReadBefore,
				data.length - iReadBefore));
		TLV_HEADER head = new TLV_HEADER();
		byte[] testbyte = new byte[2];
		dis.readFully(testbyte, 0, 2);
		// The mask reads the two bytes as unsigned, so a short of -1 becomes 65535.
		head.tlv_type = MyUtil.bytes2short(testbyte) & 0xffff;
		dis.readFully(testbyte, 0, 2);
		head.tlv_len = MyUtil.bytes2short(testbyte) & 0xffff;
		dis.close();
		return head;
	}
}
