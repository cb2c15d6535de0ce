/*
 * Keeps one process-wide instance that serves weather requests. loadWeather either answers at once
 * from the kept JSON, or queues a fetch on one background thread that parses the body and posts
 * the result to the main looper. lastWeather and lastFetchTime are shared between the caller's
 * thread and that worker, so they are read and written only under the instance's lock.
 */
package mobi.qualeren.hellolockscreen.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.qualeren.hellolockscreen.model.PlaceInfo;
import mobi.qualeren.hellolockscreen.util.HttpFetcher;
import mobi.qualeren.prefs.IntPrefs;
import mobi.qualeren.prefs.StringPrefs;

/**
 * Fetches the current weather of a place from the weather server (its address is the
 * "weatherServer" setting) off the main thread and hands it to a WeatherCallback on the main
 * thread. The last answer is kept and handed out again until the "weatherUpdate" hours have
 * passed, the caller forces a fetch, or invalidateCache drops it. With no place nothing is
 * fetched; a failed fetch calls nothing back.
 */
public final class WeatherService {

    /** Receives the server's JSON ("name", "weather"[0] icon and description, "main".temp in Celsius). */
    public interface WeatherCallback {
        void onWeatherLoaded(JSONObject weather, String title);
    }

    /** Setting holding the weather server's address; tests and the start command point it at this machine. */
    public static final String KEY_SERVER = "weatherServer";
    public static final String DEFAULT_SERVER = "https://api.openweathermap.org";
    private static final String WEATHER_URL = "%s/data/2.5/weather?lat=%s&lon=%s&units=metric&lang=%s&appid=YOUR_WEATHER_API_KEY";

    private static WeatherService instance;

    /**
     * There is one worker thread, so fetches run one at a time, in the order they were asked for.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Context context;
    private JSONObject lastWeather;
    private long lastFetchTime;

    private WeatherService() {
    }

    public static synchronized WeatherService getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherService();
        }
        // The application context is kept rather than the caller's, so an Activity passed in is
        // not held by the singleton; each call replaces it.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void loadWeather(final PlaceInfo place, final WeatherCallback callback, boolean force) {
        if (place == null) {
            return;
        }
        final String title = place.getPlaceName();
        synchronized (this) {
            // The int setting is multiplied by one hour in long arithmetic: the default 3 gives
            // 10,800,000 ms. A setting of 0 means the kept answer is never reused.
            long maxAge = IntPrefs.getInt(context, "weatherUpdate", 3) * DateUtils.HOUR_IN_MILLIS;
            // elapsedRealtime counts from boot and ignores wall-clock changes. lastFetchTime is 0
            // before the first fetch, but lastWeather is then null, so the first call always
            // fetches.
            if (!force && lastWeather != null && SystemClock.elapsedRealtime() - lastFetchTime < maxAge) {
                // This runs on the caller's thread while the lock is held, whereas the fetched
                // path posts to the main thread. The title always comes from the place passed in.
                callback.onWeatherLoaded(lastWeather, title);
                return;
            }
        }
        final String url = String.format(Locale.ROOT, WEATHER_URL,
                StringPrefs.getString(context, KEY_SERVER, DEFAULT_SERVER),
                place.getLatitude(), place.getLongitude(), Locale.getDefault().getLanguage());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // On a null body, or a body that is not a JSON object, the request ends without a
                // callback and the kept answer stays as it was.
                String body = HttpFetcher.fetchUrl(url);
                if (body == null) {
                    return;
                }
                final JSONObject weather;
                try {
                    weather = new JSONObject(body);
                } catch (JSONException e) {
                    return;
                }
                synchronized (WeatherService.this) {
                    // The cache is updated before the post, so a load made in the meantime already
                    // gets this answer.
                    lastWeather = weather;
                    lastFetchTime = SystemClock.elapsedRealtime();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onWeatherLoaded(weather, title);
                    }
                });
            }
        });
    }

    /** Drops the kept answer, so the next load fetches. */
    public synchronized void invalidateCache() {
        lastWeather = null;
    }
}
