/*
 * Robolectric tests of the first tab's zone map, reached through the home activity's
 * LocalActivityManager: opening a zone, the header's list and voice buttons, messages the map page
 * sends through bridge(), zoom polling and the language panel. Steps within a test depend on each
 * other, since a spot id means something else in another zone. ZoomedWebView supplies the zoom
 * that Robolectric's WebView, which renders nothing, can't compute.
 */
package kr.go.fenvomex.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The zone map, the language and locate on map. */
public class ZoneMapTest extends Phone {
	/** The page's zoom, which the renderer would report. */
	@Implements(WebView.class)
	public static class ZoomedWebView extends ShadowWebView {
		/**
		 * Static because Robolectric creates the shadow itself; the zoom test sets it to 1 first
		 * so no earlier value leaks in.
		 */
		static float scale = 1;

		@Implementation
		protected float getScale() {
			return scale;
		}
	}

	/**
	 * The first tab's activity is kept under the id tab1; the cast fails if another activity is
	 * there.
	 */
	private static Tab01 map(TabHost home) {
		return (Tab01) home.getLocalActivityManager().getActivity("tab1");
	}

	private static WebView page(Tab01 map) {
		return (WebView) map.findViewById(R.id.webView1);
	}

	@Test
	public void zoneButtonOpensMapAndBackClosesIt() {
		Tab01 map = map(launch());
		map.findViewById(R.id.btn_zone02).performClick();

		assertEquals(map.getString(R.string.map_02), shadowOf(page(map)).getLastLoadedUrl());
		assertEquals(map.getString(R.string.zone02), ((TextView) map.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(View.GONE, map.findViewById(R.id.firstViews).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.secondView).getVisibility());
		assertEquals(2, StaticResources.getCURRENT_MAP());

		// Only the down half of the back press is sent; that alone closes the map, blanks the page
		// and sets CURRENT_MAP back to 0.
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, map.findViewById(R.id.firstViews).getVisibility());
		assertEquals("about:blank", shadowOf(page(map)).getLastLoadedUrl());
		assertEquals(0, StaticResources.getCURRENT_MAP());
	}

	@Test
	public void listAndVoiceButtonsOpenTheZone() {
		Tab01 map = map(launch());
		map.findViewById(R.id.btn_zone03).performClick();

		map.findViewById(R.id.btnMapList).performClick();
		Intent list = started();
		assertEquals(ContentsListView.class.getName(), list.getComponent().getClassName());
		// The list url for the btn_zone03 map ends at lcate=003, with none of the finer categories
		// that a spot adds.
		assertEquals(map.getString(R.string.contents_url) + "?menuType=product&mode=list2&lcate=003", list.getStringExtra("url"));

		map.findViewById(R.id.btnMapVoice).performClick();
		Intent voice = started();
		assertEquals(ContentsView.class.getName(), voice.getComponent().getClassName());
		assertTrue(voice.getStringExtra("url").endsWith("&prodCode=3001"));
		assertEquals("대한제국 전시실 음성 안내", voice.getStringExtra("title"));
	}

