package torneTia.com;

import android.os.Handler;

import syririo.device.EyeDeviceInfo;
import syririo.util.EyeBuffer;

/**
 * SKELETON: filled in by the live-view work.
 */
public class EyeNetMgr {
	private static EyeNetMgr mInstance = null;

	public static synchronized EyeNetMgr getInstance() {
		if (mInstance == null) {
			mInstance = new EyeNetMgr();
		}
		return mInstance;
	}

	public void postSocketReq(SourceIdentNet ident, EyeDeviceInfo info, Handler handler,
			EyeBuffer buffer) {
	}

	public void postSocketWrite(SourceIdentNet ident, byte[] data, boolean flush) {
	}

	public void postSocketClose(SourceIdentNet ident) {
	}

	public void postSocketUpdate(SourceIdentNet ident, int what, int arg) {
	}

	public boolean newSend() {
		return false;
	}

	public void setNewSend(boolean newSend) {
	}

	public String getNewIp() {
		return "";
	}

	public int getNewPort() {
		return 0;
	}
}
