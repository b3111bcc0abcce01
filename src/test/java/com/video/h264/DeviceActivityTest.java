/*
 * Tests DeviceActivity saving a new device whose channel count is read from a StandInDevice with 8
 * channels. saveNewDevice fills in the form and presses save, then polls until the activity
 * finishes or a toast shows. stored() reads the saved devices back into a new EyeDeviceManager, so
 * checks see what was written to the store. The last test serves a 302 from local port 80 with
 * GlobalUtil.isHuiYan set.
 */
package com.video.h264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.rentara.ipc.client.AppTestBase;
import com.rentara.ipc.client.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.device.StandInDevice;
import syririo.device.EyeDeviceManager;

/** A new device on "auto": the channel count comes from the device. */
public class DeviceActivityTest extends AppTestBase {
	/**
	 * The 8 that the success toast and the stored channel count expect.
	 */
	private StandInDevice device = new StandInDevice(0, "admin", "1234", 8);

	@Before
	public void startDevice() throws Exception {
		device.start();
	}

	@After
	public void stopDevice() {
		device.stop();
	}

	/** Fills in a new device at the stand-in and presses save; runs until the toast or the end. */
	private DeviceActivity saveNewDevice(String password) throws Exception {
		// An empty name opens the form for a new device.
		DeviceActivity a = Robolectric.buildActivity(DeviceActivity.class,
				new Intent().putExtra("name", "")).setup().get();
		((EditText) a.findViewById(R.id.EditText01)).setText("dvr");
		((EditText) a.findViewById(R.id.editText1)).setText("127.0.0.1");
		((EditText) a.findViewById(R.id.editText2)).setText(String.valueOf(device.getPort()));
		((EditText) a.findViewById(R.id.editText3)).setText("admin");
		((EditText) a.findViewById(R.id.editText4)).setText(password);
		a.findViewById(R.id.button2).setPressed(true);
		a.findViewById(R.id.button2).performClick();
		// At most 500 rounds of about 20 ms plus looper work, roughly 10 s; any toast, success or
		// failure, ends the wait.
		for (int i = 0; i < 500 && !a.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return a;
	}

	private static EyeDeviceManager stored() {
		// A new instance, not getInstance(), so the result is what loadStoreAll reads back.
		EyeDeviceManager mgr = new EyeDeviceManager();
		mgr.loadStoreAll();
		return mgr;
	}

	@Test
	public void autoReadsTheChannelCountAndSavesIt() throws Exception {
		DeviceActivity a = saveNewDevice("1234");
		assertTrue(a.isFinishing());
		// The channel count read from the device is appended after a colon.
		assertEquals(a.getString(R.string.zidongchenggong) + ":8", ShadowToast.getTextOfLatestToast());
		assertEquals(8, stored().getDeviceInfo("dvr").getChanTotal());
		assertEquals(device.getPort(), stored().getDeviceInfo("dvr").getPort());
	}

	@Test
	public void refusedLoginSavesNothing() throws Exception {
		DeviceActivity a = saveNewDevice("wrong");
		assertEquals(a.getString(R.string.zidongshibai), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertNull(stored().getDeviceInfo("dvr"));
	}

	@Test
	public void autoFollowsARedirectWhosePortEndsInAPath() throws Exception {
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		web.createContext("/", ex -> {
			// Location gives the device's port followed by the path /live, the case the test name
			// describes.
			ex.getResponseHeaders().set("Location", "http://127.0.0.1:" + device.getPort() + "/live");
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		web.start();
		GlobalUtil.isHuiYan = true;
		try {
			DeviceActivity a = saveNewDevice("1234");
			assertEquals(a.getString(R.string.zidongchenggong) + ":8", ShadowToast.getTextOfLatestToast());
			assertEquals(8, stored().getDeviceInfo("dvr").getChanTotal());
		} finally {
			// Restored in finally, even on failure, so other tests run without the flag.
			GlobalUtil.isHuiYan = false;
			web.stop(0);
		}
	}
}
