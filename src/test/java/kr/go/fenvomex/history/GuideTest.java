/*
 * Checks the guide tab (Tab03). A failed page swaps the WebView for a fallback layout until the
 * tab is shown again and guide_url reloads. Destroying the activity destroys the WebView, tel:
 * links become dial intents, and Back walks the WebView's history.
 */
package kr.go.fenvomex.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The guide tab. */
public class GuideTest extends Phone {
	private static final String PAGE = "http://localhost:18080/museum/guide/hours.html";

	private static Tab03 openGuide(TabHost home) {
		// Tab index 2 is the guide; clicking its indicator starts Tab03 inside the TabHost.
		home.getTabWidget().getChildTabViewAt(2).performClick();
		return (Tab03) home.getCurrentActivity();
	}

	@Test
	public void loadErrorShowsFallbackAndResumeReloads() {
		TabHost home = launch();
		Tab03 guide = openGuide(home);
		WebView page = (WebView) guide.findViewById(R.id.webView);
		WebViewClient client = shadowOf(page).getWebViewClient();
		assertEquals(guide.getString(R.string.guide_url), shadowOf(page).getLastLoadedUrl());

		// a link in the guide fails to load
		client.shouldOverrideUrlLoading(page, PAGE);
		assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
		// An error followed by onPageFinished for the same URL is what switches to the fallback.
		client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", PAGE);
		client.onPageFinished(page, PAGE);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.laysecond).getVisibility());
		assertEquals(View.GONE, page.getVisibility());

		// Leaving for tab 0 and returning resumes the guide, which reloads guide_url; a clean
		// finish of that page shows it again.
		home.getTabWidget().getChildTabViewAt(0).performClick();
		home.getTabWidget().getChildTabViewAt(2).performClick();
		assertEquals(guide.getString(R.string.guide_url), shadowOf(page).getLastLoadedUrl());
		client.onPageFinished(page, guide.getString(R.string.guide_url));
		assertEquals(View.GONE, guide.findViewById(R.id.laysecond).getVisibility());
		assertEquals(View.VISIBLE, page.getVisibility());
	}

	@Test
	public void closingTheGuideDestroysItsPage() {
		ActivityController<Tab03> guide = Robolectric.buildActivity(Tab03.class).setup();
		WebView page = (WebView) guide.get().findViewById(R.id.webView);
		guide.pause().stop().destroy();
		assertTrue(shadowOf(page).wasDestroyCalled());
	}

	@Test
	public void telLinkDialsAndBackWalksHistory() {
		Tab03 guide = openGuide(launch());
		WebView page = (WebView) guide.findViewById(R.id.webView);

		// A tel: URL is not loaded but handed to the dialer as ACTION_DIAL with the same data.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:0212345678");
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0212345678", dial.getDataString());

		// With history available, Back calls goBack once instead of closing the tab.
		shadowOf(page).setCanGoBack(true);
		guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(page).getGoBackInvocations());
	}
}
