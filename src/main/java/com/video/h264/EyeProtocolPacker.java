package com.video.h264;

import java.io.IOException;

import torneTia.com.EyeRemoteCommand;

/**
 * SKELETON: filled in by the device-protocol work.
 */
public class EyeProtocolPacker {

	public static byte[] createUserPassPacketOld(String ip, int port, String user,
			String password, byte channel, int seq) {
		return new byte[0];
	}

	public static byte[][] createUserPassPacketNewSend(String user, String password,
			byte channel, int streamType, int dataType, int seq) {
		return new byte[4][0];
	}

	public static byte[] createChanSwitchPack(byte srcChan, byte destChan, int seq) {
		return new byte[0];
	}

	public static byte[] createPtzPack(EyeRemoteCommand cmd, int deviceId, byte channel,
			int ptzType, int seq) {
		return new byte[0];
	}

	public static byte[] TalkRequestReqPack(int deviceId, byte action, byte[] reserve,
			int samplesPerSecond, int audiobitrate, short waveFormat, short channelNumber,
			short blockAlign, short bitsPerSample, short frameInterval, short audioreserve,
			int seq) {
		return new byte[0];
	}

	public static byte[] AudioInfoRequestPack(byte[] data, byte channel, int seq) {
		return new byte[0];
	}

	public static byte[] createPlayRecordReqPack(int deviceId, String fileName, int startTime,
			byte channel, byte action, byte speed, byte[] reserve, int seq) throws IOException {
		return new byte[0];
	}
}
