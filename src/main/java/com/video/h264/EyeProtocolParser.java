package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the packets that a device sends, one whole packet per parse call, and hands each TLV to
 * the callback. The type numbers are those in EyeProtocolPacker.
 */
public class EyeProtocolParser {

	public interface EyeProtocolParserCallBack {
		void OnLoginResponse(boolean loginResult);

		void OnDVSInforRequest(int channelNumber, byte[] companyIdentity,
				byte[] equipmentIdentity, byte[] equipmentName);

		void OnChannelDataResponse(boolean responseResult, byte channel);

		void OnVideoFrameInfo(int timeStamp);

		void OnVideoIFrameData(byte[] data_Buf, int iReadBeforeIndex, int iFrameLen);

		void OnVideoPFrameData(byte[] data_Buf, int iReadBeforeIndex, int iFrameLen);

		void OnAudioData(byte[] data_Buf, int iReadBeforeIndex, int iFrameLen);

		void OnStreamFormatInfo(StreamDataFormat stream_format);

		void TalkResponse(byte[] data_Buf, int iReadBeforeIndex);

		void OnVersionInfoResponse(byte[] data_Buf, int iReadBeforeIndex);
	}

	public enum ParserState {
		/** A whole packet was read. */
		ParserStateSuc,
		/** Only part of a packet is there: nothing was read. */
		ParserStateNeedMore,
		/** A broken header (its unread bytes are dropped), or the parser is stopped. */
		ParserStateErr
	}

	public static class StreamDataFormat {
		public int framerate;
		public int width;
		public int height;
		public int videobitrate;
		public int samplesPerSecond;
		public int audiobitrate;
		public short waveFormat;
		public short channelNumber;
		public short blockAlign;
		public short bitsPerSample;
		public short frameInterval;
		public short audioreserve;

		/** Fields in declaration order: six ints, then six shorts (36 bytes). */
		public byte[] serialize() {
			ByteBuffer b = ByteBuffer.allocate(36).order(ByteOrder.LITTLE_ENDIAN);
			b.putInt(framerate).putInt(width).putInt(height).putInt(videobitrate)
					.putInt(samplesPerSecond).putInt(audiobitrate);
			b.putShort(waveFormat).putShort(channelNumber).putShort(blockAlign)
					.putShort(bitsPerSample).putShort(frameInterval).putShort(audioreserve);
			return b.array();
		}

		public static StreamDataFormat deserialize(byte[] data, int iReadBefore) {
			ByteBuffer b = ByteBuffer.wrap(data, iReadBefore, 36).order(ByteOrder.LITTLE_ENDIAN);
			StreamDataFormat f = new StreamDataFormat();
			f.framerate = b.getInt();
			f.width = b.getInt();
			f.height = b.getInt();
			f.videobitrate = b.getInt();
			f.samplesPerSecond = b.getInt();
			f.audiobitrate = b.getInt();
			f.waveFormat = b.getShort();
			f.channelNumber = b.getShort();
			f.blockAlign = b.getShort();
			f.bitsPerSample = b.getShort();
			f.frameInterval = b.getShort();
			f.audioreserve = b.getShort();
			return f;
		}
	}

	private EyeProtocolParserCallBack mCallBack;

	public EyeProtocolParser(EyeProtocolParserCallBack callBack) {
		mCallBack = callBack;
	}

	private int mChunk = 0;

	private volatile boolean mStopped = false;

	public void reset() {
		mChunk = 0;
	}

	/**
	 * Reads the packet at param.posRead when all of it is there, dispatches its TLVs and moves
	 * the new read position past it. A TLV whose length runs past its packet ends the packet.
	 */
	public ParserState parse(EyeParseParam param) {
		mChunk = 0;
		if (mStopped) {
			return ParserState.ParserStateErr;
		}
		int avail = param.posWrite - param.posRead;
		if (avail < OwspPacketHeader.GetStructSize()) {
			return ParserState.ParserStateNeedMore;
		}
		OwspPacketHeader head;
		try {
			head = OwspPacketHeader.deserialize(param.buf, param.posRead);
		} catch (IOException e) {
			return ParserState.ParserStateNeedMore;
		}
		if (head.packet_length < 4 || head.packet_length > param.buf.length - 4) {
			param.setNewPosRead(param.posWrite);
			return ParserState.ParserStateErr;
		}
		int end = param.posRead + 4 + head.packet_length;
		if (end > param.posWrite) {
			return ParserState.ParserStateNeedMore;
		}
		int pos = param.posRead + OwspPacketHeader.GetStructSize();
		while (!mStopped && end - pos >= TLV_HEADER.GetStructSize()) {
			TLV_HEADER tlv;
			try {
				tlv = TLV_HEADER.deserialize(param.buf, pos);
			} catch (IOException e) {
				break;
			}
			pos += TLV_HEADER.GetStructSize();
			if (tlv.tlv_len > end - pos) {
				break;
			}
			try {
				dispatch(tlv.tlv_type, param.buf, pos, tlv.tlv_len);
			} catch (IOException e) {
				// a value too short for its struct: skip it
			}
			pos += tlv.tlv_len;
		}
		param.setNewPosRead(end);
		mChunk = end - param.posRead;
		return ParserState.ParserStateSuc;
	}

	private void dispatch(int type, byte[] buf, int pos, int len) throws IOException {
		switch (type) {
		case EyeProtocolPacker.TLV_LOGIN_RESPONSE:
			mCallBack.OnLoginResponse(TLV_V_LoginResponse.deserialize(buf, pos).result == 1);
			break;
		case EyeProtocolPacker.TLV_DVS_INFO:
		case EyeProtocolPacker.TLV_DVS_INFO2:
			TLV_V_DVSInfoRequest info = TLV_V_DVSInfoRequest.deserialize(buf, pos);
			mCallBack.OnDVSInforRequest(info.channleNumber & 0xff, info.companyIdentity,
					info.equipmentIdentity, info.equipmentName);
			break;
		case EyeProtocolPacker.TLV_STREAM_FORMAT:
			mCallBack.OnStreamFormatInfo(StreamDataFormat.deserialize(buf, pos));
			break;
		case EyeProtocolPacker.TLV_FRAME_INFO:
			mCallBack.OnVideoFrameInfo(TLV_V_VideoFrameInfo.deserialize(buf, pos).time);
			break;
		case EyeProtocolPacker.TLV_I_FRAME:
			mCallBack.OnVideoIFrameData(buf, pos, len);
			break;
		case EyeProtocolPacker.TLV_P_FRAME:
			mCallBack.OnVideoPFrameData(buf, pos, len);
			break;
		case EyeProtocolPacker.TLV_AUDIO:
			mCallBack.OnAudioData(buf, pos, len);
			break;
		case EyeProtocolPacker.TLV_CHANNEL_RESPONSE:
			mCallBack.OnChannelDataResponse(MyUtil.bytes2short(new byte[] { buf[pos], buf[pos + 1] }) == 1,
					buf[pos + 2]);
			break;
		case EyeProtocolPacker.TLV_TALK_RESPONSE:
			mCallBack.TalkResponse(buf, pos);
			break;
		case EyeProtocolPacker.TLV_VERSION_RESPONSE:
			mCallBack.OnVersionInfoResponse(buf, pos);
			break;
		default:
			break;
		}
	}

	/** The bytes that the last parse call read. */
	public int getParseChunk() {
		return mChunk;
	}

	/** From now on nothing is dispatched. */
	public void stop() {
		mStopped = true;
	}
}
