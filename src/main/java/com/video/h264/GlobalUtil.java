package com.video.h264;

import torneTia.com.RecordFile;

/**
 * Values shared by the whole app.
 */
public class GlobalUtil {
	/** False: devices are reached at the host and port they were entered with. */
	public static boolean isHuiYan = false;
	/** Prefix of this phone's id at the push server. */
	public static String push_IDPrefix = "ipcclient";
	/** Build date that the verification request sends. */
	public static String data = "2013-01-01";
	/** Stream bytes that VideoView saves. */
	public static byte[] videoBuf = new byte[0];
	/** The recording that a playback (OWSP_STREAM_VOD) request asks for. */
	public static RecordFile recorFile = new RecordFile();
}
