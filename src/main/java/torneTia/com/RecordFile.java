package torneTia.com;

/**
 * A recording on the device, as a playback request names it.
 */
public class RecordFile {
	public int deviceId;
	public String fileName = "";
	public int startTime;
	public byte channel;
}
