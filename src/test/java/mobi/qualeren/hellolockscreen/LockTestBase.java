/*
 * Runs the app's lock screen under Robolectric and drives it with synthetic touches. lock(style)
 * stores the unlock style, creates the keeper service and broadcasts screen off, then builds the
 * lock service from the intent that broadcast started and takes the newest window-manager view as
 * root. The gesture helpers (drag, ring, tap, doubleTap) send MotionEvents to root and then
 * advance the main looper, and unlocked() and nextActivity() read what the lock did from the
 * shadow application. lock() must run before any helper that uses root. freshDatabase and gone
 * reset statics that would otherwise leak between tests.
 */
package mobi.qualeren.hellolockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import mobi.qualeren.hellolockscreen.data.AppDatabase;
import mobi.qualeren.hellolockscreen.services.HelloLockScreenService;
import mobi.qualeren.hellolockscreen.services.LockscreenService;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.StringPrefs;

/** Brings the lock as the app does (screen off, keeper, lock service, window) and touches it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class LockTestBase {

	protected final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by lock() and destroyed by gone(); null until lock() has run.
	 */
	protected ServiceController<LockscreenService> lock;
	protected View root;

	@Before
	public void freshDatabase() {
		// the singleton would still hold the database of an earlier test
		AppDatabase.instance = null;
	}

	/** Style "0" classic ring, "1" Android L, "2" iOS. */
	protected void lock(String style) {
		LockscreenService.setUnlocked(app, false);
		// getNextStoppedService removes the entry it returns, so the empty loop drains the queue
		// and unlocked() later sees only stops caused by this test's lock.
		while (shadowOf(app).getNextStoppedService() != null) {
			// an earlier lock's unlock
		}
		// Stored before either service is created, so the style is already in the preferences when
		// they start.
		StringPrefs.setString(app, "unlockStyle", style);
		Robolectric.buildService(HelloLockScreenService.class).create();
		// The screen-off broadcast is what leads to the lock service being started; idle() lets
		// the broadcast be delivered before the started intent is read.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		// The lock is built from the intent that was actually started, and create then
		// startCommand follows the order the system uses.
		lock = Robolectric.buildService(LockscreenService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 0);
		idle();
		// The lock's window is the view added last; if nothing was added, get(-1) throws
		// IndexOutOfBoundsException.
		root = windowViews().get(windowViews().size() - 1);
	}

	protected List<View> windowViews() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
	}

	protected <T extends View> T view(int id) {
		return root.findViewById(id);
	}

	protected static void idle() {
		// Runs every task already due on the main looper without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static float[] centre(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Window coordinates match root's own space, which is where touches are dispatched; a
		// 200x80 view at (40,100) gives (140,140).
		return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
	}

	/** A finger put on the view's centre (plus dx0, dy0), moved by dx, dy in steps and lifted. */
	protected void drag(View view, float dx0, float dy0, float dx, float dy) {
		float x = centre(view)[0] + dx0, y = centre(view)[1] + dy0;
		long down = SystemClock.uptimeMillis();
		touch(down, down, MotionEvent.ACTION_DOWN, x, y);
		// Twenty moves, 20 ms apart, each covering i/20 of the distance: with dx 500 each step
		// adds 25 px, and the last move reaches the end point at 400 ms.
		for (int i = 1; i <= 20; i++) {
			touch(down, down + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 20, y + dy * i / 20);
		}
		// The finger lifts 40 ms after the last move, at the same point.
		touch(down, down + 440, MotionEvent.ACTION_UP, x + dx, y + dy);
		settle();
	}

	/** A second of frames: moving pages settle (they move as they draw), delayed work runs. */
	protected void settle() {
		// Needs root to be laid out already, because createBitmap throws on a zero width or
		// height.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			// Sixty 16 ms steps move the clock about 960 ms, with one draw after each step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(canvas);
		}
	}

	/** Drags the ring's handle onto target 0 camera, 1 browser, 2 unlock, 3 SMS or 4 phone. */
	protected void ring(int target) {
		// Target 0 gives angle pi (straight left), 2 gives pi/2 (up) and 4 gives 0 (right). dy is
		// negated because screen y grows downward, so target 2 gives dx about 0 and dy -500.
		double angle = Math.PI - target * Math.PI / 4;
		drag(view(R.id.glowPad), 0, 0, (float) (500 * Math.cos(angle)), (float) (-500 * Math.sin(angle)));
	}

	/** A tap on the view's centre at the given time; two 100 ms apart are a double tap. */
	protected void tap(View view, long time) {
		// Down and up share the same down time, and the up comes 30 ms later.
		touch(time, time, MotionEvent.ACTION_DOWN, centre(view)[0], centre(view)[1]);
		touch(time, time + 30, MotionEvent.ACTION_UP, centre(view)[0], centre(view)[1]);
	}

	protected void doubleTap(View view) {
		// Both taps carry timestamps taken from one clock reading; the clock itself is never
		// advanced.
		long time = SystemClock.uptimeMillis();
		tap(view, time);
		tap(view, time + 100);
	}

	private void touch(long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		root.dispatchTouchEvent(event);
		// The event goes back to the pool right after dispatch, so it must not be kept.
		event.recycle();
	}

	/** The lock asked to go and marked the phone unlocked. */
	protected boolean unlocked() {
		// The stopped-service entry is consumed, so a second call after the same unlock returns
		// false. If nothing stopped, the stored flag is not read.
		return shadowOf(app).getNextStoppedService() != null && LockscreenService.isUnlocked(app);
	}

	protected Intent nextActivity() {
		// Also consumes the entry and returns null when no activity was started.
		return shadowOf(app).getNextStartedActivity();
	}

	@After
	public void gone() {
		// Only a lock still marked running is destroyed. The static isLockEnabled flag is reset
		// because statics outlive a single test, as the database singleton does.
		if (LockscreenService.running) {
			lock.destroy();
		}
		LockScreenView.isLockEnabled = false;
	}
}
