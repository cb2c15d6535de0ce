/*
 * Sends boot and package-replaced broadcasts through the manifest receivers, using
 * CatchChangesReceiverTest.deliver. It then checks which services were started and which settings
 * and prefs changed. started drains the shadow application's queue of started services, so each
 * call sees only the starts since the previous call. find picks one intent from that list by class
 * name. Each test sets its pref and system setting inputs first, so every expected change is
 * distinguishable from the starting value.
 */
package mobi.qualeren.hellolockscreen.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.DateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mobi.qualeren.prefs.IntPrefs;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;

@RunWith(RobolectricTestRunner.class)
public class BootAndUpdateReceiversTest {

	/**
	 * Shared by both tests and by the helpers below. Prefs written through it persist within a
	 * test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The services started since the last call, in order. */
	private List<Intent> started() {
		List<Intent> intents = new ArrayList<>();
		// getNextStartedService removes each intent it returns and yields null once the queue is
		// empty, which ends the loop.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			intents.add(intent);
		}
		return intents;
	}

	private static Intent find(List<Intent> intents, Class<?> service) {
		for (Intent intent : intents) {
			// Intents without a component are skipped, so only explicit starts can match.
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void afterABootTheKeeperStartsWithTheLockOnlyWhileTheLockIsActive() {
		CatchChangesReceiverTest.deliver(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		List<Intent> intents = started();
		// The keeper's start from a boot carries extra_reboot set to true. The notification
		// listener is started as well.
		assertTrue(find(intents, HelloLockScreenService.class).getBooleanExtra("extra_reboot", false));
		assertTrue(find(intents, NotificationService43.class) != null);

		// With active false, a second boot must not start the keeper. The listener is not checked
		// here.
		Prefs.setBoolean(app, "active", false);
		CatchChangesReceiverTest.deliver(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(find(started(), HelloLockScreenService.class));
	}

	@Test
	public void afterTheAppsUpdateTheTimeoutComesBackTheLockRestartsAndDefaultsAreSet() {
		ContentResolver resolver = app.getContentResolver();
		// The system timeout of 10000 differs from the saved 60000, so a restore from the pref can
		// be seen.
		Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 10000);
		IntPrefs.putInt(app, "key_screen_off_timeout", 60000);
		// Set false so the update's writing of true for wallpaperEffect is visible.
		Prefs.setBoolean(app, "wallpaperEffect", false);

		// another app's update changes nothing
		CatchChangesReceiverTest.deliver(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
		assertEquals(10000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));
		// A package other than this app leaves the timeout alone and starts no service.
		assertTrue(started().isEmpty());

		CatchChangesReceiverTest.deliver(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
		assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));
		assertTrue(find(started(), HelloLockScreenService.class) != null);
		assertTrue(Prefs.getBoolean(app, "key_setup_format_time", false));
		// The fallback is the opposite of the device's format, so this passes only if use24h was
		// actually written with the device's format.
		assertEquals(DateFormat.is24HourFormat(app), Prefs.getBoolean(app, "use24h", !DateFormat.is24HourFormat(app)));
		assertTrue(Prefs.getBoolean(app, "wallpaperEffect", false));
		assertEquals("0", StringPrefs.getString(app, "wallpaperEffectNew", null));

		// the clock format is taken once only
		Prefs.setBoolean(app, "use24h", !DateFormat.is24HourFormat(app));
		// use24h is flipped away from the device format and the lock is turned off. A third update
		// must keep the flipped value, because key_setup_format_time is already true, and must not
		// start the keeper.
		Prefs.setBoolean(app, "active", false);
		CatchChangesReceiverTest.deliver(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
		assertEquals(!DateFormat.is24HourFormat(app), Prefs.getBoolean(app, "use24h", false));
		assertFalse("lock off", find(started(), HelloLockScreenService.class) != null);
	}
}
