package torneTia.com;

/**
 * A network source: one channel (0-based) of a stored device.
 */
public class SourceIdentNet extends SourceIdent {
	private byte mChanIndex;

	public SourceIdentNet(byte chanIndex) {
		mChanIndex = chanIndex;
	}

	public byte getChanIndex() {
		return mChanIndex;
	}

	public void setChanIndex(byte chanIndex) {
		mChanIndex = chanIndex;
	}
}
