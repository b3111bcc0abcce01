/*
 * Builds the device list from EyeDeviceManager's store and binds it to an expandable list, with
 * devices as groups and their channels as children. The listeners turn list positions back into
 * device names through `names`, so every reload rebuilds `names` and the adapter together.
 * Choosing a channel copies that device's connection data and the channel index into Config before
 * the activity closes. Add and long press go through DeviceActivity, and every return from it
 * reloads the list.
 */
package com.rentara.ipc.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.video.h264.DeviceActivity;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The device list: each stored device with its channels. A channel click picks it for live view
 * (result 110, the choice in Config); add and long press open the device editor.
 */
public class LoginActivity extends Activity {
	private ExpandableListView deviceList;
	/**
	 * Group names in adapter order; the listeners index it with group positions, so it must always
	 * match the adapter set beside it.
	 */
	private List<String> names;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devices);
		deviceList = (ExpandableListView) findViewById(R.id.expandableListView1);
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name goes to DeviceActivity as the "name" extra, used here for adding a
				// new device.
				editDevice("");
			}
		});
		deviceList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The flat position also counts the child rows of expanded groups, so it is
				// converted to a packed position before the group is read.
				long packed = deviceList.getExpandableListPosition(position);
				if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
					// Returning false leaves a long press on a channel row unhandled.
					return false;
				}
				editDevice(names.get(ExpandableListView.getPackedPositionGroup(packed)));
				return true;
			}
		});
		deviceList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
				EyeDeviceInfo info = EyeDeviceManager.getInstance().getDeviceInfo(names.get(group));
				Config config = new Config(LoginActivity.this);
				config.setDeviceName(info.getName());
				config.setIP(info.getHost());
				config.setPort(String.valueOf(info.getPort()));
				config.setUserName(info.getUser());
				config.setPassword(info.getPassword());
				// The zero-based child index is stored as the chosen channel; for example, the
				// third channel row stores 2.
				config.setVeri(child);
				setResult(110);
				finish();
				return true;
			}
		});
		showDevices();
	}

	private void editDevice(String name) {
		Intent intent = new Intent(this, DeviceActivity.class);
		intent.putExtra("name", name);
		startActivityForResult(intent, 0);
	}

	private void showDevices() {
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		// Reloading from the store makes edits saved by DeviceActivity show up.
		deviceMgr.loadStoreAll();
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
		names = new ArrayList<String>();
		deviceMgr.genListData(groupData, childData, names, new ArrayList<Integer>(), this, true);
		// Group rows bind the "g_text" key and child rows bind "c_text1", each to textView1 in its
		// own layout.
		deviceList.setAdapter(new SimpleExpandableListAdapter(this, groupData, R.layout.groupview,
				new String[] { "g_text" }, new int[] { R.id.textView1 }, childData,
				R.layout.childview, new String[] { "c_text1" }, new int[] { R.id.textView1 }));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads after every return from DeviceActivity, whatever the request code or result, a
		// cancel included.
		showDevices();
	}
}
