package mobi.qualeren.hellolockscreen;

import static mobi.qualeren.hellolockscreen.weather.WeatherServiceTest.place;
import static mobi.qualeren.hellolockscreen.weather.WeatherServiceTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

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
			StringPrefs.setString(app, WeatherService.KEY_SERVER, server.getUrl());
			List<JSONObject> answers = new ArrayList<JSONObject>();
			WeatherService.WeatherCallback callback = (weather, title) -> answers.add(weather);
			WeatherService.getInstance(app).loadWeather(place("London", 51.5, -0.12), callback, true);
			waitFor(() -> answers.size() == 1);

			SearchPlaceActivity activity = Robolectric.setupActivity(SearchPlaceActivity.class);
			((AutoCompleteTextView) activity.findViewById(R.id.searchView)).setText("PARI");
			ListView list = (ListView) activity.findViewById(R.id.listPlace);
			waitFor(() -> list.getAdapter().getCount() == 2);
			assertEquals("Paris, TX, USA", list.getAdapter().getItem(1).toString());
			list.performItemClick(null, 1, 1);
			waitFor(activity::isFinishing);

			PlaceInfo saved = SearchPlaceActivity.loadSavedPlace(app);
			assertEquals("Paris", saved.getPlaceName());
			assertEquals("USA", saved.getCountry());
			assertEquals(33.6609, saved.getLatitude(), 1e-9);
			assertEquals(-95.5555, saved.getLongitude(), 1e-9);
			// the kept weather was dropped: the chosen place's is fetched, from its nearest observation
			WeatherService.getInstance(app).loadWeather(saved, callback, false);
			waitFor(() -> answers.size() == 2);
			assertEquals("Dallas", answers.get(1).getString("name"));
			assertEquals(26.1, answers.get(1).getJSONObject("main").getDouble("temp"), 0.001);
		} finally {
			server.stop();
		}
	}
}
