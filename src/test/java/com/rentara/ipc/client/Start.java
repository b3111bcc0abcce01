/*
 * Boots the app through its launcher entry and follows it as Android would. It clears the
 * database, mounts external storage and fixes ANDROID_ID, then builds the activity the manifest
 * marks as launcher. For 3 seconds it replaces the top activity with each one it starts while
 * running main-looper tasks one at a time. Finally it prints the shown texts, draws the decor view
 * into the screenshot and stops both servers.
 */
package com.rentara.ipc.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.video.h264.SqlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import standin.device.StandInDevice;
import standin.push.StandInPushServer;

/**
 * Starts the app as Android would on a fresh install, with Robolectric as the host and the
 * stand-ins from stubs/ running: `mvn test -Dtest=Start`. Prints
 * the screen on top and its texts, and saves a screenshot as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StandInDevice device = new StandInDevice(34567, "admin", "123456", 4);
		device.start();
		StandInPushServer push = new StandInPushServer(80);
		push.start();
		System.out.println("stand-in device on 127.0.0.1:" + device.getPort()
				+ " (admin/123456, 4 channels), stand-in push server on 127.0.0.1:80");
		new File(SqlHelper.DB_PATH).delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A fixed ANDROID_ID, the same on every run.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		// The first launcher match is made explicit, so getComponent() below is set.
		launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		Activity top = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class),
				launcher).setup().get();
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end;) {
			// At most one started activity is followed per pass; it is built with setup and
			// becomes top, while the one before it is left as it is.
			Intent next = shadowOf(top).getNextStartedActivity();
			if (next != null) {
				top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
			}
			// Runs one task per pass instead of idle(), which would not return while a running
			// stream keeps the looper busy.
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			Thread.sleep(20);
		}

		System.out.println("Top activity: " + top.getClass().getName());
		View root = top.getWindow().getDecorView();
		print(root);
		// Sized to the laid-out decor view.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/start.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");
		push.stop();
		device.stop();
	}

	/**
	 * Depth first: prints every shown TextView, including subclasses such as buttons, then walks a
	 * ViewGroup's children in order.
	 */
	private static void print(View v) {
		if (v instanceof TextView && v.isShown()) {
			System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			print(((ViewGroup) v).getChildAt(i));
		}
	}
}
