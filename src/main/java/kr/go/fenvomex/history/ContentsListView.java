/*
 * Shows a web list of exhibits in a WebView and turns a page's call to the HybridApp bridge into a
 * detail screen. onCreate opens the database, wires the bridge and the WebViewClient, loads the
 * url extra and registers a receiver that closes this screen. The bridge's setMessage runs on the
 * main handler. It looks up the exhibit row, builds a detail url and a title in the current
 * language, and starts ContentsView. A flag set there and cleared one second later through
 * CustomHandler drops repeated calls. onDestroy undoes the receiver, the database and the views.
 */
package kr.go.fenvomex.history;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Locale;

import kr.go.fenvomex.history.util.DatabaseHelper;
import kr.go.fenvomex.history.util.MyProgressDialog;
import kr.go.fenvomex.history.util.RecycleUtils;

public class ContentsListView extends Activity {
	final Activity activity = this;
	private static final String _tag = "ListView";
	private static Handler mhandler;
	private static final Handler handler = new Handler();
	private WebView mWebView;
	private SQLiteDatabase _db = null;
	private boolean flgDoubleTab = false;

	/**
	 * Closes this list when the action registered in onCreate arrives; ContentsView sends that
	 * action for its "position" command, so both screens close together.
	 */
	BroadcastReceiver bReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int nKeyCode, KeyEvent e) {
		// Back steps through WebView history first and only finishes when there is none; the false
		// return lets the system handle the key as well.
		switch (nKeyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			} else {
				this.finish();
			}
			return false;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLocale();
		setContentView(R.layout.activity_contents_list);
		// Kept open for the activity's whole life because bridge calls query it at any time;
		// onDestroy closes it.
		_db = (new DatabaseHelper(this)).getWritableDatabase();
		Log.d(_tag, "db Open");
		// Static and replaced on every onCreate; the bridge schedules the double-tap reset through
		// it.
		mhandler = new CustomHandler(this);

		Intent intent = getIntent();
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Page script reaches AndroidBridge.setMessage under the name "HybridApp".
		mWebView.addJavascriptInterface(new AndroidBridge(), "HybridApp");
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		String url = intent.getStringExtra("url");
		// Appends with "&", so the url extra is expected to already carry a query string.
		if (StaticResources.isTablet(this))
			url += "&tablet=y";
		mWebView.loadUrl(url);
		IntentFilter filter = new IntentFilter();
		filter.addAction(getString(R.string.static_position));
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(bReceiver, filter);
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bReceiver);
		Log.d(_tag, "unregisterReceiver()...");

		if (_db.isOpen()) {
			_db.close();
			Log.d(_tag, "db Close");
		}
		mWebView = null;
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
	}

	public void buttonClick(View target) {
		switch (target.getId()) {
		case R.id.btnClose:
			this.finish();
			break;
		}
	}

	protected void onResume() {
		super.onResume();
		setLocale();
	}

	public void setLocale() {
		// matches is a whole-string regex, so only the exact code "es" builds a fresh Locale;
		// every other code uses the stored CURRENT_LOCALE. Running before setContentView lets the
		// layout load in that language.
		if (StaticResources.getCURRENT_LANG_CODE().matches("es")) {
			Locale myLocale = new Locale(StaticResources.getCURRENT_LANG_CODE());
			Configuration config = new Configuration();
			config.locale = myLocale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		} else {
			Configuration config = new Configuration();
			config.locale = StaticResources.getCURRENT_LOCALE();
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		}
	}

	private class AndroidBridge {
		public void setMessage(final String arg) {
			handler.post(new Runnable() {
				public void run() {
					Log.d(_tag, "HybridApp" + "setMessage" + "(" + arg + ")");
					// The first call sets the flag, and a message sent 1000 ms later clears it.
					// Taps at 0 ms and 400 ms therefore open one detail screen, and a tap at 1200
					// ms opens another.
					if (!flgDoubleTab) {
						flgDoubleTab = true;
						mhandler.post(new Runnable() {
							public void run() {
								mhandler.sendEmptyMessageDelayed(StaticResources.HANDLER_DOUBLE_TAB, 1000L);
							}
						});
						String url = "";
						String title = "";
						String language = getResources()
								.getConfiguration().locale.getISO3Language();

						// arg is the exhibit's _id; a null arg passes no selection arguments.
						Cursor constantsCursor = _db.rawQuery(
								"SELECT *  FROM exhibit WHERE _id=?",
								arg == null ? null : new String[] { arg });
						Log.d(_tag, "Cursor Open");
						// With several matching rows the last one wins. With none, url and title
						// stay "" and ContentsView still starts.
						if (constantsCursor.moveToFirst()) {
							do {
								// Columns are read by position: 0 is the product code and 2–5 the
								// category codes. A row ("A1", _, "01", "02", "03", "04") gives
								// ...lcate=01&mcate=02&scate=03&fcate=04&prodCode=A1.
								url = getString(R.string.contents_url) + "?menuType=product&mode=view&lcate="
										+ constantsCursor.getString(2) + "&mcate="
										+ constantsCursor.getString(3) + "&scate="
										+ constantsCursor.getString(4) + "&fcate="
										+ constantsCursor.getString(5) + "&prodCode="
										+ constantsCursor.getString(0);
								// The ISO3 language picks one of title columns 6–11; any other
								// language leaves the title empty.
								if (language.matches("kor"))
									title = constantsCursor.getString(6);
								else if (language.matches("eng"))
									title = constantsCursor.getString(7);
								else if (language.matches("zho"))
									title = constantsCursor.getString(8);
								else if (language.matches("jpn"))
									title = constantsCursor.getString(9);
								else if (language.matches("fra"))
									title = constantsCursor.getString(10);
								else if (language.matches("spa"))
									title = constantsCursor.getString(11);
							} while (constantsCursor.moveToNext());
						}
						constantsCursor.close();
						Log.d(_tag, "Cursor Close");
						Intent intent = new Intent(activity, ContentsView.class);
						intent.putExtra("url", url);
						intent.putExtra("title", title);
						startActivity(intent);
					}
				}
			});
		}
	}

	private class MyWebViewClient extends WebViewClient {
		MyProgressDialog mProgress;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String[] arrData = url.split("://");
			if (arrData.length > 0 && arrData[0].matches("jscall")) {

			} else
				view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Created only once and never reset to null, so later page starts reuse the same
			// dialog.
			if (mProgress == null) {
				mProgress = MyProgressDialog.show(activity, "",
						"", true, true, null);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failngUrl) {
			// A load error toasts, dismisses the dialog and closes the screen.
			Toast.makeText(activity, "Loading Error" + description,
					Toast.LENGTH_SHORT).show();
			if (mProgress != null && mProgress.isShowing())
				mProgress.dismiss();
			activity.finish();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (mProgress != null && mProgress.isShowing())
				mProgress.dismiss();
		}
	}

	@SuppressLint("HandlerLeak")
	private class CustomHandler extends Handler {
		/**
		 * The argument is ignored; the inner class reaches the activity's fields directly.
		 */
		public CustomHandler(ContentsListView activity) {

		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reopens the bridge to the next call.
			case StaticResources.HANDLER_DOUBLE_TAB:
				flgDoubleTab = false;
				break;
			}
		}
	}
}
