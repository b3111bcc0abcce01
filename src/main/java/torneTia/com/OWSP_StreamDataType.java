package torneTia.com;

/**
 * What a stream carries: video alone, or video mixed with audio.
 */
public class OWSP_StreamDataType {
	public static final int OWSP_VIDEO_DATA = 0;
	public static final int OWSP_MIXED_DATA = 2;
}
