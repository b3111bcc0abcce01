/*
 * Shows the files saved for one ident in two tabs: index 0 lists /sdcard/VideoSave/<ident>/ and
 * index 1 lists /sdcard/ImageSave/<ident>/, each sorted by file name. Each tab has its own
 * MyAdapter, whose items carry a checked flag set from the row checkboxes. Delete removes the
 * checked files and Clear removes every file of the current tab, both only after a confirmation
 * dialog. buttonCheck sets the enabled state of both buttons from the current tab's adapter; it
 * runs at start and again after any check change, tab switch or deletion. Tapping an image opens
 * ImageSwitcher1 at that position, and tapping a video hands the file to a viewer for video/mp4.
 */
package com.rentara.ipc.client;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileActivity extends TabActivity {
	Handler handler = new Handler();
	private TabHost tabHost;
	private ListView imageList;
	private ListView recordList;
	private MyAdapter recordAdapter;
	private MyAdapter imageAdapter;
	private Button delete;
	private Button clear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		tabHost = this.getTabHost();

		LayoutInflater.from(this).inflate(R.layout.file,
				tabHost.getTabContentView(), true);

		// Tabs are added in this order, so getCurrentTab() returns 0 for the video list and 1 for
		// the image list, whatever the tab tags say; every handler below relies on these indexes.
		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator(
						this.getResources().getString(R.string.Video))
				.setContent(R.id.recordListView));

		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator(
						this.getResources().getString(R.string.Capture))
				.setContent(R.id.imageListView));
		tabHost.getTabWidget().getChildAt(1)
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selector));
		tabHost.getTabWidget().getChildAt(0)
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selector));
		// LayoutParams height is a pixel value, so both tabs are a fixed 55 pixels tall whatever
		// the screen density.
		tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = 55;
		tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = 55;
		imageList = (ListView) this.findViewById(R.id.imageListView);
		recordList = (ListView) this.findViewById(R.id.recordListView);
		// The ident extra names the subfolder under both save roots, so the same name selects both
		// the videos and the images.
		String recordName=this.getIntent().getStringExtra("ident");
		File imageFolder = new File("/sdcard/ImageSave/" + recordName+"/");
		File recordFolder = new File("/sdcard/VideoSave/" +recordName+"/");
		// listFiles returns null when the folder is missing or is not a directory, so the null
		// checks below leave that tab with an empty list.
		File[] images = imageFolder.listFiles();
		File[] records = recordFolder.listFiles();
		ArrayList<ListItem> imageArrayList = new ArrayList<ListItem>();
		ArrayList<ListItem> recordArrayList = new ArrayList<ListItem>();
		if (images != null) {
			for (int i = 0; i < images.length; i++) {
				imageArrayList.add(new ListItem(images[i], "中心1", "摄像头1"));
			}
		}
		if (records != null) {
			for (int i = 0; i < records.length; i++) {
				recordArrayList.add(new ListItem(records[i], "中心1", "摄像头1"));
			}
		}
		// The image order must match the sort ImageSwitcher1 applies to the same folder, because
		// it uses the clicked position as an index into its own listing.
		Collections.sort(imageArrayList);
		Collections.sort(recordArrayList);
		imageAdapter = new MyAdapter(imageList, imageArrayList, 0);
		recordAdapter = new MyAdapter(recordList, recordArrayList, 1);
		imageList.setAdapter(imageAdapter);
		recordList.setAdapter(recordAdapter);
		delete = (Button) this.findViewById(R.id.button1);
		clear = (Button) this.findViewById(R.id.button2);
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(FileActivity.this,
						R.style.dialog);
				dialog.setContentView(R.layout.confirmdialog);
				TextView tv = (TextView) dialog.findViewById(R.id.textView1);
				tv.setText(FileActivity.this.getResources().getString(
						R.string.deleteConfirm));
				Button b1 = (Button) dialog.findViewById(R.id.button1);
				b1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Index 1 is the image tab. The loop runs from the end so that removing
						// entry i does not shift the entries still to be visited; a file whose
						// delete fails keeps both its entry and its check.
						if (tabHost.getCurrentTab() == 1) {
							for (int i = imageAdapter.getCount() - 1; i >= 0; i--) {
								ListItem item = imageAdapter.getItem(i);
								// An entry leaves the list once its file is gone.
								if (item.isChecked && item.file.delete()) {
									imageAdapter.data.remove(i);
								}
								imageAdapter.notifyDataSetChanged();
							}
						} else {
							for (int i = recordAdapter.getCount() - 1; i >= 0; i--) {
								ListItem item = recordAdapter.getItem(i);
								if (item.isChecked && item.file.delete()) {
									recordAdapter.data.remove(i);
								}
								recordAdapter.notifyDataSetChanged();
							}
						}
						// Recomputes the buttons after the list shrinks, for example disabling
						// both once a tab has no entries left.
						buttonCheck();
						dialog.dismiss();

					}
				});
				Button b2 = (Button) dialog.findViewById(R.id.button2);
				b2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});
				dialog.show();

			}
		});
		clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(FileActivity.this,
						R.style.dialog);
				dialog.setContentView(R.layout.confirmdialog);
				TextView tv = (TextView) dialog.findViewById(R.id.textView1);
				tv.setText(FileActivity.this.getResources().getString(
						R.string.clearConfirm));
				Button b1 = (Button) dialog.findViewById(R.id.button1);
				b1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Clear deletes every file on the current tab, checked or not; an entry
						// leaves the list once its file is gone.
						if (tabHost.getCurrentTab() == 1) {
							for (int i = imageAdapter.getCount() - 1; i >= 0; i--) {
								ListItem item = imageAdapter.getItem(i);

								if (item.file.delete())
									imageAdapter.data.remove(i);
								imageAdapter.notifyDataSetChanged();
							}
						} else {
							for (int i = recordAdapter.getCount() - 1; i >= 0; i--) {
								ListItem item = recordAdapter.getItem(i);
								if (item.file.delete())
									recordAdapter.data.remove(i);
								recordAdapter.notifyDataSetChanged();
							}
						}
						buttonCheck();
						dialog.dismiss();

					}
				});
				Button b2 = (Button) dialog.findViewById(R.id.button2);
				b2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});
				dialog.show();

			}
		});
		// The position equals the index in the sorted image list, and the path lets ImageSwitcher1
		// find the folder to list again.
		imageList.setOnItemClickListener(new OnItemClickListener() {


			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ListItem item = imageAdapter.getItem(position);
				Intent intent = new Intent();
				intent.setClass(FileActivity.this, ImageSwitcher1.class);
				intent.putExtra("pos", position);
				intent.putExtra("path", item.file.getAbsolutePath());
				FileActivity.this.startActivity(intent);
			}

		});
		recordList.setOnItemClickListener(new OnItemClickListener() {

			
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ListItem item = recordAdapter.getItem(position);
				// The file URI with the fixed video/mp4 type lets the system choose an app that
				// plays the recording; if no app handles it, startActivity throws
				// ActivityNotFoundException.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("file://" + item.file.getAbsolutePath());
				intent.setDataAndType(uri, "video/mp4");
				FileActivity.this.startActivity(intent);
			}

		});
		// Switching tabs checks both buttons again against the list now on screen.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				buttonCheck();
			}
		});
		// Sets the starting button state before any tab change or check event has happened.
		buttonCheck();
	}

	/**
	 * Enables Clear when the current tab's list has any entry and Delete when at least one entry
	 * is checked, and greys the text of a disabled button; tab 0 reads the record adapter and any
	 * other tab reads the image adapter.
	 */
	private void buttonCheck() {
		if (tabHost.getCurrentTab() == 0) {
			if (recordAdapter.isEmpty()) {
				clear.setEnabled(false);
				clear.setTextColor(Color.GRAY);
			} else {
				clear.setEnabled(true);
				clear.setTextColor(Color.WHITE);
			}
			if (!recordAdapter.isChecked()) {
				delete.setEnabled(false);
				delete.setTextColor(Color.GRAY);
			} else {
				delete.setEnabled(true);
				delete.setTextColor(Color.WHITE);
			}
		} else {
			if (imageAdapter.isEmpty()) {
				clear.setEnabled(false);
				clear.setTextColor(Color.GRAY);
			} else {
				clear.setEnabled(true);
				clear.setTextColor(Color.WHITE);
			}
			if (!imageAdapter.isChecked()) {
				delete.setEnabled(false);
				delete.setTextColor(Color.GRAY);
			} else {
				delete.setEnabled(true);
				delete.setTextColor(Color.WHITE);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Wraps the ListItem list of one tab. The delete handlers remove entries from data directly
	 * and then call notifyDataSetChanged so the ListView redraws.
	 */
	class MyAdapter extends BaseAdapter {
		private List<ListItem> data;
		private final Context con;
		private int type;
		private final ListView listView;
		int checkCount=0;
		public MyAdapter(ListView list, List<ListItem> data, int type) {
			this.con = list.getContext();
			this.listView = list;
			this.data = data;
			this.type = type;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		
		
		@Override
		public int getCount() {
			// A null list counts as empty, so the delete loops and isEmpty both see zero entries.
			return data != null ? data.size() : 0;
		}

		@Override
		public ListItem getItem(int position) {
			return data != null ? data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handlers use the position instead, so this does
			// not affect them.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ListItem item = getItem(position);
			RelativeLayout layout;
			if (convertView == null) {
				layout = (RelativeLayout) LayoutInflater.from(con).inflate(
						R.layout.listitem, parent, false);
			} else {
				layout = (RelativeLayout) convertView;
			}
			TextView tv_fileName = (TextView) layout.findViewById(R.id.textView1);
			CheckBox cb = (CheckBox) layout.findViewById(R.id.checkBox1);
			// The listener is replaced on every bind before setChecked, so if binding flips a
			// recycled checkbox, the change is written into this row's item and not into the item
			// that view showed before.
			cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					item.isChecked=isChecked;
					if(isChecked)
						checkCount++;
					else checkCount--;
					buttonCheck();

				}
			});
			tv_fileName.setText(item.file.getName());
			cb.setChecked(item.isChecked);
			return layout;
		}

		public void setData(List<ListItem> data) {
			this.data = data;
		}
		/**
		 * Scans the whole list and stops at the first checked item; buttonCheck uses the result to
		 * enable Delete.
		 */
		public boolean isChecked(){
			for(int i=0;i<data.size();i++){
				if(data.get(i).isChecked){
					return true;
				}
			}
			return false;
		}

	}

}
