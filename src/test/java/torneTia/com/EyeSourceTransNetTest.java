package torneTia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rentara.ipc.client.AppTestBase;
import com.video.h264.EyeProtocolParser;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;

public class EyeSourceTransNetTest extends AppTestBase {

	@Test
	public void silentDeviceEndsInANetworkErrorAfterTheLoginTime() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		EyeDeviceInfo info = EyeDeviceManager.getInstance().createDeviceInfo("silent");
		info.setHost("127.0.0.1");
		info.setPort(server.getLocalPort());
		EyeDeviceManager.getInstance().saveStore("silent");
		final List<String> states = new ArrayList<String>();
		EyeSourceTransNet trans = new EyeSourceTransNet(
				(SourceIdentNet) SourceIdent.createSourceIdent("silent", (byte) 0),
				new EyeSourceTransCallBack() {
					public void onUpdateState(EyeSourceTrans t) {
						states.add(t.getState() + "/" + t.getErrCode());
					}

					public void onUpdateMsg(EyeSourceTrans t) {
					}

					public void onUpdateData(EyeSourceTrans t, EyeFrameData frame) {
					}

					public void onGetStreamInfo(EyeSourceTrans t, EyeProtocolParser.StreamDataFormat f) {
					}
				}, OWSP_StreamType.OWSP_STREAM_MAIN, OWSP_StreamDataType.OWSP_MIXED_DATA, 0);
		trans.request();
		Socket device = server.accept();
		long start = System.currentTimeMillis();
		while (trans.getState() != TransState.TransStateErr && System.currentTimeMillis() - start < 15000) {
			for (int i = 0; i < 100; i++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			Thread.sleep(10);
		}
		long waited = System.currentTimeMillis() - start;
		assertEquals("[TransStateUnconn/0, TransStateRun/0, TransStateErr/"
				+ EyeSourceTransNet.TransErrCode.ErrNetwork + "]", states.toString());
		assertTrue(waited > 9000 && waited < 13000);
		device.close();
		server.close();
	}
}
