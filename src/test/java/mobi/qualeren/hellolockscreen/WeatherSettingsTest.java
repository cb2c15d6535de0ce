/*
 * Drives the weather settings screen under Robolectric. A place is stored as JSON before the
 * activity starts, and then rows are clicked through the fragment's list view. The test checks the
 * stored int prefs, which checkbox rows are checked, the location row's title and the next
 * activity started. The activity must be set up and settings assigned before click or checked is
 * used, since both read rows from that fragment.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.IntPrefs;
import mobi.qualeren.prefs.StringPrefs;

@RunWith(RobolectricTestRunner.class)
public class WeatherSettingsTest {

	/**
	 * Assigned inside the test from the activity's content fragment, and read by both helpers.
	 */
	private PreferenceFragment settings;

	private void click(String key) {
		ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
		Preference row = settings.findPreference(key);
		// The row is matched by identity against each adapter item, and its position is clicked. A
		// key with no row in the list clicks nothing.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == row) {
				list.performItemClick(null, i, i);
			}
		}
	}

	private boolean checked(String key) {
		return ((CheckBoxPreference) settings.findPreference(key)).isChecked();
	}

	@Test
	public void rowsStoreUnitsAndIntervalAndTheLocationRowShowsAndSearchesThePlace() {
		Context app = RuntimeEnvironment.getApplication();
		// Seeded before setupActivity so that the location row can build its title from this place
		// when the screen is created.
		StringPrefs.setString(app, "key_json_place_info", "{\"placeId\":\"porto-portugal\",\"placeName\":\"Porto\","
				+ "\"country\":\"Portugal\",\"latitude\":41.1579,\"longitude\":-8.6291}");
		WeatherActivity activity = Robolectric.setupActivity(WeatherActivity.class);
		settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
		assertTrue(checked("fahrenheit"));
		assertTrue(checked("weather_shedule3"));

		click("celsius");
		// The fallback 0 differs from the expected 1, so the assert passes only if the click
		// really stored a value.
		assertEquals(1, IntPrefs.getInt(app, "temperature", 0));
		// Clicking the already chosen unit a second time must not clear it.
		click("celsius");
		assertTrue(checked("celsius"));
		assertFalse(checked("fahrenheit"));
		click("fahrenheit");
		// Here the fallback is 1, so a stored 0 is what makes the assert pass.
		assertEquals(0, IntPrefs.getInt(app, "temperature", 1));

		click("weather_shedule12");
		assertEquals(12, IntPrefs.getInt(app, "weatherUpdate", 3));
		assertTrue(checked("weather_shedule12"));
		assertFalse(checked("weather_shedule3"));

		assertEquals("Porto, Portugal", settings.findPreference("locationPref").getTitle().toString());
		click("locationPref");
		assertEquals(SearchPlaceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
