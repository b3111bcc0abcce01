/*
 * Drives the device list (LoginActivity) and editor (DeviceActivity) under Robolectric: adding,
 * editing, renaming and deleting devices, picking a channel, and the inputs the editor refuses,
 * checking the screens, Config, EyeDeviceManager and the rows read through SqlHelper.
 */
package com.rentara.ipc.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.video.h264.DeviceActivity;
import com.video.h264.SqlHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;

public class DeviceListTest extends AppTestBase {

	/**
	 * Takes the activity that from last started for a result, checks it is the editor, and builds
	 * it from that same intent so it sees the same extras.
	 */
	private static DeviceActivity editor(Activity from) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(DeviceActivity.class.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(DeviceActivity.class, started.intent).setup().get();
	}

	/**
	 * User and password are fixed; as the tests below show, spinner position 1 gives a device 1
	 * channel and position 2 gives 4.
	 */
	private static void fill(DeviceActivity d, String name, String ip, String port, int spinner) {
		((EditText) d.findViewById(R.id.EditText01)).setText(name);
		((EditText) d.findViewById(R.id.editText1)).setText(ip);
		((EditText) d.findViewById(R.id.editText2)).setText(port);
		((EditText) d.findViewById(R.id.editText3)).setText("admin");
		((EditText) d.findViewById(R.id.editText4)).setText("123456");
		((Spinner) d.findViewById(R.id.spinner1)).setSelection(spinner);
	}

	private static void press(Activity a, int id) {
		a.findViewById(id).setPressed(true);
		a.findViewById(id).performClick();
	}

	/** Returns to the list what the editor handed back, as Android does when it finishes. */
	private static void back(LoginActivity list, DeviceActivity d) {
		assertTrue(d.isFinishing());
		// The list receives the editor's own starting intent with RESULT_CANCELED, not any result
		// the editor may have set.
		shadowOf(list).receiveResult(d.getIntent(), Activity.RESULT_CANCELED, null);
	}

	private static String groupText(LoginActivity list, int group) {
		ExpandableListView v = (ExpandableListView) list.findViewById(R.id.expandableListView1);
		return ((Map<?, ?>) v.getExpandableListAdapter().getGroup(group)).get("g_text").toString();
	}

	private static Cursor rows() {
		// The tests read its columns by index: 0 name, 3 IP, 4 port, 6 channel count, 8 alarm
		// count, 9 device info.
		return new SqlHelper().getCurosr(null);
	}

