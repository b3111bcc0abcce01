/*
 * Mutable holder for decoded video width, height and decode length.
 */
package com.video.h264;

public class VideoFrameInfor {
	public int     VideoWidth;
	public int     VideoHeight;
	public int     DecodeLength;
	public VideoFrameInfor()
	{

	}
}
