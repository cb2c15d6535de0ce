/*
 * Handles the boot broadcast. On newer platforms it starts NotificationService43. When the
 * "active" preference is true, which is the default, it also starts HelloLockScreenService with
 * "extra_reboot" set.
 */
package mobi.qualeren.hellolockscreen.services;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.qualeren.hellolockscreen.util.AppUtils;
import mobi.qualeren.hellolockscreen.util.Const;
import mobi.qualeren.prefs.Prefs;

public class RebootReceiver extends BroadcastReceiver implements Const
{

    @Override
    @SuppressLint("NewApi")
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
        {

            if (AppUtils.isJellyBeanMr2OrLater())
            {
                context.startService(new Intent(context, NotificationService43.class));
            }
            // Uses the same key and default as NotificationService.onServiceConnected, so both
            // restart paths agree on whether the lock is active.
            boolean isLockEnabled = Prefs.getBoolean(context, "active", true);
            if (isLockEnabled)
            {
                Intent i = new Intent(context, HelloLockScreenService.class);
                i.putExtra("extra_reboot", true);
                context.startService(i);
            }
        }
    }

}
