package com.video.h264;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 8-byte packet header: packet_length, then the sequence number. packet_length counts the
 * sequence number and the TLVs after the header, so a packet is 4 + packet_length bytes long.
 */
public class OwspPacketHeader {
	public int packet_length;
	public int packet_seq;

	public static int GetStructSize() {
		return 8;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.write(MyUtil.ChangeByteOrder(MyUtil.int2bytes(packet_length), 4), 0, 4);
		dos.write(MyUtil.ChangeByteOrder(MyUtil.int2bytes(packet_seq), 4), 0, 4);
		dos.close();
		return baos.toByteArray();
	}

	public static OwspPacketHeader deserialize(byte[] data, int iReadBefore) throws IOException {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data, iReadBefore,
				data.length - iReadBefore));
		OwspPacketHeader head = new OwspPacketHeader();
		byte[] testbyte = new byte[4];
		dis.readFully(testbyte, 0, 4);
		head.packet_length = MyUtil.bytes2int(testbyte);
		dis.readFully(testbyte, 0, 4);
		head.packet_seq = MyUtil.bytes2int(testbyte);
		dis.close();
		return head;
	}
}
