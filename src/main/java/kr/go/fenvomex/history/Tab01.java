/*
 * Shows four zone maps in a WebView and turns taps on them into exhibit screens looked up in the
 * SQLite "exhibit" table. NaviMap loads a zone page and sets its title, and MapOpen swaps the zone
 * buttons for the map view and starts a scale-polling loop on mHandler. When a page finishes
 * loading, HelloWebViewClient either asks the page to locate _spotId or picks a default scroll
 * target. The page answers through the "HybridApp" bridge with a spot code or a position, which
 * opens a list or detail activity, or scrolls the map. A broadcast carrying an exhibit _id jumps
 * straight to that exhibit's zone, and the language buttons store the choice in StaticResources
 * and restart through Index.
 */
package kr.go.fenvomex.history;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import kr.go.fenvomex.history.util.DatabaseHelper;
import kr.go.fenvomex.history.util.RecycleUtils;

@SuppressLint("SetJavaScriptEnabled")
public class Tab01 extends Activity {
	private static final String _tag = "Tab01";
	/**
	 * Created without a Looper argument. AndroidBridge posts each call's work through it, so that
	 * work runs on this handler's thread and not on the thread the bridge call arrives on.
	 */
	private static final Handler handler = new Handler();
	private WebView mWebView;
	/**
	 * Holds the R.id of the zone button last opened, or 0 before any. The spot id prefix, the
	 * voice spot id and the default scroll target are all chosen from it.
	 */
	private int _currentZone = 0;			// 정보영역위치 구분
	/**
	 * The receiver sets it so that the next onPageFinished asks the page for _spotId instead of
	 * scrolling to a default. The default branch of onPageFinished and MapClose clear it.
	 */
	private boolean iscurrentPosition = false;
	private boolean flgHandleStatus = false;
	// HandleMessage
	private static Handler mHandler;
	/**
	 * The last WebView scale seen by the zoom loop. It starts at 0, so the first poll always
	 * differs and sends the title state.
	 */
	private float _currentScale;
	/**
	 * Scroll target as "x-y", where either part may end in "px". HANDLER_VIEW_SIZE_CONTROL reads
	 * it.
	 */
	private String _position;
	/**
	 * Spot code passed to the page's sendPosition. "01" is the reset value, and "00" suppresses
	 * sendPosition.
	 */
	private String _spotId;
	// Database
	private SQLiteDatabase _db = null;
	/**
	 * The last title state sent to the page, "visible" or "hidden", so that the zoom loop sends a
	 * change only once.
	 */
	private String _currentState = "";
	private LinearLayout _firstView;
	private RelativeLayout _secondView;
	/**
	 * This activity, kept so the inner classes can use it as their Context.
	 */
	private Context con;
	
	// 더블탭 방지용
	private boolean flgDoubleTab = false;
	
