/*
 * Full-screen viewer for the images in one folder, started with a path and a position. It lists
 * and sorts the folder of that path again, shows the entry at the position in an ImageSwitcher,
 * and steps to neighbouring entries with the previous and next buttons or a horizontal fling. A
 * single tap or the menu key toggles the file-name and control panels. Showing the panels, or
 * pressing a button, restarts a 3-second timer that fades them out again. refreshButton disables
 * the buttons at the ends of the list, and onDestroy stops the timer and any pending posts.
 */
package com.rentara.ipc.client;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher.ViewFactory;

import java.io.File;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class ImageSwitcher1 extends Activity implements ViewFactory {
	private File[] images;
	private int pos;
	private ImageSwitcher mSwitcher;
	private Button pre, next;
	private RelativeLayout contrlPanel;
	private LinearLayout fileNamePanel;
	/**
	 * A cancelled Timer cannot take new tasks, so resetControlPanelVisibility builds a new one
	 * each time it restarts the countdown.
	 */
	private Timer dismiss_control_panel_timer = null;
	protected TextView tv_fileName;
	/**
	 * It is created with the activity on the main thread, so anything posted to it runs on the
	 * thread where views may be changed.
	 */
	private Handler handler=new Handler();
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dismiss_control_panel_timer = new Timer();
		setContentView(R.layout.imageview);
		tv_fileName = (TextView) this.findViewById(R.id.textView1);
		contrlPanel = (RelativeLayout) this.findViewById(R.id.control_panel);
		fileNamePanel = (LinearLayout) this.findViewById(R.id.fileName_panel);
		pre = (Button) ImageSwitcher1.this.findViewById(R.id.button1);
		next = (Button) ImageSwitcher1.this.findViewById(R.id.button2);
		mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
		mSwitcher.setFactory(this);
		Intent intent = this.getIntent();
		pos = intent.getIntExtra("pos", 0);
		String path = intent.getStringExtra("path");
		File f = new File(path);
		// folder that contains the selected image
		File p = new File(path.substring(0, path.lastIndexOf(f.getName())));
		images = p.listFiles();
		// same order as the list the position came from
		if (images != null) {
			Arrays.sort(images);
		}

		// pos indexes this sorted listing and not the caller's list, so it points at the chosen
		// file only while the folder still holds the same entries.
		mSwitcher.setImageDrawable(Drawable.createFromPath(images[pos]
				.getAbsolutePath()));
		tv_fileName.setText(images[pos].getName());
		mSwitcher.setOnTouchListener(new View.OnTouchListener() {

			
			// Returning true consumes every touch so the detector receives the whole gesture, from
			// the first down event through the fling or the tap.
			public boolean onTouch(View v, MotionEvent event) {
				gd.onTouchEvent(event);
				return true;
			}
		});
		pre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetControlPanelVisibility();
				// The animations are set before the image changes so the new image slides in from
				// the side that matches the direction; they are set even when pos cannot move.
				mSwitcher.setInAnimation(AnimationUtils.loadAnimation(
						ImageSwitcher1.this, R.anim.push_right_in));
				mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
						ImageSwitcher1.this, R.anim.push_right_out));
				// Stops at index 0, and refreshButton then disables this button there.
				if (pos > 0) {
					pos--;
					mSwitcher.setImageDrawable(Drawable
							.createFromPath(images[pos].getAbsolutePath()));
					tv_fileName.setText(images[pos].getName());
				}
				refreshButton();
			}
		});
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetControlPanelVisibility();
				mSwitcher.setInAnimation(AnimationUtils.loadAnimation(
						ImageSwitcher1.this, R.anim.push_left_in));
				mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
						ImageSwitcher1.this, R.anim.push_left_out));
				// Stops at the last index, and refreshButton then disables this button there.
				if (pos < images.length - 1) {
					pos++;
					mSwitcher.setImageDrawable(Drawable
							.createFromPath(images[pos].getAbsolutePath()));
					tv_fileName.setText(images[pos].getName());
				}
				refreshButton();
			}
		});
		refreshButton();
	}

	/**
	 * Only taps and flings act here; the other callbacks just log the event.
	 */
	GestureDetector gd = new GestureDetector(new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			Log.i("GestureDetector", "onDown");
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Log.i("GestureDetector", "onShowPress");

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.i("GestureDetector", "onSingleTapUp");
			// Showing the panels cancels the old timer and starts a new 3-second countdown through
			// resetControlPanelVisibility. Hiding them only cancels the timer, so no pending fade
			// runs on panels that are already hidden.
			if (fileNamePanel.getVisibility() != View.VISIBLE) {
				if (dismiss_control_panel_timer != null)
					dismiss_control_panel_timer.cancel();
				fileNamePanel.setVisibility(View.VISIBLE);
				contrlPanel.setVisibility(View.VISIBLE);
				AlphaAnimation animation = new AlphaAnimation(0, 1);
				animation.setDuration(500);
				fileNamePanel.startAnimation(animation);
				contrlPanel.startAnimation(animation);

				resetControlPanelVisibility();
			} else {
				if (dismiss_control_panel_timer != null)
					dismiss_control_panel_timer.cancel();
				AlphaAnimation animation = new AlphaAnimation(1, 0);
				animation.setDuration(500);
				fileNamePanel.startAnimation(animation);
				contrlPanel.startAnimation(animation);
				fileNamePanel.setVisibility(View.INVISIBLE);
				contrlPanel.setVisibility(View.INVISIBLE);
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			Log.i("GestureDetector", "onScroll");

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Log.i("GestureDetector", "onLongPress");

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Log.i("GestureDetector", "onFling");
			// A horizontal speed above 1000 pixels per second to the right goes back and one below
			// -1000 goes forward; slower flings do nothing. performClick runs the button
			// listeners, so their bounds checks and timer restart apply here too.
			if (velocityX > 1000) {
				Log.i("onFling", "right");
				pre.performClick();
			} else if (velocityX < -1000) {
				Log.i("onFling", "left");
				next.performClick();
			}
			return false;
		}
	});

	/**
	 * With a single image both buttons end up disabled, since pos is both 0 and the last index.
	 */
	protected void refreshButton() {
		if (pos == 0) {
			pre.setEnabled(false);
		} else {
			pre.setEnabled(true);
		}
		if (pos == images.length - 1) {
			next.setEnabled(false);
		} else {
			next.setEnabled(true);
		}
	}
	
	/**
	 * Does nothing when the timer is null. Otherwise it drops the old countdown and schedules a
	 * new fade 3000 ms from now, so each tap or button press pushes the hide back.
	 */
	protected void resetControlPanelVisibility() {
		if (dismiss_control_panel_timer != null) {
			dismiss_control_panel_timer.cancel();
			dismiss_control_panel_timer = null;
			dismiss_control_panel_timer = new Timer();

			TimerTask dismiss_control_panel_task = new TimerTask() {

				@Override
				public void run() {
					// A TimerTask runs on the timer's own thread, so the fade and visibility
					// change are posted to the main-thread handler.
					handler.post(new Runnable(){

						@Override
						public void run() {
							AlphaAnimation animation = new AlphaAnimation(1, 0);
							animation.setDuration(500);
							fileNamePanel.startAnimation(animation);
							contrlPanel.startAnimation(animation);
						contrlPanel.setVisibility(View.INVISIBLE);
						fileNamePanel.setVisibility(View.INVISIBLE);
					
						}
						
					});
					
				}

			};
			dismiss_control_panel_timer
					.schedule(dismiss_control_panel_task, 3000);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dismiss_control_panel_timer != null)
			dismiss_control_panel_timer.cancel();
		// Removes any fade that was posted but has not yet run, so none touches the views after
		// the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the panels in the same way as a single tap, and the event still
		// goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (fileNamePanel.getVisibility() != View.VISIBLE) {
				if (dismiss_control_panel_timer != null)
					dismiss_control_panel_timer.cancel();
				fileNamePanel.setVisibility(View.VISIBLE);
				contrlPanel.setVisibility(View.VISIBLE);
				AlphaAnimation animation = new AlphaAnimation(0, 1);
				animation.setDuration(500);
				fileNamePanel.startAnimation(animation);
				contrlPanel.startAnimation(animation);

				resetControlPanelVisibility();
			} else {
				if (dismiss_control_panel_timer != null)
					dismiss_control_panel_timer.cancel();
				AlphaAnimation animation = new AlphaAnimation(1, 0);
				animation.setDuration(500);
				fileNamePanel.startAnimation(animation);
				contrlPanel.startAnimation(animation);
				fileNamePanel.setVisibility(View.INVISIBLE);
				contrlPanel.setVisibility(View.INVISIBLE);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * ImageSwitcher calls this when its factory is set, to build the views it alternates between;
	 * each one fills the switcher on a black background and scales the image to fit.
	 */
	public View makeView() {
		ImageView i = new ImageView(this);
		i.setBackgroundColor(Color.BLACK);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new ImageSwitcher.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		return i;
	}

}
