/*
 * Exercises FileActivity's two lists of saved files and the ImageSwitcher1 viewer against real
 * empty files on the emulated SD card. Each test first writes files with make into folders named
 * after DEVICE and opens the activity with that name. It then drives the activity through
 * checkbox, button and dialog clicks and checks list counts, button states and which files are
 * left on disk. removeFiles runs after every test, so each test starts with empty folders.
 */
package com.rentara.ipc.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Robolectric's own TabActivity and TabHost shadows fake the tabs; these let the real ones run. */
@Config(shadows = { FilesTest.RealTabActivity.class, FilesTest.RealTabHost.class,
		FilesTest.RealTabSpec.class })
public class FilesTest extends AppTestBase {
	@Implements(android.app.TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Sent as the "ident" extra and used as the folder name, so the lists show exactly the files
	// the test makes.
	private static final String DEVICE = "filestest";
	private final File images = new File("/sdcard/ImageSave/" + DEVICE);
	private final File videos = new File("/sdcard/VideoSave/" + DEVICE);

	// Creates dir if needed and one zero-length file per name, returning them in the order of
	// names, so index i always means names[i] whatever order the activity sorts them in.
	private File[] make(File dir, String... names) throws IOException {
		dir.mkdirs();
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++) {
			files[i] = new File(dir, names[i]);
			new FileOutputStream(files[i]).close();
		}
		return files;
	}

	// Deletes the files first because File.delete on a folder only succeeds once it is empty;
	// listFiles gives null for an absent folder, which the loop guard skips.
	@After
	public void removeFiles() {
		for (File dir : new File[] { images, videos }) {
			File[] left = dir.listFiles();
			for (int i = 0; left != null && i < left.length; i++) {
				left[i].delete();
			}
			dir.delete();
		}
	}

	// Builds a detached row with no view to recycle and clicks its checkbox, so the click only
	// counts through what the checkbox's listener changes.
	private static void check(ListView list, int position) {
		((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.checkBox1))
				.performClick();
	}

	private static void confirm(FileActivity a, int button) {
		a.findViewById(button).performClick();
		// The dialog's button1 confirms; its button2 cancels, as the clear step further down
		// shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
	}

	@Test
	public void deleteRemovesCheckedFilesAndClearRemovesAll() throws IOException {
		// Made out of order: shots[0] is 3.jpg, shots[1] is 1.jpg and shots[2] is 2.jpg, while the
		// list sorts its rows as 1.jpg, 2.jpg, 3.jpg.
		File[] shots = make(images, "3.jpg", "1.jpg", "2.jpg");
		make(videos, "1.mp4", "2.mp4");
		FileActivity a = Robolectric.buildActivity(FileActivity.class,
				new Intent().putExtra("ident", DEVICE)).setup().get();
		Button delete = (Button) a.findViewById(R.id.button1);
		Button clear = (Button) a.findViewById(R.id.button2);
		ListView imageList = (ListView) a.findViewById(R.id.imageListView);
		ListView recordList = (ListView) a.findViewById(R.id.recordListView);
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		assertEquals("1.jpg", ((TextView) imageList.getAdapter().getView(0, null, imageList)
				.findViewById(R.id.textView1)).getText().toString());
		// Clear needs only some file to exist; delete stays off until a row is checked.
		assertTrue(clear.isEnabled());
		assertFalse(delete.isEnabled());

		check(imageList, 0);
		assertTrue(delete.isEnabled());
		// A second click unchecks row 0 and turns delete off again.
		check(imageList, 0);
		assertFalse(delete.isEnabled());
		check(imageList, 0);
		// Rows 0 and 2 are 1.jpg and 3.jpg, that is shots[1] and shots[0], so only 2.jpg
		// (shots[2]) should survive.
		check(imageList, 2);
		confirm(a, R.id.button1);
		assertEquals(1, imageList.getAdapter().getCount());
		assertFalse(shots[1].exists());
		assertFalse(shots[0].exists());
		assertTrue(shots[2].exists());
		assertFalse(delete.isEnabled());

		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		assertEquals(2, recordList.getAdapter().getCount());
		a.findViewById(R.id.button2).performClick();
		// Cancelling the clear dialog with its second button must leave both videos on disk.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		assertEquals(2, videos.listFiles().length);
		confirm(a, R.id.button2);
		assertEquals(0, recordList.getAdapter().getCount());
		assertEquals(0, videos.listFiles().length);
		assertFalse(clear.isEnabled());
		// Clearing the recordings leaves the image list untouched.
		assertEquals(1, imageList.getAdapter().getCount());
	}

	@Test
	public void viewerStepsAndStopsAtTheEnds() throws IOException {
		File[] shots = make(images, "1.jpg", "2.jpg", "3.jpg");
		// pos 1 with the path of 2.jpg opens the viewer on the middle one of three images.
		ImageSwitcher1 v = Robolectric.buildActivity(ImageSwitcher1.class, new Intent()
				.putExtra("pos", 1).putExtra("path", shots[1].getAbsolutePath())).setup().get();
		Button pre = (Button) v.findViewById(R.id.button1);
		Button next = (Button) v.findViewById(R.id.button2);
		TextView name = (TextView) v.findViewById(R.id.textView1);
		assertTrue(pre.isEnabled() && next.isEnabled());
		next.performClick();
		assertEquals("3.jpg", name.getText().toString());
		assertFalse(next.isEnabled());
		// At the last image a further click is ignored.
		next.performClick();
		assertEquals("3.jpg", name.getText().toString());
		pre.performClick();
		pre.performClick();
		assertEquals("1.jpg", name.getText().toString());
		assertFalse(pre.isEnabled());
		assertTrue(next.isEnabled());
		pre.performClick();
		assertEquals("1.jpg", name.getText().toString());
	}
}
