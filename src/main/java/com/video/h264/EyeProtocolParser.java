package com.video.h264;

/**
 * SKELETON: filled in by the device-protocol work.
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
		ParserStateSuc, ParserStateNeedMore, ParserStateErr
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
	}

	private EyeProtocolParserCallBack mCallBack;

	public EyeProtocolParser(EyeProtocolParserCallBack callBack) {
		mCallBack = callBack;
	}

	public void reset() {
	}

	public ParserState parse(EyeParseParam param) {
		return ParserState.ParserStateNeedMore;
	}

	public int getParseChunk() {
		return 0;
	}

	public void stop() {
	}
}
