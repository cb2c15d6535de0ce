/*
 * Static helpers over the app's default SharedPreferences for long values; putLong uses apply, so
 * memory changes at once and the disk write happens in the background.
 */
package mobi.qualeren.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

public final class LongPreferences {
	public static void putLong(Context context, String key, long value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
	}

	public static long getLong(Context context, String key, long defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defValue);
	}
}
