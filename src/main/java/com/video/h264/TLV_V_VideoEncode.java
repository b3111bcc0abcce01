/*
 * Packs a video-encoding parameter set into a fixed 24-byte record: device ID, channel, three
 * reserved bytes, codec, bitrate, width, height, then four single-byte fields.
 */
package com.video.h264;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class TLV_V_VideoEncode 
{	
	int deviceId;
	byte channel;
	byte[] reserve=new byte[3];
	int codec; 
	int bitrate; 
	short width; 
	short height; 
	byte framerate; 
	byte colorDepth; 	
	byte frameInterval;
	byte videoreserve;
    
    public static int GetStructSize()
    {
    	// 4+1+3+4+4+2+2+1+1+1+1 = 24, the number of bytes serialize writes; change both together.
    	return 24;
    }
    
    public byte[] serialize() throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        MyUtil m_util=new MyUtil();
		// Multi-byte fields are converted by MyUtil and passed through ChangeByteOrder with their
		// width; single bytes and reserve are written unchanged.
		dos.write(m_util.ChangeByteOrder(m_util.int2bytes(deviceId), 4), 0, 4);
		dos.writeByte(channel);
		dos.write(reserve, 0, 3);
		dos.write(m_util.ChangeByteOrder(m_util.int2bytes(codec), 4), 0, 4);
		dos.write(m_util.ChangeByteOrder(m_util.int2bytes(bitrate), 4), 0, 4);
		dos.write(m_util.ChangeByteOrder(m_util.short2bytes(width), 2), 0, 2);
		dos.write(m_util.ChangeByteOrder(m_util.short2bytes(height), 2), 0, 2);
		dos.writeByte(framerate);
		dos.writeByte(colorDepth);
		dos.writeByte(frameInterval);
		dos.writeByte(videoreserve);
        baos.close();
        dos.close();
       
        return baos.toByteArray();
    }
}
