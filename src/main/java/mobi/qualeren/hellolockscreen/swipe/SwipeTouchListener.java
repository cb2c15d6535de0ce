/*
 * Turns a ListView's touches into taps, double taps or horizontal swipes of one row. Every event
 * first goes to a GestureDetector that reports taps; onTouch then records the row under
 * ACTION_DOWN, turns a mostly horizontal move past touch slop into a swipe that drags the row and
 * cancels the list's own handling, and on ACTION_UP either slides the row out and calls the
 * DismissCallback or slides it back. The listener from getScrollListener must be set on the same
 * list for paused to change.
 */
package mobi.qualeren.hellolockscreen.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Swipe to dismiss on a ListView: a row dragged sideways past half its width (or flung) slides out
 * and is reported to the DismissCallback; a shorter drag slides back. A tap on a row gives its
 * position to the PositionListener, a double tap on the empty part of the list gives -1. No swipe
 * starts while the list scrolls.
 */
public class SwipeTouchListener implements View.OnTouchListener {

	public interface DismissCallback {
		/**
		 * isSwipe: the row went out to the right (open); false: to the left (dismiss).
		 */
		void onDismiss(int[] reverseSortedPositions, boolean isSwipe);
	}

	public interface PositionListener {
		void onItemTouched(int position);
	}

	private final ListView listView;
	private final DismissCallback callback;
	private final GestureDetector gestureDetector;
	/**
	 * Distance in pixels a finger must move sideways before a swipe starts.
	 */
	private final int slop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private final long animationTime;
	private PositionListener positionListener;

	private float downX, downY;
	private View downView;
	private int downPosition;
	private VelocityTracker velocityTracker;
	private boolean swiping;
	private boolean paused;

	public SwipeTouchListener(ListView listView, DismissCallback callback) {
		this.listView = listView;
		this.callback = callback;
		ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
		slop = configuration.getScaledTouchSlop();
		// The fling threshold is 16 times the system minimum, so only a fast flick dismisses a row
		// that has not passed half the width.
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		gestureDetector = new GestureDetector(listView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int position = SwipeTouchListener.this.listView.pointToPosition((int) e.getX(), (int) e.getY());
				if (position != ListView.INVALID_POSITION && positionListener != null) {
					positionListener.onItemTouched(position);
				}
				// Both tap handlers return false; consuming events is left to onTouch.
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				int position = SwipeTouchListener.this.listView.pointToPosition((int) e.getX(), (int) e.getY());
				// Only a double tap where no row is hit reports -1; a double tap on a row reports
				// nothing from here.
				if (position == ListView.INVALID_POSITION && positionListener != null) {
					positionListener.onItemTouched(-1);
				}
				return false;
			}
		});
	}

	public void setPositionListener(PositionListener positionListener) {
		this.positionListener = positionListener;
	}

	/**
	 * To be set on the list: swipes wait while it scrolls.
	 */
	public AbsListView.OnScrollListener getScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger-driven scroll pauses swipes; fling or idle clears the flag.
				paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The detector sees every event before the switch, even while paused or swiping.
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (paused) {
					// DOWN is never consumed, so the list still handles it and keeps receiving the
					// gesture, with each later event passing through here first.
					return false;
				}
				// The hit test uses coordinates within the list, while the start point is kept in
				// raw screen coordinates so the deltas stay right while the row itself is
				// translated.
				downView = findChild((int) event.getX(), (int) event.getY());
				if (downView != null) {
					downX = event.getRawX();
					downY = event.getRawY();
					// Taken at touch-down; the dismiss callback reports this value.
					downPosition = listView.getPositionForView(downView);
					velocityTracker = VelocityTracker.obtain();
					velocityTracker.addMovement(event);
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				// No tracker means DOWN hit no row or came while paused, so the move is left to
				// the list.
				if (velocityTracker == null || paused) {
					break;
				}
				velocityTracker.addMovement(event);
				float deltaX = event.getRawX() - downX;
				float deltaY = event.getRawY() - downY;
				// A swipe starts when horizontal travel passes slop and vertical travel is under
				// half of it: with slop 16, dx 30 and dy 10 starts one, dx 30 and dy 20 does not.
				if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
					swiping = true;
					// Parent views must not take over the rest of the gesture, for example to
					// scroll.
					listView.requestDisallowInterceptTouchEvent(true);
					// the list stops its own handling of this touch (no scroll, no click)
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					listView.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping) {
					downView.setTranslationX(deltaX);
					// Alpha falls from 1 to 0 as the row moves half the list width: on a 1000 px
					// list, dx 250 gives 0.5 and dx 500 or more gives 0.
					downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / listView.getWidth())));
					// While swiping, MOVE events are consumed so the list does not see them.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (velocityTracker == null) {
					break;
				}
				velocityTracker.addMovement(event);
				// Velocity in pixels per second, capped at the system maximum.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				float upDeltaX = event.getRawX() - downX;
				float velocityX = velocityTracker.getXVelocity();
				// Dismiss when past half the width, or on a fling that is fast enough, more than
				// twice as fast sideways as vertically, and in the direction of the drag; e.g. a
				// 100 px drag to the right released at -2000 px/s stays.
				boolean dismiss = Math.abs(upDeltaX) > listView.getWidth() / 2
						|| (Math.abs(velocityX) >= minFlingVelocity && Math.abs(velocityX) > 2 * Math.abs(velocityTracker.getYVelocity())
						&& (velocityX > 0) == (upDeltaX > 0));
				// dismiss counts only once a swipe has started; a gesture that never became a
				// swipe just resets.
				if (swiping && dismiss) {
					// The sign of the final offset picks the side: right is the open swipe, left
					// the dismissal.
					slideOut(downView, downPosition, upDeltaX > 0);
				} else if (swiping) {
					downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
				}
				// Read before resetTouch clears swiping.
				boolean consumed = swiping;
				resetTouch();
				return consumed;
			case MotionEvent.ACTION_CANCEL:
				// A cancel during a swipe returns the row to place; the tracker check skips
				// cancels with no tracked row.
				if (velocityTracker != null && swiping) {
					downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
				}
				resetTouch();
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * The row slides out; once it is gone the callback hears of it and the row view is put back for
	 * reuse.
	 */
	private void slideOut(final View view, final int position, final boolean toRight) {
		view.animate().translationX(toRight ? listView.getWidth() : -listView.getWidth()).alpha(0)
				.setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The listener is cleared first so a later animation on this reused view cannot
				// report this dismissal again.
				view.animate().setListener(null);
				// The callback runs while the row is still off to the side and transparent; only
				// after it returns are translation and alpha reset for reuse.
				callback.onDismiss(new int[]{position}, toRight);
				view.setTranslationX(0);
				view.setAlpha(1);
			}
		});
	}

	private View findChild(int x, int y) {
		Rect rect = new Rect();
		// Only rows now on screen are checked, and hit rects are in the list's coordinates,
		// matching the event's getX and getY.
		for (int i = 0; i < listView.getChildCount(); i++) {
			View child = listView.getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains(x, y)) {
				return child;
			}
		}
		return null;
	}

	private void resetTouch() {
		// Trackers come from a pool and must be recycled; nulling the field makes MOVE and UP
		// ignore events until the next DOWN on a row.
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		downView = null;
		swiping = false;
	}
}
