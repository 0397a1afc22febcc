/*
 * Tests the saved tab (Tab02). Rows are inserted straight into saved_contents after launch, then
 * the tab's pull-to-refresh list is checked for floors and titles, tapping, the empty state,
 * deletion in edit mode and refresh by dragging. Drags are synthesized touch events sent through
 * dispatchTouchEvent, so PullToRefreshBase's interception and state logic run as they would on a
 * device.
 */
package kr.go.fenvomex.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import kr.go.fenvomex.history.util.DatabaseHelper;
import kr.go.fenvomex.history.util.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The saved list. */
public class SavedListTest extends Phone {
	/**
	 * Opened on the launched app's database, so tests can add rows behind the tab's back.
	 */
	private SQLiteDatabase _db;

	/** Launches, saves the exhibits, then opens the saved tab. */
	private Tab02 openSaved(String... ids) {
		TabHost home = launch();
		_db = new DatabaseHelper(home).getWritableDatabase();
		// Rows are inserted before the tab is first shown, so its first load already lists them.
		for (String id : ids)
			_db.execSQL("INSERT INTO saved_contents (contents_id) VALUES (?)", new Object[] { id });
		home.getTabWidget().getChildTabViewAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (Tab02) home.getCurrentActivity();
	}

	private static ListView list(Tab02 saved) {
		return ((PullToRefreshListView) saved.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsFloorsAndTitlesAndTapOpensExhibit() {
		Tab02 saved = openSaved("1002", "2002", "4002");
		ListView list = list(saved);
		// Expected floor and title for each saved id, in the order the ids were inserted.
		String[][] rows = { { "3F", "빗살무늬 토기" }, { "4F", "백자 달항아리" }, { "5F", "첫 국산 라디오" } };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i][0], text(list.getChildAt(i), R.id.txtZone));
			assertEquals(rows[i][1], text(list.getChildAt(i), R.id.title));
		}

		// Tapping the second row opens ContentsView with that exhibit's category URL, marked
		// savedItem=f, and its title.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent exhibit = next(ContentsView.class).getIntent();
		assertEquals(saved.getString(R.string.contents_url)
				+ "?menuType=product&mode=view&lcate=002&mcate=003&scate=001&fcate=001&prodCode=2002&savedItem=f", exhibit.getStringExtra("url"));
		assertEquals("백자 달항아리", exhibit.getStringExtra("title"));
	}

	@Test
	public void emptyListShowsEmptyState() {
		Tab02 saved = openSaved();
		assertEquals(View.VISIBLE, saved.findViewById(R.id.layNoList).getVisibility());
		assertEquals(View.GONE, saved.findViewById(R.id.list_layout).getVisibility());
		assertEquals(View.GONE, saved.findViewById(R.id.btnEdit).getVisibility());
	}

	private static void deleteRow(Tab02 saved, int position) {
		list(saved).getChildAt(position).findViewById(R.id.btnDel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		answerYes();
	}

	@Test
	public void editDeletesRowsUntilEmpty() {
		Tab02 saved = openSaved("1002", "2002");
		saved.findViewById(R.id.btnEdit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.btn_modify_ok_list, imageOf(saved, R.id.btnEdit));
		assertEquals(View.VISIBLE, list(saved).getChildAt(0).findViewById(R.id.btnDel).getVisibility());

		deleteRow(saved, 0);
		assertEquals(saved.getString(R.string.toast_del_end), ShadowToast.getTextOfLatestToast());
		assertEquals(1, list(saved).getCount());
		assertEquals("백자 달항아리", text(list(saved).getChildAt(0), R.id.title));
		// Edit mode survives a deletion while rows remain; removing the last row shows the empty
		// state and hides the edit button.
		assertEquals(R.drawable.btn_modify_ok_list, imageOf(saved, R.id.btnEdit));

		deleteRow(saved, 0);
		assertEquals(View.VISIBLE, saved.findViewById(R.id.layNoList).getVisibility());
		assertEquals(View.GONE, saved.findViewById(R.id.btnEdit).getVisibility());
	}

	/**
	 * Presses at y=10, moves in 20 px steps from y=30 up to 10+distance, and lifts there. Every
	 * distance is measured from y=10 and halved, so the last pull is distance/2.
	 */
	private static void drag(PullToRefreshListView view, int distance) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 10 + distance; y += 20)
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 50, 10 + distance, 0));
	}

	@Test
	public void pullDownPastHeaderRefreshesInViewMode() {
		final Tab02 saved = openSaved("1002");
		PullToRefreshListView pull = (PullToRefreshListView) saved.findViewById(R.id.pull_refresh_list);
		// Edit mode is entered first, to check that a refresh returns the list to view mode.
		saved.findViewById(R.id.btnEdit).performClick();
		// Added behind the list's back, so only a refresh will show it.
		_db.execSQL("INSERT INTO saved_contents (contents_id) VALUES ('3002')");

		// a short drag snaps back
		drag(pull, 60);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((TextView) saved.findViewById(R.id.pull_to_refresh_sub_text)).getText().length());
		assertEquals(1, list(saved).getCount());

		// 400 px gives a 200 px pull, past the header, so release refreshes: the new row appears,
		// edit mode ends and the header resets with a last-updated label.
		drag(pull, 400);
		idleUntil(() -> list(saved).getCount() == 2);
		assertEquals("<대한제국 관보>", text(list(saved).getChildAt(1), R.id.title));
		assertEquals(View.GONE, list(saved).getChildAt(0).findViewById(R.id.btnDel).getVisibility());
		assertEquals(R.drawable.btn_modify_list, imageOf(saved, R.id.btnEdit));
		assertEquals(saved.getString(R.string.pull_to_refresh_pull_label),
				((TextView) saved.findViewById(R.id.pull_to_refresh_text)).getText().toString());
		assertTrue(((TextView) saved.findViewById(R.id.pull_to_refresh_sub_text)).getText().length() > 0);
	}
}
