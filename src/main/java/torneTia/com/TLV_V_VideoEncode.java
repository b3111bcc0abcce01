/*
 * Builds the 24-byte video encoding request for one device channel. serialize writes the fields in
 * declaration order: ints and shorts go through MyUtil and ChangeByteOrder, and single bytes are
 * written as they are.
 */
package torneTia.com;

import com.video.h264.MyUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class TLV_V_VideoEncode {
		
		int deviceId;
		byte channel;
		/**
		 * Must hold at least 3 bytes, since serialize writes exactly the first 3.
		 */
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
 	 * deviceId 4 + channel 1 + reserve 3 + codec 4 + bitrate 4 + width 2 + height 2 + four single
 	 * bytes 4 = 24.
 	 */
 	public static int GetStructSize(){
		return  24; 
	}

		public byte[] serialize() throws IOException {
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	DataOutputStream dos = new DataOutputStream(baos);
		        MyUtil m_util=new MyUtil();
		     
	         
		        dos.write(m_util.ChangeByteOrder(m_util.int2bytes(deviceId), 4), 0 , 4);  
		   
	        
	            dos.writeByte(channel);
		        dos.write(reserve, 0 , 3);  
	            dos.write(m_util.ChangeByteOrder(m_util.int2bytes(codec), 4), 0 , 4);  

	            dos.write(m_util.ChangeByteOrder(m_util.int2bytes(bitrate), 4), 0 , 4);  

	            dos.write(m_util.ChangeByteOrder(m_util.short2bytes(width), 2), 0 , 2);  

	            dos.write(m_util.ChangeByteOrder(m_util.short2bytes(height), 2), 0 , 2);  


	            // These four fields are one byte each, so writeByte needs no byte-order
	            // conversion.
	            dos.writeByte(framerate);
	            dos.writeByte(colorDepth);
	            dos.writeByte(frameInterval);
	            dos.writeByte(videoreserve);
		        

		        baos.close();
		        dos.close();
		
	    	return baos.toByteArray();
	    	
	    	    }

}
