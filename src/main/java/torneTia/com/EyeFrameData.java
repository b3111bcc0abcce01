package torneTia.com;

/**
 * One received H.264 frame.
 */
public class EyeFrameData {
	public enum FrameType {
		FrameI, FrameP
	}

	private final FrameType mType;
	private final byte[] mData;

	public EyeFrameData(FrameType type, byte[] data) {
		mType = type;
		mData = data;
	}

	public FrameType getFrameType() {
		return mType;
	}

	public byte[] getFrameData() {
		return mData;
	}
}
