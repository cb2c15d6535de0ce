/*
 * Static helpers that read and write boolean flags in the app's default SharedPreferences;
 * setBoolean uses apply, so the value is visible in memory at once and written to disk
 * asynchronously, and getBoolean returns defValue when the key is absent.
 */
package mobi.qualeren.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Prefs {
  public static void setBoolean(Context context, String key, boolean value) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, value);
    editor.apply();
  }

  public static boolean getBoolean(Context context, String key, boolean defValue) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getBoolean(key, defValue);
  }
}
