/*
 * Parses a 26-byte talk response that starts iReadBefore bytes into a received buffer. deserialize
 * first reads past those bytes, then reads three ints and seven shorts in declaration order,
 * converting each with MyUtil's bytes2int or bytes2short.
 */
package torneTia.com;

import com.video.h264.MyUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class TLV_V_TalkResponse {
	 
	
	int result;
	int samplesPerSecond;
	int audiobitrate;
	short waveFormat; 
	short channelNumber;
	short blockAlign; 
	short bitsPerSample;
	short frameInterval;
	short audioreserve;
	short reserve;

	
	
 	/**
 	 * Equals the bytes deserialize consumes after the prefix: 3 ints × 4 + 7 shorts × 2 = 26.
 	 */
 	public static int GetStructSize(){
		return  26; 
	}

	    public static TLV_V_TalkResponse deserialize(byte[] data,int iReadBefore) throws IOException {
	        ByteArrayInputStream bais = new ByteArrayInputStream(data);
	        DataInputStream dis = new DataInputStream(bais);
	        
	        TLV_V_TalkResponse daHead = new TLV_V_TalkResponse();
	     
	        MyUtil m_util=new MyUtil();


	        // skip the bytes preceding this struct
	        dis.read(data, 0, iReadBefore);
	        // One 4-byte array is reused for every field. The 2-byte reads refill only its first
	        // two positions; the last two still hold bytes from the previous int.
	        byte[] testbyte=new byte[4];
	        dis.read(testbyte, 0, 4);
	        daHead.result=m_util.bytes2int(testbyte);
	        
	        dis.read(testbyte, 0, 4);
	        daHead.samplesPerSecond=m_util.bytes2int(testbyte);
	        
	   
	     
	        dis.read(testbyte, 0, 4);
	        daHead.audiobitrate=m_util.bytes2int(testbyte);
	        
	   
	        
	        dis.read(testbyte, 0, 2);
	        daHead.waveFormat=m_util.bytes2short(testbyte);
	        

	        dis.read(testbyte, 0, 2);
	        daHead.channelNumber=m_util.bytes2short(testbyte);
	        
	    
	        dis.read(testbyte, 0, 2);
	        daHead.blockAlign=m_util.bytes2short(testbyte);
	        

	        dis.read(testbyte, 0, 2);
	        daHead.bitsPerSample=m_util.bytes2short(testbyte);
	        
	  
	        dis.read(testbyte, 0, 2);
	        daHead.frameInterval=m_util.bytes2short(testbyte);
	        

	        dis.read(testbyte, 0, 2);
	        daHead.audioreserve=m_util.bytes2short(testbyte);

	        dis.read(testbyte, 0, 2);
	        daHead.reserve=m_util.bytes2short(testbyte);
	       

	        bais.close();
	        dis.close();
	        return daHead;
	    }
		    	

}
