package torneTia.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.video.h264.EyeProtocolParser;
import com.video.h264.VideoView;

/**
 * SKELETON: filled in by the live-view work.
 */
public class EyeVideoView extends VideoView implements EyeSourceTransCallBack {

	public EyeVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContext(Context context) {
	}

	public void requestSource(SourceIdent ident, int streamType, int dataType, boolean show) {
	}

	public void stopSource() {
	}

	public boolean isRunning() {
		return false;
	}

	public Bitmap getBitmap() {
		return null;
	}

	public SourceIdent getIndet() {
		return null;
	}

	public void setIndet(SourceIdent ident) {
	}

	public String getMsgString() {
		return "";
	}

	public void setTextRun() {
	}

	public void remoteControlStart(EyeRemoteCommand cmd) {
	}

	public void touchControlStop() {
	}

	public void saveImage() {
	}

	public boolean isSavingVideo() {
		return false;
	}

	public void saveVideoBegin() {
	}

	public void saveVideoEnd() {
	}

	public void onUpdateState(EyeSourceTrans trans) {
	}

	public void onUpdateMsg(EyeSourceTrans trans) {
	}

	public void onUpdateData(EyeSourceTrans trans, EyeFrameData frame) {
	}

	public void onGetStreamInfo(EyeSourceTrans trans, EyeProtocolParser.StreamDataFormat format) {
	}
}
