/*
 * Implements pull-to-refresh on a vertical LinearLayout that holds a header and a view made by the
 * subclass. onInterceptTouchEvent decides when a downward drag belongs to the header. onTouchEvent
 * scrolls the layout by half the finger's travel and steps through the pull, release and
 * refreshing states, and setState keeps the header text in step. Releasing past the header's
 * height calls the listener. Touches are then ignored until onRefreshComplete is called.
 */
package kr.go.fenvomex.history.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.go.fenvomex.history.R;

/**
 * A view that refreshes when it is pulled down from its top. A header above the refreshable view
 * says what releasing will do; releasing once the pull is past the header's height calls the
 * listener, and onRefreshComplete hides the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * A drag starts in pull and switches to release once the pull exceeds the header height.
	 * Releasing in release moves to refreshing; onRefreshComplete always returns to reset.
	 */
	private static final int STATE_RESET = 0,
							STATE_PULL = 1,
							STATE_RELEASE = 2,
							STATE_REFRESHING = 3;
	// The header follows the finger at half its speed.
	private static final float FRICTION = 2.0f;

	private final T _refreshableView;
	private final TextView _headerText;
	private final TextView _headerSubText;
	/**
	 * Measured once, unconstrained, in the constructor. It serves both as the negative top padding
	 * that hides the header and as the pull distance that arms a refresh.
	 */
	private final int _headerHeight;
	/**
	 * Finger travel, in pixels, that must be exceeded before the drag is taken from the child
	 * view.
	 */
	private final int _touchSlop;
	private int _state = STATE_RESET;
	private float _initialY;
	private boolean _isBeingDragged = false;
	private OnRefreshListener _onRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		View header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		_headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		_headerSubText = (TextView) header.findViewById(R.id.pull_to_refresh_sub_text);
		addView(header);
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		_headerHeight = header.getMeasuredHeight();
		// The header waits above the top edge; pulling scrolls it into view.
		setPadding(0, -_headerHeight, 0, 0);

		_refreshableView = createRefreshableView(context, attrs);
		addView(_refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the refreshable view shows its top, so a downward drag pulls the header.
	 */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return _refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		_onRefreshListener = listener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		_headerSubText.setText(label);
		_headerSubText.setVisibility(View.VISIBLE);
	}

	public void onRefreshComplete() {
		setState(STATE_RESET);
		scrollTo(0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, every touch goes to the child view and the header stays in place.
		if (_state == STATE_REFRESHING)
			return false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			_initialY = event.getY();
			_isBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move beyond the slop, with the child at its top, takes the gesture;
			// an upward move never does, because its difference is negative.
			if (!_isBeingDragged && event.getY() - _initialY > _touchSlop && isReadyForPull())
				_isBeingDragged = true;
			break;
		}
		return _isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!_isBeingDragged)
			return false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Example: a finger 300 px below the down point gives 150; with a 120 px header that
			// is past it, so the state becomes release. Upward travel is clamped to 0.
			int pulled = Math.round(Math.max(0, event.getY() - _initialY) / FRICTION);
			scrollTo(0, -pulled);
			setState(pulled > _headerHeight ? STATE_RELEASE : STATE_PULL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			_isBeingDragged = false;
			// Released past the header: it stays in view while the listener refreshes.
			if (_state == STATE_RELEASE) {
				setState(STATE_REFRESHING);
				scrollTo(0, -_headerHeight);
				if (_onRefreshListener != null)
					_onRefreshListener.onRefresh();
			} else {
				// A short pull, or one that fell back under the header height before release,
				// snaps back without calling the listener.
				onRefreshComplete();
			}
			break;
		}
		return true;
	}

	private void setState(int state) {
		_state = state;
		switch (state) {
		case STATE_RESET:
		case STATE_PULL:
			_headerText.setText(R.string.pull_to_refresh_pull_label);
			break;
		case STATE_RELEASE:
			_headerText.setText(R.string.pull_to_refresh_release_label);
			break;
		case STATE_REFRESHING:
			_headerText.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		}
	}
}
