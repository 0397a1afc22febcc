/*
 * Full-screen player for one video whose address arrives as the "uri" intent extra. onCreate sets
 * the locale and layout, then posts a message to playerHandler 100 ms later. That handler finds
 * the VideoView, attaches a MediaController, sets the completion and prepared listeners, starts
 * playback and shows a progress dialog. The dialog is dismissed once the player is prepared, and
 * the activity finishes on completion or on the back key.
 */
package kr.go.fenvomex.history;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.Locale;

import kr.go.fenvomex.history.util.MyProgressDialog;
import kr.go.fenvomex.history.util.RecycleUtils;

public class MediaView extends Activity {

	private final Activity activity = this;
	private MyProgressDialog mProgress;
	private static final String _tag = "MediaView";
	private VideoView mVideoView;

	/**
	 * Built on the main thread, so handleMessage runs there and can touch views.
	 */
	private Handler playerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Looked up here rather than in onCreate; the layout is already set by the time the
			// delayed message arrives.
			mVideoView = (VideoView) findViewById(R.id.surface_view);

			MediaController mediaController = new MediaController(activity);
			mediaController.setAnchorView(mVideoView);

			mVideoView.setVideoURI(Uri.parse((String) msg.obj));
			mVideoView.setMediaController(mediaController);

			mVideoView
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						public void onCompletion(MediaPlayer mp) {
							Log.d(_tag, "MV dismiss");
							MediaView.this.finish();
						}
					});

			mVideoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						public void onPrepared(MediaPlayer mp) {
							if (mProgress != null && mProgress.isShowing()) {
								mProgress.dismiss();
								Log.d(_tag, "MV dismiss");
								// Cleared so the onDestroy check skips a dialog that is already
								// gone.
								mProgress = null;
							}
						}
					});

			mVideoView.start();
			Log.d(_tag, "MV Start");
			// Shown after start() so it covers the wait until onPrepared dismisses it.
			mProgress = MyProgressDialog.show(activity, "", "", true, true,
					null);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back return false and are not passed to super.
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		}
		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setLocale();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLocale();
		setContentView(R.layout.activity_media);

		String url = getIntent().getStringExtra("uri");

		Message msg = new Message();
		msg.obj = url;
		// The 100 ms delay defers player setup until after onCreate has returned.
		playerHandler.sendMessageDelayed(msg, 100);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a message still pending, so setup cannot run on a finishing activity if it is
		// destroyed within 100 ms.
		playerHandler.removeCallbacksAndMessages(null);
		if (mProgress != null && mProgress.isShowing())
			mProgress.dismiss();

		if (mVideoView != null) {
			mVideoView.destroyDrawingCache();
			mVideoView = null;
			Log.d(_tag, "MV Destroy");
		}

		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
	}

	@Override
	protected void onResume() {
		super.onResume();
		setLocale();
	}

	/**
	 * Spanish builds a Locale from CURRENT_LANG_CODE; every other language uses the Locale in
	 * CURRENT_LOCALE. Reapplied on create, resume and configuration change.
	 */
	public void setLocale() {

		// String.matches needs the whole code to match, so only exactly "es" takes this branch.
		if (StaticResources.getCURRENT_LANG_CODE().matches("es")) {
			Locale locale = new Locale(StaticResources.getCURRENT_LANG_CODE());

			Configuration config = new Configuration();
			config.locale = locale;

			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		} else {
			Configuration config = new Configuration();
			config.locale = StaticResources.getCURRENT_LOCALE();
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		}
	}
}
