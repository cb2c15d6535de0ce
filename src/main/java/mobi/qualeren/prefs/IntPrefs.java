/*
 * Static helpers over the app's default SharedPreferences for int values; putInt uses apply, so
 * memory changes at once and the disk write happens in the background.
 */
package mobi.qualeren.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

public final class IntPrefs {
	public static void putInt(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
	}

	public static int getInt(Context context, String key, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
	}
}
