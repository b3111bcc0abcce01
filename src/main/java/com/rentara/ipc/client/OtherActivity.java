package com.rentara.ipc.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The "other" page: the app's name, version and help text, and a back button.
 */
public class OtherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other);
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
