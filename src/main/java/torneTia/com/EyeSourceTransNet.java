package torneTia.com;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.Xml;

import com.audio.g711adec;
import com.video.h264.BMPImage;
import com.video.h264.Base64;
import com.video.h264.EyeParseParam;
import com.video.h264.EyeProtocolPacker;
import com.video.h264.EyeProtocolParser;
import com.video.h264.GlobalUtil;
import com.video.h264.H264decode;
import com.video.h264.RC4Test;
import com.video.h264.VideoFrameInfor;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;
import syririo.util.EyeBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import prox.voiceshare.voiceshare;

/**
 * Handler.Callback brings socket events and parse ticks onto the Looper thread that built
 * mHandler, so parsing, decoding and the parser callbacks all run on that one thread. The talk
 * thread and the device-check thread are the exceptions.
 */
public class EyeSourceTransNet extends EyeSourceTrans implements Handler.Callback, EyeProtocolParser.EyeProtocolParserCallBack {
	/**
	 * Capacity of the incoming byte buffer: 16 * 16 * 144 = 36864 bytes.
	 */
	private static final int RawBufferSize = 16 * 16 * 144;
	/**
	 * Values passed to setErrCode. ErrNone (0) is set on request and close, and the others record
	 * why the source entered TransStateErr.
	 */
	public class TransErrCode {
		public static final int ErrNone = 0;

		public static final int ErrUnknown = 16;

		public static final int ErrConn = 17;

		public static final int ErrNetwork = 18;

		public static final int ErrUserPass = 19;

		public static final int ErrCheckModeFail = 20;

		public static final int ErrFrameInfo = 21;

		public static final int ErrChanSwitch = 22;
	}

	/**
	 * What value of the self-posted parse tick, kept apart from the 256 and 257 socket messages.
	 */
	private class MsgInType {
		public static final int ParseData = 16;
	}

	private Handler mHandler = null;

	private EyeBuffer mRawBuffer = null;

	private EyeProtocolParser mParser = null;

	private H264decode mH264Decoder = null;

	private ByteBuffer mRGBBuffer = null;

	/**
	 * Time from elapsedRealtime when the decoder last wrote mRGBBuffer. 0 means nothing has been
	 * decoded yet, so createBitmap does no work.
	 */
	private long mRGBBufferStamp = 0L;

	private long mDecodeStamp = 0L;

	private VideoFrameInfor mFrameInfo = null;

	private Bitmap mViewBitmap = null;

	/**
	 * createBitmap rebuilds mViewBitmap only while this differs from mRGBBufferStamp.
	 */
	private long mViewBitmapStamp = 0L;

	private EyeFrameQueue mFrameQueue = null;

	/**
	 * Capacity in bytes of the PCM output buffer that OnAudioData decodes each audio frame into.
	 */
	private int PCMBufferSize=1024;
	private ByteBuffer mPCMBuffer = null;

	private voiceshare audio726 = null;
	private g711adec audio = null;
	/**
	 * Lock taken while the audio codecs are decoded in OnAudioData and freed in releaseAudio, so a
	 * codec is not cleaned up during a decode.
	 */
	private Object audio_object = new Object();

	private boolean mSwitching = false;	

	private int streamMode = OWSP_StreamType.OWSP_STREAM_MAIN;
	private int dataType = OWSP_StreamDataType.OWSP_MIXED_DATA;
	/**
	 * OnDVSInforRequest branches on this: 0 or 1 skips checking, 2 runs the online check in
	 * CheckLt, and any other value, such as this default of 9, takes the sendInfo branch.
	 */
	private int checkMode = 9;
	private String companyName = "ExampleCompany";
	private int m_sequence = 1;
	private int connectTime = 3;
	private boolean sendInfo = false;
	private boolean run_again = false;

	private int timeNow = 0;
	private int timeLast = 0;

	private boolean m_bGetIFrame = false;
	private int m_iVideoFPS = 0;

	/**
	 * Set from the first stream format. They stay 0 until then, and decodeFrame fails while they
	 * are 0.
	 */
	private int m_iWidth = 0;
	private int m_iHeight = 0;
	private int m_iVideoBitrate = 0;

	private short frameInterval;
	private short audioreserve;
	private int audioFormat = 0;

	private boolean isAudio = false;
	private boolean isTalk = false;
	private static int frequency = 8000;
	private static int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static int EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;

	
	private long mLogTime = 0L;
		
	private int playBufSize = 0;
	private int recBufSize = 0;
	private AudioRecord audioRecord = null;

	

	/**
	 * The Handler binds to the Looper of the thread that runs this constructor, and every later
	 * message is handled there.
	 */
	public EyeSourceTransNet(SourceIdentNet ident,
			EyeSourceTransCallBack dataCallBack, int streamMode, int dataType,
			int Version) {
		super(ident, dataCallBack);

		mHandler = new Handler(this);
		mRawBuffer = new EyeBuffer(RawBufferSize);
		mPCMBuffer = null;
		mRGBBuffer = null;
		mFrameQueue = new EyeFrameQueue();

		this.streamMode = streamMode;
		this.dataType = dataType;
	}

	public void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Only allocates when no buffer exists. request calls clearRawBuffer first, so each connection
	 * attempt gets a fresh, empty buffer.
	 */
	private void createRawBuffer() {
		if (mRawBuffer == null) {
			mRawBuffer = new EyeBuffer(RawBufferSize);
		}
	}

	/**
	 * Dropping the reference stops onParseData, which checks for null both before and during its
	 * parse loop.
	 */
	private void clearRawBuffer() {
		mRawBuffer = null;
	}

	/**
	 * Returns null during a channel switch. Otherwise it refreshes the bitmap from the latest
	 * decoded frame, which may still be null before the first successful decode.
	 */
	public Bitmap getBitmap() {
		if (mSwitching) {
			return null;
		}

		createBitmap();
		return mViewBitmap;
	}

	/**
	 * Keeps an existing parser and returns false only if the constructor throws.
	 */
	private boolean initParser() {
		boolean suc = true;

		if (mParser == null) {
			try {
				mParser = new EyeProtocolParser(this);
			} catch (Exception e) {
				suc = false;
			}
		}

		return suc;
	}

