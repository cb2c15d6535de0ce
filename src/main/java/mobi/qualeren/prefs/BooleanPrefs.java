/*
 * Static helpers that store and read one boolean under a key in the app's default shared
 * preferences.
 */
package mobi.qualeren.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class BooleanPrefs {
	public static void setBoolean(Context context, String str, boolean z)
	{
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		edit.putBoolean(str, z);
		// apply writes to disk in the background, but getBoolean sees the new value at once.
		edit.apply();
	}

	public static boolean getBoolean(Context context, String str, boolean z)
	{
		// Returns z when nothing is stored under str.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(str, z);
	}
}
