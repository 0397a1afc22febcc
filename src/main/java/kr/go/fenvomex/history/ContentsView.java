/*
 * Shows one exhibit's web page and acts on commands the page sends through the HybridApp bridge. A
 * command is a "type;value" string. setMessage runs it on the main thread and stores the value in
 * hData, then opens a video or image screen, starts audio through CustomHandler, asks to save the
 * exhibit, or broadcasts a position request. The save dialog's yes listener adds hData to
 * saved_contents unless it is already there, then announces the save by broadcast. The
 * MediaPlayer, its play/pause button and the audio panel are shared by the back key, buttonClick,
 * the handler and onDestroy. A one-second flag drops repeated bridge calls.
 */
package kr.go.fenvomex.history;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import kr.go.fenvomex.history.util.DatabaseHelper;
import kr.go.fenvomex.history.util.MyProgressDialog;
import kr.go.fenvomex.history.util.RecycleUtils;

public class ContentsView extends Activity {
	final Activity _activity = this;
	private static final String _tag = "ContentsView";
	private static Handler mhandler;
	/**
	 * Created on the main thread, so posting to it moves bridge work off the WebView's bridge
	 * thread.
	 */
	private final Handler handler = new Handler();
	private WebView mWebView;
	/**
	 * Holds the value from the last bridge call. The save listener and the audio handler read it
	 * later, so a newer call changes what they use.
	 */
	private String hData;
	private MyProgressDialog _mProgress;
	private DialogInterface.OnClickListener _yesListener;
	private DialogInterface.OnClickListener _noListener;
	private MediaPlayer _mp;
	private ImageButton _controlBtn;
	private SQLiteDatabase _db = null;
	private boolean flgDoubleTab = false;

	@Override
	public boolean onKeyDown(int nKeyCode, KeyEvent e) {
		// Back walks WebView history first. With none left, a playing sound is stopped, released
		// and its panel hidden while the screen stays open. Otherwise the screen finishes; a
		// paused player does not keep it open.
		switch (nKeyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			} else {
				if (_mp != null && _mp.isPlaying()) {
					_mp.pause();
					_mp.release();
					_mp = null;
					_controlBtn.setImageResource(R.drawable.btn_play);
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.audioControl);
					layout.setVisibility(View.GONE);
				} else
					this.finish();
			}
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLocale();
		setContentView(R.layout.activity_contents);
		// A player exists only after HANDLER_MEDIA_PLAYER has run.
		_mp = null;
		_db = (new DatabaseHelper(this)).getWritableDatabase();
		Log.d(_tag, "db Open");
		_controlBtn = (ImageButton) findViewById(R.id.btnControl);
		mhandler = new CustomHandler(this);

		hData = "";
		Intent intent = getIntent();

