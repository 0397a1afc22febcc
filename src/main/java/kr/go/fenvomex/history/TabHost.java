/*
 * Hosts the app's four-tab screen and routes QR scans to exhibit pages. onCreate applies the
 * locale, opens the local database, builds tabs 0–2 as activities and tab 3 as a trigger that
 * launches the bundled scanner and then snaps back to the previous tab. onActivityResult parses
 * the scan and queries the exhibit table on the shared _db to build a contents URL, which it hands
 * to ContentsListView or ContentsView. An orientation-sensor listener, registered in onResume and
 * removed in onPause, pins portrait except on the first tab while a map is active. A broadcast
 * receiver jumps back to tab 0.
 */
package kr.go.fenvomex.history;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TabWidget;
import android.widget.Toast;

import java.util.Locale;

import kr.go.fenvomex.history.util.DatabaseHelper;
import kr.go.fenvomex.history.util.RecycleUtils;

public class TabHost extends TabActivity {
	private final static String _tag = "TabHost";
	/**
	 * True only during the two-second window after a first back press; the next press in that
	 * window finishes the activity.
	 */
	private boolean _mFlag = false;
	private android.widget.TabHost _tabHost;
	private Context _con;
	private CustomHandler _mHandler;
	private TabWidget _tabWidget;
	/**
	 * Index of the last tab the user actually stayed on, never 3, so selecting the QR tab can
	 * return here.
	 */
	private int _currentTab;
	/**
	 * Must match the request code checked in onActivityResult, or scan results are ignored.
	 */
	private final int ACTIVITY_REQUEST_CODE_QRCODE = 1;
	/**
	 * Opened in onCreate and closed in onDestroy, so it is only queried while the activity exists.
	 */
	private SQLiteDatabase _db = null;
	private SensorManager sm;
	private Sensor oriSensor;
	private SensorEventListener oriL;