	@Test
	public void addEditRenameDeleteAndPickAChannel() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity.IntentForResult toList = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toList.intent.getComponent().getClassName());
		// Starting the app sends the user to the device list for a result with request code 0.
		assertEquals(0, toList.requestCode);
		LoginActivity list = Robolectric.buildActivity(LoginActivity.class, toList.intent).setup().get();

		list.findViewById(R.id.button1).performClick();
		DeviceActivity d = editor(list);
		fill(d, "garage", "192.0.2.10", "34567", 2);
		press(d, R.id.button2);
		back(list, d);
		list.findViewById(R.id.button1).performClick();
		d = editor(list);
		fill(d, "porch", "192.0.2.11", "80", 1);
		press(d, R.id.button2);
		back(list, d);
		assertEquals("garage[192.0.2.10]", groupText(list, 0));
		assertEquals("porch[192.0.2.11]", groupText(list, 1));
		ExpandableListView v = (ExpandableListView) list.findViewById(R.id.expandableListView1);
		assertEquals(4, v.getExpandableListAdapter().getChildrenCount(0));
		// Child index 2 is labelled with 3, so channel labels count from 1.
		assertEquals(list.getString(R.string.tongdao) + "3",
				((Map<?, ?>) v.getExpandableListAdapter().getChild(0, 2)).get("c_text1"));

		v.getOnItemLongClickListener().onItemLongClick(v, null, 0, 0);
		d = editor(list);
		((EditText) d.findViewById(R.id.editText1)).setText("192.0.2.20");
		press(d, R.id.button2);
		back(list, d);
		v.getOnItemLongClickListener().onItemLongClick(v, null, 0, 0);
		d = editor(list);
		((EditText) d.findViewById(R.id.EditText01)).setText("gate");
		press(d, R.id.button2);
		back(list, d);
		// Renaming moved the device to the end: gate is now group 1, so the long click below at
		// position 0 opens porch, which is then deleted.
		assertEquals("gate[192.0.2.20]", groupText(list, 1));

		v.getOnItemLongClickListener().onItemLongClick(v, null, 0, 0);
		d = editor(list);
		d.findViewById(R.id.button1).performClick();
		// In the confirm dialog button1 deletes; the second test shows button2 leaves the device
		// in place.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		back(list, d);
		assertEquals(1, v.getExpandableListAdapter().getGroupCount());

		v.expandGroup(0);
		// With group 0 expanded, flat position 0 is its header and 1 to 4 its channels, so
		// position 3 picks the third channel.
		v.performItemClick(null, 3, 0);
		// Picking a channel ends the list with result code 110 and puts the device's fields into
		// Config; veri 2 matches the spinner position gate was added with.
		assertEquals(110, shadowOf(list).getResultCode());
		assertTrue(list.isFinishing());
		Config config = new Config(list);
		assertEquals("gate", config.getDeviceName());
		assertEquals("192.0.2.20", config.getIP());
		assertEquals("34567", config.getPort());
		assertEquals("admin", config.getUserName());
		assertEquals("123456", config.getPassword());
		assertEquals(2, config.getVeri());

		Cursor c = rows();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("gate", c.getString(0));
		assertEquals("192.0.2.20", c.getString(3));
		assertEquals(34567, c.getInt(4));
		assertEquals(4, c.getInt(6));
		c.close();
	}

	@Test
	public void renameKeepsAlarmAndDeviceInfoAndDeleteWaitsForTheConfirm() {
		// Builds a stored device directly through the manager, loaded first, with 3 alarms and a
		// device info string ending in its name.
		EyeDeviceManager mgr = EyeDeviceManager.getInstance();
		mgr.loadStoreAll();
		EyeDeviceInfo info = mgr.createDeviceInfo("garage");
		info.setHost("192.0.2.10");
		info.setPort(80);
		info.setChanTotal((byte) 4);
		info.setAlarmCount(3);
		info.setDeviceInfo("COMP|DEV1|garage");
		mgr.saveStore("garage");

		Intent edit = new Intent().putExtra("name", "garage");
		DeviceActivity d = Robolectric.buildActivity(DeviceActivity.class, edit).setup().get();
		((EditText) d.findViewById(R.id.EditText01)).setText("gate");
		((EditText) d.findViewById(R.id.editText1)).setText("192.0.2.30");
		press(d, R.id.button2);
		// Renaming removes the old name from the manager rather than keeping both.
		assertNull(mgr.getDeviceInfo("garage"));
		Cursor c = rows();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("gate", c.getString(0));
		assertEquals("192.0.2.30", c.getString(3));
		assertEquals(3, c.getInt(8));
		// The alarm count is kept, and the last |-separated part of the device info follows the
		// rename: COMP|DEV1|garage becomes COMP|DEV1|gate.
		assertEquals("COMP|DEV1|gate", c.getString(9));
		c.close();

		// putExtra changes and returns the same intent, so this editor opens gate.
		d = Robolectric.buildActivity(DeviceActivity.class, edit.putExtra("name", "gate")).setup().get();
		d.findViewById(R.id.button1).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		assertNotNull(mgr.getDeviceInfo("gate"));
		confirm.findViewById(R.id.button2).performClick();
		// Cancelling the confirm keeps the editor open and the row stored.
		assertFalse(d.isFinishing());
		assertEquals(1, rows().getCount());
	}

	@Test
	public void aDeviceAddedBeforeTheListWasLoadedSurvivesLoading() {
		DeviceActivity d = Robolectric.buildActivity(DeviceActivity.class,
				new Intent().putExtra("name", "")).setup().get();
		fill(d, "garage", "192.0.2.10", "80", 1);
		press(d, R.id.button2);
		EyeDeviceManager mgr = EyeDeviceManager.getInstance();
		// The editor saved while the manager had not loaded its list, and loading afterwards still
		// yields the saved host and 1 channel.
		assertFalse(mgr.isLoaded());
		mgr.loadStoreAll();
		assertEquals("192.0.2.10", mgr.getDeviceInfo("garage").getHost());
		assertEquals(1, mgr.getDeviceInfo("garage").getChanTotal());
	}

	@Test
	public void saveRefusesWhatCheckInfoRefuses() {
		EyeDeviceManager.getInstance().createDeviceInfo("porch");
		// A stored porch makes the last case a duplicate name.
		EyeDeviceManager.getInstance().saveStore("porch");
		// Each case is name, IP, port and the string resource whose toast is expected; ports 0,
		// 65536 and a non-number are refused.
		String[][] cases = { { "garage", "", "80", "infoNotNull" },
				{ " ", "192.0.2.10", "80", "deviceNameNotNull" },
				{ ".garage", "192.0.2.10", "80", "deviceNameErr" },
				{ "garage.", "192.0.2.10", "80", "deviceNameErr" },
				{ "garage", "192.0.2.10", "0", "portError2" },
				{ "garage", "192.0.2.10", "65536", "portError2" },
				{ "garage", "192.0.2.10", "http", "portError2" },
				{ "porch", "192.0.2.10", "80", "deviceNameIsExist" } };
		// Each of these nine characters inside a name is refused.
		for (char bad : "\"\\/:*?<>|".toCharArray()) {
			check("gar" + bad + "age", "192.0.2.10", "80", "deviceNameErr");
		}
		for (String[] k : cases) {
			check(k[0], k[1], k[2], k[3]);
		}
	}

	/**
	 * Each case gets a fresh editor, which must show the expected toast, stay open and leave only
	 * porch stored; the name labels failed assertions.
	 */
	private void check(String name, String ip, String port, String toast) {
		DeviceActivity d = Robolectric.buildActivity(DeviceActivity.class,
				new Intent().putExtra("name", "")).setup().get();
		fill(d, name, ip, port, 1);
		press(d, R.id.button2);
		int id = d.getResources().getIdentifier(toast, "string", d.getPackageName());
		assertEquals(name, d.getString(id), ShadowToast.getTextOfLatestToast());
		assertFalse(name, d.isFinishing());
		assertEquals(name, 1, rows().getCount());
	}
}
