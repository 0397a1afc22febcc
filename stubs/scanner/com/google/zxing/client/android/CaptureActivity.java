/*
 * Stand-in for the camera QR scanner, which is a device and is not rebuilt here. It is started
 * the way the app starts the real one and answers the same way: the visitor types the text that
 * the camera would decode, and OK returns it as RESULT_OK in the extra "SCAN_RESULT". Back
 * returns RESULT_CANCELED. Its views are built in code, so it needs no resources.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
	private EditText _code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_code = new EditText(this);
		_code.setHint("QR code text");

		Button ok = new Button(this);
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only SCAN_RESULT is put here; zxing's real scanner also returns the format, as
				// SCAN_RESULT_FORMAT, and other extras.
				setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", _code.getText().toString()));
				finish();
			}
		});

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(_code);
		layout.addView(ok);
		setContentView(layout);
	}
}