	@Test
	public void bridgeSpotOpensExhibitListOrToast() throws Exception {
		Tab01 map = map(launch());
		map.findViewById(R.id.btn_zone01).performClick();
		// spot;05 on zone 1 opens one exhibit, the same prodCode=1002 page that the QR test
		// checks.
		bridge(page(map), "spot;05");
		Intent exhibit = started();
		assertEquals(ContentsView.class.getName(), exhibit.getComponent().getClassName());
		assertEquals(map.getString(R.string.contents_url)
				+ "?menuType=product&mode=view&lcate=001&mcate=002&scate=001&fcate=000&prodCode=1002", exhibit.getStringExtra("url"));
		assertEquals("빗살무늬 토기", exhibit.getStringExtra("title"));

		// a second tap within a second is ignored
		bridge(page(map), "spot;05");
		assertNull(started());
		// 1.1 seconds pass, beyond the one-second guard, so the next tap counts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

		// btnHome returns to the zone buttons; on zone 2 the same spot id opens a list instead, so
		// spot ids are read per zone.
		map.findViewById(R.id.btnHome).performClick();
		map.findViewById(R.id.btn_zone02).performClick();
		bridge(page(map), "spot;05");
		Intent shared = started();
		assertEquals(ContentsListView.class.getName(), shared.getComponent().getClassName());
		assertEquals(map.getString(R.string.contents_url) + "?menuType=product&mode=list2&lcate=002&mcate=003&scate=001",
				shared.getStringExtra("url"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

		// An id the zone doesn't know starts nothing and shows toast_exhibt_err.
		bridge(page(map), "spot;77");
		assertNull(started());
		assertEquals(map.getString(R.string.toast_exhibt_err), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bridgePositionScrollsMap() throws Exception {
		Tab01 map = map(launch());
		map.findViewById(R.id.btn_zone01).performClick();
		// The move message takes effect only once 150 ms of looper time have passed; x ends at
		// 700, not the 900 sent, while y keeps the 180 sent.
		bridge(page(map), "move;900px-180px");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertEquals(700, page(map).getScrollX());
		assertEquals(180, page(map).getScrollY());
	}

	/**
	 * The Config installs ZoomedWebView for this test only, so the map sees whatever scale holds.
	 */
	@Test
	@Config(shadows = ZoomedWebView.class)
	public void zoomPollingShowsOrHidesPageTitle() {
		ZoomedWebView.scale = 1;
		Tab01 map = map(launch());
		map.findViewById(R.id.btn_zone04).performClick();
		// At scale 1, 300 ms of polling send nothing, so the last load is still the map itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(map.getString(R.string.map_04), shadowOf(page(map)).getLastLoadedUrl());

		// Zoomed out to 0.5 the map hides the page title through setMessage, and at 1.5 shows it
		// again; each change lands within 300 ms.
		ZoomedWebView.scale = 0.5f;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("javascript:setMessage('hidden')", shadowOf(page(map)).getLastLoadedUrl());

		ZoomedWebView.scale = 1.5f;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("javascript:setMessage('visible')", shadowOf(page(map)).getLastLoadedUrl());
	}

	@Test
	public void languagePanelOpensAndCloses() {
		Tab01 map = map(launch());
		// btn_lan_off opens the panel, swapping lay_lan_off for lay_lan_on; btn_lan_on or a back
		// down event closes it again.
		map.findViewById(R.id.btn_lan_off).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.lay_lan_on).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.lay_lan_off).getVisibility());
		map.findViewById(R.id.btn_lan_on).performClick();
		assertEquals(View.GONE, map.findViewById(R.id.lay_lan_on).getVisibility());

		map.findViewById(R.id.btn_lan_off).performClick();
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, map.findViewById(R.id.lay_lan_off).getVisibility());
	}

	@Test
	public void chosenLanguageRestartsAndTitlesFollowIt() {
		int[] buttons = { R.id.btnEN, R.id.btnSP, R.id.btnJP, R.id.btnKR };
		String[] titles = { "Prehistory and Ancient Times: audio guide", "Prehistoria y Antigüedad: audioguía",
				"先史・古代展示室の音声ガイド", "선사와 고대 전시실 음성 안내" };
		TabHost home = launch();
		for (int i = 0; i < buttons.length; i++) {
			Tab01 map = map(home);
			map.findViewById(R.id.btn_lan_off).performClick();
			// Choosing a language finishes the map and starts Index; the choice outlives the
			// relaunch below, where the zone 1 voice button's title comes in that language.
			map.findViewById(buttons[i]).performClick();
			assertTrue(map.isFinishing());
			Intent restart = started();
			assertEquals(Index.class.getName(), restart.getComponent().getClassName());

			home = launch();
			map = map(home);
			map.findViewById(R.id.btn_zone01).performClick();
			map.findViewById(R.id.btnMapVoice).performClick();
			assertEquals(titles[i], started().getStringExtra("title"));
		}
	}

	@Test
	public void positionFromExhibitOpensItsZoneAndSpot() throws Exception {
		TabHost home = launch();
		home.getTabWidget().getChildTabViewAt(1).performClick();
		// The exhibit is opened while tab 1 is current, so the test can see its position message
		// bring tab 0 back.
		ContentsView exhibit = Robolectric.buildActivity(ContentsView.class, new Intent(home, ContentsView.class)
				.putExtra("url", home.getString(R.string.contents_url) + "?prodCode=2002").putExtra("title", "x")).setup().get();

		bridge((WebView) exhibit.findViewById(R.id.webView), "position;2002");
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(exhibit.isFinishing());
		assertEquals(0, home.getTabHost().getCurrentTab());
		Tab01 map = map(home);
		assertEquals(map.getString(R.string.zone02), ((TextView) map.findViewById(R.id.txtTitle)).getText().toString());
		WebView page = page(map);
		assertEquals(map.getString(R.string.map_02), shadowOf(page).getLastLoadedUrl());
		// Robolectric's WebView loads nothing and never calls its client, so the page finish is
		// signalled by hand; only then does the map send spot 05 to the page.
		shadowOf(page).getWebViewClient().onPageFinished(page, map.getString(R.string.map_02));
		assertEquals("javascript:sendPosition('05')", shadowOf(page).getLastLoadedUrl());
	}
}
