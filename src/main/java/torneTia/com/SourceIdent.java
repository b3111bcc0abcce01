package torneTia.com;

/**
 * Names a video source: the stored device (its record name) that it comes from.
 */
public abstract class SourceIdent {
	private String mRecordName = "";

	public static SourceIdent createSourceIdent(String recordName, byte chanIndex) {
		SourceIdentNet ident = new SourceIdentNet(chanIndex);
		ident.setRecordName(recordName);
		return ident;
	}

	public String getRecordName() {
		return mRecordName;
	}

	public void setRecordName(String recordName) {
		mRecordName = recordName;
	}
}
