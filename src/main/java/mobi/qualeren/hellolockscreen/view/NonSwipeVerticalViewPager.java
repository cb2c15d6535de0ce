/*
 * Keeps the last scroll state reported by its page-change listener, starting as idle, so
 * isDragging can tell whether the pager is moving. Intercepting is turned off, so child pages
 * always receive touches first.
 */
package mobi.qualeren.hellolockscreen.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A VerticalViewPager that never takes a touch from its pages: it moves only with the events given
 * to its onTouchEvent (the lock screen passes them on from its own touch listener).
 */
public class NonSwipeVerticalViewPager extends VerticalViewPager {

	private int scrollState = ViewPager.SCROLL_STATE_IDLE;

	public NonSwipeVerticalViewPager(Context context) {
		this(context, null);
	}

	public NonSwipeVerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				scrollState = state;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false means the pager never takes a gesture away from a page, even a vertical
		// drag.
		return false;
	}

	/**
	 * Moves to the page with the scroll animation.
	 */
	public void scrollToItem(int item) {
		setCurrentItem(item, true);
	}

	/**
	 * True while the pages move, by a drag or still settling after it.
	 */
	public boolean isDragging() {
		return scrollState != ViewPager.SCROLL_STATE_IDLE;
	}
}
