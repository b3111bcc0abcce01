/*
 * Base for a video source: holds its ident, a state starting at TransStateWait and an error code
 * starting at 0, and forwards events to an optional callback. The setters only store values; a
 * subclass calls the matching notify method afterwards for listeners to hear of a change.
 */
package torneTia.com;

import com.video.h264.EyeProtocolParser;

/**
 * A video source's state, error code and the callback that hears of them.
 */
public abstract class EyeSourceTrans {
	private SourceIdent mIdent;
	private EyeSourceTransCallBack mCallBack;
	private TransState mState = TransState.TransStateWait;
	private int mErrCode = 0;

	public EyeSourceTrans(SourceIdent ident, EyeSourceTransCallBack callBack) {
		mIdent = ident;
		mCallBack = callBack;
	}

	public SourceIdent getIdent() {
		return mIdent;
	}

	public TransState getState() {
		return mState;
	}

	public void setState(TransState state) {
		mState = state;
	}

	public int getErrCode() {
		return mErrCode;
	}

	public void setErrCode(int errCode) {
		mErrCode = errCode;
	}

	protected void notifyUpdateState() {
		// A null callback makes every notify a silent no-op.
		if (mCallBack != null) {
			mCallBack.onUpdateState(this);
		}
	}

	protected void notifyUpdateMsg() {
		if (mCallBack != null) {
			mCallBack.onUpdateMsg(this);
		}
	}

	protected void notifyUpdateData(EyeFrameData frame) {
		if (mCallBack != null) {
			mCallBack.onUpdateData(this, frame);
		}
	}

	protected void notifyGetStreamInfo(EyeProtocolParser.StreamDataFormat format) {
		if (mCallBack != null) {
			mCallBack.onGetStreamInfo(this, format);
		}
	}
}
