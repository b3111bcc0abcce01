package torneTia.com;

/**
 * SKELETON: filled in by the live-view work.
 */
public class EyeFrameQueue {

	public void clear() {
	}

	public void put(EyeFrameData.FrameType type, byte[] data) {
	}

	public EyeFrameData get() {
		return null;
	}

	public void dropFrame() {
	}

	public long getFrameDelayMills() {
		return 0;
	}

	public void setFrameRate(int frameRate) {
	}
}
