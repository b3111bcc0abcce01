/*
 * Runs MainActivity against a StandInDevice on a local port and checks what the user sees and what
 * the device receives. Each test chooses device and channel through pick, which delivers the
 * device list's result itself. It then waits with pump, either for a condition up to a time limit
 * or, with a condition that never holds, just to let time pass. Checks cover the picture's size
 * and channel colour, pan commands from a fling, play and stop, opening from an alarm intent,
 * failure dialogs, and saved snapshots and recordings.
 */
package com.rentara.ipc.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.device.StandInDevice;
import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;
import torneTia.com.EyeRemoteCommand;
import torneTia.com.EyeVideoView;

/** MainActivity's live view of a stand-in device "cam" that has 4 channels. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest extends AppTestBase {
	private static final File IMAGES = new File("/sdcard/ImageSave/cam");
	private static final File VIDEOS = new File("/sdcard/VideoSave/cam");

	/**
	 * Port 0 here; tests read the real port back with getPort() after start. Four channels match
	 * setChanTotal in storeCam.
	 */
	private StandInDevice device = new StandInDevice(0, "admin", "1234", 4);

	@After
	public void cleanUp() {
		device.stop();
		for (File dir : new File[] { IMAGES, VIDEOS }) {
			File[] files = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
			dir.delete();
			// Also removes ImageSave and VideoSave themselves, which only succeeds once they are
			// empty.
			dir.getParentFile().delete();
		}
	}

	/**
	 * Starts MainActivity on a fresh install, then picks a channel of "cam" in the device list,
	 * which stores the device and the choice and returns 110. (setup() would idle the looper,
	 * which a running stream keeps busy for ever.)
	 */
	private static ActivityController<MainActivity> start(int port, String password, int channel) {
		// Marks the phone as registered before the first start; PushTest shows that a start with
		// this flag set registers no second time.
		new Config(RuntimeEnvironment.getApplication()).setIsPhoneReg(true);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		pick(c, port, password, channel);
		return c;
	}

	/**
	 * Clicks the list button, then, while paused, writes the device record and the Config choice
	 * before the result arrives, so what runs on the result and on resume already sees the chosen
	 * device and channel.
	 */
	private static void pick(ActivityController<MainActivity> c, int port, String password, int channel) {
		MainActivity a = c.get();
		a.findViewById(R.id.button6).performClick();
		// Kept so the result can be delivered as the answer to that very request.
		Intent list = shadowOf(a).getNextStartedActivityForResult().intent;
		c.pause();
		storeCam(port, password);
		Config config = new Config(a);
		config.setDeviceName("cam");
		config.setIP("127.0.0.1");
		config.setPort(String.valueOf(port));
		config.setUserName("admin");
		config.setPassword(password);
		config.setVeri(channel);
		shadowOf(a).receiveResult(list, 110, new Intent());
		c.resume();
	}

	/**
	 * Saves a device record "cam" with the same address, login and channel count as the
	 * StandInDevice.
	 */
	private static void storeCam(int port, String password) {
		EyeDeviceInfo info = EyeDeviceManager.getInstance().createDeviceInfo("cam");
		info.setHost("127.0.0.1");
		info.setPort(port);
		info.setUser("admin");
		info.setPassword(password);
		info.setChanTotal((byte) 4);
		EyeDeviceManager.getInstance().saveStore("cam");
	}

	private static String text(MainActivity a) {
		return ((TextView) a.findViewById(R.id.textView1)).getText().toString();
	}

	/**
	 * Waits up to 10 s for a latest alert dialog that differs from old, then returns its title;
	 * passing null accepts any dialog at all.
	 */
	private static String newDialogTitle(final AlertDialog old) throws InterruptedException {
		assertTrue(pump(() -> ShadowAlertDialog.getLatestAlertDialog() != old, 10000));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/**
	 * Returns null both when the file can't be read and when BitmapFactory can't decode it, for
	 * example a part-written file, so callers inside pump just try again.
	 */
	private static Bitmap decode(File f) {
		try {
			byte[] b = Files.readAllBytes(f.toPath());
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Each colour channel must be within 11 of the expected one; for an expected red of 200, 211
	 * passes and 212 fails. The message is the actual pixel in hex.
	 */
	private static void assertColour(int expected, int actual) {
		assertTrue(Integer.toHexString(actual),
				Math.abs(Color.red(expected) - Color.red(actual)) < 12
						&& Math.abs(Color.green(expected) - Color.green(actual)) < 12
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
	}

	private static void touch(View v, int action, long down, long at, float x) {
		// All three events share one down time, happen at down + at and sit at y 200, so only x
		// and the time change between them.
		MotionEvent e = MotionEvent.obtain(down, down + at, action, x, 200, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void showsChannel2TurnsLeftOnAFlingAndPlayStopsAndRestarts() throws Exception {
		device.start();
		ActivityController<MainActivity> c = start(device.getPort(), "1234", 1);
		MainActivity a = c.get();
		final EyeVideoView view = (EyeVideoView) a.findViewById(R.id.eyeVideoView1);
		assertTrue(pump(() -> view.getBitmap() != null, 10000));
		Bitmap b = view.getBitmap();
		assertEquals(device.width(), b.getWidth());
		assertEquals(device.height(), b.getHeight());
		// Channel 1 was chosen, so the sampled pixel must show StandInDevice.colour(1).
		assertColour(StandInDevice.colour(1), b.getPixel(device.width() / 2, device.height() * 3 / 4));
		assertTrue(pump(() -> a.getString(R.string.IDS_Playing).equals(text(a)), 5000));

		// a finger flings left over the video at 600 px/s
		View root = a.findViewById(R.id.video);
		long t = SystemClock.uptimeMillis();
		touch(root, MotionEvent.ACTION_DOWN, t, 0, 200);
		// x falls 30 px every 50 ms: 200, 170, 140.
		touch(root, MotionEvent.ACTION_MOVE, t, 50, 170);
		touch(root, MotionEvent.ACTION_UP, t, 100, 140);
		assertTrue(pump(() -> device.ptzCommands().size() == 2, 5000));
		// A left fling gives exactly one move left followed by one stop, in that order.
		assertEquals(Arrays.asList(EyeRemoteCommand.DirectLeft, EyeRemoteCommand.Stop), device.ptzCommands());

		View play = a.findViewById(R.id.button1);
		play.performClick();
		// isRunning turns false at once, while the status text changes later on the looper.
		assertFalse(view.isRunning());
		assertTrue(pump(() -> a.getString(R.string.IDS_Stop).equals(text(a)), 5000));
		final Bitmap stopped = view.getBitmap();
		play.performClick();
		// Compares references: a different Bitmap object means frames arrive again after the
		// restart.
		assertTrue(pump(() -> view.getBitmap() != stopped, 10000));
		assertTrue(view.isRunning());
		c.pause();
	}

	@Test
	public void anAlarmNotificationOpensThatDeviceAndChannel() throws Exception {
		device.start();
		storeCam(device.getPort(), "1234");
		new Config(RuntimeEnvironment.getApplication()).setIsPhoneReg(true);
		Intent alarm = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("isAlarm", true).putExtra("deviceName", "cam").putExtra("channel", 2);
		// Created, started and resumed instead of setup, for the reason given on start.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, alarm)
				.create().start().resume();
		final EyeVideoView view = (EyeVideoView) c.get().findViewById(R.id.eyeVideoView1);
		assertTrue(pump(() -> view.getBitmap() != null, 10000));
		assertColour(StandInDevice.colour(2), view.getBitmap().getPixel(device.width() / 2,
				device.height() * 3 / 4));
		c.pause();
	}

	@Test
	public void refusedLoginAndUnreachableDeviceShowTheirDialogs() throws Exception {
		device.start();
		ActivityController<MainActivity> c = start(device.getPort(), "wrong", 1);
		MainActivity a = c.get();
		// the device refuses and closes its side: each new request gets the login dialog again
		String title;
		// Each pause and resume makes a new login attempt. Passing the latest dialog makes
		// newDialogTitle wait for a new one; the first round, with none shown yet, passes null.
		for (int i = 0; i < 16; i++) {
			if (i > 0) {
				c.pause();
				c.resume();
			}
			title = newDialogTitle(i == 0 ? null : ShadowAlertDialog.getLatestAlertDialog());
			assertTrue(i + ": " + title, title.startsWith(a.getString(R.string.device) + " cam "
					+ a.getString(R.string.IDS_LoginInfo)));
			assertEquals(a.getString(R.string.IDS_UserInfoErr), text(a));
		}

		// Binds port 0 to get a free port, then closes it so nothing listens there.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		pick(c, port, "1234", 1);
		title = newDialogTitle(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(title, title.startsWith(a.getString(R.string.IDS_ConSerFail)));
		assertEquals(a.getString(R.string.IDS_ConSerFail), text(a));
		c.pause();
	}

	@Test
	public void snapshotAndRecordingGoToTheSdCardAndEndWithTheStream() throws Exception {
		device.start();
		ActivityController<MainActivity> c = start(device.getPort(), "1234", 0);
		MainActivity a = c.get();
		final EyeVideoView view = (EyeVideoView) a.findViewById(R.id.eyeVideoView1);
		assertTrue(pump(() -> view.getBitmap() != null, 10000));
		View snapshot = a.findViewById(R.id.button2);
		View record = a.findViewById(R.id.button3);
		View recording = a.findViewById(R.id.iv_recording);

		// With the card removed, both buttons must only toast nosdcard, and no recording starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		snapshot.performClick();
		assertEquals(a.getString(R.string.nosdcard), ShadowToast.getTextOfLatestToast());
		// Cleared so the next check sees the record button's own toast and not the snapshot's.
		ShadowToast.reset();
		record.performClick();
		assertEquals(a.getString(R.string.nosdcard), ShadowToast.getTextOfLatestToast());
		assertFalse(view.isSavingVideo());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		snapshot.performClick();
		ViewGroup root = (ViewGroup) a.findViewById(R.id.video);
		View flash = root.getChildAt(root.getChildCount() - 2);
		assertTrue(flash instanceof TakePhotoView);
		assertEquals(View.VISIBLE, flash.getVisibility());
		// An array because the lambda can only capture effectively final locals.
		final Bitmap[] saved = new Bitmap[1];
		assertTrue(pump(() -> {
			File[] f = IMAGES.listFiles();
			return f != null && f.length == 1 && (saved[0] = decode(f[0])) != null;
		}, 10000));
		assertEquals(device.width(), saved[0].getWidth());
		assertEquals(device.height(), saved[0].getHeight());
		assertColour(StandInDevice.colour(0), saved[0].getPixel(device.width() / 2, device.height() * 3 / 4));

		record.performClick();
		assertEquals(View.VISIBLE, recording.getVisibility());
		pump(() -> false, 2500);
		record.performClick();
		assertEquals(View.INVISIBLE, recording.getVisibility());
		final File[] videos = VIDEOS.listFiles();
		assertEquals(1, videos.length);
		long length = videos[0].length();
		// The length must not grow 500 ms after the stop, so writing has ended.
		pump(() -> false, 500);
		assertEquals(length, videos[0].length());
		// frame by frame: SPS, PPS and an I slice first, then P slices; each decodes in turn
		H264Decoder decoder = new H264Decoder();
		byte[][] yuv = Picture.create(device.width(), device.height(), ColorSpace.YUV420J).getData();
		List<ByteBuffer> nals = new ArrayList<ByteBuffer>();
		int frames = 0;
		for (ByteBuffer nal : H264Utils.splitFrame(ByteBuffer.wrap(Files.readAllBytes(videos[0].toPath())))) {
			// The NAL unit type is the low five bits of its first byte: 7 is SPS, 5 an IDR slice,
			// 1 a non-IDR slice; for example, 0x65 & 0x1f = 5.
			int type = nal.get(nal.position()) & 0x1f;
			if (frames == 0 && nals.isEmpty()) {
				assertEquals(7, type);
			}
			nals.add(nal);
			// Units gather until a slice ends a frame. That frame then decodes together with any
			// parameter sets collected before it, into the reused yuv planes.
			if (type == 1 || type == 5) {
				Picture p = decoder.decodeFrameFromNals(nals, yuv);
				assertNotNull(p);
				assertEquals(device.width(), p.getCroppedWidth());
				assertEquals(device.height(), p.getCroppedHeight());
				nals.clear();
				frames++;
			}
		}
		// About 2.5 s of stream must give at least ten frames.
		assertTrue("frames " + frames, frames >= 10);

		// a recording that the device's end stops
		record.performClick();
		assertTrue(view.isSavingVideo());
		// Stopping the device ends the stream mid-recording; the app must show ConSerFail, stop
		// saving and hide the indicator.
		device.stop();
		String title = newDialogTitle(null);
		assertTrue(title, title.startsWith(a.getString(R.string.IDS_ConSerFail)));
		assertFalse(view.isSavingVideo());
		assertTrue(pump(() -> recording.getVisibility() == View.INVISIBLE, 5000));
		// One file comes from the earlier recording and one from this one.
		assertEquals(2, VIDEOS.listFiles().length);
		c.pause();
	}
}
