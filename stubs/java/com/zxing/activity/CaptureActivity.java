package com.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jalnovel.gxt.R;

/**
 * Stand-in for the barcode scanner screen: the camera is a device, so this
 * only shows the scan screen (layout camera) and closes on cancel or back.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		findViewById(R.id.btn_cancel_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
