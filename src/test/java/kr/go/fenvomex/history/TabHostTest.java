/*
 * Robolectric tests of the home screen: its tabs, back handling, the position broadcast, the
 * orientation sensor and the QR tab. Each test gets the home activity from launch() and drives it
 * with clicks, key events, a broadcast, sensor events or a scanner result. It then checks the
 * toast, the current tab or what started() returns, and scan() feeds the scanner activity's answer
 * back to the home activity.
 */
package kr.go.fenvomex.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** The tabs and the QR tab. */
public class TabHostTest extends Phone {
	/**
	 * Sends both halves of a back press, then idles the main looper so that what the press posted,
	 * such as its toast, has run before the caller checks.
	 */
	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fourTabsAndBackTwiceFinishes() {
		TabHost home = launch();
		TabWidget tabs = home.getTabWidget();
		assertEquals(4, tabs.getTabCount());
		String[] labels = { "Map", "Saved", "Guide", "QR" };
		for (int i = 0; i < 4; i++)
			assertEquals(labels[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
		assertTrue(home.getCurrentActivity() instanceof Tab01);

		// The first press only toasts back_finish; the second, with no time passed, finishes the
		// activity.
		back(home);
		assertEquals(home.getString(R.string.back_finish), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
	}

	@Test
	public void backWindowClosesAfterTwoSeconds() {
		TabHost home = launch();
		back(home);
		// 2.1 seconds pass, more than the two-second window, so the next press counts as a first
		// one again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// With toasts cleared, the check below passes only if the second press shows a toast of
		// its own.
		ShadowToast.reset();
		back(home);
		assertFalse(home.isFinishing());
		assertEquals(home.getString(R.string.back_finish), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void positionBroadcastSelectsFirstTab() {
		TabHost home = launch();
		home.getTabWidget().getChildTabViewAt(1).performClick();
		assertTrue(home.getCurrentActivity() instanceof Tab02);

		home.sendBroadcast(new Intent(home.getString(R.string.static_position)).putExtra("cid", "1002"));
		// Robolectric delivers broadcasts through the main looper, so it must be idled before the
		// tab is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, home.getTabHost().getCurrentTab());
	}

	/**
	 * The sensor is added before launch(). The same event, first value 90, leaves the request at
	 * PORTRAIT on the zone list, and turns it to SENSOR once btn_zone02 has opened a map.
	 */
	@Test
	public void orientationFollowsSensorOnlyOnOpenMap() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowSensors.addSensor(orientation);
		TabHost home = launch();
		SensorEvent turned = SensorEventBuilder.newBuilder(orientation, new float[] { 90, 0, 0 }).build();

		shadowSensors.sendSensorEventToListeners(turned);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());

		home.getCurrentActivity().findViewById(R.id.btn_zone02).performClick();
		shadowSensors.sendSensorEventToListeners(turned);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, home.getRequestedOrientation());
	}

	/** Chooses the QR tab, types the code into the scanner and hands its answer back. */
	private static void scan(TabHost home, String code) {
		home.getTabWidget().getChildTabViewAt(3).performClick();
		ShadowActivity.IntentForResult started = shadowOf((Activity) home).getNextStartedActivityForResult();
		assertEquals(started.intent, started());
		assertEquals("QR_CODE_MODE", started.intent.getStringExtra("SCAN_MODE"));
		// setup() runs the scanner's onCreate, which builds the form; content child 0 is the
		// layout onCreate built, holding the text field and then OK.
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText(code);
		form.getChildAt(1).performClick();
		// The result code and intent set by OK go to the home activity as if the scanner had
		// closed.
		shadowOf((Activity) home).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	/**
	 * Tab 2 is chosen first and stays current: a code with 0 as its second field opens a
	 * ContentsListView whose url carries qr=y.
	 */
	@Test
	public void qrSpotCodeOpensListAndKeepsTab() {
		TabHost home = launch();
		home.getTabWidget().getChildTabViewAt(2).performClick();

		scan(home, "history;0;205");

		assertEquals(2, home.getTabHost().getCurrentTab());
		Intent list = started();
		assertEquals(ContentsListView.class.getName(), list.getComponent().getClassName());
		assertEquals(home.getString(R.string.contents_url)
				+ "?menuType=product&mode=list2&lcate=002&mcate=003&scate=001&fcate=002&qr=y", list.getStringExtra("url"));
	}

	@Test
	public void qrExhibitCodeOpensExhibit() {
		TabHost home = launch();

		scan(home, "history;1002;x");

		Intent exhibit = started();
		assertEquals(ContentsView.class.getName(), exhibit.getComponent().getClassName());
		assertEquals(home.getString(R.string.contents_url)
				+ "?menuType=product&mode=view&lcate=001&mcate=002&scate=001&fcate=000&prodCode=1002", exhibit.getStringExtra("url"));
		assertEquals("빗살무늬 토기", exhibit.getStringExtra("title"));
	}

	@Test
	public void qrOtherTextOrUnknownExhibitToasts() {
		// Texts that aren't history codes, or that have an empty third field, toast err_qr_check;
		// history codes naming no known exhibit or spot toast toast_exhibt_err.
		TabHost home = launch();
		String[][] cases = { { "http://example.com", "err_qr_check" }, { "museum;1002;x", "err_qr_check" },
				{ "history;0;", "err_qr_check" }, { "history;9999;x", "toast_exhibt_err" },
				{ "history;0;999", "toast_exhibt_err" } };
		for (String[] c : cases) {
			ShadowToast.reset();
			scan(home, c[0]);
			assertNull(c[0], started());
			// Looking strings up by name lets the table hold names; the scanned text serves as
			// each assert's message, so a failure shows its case.
			int id = home.getResources().getIdentifier(c[1], "string", home.getPackageName());
			assertEquals(c[0], home.getString(id), ShadowToast.getTextOfLatestToast());
		}
	}
}
