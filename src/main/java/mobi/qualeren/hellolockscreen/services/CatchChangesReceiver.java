/*
 * Passes each received intent on as an "action_update_calendar" broadcast, unless the "whatNext"
 * preference is false.
 */
package mobi.qualeren.hellolockscreen.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.qualeren.prefs.Prefs;

public class CatchChangesReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An unset preference counts as true, so the broadcast is sent.
        boolean whatNext = Prefs.getBoolean(context, "whatNext", true);
        if (whatNext) {
            Intent i = new Intent();
            i.setAction("action_update_calendar");
            context.sendBroadcast(i);
        }
    }

}
