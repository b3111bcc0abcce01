/*
 * Tests the phone's push registration, the per-device alarm switch and PushService notifications
 * against StandInPushServer on local port 80, plus the RC4 and Base64 helpers. The app's answers
 * are read from toasts: each helper notes the toast count and acts, then toastAfter idles the main
 * looper until one more toast appears. Order matters, since alarm switches only succeed once
 * startMain has registered the phone. After each test the server stops and the database file is
 * deleted, so stored devices never carry over.
 */
package com.rentara.ipc.client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;

import com.sun.net.httpserver.HttpServer;
import com.video.h264.Base64;
import com.video.h264.DeviceActivity;
import com.video.h264.RC4Test;
import com.video.h264.SqlHelper;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import standin.device.StandInDevice;
import standin.push.StandInPushServer;
import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;

public class PushTest extends AppTestBase {
	/**
	 * Set as the phone id in alarmAnswerCodes before any registration.
	 */
	static final String PHONE = "a1b2c3d4e5f60718";
	private StandInPushServer server;
	private Context app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new StandInPushServer(80);
		server.start();
	}

	@After
	public void stopServer() {
		// Null when alarmAnswerCodes has already stopped it.
		if (server != null) {
			server.stop();
		}
		new File(SqlHelper.DB_PATH).delete();
	}

	@Test
	public void freshStartRegistersPhoneOnce() throws Exception {
		startMain();
		assertTrue(new Config(app).getIsPhoneReg());
		int n = ShadowToast.shownToastCount();
		Robolectric.buildActivity(MainActivity.class).setup();
		// a second registration would be answered "already" and toast hasadd
		assertEquals(null, toastAfter(n, 1500));
	}

	@Test
	public void alarmOnNotifiesUntilOff() throws Exception {
		startMain();
		// Device info COMP|DEV1|x with the alarm off; the press turns it on, and the stored alarm
		// flag becomes 1.
		storeDevice("cam1", "COMP|DEV1|x", 0);
		DeviceActivity dev = device("cam1");
		assertEquals(app.getString(R.string.regsucc2), press(dev));
		assertEquals(1, storedAlarm("cam1"));

		ServiceController<PushService> service = Robolectric.buildService(PushService.class)
				.create().startCommand(0, 1);
		// An alarm for COMP|DEV1, the first two fields of cam1's device info, on channel 3; the
		// ticker "cam1 3" is the stored name plus the channel.
		server.raiseAlarm("COMP|DEV1", 3);
		ShadowNotificationManager nm = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		waitNotifications(nm, 1, 10000);
		assertEquals(1, nm.size());
		Notification notif = nm.getNotification(1);
		assertEquals("cam1 3", notif.tickerText.toString());
		assertEquals(R.drawable.icon, notif.getSmallIcon().getResId());
		assertTrue(notif.vibrate.length > 0);
		assertTrue(notif.contentIntent.isImmutable());
		Intent open = shadowOf(notif.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("isAlarm", false));
		assertEquals("cam1", open.getStringExtra("deviceName"));
		assertEquals(3, open.getIntExtra("channel", 0));
		assertEquals(1, open.getIntExtra("notificationID", 0));
		// The id used, 1, is also kept in Config.
		assertEquals(1, new Config(app).getNotificationID());

		assertEquals(app.getString(R.string.unregsucc2), press(dev));
		assertEquals(0, storedAlarm("cam1"));
		server.raiseAlarm("COMP|DEV1", 2);
		// After switching off, a second alarm must add nothing within 1.5 s, so the count stays 1.
		waitNotifications(nm, 2, 1500);
		assertEquals(1, nm.size());
		service.destroy();
	}

	@Test
	public void alarmOnFirstFetchesMissingDeviceInfo() throws Exception {
		// The device has an empty password and cam1 has empty device info, so the press has to get
		// the ids from the device and store them as company|equipment|name.
		StandInDevice dvr = new StandInDevice(0, "admin", "", 4);
		dvr.start();
		startMain();
		storeDevice("cam1", "", 0);
		// Points cam1 at this device instead of the port 8000 that storeDevice sets.
		EyeDeviceManager.getInstance().getDeviceInfo("cam1").setPort(dvr.getPort());
		EyeDeviceManager.getInstance().saveStore("cam1");
		assertEquals(app.getString(R.string.regsucc2), press(device("cam1")));
		assertEquals(1, storedAlarm("cam1"));
		assertEquals(dvr.companyId() + "|" + dvr.equipmentId() + "|cam1",
				EyeDeviceManager.getInstance().getDeviceInfo("cam1").getDeviceInfo());
		dvr.stop();
	}

	@Test
	public void phoneAnswerCodes() throws Exception {
		MainActivity main = startMain();
		Config config = new Config(app);
		// startMain already registered, so a second request answers hasadd and the flag stays set.
		assertEquals("Push:" + app.getString(R.string.hasadd), register(main));
		assertTrue(config.getIsPhoneReg());
		config.setPhoneID(""); // no phone part in the push id
		assertEquals("Push:" + app.getString(R.string.regfail), register(main));
		assertFalse(config.getIsPhoneReg());
		config.setPhoneID("a|b"); // a field too many
		assertEquals("Push:" + app.getString(R.string.abnoerr), register(main));
	}

	@Test
	public void alarmAnswerCodes() throws Exception {
		new Config(app).setPhoneID(PHONE);
		storeDevice("cam1", "COMP|DEV1|x", 0);
		storeDevice("cam2", "COMP|DEV1|x", 0);
		storeDevice("cam3", "COMP|x", 0);
		DeviceActivity cam1 = device("cam1");
		DeviceActivity cam2 = device("cam2");
		// the phone has not registered yet
		assertEquals(app.getString(R.string.regfail2), press(cam1));
		assertEquals(0, storedAlarm("cam1"));
		startMain();
		assertEquals(app.getString(R.string.regsucc2), press(cam1));
		// the same company|id under another name
		assertEquals(app.getString(R.string.hasadd2), press(cam2));
		// hasadd2 still stores the switch as on for cam2.
		assertEquals(1, storedAlarm("cam2"));
		assertEquals(app.getString(R.string.unregsucc2), press(cam2));
		// cam2 already removed the shared COMP|DEV1 subscription, so cam1's switch-off fails and
		// its flag stays 1.
		assertEquals(app.getString(R.string.unregfail2), press(cam1));
		assertEquals(1, storedAlarm("cam1"));
		// "COMP|cam3": a field short
		assertEquals(app.getString(R.string.abnoerr2), press(device("cam3")));
		// With no server, and below with one answering 500 (-1 means no body), the press gives
		// abnoerr2 just like a malformed id.
		server.stop();
		server = null;
		assertEquals(app.getString(R.string.abnoerr2), press(cam1));
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		broken.createContext("/", ex -> {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		broken.start();
		assertEquals(app.getString(R.string.abnoerr2), press(cam1));
		broken.stop(0);
	}

	@Test
	public void rc4AndBase64() {
		StringBuilder hex = new StringBuilder();
		for (byte b : RC4Test.RC4("Plaintext".getBytes(), "Key")) {
			// %02X gives two upper-case hex digits per byte, with negative bytes printed unsigned,
			// so (byte) 0xBB prints BB.
			hex.append(String.format("%02X", b));
		}
		assertEquals("BBF316E8D940AF0AD3", hex.toString());
		byte[] bytes = { (byte) 0xfb, (byte) 0xff, (byte) 0xbf };
		// Encodes three bytes to four characters and decodes them back to the same bytes.
		assertEquals("+/+/", new String(Base64.encode(bytes)));
		assertArrayEquals(bytes, Base64.decode("+/+/".getBytes()));
	}

	/** A fresh MainActivity, once its phone registration toasted regsucc. */
	private MainActivity startMain() throws InterruptedException {
		int n = ShadowToast.shownToastCount();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Phone registration at start must toast "Push:" plus regsucc within 10 s, or the test
		// fails.
		assertEquals("Push:" + app.getString(R.string.regsucc), toastAfter(n, 10000));
		return main;
	}

	private static String register(MainActivity main) throws InterruptedException {
		int n = ShadowToast.shownToastCount();
		// Repeats the registration request directly instead of restarting the activity.
		main.phoneInfoRes();
		return toastAfter(n, 10000);
	}

	/**
	 * Opens DeviceActivity on the stored record called name.
	 */
	private DeviceActivity device(String name) {
		return Robolectric.buildActivity(DeviceActivity.class,
				new Intent(app, DeviceActivity.class).putExtra("name", name)).setup().get();
	}

	/** A finger on the alarm checkbox; returns the toast that answers it. */
	private static String press(DeviceActivity dev) throws InterruptedException {
		CheckBox cb = (CheckBox) dev.findViewById(R.id.checkBox1);
		int n = ShadowToast.shownToastCount();
		// The pressed state is held only during the click, as a finger would hold it.
		cb.setPressed(true);
		cb.performClick();
		cb.setPressed(false);
		return toastAfter(n, 10000);
	}

	private static void storeDevice(String name, String deviceInfo, int alarmOpen) {
		EyeDeviceManager mgr = EyeDeviceManager.getInstance();
		EyeDeviceInfo info = mgr.createDeviceInfo(name);
		info.setHost("127.0.0.1");
		// Every record gets port 8000, one channel and alarm count 1; only alarmOpen and the
		// device info vary.
		info.setPort(8000);
		info.setUser("admin");
		info.setChanTotal((byte) 1);
		info.setAlarmOpen(alarmOpen);
		info.setAlarmCount(1);
		info.setDeviceInfo(deviceInfo);
		mgr.saveStore(name);
	}

	private static int storedAlarm(String name) {
		SqlHelper sql = new SqlHelper();
		// Reads column 7 of the first row whose recordname equals name, quoted into the selection;
		// the row must exist.
		Cursor c = sql.getCurosr("recordname=\"" + name + "\"");
		c.moveToFirst();
		int alarm = c.getInt(7);
		c.close();
		sql.close();
		return alarm;
	}

	/** The latest toast once one more than count were shown, or null after ms. */
	private static String toastAfter(int count, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (ShadowToast.shownToastCount() <= count && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		return ShadowToast.shownToastCount() > count ? ShadowToast.getTextOfLatestToast() : null;
	}

	/**
	 * Returns quietly on timeout; callers assert nm.size() themselves.
	 */
	private static void waitNotifications(ShadowNotificationManager nm, int count, long ms)
			throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (nm.size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
	}
}
