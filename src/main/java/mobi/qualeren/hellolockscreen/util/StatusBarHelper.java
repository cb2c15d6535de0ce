/*
 * Sets system bar colours from colour resource ids on Lollipop and later.
 */
package mobi.qualeren.hellolockscreen.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;

/**
 * Colours of the system bars, from colour resources; nothing changes before Lollipop.
 */
public final class StatusBarHelper {

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void setStatusBarColor(Activity activity, int colorRes) {
		if (AppUtils.isLollipopOrLater()) {
			Window window = activity.getWindow();
			// Without this flag the window does not draw the status bar background, and the colour
			// set below has no visible effect.
			window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(colorRes));
		}
	}

	/**
	 * The status bar and the navigation bar.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void setWindowColor(Activity activity, int colorRes) {
		setStatusBarColor(activity, colorRes);
		// The version is checked again here because the check inside setStatusBarColor does not
		// guard this call, and older versions have no setNavigationBarColor.
		if (AppUtils.isLollipopOrLater()) {
			activity.getWindow().setNavigationBarColor(activity.getResources().getColor(colorRes));
		}
	}
}