	/**
	 * Creates a new decoder on each call. OnStreamFormatInfo calls it whenever a stream format
	 * arrives.
	 */
	private boolean initDecoder() {
		boolean suc = false;

		try {
			mH264Decoder = new H264decode();
			suc = true;
		} catch (Exception e) {
			suc = false;
		}

		return suc;
	}

	private void destroyDecoder() {
		if (mH264Decoder != null) {
			mH264Decoder.Cleanup();
			mH264Decoder = null;
		}
	}

	/**
	 * Reloads every stored device record and then looks this source up by its record name.
	 */
	private EyeDeviceInfo getSourceIdentInfo(SourceIdentNet ident) {
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		deviceMgr.loadStoreAll();
		EyeDeviceInfo info = deviceMgr.getDeviceInfo(ident.getRecordName());

		return info;
	}	


	/**
	 * The order here matters. The state is set to Unconn and announced before the socket request,
	 * so the 256/257 replies pass the state check in handleMessage. The queue, buffer and sequence
	 * are reset before the manager gets the new buffer.
	 */
	public void request() {

		EyeNetMgr netMgr = EyeNetMgr.getInstance();
		if (netMgr != null)	{
								
			setState(TransState.TransStateUnconn);
			setErrCode(TransErrCode.ErrNone);
			notifyUpdateState();

			mFrameQueue.clear();
			clearRawBuffer();
			createRawBuffer();			
			
			m_sequence = 1;
			
			timeNow = 0;
			timeLast=0;

			SourceIdentNet ident = (SourceIdentNet) getIdent();
			EyeDeviceInfo info = getSourceIdentInfo(ident);
			netMgr.postSocketReq(ident, info, mHandler, mRawBuffer);			
			
			
		}
	}

	/**
	 * Setting TransStateWait first makes handleMessage ignore any message still queued. Audio is
	 * released before the socket is closed.
	 */
	public void close() {
		setState(TransState.TransStateWait);
		setErrCode(TransErrCode.ErrNone);
		releaseAudio();
		closeImpl();
		notifyUpdateState();		
	}

	/**
	 * Leaves the state alone, so close, setTransError and the reconnect path in onSocketError can
	 * each set their own state around it.
	 */
	private void closeImpl() {

		mFrameQueue.clear();
		clearRawBuffer();
		
		
		m_sequence = 1;
		timeNow = 0;
		timeLast=0;

		mPCMBuffer = null;
		mRGBBuffer = null;

		EyeNetMgr netMgr = EyeNetMgr.getInstance();
		if (netMgr != null) {
			SourceIdentNet ident = (SourceIdentNet) getIdent();
			netMgr.postSocketClose(ident);
			
			// A null parser and raw buffer make an onParseData pass that is already running return
			// at its next check instead of reposting.
			mParser = null;
			destroyDecoder();

			if (mHandler != null) {
				// 257: socket connected, 256: socket error
				mHandler.removeMessages(257);
				mHandler.removeMessages(256);
				mHandler.removeMessages(MsgInType.ParseData);
			}
		}
	}

	public void chanSwitch(byte destChan) {
		TransState state = getState();
		if (TransState.TransStateRun == state) {
			EyeNetMgr netMgr = EyeNetMgr.getInstance();
			if (netMgr != null) {
				SourceIdentNet ident = (SourceIdentNet) getIdent();
				byte srcChan = ident.getChanIndex();

				byte[] packData = EyeProtocolPacker.createChanSwitchPack(
						srcChan, destChan, m_sequence);

				m_sequence++;


				netMgr.postSocketWrite(ident, packData, true);
				ident.setChanIndex(destChan);
				m_bGetIFrame = false;		
				// Listeners see ChangeChanenlSucc, then the state quietly returns to Run without a
				// second notify.
				setState(TransState.ChangeChanenlSucc);				
				notifyUpdateState();

				setState(TransState.TransStateRun);
				  
			}
		}
	}

	/**
	 * Only acts in TransStateRun. The PTZ type is 1 for the four directions, 2 for aperture, focus
	 * and zoom, and stays 0 for any other command. The device id is fixed at 1.
	 */
	public void remoteControl(EyeRemoteCommand remoteCmd) {
		TransState state = getState();
		if (TransState.TransStateRun == state) {
			EyeNetMgr netMgr = EyeNetMgr.getInstance();
			if (netMgr != null) {
				SourceIdentNet ident = (SourceIdentNet) getIdent();
				int deviceId = 1;
				byte channel = ident.getChanIndex();
				int ptzType = 0;

				switch (remoteCmd) {
				case DirectLeft:
				case DirectRight:
				case DirectUp:
				case DirectDown:
					ptzType = 1;
					break;
				case ApertureInc:
				case ApertureDec:
				case FocusInc:
				case FocusDec:
				case ZoomIn:
				case ZoomOut:
					ptzType = 2;
					break;
				default:
					break;
				}

				byte[] packData = EyeProtocolPacker.createPtzPack(remoteCmd,
						deviceId, channel, ptzType, m_sequence);
				m_sequence++;

				netMgr.postSocketWrite(ident, packData, true);
			}
		}
	}

	/**
	 * Reads the stored user and password for this source and sends the login for the current
	 * channel.
	 */
	private void sendUserPass() {

		EyeNetMgr netMgr = EyeNetMgr.getInstance();
		if (netMgr != null) {
			SourceIdentNet ident = (SourceIdentNet) getIdent();
			EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
			deviceMgr.loadStoreAll();
			EyeDeviceInfo info = deviceMgr.getDeviceInfo(ident.getRecordName());
			String user = info.getUser();
			String password = info.getPassword();			
			byte channel = ident.getChanIndex();

			// The new login form is four packets written in order that share one sequence number.
			// The manager's flag is cleared, so later logins on this manager take the
			// single-packet path.
			if (netMgr.newSend()) {
				Log.i("newSend", "userInfo");
				netMgr.setNewSend(false);
								
				byte[][] data = EyeProtocolPacker.createUserPassPacketNewSend(user,
						password, channel, streamMode, dataType, m_sequence);
				
				netMgr.postSocketWrite(ident, data[0], true);
				netMgr.postSocketWrite(ident, data[1], true);
				netMgr.postSocketWrite(ident, data[2], true);
				netMgr.postSocketWrite(ident, data[3], true);
				m_sequence++;
			} else {
				byte[] packData = null;
				if (GlobalUtil.isHuiYan) {								
					packData = EyeProtocolPacker.createUserPassPacketOld(
							netMgr.getNewIp(), netMgr.getNewPort(), user,
							password, channel, m_sequence);
				} else {				
					// The single-packet login also carries the IP and port reported by the
					// manager.
					packData = EyeProtocolPacker.createUserPassPacketOld(
							netMgr.getNewIp(), netMgr.getNewPort(), user,
							password, channel, m_sequence);
				}
				m_sequence++;
				netMgr.postSocketWrite(ident, packData, true);
			}		
		}
	}
	
