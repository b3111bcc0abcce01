/*
 * Callback interface for received I-frames and P-frames with length and checksum, device info
 * buffers, and handler message types.
 */
package com.video.h264;

public interface p2pEventListener {
	public abstract void onGetIFrameEvent(byte[] iframe, int length, int checksum);

	public abstract void onGetPFrameEvent(byte[] pframe, int lenght, int checksum);

	public abstract void onGetDvsInfoEvent(byte[] dvsinfo, int length, int Resv);

	public abstract void onGetHandlerMessage(int msgType);
}
