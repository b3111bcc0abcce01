/*
 * Runs EyeSourceTransNet over loopback sockets under Robolectric. One test uses a server socket
 * that accepts the connection but never answers, and checks both the states reported and the time
 * it takes to reach a network error. The other test uses StandInDevice, with the microphone and
 * speaker shadowed, to check that talk plays sound and that close() ends the talk. source() stores
 * the device settings under a name before it builds the transport from that name.
 */
package torneTia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rentara.ipc.client.AppTestBase;
import com.video.h264.EyeProtocolParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.device.StandInDevice;
import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;

public class EyeSourceTransNetTest extends AppTestBase {

	/** A source of the device stored as name at port; states gets each state/error it reports. */
	private static EyeSourceTransNet source(String name, int port, final List<String> states) {
		EyeDeviceInfo info = EyeDeviceManager.getInstance().createDeviceInfo(name);
		info.setHost("127.0.0.1");
		info.setPort(port);
		info.setUser("admin");
		info.setPassword("1234");
		// The settings are saved before createSourceIdent is given the same name.
		EyeDeviceManager.getInstance().saveStore(name);
		return new EyeSourceTransNet(
				(SourceIdentNet) SourceIdent.createSourceIdent(name, (byte) 0),
				new EyeSourceTransCallBack() {
					public void onUpdateState(EyeSourceTrans t) {
						// Each update is recorded as "state/errorCode", e.g. "TransStateRun/0".
						states.add(t.getState() + "/" + t.getErrCode());
					}

					public void onUpdateMsg(EyeSourceTrans t) {
					}

					public void onUpdateData(EyeSourceTrans t, EyeFrameData frame) {
					}

					public void onGetStreamInfo(EyeSourceTrans t, EyeProtocolParser.StreamDataFormat f) {
					}
				}, OWSP_StreamType.OWSP_STREAM_MAIN, OWSP_StreamDataType.OWSP_MIXED_DATA, 0);
	}

	@Test
	public void silentDeviceEndsInANetworkErrorAfterTheLoginTime() throws Exception {
		// Port 0 picks any free port, and the server listens only on 127.0.0.1.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final List<String> states = new ArrayList<String>();
		EyeSourceTransNet trans = source("silent", server.getLocalPort(), states);
		trans.request();
		// This waits until the transport connects; the accepted socket is never written to.
		Socket device = server.accept();
		long start = System.currentTimeMillis();
		// Up to 15 s of real time. Each round runs up to 100 queued main-looper tasks, so the
		// transport's posted work and state callbacks run, then sleeps 10 ms.
		while (trans.getState() != TransState.TransStateErr && System.currentTimeMillis() - start < 15000) {
			for (int i = 0; i < 100; i++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			Thread.sleep(10);
		}
		long waited = System.currentTimeMillis() - start;
		assertEquals("[TransStateUnconn/0, TransStateRun/0, TransStateErr/"
				+ EyeSourceTransNet.TransErrCode.ErrNetwork + "]", states.toString());
		// The error must come more than 9 s and less than 13 s after the connection.
		assertTrue(waited > 9000 && waited < 13000);
		device.close();
		server.close();
	}

	/**
	 * Talk counts as running while a live thread with this name exists among all threads.
	 */
	private static boolean talking() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("AudioRecorder Thread") && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void talkAfterSoundOffPlaysTheDeviceAndCloseEndsTheTalk() throws Exception {
		// Port 0 lets the device pick a free port, read back with getPort(); the user and password
		// match those that source() stores, and the device has one channel.
		StandInDevice device = new StandInDevice(0, "admin", "1234", 1);
		device.start();
		// the phone's microphone gives a buffer each 20 ms
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Sleeping 20 ms and returning the full size paces recording like a real microphone,
			// without changing the buffer.
			public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		final AtomicInteger played = new AtomicInteger();
		// Counts the bytes written to any AudioTrack during the test.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
		try {
			final EyeSourceTransNet trans = source("cam", device.getPort(), new ArrayList<String>());
			trans.request();
			// A video width above 0 shows that the device's stream format has arrived; the wait is
			// capped at 10 s.
			assertTrue(pump(() -> trans.getVideoWidth() > 0, 10000));
			trans.setAudio(true);
			trans.setAudio(false);
			trans.setTalk(true);
			// Needs both sound played from the device and the recorder thread alive.
			assertTrue(pump(() -> played.get() > 0 && talking(), 10000));
			trans.close();
			// Checked straight after close() with no wait, so close() must have ended the recorder
			// thread by the time it returns.
			assertFalse(talking());
		} finally {
			// Runs even when an assertion fails, so the microphone source and the device do not
			// carry over into later tests.
			ShadowAudioRecord.clearSource();
			device.stop();
		}
	}
}
