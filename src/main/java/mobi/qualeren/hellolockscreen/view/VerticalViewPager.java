/*
 * Makes the support ViewPager page up and down by remapping both drawing and input. The
 * constructor installs a wrapping page transform that stacks the pages vertically, and each touch
 * event is swapped into ViewPager's horizontal frame and then swapped back before returning.
 */
package mobi.qualeren.hellolockscreen.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager whose pages move vertically: the next page comes from below. ViewPager still lays
 * the pages side by side; a page transform moves each one below the previous, and touches are
 * handed to ViewPager with x and y swapped, so an upward drag moves to the next page.
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context) {
		this(context, null);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Installs the stacking wrapper straight away; without it the pages would sit side by side
		// until a transformer is set.
		setPageTransformer(null);
		// ViewPager draws its edge glow at the left and right edges, which would not match
		// vertical paging.
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	/**
	 * transformer works as on a pager that scrolls vertically: its translationY adds to the page's
	 * place. null leaves the pages in place.
	 */
	public void setPageTransformer(final ViewPager.PageTransformer transformer) {
		setPageTransformer(false, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// Reset first, because the last step adds to the current translationY; without it
				// the offset would grow on every frame.
				page.setTranslationY(0);
				if (transformer != null) {
					transformer.transformPage(page, position);
				}
				// Cancels ViewPager's sideways layout offset, then moves the page down by the same
				// fraction of its height: at position 0.5 on an 800 px page, it sits 400 px lower.
				page.setTranslationX(-position * page.getWidth());
				page.setTranslationY(page.getTranslationY() + position * page.getHeight());
			}
		});
	}

	/**
	 * Its pages move up and down: a parent pager asking whether it scrolls sideways is told no.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		return false;
	}

	@Override
	public boolean canScrollVertically(int direction) {
		// Calls super, so the override that always answers false is bypassed; ViewPager's
		// horizontal answer is the vertical one here.
		return super.canScrollHorizontally(direction);
	}

	/**
	 * Swaps the event's x and y, scaled to the other side's length. Calling it twice restores the
	 * event.
	 */
	private MotionEvent swapXY(MotionEvent event) {
		float width = getWidth();
		float height = getHeight();
		if (width > 0 && height > 0) {
			// With a 400x800 view, (100, 600) becomes (300, 200), and a second call turns it back.
			// A view that is not yet measured is left untouched, which avoids a division by zero.
			event.setLocation(event.getY() / height * width, event.getX() / width * height);
		}
		return event;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
		// Restores the shared event, so the caller and child views see the original coordinates.
		swapXY(event);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(swapXY(event));
		swapXY(event);
		return handled;
	}
}
