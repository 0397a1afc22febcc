/*
 * Tests Index, the launch screen. It asks the server for the data version, and when that differs
 * from the stored one it replaces the exhibit table and stores the new version before starting
 * TabHost. A network error or unreadable data shows alert_net_error and finishes without starting
 * the tabs, leaving the old rows and version. Backing out mid-sync still lets the write complete,
 * but nothing is started.
 */
package kr.go.fenvomex.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import kr.go.fenvomex.history.util.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Launch and sync. */
public class LaunchTest extends Phone {
	private SQLiteDatabase db() {
		return new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/**
	 * Returns the first column of the first row as a string, or null when the query yields no
	 * rows; the cursor is closed before returning.
	 */
	private static String one(SQLiteDatabase db, String sql, String... args) {
		Cursor cursor = db.rawQuery(sql, args);
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return value;
	}

	@Test
	public void newVersionReplacesExhibitsThenOpensTabs() {
		SQLiteDatabase db = db();
		// A row the server data lacks; a full replace must remove it.
		db.execSQL("INSERT INTO exhibit (_id, titlekr) VALUES ('9999', 'gone')");

		Index index = startIndex();

		assertEquals(TabHost.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		// The exhibits.json copied for each test holds nine exhibits.
		assertEquals("9", one(db, "SELECT count(*) FROM exhibit"));
		assertNull(one(db, "SELECT _id FROM exhibit WHERE _id='9999'"));
		assertEquals("<대한제국 관보>", one(db, "SELECT titlekr FROM exhibit WHERE _id='3002'"));
		assertEquals("<Official Gazette of the Korean Empire>", one(db, "SELECT titleus FROM exhibit WHERE _id='3002'"));
		// no foreign titles: every language falls back to the Korean one
		assertEquals("첫 국산 라디오", one(db, "SELECT titlees FROM exhibit WHERE _id='4002'"));
		assertEquals("205", one(db, "SELECT spot_id FROM exhibit WHERE _id='2003'"));
		// A stored version of "0" is what a failed sync leaves, as the last test shows, so any
		// other value means the sync stored one.
		assertFalse("0".equals(one(db, "SELECT version FROM version")));
	}

	@Test
	public void sameVersionDownloadsNothing() {
		startIndex();
		SQLiteDatabase db = db();
		String version = one(db, "SELECT version FROM version");
		// Emptying the table after the first sync shows whether the second launch downloaded
		// again: an unchanged version must leave it empty.
		db.execSQL("DELETE FROM exhibit");

		Index index = startIndex();

		assertEquals(TabHost.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		assertEquals("0", one(db, "SELECT count(*) FROM exhibit"));
		assertEquals(version, one(db, "SELECT version FROM version"));
	}

	@Test
	public void networkErrorToastsAndFinishes() {
		// With the server stopped, the version request fails.
		_server.stop();

		Index index = startIndex();

		assertTrue(index.isFinishing());
		assertNull(shadowOf(index).getNextStartedActivity());
		assertEquals(index.getString(R.string.alert_net_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backingOutWhileSyncingLetsTheSyncFinish() throws Exception {
		_server.stop();
		final Object backingOut = new Object();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18080), 0);
		// answers only once the visitor has backed out: a new version, then an empty exhibit list
		server.createContext("/", exchange -> {
			synchronized (backingOut) {
				byte[] body = (exchange.getRequestURI().getPath().equals("/version") ? "[{\"MSG\":\"new\"}]" : "[]").getBytes("UTF-8");
				exchange.getRequestBody().readAllBytes();
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		try {
			ActivityController<Index> launch = Robolectric.buildActivity(Index.class);
			synchronized (backingOut) {
				launch.setup().get().onBackPressed();
				launch.pause().stop().destroy();
			}
			SQLiteDatabase db = db();
			// The sync thread outlives the activity and still stores "new". The sleep and final
			// idle give any pending start time to appear before the test asserts that none
			// happened.
			idleUntil(() -> "new".equals(one(db, "SELECT version FROM version")));
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(launch.get()).getNextStartedActivity());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void unreadableDataKeepsOldRowsAndVersion() throws Exception {
		SQLiteDatabase db = db();
		db.execSQL("INSERT INTO exhibit (_id, titlekr) VALUES ('9999', 'kept')");
		// The version still differs, so Index fetches this data, fails to parse it, and must keep
		// both the old row and the version.
		Files.write(_data, "not json".getBytes("UTF-8"));

		Index index = startIndex();

		assertNull(shadowOf(index).getNextStartedActivity());
		assertEquals(index.getString(R.string.alert_net_error), ShadowToast.getTextOfLatestToast());
		assertEquals("kept", one(db, "SELECT titlekr FROM exhibit WHERE _id='9999'"));
		assertEquals("0", one(db, "SELECT version FROM version"));
	}
}
