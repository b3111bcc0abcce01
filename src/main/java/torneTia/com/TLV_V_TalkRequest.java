/*
 * Builds the fixed 28-byte talk request for a device. The caller sets the public fields directly;
 * serialize then writes them in declaration order, passing each int and short through MyUtil's
 * int2bytes or short2bytes and then ChangeByteOrder, while single bytes are written as they are.
 */
package torneTia.com;

import com.video.h264.MyUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TLV_V_TalkRequest {
	 
	
	public int deviceId;
	public byte action;
	/**
	 * Must hold at least 3 bytes; serialize writes exactly the first 3, and a shorter array makes
	 * write throw IndexOutOfBoundsException.
	 */
	public byte[] reserve=new byte[3];
	public int samplesPerSecond;
	public int audiobitrate;
	public short waveFormat; 
	public short channelNumber;
	public short blockAlign; 
	public short bitsPerSample;
	public short frameInterval;
	public short audioreserve;


		
 	/**
 	 * Matches serialize's output: deviceId 4 + action 1 + reserve 3 + two ints 8 + six shorts 12 =
 	 * 28 bytes.
 	 */
 	public static int GetStructSize(){
		return  28; 
	}

		public byte[] serialize() throws IOException {
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	DataOutputStream dos = new DataOutputStream(baos);
		        MyUtil m_util=new MyUtil();
		     
	         
		        dos.write(m_util.ChangeByteOrder(m_util.int2bytes(deviceId), 4), 0 , 4);  
		   
	        
	            dos.writeByte(action);
	 
		        dos.write(reserve, 0 , 3);  
		        dos.write(m_util.ChangeByteOrder(m_util.int2bytes(samplesPerSecond), 4), 0 , 4);  

		        dos.write(m_util.ChangeByteOrder(m_util.int2bytes(audiobitrate), 4), 0 , 4);  

		        dos.write(m_util.ChangeByteOrder(m_util.short2bytes(waveFormat), 2), 0 , 2);  

		        dos.write(m_util.ChangeByteOrder(m_util.short2bytes(channelNumber), 2), 0 , 2);  

		        dos.write(m_util.ChangeByteOrder(m_util.short2bytes(blockAlign), 2), 0 , 2);  

		        dos.write(m_util.ChangeByteOrder(m_util.short2bytes(bitsPerSample), 2), 0 , 2);  

		        dos.write(m_util.ChangeByteOrder(m_util.short2bytes(frameInterval), 2), 0 , 2);  

		        dos.write(m_util.ChangeByteOrder(m_util.short2bytes(audioreserve), 2), 0 , 2);  

		        
		        

		        // Closing a ByteArrayOutputStream leaves its buffer intact, and DataOutputStream
		        // does no buffering of its own, so toByteArray below still returns every written
		        // byte.
		        baos.close();
		        dos.close();
		
	    	return baos.toByteArray();
	    	
	    	    }

}
