/*
 * Decodes a 12-byte per-frame header from data starting at offset iReadBefore: a channel ID, a
 * reserved byte, a 2-byte checksum, a 4-byte frame index and a 4-byte time value.
 */
package com.video.h264;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class TLV_V_VideoFrameInfo 
{	
	byte channelId;  
	byte reserve; 
	short checksum;  
	int frameIndex;   
    int time;
    
    public static int GetStructSize()
    {
    	return 12;
    }
    
    public static TLV_V_VideoFrameInfo deserialize(byte[] data,int iReadBefore) throws IOException
    {
        // The stream is bounded to data from iReadBefore onward, so no skip is needed; offset 4 on
        // a 20-byte array gives a 16-byte stream.
        ByteArrayInputStream bais = new ByteArrayInputStream(data,iReadBefore,data.length-iReadBefore);
        DataInputStream dis = new DataInputStream(bais);
        TLV_V_VideoFrameInfo daHead = new TLV_V_VideoFrameInfo();
    	MyUtil m_util=new MyUtil();

    	byte[] testbyte=new byte[4];
    	
    	daHead.channelId=dis.readByte();
    	daHead.reserve=dis.readByte();  
    	
    	dis.read(testbyte,0,2);
    	daHead.checksum=m_util.bytes2short(testbyte);

    	dis.read(testbyte,0,4);
    	daHead.frameIndex=m_util.bytes2int(testbyte);
        
    	dis.read(testbyte,0,4);
    	daHead.time=m_util.bytes2int(testbyte);
    	

        bais.close();
        dis.close();      
        return daHead;
    }
}
