/*
 * Exercises the exhibit page (ContentsView) and the exhibit list page (ContentsListView) under
 * Robolectric. Each test opens a page with "url" and "title" extras and drives it through the page
 * bridge, as the page's script would. It then checks the loaded URL, views, toasts, dialogs or the
 * next activity started. Saving is checked through the saved tab's list and the saved_contents
 * table. Sound, video and image messages hand off to the player bar, MediaView and ImgView.
 */
package kr.go.fenvomex.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;

import kr.go.fenvomex.history.util.DatabaseHelper;
import kr.go.fenvomex.history.util.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The exhibit page, the exhibit list page, video and image. */
public class ContentsTest extends Phone {
	/**
	 * The exhibit page for product 1002, on the local port where Phone starts MuseumServer.
	 */
	private static final String URL = "http://localhost:18080/museum/product.do?menuType=product&mode=view&prodCode=1002";

	/**
	 * setup runs the activity through create, start and resume, so the page has already loaded its
	 * URL when this returns.
	 */
	private static <T extends Activity> T open(Class<T> type, String url) {
		return Robolectric.buildActivity(type, new Intent().putExtra("url", url).putExtra("title", "빗살무늬 토기")).setup().get();
	}

	private static WebView page(Activity activity) {
		return (WebView) activity.findViewById(R.id.webView);
	}

	@Test
	public void exhibitPageShowsTitleAndUrl() {
		ContentsView exhibit = open(ContentsView.class, URL);
		assertEquals("빗살무늬 토기", ((TextView) exhibit.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(URL, shadowOf(page(exhibit)).getLastLoadedUrl());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void tabletAsksForTabletPages() {
		assertEquals(URL + "&tablet=y", shadowOf(page(open(ContentsView.class, URL))).getLastLoadedUrl());
		assertEquals(URL + "&tablet=y", shadowOf(page(open(ContentsListView.class, URL))).getLastLoadedUrl());
	}

	@Test
	public void saveStoresOnceAndSavedTabListsIt() throws Exception {
		// The saved tab is opened before saving, so its list must show the new row without being
		// reopened.
		TabHost home = launch();
		home.getTabWidget().getChildTabViewAt(1).performClick();
		Tab02 saved = (Tab02) home.getCurrentActivity();
		ContentsView exhibit = open(ContentsView.class, URL);

		// A bare product code asks to save; answering yes stores it and shows toast_saved.
		bridge(page(exhibit), "1002");
		answerYes();
		assertEquals(exhibit.getString(R.string.toast_saved), ShadowToast.getTextOfLatestToast());
		ListView list = ((PullToRefreshListView) saved.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		assertEquals(1, list.getCount());
		assertEquals(View.VISIBLE, saved.findViewById(R.id.list_layout).getVisibility());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// The same code again, as "save;1002", must be refused with toast_saved_err and leave
		// exactly one row in saved_contents.
		bridge(page(exhibit), "save;1002");
		answerYes();
		assertEquals(exhibit.getString(R.string.toast_saved_err), ShadowToast.getTextOfLatestToast());
		assertEquals(1, DatabaseUtils.queryNumEntries(new DatabaseHelper(exhibit).getReadableDatabase(), "saved_contents"));
	}

	@Test
	public void audioPlaysPausesAndBackStopsIt() throws Exception {
		String sound = "http://localhost:18080/museum/audio/1002.mp3";
		ContentsView exhibit = open(ContentsView.class, URL);
		// Registers the sound URL with the shadow MediaPlayer as 60000 ms long with no preparation
		// delay; none.mp3 has no entry, so opening it fails.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(exhibit, Uri.parse(sound)), new ShadowMediaPlayer.MediaInfo(60000, 0));

		// a sound that can't be opened shows no player and takes the spinner down
		bridge(page(exhibit), "audio;http://localhost:18080/museum/audio/none.mp3");
		assertEquals(View.GONE, exhibit.findViewById(R.id.audioControl).getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		bridge(page(exhibit), "audio;" + sound);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, exhibit.findViewById(R.id.audioControl).getVisibility());
		// While the sound plays the button shows pause, and each click toggles between the play
		// and pause images.
		assertEquals(R.drawable.btn_pause, imageOf(exhibit, R.id.btnControl));
		exhibit.findViewById(R.id.btnControl).performClick();
		assertEquals(R.drawable.btn_play, imageOf(exhibit, R.id.btnControl));
		exhibit.findViewById(R.id.btnControl).performClick();
		assertEquals(R.drawable.btn_pause, imageOf(exhibit, R.id.btnControl));

		// Back first stops the sound, then closes the page
		exhibit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, exhibit.findViewById(R.id.audioControl).getVisibility());
		assertFalse(exhibit.isFinishing());
		exhibit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(exhibit.isFinishing());
	}

	@Test
	public void videoOpensMediaViewWhichClosesOnCompletion() throws Exception {
		ContentsView exhibit = open(ContentsView.class, URL);
		bridge(page(exhibit), "video;http://localhost:18080/museum/video/1002.mp4");
		// next fails unless the last started intent targets MediaView, then builds that activity
		// from it.
		MediaView media = next(MediaView.class);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		VideoView video = (VideoView) media.findViewById(R.id.surface_view);
		assertEquals("http://localhost:18080/museum/video/1002.mp4", shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
		// Calling the shadow's completion listener, as the end of playback would, must finish
		// MediaView.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(media.isFinishing());
	}

	@Test
	public void imageOpensImgViewWithTheImage() throws Exception {
		ContentsView exhibit = open(ContentsView.class, URL);
		bridge(page(exhibit), "image;http://localhost:18080/museum/img/1002.jpg");
		ImgView image = next(ImgView.class);
		// The image URL travels in the intent and ends up as the last URL loaded by ImgView's
		// WebView.
		assertEquals("http://localhost:18080/museum/img/1002.jpg", shadowOf(page(image)).getLastLoadedUrl());
	}

	@Test
	public void listPageOpensExhibitAndCloses() throws Exception {
		// launch() first syncs the exhibit table, which supplies the title and category path of
		// the exhibit opened below.
		launch();
		String list = "http://localhost:18080/museum/product.do?menuType=product&mode=list2&lcate=002";
		ContentsListView page = open(ContentsListView.class, list);
		assertEquals(list, shadowOf(page(page)).getLastLoadedUrl());

		// On the list page a bare code opens that exhibit with its full lcate/mcate/scate/fcate
		// path.
		bridge(page(page), "2003");
		ContentsView exhibit = next(ContentsView.class);
		assertEquals("청자 상감 운학문 매병", ((TextView) exhibit.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(page.getString(R.string.contents_url)
				+ "?menuType=product&mode=view&lcate=002&mcate=003&scate=001&fcate=002&prodCode=2003", shadowOf(page(exhibit)).getLastLoadedUrl());

		page.findViewById(R.id.btnClose).performClick();
		assertTrue(page.isFinishing());

		ContentsListView other = open(ContentsListView.class, list);
		// A static_position broadcast carrying a cid also finishes the list page once the main
		// looper runs.
		other.sendBroadcast(new Intent(other.getString(R.string.static_position)).putExtra("cid", "2003"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(other.isFinishing());
	}
}
