/*
 * Parses the 24-byte encoding reply, which has the same layout as the TLV_V_VideoEncode request,
 * starting iReadBefore bytes into a buffer. deserialize reads past that prefix and fills each
 * field in order, using MyUtil for ints and shorts and readByte for single bytes.
 */
package torneTia.com;

import com.video.h264.MyUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class TLV_V_VideoEncodeResponse {
		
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

		
 	/**
 	 * Same layout and size as TLV_V_VideoEncode.
 	 */
 	public static int GetStructSize(){
		return  24; 
	}

	    public static TLV_V_VideoEncodeResponse deserialize(byte[] data,int iReadBefore) throws IOException {
	        ByteArrayInputStream bais = new ByteArrayInputStream(data);
	        DataInputStream dis = new DataInputStream(bais);
	        
	        TLV_V_VideoEncodeResponse daHead = new TLV_V_VideoEncodeResponse();
	     
	        MyUtil m_util=new MyUtil();


	        // skip the bytes preceding this struct
	        dis.read(data, 0, iReadBefore);
	        
	        byte[] testbyte=new byte[4];
	        dis.read(testbyte, 0, 4);
	        daHead.deviceId=m_util.bytes2int(testbyte);
	 
	 
	    
	        // readByte throws EOFException if the buffer has run out, whereas the read calls only
	        // return fewer bytes.
	        daHead.channel = dis.readByte();

	       
	 
	        
	        // Reads straight into this object's own 3-byte reserve array.
	        dis.read(daHead.reserve, 0, 3);

	     
	        dis.read(testbyte, 0, 4);
	        daHead.codec=m_util.bytes2int(testbyte);
	  
	        
	        dis.read(testbyte, 0, 4);
	        daHead.bitrate=m_util.bytes2int(testbyte);
	  
	        
	        // The 2-byte reads refill only the first two positions of testbyte; the other two keep
	        // bitrate's bytes.
	        dis.read(testbyte, 0, 2);
	        daHead.width=m_util.bytes2short(testbyte);
	        
	        dis.read(testbyte, 0, 2);
	        daHead.height=m_util.bytes2short(testbyte);
	        
	       
	        daHead.framerate= dis.readByte();
	        
	        daHead.colorDepth= dis.readByte();

	        daHead.frameInterval= dis.readByte();

	        daHead.videoreserve= dis.readByte();

	    
	        

	        bais.close();
	        dis.close();
	        return daHead;
	    }
	    	

}
