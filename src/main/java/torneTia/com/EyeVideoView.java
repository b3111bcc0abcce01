package torneTia.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.rentara.ipc.client.MainActivity;
import com.rentara.ipc.client.R;
import com.video.h264.EyeProtocolParser;
import com.video.h264.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The live view: shows one device channel's stream, keeps its status text, sends PTZ commands,
 * and saves snapshots and recordings. It tells MainActivity what happens through viewHandler.
 */
public class EyeVideoView extends VideoView implements EyeSourceTransCallBack {
	private MainActivity mActivity = null;

	private SourceIdent mIdent = null;

	private EyeSourceTransNet mTrans = null;

	private String mMsgString = "";

	private FileOutputStream mVideoOut = null;

	private boolean mVideoGotIFrame = false;

	public EyeVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContext(Context context) {
		mActivity = (MainActivity) context;
	}

	/** Connects to the source, logs in and shows its stream; a running one is stopped first. */
	public void requestSource(SourceIdent ident, int streamType, int dataType, boolean show) {
		if (ident == null) {
			return;
		}
		stopSource();
		mIdent = ident;
		mTrans = new EyeSourceTransNet((SourceIdentNet) ident, this, streamType, dataType, 0);
		mTrans.request();
	}

	/** Closes the stream; the view then has no source. */
	public void stopSource() {
		if (mTrans != null) {
			mTrans.close();
			mTrans = null;
		}
		mIdent = null;
	}

	/** Whether a stream is connecting or playing. */
	public boolean isRunning() {
		if (mTrans == null) {
			return false;
		}
		TransState state = mTrans.getState();
		return (TransState.TransStateRun == state) || (TransState.TransStateUnconn == state);
	}

	/** The picture shown, or null before the first frame. */
	public Bitmap getBitmap() {
		return Bitmap();
	}

	public SourceIdent getIndet() {
		return mIdent;
	}

	public void setIndet(SourceIdent ident) {
		mIdent = ident;
	}

	public String getMsgString() {
		return mMsgString;
	}

	/** Puts the status text back to playing after a PTZ command showed its own. */
	public void setTextRun() {
		if ((mTrans != null) && (TransState.TransStateRun == mTrans.getState())
				&& (mTrans.getVideoWidth() > 0)) {
			setMsg(R.string.IDS_Playing);
		}
	}

	public void remoteControlStart(EyeRemoteCommand cmd) {
		if (mTrans == null) {
			return;
		}
		mTrans.remoteControl(cmd);
		switch (cmd) {
		case DirectLeft:
			setMsg(R.string.IDS_Left);
			break;
		case DirectRight:
			setMsg(R.string.IDS_Right);
			break;
		case DirectUp:
			setMsg(R.string.IDS_Up);
			break;
		case DirectDown:
			setMsg(R.string.IDS_Down);
			break;
		default:
			break;
		}
	}

	public void touchControlStop() {
		if (mTrans != null) {
			mTrans.remoteControl(EyeRemoteCommand.Stop);
		}
	}

	/** Writes the picture shown as a JPEG named by the time into /sdcard/ImageSave/<device>/. */
	public void saveImage() {
		Bitmap bitmap = Bitmap();
		SourceIdent ident = mIdent;
		if ((bitmap == null) || (ident == null)) {
			return;
		}
		File dir = new File("/sdcard/ImageSave/" + ident.getRecordName());
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, timeName() + ".jpg"));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isSavingVideo() {
		return mVideoOut != null;
	}

	/**
	 * Starts a recording named by the time in /sdcard/VideoSave/<device>/: the raw H.264 frames
	 * from the next I frame on. Throws when the file can't be made.
	 */
	public void saveVideoBegin() throws IOException {
		if (mIdent == null) {
			return;
		}
		File dir = new File("/sdcard/VideoSave/" + mIdent.getRecordName());
		dir.mkdirs();
		mVideoOut = new FileOutputStream(new File(dir, timeName() + ".mp4"));
		mVideoGotIFrame = false;
	}

	public void saveVideoEnd() {
		if (mVideoOut != null) {
			try {
				mVideoOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mVideoOut = null;
		}
	}

	private static String timeName() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	private void setMsg(int id) {
		mMsgString = getContext().getString(id);
		mActivity.viewHandler.sendEmptyMessage(mActivity.updataMsgText);
	}

	public void onUpdateState(EyeSourceTrans trans) {
		if (trans != mTrans) {
			return;
		}
		TransState state = trans.getState();
		switch (state) {
		case TransStateUnconn:
			setMsg(R.string.IDS_ConnectServer);
			break;
		case TransStateRun:
			setMsg((mTrans.getVideoWidth() > 0) ? R.string.IDS_Playing : R.string.IDS_LoginServer);
			break;
		case TransStateWait:
			setMsg(R.string.IDS_Stop);
			break;
		case ErrOldVersion:
			setMsg(R.string.IDS_VersionErr);
			break;
		case TransStateErr:
			switch (trans.getErrCode()) {
			case EyeSourceTransNet.TransErrCode.ErrConn:
				setMsg(R.string.IDS_ConSerFail);
				mActivity.viewHandler.sendEmptyMessage(mActivity.socketErr);
				break;
			case EyeSourceTransNet.TransErrCode.ErrNetwork:
				setMsg(R.string.IDS_NET_ERROR);
				mActivity.viewHandler.sendEmptyMessage(mActivity.socketErr);
				break;
			case EyeSourceTransNet.TransErrCode.ErrUserPass:
				setMsg(R.string.IDS_UserInfoErr);
				mActivity.viewHandler.sendEmptyMessage(MainActivity.userErr);
				break;
			default:
				setMsg(R.string.IDS_Err);
				break;
			}
			break;
		default:
			break;
		}
		if (((TransState.TransStateErr == state) || (TransState.TransStateWait == state))
				&& isSavingVideo()) {
			saveVideoEnd();
			mActivity.viewHandler.sendEmptyMessage(mActivity.stopRecording);
		}
	}

	public void onUpdateMsg(EyeSourceTrans trans) {
		if (trans == mTrans) {
			setMsg(R.string.IDS_Playing);
		}
	}

	/** Shows the frame just decoded and appends it to a running recording. */
	public void onUpdateData(EyeSourceTrans trans, EyeFrameData frame) {
		if (trans != mTrans) {
			return;
		}
		Bitmap bitmap = mTrans.getBitmap();
		if (bitmap != null) {
			setBitmap(bitmap);
			invalidate();
		}
		if (mVideoOut != null) {
			if (EyeFrameData.FrameType.FrameI == frame.getFrameType()) {
				mVideoGotIFrame = true;
			}
			if (mVideoGotIFrame) {
				try {
					mVideoOut.write(frame.getFrameData());
				} catch (IOException e) {
					saveVideoEnd();
					mActivity.viewHandler.sendEmptyMessage(mActivity.stopRecording);
				}
			}
		}
	}

	public void onGetStreamInfo(EyeSourceTrans trans, EyeProtocolParser.StreamDataFormat format) {
	}
}
