package com.rentara.ipc.client;

import android.app.Activity;

/**
 * SKELETON: filled in by the device-list work.
 */
public class LoginActivity extends Activity {
}
