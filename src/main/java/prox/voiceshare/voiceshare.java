/*
 * Wraps two static native routines, from a library loaded once when the class initializes, behind
 * instance methods that drop their size argument.
 */
package prox.voiceshare;

public class voiceshare 
{
	static
	{
		System.loadLibrary("G726EnDe");
	}

	public voiceshare()
	{
	}
	
	public void Cleanup()
	{
	}
	
	/**
	 * BufferSize is ignored; the native call sees only the two arrays.
	 */
	public int VoiceEncode(byte[] SpeechData,byte[] BitstreamData,int BufferSize)
	{
		return VoiceEncode(SpeechData,BitstreamData);
	}
	
	public int VoiceDecode(byte[] BitstreamData,byte[] SpeechData,int BufferSize)
	{
		return VoiceDecode(BitstreamData,SpeechData);
	}
	
	public native static int VoiceEncode(byte[] SpeechData,byte[] BitstreamData);
	public native static int VoiceDecode(byte[] BitstreamData,byte[] SpeechData);
}