	/**
	 * BroadcastReceiver
	 */
	BroadcastReceiver bReceiver = new BroadcastReceiver() { 
		@Override
		public void onReceive(Context context, Intent intent) {		
			// The "cid" extra is matched against the exhibit _id. Column 1's first character is
			// dropped to form _spotId, so a value "203" gives "03", and column 2 holds the zone
			// code.
			String id = intent.getStringExtra("cid");
			Cursor constantsCursor = _db.rawQuery("SELECT *  FROM exhibit WHERE _id=?", new String[] { String.valueOf(id) });
			Log.d(_tag, "Cursor Open");
			// With no matching row a toast is shown and the screen does not change. A zone value
			// outside 001 to 004 blanks the map and opens no zone.
			if (constantsCursor.getCount() == 0) {
				Toast.makeText(con, getString(R.string.toast_exhibt_err), Toast.LENGTH_SHORT).show();
			}
			if (constantsCursor.moveToFirst()) {
				// Set before the zone page loads so that its onPageFinished calls sendPosition
				// with this _spotId.
				iscurrentPosition = true;
				mWebView.loadUrl("about:blank");
				mWebView.clearCache(true);
				mWebView.setInitialScale(100);

				// matches() is used on regex-free literals here, so each test behaves as an exact
				// comparison.
				String zone = constantsCursor.getString(2);
				_spotId = constantsCursor.getString(1).substring(1);
				if (zone.matches("001")) {
					NaviMap(R.id.btn_zone01);
				} else if (zone.matches("002")) {
					NaviMap(R.id.btn_zone02);
				} else if (zone.matches("003")) {
					NaviMap(R.id.btn_zone03);
				} else if (zone.matches("004")) {
					NaviMap(R.id.btn_zone04);
				}
			}
			constantsCursor.close();
			Log.d(_tag, "constantsCursor Close");
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first closes an open map, then a language panel that is open. In those two
		// cases it returns true to consume the key, and otherwise returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (_firstView.getVisibility() == View.GONE) {
				MapClose();
				return true;
			} else if (findViewById(R.id.lay_lan_off).getVisibility() == View.GONE) {
				findViewById(R.id.lay_lan_off).setVisibility(View.VISIBLE);
				findViewById(R.id.lay_lan_on).setVisibility(View.GONE);
				return true;				
			} 
		}		
		return false;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab01);
		
		// Opened once, queried by the receiver, the voice button and the bridge, and closed in
		// onDestroy.
		_db = (new DatabaseHelper(this)).getWritableDatabase();
		Log.d(_tag, "db Open");
		
		// mHandler is static and replaced on every onCreate. It dispatches HANDLER_ZOOM_CONTROL for
		// the scale poll, HANDLER_VIEW_SIZE_CONTROL to scroll to _position and HANDLER_DOUBLE_TAB
		// to clear the double-tap flag.
		mHandler = new CustomHandler(this);
		// Initial state: no spot requested and no scroll offset.
		_spotId = "01";
		_position = "0-0";
		_currentScale = 0;
		_firstView = (LinearLayout) this.findViewById(R.id.firstViews);
		_secondView = (RelativeLayout) this.findViewById(R.id.secondView);
		con = this;
		
		mWebView = (WebView) findViewById(R.id.webView1);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The page's JavaScript reaches AndroidBridge.setMessage under the name "HybridApp".
		mWebView.addJavascriptInterface(new AndroidBridge(), "HybridApp");
		mWebView.setWebViewClient(new HelloWebViewClient());
		mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
		mWebView.requestFocus(View.FOCUS_DOWN);
		mWebView.loadUrl("about:blank");
		mWebView.setInitialScale(100);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		// Returning true consumes each long press, so the WebView's own long-press handling never
		// runs.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		/**
		 * BroadcastReceiver
		 */
		IntentFilter intent = new IntentFilter();
		// A broadcast reaches bReceiver only if the sender uses this same action string.
		intent.addAction(this.getString(R.string.static_position));
        this.registerReceiver(bReceiver, intent);		
	}
	
	/**
	 * LifeCycle
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reapplies the stored language each time the activity returns to the front.
		setLocale();
	}
	
	/**
	 * LifeCycle
	 */
	@Override
	protected void onDestroy() {		
		// The receiver is unregistered before the database closes, so no later broadcast runs a
		// query on a closed database.
		super.onDestroy();
		
		/**
		 * BroadcastReceiver
		 */
		this.unregisterReceiver(bReceiver);
		Log.d(_tag, "unregisterReceiver()...");
		
		if (_db.isOpen()) {
			_db.close();
			Log.d(_tag, "db Close");
		}

		_db = null;
		mWebView.stopLoading();
		mWebView.destroy();
		mWebView = null;
		_firstView = null;
		_secondView = null;
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
	}	
	
	/**
	 * Button Click
	 * @param target
	 */
	public void buttonClick(View target) {
		// Zone buttons open a map, and lan_off/lan_on toggle the language panel. Each language
		// button stores the code and Locale, then restarts through Index.
		switch(target.getId()) {
		case R.id.btn_zone01:
			NaviMap(R.id.btn_zone01);
			break;
		case R.id.btn_zone02:
			NaviMap(R.id.btn_zone02);
			break;
		case R.id.btn_zone03:
			NaviMap(R.id.btn_zone03);
			break;
		case R.id.btn_zone04:
			NaviMap(R.id.btn_zone04);
			break;
		case R.id.btn_lan_off:
			findViewById(R.id.lay_lan_off).setVisibility(View.GONE);
			findViewById(R.id.lay_lan_on).setVisibility(View.VISIBLE);
			break;
		case R.id.btn_lan_on:
			findViewById(R.id.lay_lan_off).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_lan_on).setVisibility(View.GONE);
			break;
		case R.id.btnKR:
			StaticResources.setCURRENT_LANG_CODE("kr");
			StaticResources.setCURRENT_LOCALE(Locale.KOREAN);
			setLocale(Locale.KOREAN);
			break;
		case R.id.btnEN:
			StaticResources.setCURRENT_LANG_CODE("en");
			StaticResources.setCURRENT_LOCALE(Locale.ENGLISH);
			setLocale(Locale.ENGLISH);
			break;
		case R.id.btnCH:
			StaticResources.setCURRENT_LANG_CODE("zh");
			StaticResources.setCURRENT_LOCALE(Locale.CHINESE);
			setLocale(Locale.CHINESE);
			break;
		case R.id.btnJP:
			StaticResources.setCURRENT_LANG_CODE("ja");
			StaticResources.setCURRENT_LOCALE(Locale.JAPANESE);
			setLocale(Locale.JAPANESE);
			break;
		case R.id.btnFR:
			StaticResources.setCURRENT_LANG_CODE("fr");
			StaticResources.setCURRENT_LOCALE(Locale.FRENCH);
			setLocale(Locale.FRENCH);
			break;
		// There is no Locale constant for Spanish, so only the code is stored and
		// setLocale(String) builds the Locale. setLocale() branches on "es" for the same reason.
		case R.id.btnSP:
			StaticResources.setCURRENT_LANG_CODE("es");
			setLocale("es");
			break;
		case R.id.btnHome:
			MapClose();
			break;
		case R.id.btnMapList:
			setLocale();
			// The lcate value comes from comparing the title text with the four zone names. If
			// none matches, no "url" extra is added and only the title is passed.
			Intent inten = new Intent(con, ContentsListView.class);
			if (((TextView)findViewById(R.id.txtTitle)).getText().toString().matches(this.getString(R.string.zone01))) {
				inten.putExtra("url", this.getString(R.string.contents_url) + "?menuType=product&mode=list2&lcate=001");
			} else if (((TextView)findViewById(R.id.txtTitle)).getText().toString().matches(this.getString(R.string.zone02))) {
				inten.putExtra("url", this.getString(R.string.contents_url) + "?menuType=product&mode=list2&lcate=002");
			} else if (((TextView)findViewById(R.id.txtTitle)).getText().toString().matches(this.getString(R.string.zone03))) {
				inten.putExtra("url", this.getString(R.string.contents_url) + "?menuType=product&mode=list2&lcate=003");
			} else if (((TextView)findViewById(R.id.txtTitle)).getText().toString().matches(this.getString(R.string.zone04))) {
				inten.putExtra("url", this.getString(R.string.contents_url) + "?menuType=product&mode=list2&lcate=004");
			}
			inten.putExtra("title", ((TextView)findViewById(R.id.txtTitle)).getText().toString());
			startActivity(inten);
			break;
		case R.id.btnMapVoice:
			setLocale();
			// A zone maps to spot_id "100", "200", "300" or "400", the zone digit followed by
			// "00". With no zone open, id stays "".
			String id = "";
			if (_currentZone == R.id.btn_zone01) {
				id = "100";
			} else if (_currentZone == R.id.btn_zone02) {
				id = "200";
			} else if (_currentZone == R.id.btn_zone03) {
				id = "300";
			} else if (_currentZone == R.id.btn_zone04) {
				id = "400";
			}
			String url = "";
			String title = "";
			// The ISO 639-2 code of the current locale, such as "kor" or "eng", picks title column
			// 6 to 11. Any other language leaves title "".
			String language = this.getResources().getConfiguration().locale.getISO3Language();
			Cursor constantsCursor = _db.rawQuery("SELECT *  FROM exhibit WHERE spot_id=?", new String[] { id });
			Log.d(_tag, "Cursor Open");
			if (constantsCursor.getCount() == 0) {
				Toast.makeText(con, getString(R.string.toast_exhibt_err), Toast.LENGTH_SHORT).show();
				constantsCursor.close();
				break;
			} else {
				if (constantsCursor.moveToFirst()) {
					// Each row overwrites url and title, so the last row returned is the one
					// opened.
					do {
						// Columns 2 to 5 become lcate, mcate, scate and fcate, and column 0
						// becomes prodCode.
						url = this.getString(R.string.contents_url) + "?menuType=product&mode=view&lcate=" + constantsCursor.getString(2)
								+ "&mcate=" + constantsCursor.getString(3) + "&scate=" + constantsCursor.getString(4) 
								+ "&fcate=" + constantsCursor.getString(5) + "&prodCode=" + constantsCursor.getString(0);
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
			}
			
			Intent intenVoice = new Intent(con, ContentsView.class);
			intenVoice.putExtra("url", url);
			intenVoice.putExtra("title", title);
			startActivity(intenVoice);
			break;
		}
	}
	
	/**
	 * 정보 영역 호출
	 * @param id
	 */
	private void NaviMap(int id) {
		// The stored locale is reapplied first so that the zone title string resolves in the
		// chosen language.
		setLocale();
		_currentZone = id;
		// Marks the title as shown so that the zoom loop sends "hidden" only after the scale drops
		// below 1.
		_currentState = "visible";
		if (id == R.id.btn_zone01) {
			mWebView.loadUrl(this.getString(R.string.map_01));
			((TextView) findViewById(R.id.txtTitle)).setText(R.string.zone01);
			// Shared map number 1 to 4 for the open zone. MapClose sets it back to 0.
			StaticResources.setCURRENT_MAP(1);
		} else if (id == R.id.btn_zone02) {
			mWebView.loadUrl(this.getString(R.string.map_02));
			((TextView) findViewById(R.id.txtTitle)).setText(R.string.zone02);
			StaticResources.setCURRENT_MAP(2);
		} else if (id == R.id.btn_zone03) {
			mWebView.loadUrl(this.getString(R.string.map_03));
			((TextView) findViewById(R.id.txtTitle)).setText(R.string.zone03);
			StaticResources.setCURRENT_MAP(3);
		} else if (id == R.id.btn_zone04) {
			mWebView.loadUrl(this.getString(R.string.map_04));
			((TextView) findViewById(R.id.txtTitle)).setText(R.string.zone04);
			StaticResources.setCURRENT_MAP(4);
		}
		// Runs even for an id outside the four zones, in which case no page is loaded and the
		// title is unchanged.
		MapOpen();
	}
	
	private void MapOpen() {
		// Hiding _firstView is what keeps the zoom loop alive, since the loop stops once it sees
		// that view visible.
		_firstView.setVisibility(View.GONE);
		_secondView.setVisibility(View.VISIBLE);
		// flgHandleStatus is true while a HANDLER_ZOOM_CONTROL loop is running. It stops a second
		// loop from starting on each zone change. MapClose clears it, and the running loop ends
		// itself.
		if (!flgHandleStatus) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(StaticResources.HANDLER_ZOOM_CONTROL);
				}
			});
		}
	}
	
	/**
	 * 정보 영역 닫기
	 */
	private void MapClose() {
		// Blanks the page and clears cache, form data, history, matches and SSL choices, so the
		// next zone opens without the previous map's state.
		mWebView.loadUrl("about:blank");
		mWebView.clearCache(true);
        mWebView.clearDisappearingChildren();
        mWebView.clearFormData();
        // removes the WebView's backward and forward history lists
        mWebView.clearHistory();
        // removes highlighting from text in the WebView
        mWebView.clearMatches();
        mWebView.clearSslPreferences();
        // clean the visible part
        mWebView.clearView();
		_firstView.setVisibility(View.VISIBLE);
		_secondView.setVisibility(View.GONE);
		iscurrentPosition = false;
		flgHandleStatus = false;
		// 0 means no map is shown.
		StaticResources.setCURRENT_MAP(0);
		setLocale();
	}
	
	/**
	 * locale 변경 후 Index 화면으로 이동
	 * 
	 * @param lan
	 */
	public void setLocale(Locale lan) {
		// Applies a fresh Configuration holding only this locale to the base context's resources.
		// It then starts Index and finishes this activity so that screens reload their text in the
		// new language.
		Configuration config = new Configuration();
		config.locale = lan;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		Intent intent = new Intent(this, Index.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 언어 코드로 locale 변경 후 Index 화면으로 이동
	 * 
	 * @param charicter
	 */
	public void setLocale(String charicter) {
		// Same as the Locale overload but builds the Locale from a language code, as used for
		// Spanish.
		Locale locale = new Locale(charicter);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		Intent intent = new Intent(this, Index.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 언어설정
	 */
	public void setLocale() {		
		// Reapplies the stored language without restarting. Spanish is rebuilt from its code, and
		// every other language uses the stored Locale.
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
	
	/**
	 * WebView
	 * @see android.webkit.WebViewClient
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// URLs on the same origin as a map page load inside the WebView. Any other URL goes to
			// an ACTION_VIEW intent, and a missing handler is only logged. The method returns true
			// in both cases because the load is handled here.
			if (isMapOrigin(url)) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Log.d(_tag, "No activity for " + url);
				}
			}
			return true;
		}

		@Override
        public void onPageFinished(WebView view, String url) {
            // When the receiver requested a spot other than "00", the page is asked to show it.
            // Otherwise a default scroll target is chosen, the spot and flag are reset, and a
            // scroll is scheduled 100 ms later.
            view.setInitialScale(100);
            if (iscurrentPosition && !_spotId.matches("00")) {
            	mWebView.loadUrl("javascript:sendPosition('" + _spotId + "')");
            } else {
            	boolean istablet = StaticResources.isTablet(con);
                // Default scroll targets per zone differ between tablet and phone layouts. They
                // are in the "x-y" form read by HANDLER_VIEW_SIZE_CONTROL.
                if (_currentZone == R.id.btn_zone01) {
                	if (istablet) {
                		_position = "800-100";
                	} else {
                		_position = "900-180";
                	}
                } else if (_currentZone == R.id.btn_zone02) {
                	if (istablet) {
                		_position = "800-100";
                	} else {
                		_position = "1200-200";
                	}
                } else if (_currentZone == R.id.btn_zone03) {
                	if (istablet) {
                		_position = "800-350";
                	} else {
                		_position = "1000-430";
                	}
                } else if (_currentZone == R.id.btn_zone04) {
                	if (istablet) {
                		_position = "200-50";
                	} else {
                		_position = "200-150";
                	}
                }
                // Resetting here means a later reload of the same zone falls back to the default
                // target.
                _spotId = "01";
                iscurrentPosition = false;
                mHandler.post(new Runnable() {
        			@Override
        			public void run() {
        				mHandler.sendEmptyMessageDelayed(StaticResources.HANDLER_VIEW_SIZE_CONTROL, 100);
        			}
                });
            }
        }
	}
	
	/**
	 * 지도 페이지와 같은 출처인지 확인
	 * @param url
	 */
	private boolean isMapOrigin(String url) {
		Uri target = Uri.parse(url);
		int[] maps = { R.string.map_01, R.string.map_02, R.string.map_03, R.string.map_04 };
		for (int map : maps) {
			Uri base = Uri.parse(getString(map));
			if (sameText(base.getScheme(), target.getScheme()) && sameText(base.getHost(), target.getHost())
					&& base.getPort() == target.getPort()) {
				return true;
			}
		}
		return false;
	}

	private static boolean sameText(String a, String b) {
		// Case-insensitive equality that accepts nulls; two nulls are equal.
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}
	
	/** Javascript 인터페이스 */
	private class AndroidBridge {
        public void setMessage(final String arg) { 
            handler.post(new Runnable() {
                public void run() { 
                	Log.d(_tag, "HybridApp setMessage(" + arg + ")");
                	// Bridge calls are ignored for 1000 ms after one is accepted;
                	// HANDLER_DOUBLE_TAB clears the flag. This keeps a double tap from opening two
                	// screens.
                	if (!flgDoubleTab) {
                		flgDoubleTab = true;
                		mHandler.post(new Runnable() {
                			@Override
                			public void run() {
                				mHandler.sendEmptyMessageDelayed(StaticResources.HANDLER_DOUBLE_TAB, 1000);
                			}
                		});
                	// arg is "spot;<code>" to open an exhibit. Any other first field makes the
                	// second field a scroll position in the form parsed by
                	// HANDLER_VIEW_SIZE_CONTROL.
                	String[] arrArg = arg.split(";");
                	// Messages that split into more than two fields are ignored.
                	if (arrArg.length <= 2) {
                		if (arrArg[0].matches("spot")) {
                			//spot;전시품 코드
                			String id = "";
                			// The spot_id is the zone digit followed by the page's code. For
                			// example, zone 2 with code "05" gives "205".
                			if (_currentZone == R.id.btn_zone01) {
                				id = "1" + arrArg[1];
                			} else if (_currentZone == R.id.btn_zone02) {
                				id = "2" + arrArg[1];
                			} else if (_currentZone == R.id.btn_zone03) {
                				id = "3" + arrArg[1];
                			} else if (_currentZone == R.id.btn_zone04) {
                				id = "4" + arrArg[1];
                			}
                			String url = "";
                			String title = "";
                			String language = getResources().getConfiguration().locale.getISO3Language();
                			Cursor constantsCursor = _db.rawQuery("SELECT *  FROM exhibit WHERE spot_id=?", new String[] { id });
                			Log.d(_tag, "Cursor Open");
                			if (constantsCursor.getCount() == 0) {
                				Toast.makeText(con, getString(R.string.toast_exhibt_err), Toast.LENGTH_SHORT).show();
                			} else {
                				// With several rows for a spot, a category list built from the
                				// first row's lcate, mcate and scate is opened without a title.
                				// With exactly one row, the detail view opens with the title for
                				// the current language.
                				if (constantsCursor.getCount() > 1) {
                					if (constantsCursor.moveToFirst()) {
                						url = con.getString(R.string.contents_url) + "?menuType=product&mode=list2&lcate=" + constantsCursor.getString(2)
    											+ "&mcate=" + constantsCursor.getString(3) + "&scate=" + constantsCursor.getString(4);
                						Intent inten = new Intent(con, ContentsListView.class);
                            			inten.putExtra("url", url);
                            			startActivity(inten);
                					}
                				} else {
                					if (constantsCursor.moveToFirst()) {
            							// One row here, so the loop runs once. The URL and title
            							// columns are the same as for the voice button.
            							do {
            								url = con.getString(R.string.contents_url) + "?menuType=product&mode=view&lcate=" + constantsCursor.getString(2)
                        							+ "&mcate=" + constantsCursor.getString(3) + "&scate=" + constantsCursor.getString(4) 
                        							+ "&fcate=" + constantsCursor.getString(5) + "&prodCode=" + constantsCursor.getString(0);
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
            						Intent inten = new Intent(con, ContentsView.class);
                	            	inten.putExtra("url", url);
                	            	inten.putExtra("title", title);
                	            	startActivity(inten);
                				}					
                			}
                			constantsCursor.close();
                			Log.d(_tag, "Cursor Close");
                			
                		} else {
                			Log.d(_tag, "postion: " + arrArg[1]);
                			// This becomes the target for the scroll scheduled below, for example
                			// "900px-180px".
                			_position = arrArg[1];
                			mHandler.post(new Runnable() {
                    			@Override
                    			public void run() {
                    				mHandler.sendEmptyMessageDelayed(StaticResources.HANDLER_VIEW_SIZE_CONTROL, 100);
                    			}
                    		});
                		}
                	}
                }
                }
            });
        }
    }
	
	@SuppressLint("HandlerLeak")
	private class CustomHandler extends Handler {

		/**
		 * The activity argument is not stored. As an inner class, the handler reads the outer
		 * activity's fields directly.
		 */
		public CustomHandler(Tab01 activity) {
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// HANDLER_ZOOM_CONTROL is a polling loop on the WebView scale. It keeps rescheduling
			// itself while the map is shown and stops once _firstView is visible again.
			case StaticResources.HANDLER_ZOOM_CONTROL: {
				// _firstView is null after onDestroy, which ends the loop without touching the
				// destroyed WebView.
				if (_firstView != null) {
					if (_firstView.getVisibility() == View.VISIBLE) {
						flgHandleStatus = false;
						break;
					} else {
						flgHandleStatus = true;
					}
					float scale = mWebView.getScale();
					// An unchanged scale polls again after 10 ms. A changed scale sends the title
					// state only when it differs from _currentState, then polls after 200 ms. For
					// example, going from 1.0 to 0.8 sends setMessage('hidden') once and stores
					// "hidden".
					if (_currentScale == scale) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mHandler.sendEmptyMessageDelayed(StaticResources.HANDLER_ZOOM_CONTROL, 10);
							}
						});
					} else {
						if (scale >= 1.000000) {
							if (!_currentState.matches("visible")) {
								mWebView.loadUrl("javascript:setMessage('visible')");
								Log.d(_tag, "title visible.");
								_currentState = "visible";
							}
						} else {
							if (!_currentState.matches("hidden")) {
								mWebView.loadUrl("javascript:setMessage('hidden')");
								Log.d(_tag, "title hidden.");
								_currentState = "hidden";
							}
						}
						_currentScale = scale;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mHandler.sendEmptyMessageDelayed(StaticResources.HANDLER_ZOOM_CONTROL, 200);
							}
						});
					}
				}
				break;
			}
			case StaticResources.HANDLER_VIEW_SIZE_CONTROL: {
				int x = 0;
        		int y = 0;
        		String[] arrPosition = _position.split("-");
				try {
					// The "px" suffixes are stripped and 200 is taken off x. "900-180" scrolls to
					// (700, 180), and "200-50" scrolls to (0, 50). A part that fails to parse
					// leaves that coordinate at 0.
					x = Integer.parseInt(arrPosition[0].replace("px", "")) - 200;
				} catch (NumberFormatException e) {
					System.out.println("parse Error");
				}
				try {
					y = Integer.parseInt(arrPosition[1].replace("px", ""));
				} catch (NumberFormatException e) {
					System.out.println("parse Error");
				}
				mWebView.scrollTo(x, y);
				break;
			}
			case StaticResources.HANDLER_DOUBLE_TAB: {
				// Ends the 1000 ms window, so the next bridge call is accepted.
				flgDoubleTab = false;
				break;
			}
			default:
				break;
			}
		}
	}

}
