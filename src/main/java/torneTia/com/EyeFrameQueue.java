package torneTia.com;

import java.util.LinkedList;

/**
 * Received frames waiting to be decoded, oldest first. The receive side puts and the decode side
 * gets; when more than about a second of frames waits, dropFrame lets the decoder catch up.
 */
public class EyeFrameQueue {
	private static final int DefaultFrameRate = 25;

	private LinkedList<EyeFrameData> mFrames = new LinkedList<EyeFrameData>();

	private int mFrameRate = DefaultFrameRate;

	public synchronized void clear() {
		mFrames.clear();
	}

	public synchronized void put(EyeFrameData.FrameType type, byte[] data) {
		mFrames.add(new EyeFrameData(type, data));
	}

	public synchronized EyeFrameData get() {
		return mFrames.poll();
	}

	/**
	 * When more than a second of frames waits, drops the frames in front of the next I frame
	 * after the head, so decoding goes on from a whole group. Without such an I frame it drops
	 * nothing, since the P frames need the frames before them.
	 */
	public synchronized void dropFrame() {
		if (mFrames.size() <= mFrameRate) {
			return;
		}
		int next = -1;
		for (int i = 1; i < mFrames.size(); i++) {
			if (mFrames.get(i).getFrameType() == EyeFrameData.FrameType.FrameI) {
				next = i;
				break;
			}
		}
		for (int i = 0; i < next; i++) {
			mFrames.removeFirst();
		}
	}

	/** The time between two frames at the stream's frame rate. */
	public synchronized long getFrameDelayMills() {
		return 1000 / mFrameRate;
	}

	public synchronized void setFrameRate(int frameRate) {
		mFrameRate = (frameRate > 0) ? frameRate : DefaultFrameRate;
	}
}
