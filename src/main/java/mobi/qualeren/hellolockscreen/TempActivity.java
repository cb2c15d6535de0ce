/*
 * An activity that does nothing but wait. A runtime receiver for the actionFinish broadcast is
 * registered in onCreate and removed in onDestroy, and when that broadcast arrives the activity
 * finishes.
 */
package mobi.qualeren.hellolockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

/**
 * A transparent activity that stays until the lock screen sends actionFinish.
 */
public class TempActivity extends Activity {
	/**
	 * The action string the lock screen broadcasts to close this activity.
	 */
	public static String actionFinish = "action_finish_temp_activity";

	private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED so that other
		// apps' broadcasts do not reach it; older versions use the plain call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(finishReceiver, new IntentFilter(actionFinish), Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(finishReceiver, new IntentFilter(actionFinish));
	}

	@Override
	protected void onDestroy() {
		// Paired with the registration in onCreate; removing it later than this would leak the
		// receiver.
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}
}
