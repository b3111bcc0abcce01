/*
 * Reads the 24-byte layout that TLV_V_VideoEncode writes out of a received buffer, after
 * iReadBefore leading bytes, and returns the fields in a new instance.
 */
package com.video.h264;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class TLV_V_VideoEncodeResponse 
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
    	return 24;
    }
    
    public static TLV_V_VideoEncodeResponse deserialize(byte[] data,int iReadBefore) throws IOException
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        TLV_V_VideoEncodeResponse daHead = new TLV_V_VideoEncodeResponse();
    	MyUtil m_util=new MyUtil();
    	// skip the bytes that precede this structure
    	dis.read(data,0,iReadBefore);
    	// One 4-byte scratch array is reused for every multi-byte field; the 2-byte reads refill
    	// only its first two bytes, so the last two still hold bitrate bytes when bytes2short
    	// runs.
    	byte[] testbyte=new byte[4];
    	
    	dis.read(testbyte,0,4);
    	// Unlike the serializer, values are decoded with bytes2int or bytes2short directly, with
    	// no ChangeByteOrder step.
    	daHead.deviceId=m_util.bytes2int(testbyte);

    	daHead.channel=dis.readByte();
    	dis.read(daHead.reserve,0,3);
    	dis.read(testbyte,0,4);
    	daHead.codec=m_util.bytes2int(testbyte);

    	dis.read(testbyte,0,4);
    	daHead.bitrate=m_util.bytes2int(testbyte);
        
    	dis.read(testbyte,0,2);
    	daHead.width=m_util.bytes2short(testbyte);

    	dis.read(testbyte,0,2);
    	daHead.height=m_util.bytes2short(testbyte);
    	
    	daHead.framerate=dis.readByte();   	
    	daHead.colorDepth=dis.readByte();   
    	
   	    daHead.frameInterval=dis.readByte(); 
   	    daHead.videoreserve=dis.readByte(); 
               
        // If data ends before all fields are read, the read calls fill fewer bytes, while readByte
        // throws EOFException.
        bais.close();
        dis.close();      
        return daHead;
    }
}
