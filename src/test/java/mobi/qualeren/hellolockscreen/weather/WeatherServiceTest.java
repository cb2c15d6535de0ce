/*
 * Points the singleton WeatherService at a local WeatherStandInServer on a free port before each
 * test, clearing the cache so each test starts with a fetch, and stops the server afterwards.
 * Answers reach the test through a callback that collects the JSON and the title. Fetches run on
 * another thread and answer on the main looper, so waitFor polls while idling that looper. The
 * tests cover caching with forced and expired refreshes, a missing place, a failed fetch, and
 * HttpFetcher's result for a gzip body cut short.
 */
package mobi.qualeren.hellolockscreen.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import mobi.qualeren.hellolockscreen.model.PlaceInfo;
import mobi.qualeren.hellolockscreen.util.HttpFetcher;
import mobi.qualeren.hellolockscreen.util.WeatherIconMap;
import mobi.qualeren.prefs.IntPrefs;
import mobi.qualeren.prefs.StringPrefs;
import mobi.qualeren.standin.WeatherStandInServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {

	private WeatherStandInServer server;
	private final List<JSONObject> answers = new ArrayList<JSONObject>();
	private final List<String> titles = new ArrayList<String>();
	/**
	 * Every answer is appended, cached ones included, so answers.size() counts callbacks.
	 */
	private final WeatherService.WeatherCallback callback = (weather, title) -> {
		answers.add(weather);
		titles.add(title);
	};

	/** Runs the main looper until the condition holds (the fetch runs on its own thread). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Allows up to 500 rounds of 10 ms, about five seconds, and idles the main looper each
		// round so posted callbacks can run.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.call());
	}

	public static PlaceInfo place(String name, double latitude, double longitude) {
		PlaceInfo place = new PlaceInfo();
		place.setPlaceName(name);
		place.setLatitude(latitude);
		place.setLongitude(longitude);
		return place;
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static WeatherService service() {
		return WeatherService.getInstance(app());
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 asks the system for any free port.
		server = WeatherStandInServer.start(0);
		StringPrefs.setString(app(), WeatherService.KEY_SERVER, server.getUrl());
		// The service is a singleton that outlives each test, so its cache is cleared here.
		service().invalidateCache();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void fetchesTheWeatherOfThePlaceThenAnswersFromCacheUntilForcedOrExpired() throws Exception {
		IntPrefs.putInt(app(), "weatherUpdate", 1);
		PlaceInfo paris = place("Paris", 48.85, 2.35);
		service().loadWeather(paris, callback, false);
		waitFor(() -> answers.size() == 1);
		JSONObject weather = answers.get(0);
		JSONObject current = weather.getJSONArray("weather").getJSONObject(0);
		assertEquals("Paris", weather.getString("name"));
		assertEquals("Paris", titles.get(0));
		assertEquals("broken clouds", current.getString("description"));
		assertTrue(current.getString("icon").startsWith("04"));
		assertTrue(WeatherIconMap.ICONS.containsKey(current.getString("icon")));
		assertEquals(14.5, weather.getJSONObject("main").getDouble("temp"), 0.001);

		// A second unforced load answers at once from the cache: the callback has already run
		// without waitFor, and the server still counts one request.
		service().loadWeather(paris, callback, false);
		assertEquals(2, answers.size());
		assertEquals(1, server.getRequestCount());

		// Forcing the load makes a second request even though the cache holds Paris.
		service().loadWeather(paris, callback, true);
		waitFor(() -> answers.size() == 3);
		assertEquals(2, server.getRequestCount());

		// Moves Robolectric's clock one hour ahead. With weatherUpdate at 1, the next unforced
		// load fetches again, making three requests.
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		service().loadWeather(paris, callback, false);
		waitFor(() -> answers.size() == 4);
		assertEquals(3, server.getRequestCount());
	}

	@Test
	public void noPlaceFetchesNothingAndAFailedFetchCallsNothingBack() throws Exception {
		List<JSONObject> failed = new ArrayList<JSONObject>();
		// With no place, nothing is fetched and nothing calls back.
		service().loadWeather(null, callback, true);
		// The "/missing" suffix makes this fetch fail; the empty failed list shows a failure calls
		// nothing back.
		StringPrefs.setString(app(), WeatherService.KEY_SERVER, server.getUrl() + "/missing");
		service().loadWeather(place("Paris", 48.85, 2.35), (weather, title) -> failed.add(weather), true);
		StringPrefs.setString(app(), WeatherService.KEY_SERVER, server.getUrl());
		service().loadWeather(place("London", 51.5, -0.12), callback, true);
		// one fetch at a time, in order: once London's answer is in, the failed fetch is over
		waitFor(() -> answers.size() == 1);
		assertTrue(failed.isEmpty());
		assertEquals("London", answers.get(0).getString("name"));
		assertEquals(1, server.getRequestCount());
	}

	@Test
	public void aBodyCutShortIsNoAnswer() throws Exception {
		// Compresses a small JSON body and keeps only the first half of the gzip bytes, so the
		// stream ends before its trailer.
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
			gzip.write("{\"name\":\"Paris\",\"main\":{\"temp\":14.5}}".getBytes("UTF-8"));
		}
		byte[] cut = Arrays.copyOf(zipped.toByteArray(), zipped.size() / 2);
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("Content-Encoding", "gzip");
			// The Content-Length matches the cut bytes, so the HTTP response is complete and only
			// the gzip stream is short.
			exchange.sendResponseHeaders(200, cut.length);
			exchange.getResponseBody().write(cut);
			exchange.close();
		});
		http.start();
		try {
			// fetchUrl must return null for the truncated body, not partial text.
			assertNull(HttpFetcher.fetchUrl("http://127.0.0.1:" + http.getAddress().getPort() + "/"));
		} finally {
			http.stop(0);
		}
	}
}
