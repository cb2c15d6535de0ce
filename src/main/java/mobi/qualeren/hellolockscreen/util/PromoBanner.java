/*
 * createView returns null for either size flag, so every caller takes the no-banner path and must
 * accept a null view.
 */
package mobi.qualeren.hellolockscreen.util;

import android.app.Activity;
import android.view.View;

/**
 * A promotion banner for the ad area of a screen. The app has no promotion to show, so there is
 * never a banner, and the screen loads its ad view instead.
 */
public final class PromoBanner {
	private final Activity activity;

	public PromoBanner(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The banner's view, or null when there is no promotion.
	 */
	public View createView(boolean large) {
		return null;
	}
}
