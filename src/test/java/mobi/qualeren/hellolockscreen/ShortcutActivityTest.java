/*
 * Tests the classic ShortcutActivity together with AppPickerActivity. Tapping a row opens the
 * picker with request code 321, and the picked app is stored in StringPrefs under that row's key
 * and shown as the row's summary. pick drives the whole round trip and can filter the list with a
 * search first. Mail and Camera are installed as launcher apps before each test.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.StringPrefs;

@RunWith(RobolectricTestRunner.class)
public class ShortcutActivityTest {

	@Before
	public void setUp() {
		TestApps.setUp();
		TestApps.installLauncherApp(RuntimeEnvironment.getApplication(), "com.example.mail", "Mail");
		TestApps.installLauncherApp(RuntimeEnvironment.getApplication(), "com.example.camera", "Camera");
	}

	/** Taps a row, picks the app at gridPosition (after a search, if any) and returns the row. */
	private TextView pick(Activity shortcuts, int row, String search, int gridPosition) {
		ViewGroup rows = (ViewGroup) shortcuts.findViewById(R.id.shortcutList);
		rows.getChildAt(row).performClick();
		ShadowActivity.IntentForResult request = shadowOf(shortcuts).getNextStartedActivityForResult();
		assertEquals(AppPickerActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(321, request.requestCode);

		AppPickerActivity picker = Robolectric.buildActivity(AppPickerActivity.class, request.intent).setup().get();
		// The app list loads through AsyncTask work that TestApps.setUp made run inline, and idle
		// finishes the looper posts; a search needs the same idling before the grid reflects it.
		TestApps.idle();
		if (search != null) {
			picker.onQueryTextChange(search);
			TestApps.idle();
		}
		GridView grid = (GridView) picker.findViewById(R.id.listApp);
		grid.performItemClick(null, gridPosition, 0);
		Intent result = shadowOf(picker).getResultIntent();
		// The picker's own result code and intent are forwarded, so a cancelled pick would reach
		// the shortcuts activity as it is.
		shadowOf(shortcuts).receiveResult(request.intent, shadowOf(picker).getResultCode(), result);
		return (TextView) rows.getChildAt(row).findViewById(R.id.sum);
	}

	@Test
	public void appPickedForTheClassicPhoneTargetIsStoredUnderItsKey() {
		Activity shortcuts = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
		// Searching "mai" leaves Mail at grid position 0; row 3 stores under key_shortcut_4, while
		// row 0 stores under key_shortcut_0.
		TextView summary = pick(shortcuts, 3, "mai", 0);
		assertEquals("com.example.mail", StringPrefs.getString(shortcuts, "key_shortcut_4", null));
		assertEquals("Mail", summary.getText().toString());
	}

	@Test
	public void firstPickerEntryHidesTheShortcut() {
		Activity shortcuts = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
		// Without a search, position 0 is the entry that hides the shortcut. It stores "none" and
		// the summary reads hide_shortcut, while the untouched row 1 keeps default_app.
		TextView summary = pick(shortcuts, 0, null, 0);
		assertEquals("none", StringPrefs.getString(shortcuts, "key_shortcut_0", null));
		assertEquals(shortcuts.getString(R.string.hide_shortcut), summary.getText().toString());
		assertEquals(shortcuts.getString(R.string.default_app),
				((TextView) ((ViewGroup) shortcuts.findViewById(R.id.shortcutList)).getChildAt(1)
						.findViewById(R.id.sum)).getText().toString());
	}

	@Test
	public void thePickerClosedWhileAppsLoadTakesItsWaitAlong() {
		// The paused executor holds the app-list load instead of running it inline, replacing
		// TestApps.setUp's executor for this test.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<AppPickerActivity> picker = Robolectric.buildActivity(AppPickerActivity.class).setup();
		Dialog wait = ShadowDialog.getLatestDialog();
		// The latest dialog is the wait shown during loading, and destroying the picker must
		// dismiss it.
		picker.destroy();
		assertFalse(wait.isShowing());
		// Running the held load after the destroy must not fill the grid, so its adapter stays
		// null.
		background.runAll();
		TestApps.idle();
		assertNull(((GridView) picker.get().findViewById(R.id.listApp)).getAdapter());
	}
}
