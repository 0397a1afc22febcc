/*
 * Displays one image: onCreate loads the URL from the "img" extra into the layout's WebView, and
 * onDestroy strips drawables and children from the window's view tree through RecycleUtils.
 */
package kr.go.fenvomex.history;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import kr.go.fenvomex.history.util.RecycleUtils;

/**
 * Shows the image at the URL passed in the "img" extra. Back closes it.
 */
public class ImgView extends Activity {
	private static final String _tag = "ImgView";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById, or no WebView is found.
		setContentView(R.layout.activity_imgview);

		String url = getIntent().getStringExtra("img");
		Log.d(_tag, "image: " + url);

		((WebView) findViewById(R.id.webView)).loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
	}
}
