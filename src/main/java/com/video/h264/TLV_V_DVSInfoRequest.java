/*
 * Copies the 68-byte device information block to and from bytes, fields in declaration order with
 * nothing between them, so GetStructSize must equal the field widths summed.
 */
package com.video.h264;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Device information (TLV 70 and 71): three zero-padded texts, then the channel count and three
 * reserve bytes (16+16+32+1+3 = 68).
 */
public class TLV_V_DVSInfoRequest {
	public byte[] companyIdentity = new byte[16];
	public byte[] equipmentIdentity = new byte[16];
	public byte[] equipmentName = new byte[32];
	public byte channleNumber;
	public byte[] reserve = new byte[3];

	public static int GetStructSize() {
		return 68;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		// Each write takes exactly the stated count from its array, so a replacement array must
		// hold at least that many bytes.
		dos.write(companyIdentity, 0, 16);
		dos.write(equipmentIdentity, 0, 16);
		dos.write(equipmentName, 0, 32);
		dos.writeByte(channleNumber);
		dos.write(reserve, 0, 3);
		dos.close();
		return baos.toByteArray();
	}

	public static TLV_V_DVSInfoRequest deserialize(byte[] data, int iReadBefore) throws IOException {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data, iReadBefore,
				data.length - iReadBefore));
		TLV_V_DVSInfoRequest info = new TLV_V_DVSInfoRequest();
		// readFully fills each fixed-size array whole, so exactly 68 bytes are consumed from
		// iReadBefore on, or EOFException is thrown if fewer remain.
		dis.readFully(info.companyIdentity);
		dis.readFully(info.equipmentIdentity);
		dis.readFully(info.equipmentName);
		info.channleNumber = dis.readByte();
		dis.readFully(info.reserve);
		dis.close();
		return info;
	}
}
