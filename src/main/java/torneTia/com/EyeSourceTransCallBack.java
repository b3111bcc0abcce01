package torneTia.com;

import com.video.h264.EyeProtocolParser;

/**
 * What a source tells its viewer. Every call comes on the main thread.
 */
public interface EyeSourceTransCallBack {
	void onUpdateState(EyeSourceTrans trans);

	void onUpdateMsg(EyeSourceTrans trans);

	void onUpdateData(EyeSourceTrans trans, EyeFrameData frame);

	void onGetStreamInfo(EyeSourceTrans trans, EyeProtocolParser.StreamDataFormat format);
}
