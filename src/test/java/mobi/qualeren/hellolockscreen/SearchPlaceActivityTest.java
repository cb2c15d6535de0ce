/*
 * Covers choosing the place the weather is shown for, both by text search and by the device's
 * current location, against a local weather server. Its URL is written into the preferences before
 * any weather is loaded. Each flow lets the activity save the place, reads it back with
 * loadSavedPlace, asks WeatherService for that place's weather and checks the server's answer. The
 * search results, the activity finishing and the weather callbacks all arrive asynchronously, so
 * the tests poll for them with waitFor, taken from WeatherServiceTest. Servers are stopped in
 * finally, so a failed assertion still shuts them down.
 */
package mobi.qualeren.hellolockscreen;

import static mobi.qualeren.hellolockscreen.weather.WeatherServiceTest.place;
import static mobi.qualeren.hellolockscreen.weather.WeatherServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ListView;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import mobi.qualeren.hellolockscreen.adapter.PlaceSearchAdapter;
import mobi.qualeren.hellolockscreen.model.PlaceInfo;
import mobi.qualeren.hellolockscreen.weather.WeatherService;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.StringPrefs;
import mobi.qualeren.standin.WeatherStandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchPlaceActivityTest {

	@Test
	public void aPlaceSearchedAndChosenIsSavedAndItsWeatherFetched() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WeatherStandInServer server = WeatherStandInServer.start(0);
		try {
			// Written before the first weather request, so every request in this test goes to the
			// server just started.
			StringPrefs.setString(app, WeatherService.KEY_SERVER, server.getUrl());
			List<JSONObject> answers = new ArrayList<JSONObject>();
			WeatherService.WeatherCallback callback = (weather, title) -> answers.add(weather);
			// Weather for London is fetched first, so the service already holds weather before a
			// new place is chosen.
			WeatherService.getInstance(app).loadWeather(place("London", 51.5, -0.12), callback, true);
			// The callback fires asynchronously; waiting for exactly one answer makes sure the
			// London weather is in before the search begins.
			waitFor(() -> answers.size() == 1);

			SearchPlaceActivity activity = Robolectric.setupActivity(SearchPlaceActivity.class);
			((AutoCompleteTextView) activity.findViewById(R.id.searchView)).setText("PARI");
			ListView list = (ListView) activity.findViewById(R.id.listPlace);
			// The suggestions for "PARI" arrive asynchronously, so the test waits for both before
			// reading entry 1.
			waitFor(() -> list.getAdapter().getCount() == 2);
			assertEquals("Paris, TX, USA", list.getAdapter().getItem(1).toString());
			// Position 1 with id 1 chooses the Paris, TX entry; choosing a place saves it and
			// finishes the activity.
			list.performItemClick(null, 1, 1);
			waitFor(activity::isFinishing);

			PlaceInfo saved = SearchPlaceActivity.loadSavedPlace(app);
			// The suggestion text is split: "Paris" becomes the place name and "USA" the country,
			// and the place carries its coordinates.
			assertEquals("Paris", saved.getPlaceName());
			assertEquals("USA", saved.getCountry());
			assertEquals(33.6609, saved.getLatitude(), 1e-9);
			assertEquals(-95.5555, saved.getLongitude(), 1e-9);
			// the kept weather was dropped: the chosen place's is fetched, from its nearest observation
			WeatherService.getInstance(app).loadWeather(saved, callback, false);
			waitFor(() -> answers.size() == 2);
			// Reading index 1 keeps the earlier London answer from satisfying these checks.
			assertEquals("Dallas", answers.get(1).getString("name"));
			assertEquals(26.1, answers.get(1).getJSONObject("main").getDouble("temp"), 0.001);
		} finally {
			server.stop();
		}
	}

	@Test
	public void theSearchWorkerLeavesTheShownListToThePublish() throws Exception {
		// The one-element array lets the test change what the anonymous client's isConnected
		// returns between the two runs.
		boolean[] connected = {true};
		PlaceSearchAdapter places = new PlaceSearchAdapter(RuntimeEnvironment.getApplication(), new GoogleApiClient() {
			@Override
			public boolean isConnected() {
				return connected[0];
			}
		}, null);
		// the half that runs on the filter's worker thread (here the filter runs both on this one)
		Method worker = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
		worker.setAccessible(true);
		// While connected, the worker half must not add items to the adapter; they may only appear
		// once publishResults runs, so the count stays 0.
		worker.invoke(places.getFilter(), "PARI");
		assertEquals(0, places.getCount());
		connected[0] = false;
		// After disconnecting, the worker half must likewise leave the count at 0.
		worker.invoke(places.getFilter(), "PARI");
		assertEquals(0, places.getCount());
	}

	@Test
	public void myLocationIsNamedSavedAndItsWeatherFetched() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WeatherStandInServer server = WeatherStandInServer.start(0);
		try {
			StringPrefs.setString(app, WeatherService.KEY_SERVER, server.getUrl());
			// The permission is granted before the click, so the location button goes straight to
			// reading the last known fix.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(48.85);
			here.setLongitude(2.34);
			// The GPS provider's last known fix is the position the activity should save.
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
			SearchPlaceActivity activity = Robolectric.setupActivity(SearchPlaceActivity.class);
			Address address = new Address(Locale.FRANCE);
			address.setLocality("Paris");
			address.setCountryName("France");
			// The shadowed geocoder returns this one address for any reverse lookup; its locality
			// and country name become the saved name and country.
			shadowOf(activity.geocoder).setFromLocation(Collections.singletonList(address));
			activity.findViewById(R.id.location).performClick();
			waitFor(activity::isFinishing);

			PlaceInfo saved = SearchPlaceActivity.loadSavedPlace(app);
			assertEquals("Paris", saved.getPlaceName());
			assertEquals("France", saved.getCountry());
			// The coordinates come from the fix, not from the address, which has none set.
			assertEquals(48.85, saved.getLatitude(), 1e-9);
			assertEquals(2.34, saved.getLongitude(), 1e-9);
			List<JSONObject> answers = new ArrayList<JSONObject>();
			WeatherService.getInstance(app).loadWeather(saved, (weather, title) -> answers.add(weather), false);
			waitFor(() -> answers.size() == 1);
			// The server's answer for these coordinates carries the name Paris.
			assertEquals("Paris", answers.get(0).getString("name"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void noKnownLocationToastsOnceGrantedAndKeepsTheEarlierPlace() {
		Context app = RuntimeEnvironment.getApplication();
		// A marker value for the saved place, used to check that a failed lookup leaves it
		// untouched.
		StringPrefs.setString(app, "key_json_place_info", "earlier");
		SearchPlaceActivity activity = Robolectric.setupActivity(SearchPlaceActivity.class);
		activity.findViewById(R.id.location).performClick();
		// Without the permission, the click only requests fine location.
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The result is delivered by hand with request code 0. No last known location is set, so
		// the activity shows location_unknown.
		activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(app.getString(R.string.location_unknown), ShadowToast.getTextOfLatestToast());
		assertEquals("earlier", StringPrefs.getString(app, "key_json_place_info", ""));
		// The activity stays open, and nothing replaced the earlier place.
		assertFalse(activity.isFinishing());
	}
}
