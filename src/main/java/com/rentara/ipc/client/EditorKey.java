/*
 * Holds preference key strings for PTZ and view settings, install time, device ID and
 * auto-connect. It also holds four numbered record slots, each with record-name, channel-ID and
 * running-flag keys. The fields are public and static but not final, so any code can reassign them
 * at run time.
 */
package com.rentara.ipc.client;

public class EditorKey {
	public static String CONFIPTZ = "confiptz";
	public static String CONFIVIEWNAMBER = "confiviewnamber";
	public static String CONFIVIDEOSIZE = "confivideosize";
	public static String CONFIVIDEOTIME = "confivideotime";
	public static String APPINSTATIME = "time";
	public static String PREF_DEVICE_ID = "deviceID";
	public static String PHONERES = "resphones";
	public static String AUTOCONNECT = "autoconnect";
	public static String RECORDNAME1 = "recordname1";
	public static String CHANNELID1 = "channelid1";
	public static String ISRUNING1 = "isruning1";

	public static String RECORDNAME2 = "recordname2";
	public static String CHANNELID2 = "channelid2";
	public static String ISRUNING2 = "isruning2";

	public static String RECORDNAME3 = "recordname3";
	public static String CHANNELID3 = "channelid3";
	public static String ISRUNING3 = "isruning13";

	public static String RECORDNAME4 = "recordname4";
	public static String CHANNELID4 = "channelid4";
	public static String ISRUNING4 = "isruning4";
}
