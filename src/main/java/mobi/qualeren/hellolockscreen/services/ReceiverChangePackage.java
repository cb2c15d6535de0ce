/*
 * Handles a package-change broadcast about this app only. It restores the screen-off timeout and
 * restarts the lock screen when "active" is true. It then applies two one-time preference updates,
 * each guarded by the preference it sets.
 */
package mobi.qualeren.hellolockscreen.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import mobi.qualeren.hellolockscreen.SettingsFragment;
import mobi.qualeren.hellolockscreen.util.AppUtils;
import mobi.qualeren.hellolockscreen.util.Const;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;

public class ReceiverChangePackage extends BroadcastReceiver implements Const
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The data URI has the form package:name, so the scheme-specific part is the package name;
        // events about other packages are ignored.
        if (intent.getData().getEncodedSchemeSpecificPart().equals(context.getPackageName()))
        {
            AppUtils.restoreScreenOffTimeout(context);

            if (Prefs.getBoolean(context, "active", true))
                SettingsFragment.startLockscreen(context);

            // key_setup_format_time records that use24h was seeded once from the system 24-hour
            // setting, so later runs keep the user's own choice.
            boolean b = Prefs.getBoolean(context, "key_setup_format_time", false);
            if (!b)
            {
                if (DateFormat.is24HourFormat(context))
                    Prefs.setBoolean(context, "use24h", true);
                else
                    Prefs.setBoolean(context, "use24h", false);
                Prefs.setBoolean(context, "key_setup_format_time", true);
            }

            // A false wallpaperEffect is forced back to true and wallpaperEffectNew is set to "0";
            // a true or missing value is left as it is.
            b = Prefs.getBoolean(context, "wallpaperEffect", true);
            if (!b)
            {
                Prefs.setBoolean(context, "wallpaperEffect", true);
                StringPrefs.setString(context, "wallpaperEffectNew", "0");
            }
        }
    }
}
