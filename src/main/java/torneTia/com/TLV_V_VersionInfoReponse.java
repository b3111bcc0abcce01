/*
 * Parses a 4-byte version reply, a major then a minor short, found iReadBefore bytes into the
 * buffer.
 */
package torneTia.com;

import com.video.h264.MyUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class TLV_V_VersionInfoReponse {

        
	
        short versionMajor;
        short versionMinor;

		/**
		 * Two shorts of 2 bytes each.
		 */
		public static int GetStructSize(){
			return  4; 
		}

	    public static TLV_V_VersionInfoReponse deserialize(byte[] data,int iReadBefore) throws IOException {
	        // Here the prefix is skipped by starting the stream at offset iReadBefore, so nothing
	        // is read into data itself.
	        ByteArrayInputStream bais = new ByteArrayInputStream(data,iReadBefore,data.length-iReadBefore);
	        DataInputStream dis = new DataInputStream(bais);
	        
	        TLV_V_VersionInfoReponse daHead = new TLV_V_VersionInfoReponse();
	     
	        MyUtil m_util=new MyUtil();

	        
	        byte[] testbyte=new byte[2];
	        dis.read(testbyte, 0, 2);
	        daHead.versionMajor=m_util.bytes2short(testbyte);
	        

	        dis.read(testbyte, 0, 2);
	        daHead.versionMinor=m_util.bytes2short(testbyte);

	 
	        

	        bais.close();
	        dis.close();
	        return daHead;
	    }
	    	
}
