/*
 * Checks where the entry activity leads. With nothing stored it sends the user to the setup wizard
 * and finishes; once "key_welcome" is false it shows the settings fragment with every row titled;
 * an upgrade extra starts a purchase that ends in a refusal toast. Each test runs the activity
 * through setup(), so it has reached resume before the asserts.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mobi.qualeren.hellolockscreen.util.BillingHelper;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.Prefs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void firstRunGoesToTheSetupWizard() {
		// Nothing is stored under "key_welcome" in a fresh test application, and the activity
		// treats that as a first run.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(SetupActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void setupDoneShowsEverySettingsRowWithItsTitle() {
		// false marks setup as done, so the activity stays open and shows the settings instead of
		// redirecting.
		Prefs.setBoolean(RuntimeEnvironment.getApplication(), "key_welcome", false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(activity.isFinishing());
		SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.content);
		ListView list = fragment.getView().findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		// Counts every Preference item the adapter lists, so adding or removing a settings row
		// changes the expected 13.
		assertEquals(13, adapter.getCount());
		for (int i = 0; i < adapter.getCount(); i++) {
			CharSequence title = ((Preference) adapter.getItem(i)).getTitle();
			// A null convertView makes the adapter inflate each row fresh, so the test checks the
			// text the row actually binds against the Preference's own title.
			TextView shown = adapter.getView(i, null, list).findViewById(android.R.id.title);
			assertTrue(title.length() > 0);
			assertEquals(title, shown.getText().toString());
		}
	}

	@Test
	public void upgradeExtraStartsThePurchaseWhichTheStoreRefuses() {
		Prefs.setBoolean(RuntimeEnvironment.getApplication(), "key_welcome", false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("extra_upgrade_pro", true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The refusal shows up only as the latest toast, and the premium state stays false
		// afterwards.
		assertEquals(activity.getString(R.string.purchase_unavailable), ShadowToast.getTextOfLatestToast());
		assertFalse(BillingHelper.isPremium(activity));
	}
}
