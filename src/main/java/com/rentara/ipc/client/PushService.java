/*
 * Runs one worker thread, started by the first start command, that loops in keepConnected. Each
 * pass opens a GET for the URL-encoded push id, turns every streamed line into notifyAlarm, and
 * after any end or failure waits RECONNECT_PAUSE and connects again until stopped. onDestroy sets
 * stopped, aborts the request in flight through current and interrupts the worker, which ends a
 * blocked read or sleep. Each alarm takes the next notification id from a counter in Config, and
 * that id is also the PendingIntent request code.
 */
package com.rentara.ipc.client;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.video.h264.GlobalUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Keeps a connection to the push server for this phone's push id and posts a notification for
 * each alarm. The server streams one line per alarm, "channel|device name"; the device name is
 * the last field, so it may hold '|'.
 */
public class PushService extends Service {
	/**
	 * %s receives the URL-encoded push id.
	 */
	static final String ALARM_URL = "http://push.example/alarm?id=%s";
	static final String CHANNEL_ID = "alarm";
	/** Pause before connecting again after the connection dropped. */
	static final long RECONNECT_PAUSE = 5000;
	/**
	 * Wait 100 ms, vibrate 250, wait 100, vibrate 500; used by the channel on API 26+ and by the
	 * builder below it.
	 */
	static final long[] VIBRATE = new long[] { 100, 250, 100, 500 };

	/**
	 * volatile because onDestroy writes these on the main thread while the worker reads them.
	 */
	private volatile boolean stopped = false;
	private volatile HttpGet current = null;
	private Thread worker = null;

	public static void actionStart(Context context) {
		context.startService(new Intent(context, PushService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Later start commands reuse the running worker rather than opening a second connection.
		if (worker == null) {
			worker = new Thread(new Runnable() {
				public void run() {
					keepConnected();
				}
			});
			worker.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopped = true;
		// A local copy keeps the field from changing between the null check and abort.
		HttpGet get = current;
		if (get != null) {
			get.abort();
		}
		if (worker != null) {
			worker.interrupt();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void keepConnected() {
		// For example, phone id 42 gives "ipcclient/42", sent as "ipcclient%2F42" because
		// URLEncoder encodes the slash.
		String pushId = GlobalUtil.push_IDPrefix + "/" + new Config(this).getPhoneID();
		while (!stopped) {
			try {
				// Stored in current before execute, so onDestroy can abort this request.
				current = new HttpGet(String.format(ALARM_URL, URLEncoder.encode(pushId, "UTF-8")));
				// Checked again after publishing current: if onDestroy ran just before the
				// assignment, it aborted nothing, so the loop quits here.
				if (stopped) {
					break;
				}
				HttpEntity entity = new DefaultHttpClient().execute(current).getEntity();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						entity.getContent(), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					// Splits at the first bar, so "3|Front|Door" gives channel 3 and name
					// "Front|Door"; a line with no bar throws, which ends this connection.
					int bar = line.indexOf('|');
					notifyAlarm(line.substring(bar + 1),
							Integer.parseInt(line.substring(0, bar)));
				}
			} catch (Exception e) {
				// Any failure, network or parse, ends only this connection; the loop reconnects
				// after the pause.
				e.printStackTrace();
			}
			if (!stopped) {
				try {
					// An interrupt from onDestroy cuts the pause short, and the loop condition
					// then sees stopped.
					Thread.sleep(RECONNECT_PAUSE);
				} catch (InterruptedException e) {
					// onDestroy
				}
			}
		}
	}

	private void notifyAlarm(String deviceName, int channel) {
		Config config = new Config(this);
		// Read, add one, write back, so ids rise by one per alarm.
		int id = config.getNotificationID() + 1;
		config.setNotificationID(id);

		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("isAlarm", true);
		intent.putExtra("deviceName", deviceName);
		intent.putExtra("channel", channel);
		intent.putExtra("notificationID", id);
		// A distinct request code per alarm keeps earlier notifications' PendingIntents, and their
		// extras, from being matched and replaced.
		PendingIntent contentIntent = PendingIntent.getActivity(this, id, intent,
				PendingIntent.FLAG_IMMUTABLE);

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel ch = new NotificationChannel(CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
			ch.enableVibration(true);
			ch.setVibrationPattern(VIBRATE);
			nm.createNotificationChannel(ch);
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// For example, "Front|Door 3".
		String tickerText = deviceName + " " + channel;
		Notification notif = builder.setSmallIcon(R.drawable.icon).setTicker(tickerText)
				.setWhen(System.currentTimeMillis()).setContentTitle(getString(R.string.app_name))
				.setContentText(tickerText).setContentIntent(contentIntent)
				.setVibrate(VIBRATE).build();
		nm.notify(id, notif);
	}
}
