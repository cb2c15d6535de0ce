/*
 * Relies on the order of lifecycle calls. The first onResume, right after start, does nothing.
 * Once the opened app covers the activity, onStop sets appOpened. The next onResume, when the user
 * comes back to it, restarts the lock screen service and finishes.
 */
package mobi.qualeren.hellolockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import mobi.qualeren.hellolockscreen.services.HelloLockScreenService;

/**
 * Quick open with security on, where the keeper cannot see which app is in front: this invisible
 * activity is started just before the app opened from the lock screen, so it lies under that app.
 * It shows nothing itself. When the user comes back to it from the app, the lock comes back and
 * this activity closes.
 */
public class TempActivityQuickOpen extends Activity {

	/**
	 * Set once the opened app has covered this activity.
	 */
	private boolean appOpened = false;

	public static void start(Context context) {
		Intent intent = new Intent(context, TempActivityQuickOpen.class);
		// Needed because the caller may not be an activity; starting an activity from another kind
		// of Context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (appOpened) {
			// Runs only after an onStop, so the first onResume after start never restarts the
			// lock.
			HelloLockScreenService.restart(getApplicationContext(), null);
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		appOpened = true;
	}
}