		TextView title = (TextView) findViewById(R.id.txtTitle);
		// Title is the one ContentsListView picked for the current language.
		title.setText(intent.getStringExtra("title"));

		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new AndroidBridge(), "HybridApp");
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.setWebViewClient(new MyWebViewClient());

		String url = intent.getStringExtra("url");
		if (StaticResources.isTablet(this))
			url += "&tablet=y";
		mWebView.loadUrl(url);

		// Queries for hData first and inserts only when no row comes back, so an id is never saved
		// twice this way. Saving "A1" a second time shows toast_saved_err.
		_yesListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				ContentValues cv = new ContentValues();
				Cursor constantsCursor = _db.rawQuery(
						"SELECT contents_id FROM saved_contents WHERE contents_id=?",
						hData == null ? null : new String[] { hData });
				Log.d(_tag, "Cursor Open");
				ArrayList<String> arrList = new ArrayList<String>();
				if (constantsCursor.moveToFirst()) {
					do {
						arrList.add(constantsCursor.getString(0));
					} while (constantsCursor.moveToNext());
				}
				if (arrList.size() != 0) {
					Toast.makeText(_activity,
							getString(R.string.toast_saved_err),
							Toast.LENGTH_SHORT).show();
					constantsCursor.close();
					Log.d(_tag, "Cursor Close");
				} else {
					constantsCursor.close();
					Log.d(_tag, "Cursor Close");
					cv.put("contents_id", hData);
					// contents_id is the null-column hack, so an insert with a null hData still
					// has a column to name.
					_db.insert("saved_contents", "contents_id", cv);
					cv.clear();
					// Tells other screens that the saved list changed.
					SendBroadcast();
					Toast.makeText(_activity,
							getString(R.string.toast_saved),
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
		};

		_noListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				return;
			}
		};
	}

	protected void onDestroy() {
		super.onDestroy();
		if (_db.isOpen()) {
			_db.close();
			Log.d(_tag, "db Close");
		}

		// Releases any player, paused or playing, so no sound outlives the screen.
		if (_mp != null) {
			_mp.stop();
			_mp.release();
			_mp = null;
		}
		mWebView = null;
		_yesListener = null;
		_mProgress = null;
		_noListener = null;
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
	}

	public void buttonClick(View target) {
		switch (target.getId()) {
		case R.id.btnClose:
			this.finish();
			break;
		// Toggles between play and pause and swaps the icon; it does nothing until a sound has
		// been opened.
		case R.id.btnControl:
			if (_mp != null) {
				if (_mp.isPlaying()) {
					_mp.pause();
					_controlBtn.setImageResource(R.drawable.btn_play);
				} else {
					_mp.start();
					_controlBtn.setImageResource(R.drawable.btn_pause);
				}
			}
			break;
		}
	}

	public static void ShowMessageYesNo(Context context, String szTitle,
			String szMsg,
			DialogInterface.OnClickListener mYesClickListener,
			DialogInterface.OnClickListener mNoClickListener) {
		AlertDialog.Builder alterBuilder = new AlertDialog.Builder(context);
		// Not cancelable, so only yes or no closes the dialog.
		alterBuilder.setMessage(szMsg).setCancelable(false)
				.setPositiveButton(android.R.string.yes, mYesClickListener)
				.setNegativeButton(android.R.string.no, mNoClickListener);

		AlertDialog alert = alterBuilder.create();
		alert.setTitle(szTitle);
		alert.show();
	}

	/**
	 * Sends the static_saved action with no extras.
	 */
	private void SendBroadcast() {
        Intent intent = new Intent();
        intent.setAction(getString(R.string.static_saved));
        sendBroadcast(intent);
	}

	protected void onResume() {
		super.onResume();
		setLocale();
	}

	public void setLocale() {
		// Only the exact code "es" builds a new Locale; others use the stored CURRENT_LOCALE. Runs
		// before setContentView and again on resume.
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
					// A second call within 1000 ms of the first returns here unhandled.
					if (!flgDoubleTab) {
						flgDoubleTab = true;
						mhandler.post(new Runnable() {
							public void run() {
								mhandler.sendEmptyMessageDelayed(StaticResources.HANDLER_DOUBLE_TAB, 1000L);
							}
						});
					} else
						return;

					// split drops trailing empties, so ";" gives length 0 and is ignored. "A1"
					// gives one part and goes straight to the save prompt. "image;a.png;x" uses
					// only "image" and "a.png".
					String[] arrData = arg.split(";");
					if (arrData.length == 0)
						return;
					else if (arrData.length < 2) {
						hData = arg;
						ShowMessageYesNo(_activity, "",
								getString(R.string.alert_save_chk), _yesListener, _noListener);
					} else {
						hData = arrData[1];
						// matches compares the whole type, so "Video" or "video2" falls through
						// every branch and does nothing.
						if (arrData[0].matches("video")) {
							// Pauses rather than releases, so the control button can resume the
							// sound after the video.
							if (_mp != null && _mp.isPlaying()) {
								_mp.pause();
								_controlBtn.setImageResource(R.drawable.btn_play);
							}
							Intent intent = new Intent(_activity, MediaView.class);
							intent.putExtra("uri", hData);
							startActivity(intent);
						} else if (arrData[0].matches("audio")) {
							// The dialog appears before the player is built; the handler dismisses
							// it when creation fails or preparation is reported.
							_mProgress = MyProgressDialog.show(_activity,
									"", "",
									true, true, null);
							mhandler.post(new Runnable() {
								public void run() {
									mhandler.sendEmptyMessage(StaticResources.HANDLER_MEDIA_PLAYER);
								}
							});
						} else if (arrData[0].matches("image")) {
							Intent intent = new Intent(_activity, ImgView.class);
							intent.putExtra("img", hData);
							startActivity(intent);
						} else if (arrData[0].matches("save")) {
							ShowMessageYesNo(_activity, "",
									getString(R.string.alert_save_chk), _yesListener, _noListener);
						} else if (arrData[0].matches("position")) {
							Intent intent = new Intent();
							intent.putExtra("cid", hData);
							intent.setAction(getString(R.string.static_position));
							sendBroadcast(intent);
							Log.d(_tag, "Send Broadcast Success");
							finish();
						}
					}
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	private class CustomHandler extends Handler {
		/**
		 * Used as the context for MediaPlayer.create.
		 */
		private ContentsView activity;

		public CustomHandler(ContentsView activity) {
			this.activity = activity;
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case StaticResources.HANDLER_MEDIA_PLAYER:
				// Any earlier sound is stopped and released first, so only one player exists.
				if (_mp != null) {
					_mp.stop();
					_mp.release();
					_mp = null;
					_controlBtn.setImageResource(R.drawable.btn_play);
				}
				Uri uri = Uri.parse(hData);
				_mp = MediaPlayer.create(activity, uri);
				// a sound that can't be opened gives no player, and so no prepared event
				if (_mp == null) {
					if (_mProgress != null && _mProgress.isShowing())
						_mProgress.dismiss();
					break;
				}
				// Clears _mProgress after dismissing it, so a later audio command creates a new
				// dialog.
				_mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer player) {
						if (_mProgress != null && _mProgress.isShowing()) {
							_mProgress.dismiss();
							_mProgress = null;
						}
					}
				});
				// Shows the panel, starts playback and sets the icon to pause, matching the state
				// buttonClick toggles.
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.audioControl);
				layout.setVisibility(View.VISIBLE);
				_mp.start();
				_controlBtn.setImageResource(R.drawable.btn_pause);
				break;
			case StaticResources.HANDLER_DOUBLE_TAB:
				// Reopens the bridge to the next call.
				flgDoubleTab = false;
				break;
			}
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
			// Created once and never reset, so later page starts reuse this dialog.
			if (mProgress == null) {
				mProgress = MyProgressDialog.show(_activity, "",
						"", true, true, null);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failngUrl) {
			// A load error toasts, dismisses the dialog and closes the screen.
			Toast.makeText(_activity, "Loading Error" + description,
					Toast.LENGTH_SHORT).show();
			if (mProgress != null && mProgress.isShowing())
				mProgress.dismiss();
			_activity.finish();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (mProgress != null && mProgress.isShowing())
				mProgress.dismiss();
		}
	}
}
