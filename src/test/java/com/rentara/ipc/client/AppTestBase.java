package com.rentara.ipc.client;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.provider.Settings;

import com.video.h264.SqlHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import syririo.device.EyeDeviceManager;

/**
 * A fresh install on a phone with an SD card: no stored devices, no singletons left from an
 * earlier test, and an ANDROID_ID, which the host gives every device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void freshInstall() throws Exception {
		new File(SqlHelper.DB_PATH).delete();
		Field f = EyeDeviceManager.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
	}

	/** Runs the main looper until done, for at most ms; a stream keeps it busy for ever. */
	protected static boolean pump(BooleanSupplier done, long ms) throws InterruptedException {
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
}
