/*
 * Blocks all touch handling so that only code moves pages, and can slow down or speed up page
 * animations by swapping ViewPager's private scroller through reflection.
 */
package mobi.qualeren.hellolockscreen.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that ignores swipes: pages change only through setCurrentItem.
 */
public class NonSwipeableViewPagerSetup extends ViewPager {

	public NonSwipeableViewPagerSetup(Context context) {
		super(context);
	}

	public NonSwipeableViewPagerSetup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves every touch unconsumed, so touches go back up to the parent
		// instead of moving the pager.
		return false;
	}

	/**
	 * Page changes take factor times their usual time.
	 */
	public void setScrollDurationFactor(final double factor) {
		try {
			// The field is looked up on ViewPager itself; if it is missing or inaccessible, the
			// stack trace is printed and the default scroller stays. Only scrolls started after
			// the swap are affected, and they use a DecelerateInterpolator. Example: factor 2
			// turns a 250 ms scroll into 500 ms, and the int cast drops fractions.
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			scroller.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
