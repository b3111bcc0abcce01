package com.video.h264;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import torneTia.com.EyeRemoteCommand;
import torneTia.com.TLV_V_TalkRequest;

/**
 * Builds the packets that the app sends to a device, and holds the TLV type numbers that both
 * sides use. Every method returns whole packets: an OwspPacketHeader, then TLVs. Numbers are
 * little-endian and texts zero-padded, like the TLV classes.
 */
public class EyeProtocolPacker {
	/** Login, first form: user[32], password[32], host[32], int port, byte channel, reserve[3]. */
	public static final int TLV_LOGIN_OLD = 40;
	/** Login, new form: user[32], password[32]. */
	public static final int TLV_LOGIN = 41;
	/** Answer to either login: TLV_V_LoginResponse, result 1 is success. */
	public static final int TLV_LOGIN_RESPONSE = 42;
	/** Version, both ways: short major, short minor. */
	public static final int TLV_VERSION_REQUEST = 43;
	public static final int TLV_VERSION_RESPONSE = 44;
	/** Which stream: byte streamType, byte dataType, reserve[2]. */
	public static final int TLV_STREAM_REQUEST = 45;
	/** PTZ: int deviceId, byte channel, byte ptzType, byte command (EyeRemoteCommand ordinal), reserve. */
	public static final int TLV_PTZ_REQUEST = 50;
	/** Channel switch: byte source channel, byte destination channel, reserve[2]. */
	public static final int TLV_CHANNEL_REQUEST = 60;
	/** Its answer: short result (1 is success), byte channel, reserve. */
	public static final int TLV_CHANNEL_RESPONSE = 61;
	/** Device information: TLV_V_DVSInfoRequest. */
	public static final int TLV_DVS_INFO = 70;
	public static final int TLV_DVS_INFO2 = 71;
	/** EyeProtocolParser.StreamDataFormat. */
	public static final int TLV_STREAM_FORMAT = 80;
	/** TLV_V_VideoFrameInfo: byte channelId, reserve, short checksum, int frameIndex, int time. */
	public static final int TLV_FRAME_INFO = 81;
	/** One H.264 frame, Annex B. */
	public static final int TLV_I_FRAME = 82;
	public static final int TLV_P_FRAME = 83;
	/** Audio, both ways: byte channel, reserve[3], then G.711 bytes. */
	public static final int TLV_AUDIO = 84;
	/** TLV_V_TalkRequest, and its answer TLV_V_TalkResponse. */
	public static final int TLV_TALK_REQUEST = 90;
	public static final int TLV_TALK_RESPONSE = 91;
	/** Playback: int deviceId, fileName[64], int startTime, byte channel, action, speed, reserve. */
	public static final int TLV_PLAY_RECORD_REQUEST = 100;

	/** One TLV: its TLV_HEADER, then the value. */
	public static byte[] createTlv(int type, byte[] value) {
		TLV_HEADER head = new TLV_HEADER();
		head.tlv_type = type;
		head.tlv_len = value.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(head.serialize());
			out.write(value);
		} catch (IOException e) {
			// in-memory streams do not fail
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** One packet: the OwspPacketHeader with seq, then the given TLVs. */
	public static byte[] createPacket(int seq, byte[]... tlvs) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] tlv : tlvs) {
			body.write(tlv, 0, tlv.length);
		}
		OwspPacketHeader head = new OwspPacketHeader();
		head.packet_length = 4 + body.size();
		head.packet_seq = seq;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(head.serialize());
			body.writeTo(out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static ByteBuffer value(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static void putText(ByteBuffer b, String text, int size) {
		byte[] t;
		try {
			t = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		int n = Math.min(t.length, size);
		b.put(t, 0, n);
		b.position(b.position() + size - n);
	}

	public static byte[] createUserPassPacketOld(String ip, int port, String user,
			String password, byte channel, int seq) {
		ByteBuffer b = value(104);
		putText(b, user, 32);
		putText(b, password, 32);
		putText(b, ip, 32);
		b.putInt(port);
		b.put(channel);
		return createPacket(seq, createTlv(TLV_LOGIN_OLD, b.array()));
	}

	/** Version, login, stream request and the opening of the channel, one packet each. */
	public static byte[][] createUserPassPacketNewSend(String user, String password,
			byte channel, int streamType, int dataType, int seq) {
		ByteBuffer version = value(4);
		version.putShort((short) 1);
		ByteBuffer login = value(64);
		putText(login, user, 32);
		putText(login, password, 32);
		ByteBuffer stream = value(4);
		stream.put((byte) streamType);
		stream.put((byte) dataType);
		return new byte[][] {
				createPacket(seq, createTlv(TLV_VERSION_REQUEST, version.array())),
				createPacket(seq, createTlv(TLV_LOGIN, login.array())),
				createPacket(seq, createTlv(TLV_STREAM_REQUEST, stream.array())),
				createChanSwitchPack(channel, channel, seq) };
	}

	public static byte[] createChanSwitchPack(byte srcChan, byte destChan, int seq) {
		return createPacket(seq, createTlv(TLV_CHANNEL_REQUEST, new byte[] { srcChan, destChan, 0, 0 }));
	}

	public static byte[] createPtzPack(EyeRemoteCommand cmd, int deviceId, byte channel,
			int ptzType, int seq) {
		ByteBuffer b = value(8);
		b.putInt(deviceId);
		b.put(channel);
		b.put((byte) ptzType);
		b.put((byte) cmd.ordinal());
		return createPacket(seq, createTlv(TLV_PTZ_REQUEST, b.array()));
	}

	public static byte[] TalkRequestReqPack(int deviceId, byte action, byte[] reserve,
			int samplesPerSecond, int audiobitrate, short waveFormat, short channelNumber,
			short blockAlign, short bitsPerSample, short frameInterval, short audioreserve,
			int seq) {
		TLV_V_TalkRequest req = new TLV_V_TalkRequest();
		req.deviceId = deviceId;
		req.action = action;
		System.arraycopy(reserve, 0, req.reserve, 0, Math.min(reserve.length, 3));
		req.samplesPerSecond = samplesPerSecond;
		req.audiobitrate = audiobitrate;
		req.waveFormat = waveFormat;
		req.channelNumber = channelNumber;
		req.blockAlign = blockAlign;
		req.bitsPerSample = bitsPerSample;
		req.frameInterval = frameInterval;
		req.audioreserve = audioreserve;
		try {
			return createPacket(seq, createTlv(TLV_TALK_REQUEST, req.serialize()));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] AudioInfoRequestPack(byte[] data, byte channel, int seq) {
		ByteBuffer b = value(4 + data.length);
		b.put(channel);
		b.position(4);
		b.put(data);
		return createPacket(seq, createTlv(TLV_AUDIO, b.array()));
	}

	public static byte[] createPlayRecordReqPack(int deviceId, String fileName, int startTime,
			byte channel, byte action, byte speed, byte[] reserve, int seq) throws IOException {
		ByteBuffer b = value(76);
		b.putInt(deviceId);
		putText(b, fileName, 64);
		b.putInt(startTime);
		b.put(channel);
		b.put(action);
		b.put(speed);
		b.put(reserve.length > 0 ? reserve[0] : 0);
		return createPacket(seq, createTlv(TLV_PLAY_RECORD_REQUEST, b.array()));
	}
}
