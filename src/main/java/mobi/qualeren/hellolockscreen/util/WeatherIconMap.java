/*
 * A read-only lookup from weather icon codes to drawable resource ids, filled once when the class
 * loads.
 */
package mobi.qualeren.hellolockscreen.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import mobi.qualeren.hilocker.R;

/**
 * Weather icon codes of the weather server's answer ("01d" clear sky by day ... "50n" mist by
 * night) to the drawable shown for them.
 */
public final class WeatherIconMap {
    public static final Map<String, Integer> ICONS;

    static {
        // The map is filled locally and only then wrapped and published, so ICONS never changes
        // after class initialisation and a put on it throws UnsupportedOperationException.
        Map<String, Integer> icons = new HashMap<String, Integer>();
        // Nine conditions, each with a d and an n variant, give 18 keys. Any other code makes get
        // return null, so callers need a fallback drawable.
        icons.put("01d", R.drawable.weather_01d);
        icons.put("01n", R.drawable.weather_01n);
        icons.put("02d", R.drawable.weather_02d);
        icons.put("02n", R.drawable.weather_02n);
        icons.put("03d", R.drawable.weather_03d);
        icons.put("03n", R.drawable.weather_03n);
        icons.put("04d", R.drawable.weather_04d);
        icons.put("04n", R.drawable.weather_04n);
        icons.put("09d", R.drawable.weather_09d);
        icons.put("09n", R.drawable.weather_09n);
        icons.put("10d", R.drawable.weather_10d);
        icons.put("10n", R.drawable.weather_10n);
        icons.put("11d", R.drawable.weather_11d);
        icons.put("11n", R.drawable.weather_11n);
        icons.put("13d", R.drawable.weather_13d);
        icons.put("13n", R.drawable.weather_13n);
        icons.put("50d", R.drawable.weather_50d);
        icons.put("50n", R.drawable.weather_50n);
        ICONS = Collections.unmodifiableMap(icons);
    }

    private WeatherIconMap() {
    }
}
