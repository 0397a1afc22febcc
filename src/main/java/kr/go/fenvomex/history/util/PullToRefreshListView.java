/*
 * Supplies a plain ListView as the refreshable child, and says whether a downward drag should pull
 * the header instead of scrolling the list.
 */
package kr.go.fenvomex.history.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled down from its first row.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		ListView list = getRefreshableView();
		// An empty list can always be pulled.
		if (list.getCount() == 0)
			return true;
		if (list.getFirstVisiblePosition() != 0)
			return false;
		// The first row is showing, so the list is ready only if that row is not scrolled above
		// the top padding; a missing child view counts as ready.
		View first = list.getChildAt(0);
		return first == null || first.getTop() >= list.getPaddingTop();
	}
}
