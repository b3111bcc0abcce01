package com.rentara.ipc.client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;
import torneTia.com.EyeVideoView;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest extends AppTestBase {

	/** Stores device "cam" and picks its channel, as the device list leaves them, and starts. */
	private static ActivityController<MainActivity> start(int port, String password, int channel) {
		EyeDeviceInfo info = EyeDeviceManager.getInstance().createDeviceInfo("cam");
		info.setHost("127.0.0.1");
		info.setPort(port);
		info.setUser("admin");
		info.setPassword(password);
		info.setChanTotal((byte) 4);
		EyeDeviceManager.getInstance().saveStore("cam");
		Config c = new Config(RuntimeEnvironment.getApplication());
		c.setDeviceName("cam");
		c.setIP("127.0.0.1");
		c.setPort(String.valueOf(port));
		c.setUserName("admin");
		c.setPassword(password);
		c.setVeri(channel);
		c.setIsPhoneReg(true);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Runs the main looper until done, for at most ms; the stream keeps it busy for ever. */
	private static boolean pump(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			for (int i = 0; i < 50; i++) {
				shadowOf(getMainLooper()).runOneTask();
			}
			Thread.sleep(5);
		}
		return true;
	}

	private static String title(AlertDialog d) {
		return shadowOf(d).getTitle().toString();
	}

	@Test
	public void noDeviceListeningShowsTheConnectDialog() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		ActivityController<MainActivity> c = start(port, "x", 0);
		MainActivity a = c.get();
		assertTrue(pump(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		assertTrue(title(ShadowAlertDialog.getLatestAlertDialog()).startsWith(a.getString(R.string.IDS_ConSerFail)));
		assertEquals(a.getString(R.string.IDS_ConSerFail), ((TextView) a.findViewById(R.id.textView1)).getText().toString());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		a.findViewById(R.id.button3).performClick();
		assertEquals(a.getString(R.string.nosdcard), ShadowToast.getTextOfLatestToast());
		c.pause();
	}
}
