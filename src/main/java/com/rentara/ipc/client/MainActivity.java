/*
 * Shows a live camera stream in an EyeVideoView and drives it from an overlay of buttons, touch
 * gestures and the menu key. The source to play is held in currentIdent. It is chosen in onCreate
 * from an alarm intent or the stored Config, replaced by onNewIntent or a device-list result, and
 * requested in onResume. onPause and stopSourceFocus stop it and end any recording. Background
 * work reports back by sending message codes to viewHandler, which updates views on the main
 * thread; on first run a worker registers the phone for push alerts, and the push service is
 * started.
 */
package com.rentara.ipc.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.video.h264.Base64;
import com.video.h264.GlobalUtil;
import com.video.h264.RC4Test;

import torneTia.com.EyeRemoteCommand;
import torneTia.com.EyeVideoView;
import torneTia.com.OWSP_StreamDataType;
import torneTia.com.OWSP_StreamType;
import torneTia.com.SourceIdent;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MainActivity extends Activity {
	/**
	 * Message codes for viewHandler's what field; only codes with a case in handleMessage cause
	 * any action there.
	 */
	final int socketcon = 0;
	final int socketSucc = 1;
	public final int socketErr = 2;
	final int socketFoce = 3;
	public final int updataMsgText = 4;
	final int updataGroup = 5;
	final int updataRecord = 6;
	public static final int userErr = 7;
	final int hasadd = 8;
	final int regsucc = 9;
	final int regfail = 10;
	final int abnoerr = 11;
	public final int stopRecording = 12;

	/**
	 * control_panel and title_Panel are always shown and hidden together, with the same 500 ms
	 * fade.
	 */
	private View control_panel;

	/**
	 * Must be non-null for resetControlPanelVisibility to schedule the auto-hide; onCreate creates
	 * the first one.
	 */
	private Timer dismiss_control_panel_timer = null;

	private Button bt_takePhoto;
	private Button bt_recording;
	private Button bt_other;
	private Button bt_deviceList;
	private Button bt_play;
	private Button bt_file;
	private EyeVideoView eyeVideoView;
	private RelativeLayout rootLayout;
	private RelativeLayout title_Panel;
	private ImageView iv_recording;
	/**
	 * Source this activity plays; onResume requests it whenever it is non-null, so whatever is set
	 * here before the activity resumes is what starts streaming.
	 */
	private SourceIdent currentIdent = null;
	EyeDeviceManager deviceMgr;

	public static String currentIP = "";
	private TextView msgText;
	private TakePhotoView tv;

	private Config config;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Stops a running remote-control move only once frames have arrived (getBitmap non-null), then
	 * after 500 ms calls setTextRun on the main thread whatever the stream state.
	 */
	protected void touchControlStop() {
		if (eyeVideoView.isRunning()) {
			if (eyeVideoView.getBitmap() != null)
				eyeVideoView.touchControlStop();
		}

		viewHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				eyeVideoView.setTextRun();
			}
		}, 500);

	}

	// 触屏事件
	GestureDetector gd = new GestureDetector(
			new GestureDetector.OnGestureListener() {

				// Toggles both panels; showing restarts the 3 s auto-hide, hiding cancels the
				// pending one so it cannot fire later.
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					Log.i("GestureDetector", "onSingleTapUp");
					if (control_panel.getVisibility() != View.VISIBLE) {
						if (dismiss_control_panel_timer != null) {
							dismiss_control_panel_timer.cancel();
						}
						AlphaAnimation a = new AlphaAnimation(0, 1);
						a.setDuration(500);

						control_panel.setVisibility(View.VISIBLE);
						control_panel.startAnimation(a);
						title_Panel.setVisibility(View.VISIBLE);
						title_Panel.startAnimation(a);
						resetControlPanelVisibility();
					} else {
						if (dismiss_control_panel_timer != null) {
							dismiss_control_panel_timer.cancel();
						}
						AlphaAnimation a = new AlphaAnimation(1, 0);
						a.setDuration(500);

						control_panel.startAnimation(a);
						title_Panel.startAnimation(a);
						control_panel.setVisibility(View.INVISIBLE);
						title_Panel.setVisibility(View.INVISIBLE);
					}
					return false;
				}

				@Override
				public void onShowPress(MotionEvent e) {
					Log.i("GestureDetector", "onShowPress");
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					return false;
				}

				// A long press acts like tapping the play button, so it stops or replays the
				// stream.
				@Override
				public void onLongPress(MotionEvent e) {
					Log.i("GestureDetector", "onLongPress");
					bt_play.performClick();
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					Log.i("GestureDetector", "onFling");
					fling(velocityX, velocityY);
					return false;
				}

				// Turns fling speed into repeated one-step pan commands: each loop pass sends at
				// most one horizontal and one vertical step and removes 400 from that axis.
				// Example: velocityX 1000, velocityY -450 gives right (x 600), up (y -50), then
				// right again (x 200), so two right steps and one up. Speeds of 400 or less on
				// both axes send nothing. Positive y is downward on screen, hence DirectDown.
				public void fling(float velocityX, float velocityY) {
					double x = velocityX;
					double y = velocityY;
					while (Math.abs(x) > 400 || Math.abs(y) > 400) {

						if (x > 400) {
							remoteControlStart(EyeRemoteCommand.DirectRight);
							touchControlStop();
							x = x - 400;
						} else if (x < -400) {
							remoteControlStart(EyeRemoteCommand.DirectLeft);
							touchControlStop();
							x = x + 400;
						}

						if (y > 400) {
							remoteControlStart(EyeRemoteCommand.DirectDown);
							touchControlStop();
							y = y - 400;
						} else if (y < -400) {
							remoteControlStart(EyeRemoteCommand.DirectUp);
							touchControlStop();
							y = y + 400;
						}
					}

					Log.i("X", velocityX + "");
					Log.i("Y", velocityY + "");

				}

				@Override
				public boolean onDown(MotionEvent e) {
					Log.i("GestureDetector", "onDown");
					return false;
				}
			});

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("MainActivity", "oncreate");
		this.setContentView(R.layout.main);
		rootLayout = (RelativeLayout) findViewById(R.id.video);
		control_panel = findViewById(R.id.control_panel);
		// Both panels start hidden until a tap or the menu key shows them.
		control_panel.setVisibility(View.INVISIBLE);
		title_Panel = (RelativeLayout) findViewById(R.id.relativeLayout01);
		title_Panel.setVisibility(View.INVISIBLE);
		bt_deviceList = (Button) findViewById(R.id.button6);
		dismiss_control_panel_timer = new Timer();
		iv_recording = (ImageView) findViewById(R.id.iv_recording);
		eyeVideoView = (EyeVideoView) findViewById(R.id.eyeVideoView1);
		eyeVideoView.setContext(this);
		msgText = (TextView) findViewById(R.id.textView1);
		config = new Config(this);

		// 获取手机id
		String mDeviceID = Settings.Secure.getString(
				getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID is stored in Config and read back in phoneInfoRes to identify this phone to
		// the push server.
		config.setPhoneID(mDeviceID);
		// Every touch on the video area goes to the gesture detector; returning true consumes
		// ACTION_DOWN, which is needed to receive the rest of the gesture.
		rootLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gd.onTouchEvent(event);
				return true;
			}
		});

		// Touches on the title bar only restart the auto-hide delay and are consumed here, so they
		// do not toggle the panels.
		title_Panel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				resetControlPanelVisibility();
				return true;
			}
		});

		// The photo preview overlay is added above the video; bringChildToFront then keeps
		// control_panel above it so the buttons stay reachable.
		tv = new TakePhotoView(this);

		rootLayout.addView(tv);

		rootLayout.bringChildToFront(control_panel);

		bt_play = (Button) findViewById(R.id.button1);
		bt_takePhoto = (Button) findViewById(R.id.button2);
		bt_recording = (Button) findViewById(R.id.button3);
		bt_file = (Button) findViewById(R.id.button4);
		bt_other = (Button) findViewById(R.id.button5);

		// Opens the device list with request code 0; a result of 110 in onActivityResult switches
		// the source.
		bt_deviceList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetControlPanelVisibility();
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, LoginActivity.class);
				MainActivity.this.startActivityForResult(intent, 0);
			}
		});

		bt_takePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetControlPanelVisibility();
				boolean exist = detectSDCard();
				if (eyeVideoView.isRunning()) {
					if (exist) {
						// Does nothing unless the stream is running. Draws the current view into a
						// bitmap of the same size, shows it in the preview overlay passing 2000 to
						// doTouchEvent, and runs saveImage on a separate thread so the UI thread
						// does not wait for it.
						Bitmap bitmap = Bitmap.createBitmap(
								eyeVideoView.getWidth(),
								eyeVideoView.getHeight(), Bitmap.Config.ARGB_8888);

						eyeVideoView.draw(new Canvas(bitmap));
						tv.setBitmaps(bitmap);
						tv.setVisibility(View.VISIBLE);
						tv.doTouchEvent(2000);
						Thread t = new Thread(new Runnable() {
							public void run() {
								eyeVideoView.saveImage();
							}
						});
						t.start();
					} else {
						Toast.makeText(MainActivity.this,
								getResources().getString(R.string.nosdcard),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		tv.setVisibility(View.INVISIBLE);
		
		
		bt_recording.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetControlPanelVisibility();
				boolean exist = detectSDCard();
				if (exist) {
					if (eyeVideoView.isRunning()) {
						if (eyeVideoView.getBitmap() != null) {
							try {

								// Toggles recording; the button and iv_recording follow the state:
								// cap_selector2 and visible while recording, cap_selector and
								// hidden otherwise. Requires mounted storage, a running stream and
								// a received frame.
								if (!eyeVideoView.isSavingVideo()) {
									eyeVideoView.saveVideoBegin();
									iv_recording.setVisibility(View.VISIBLE);
									v.setBackgroundResource(R.drawable.cap_selector2);
								} else {
									iv_recording.setVisibility(View.INVISIBLE);
									eyeVideoView.saveVideoEnd();
									v.setBackgroundResource(R.drawable.cap_selector);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					Toast.makeText(MainActivity.this,
							getResources().getString(R.string.nosdcard),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		bt_file.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetControlPanelVisibility();
				Intent intent = new Intent();
				// FileActivity receives the current source's record name under the "ident" extra.
				intent.putExtra("ident", eyeVideoView.getIndet()
						.getRecordName());
				intent.setClass(MainActivity.this, FileActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});

		bt_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetControlPanelVisibility();
				if (eyeVideoView.isRunning()) {
					Log.e("close", "video");
					// Keeps the ident read before stopSourceFocus and sets it back, so the next
					// press replays the same source through getIndet; pause_selector2 marks the
					// stopped state.
					SourceIdent m_Ident = eyeVideoView.getIndet();
					stopSourceFocus();
					eyeVideoView.setIndet(m_Ident);
					v.setBackgroundResource(R.drawable.pause_selector2);
				} else {
					Log.e("rePlay", "video");
					eyeVideoView.requestSource(eyeVideoView.getIndet(),
							OWSP_StreamType.OWSP_STREAM_MAIN,
							OWSP_StreamDataType.OWSP_MIXED_DATA, true);
					v.setBackgroundResource(R.drawable.pause_selector);
				}
			}
		});

		bt_other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				resetControlPanelVisibility();
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, OtherActivity.class);
				MainActivity.this.startActivityForResult(intent, 0);
			}
		});

		Intent intent = this.getIntent();
		// Launch from an alarm notification: the channel int is cast to byte, so values above 127
		// wrap (200 becomes -56), and the notification with the given id is cancelled.
		if (intent.getBooleanExtra("isAlarm", false)) {
			String deviceName = intent.getStringExtra("deviceName");
			int channel = intent.getIntExtra("channel", 0);
			int notificationID = intent.getIntExtra("notificationID", 0);
			SourceIdent ident = SourceIdent.createSourceIdent(deviceName,
					(byte) channel);
			ident.setRecordName(deviceName);
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(notificationID);
			currentIdent = ident;
			// Clears the alarm flag on the intent object that getIntent returned.
			intent.putExtra("isAlarm", false);
		} else {
			// Otherwise plays the stored device, registering its host, port, user and password
			// with the device manager under its record name. Integer.parseInt throws
			// NumberFormatException if the stored port is not numeric, e.g. empty. With no stored
			// device, the device list is opened instead.
			if (config.getDeviceName() != null
					&& !config.getDeviceName().equals("")) {
				// 获取设备管理的实例
				deviceMgr = EyeDeviceManager.getInstance();
				SourceIdent ident = SourceIdent.createSourceIdent(
						config.getDeviceName(), (byte) config.getVeri());
				ident.setRecordName(config.getDeviceName());
				// 创建设备信息并设置用户属性
				EyeDeviceInfo info = deviceMgr.createDeviceInfo(ident
						.getRecordName());
				info.setUser(config.getUserName());
				info.setPassword(config.getPassword());
				info.setHost(config.getIP());
				info.setPort(Integer.parseInt(config.getPort()));
				currentIdent = ident;
			} else {
				bt_deviceList.performClick();
			}

		}
		// Registration repeats on each start until a reply marks the phone registered (hasadd or
		// regsucc); the HTTP call runs off the main thread because Android disallows network work
		// there.
		if (!config.getIsPhoneReg()) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					phoneInfoRes();
				}
			});
			t.start();
		}
		// 进入推送功能
		new Thread(
		new Runnable() {
			// Started with the application context so the push service is not bound to this
			// activity instance.
			public void run() {
		PushService.actionStart(getApplicationContext());
			}
		}).start();
	}

	/**
	 * Posts a test alarm for a channel. The channel serves as both request code and notification
	 * id, so each channel gets its own PendingIntent and replaces only its own earlier
	 * notification. Tapping it reopens MainActivity with isAlarm extras, handled by onCreate or
	 * onNewIntent.
	 */
	private void testNotification(int chan) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);		
		CharSequence from = "IPCClient";
		
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.putExtra("isAlarm", true);
		intent.putExtra("deviceName", "中山");
		intent.putExtra("channel", chan);
		intent.putExtra("notificationID", chan);
		
		PendingIntent contentIntent = PendingIntent.getActivity(this, chan, intent , 0);
		
		String tickerText = "中山"+" "+chan;
		// This first Notification only supplies the when timestamp passed to the builder.
		Notification notif = new Notification(R.drawable.icon, tickerText,
				System.currentTimeMillis());

		notif = new Notification.Builder(this).setSmallIcon(R.drawable.icon).setTicker(tickerText).setWhen(notif.when).setContentTitle(from).setContentText(tickerText).setContentIntent(contentIntent).build();
		// Vibrate pattern: wait 100 ms, vibrate 250, pause 100, vibrate 500.
		notif.vibrate = new long[] { 100, 250, 100, 500 };
		
		nm.notify(chan, notif);
	}

	/**
	 * Created as a field of the activity, so it runs on the main thread; worker threads and timer
	 * tasks send codes here to touch views and Config.
	 */
	public Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;

			switch (what) {
			// Sets result 13 and offers to return to the device list or reconnect; reconnect stops
			// the stream and requests currentIdent again.
			case socketErr:
				setResult(13);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this);
				builder.setTitle(getResources().getString(R.string.IDS_ConSerFail)
						+ "," + getResources().getString(R.string.returnDeviceList));
				builder.setPositiveButton(
						getResources().getString(R.string.IDS_Btn_OK),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								bt_deviceList.performClick();
							}
						});
				builder.setNegativeButton(
						getResources().getString(R.string.reConnect),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								stopSourceFocus();
								eyeVideoView.requestSource(currentIdent,
										OWSP_StreamType.OWSP_STREAM_MAIN,
										OWSP_StreamDataType.OWSP_MIXED_DATA,
										true);

							}

						});
				builder.create().show();

				break;
			case updataMsgText:
				msgText.setText(eyeVideoView.getMsgString());
				break;
			// Same choices as socketErr but with result 12, and the title names the device stored
			// in Config.
			case userErr:
				setResult(12);

				AlertDialog.Builder builder2 = new AlertDialog.Builder(
						MainActivity.this);
				builder2.setTitle(getResources().getString(R.string.device) + " "
						+ config.getDeviceName() + " "
						+ getResources().getString(R.string.IDS_LoginInfo) + ","
						+ getResources().getString(R.string.returnDeviceList));
				builder2.setPositiveButton(
						getResources().getString(R.string.IDS_Btn_OK),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								bt_deviceList.performClick();
							}
						});
				builder2.setNegativeButton(
						getResources().getString(R.string.reConnect),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								stopSourceFocus();
								eyeVideoView.requestSource(currentIdent,
										OWSP_StreamType.OWSP_STREAM_MAIN,
										OWSP_StreamDataType.OWSP_MIXED_DATA,
										true);

							}

						});
				builder2.create().show();

				break;
			// hasadd and regsucc mark the phone registered so onCreate skips registration next
			// time; regfail clears the flag so it retries; abnoerr leaves it unchanged.
			case hasadd:
				config.setIsPhoneReg(true);
				Toast.makeText(
						MainActivity.this,
						"Push:"
								+ MainActivity.this.getResources().getString(
										R.string.hasadd), Toast.LENGTH_SHORT)
						.show();
				break;
			case regsucc:
				config.setIsPhoneReg(true);
				Toast.makeText(
						MainActivity.this,
						"Push:"
								+ MainActivity.this.getResources().getString(
										R.string.regsucc), Toast.LENGTH_SHORT)
						.show();
				break;
			case regfail:
				config.setIsPhoneReg(false);
				Toast.makeText(
						MainActivity.this,
						"Push:"
								+ MainActivity.this.getResources().getString(
										R.string.regfail), Toast.LENGTH_SHORT)
						.show();
				break;
			case abnoerr:

				Toast.makeText(
						MainActivity.this,
						"Push:"
								+ MainActivity.this.getResources().getString(
										R.string.abnoerr), Toast.LENGTH_SHORT)
						.show();
				break;
			// Resets the recording indicator and button to the not-recording look, matching the
			// stop branch of the record button.
			case stopRecording:
				iv_recording.setVisibility(View.INVISIBLE);
				bt_recording.setBackgroundResource(R.drawable.cap_selector);
				break;
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the panels the same way a single tap does, and still passes the key
		// on to super.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (control_panel.getVisibility() != View.VISIBLE) {
				if (dismiss_control_panel_timer != null) {
					dismiss_control_panel_timer.cancel();
				}
				AlphaAnimation a = new AlphaAnimation(0, 1);
				a.setDuration(500);

				control_panel.setVisibility(View.VISIBLE);
				control_panel.startAnimation(a);
				title_Panel.setVisibility(View.VISIBLE);
				title_Panel.startAnimation(a);
				resetControlPanelVisibility();
			} else {
				if (dismiss_control_panel_timer != null) {
					dismiss_control_panel_timer.cancel();
				}
				AlphaAnimation a = new AlphaAnimation(1, 0);
				a.setDuration(500);

				control_panel.startAnimation(a);
				title_Panel.startAnimation(a);
				control_panel.setVisibility(View.INVISIBLE);
				title_Panel.setVisibility(View.INVISIBLE);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Ends any recording and resets its UI before stopping the stream; every stop in this activity
	 * goes through here, so the record button does not keep its recording look after the stream
	 * stops.
	 */
	protected void stopSourceFocus() {
		if (eyeVideoView.isSavingVideo()) {
			eyeVideoView.saveVideoEnd();
			iv_recording.setVisibility(View.INVISIBLE);
			bt_recording.setBackgroundResource(R.drawable.cap_selector);
		}
		eyeVideoView.stopSource();
	}

	/**
	 * Restarts the 3 s auto-hide. The old Timer is replaced because a cancelled Timer throws
	 * IllegalStateException on schedule. The task runs on the timer's thread, so it posts the
	 * fade-out to viewHandler. Nothing is scheduled while the field is null.
	 */
	private void resetControlPanelVisibility() {
		if (dismiss_control_panel_timer != null) {
			dismiss_control_panel_timer.cancel();
			dismiss_control_panel_timer = null;
			dismiss_control_panel_timer = new Timer();
			TimerTask dismiss_control_panel_task = new TimerTask() {
				@Override
				public void run() {
					viewHandler.post(new Runnable() {
						@Override
						public void run() {
							AlphaAnimation a = new AlphaAnimation(1, 0);
							a.setDuration(500);
							control_panel.startAnimation(a);
							title_Panel.startAnimation(a);
							control_panel.setVisibility(View.INVISIBLE);
							title_Panel.setVisibility(View.INVISIBLE);
						}
					});
				}
			};
			dismiss_control_panel_timer.schedule(dismiss_control_panel_task,
					3000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the stream whenever the activity leaves the foreground, keeping the ident as
		// bt_play does; onResume restarts from currentIdent.
		SourceIdent m_Ident = eyeVideoView.getIndet();
		stopSourceFocus();
		eyeVideoView.setIndet(m_Ident);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An alarm tapped while this activity exists switches currentIdent to that device and
		// channel; a missing or empty name is ignored. onResume follows and requests the new
		// source.
		String deviceName = intent.getStringExtra("deviceName");

		if (deviceName != null && !deviceName.equals("")) {
			int channel = intent.getIntExtra("channel", 0);
			int notificationID = intent.getIntExtra("notificationID", 0);
			SourceIdent ident = SourceIdent.createSourceIdent(deviceName,
					(byte) channel);

			ident.setRecordName(deviceName);
			
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(notificationID);
			currentIdent = ident;
			intent.putExtra("isAlarm", false);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (currentIdent != null) {
			eyeVideoView.requestSource(currentIdent, OWSP_StreamType.OWSP_STREAM_MAIN,
					OWSP_StreamDataType.OWSP_MIXED_DATA, true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the whole process once the activity is destroyed, including threads started here.
		System.exit(0);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// LoginActivity and OtherActivity both use request code 0. Only result 110 acts: it
		// rebuilds the ident from the device name and channel now in Config and sets it on the
		// view. onResume, which runs after onActivityResult, then requests it, and bt_play gets
		// its playing look.
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case 110:
				stopSourceFocus();

				String ri = config.getDeviceName();
				int veri = config.getVeri();
				SourceIdent ident = SourceIdent.createSourceIdent(ri,
						(byte) veri);
				ident.setRecordName(ri);
				currentIdent = ident;
				eyeVideoView.setIndet(currentIdent);
				bt_play.setBackgroundResource(R.drawable.pause_selector);

				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	private void remoteControlStart(EyeRemoteCommand cmd) {
		// Pan commands are forwarded only while streaming with a received frame, so flings on a
		// stopped view send nothing.
		if (eyeVideoView.isRunning() && eyeVideoView.getBitmap() != null) {
			eyeVideoView.remoteControlStart(cmd);
		}
	}

	/**
	 * True only when external storage reports MEDIA_MOUNTED; otherwise it shows the nosdcard toast
	 * itself.
	 */
	private boolean detectSDCard() {
		boolean exist;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			exist = true;
		} else {
			Toast.makeText(MainActivity.this, R.string.nosdcard,
					Toast.LENGTH_SHORT).show();
			exist = false;
		}
		return exist;
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder abuilder = new AlertDialog.Builder(
				MainActivity.this);
		abuilder.setTitle(getResources().getString(R.string.exitConfirm));
		abuilder.setPositiveButton(
				getResources().getString(R.string.IDS_Sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				});
		abuilder.setNegativeButton(
				getResources().getString(R.string.cancel), null);
		abuilder.create().show();
	}

	/**
	 * Registers this phone with the push server. It builds "prefix/phoneID|3|1", RC4-encrypts it
	 * with rc4key, Base64-encodes it and sends it as query parameter c of a POST with an empty
	 * form body. Returns true only when a 200 reply with a body was read, false for other
	 * statuses, no body or an IO failure. It is called off the main thread, and results reach the
	 * UI through viewHandler.
	 */
	public boolean phoneInfoRes() {

		String uuid = config.getPhoneID();
		String phoneType = "3";
		String type = "1";

		String infoPrefix = GlobalUtil.push_IDPrefix + "/" + uuid;

		String myinfo = String.format("%s|%s|%s", infoPrefix, phoneType, type);

		String rc4key = "RC4_KEY_PLACEHOLDER";

		byte[] r = RC4Test.RC4(myinfo.getBytes(), rc4key);

		myinfo = new String(Base64.encode(r));

		String myUrl = String.format("http://push.example/pi.php?c=%s", myinfo);
		DefaultHttpClient mHttpClient = new DefaultHttpClient();

		Integer resCode1 = 0;
		HttpPost mPost = new HttpPost(myUrl);
		HttpResponse mResp;
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		try {
			mPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		} catch (UnsupportedEncodingException e4) {
			e4.printStackTrace();
		}
		try {
			mResp = mHttpClient.execute(mPost);
			resCode1 = mResp.getStatusLine().getStatusCode();

			System.out.println("res1-----resCode1:" + resCode1);

			if (resCode1 == 200) {
				HttpEntity entity = mResp.getEntity();
				if (entity != null) {
					String respText = EntityUtils.toString(entity);
					System.out.println("返回关联信息-----------" + respText);
					
					// The reply is undone in reverse order: Base64 decode, then RC4 with the same
					// key, since RC4 encryption and decryption are the same operation.
					String answer = new String(RC4Test.RC4(Base64.decode(respText.getBytes()), rc4key));
					// "-1" must be tested before "1" because indexOf("1") also matches "-1". For
					// example, "-1" gives abnoerr, "1" or "12" gives hasadd, and "2" gives
					// regsucc; a reply containing none of these digits counts as regfail.
					if (answer.indexOf("-1") != -1) {
						viewHandler.sendEmptyMessage(abnoerr);
					} else if (answer.indexOf("1") != -1) {
						viewHandler.sendEmptyMessage(hasadd);
					} else if (answer.indexOf("2") != -1) {
						viewHandler.sendEmptyMessage(regsucc);
					} else if (answer.indexOf("3") != -1) {
						viewHandler.sendEmptyMessage(regfail);
					} else {
						viewHandler.sendEmptyMessage(regfail);
					}
					return true;
				}

			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Shutting down in finally releases the client's connections on every path, including
			// the early return true.
			mHttpClient.getConnectionManager().shutdown();
		}
		return false;
	}

}
