/*
 * Static helpers over the app's default SharedPreferences for strings; setString uses apply.
 * WeatherService reads its server address through getString.
 */
package mobi.qualeren.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

public final class StringPrefs {
	public static void setString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}

	public static String getString(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}
}
