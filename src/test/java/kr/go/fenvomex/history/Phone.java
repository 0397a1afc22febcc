/*
 * Base for the Robolectric tests. Before each test it resets StaticResources to Korean and map 0,
 * copies stubs/exhibits.json to a temp file and starts MuseumServer on port 18080 over it;
 * afterwards it stops the server and deletes the file. The @Config shadows let TabHost run real
 * tab activities. The static helpers launch the app, follow started intents, and drive dialogs and
 * the page bridge, idling the main looper so posted work lands before assertions.
 */
package kr.go.fenvomex.history;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageButton;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import museum.MuseumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric plays the phone: the server stand-in answers on this machine, Index is launched as
 * the launcher does and hands on to TabHost, whose tabs run the real tab activities. Shared by
 * the start and the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Phone.RealTabActivity.class, Phone.RealActivityGroup.class, Phone.RealTabHost.class,
		Phone.RealTabSpec.class, Phone.NoSdkSandbox.class })
public abstract class Phone {
	/** Robolectric's own shadows of these are fakes that never start the tab activities. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	// An empty shadow, so ActivityGroup's own code runs.
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(android.widget.TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(android.widget.TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** LocalActivityManager asks this of each tab activity; no SDK sandbox runs here. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", minSdk = 34, isInAndroidSdk = false)
	public static class NoSdkSandbox {
		/**
		 * Always false, so each tab intent starts as an ordinary activity.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	// The per-test copy of the exhibit data that the server reads; a test may overwrite it to
	// change what the server answers.
	protected Path _data;
	// A test may stop it early to cut the network, or to free port 18080 for a server of its own.
	protected MuseumServer _server;

	@Before
	public void startServer() throws Exception {
		StaticResources.setCURRENT_LANG_CODE("kr");
		StaticResources.setCURRENT_LOCALE(Locale.KOREAN);
		StaticResources.setCURRENT_MAP(0);
		_data = Files.createTempFile("exhibits", ".json");
		Files.copy(Paths.get("stubs/exhibits.json"), _data, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		_server = new MuseumServer(18080, _data);
	}

	@After
	public void stopServer() throws Exception {
		if (_server != null)
			_server.stop();
		Files.deleteIfExists(_data);
	}

	/** Runs the main looper until the condition holds; the sync and refresh run on other threads. */
	public static void idleUntil(BooleanSupplier condition) {
		// At most 1000 rounds of idling plus a 10 ms sleep, about ten seconds in all, then one
		// more idle and a final check that throws if the condition still fails.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out");
	}

	/** Starts Index as the launcher does and runs it until it finishes. */
	public static Index startIndex() {
		// Index finishes itself whether it hands on or fails, so isFinishing marks the end of its
		// sync.
		final Index index = Robolectric.buildActivity(Index.class).setup().get();
		idleUntil(index::isFinishing);
		return index;
	}

	/** Launches the app and opens the TabHost that Index hands on to. */
	public static TabHost launch() {
		// The TabHost is built from Index's own outgoing intent, so it receives whatever extras
		// Index put there.
		Intent next = shadowOf(startIndex()).getNextStartedActivity();
		return Robolectric.buildActivity(TabHost.class, next).setup().get();
	}

	/** The intent of the activity started last, by any screen. */
	public static Intent started() {
		// Read from the application, so intents started by any activity land here; each call takes
		// one intent off the queue.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Builds the activity started last, which must be of the given type. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent intent = started();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("started " + intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The drawable resource that an image button shows. */
	public static int imageOf(Activity activity, int id) {
		// Compares buttons by the resource id their drawable was created from.
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Answers yes to the dialog on screen. */
	public static void answerYes() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the work the click posted, such as toasts and list reloads, finish before
		// the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls the page's bridge as the page's script would. */
	public static void bridge(WebView view, String message) throws Exception {
		// The interface is found by the name the page's script uses, and setMessage is invoked
		// reflectively, so this works whatever the bridge's concrete class is.
		Object bridge = shadowOf(view).getJavascriptInterface("HybridApp");
		Method setMessage = bridge.getClass().getMethod("setMessage", String.class);
		setMessage.setAccessible(true);
		setMessage.invoke(bridge, message);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