	// 뒤로가기 버튼 눌렀을 때의 작업
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!_mFlag) {
				Toast.makeText(this, getString(R.string.back_finish),
						Toast.LENGTH_SHORT).show();
				_mFlag = true;
				// The delayed HANDLER_BACK message clears _mFlag after 2000 ms, so pressing back
				// at t=0 and again at t=1.5 s exits, while a second press at t=3 s shows the toast
				// again.
				_mHandler.post(new Runnable() {
					@Override
					public void run() {
						_mHandler.sendEmptyMessageDelayed(StaticResources.HANDLER_BACK, 2000);
					}
				});
				return false;
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private class CustomHandler extends Handler {
		public CustomHandler(TabHost activity) {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case StaticResources.HANDLER_BACK:
				// HANDLER_BACK closes the back-press window, so the next back press shows the toast
				// again.
				_mFlag = false;
				break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Reapplies the chosen app locale, since a configuration change can reset resources to the
		// system locale.
		setLocale();

		// 스크린 정보 확인
		WindowManager wm = getWindowManager();
		wm.getDefaultDisplay().getWidth();
		if (StaticResources.isTablet(_con)) {
			wm.getDefaultDisplay().getOrientation(); // tablet
		} else {
			wm.getDefaultDisplay().getOrientation(); // phone
		}

	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so the inflated layout and tab labels use the app locale.
		setLocale();
		setContentView(R.layout.activity_tabhost);

		// create the db helper
		DatabaseHelper dbHelper = new DatabaseHelper(this);

		// open the db (create table if necessary)
		_db = dbHelper.getWritableDatabase();
		Log.d(_tag, "db Open");

		_con = this;

		// set the tabHost
		_tabHost = getTabHost();

		_tabWidget = (TabWidget) findViewById(android.R.id.tabs);

		// TAB1
		_tabHost.addTab(_tabHost
				.newTabSpec("tab1")
				.setIndicator(getString(R.string.str_tab01),
						getResources().getDrawable(R.drawable.icon_tab_1))
				.setContent(new Intent(this, Tab01.class)));

		// TAB2
		_tabHost.addTab(_tabHost
				.newTabSpec("tab2")
				.setIndicator(getString(R.string.str_tab02),
						getResources().getDrawable(R.drawable.icon_tab_2))
				.setContent(new Intent(this, Tab02.class)));

		// TAB3
		_tabHost.addTab(_tabHost
				.newTabSpec("tab3")
				.setIndicator(getString(R.string.str_tab03),
						getResources().getDrawable(R.drawable.icon_tab_3))
				.setContent(new Intent(this, Tab03.class)));

		// TAB4
		_tabHost.addTab(_tabHost
				.newTabSpec("tab4")
				.setIndicator(getString(R.string.str_tab04),
						getResources().getDrawable(R.drawable.icon_tab_4))
				.setContent(R.id.qrView));

		// Starts at the first tab, which TabHost selects by default.
		_currentTab = 0;

		_tabHost.setOnTabChangedListener(new android.widget.TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				// QR 탭은 스캐너만 띄우고 이전 탭으로 되돌림
				if (_tabHost.getCurrentTab() == 3) {
					_tabHost.setCurrentTab(_currentTab);
					doExecuteQRCodeReader();
				} else {
					_currentTab = _tabHost.getCurrentTab();
				}
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 태블릿에서는 탭 높이를 고정
		if (StaticResources.isTablet(_con)) {
			// Indicator children 0–3 correspond to the four tabs added above; each gets a fixed
			// 100-pixel height.
			_tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = 100;
			_tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = 100;
			_tabHost.getTabWidget().getChildAt(2).getLayoutParams().height = 100;
			_tabHost.getTabWidget().getChildAt(3).getLayoutParams().height = 100;
		}

		// Created after the tabs and before any key event can reach onKeyDown, which posts to it.
		_mHandler = new CustomHandler(this);

		// 브로드캐스트수신자(첫 번째 탭으로 이동)
		IntentFilter filter = new IntentFilter();
		filter.addAction(getString(R.string.static_position));
		// Unregistered in onDestroy. The action string comes from resources, so senders must use
		// the same value.
		registerReceiver(bReceiver, filter);

		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		oriSensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		// Only created here. onResume attaches it, so sensor events arrive only while the activity
		// is in the foreground.
		oriL = new oriListener();

	}

	@Override
	public void onResume() {
		super.onResume();
		sm.registerListener(oriL, oriSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sm.unregisterListener(oriL);
	}

	// 브로드캐스트수신자(첫 번째 탭으로 이동)
	BroadcastReceiver bReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			_tabHost.setCurrentTab(0);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bReceiver);
		Log.d(_tag, "unregisterReceiver()...");
		
		// Also unregistered here, in case onPause did not already detach it.
		sm.unregisterListener(oriL);
		
		if(_db.isOpen()) {
			_db.close();
			Log.d(_tag, "db Close");
		}
		_db = null;
		_tabHost = null;
		// Runs last, after the fields are cleared, to release the view tree's resources.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK
				&& requestCode == ACTIVITY_REQUEST_CODE_QRCODE) {
			// The scan is expected as three ';'-separated fields. "history;0;12" means a list
			// lookup by spot_id 12; "history;A01;x" means a view lookup by exhibit _id A01.
			String temp = data.getStringExtra("SCAN_RESULT");
			String[] arrQRCode = temp.split(";");
			// Any other field count, including a string with no ';', is reported as an invalid QR
			// code.
			if (arrQRCode.length != 3)
				Toast.makeText(_con, getString(R.string.err_qr_check),
						Toast.LENGTH_SHORT).show();
			else {
				if (arrQRCode[0].matches("history")) {
					if (arrQRCode[1].matches("0")) {
						// In spot mode the third field is matched against spot_id, and only the
						// last matching row is used to build the list URL.
						Cursor constantsCursor = _db.rawQuery(
								"SELECT *  FROM exhibit WHERE spot_id=?",
								new String[] { arrQRCode[2] });
						Log.d(_tag, "Cursor Open");

						// An empty result shows the error toast. moveToLast then fails, so only
						// the cursor is closed.
						if (constantsCursor.getCount() == 0) {
							Toast.makeText(_con,
									getString(R.string.toast_exhibt_err),
									Toast.LENGTH_SHORT).show();
						}

						if (constantsCursor.moveToLast()) {
							// Columns 2–5 are lcate, mcate, scate and fcate, in the order the
							// exhibit table declares them.
							String url = getString(R.string.contents_url)
									+ "?menuType=product&mode=list2&lcate="
									+ constantsCursor.getString(2) + "&mcate="
									+ constantsCursor.getString(3) + "&scate="
									+ constantsCursor.getString(4) + "&fcate="
									+ constantsCursor.getString(5) + "&qr=y";

							constantsCursor.close();
							Log.d(_tag, "Cursor Close");

							final Intent intent = new Intent(_con,
									ContentsListView.class);
							intent.putExtra("url", url);
							startActivity(intent);
						} else
							constantsCursor.close();
					} else {
						Log.d(_tag, "QR Reader: " + temp);
						String url = "";
						String title = "";
						String language = getResources().getConfiguration().locale
								.getISO3Language();
						Cursor constantsCursor = _db
								.rawQuery(
										"SELECT *  FROM exhibit WHERE _id=?",
										new String[] { arrQRCode[1] });
						Log.d(_tag, "Cursor Open");
						// moveToNext only tests that at least one row exists; moveToFirst below
						// rewinds before reading.
						if(!constantsCursor.moveToNext())
						{
							Toast.makeText(_con, getString(R.string.toast_exhibt_err),
									Toast.LENGTH_SHORT).show();
							constantsCursor.close();
						} else {

							if (constantsCursor.moveToFirst()) {
								// When several rows share the _id, each pass overwrites url and
								// title, so the last row wins.
								do {
									url = getString(R.string.contents_url)
											+ "?menuType=product&mode=view&lcate="
											+ constantsCursor.getString(2)
											+ "&mcate="
											+ constantsCursor.getString(3)
											+ "&scate="
											+ constantsCursor.getString(4)
											+ "&fcate="
											+ constantsCursor.getString(5)
											+ "&prodCode="
											+ constantsCursor.getString(0);

									// Maps the ISO3 language to title columns 6–11 (kr, us, cn,
									// jp, fr, es). Any other language leaves title empty.
									if (language.matches("kor")) {
										title = constantsCursor.getString(6);
									} else if (language.matches("eng")) {
										title = constantsCursor.getString(7);
									} else if (language.matches("zho")) {
										title = constantsCursor.getString(8);
									} else if (language.matches("jpn")) {
										title = constantsCursor.getString(9);
									} else if (language.matches("fra")) {
										title = constantsCursor.getString(10);
									} else if (language.matches("spa")) {
										title = constantsCursor.getString(11);
									}

								} while (constantsCursor.moveToNext());
							}

							constantsCursor.close();
							Log.d(_tag, "Cursor Close");
							final Intent intent = new Intent(_con,
									ContentsView.class);
							intent.putExtra("url", url);
							intent.putExtra("title", title);
							startActivity(intent);
						}
					}
				} else {
					Toast.makeText(_con, getString(R.string.err_qr_check),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void doExecuteQRCodeReader() {
		// Class names are set explicitly, so the intent goes to the scanner inside this package,
		// and only QR codes are decoded.
		Intent intent = new Intent("com.zxing.SCAN");
		// 앱에 포함된 스캐너 액티비티를 지정
		intent.setClassName("kr.go.fenvomex.history",
				"com.google.zxing.client.android.CaptureActivity");
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");

		startActivityForResult(intent, ACTIVITY_REQUEST_CODE_QRCODE);
	}
	
	public void setLocale() 
	{
		// Spanish builds a Locale from CURRENT_LANG_CODE; every other language uses the Locale
		// held in CURRENT_LOCALE.
		if(StaticResources.getCURRENT_LANG_CODE().matches("es"))
		{
			Locale locale = new Locale(StaticResources.getCURRENT_LANG_CODE());
			
			Configuration config = new Configuration();
			config.locale = locale;
			
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		else
		{
			Configuration config = new Configuration();
			config.locale = StaticResources.getCURRENT_LOCALE();
			
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
	}

	private class oriListener implements  SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Re-evaluated on every sensor event, so leaving the map or switching tabs restores
			// portrait on the next reading.
			if(_currentTab == 0 && StaticResources.getCURRENT_MAP() != 0)
			{
				// 지도 화면에서는 센서에 따라 화면 방향을 바꿈
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			else
			{
				// function 간을 이동 할 때, 화면의 방향을 세로로 고정!
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}
}
