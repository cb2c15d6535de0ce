/*
 * Checks how NotificationService reacts to window changes and to connecting, using Robolectric's
 * package manager shadow to register fake apps and the application shadow to see which services
 * get started. The window() helper builds a TYPE_WINDOW_STATE_CHANGED event for a package whose
 * Main activity is registered. The static HelloLockScreenService.callInProgress flag links the two
 * services, and the test sets it by hand to begin a call.
 */
package mobi.qualeren.hellolockscreen.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.qualeren.prefs.IntPrefs;

/**
 * The accessibility service: on newer systems it watches window changes to bring the lock back
 * after a call, and restarts the keeper when it connects.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private AccessibilityEvent window(String pkg) {
		ComponentName activity = new ComponentName(pkg, pkg + ".Main");
		// Registers the package's activity so the package manager knows it; repeated calls add
		// nothing.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
		event.setPackageName(pkg);
		event.setClassName(activity.getClassName());
		return event;
	}

	@Test
	public void leavingTheCallForHomeBringsTheSecureLockBack() {
		IntPrefs.putInt(app, "type_security", 2);
		// Makes com.home the app that resolves the HOME intent. The test then shows that a window
		// change to it starts LockscreenService, while one to com.android.incallui does not.
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.home", "com.home.Main"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		Robolectric.buildService(HelloLockScreenService.class).create();
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		HelloLockScreenService.callInProgress = true;

		service.onAccessibilityEvent(window("com.android.incallui"));
		// Runs work the service posted to the main looper before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		// While the call screen is in front, nothing is started and the call flag stays set.
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(HelloLockScreenService.callInProgress);

		service.onAccessibilityEvent(window("com.home"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LockscreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertFalse(HelloLockScreenService.callInProgress);
	}

	@Test
	public void connectingRestartsTheKeeperWhichShowsTheLockUnlessTheUserUnlocked() {
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		// With the unlocked flag set, connecting starts nothing.
		LockscreenService.setUnlocked(app, true);
		service.onServiceConnected();
		assertNull(shadowOf(app).getNextStartedService());

		LockscreenService.setUnlocked(app, false);
		service.onServiceConnected();
		// The keeper intent must carry extra_reboot = true. Handing it to HelloLockScreenService's
		// startCommand then starts LockscreenService, completing the path from connect to lock.
		Intent keeper = shadowOf(app).getNextStartedService();
		assertTrue(keeper.getBooleanExtra("extra_reboot", false));
		Robolectric.buildService(HelloLockScreenService.class, keeper).create().startCommand(0, 0);
		assertEquals(LockscreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
