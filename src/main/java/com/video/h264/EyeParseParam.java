package com.video.h264;

/**
 * One parse call's view of the receive buffer: bytes from posRead up to posWrite are unread.
 * The parser moves newPosRead past what it consumed.
 */
public class EyeParseParam {
	public byte[] buf;
	public int posRead;
	public int posWrite;
	private int newPosRead;

	public EyeParseParam(byte[] buf, int posRead, int posWrite) {
		this.buf = buf;
		this.posRead = posRead;
		this.posWrite = posWrite;
		this.newPosRead = posRead;
	}

	public int getNewPosRead() {
		return newPosRead;
	}

	public void setNewPosRead(int pos) {
		newPosRead = pos;
	}
}
