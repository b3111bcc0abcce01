package com.rentara.ipc.client;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * SKELETON: filled in by the alarm-push work.
 */
public class PushService extends Service {

	public static void actionStart(Context context) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