    /**
     * Sets TransStateErr before tearing down, so handler messages arriving afterwards are ignored.
     * It notifies listeners once, after the connection is closed.
     */
    private void setTransError(int transErrCode) {
        this.setState(TransState.TransStateErr);
        this.setErrCode(transErrCode);
        if(this.mParser != null){
        	this.mParser.stop();
        }
        releaseAudio();
        this.closeImpl();
        notifyUpdateState();                
    }
    
    /**
     * Changes the state only. The connection and audio are left as they are.
     */
    private void setTransOldVersion() {
        this.setState(TransState.ErrOldVersion);
        notifyUpdateState();              
    }

	/**
	 * Messages are handled only in Run or Unconn. In those states it returns true even for an
	 * unknown what. In any other state it returns false and does nothing.
	 */
	public boolean handleMessage(Message msg) {
		boolean ret = false;

		TransState state = getState();
		if ((TransState.TransStateRun == state)
				|| (TransState.TransStateUnconn == state)) {
			switch (msg.what) {
			case MsgInType.ParseData:
				onParseData();
				break;
			case 257: // socket connected
				onSocketConnected();
				break;
			case 256: // socket error, error code in arg1
				int errCode = msg.arg1;
				onSocketError(errCode);
				break;
			default:
				break;
			}
			ret = true;
		}

		return ret;
	}
	
	/**
	 * Sends a message update. OnStreamFormatInfo calls this on every stream format it receives.
	 */
	private void onSocketViewSucc() {
		EyeNetMgr netMgr = EyeNetMgr.getInstance();
		if (netMgr != null) {
			notifyUpdateMsg();
		}
	}
	
	/**
	 * The state becomes Run before the parser and the login are set up, because handleMessage and
	 * the parser callbacks check for Run. The parser exists before the login goes out, so the
	 * login reply can be parsed.
	 */
	private void onSocketConnected() {

		EyeNetMgr netMgr = EyeNetMgr.getInstance();
		if (netMgr != null) {
			setState(TransState.TransStateRun);
			notifyUpdateState();					
			
			
			initParser();
			sendUserPass();
			
			SourceIdentNet ident = (SourceIdentNet) getIdent();
			// 17: start the login timer
			netMgr.postSocketUpdate(ident, 17, 0);

			// Starts the parse loop, which then keeps itself going through postParseData.
			postParseData(0);
		}
	}

	/**
	 * Socket error 257 fails with ErrConn, and 258 or 259 fail with ErrNetwork. For 260 the
	 * connection is torn down and requested again, which puts the state back to Unconn. Any other
	 * code is ignored.
	 */
	private void onSocketError(int errCode) {

		switch (errCode) {
		case 257: // connect failed
			setTransError(TransErrCode.ErrConn);
			break;
		case 258: // remote closed
		case 259: // network error
			setTransError(TransErrCode.ErrNetwork);
			break;
		case 260: // illegal message, reconnect
			closeImpl();
			request();
			break;
		default:
			break;
		}
	}

	private void onParseData() {
		if ((mParser != null) && (mRawBuffer != null)) {

			// Compacting moves the unread bytes to the front of the buffer. The lock keeps the
			// socket side from writing while they move.
			boolean needCompact = mRawBuffer.needCompact();
			if (needCompact) {
				mRawBuffer.lock();
				mRawBuffer.compact();
				mRawBuffer.unlock();
			}

			EyeProtocolParser.ParserState state = EyeProtocolParser.ParserState.ParserStateSuc;

			mParser.reset();
			// The write position is read once, so bytes that arrive during this pass wait for the
			// next tick.
			int posWrite = mRawBuffer.posWrite();
			// Parses packets while each one succeeds, starting each attempt where the previous
			// packet ended. For example, with read 100 and write 900, a packet ending at 400 moves
			// the read position to 400, and the next attempt covers 400 to 900.
			while ((EyeProtocolParser.ParserState.ParserStateSuc == state) && (mRawBuffer != null)) {
				
				int posRead = mRawBuffer.posRead();							
				EyeParseParam param = new EyeParseParam(mRawBuffer.array(), posRead,
						posWrite);
				state = mParser.parse(param);

				int newPosRead = param.getNewPosRead();
				// A parser callback can fail the source through setTransError, which nulls both
				// fields. Returning here also ends the tick loop, because nothing is reposted.
				if ((mParser == null) || (mRawBuffer == null)) {
					return;
				}
				mRawBuffer.setPosRead(newPosRead);
				
				mParser.getParseChunk();				
			}
			
			// Decodes at most one frame per tick and then schedules the next tick right away.
			onDecodeFrame();

			mFrameQueue.getFrameDelayMills();
			postParseData(0);
	
		} else {
			Log.v("EyeSourceTransNet", "onSocketReaded - parser not init");
		}
	}	
	    

