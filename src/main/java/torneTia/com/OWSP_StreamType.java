package torneTia.com;

/**
 * Which stream a login asks for: the live main stream or a recording (video on demand).
 */
public class OWSP_StreamType {
	public static final int OWSP_STREAM_MAIN = 0;
	public static final int OWSP_STREAM_VOD = 2;
}
