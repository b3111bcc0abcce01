/*
 * Parses the 12-byte header in front of a video frame, found iReadBefore bytes into the buffer.
 * Read in order: a channel id byte, a reserved byte, a checksum short, a frame index int and a
 * time int.
 */
package torneTia.com;

import com.video.h264.MyUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class TLV_V_VideoFrameInfo { 
	      byte channelId ;
	      byte reserve ;
	      short checksum;
	      int frameIndex;
	      int time;
		/**
		 * 1 + 1 + 2 + 4 + 4 = 12 bytes.
		 */
		public static int GetStructSize(){
			return  12; 
		}


	    public static TLV_V_VideoFrameInfo deserialize(byte[] data,int iReadBefore) throws IOException {
	        ByteArrayInputStream bais = new ByteArrayInputStream(data);
	        DataInputStream dis = new DataInputStream(bais);
	        
	        TLV_V_VideoFrameInfo daHead = new TLV_V_VideoFrameInfo();
	     
	        MyUtil m_util=new MyUtil();

	        
	        // skip the bytes preceding this struct
	        dis.read(data, 0, iReadBefore);
	     


	        // Sized for the ints; the checksum read refills only its first two positions.
	        byte[] testbyte=new byte[4];

	        // readByte throws EOFException if the prefix has already used up the buffer.
	        daHead.channelId = dis.readByte();

	       
	       
	        daHead.reserve = dis.readByte();

	      
	        
	        dis.read(testbyte, 0, 2);
	        daHead.checksum=m_util.bytes2short(testbyte);
	        

	     
	        dis.read(testbyte, 0, 4);
	        daHead.frameIndex=m_util.bytes2int(testbyte);
	  
	        
	        dis.read(testbyte, 0, 4);
	        daHead.time=m_util.bytes2int(testbyte);
	 
			

	        bais.close();
	        dis.close();
	        return daHead;
	    }
	    	
}
