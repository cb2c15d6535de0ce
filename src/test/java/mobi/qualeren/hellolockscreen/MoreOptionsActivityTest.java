/*
 * Drives the more-options screen the way a user does. It is opened through the main settings'
 * "moreOptions" row, rows are tapped with click(), and list dialog items are picked with choose().
 * Results are read back through MoreOptionsSettings, the stored preferences, the shown dialogs and
 * the intents the activity starts. setUp marks setup as done so the main activity does not
 * redirect. The static click and openFromMain helpers build on nothing but a PreferenceFragment or
 * MainActivity, so other tests can use them.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.Arrays;

import mobi.qualeren.hellolockscreen.services.MyDeviceAdminReceiver;
import mobi.qualeren.hellolockscreen.util.DateUtils2;
import mobi.qualeren.hellolockscreen.util.LocaleManager;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;

@RunWith(RobolectricTestRunner.class)
public class MoreOptionsActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private Activity activity;
	private PreferenceFragment settings;

	@Before
	public void setUp() {
		// Without it MainActivity would start the setup wizard, and openFromMain would return that
		// intent instead.
		Prefs.setBoolean(app, "key_welcome", false);
	}

	/** Taps a row of the settings fragment, as the list does. */
	static void click(PreferenceFragment fragment, String key) {
		PreferenceScreen screen = fragment.getPreferenceScreen();
		ListAdapter rows = screen.getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Rows are matched by object identity with the Preference the key finds. Calling
			// onItemClick with that position is the same path a list tap takes.
			if (rows.getItem(i) == screen.findPreference(key)) {
				screen.onItemClick(null, null, i, 0);
				// Lets posted work such as showing a dialog run before the caller checks the
				// result.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Fails the test with the key's name when no row holds it.
		throw new AssertionError("no row " + key);
	}

	/** Opens the main settings and taps the row; returns the screen it opens. */
	static Intent openFromMain(String key) {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click((PreferenceFragment) main.getFragmentManager().findFragmentById(R.id.content), key);
		// Returns null when the row starts no activity.
		return shadowOf(main).getNextStartedActivity();
	}

	private void openMoreOptions() {
		Intent intent = openFromMain("moreOptions");
		assertEquals(MoreOptionsActivity.class.getName(), intent.getComponent().getClassName());
		activity = Robolectric.buildActivity(MoreOptionsActivity.class, intent).setup().get();
		settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
	}

	private void choose(String key, int index) {
		click(settings, key);
		// Expects the click to have opened a list dialog and picks the item at that index.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void changesAreReadBackByTheLockScreensAccessors() {
		openMoreOptions();
		assertEquals(15 * 1000, MoreOptionsSettings.getSleepAfterMillis()); // the default the row shows
		// The indexes are positions in each dialog's list: sleepAfter index 3 and delaylock index
		// 4 both read back as 60 000 ms, and blurWallpaper index 1 reads back as 1.
		choose("blurWallpaper", 1);
		choose("sleepAfter", 3);
		choose("delaylock", 4);
		click(settings, "use24h");

		assertEquals(1, MoreOptionsSettings.getBlurWallpaper(app));
		assertEquals(60 * 1000, MoreOptionsSettings.getSleepAfterMillis());
		assertEquals(60 * 1000, MoreOptionsSettings.getDelayLockMillis());
		// After the use24h tap, times format as 12-hour with an AM/PM marker.
		assertTrue(DateUtils2.formatTime(app, 0).matches("\\d\\d:\\d\\d [AP]M"));
		// The summary follows the chosen blur entry.
		assertEquals(activity.getString(R.string.always_blur_wallpaper_sum),
				settings.findPreference("blurWallpaper").getSummary());
	}

	@Test
	public void doubleTapSleepHandsTheLockTheManagerOnlyWithAdminRights() {
		// false keeps the double-tap row on screen; the newUsers test shows that true removes it.
		Prefs.setBoolean(app, "key_is_new_user", false);
		openMoreOptions();
		click(settings, "doubletabSleep");
		// Tapping the unchecked row asks for device-admin rights through a result request with
		// code 100, and nothing is active yet.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
		assertEquals(100, request.requestCode);
		ComponentName admin = request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
		assertEquals(MyDeviceAdminReceiver.class.getName(), admin.getClassName());
		assertNull(MoreOptionsSettings.getActiveDeviceAdmin(app));

		DevicePolicyManager manager = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The admin is activated in the shadow manager before RESULT_OK is delivered, as happens
		// when the user grants the rights. The row then becomes checked and the accessor returns a
		// value.
		shadowOf(manager).setActiveAdmin(admin);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		CheckBoxPreference row = (CheckBoxPreference) settings.findPreference("doubletabSleep");
		assertTrue(row.isChecked());
		assertNotNull(MoreOptionsSettings.getActiveDeviceAdmin(app));

		// A second tap removes the admin, and the accessor returns null again.
		click(settings, "doubletabSleep");
		assertFalse(manager.isAdminActive(admin));
		assertNull(MoreOptionsSettings.getActiveDeviceAdmin(app));
	}

	@Test
	public void newUsersSeeNoDoubleTapSleep() {
		Prefs.setBoolean(app, "key_is_new_user", true);
		openMoreOptions();
		assertNull(settings.findPreference("doubletabSleep"));
	}

	@Test
	public void hiddenStatusBarStaysOnlyWithTheOverlayPermission() {
		// The preference is stored as true; whether the accessor honours it depends on the overlay
		// permission.
		Prefs.setBoolean(app, "hideStatusBar", true);
		ShadowSettings.setCanDrawOverlays(true);
		openMoreOptions();
		assertTrue(MoreOptionsSettings.isHideStatusBar(app));
		assertFalse(settings.findPreference("hideStatusBar").isEnabled()); // Android O and later

		ShadowSettings.setCanDrawOverlays(false);
		// A new activity is opened so the screen is read again without the permission, and the
		// stored true then reads as false.
		openMoreOptions();
		assertFalse(MoreOptionsSettings.isHideStatusBar(app));
	}

	@Test
	public void languageChangeRestartsThroughMainActivity() {
		openMoreOptions();
		click(settings, "language");
		// Entry 0 is the default-language label, and choosing index 2 stores the string "2" and
		// shows that entry's label as the summary.
		CharSequence[] entries = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		assertEquals(activity.getString(R.string.default_language), entries[0]);
		assertTrue(Arrays.asList(entries).contains("Deutsch (Deutschland)"));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", StringPrefs.getString(app, "language", null));
		assertEquals("Deutsch (Deutschland)", settings.findPreference("language").getSummary());

		// The latest dialog after the choice is the restart prompt.
		Dialog restart = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.require_restart_application),
				((TextView) restart.findViewById(R.id.message)).getText().toString());
		restart.findViewById(R.id.btnOk).performClick();
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Only the NEW_TASK and CLEAR_TOP bits are compared, so any other flags on the intent do
		// not matter.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
				main.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// ShadowProcess records the kill of the test's own process id instead of ending the JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void theSystemLanguageChosenAfterAnotherIsTheSystems() throws Exception {
		// the manager of a fresh start (it outlives the application of an earlier test here)
		Field instance = LocaleManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		LocaleManager.init(app);
		openMoreOptions();
		choose("language", 2);
		assertEquals("de", LocaleManager.getInstance().getLocale().getLanguage());
		// Index 0, the system default, reads back as "en", which is Robolectric's default locale,
		// after German was chosen.
		choose("language", 0);
		assertEquals("en", LocaleManager.getInstance().getLocale().getLanguage());
	}

	@Test
	public void aboutLicenseAndBrightenScreenRowsAnswer() {
		openMoreOptions();
		// The summary is compared as an exact string.
		assertEquals("Version 1.0", settings.findPreference("about").getSummary());
		click(settings, "license");
		Dialog license = ShadowDialog.getLatestDialog();
		assertTrue(license.isShowing());
		assertEquals(activity.getString(R.string.license_sum1_),
				((TextView) license.findViewById(R.id.message)).getText().toString());

		click(settings, "brightenScreen");
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(NotificationPreview.class.getName(), list.getComponent().getClassName());
		// The brighten row opens the per-app list with type 2.
		assertEquals(2, list.getIntExtra("extra_type", 0));
	}
}