	/**
	 * Performs an HTTP GET and returns the body only for status 200. Any other status, a bad URL
	 * or an I/O error returns null.
	 */
	private byte[] getString(String aUrl) {  
		    HttpURLConnection http_get = null;
		    try {  
			        URL url = new URL(aUrl);  
			        http_get = (HttpURLConnection) url  
			                .openConnection();  
			        if (http_get.getResponseCode() == 200) {  
			            // the length may be unknown and the body come in several reads
			            ByteArrayOutputStream bs = new ByteArrayOutputStream();
			            byte[] chunk = new byte[1024];
			            InputStream is = http_get.getInputStream();  						
			            for (int n; (n = is.read(chunk)) != -1; ) {
			                bs.write(chunk, 0, n);
			            }
			            is.close();
			            return bs.toByteArray();		        
			        }  
			    } catch (MalformedURLException e) {  
			        e.printStackTrace();  
			    }catch (IOException e) {  
			        e.printStackTrace();  
			    } finally {
			        if (http_get != null) {
			            http_get.disconnect();
			        }
			    }
			    return null;  	 
    }
  
/**
 * Online check of the device. Each query field is RC4-encrypted with a request key and then
 * Base64-encoded. The response is Base64-decoded, decrypted with a response key and parsed as XML.
 * It returns true only when the value attribute of a Result tag is 1.
 */
private boolean CheckLt(byte[] equipmentIdentity,byte[] companyIdentity){
	
	SourceIdentNet ident = (SourceIdentNet) getIdent();

	String KEY = "AUTH_REQUEST_KEY";

	String mac = new String(Base64.encode(RC4Test.RC4(equipmentIdentity, KEY)));		
	String imei = new String(Base64.encode(RC4Test.RC4("123456".getBytes(), KEY)));		
	EyeDeviceInfo deviceInfo = getSourceIdentInfo(ident);
	String host = deviceInfo.getHost();
	String ip = new String(Base64.encode(RC4Test.RC4(host.getBytes(), KEY)));			
	int port = deviceInfo.getPort();
	String mport = new String(Base64.encode(RC4Test.RC4((port + "").getBytes(), KEY)));			
	String name = new String(Base64.encode(RC4Test.RC4(companyName.getBytes(), KEY)));			
	String shibiema= new String(Base64.encode(RC4Test.RC4(companyIdentity, KEY)));		
	String phoneSystem= new String(Base64.encode(RC4Test.RC4("2".getBytes(), KEY)));						
	String date =new String(Base64.encode(RC4Test.RC4(GlobalUtil.data.getBytes(), KEY)));			
	
	String url = String.format(
			"http://auth.example/p2p_auth.php?M=%s&I=%s&P=%s&D=%s&N=%s&L=%s&O=%s&V=%s",mac,imei,ip,mport,name,shibiema,phoneSystem,date);
	byte[] data = getString(url);
	KEY = "AUTH_RESPONSE_KEY";
	String response =new String(RC4Test.RC4(Base64.decode(data), KEY));
	Log.e("", "response:"+response);
	int value=0;
   
	XmlPullParser parser = Xml.newPullParser();
	try {					
		parser.setInput(new StringReader(response));
		int eventType = parser.getEventType();
		// If several Result tags appear, the last one wins. If parsing fails, value stays 0 and
		// the check returns false.
		while (eventType != XmlPullParser.END_DOCUMENT) {				
			String names ;
			names = parser.getName();					
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (names.equals("Result")) {
					value =Integer.parseInt(parser.getAttributeValue(null, "value"));						    																				
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			parser.next();
			eventType = parser.getEventType();
		}
	} catch (XmlPullParserException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}	
	Log.e("", "value:"+value);
	return value==1;
	   
}

	/**
	 * Keeps at most one ParseData tick pending, so repeated calls don't pile up extra parse
	 * passes.
	 */
	private void postParseData(int delayMills) {
		boolean hasMsg = mHandler.hasMessages(MsgInType.ParseData);
		if (!hasMsg) {
			Message socketMsg = mHandler.obtainMessage(MsgInType.ParseData);
			mHandler.sendMessageDelayed(socketMsg, delayMills);
		}
	}

	/**
	 * Lets the queue drop frames first. It then takes frames until one decodes, discarding any
	 * that fail, and returns after the first success so each tick shows at most one frame. It
	 * returns false once the queue is empty.
	 */
	private boolean onDecodeFrame() {

		mFrameQueue.dropFrame();

		while (true) {
			EyeFrameData frame = mFrameQueue.get();
			if (frame != null) {
				boolean suc = decodeFrame(frame);
				if (suc) {
					notifyUpdateData(frame);
					return suc;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Decodes one H.264 frame into mRGBBuffer. The buffer holds 4 bytes per pixel, so a 640x480
	 * stream needs 1,228,800 bytes. The buffer is reallocated only when it is too small and is
	 * reused otherwise.
	 */
	private boolean decodeFrame(EyeFrameData frame) {
		if (frame == null) {
			return false;
		}

		byte[] frameData = frame.getFrameData();
		if ((frameData == null) || (frameData.length <= 0)) {
			Log.v("EyeSourceTransNet", "decodeFrame - wrong frame");
			return false;
		}

		boolean suc = false;
		int rgbSize = (this.m_iWidth * this.m_iHeight * 4);
		// The size is 0 until OnStreamFormatInfo has set the width and height, so frames queued
		// before then fail here.
		if (rgbSize <= 0) {
			Log.v("EyeSourceTransNet", "decodeFrame - wrong width or height");
		} else {
			if ((mRGBBuffer == null) || (mRGBBuffer.capacity() < rgbSize)) {
				try {
					mRGBBuffer = ByteBuffer.allocate(rgbSize);
				} catch (Exception e) {
					e.printStackTrace();
					mRGBBuffer = null;
					return suc;
				}
			}

			if ((mH264Decoder != null) && (mRGBBuffer != null)) {
				ByteBuffer h264Buffer = ByteBuffer.wrap(frameData, 0,
						frameData.length);
				mFrameInfo = mH264Decoder.DecodeOneFrame(h264Buffer, mRGBBuffer);
				// Rewinds the buffer so createBitmap reads the pixels from the start.
				mRGBBuffer.position(0);

				// The stamp moves even when the decode fails. createBitmap then sees DecodeLength
				// 0 in mFrameInfo and sets the bitmap to null.
				mRGBBufferStamp = SystemClock.elapsedRealtime();

				if ((mFrameInfo != null) && (mFrameInfo.DecodeLength > 0)) {
					suc = true;
				} else {
					Log.e("", "decode fail");
					
				}
			} else {
				Log.v("EyeSourceTransNet", "decodeFrame - decoder not init");
			}
		}

		return suc;
	}

	/**
	 * Uses the width and height the decoder reported, not m_iWidth and m_iHeight. It passes the
	 * previous bitmap to BMPImage so that bitmap can be reused.
	 */
	private void createBitmap() {
		if ((mViewBitmapStamp != mRGBBufferStamp) && (0 != mRGBBufferStamp)) {
			if ((mFrameInfo == null) || (mRGBBuffer == null)) {
				mViewBitmap = null;
			} else {
				int frameW = mFrameInfo.VideoWidth;
				int frameH = mFrameInfo.VideoHeight;
				if ((mFrameInfo.DecodeLength > 0) && (mFrameInfo.VideoWidth > 0)
						&& (mFrameInfo.VideoHeight > 0)) {
					mViewBitmap = BMPImage.reuseBimtap565(mViewBitmap,
							mRGBBuffer, frameW, frameH);
					mViewBitmapStamp = mDecodeStamp;
				} else {
					mViewBitmap = null;
				}
			}
		}
	}
	
	public boolean getAudio() {
		return isAudio;
	}

	/**
	 * Turning sound on needs stream format info first. If createAudio cannot build a track,
	 * nothing changes. Playback and talk are exclusive here: starting playback clears isTalk and
	 * frees the microphone.
	 */
	public void setAudio(boolean audio) {
		if (audio) {
			createAudio();
			if (at != null) {
				at.play();
				isAudio = true;
				isTalk = false;
				releaseRecorder();
			}
		} else {
			// The track is released and nulled, so the next createAudio builds a new one.
			this.isAudio = false;
			if (at != null) {
				at.stop();
				at.release();
				at = null;
			}
		}
	}

	public boolean getTalk() {
		return isTalk;
	}

	/**
	 * isTalk is stored even when the source is not running. Turning talk on only sends the request
	 * and starts playback. Recording starts in TalkResponse once the device accepts.
	 */
	public void setTalk(boolean talk) {		
		this.isTalk = talk;
		if (isTalk == true) {			
			TransState state = getState();
			if (TransState.TransStateRun == state) {
				EyeNetMgr netMgr = EyeNetMgr.getInstance();
				if (netMgr != null) {
					SourceIdentNet ident = (SourceIdentNet) getIdent();
					int deviceId = 0;
					byte channel = ident.getChanIndex();
					channel++;					
											
					// The talk request carries the audio parameters from the last stream format.
					byte[] packData = EyeProtocolPacker.TalkRequestReqPack(deviceId,(byte) 1, "".getBytes(),samplesPerSecond, 
							audiobitrate, waveFormat, channelNumber,blockAlign, 
							bitsPerSample,frameInterval, audioreserve,m_sequence);									
					m_sequence++;
					netMgr.postSocketWrite(ident, packData, true);
					
					createAudio();
					if(!isAudio){
						isAudio=true;
					}
					
					if(at!=null){
						at.play();
					}						
					
				}
			}
		} else {
			// Turning talk off stops the track but keeps it, unlike setAudio(false), so playback
			// can resume with play().
			this.isAudio = false;
			releaseRecorder();
			if(at!=null){
				at.stop();
			}				
		}	
	}

	/**
	 * After a successful login in VOD mode, requests playback of the recording held in
	 * GlobalUtil.recorFile. A failed login sets ErrUserPass and notifies, but leaves the socket
	 * open.
	 */
	public void OnLoginResponse(boolean loginResult) {
		if (loginResult) {
			Log.e("", "Login success");
			if (streamMode == OWSP_StreamType.OWSP_STREAM_VOD) {
				TransState state = getState();
				if (TransState.TransStateRun == state) {
					EyeNetMgr netMgr = EyeNetMgr.getInstance();
					if (netMgr != null) {
						SourceIdentNet ident = (SourceIdentNet) getIdent();
						RecordFile recorFile = GlobalUtil.recorFile;
						try {							
							byte[] packData = EyeProtocolPacker.createPlayRecordReqPack(recorFile.deviceId, recorFile.fileName, recorFile.startTime, recorFile.channel, 
									(byte) 1,(byte) 1, "0".getBytes(), m_sequence);
							m_sequence++;
							netMgr.postSocketWrite(ident, packData, true);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else {
			setState(TransState.TransStateErr);
			setErrCode(TransErrCode.ErrUserPass);
			notifyUpdateState();
			Log.e("", "Login Fail");
		}

	}

	/**
	 * Returns the stored verification flag. 1 skips the check in OnDVSInforRequest, and a failed
	 * check stores -1.
	 */
	public int deviceVeri() {
		SourceIdentNet ident = (SourceIdentNet) getIdent();
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		deviceMgr.loadStoreAll();
		EyeDeviceInfo info = deviceMgr.getDeviceInfo(ident.getRecordName());
		return info.getVeri();		
	}

	public void OnUpdataVeri(int veri) {
		SourceIdentNet ident = (SourceIdentNet) getIdent();
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		deviceMgr.loadStoreAll();
		EyeDeviceInfo info = deviceMgr.getDeviceInfo(ident.getRecordName());
		info.setVeri(veri);
		deviceMgr.saveStore(ident.getRecordName());

	}

	/**
	 * The channel count is stored only if none is stored yet, so an existing positive count is
	 * kept. The info string is always overwritten.
	 */
	public void OnUpdateDeviceInfo(byte chanTotal, String deviceInfo) {
		SourceIdentNet ident = (SourceIdentNet) getIdent();
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		deviceMgr.loadStoreAll();
		EyeDeviceInfo info = deviceMgr.getDeviceInfo(ident.getRecordName());
		if (info.getChanTotal() <= 0) {
			info.setChanTotal(chanTotal);
		}
		info.setDeviceInfo(deviceInfo);
		deviceMgr.saveStore(ident.getRecordName());
	}
	
	
	public void OnDVSInforRequest(int channelNumber,
			final byte[] companyIdentity, final byte[] equipmentIdentity,
			final byte[] equipmentName) {
		// Each field is treated as NUL-terminated and cut at its first zero, so the bytes "AB\0\0"
		// become "AB".
		String identity = new String(companyIdentity);
		String deviceId = new String(equipmentIdentity);
		String deviceName = new String(equipmentName);
		int index = identity.indexOf(0);
		if (index != -1) {
			identity = identity.substring(0, index);
		}
		index = deviceId.indexOf(0);
		if (index != -1) {
			deviceId = deviceId.substring(0, index);
		}
		index = deviceName.indexOf(0);
		if (index != -1) {
			deviceName = deviceName.substring(0, index);
		}
		String deviceInfo = identity + "|" + deviceId + "|" + deviceName;
		OnUpdateDeviceInfo((byte) channelNumber, deviceInfo);
		Log.e("", "TotalChannel:" + channelNumber);

		// Resets the connect counter before the verification check.
		connectTime = 3;
		Log.e("veri", "begin");
		if (deviceVeri() == 1) {
			Log.e("veri", "have succ");
		} else {
			// The check runs on a new thread, so its HTTP requests stay off the handler thread. It
			// calls setState and notifyUpdateState from that thread.
			new Thread() {
				public void run() {
					if(checkMode == 0 || checkMode == 1){	
												
					}else if (checkMode == 2) {
						boolean isCorrect=true;
						
						isCorrect=CheckLt(equipmentIdentity, companyIdentity);
						if(!isCorrect){
							setState(TransState.TransStateErr);
				            setErrCode(TransErrCode.ErrCheckModeFail);
				            notifyUpdateState();	
							// A failed check stores -1, and the check runs again on the next
							// device-info message.
							OnUpdataVeri(-1);
							Log.e("veri", "to fail");
						}else{
							
							OnUpdataVeri(1);
							Log.e("veri", "to succ");	
						}						
							
					} else {
						if (sendInfo) {
							sendInfo = false;
							String KEY = "AUTH_RESPONSE_KEY";
							String mac=new String(Base64.encode(RC4Test.RC4(equipmentIdentity, KEY)));
							String imei=new String(Base64.encode(RC4Test.RC4(companyIdentity, KEY)));
							String shouji=new String(Base64.encode(RC4Test.RC4("Android".getBytes(), KEY)));
							String bofangqi=new String(Base64.encode(RC4Test.RC4("eyePlay".getBytes(), KEY)));
							String bofangbanben=new String(Base64.encode(RC4Test.RC4("1.0.1".getBytes(), KEY)));
			    			String url=String.format("http://stats.example/p2p_count.php?M=&L=&P=&PN=&PV=",mac ,imei,shouji,bofangqi,bofangbanben);
			    			DefaultHttpClient mHttpClient = new DefaultHttpClient();		    			
			    			HttpPost mPost = new HttpPost(url);	
			    			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();					    			
				    		try {			    				
				    			mPost.setEntity(new UrlEncodedFormEntity(pairs,"UTF-8"));
				    		} catch (UnsupportedEncodingException e) {
				    			e.printStackTrace();
				    		}
				    		try {			    			
				    			if (mHttpClient.execute(mPost).getStatusLine().getStatusCode()==200) { 
				    				HttpResponse response = mHttpClient.execute(mPost);
				    				HttpEntity result = response.getEntity(); 
				    				if(result != null){
				    					EntityUtils.toString(result);
				    				}				    				
				    			}				    									
				    		} catch (ClientProtocolException e) {
				    			e.printStackTrace();
				    		} catch (IOException e) {
				    			e.printStackTrace();
				    		}																                
			    		}
					}					
				}
			}.start();
		}
	}
	/**
	 * On success it notifies listeners. If a switch is in progress, it also drops the decoder and
	 * stops the parser. On failure it ends the switch.
	 */
	public void OnChannelDataResponse(boolean responseResult, byte channel) {
		if (responseResult) {
			Log.e("", "channel request succ");
			
			notifyUpdateState();
			if (mSwitching) {
				destroyDecoder();
				if (mParser != null) {
					mParser.stop();
				}
			}
		} else {
			Log.e("", "channel request fail");
			mSwitching = false;
		}

		Log.e("Response channel:", channel + "");
	}
	/**
	 * timeLast takes the first timestamp after a reset. timeNow follows every frame.
	 */
	public void OnVideoFrameInfo(int timeStamp) {
		timeNow = timeStamp;

		if (timeLast == 0) {
			timeLast = timeNow;
		}

	}
	
	/**
	 * The frame is copied because the raw buffer it points into is compacted and overwritten
	 * later. A copy that throws, for example on a bad length, drops the frame without any message.
	 */
	public void OnVideoPFrameData(byte[] data_Buf, int iReadBeforeIndex,final int iFrameLen) {
		if (m_bGetIFrame && !mSwitching) {
			try {
				byte[] frameData = new byte[iFrameLen];
				System.arraycopy(data_Buf, iReadBeforeIndex, frameData, 0,iFrameLen);
				mFrameQueue.put(EyeFrameData.FrameType.FrameP, frameData);
			} catch (Exception e) {
			}
		}
	}

	public void OnVideoIFrameData(byte[] data_Buf, int iReadBeforeIndex,final int iFrameLen) {

		if (mSwitching) {
			mSwitching = false;
		}
					
		m_bGetIFrame = true;				
		try {
			byte[] frameData = new byte[iFrameLen];
			System.arraycopy(data_Buf, iReadBeforeIndex, frameData, 0, iFrameLen);
			mFrameQueue.put(EyeFrameData.FrameType.FrameI, frameData);			

		} catch (Exception e) {
		}
	}

	public int getVideoFPS() {
		return m_iVideoFPS;
	}

	public int getVideoWidth() {
		return m_iWidth;
	}

	public int getVideoHeight() {
		return m_iHeight;
	}

	public int getVideoBit() {
		return m_iVideoBitrate;
	}
	
	/**
	 * Records the video and audio parameters, then prepares audio and a decoder for them.
	 */
	public void OnStreamFormatInfo(EyeProtocolParser.StreamDataFormat stream_format) {
		m_iVideoFPS = stream_format.framerate;
		int videoWidth = stream_format.width, videoHeight = stream_format.height;
		m_iVideoBitrate = stream_format.videobitrate;
		
		
		mFrameQueue.setFrameRate(m_iVideoFPS);

		onSocketViewSucc();

		if (this.m_iWidth == 0) {
			this.m_iWidth = videoWidth;
			this.m_iHeight = videoHeight;

		} else {
			// The error fires only when both dimensions change. For example, 704x576 followed by
			// 352x288 fails, but 704x576 followed by 704x480 is accepted.
			if ((videoWidth != this.m_iWidth)
					&& (videoHeight != this.m_iHeight)) {
				this.m_iWidth = 0;
				this.m_iHeight = 0;
				setTransError(TransErrCode.ErrFrameInfo);
				return;
			}

		}
		m_iWidth = videoWidth;
		m_iHeight = videoHeight;
		
		samplesPerSecond=stream_format.samplesPerSecond;
		audiobitrate=stream_format.audiobitrate;
		waveFormat=stream_format.waveFormat;
		channelNumber=stream_format.channelNumber;
		blockAlign=stream_format.blockAlign;
		bitsPerSample=stream_format.bitsPerSample;
		frameInterval=stream_format.frameInterval;
		audioreserve=stream_format.audioreserve;
		
		// The audio parameters must be stored before createAudio, which builds the track and codec
		// from them.
		createAudio();
		
		initDecoder();		
		
		notifyGetStreamInfo(stream_format);
	}

	/**
	 * volatile because the talk thread reads it while other threads clear it to stop the loop.
	 */
	private volatile boolean isTalking = false;
	private Thread talkThread = null;
	private short bitsPerSample;
	private int samplesPerSecond;
	private short waveFormat;
	private short channelNumber;
	private short blockAlign;
	private int audiobitrate;

	private AudioTrack at = null;

	/** Ends talk and sound for good: the source is closed or failed. */
	private void releaseAudio() {
		setTalk(false);
		setAudio(false);
		synchronized (audio_object) {
			if (audio726 != null) {
				audio726.Cleanup();
				audio726 = null;
			}
			if (audio != null) {
				audio.Cleanup();
				audio = null;
			}
		}
	}

	/** Stops the talk thread, then frees the microphone that it reads. */
	private void releaseRecorder() {
		isTalking = false;
		if (audioRecord != null) {
			audioRecord.stop();
			if (talkThread != null) {
				try {
					talkThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			audioRecord.release();
			audioRecord = null;
		}
	}
	
	/**
	 * Builds a mono AudioTrack only if none exists and the sample size is 8 or 16 bits with a
	 * positive rate. Otherwise it returns early, and no codec is created either. The codec for the
	 * current waveFormat is rebuilt on every call.
	 */
	public void createAudio() {
		if (at == null) {
			if (bitsPerSample == 8) {
				audioFormat = AudioFormat.ENCODING_PCM_8BIT;
			} else if (bitsPerSample == 16) {
				audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			} else
				return;
			if(samplesPerSecond<=0)return;
			playBufSize = AudioTrack.getMinBufferSize(samplesPerSecond,
					AudioFormat.CHANNEL_CONFIGURATION_MONO, audioFormat);
			at = new AudioTrack(AudioManager.STREAM_MUSIC, samplesPerSecond,
					AudioFormat.CHANNEL_CONFIGURATION_MONO, audioFormat,
					playBufSize, AudioTrack.MODE_STREAM);
		}
		
		// 31264: G.726 codec, 31257: G.711 codec
		if (waveFormat== 31264) {
			if (audio726 != null) {
				audio726.Cleanup();
				audio726 = null;
			}
			audio726 = new voiceshare();			
		} else if (waveFormat== 31257) {
			if (audio != null) {
				audio.Cleanup();
				audio = null;
			}
			audio = new g711adec();
		}		
	}

	/**
	 * Decodes only while sound is on, and only G.711 data. Each decoded PCM frame is written to
	 * the track.
	 */
	public void OnAudioData(byte[] data_Buf, int iReadBeforeIndex,final int iFrameLen) {				
		if(isAudio){		
			// skip the 4-byte header in front of the audio payload
			byte[] frameBuffer = new byte[iFrameLen-4];
			System.arraycopy(data_Buf, iReadBeforeIndex+4, frameBuffer, 0, iFrameLen-4);
			// The PCM buffer is allocated on first use and reused after that.
			if(mPCMBuffer == null){
				try {
					mPCMBuffer = ByteBuffer.allocate(PCMBufferSize);
				} catch (Exception e) {
					e.printStackTrace();
					mPCMBuffer = null;
					return;
				}
			}						
			synchronized (audio_object) {
			if (waveFormat== 31257) {
				ByteBuffer audioBuffer = ByteBuffer.wrap(frameBuffer); 
				int len = audio.DecodeOneFrame(audioBuffer, mPCMBuffer);   
				// A length of -1 means the decode failed, and the frame is dropped.
				if (-1 != len) { 
	                byte[] pcmData = mPCMBuffer.array();                
	                at.write(pcmData, 0, len);                                  		                   
	            }	                	              
				}
			}					
		}
	}
	
	/**
	 * Result 1 means the device accepted the talk request. Any old recorder is freed, and a new
	 * one is built from the stream's sample rate and bit depth, with channelNumber + 1 passed as
	 * its channel configuration. Capture and sending then start.
	 */
	public void TalkResponse(byte[] data_Buf, int iReadBeforeIndex) {			
		TLV_V_TalkResponse talk_res = null;
		try {
			talk_res = TLV_V_TalkResponse.deserialize(data_Buf,iReadBeforeIndex);
		} catch (IOException e) {			
			e.printStackTrace();
			return;
		}	
		short result = (short) talk_res.result;
		if(result==1){
			Log.e( "对讲应答", "success");		
			releaseRecorder();
			isTalking=true;
			
			int audioFormat = AudioFormat.ENCODING_DEFAULT;
			if (bitsPerSample == 8) {
				audioFormat = AudioFormat.ENCODING_PCM_8BIT;
			} else if (bitsPerSample ==  16) {
				audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			}
			
			recBufSize = AudioRecord.getMinBufferSize(samplesPerSecond,
					channelNumber+1, audioFormat);
			
			System.out.println("录制频率:"+recBufSize);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					samplesPerSecond, channelNumber+1, audioFormat, recBufSize);
							
			startTalking();
		}else{
			Log.e("对讲应答", "Fail");
			isTalking=false;
		}
	}
	
	/**
	 * Prefixes the tag with the milliseconds since the previous log call.
	 */
	public void log(String msg) {
		long time = SystemClock.elapsedRealtime();		
		Log.v("EyeSourceTransNet " + String.valueOf(time - mLogTime), msg);
		mLogTime = time;
	}

	/**
	 * Builds a recorder, a track and a codec from the stream parameters without checking for
	 * existing ones.
	 */
	public void createAudioTalk() {
		if (bitsPerSample == 8) {
			audioFormat = AudioFormat.ENCODING_PCM_8BIT;
		} else if (bitsPerSample ==  16) {
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		}
					
		recBufSize = AudioRecord.getMinBufferSize(samplesPerSecond,
				channelNumber+1, audioFormat);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				samplesPerSecond, channelNumber+1, audioFormat, recBufSize);
			
		playBufSize = AudioTrack.getMinBufferSize(samplesPerSecond, channelNumber+1,
				audioFormat);
		
		at = new AudioTrack(AudioManager.STREAM_MUSIC, samplesPerSecond,
				channelNumber+1, audioFormat, playBufSize,
				AudioTrack.MODE_STREAM);
		
		if (waveFormat== 31264) {
			if (audio726 != null) {
				audio726.Cleanup();
				audio726 = null;
			}
			audio726 = new voiceshare();
		} else if (waveFormat== 31257) {
			if (audio != null) {
				audio.Cleanup();
				audio = null;
			}
			audio = new g711adec();
		}
	}

	/**
	 * Recording starts before the thread, so the thread's first read already has a running source.
	 */
	private void startTalking() {		
		audioRecord.startRecording();
		isTalking = true;	
		talkThread = new Thread(new Runnable() {
			public void run() {
				writeTalkData();
			}
		}, "AudioRecorder Thread");
		talkThread.start();
	}
		
	byte[] TmpEnArr;
	
	/**
	 * Runs on the talk thread and checks the state once, at the start. It then reads the
	 * microphone until isTalking is cleared. Each read is encoded with the codec for waveFormat
	 * and sent as one audio packet with the next sequence number.
	 */
	private void writeTalkData() {
		TransState state = getState();
		if (TransState.TransStateRun == state) {
			EyeNetMgr netMgr = EyeNetMgr.getInstance();
			if (netMgr != null) {
				SourceIdentNet ident = (SourceIdentNet) getIdent();				
				
				byte channel = ident.getChanIndex();
				channel++;
				
				ByteBuffer mEncodeBuffer=null;
				try {
					mEncodeBuffer = ByteBuffer.allocate(28800);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}				
				byte[] data = new byte[recBufSize];
				
				while (isTalking) {
					int r = audioRecord.read(data, 0, data.length);
					
					if (AudioRecord.ERROR_INVALID_OPERATION != r) {						
						if (waveFormat== 31264) { 
							
									byte[] TmpBuf = new byte[r];
									System.arraycopy(data, 0, TmpBuf, 0, r);
                            
                                    // G.726 output goes into a fixed 120-byte array.
                                    TmpEnArr = new byte[120];
                                    audio726.VoiceEncode(TmpBuf, TmpEnArr, 0);							
						} else if (waveFormat== 31257) { 
							ByteBuffer mRawBuffer = ByteBuffer.wrap(data, 0, r);							
							mRawBuffer.position(0);
							
							// G.711 output goes into the 28800-byte buffer, and only EncodeLength
							// bytes are copied out of it.
							int EncodeLength = audio.EncodeOneFrame(mRawBuffer, mEncodeBuffer);						
							if ((EncodeLength >= 0)) {
								TmpEnArr = new byte[EncodeLength];
								mEncodeBuffer.position(0);
								mEncodeBuffer.get(TmpEnArr);
							}								
						}						
						Log.e("write", "talkData");
												
						byte[] packData = EyeProtocolPacker.AudioInfoRequestPack(TmpEnArr,channel,m_sequence);	
						m_sequence++;
						netMgr.postSocketWrite(ident, packData, true);		
					}					
				}				
			}		
		}
	}

	/**
	 * Records at 8000 Hz, mono, 16-bit, and G.711-encodes each read into a new array until
	 * G711_Encode is cleared. It then stops and releases its own recorder.
	 */
	public void G711Encode() {
		ByteBuffer EncodeBuf = null;
		try {
			EncodeBuf = ByteBuffer.allocate(28800);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		int bufferSize = AudioRecord.getMinBufferSize(8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord audioRecord_1 = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

		byte[] data = new byte[bufferSize];
		audioRecord_1.startRecording();
		while (G711_Encode) {
			int r = audioRecord_1.read(data, 0, data.length);
			if (AudioRecord.ERROR_INVALID_OPERATION != r) {

				ByteBuffer pcm_buffer = ByteBuffer.wrap(data, 0, r);

				pcm_buffer.position(0);
				int length = audio.EncodeOneFrame(pcm_buffer, EncodeBuf);

				if (length >= 0) {
					byte[] encoded = new byte[length];
					EncodeBuf.position(0);
					EncodeBuf.get(encoded);
				}
				
			}
		}
		audioRecord_1.stop();
		audioRecord_1.release();

	}
	/**
	 * Starts true. G711Encode loops until this is set false.
	 */
	boolean G711_Encode = true;

	

	/**
	 * Only logs the device's major and minor version. A payload that fails to deserialize is
	 * ignored.
	 */
	public void OnVersionInfoResponse(byte[] data_Buf, int iReadBeforeIndex) {
		
		TLV_V_VersionInfoReponse version_res = null;
		try {
			version_res = TLV_V_VersionInfoReponse.deserialize(data_Buf,iReadBeforeIndex);
		} catch (IOException e) {			
			e.printStackTrace();
			return;
		}
		
		Log.e("versionMajor:", version_res.versionMajor+"");
		Log.e("versionMinor:", version_res.versionMinor+"");
	}	
}
