/*
 * Tests the main settings list: the on/off toggle, two list choices stored as strings, and the
 * screen each row opens. openSettings runs before each test: it clears key_welcome before
 * MainActivity starts, then finds the SettingsFragment in R.id.content and its list. tap finds a
 * row by its preference key and clicks it. choose also picks an entry in the dialog the row opens.
 * opened reads the intent the tap started, giving its class name or, when it has no component, its
 * action.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import mobi.qualeren.hellolockscreen.services.HelloLockScreenService;
import mobi.qualeren.hellolockscreen.view.MessageDialog;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
	private Application app;
	private MainActivity activity;
	private SettingsFragment fragment;
	private ListView list;

	@Before
	public void openSettings() {
		app = RuntimeEnvironment.getApplication();
		Prefs.setBoolean(app, "key_welcome", false);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.content);
		list = fragment.getView().findViewById(android.R.id.list);
	}

	/** Taps the row with the key, as a finger on the list does. */
	private void tap(String key) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every adapter item is cast to Preference, so a row of any other type would throw
			// ClassCastException.
			if (key.equals(((android.preference.Preference) adapter.getItem(i)).getKey())) {
				// Position serves as the id too. The looper is drained so service starts,
				// broadcasts and dialogs happen before the test checks them.
				list.performItemClick(adapter.getView(i, null, list), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// A key not found fails with the key as its message.
		throw new AssertionError(key);
	}

	/** Taps the list row, then the entry at position in its dialog. */
	private void choose(String key, int position) {
		tap(key);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Entries are picked by index, and the stored value is that index as text: position 2
		// stores "2".
		dialog.getListView().performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String opened(String key) {
		tap(key);
		// getNextStartedActivity removes the intent it returns, so each call sees only what the
		// tap just started; if nothing started, the next line throws NullPointerException.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
	}

	@Test
	public void activeToggleStopsAndStartsTheKeeper() {
		tap("active");
		// Switching off stores false, stops HelloLockScreenService and sends
		// action_turn_off_services as the last broadcast.
		assertFalse(Prefs.getBoolean(app, "active", true));
		assertEquals(HelloLockScreenService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("action_turn_off_services", last.getAction());

		tap("active");
		// Switching back on stores true and starts the service again.
		assertTrue(Prefs.getBoolean(app, "active", false));
		assertEquals(HelloLockScreenService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void unlockStyles() {
		choose("unlockStyle", 1);
		assertEquals("1", StringPrefs.getString(app, "unlockStyle", "0"));
		// Style 1 is stored without the donate dialog appearing.
		assertFalse(ShadowDialog.getLatestDialog() instanceof MessageDialog);

		// iOS without premium: the value is kept and the donate dialog offers the upgrade
		choose("unlockStyle", 2);
		assertEquals("2", StringPrefs.getString(app, "unlockStyle", "0"));
		MessageDialog donate = (MessageDialog) ShadowDialog.getLatestDialog();
		assertTrue(donate.isShowing());
		assertEquals(activity.getString(R.string.upgrade_pro),
				((TextView) donate.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void showNextEventKeepsTheChoiceAndShowsIt() {
		choose("showNextEvent", 2);
		assertEquals("2", StringPrefs.getString(app, "showNextEvent", "1"));
		// The summary follows the choice: index 2 shows show_next_3.
		assertEquals(activity.getString(R.string.show_next_3), fragment.findPreference("showNextEvent").getSummary());
	}

	@Test
	public void eachRowOpensItsScreen() {
		assertEquals(SecurityActivity.class.getName(), opened("security"));
		assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, opened("turnoffSystem"));
		assertEquals(WallpaperActivity.class.getName(), opened("wallpaper"));
		assertEquals(WeatherActivity.class.getName(), opened("weather"));
		assertEquals(ShortcutActivity.class.getName(), opened("shortcut"));
		assertEquals(MoreOptionsActivity.class.getName(), opened("moreOptions"));
		assertEquals(ClockStyleActivityNew.class.getName(), opened("clockStyle"));
		assertEquals(ContentDisplayActivity.class.getName(), opened("contentDisplay"));
		tap("notificationSettings");
		Intent notifications = shadowOf(activity).getNextStartedActivity();
		assertEquals(NotificationPreview.class.getName(), notifications.getComponent().getClassName());
		// The notification row opens NotificationPreview with extra_type 1, and no other activity
		// is started.
		assertEquals(1, notifications.getIntExtra("extra_type", 0));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With style 1 or 2 written straight into the preferences, the shortcut row opens
		// ShortcutActivityLollipop instead of ShortcutActivity.
		StringPrefs.setString(app, "unlockStyle", "1");
		assertEquals(ShortcutActivityLollipop.class.getName(), opened("shortcut"));
		StringPrefs.setString(app, "unlockStyle", "2");
		assertEquals(ShortcutActivityLollipop.class.getName(), opened("shortcut"));
	}
}
