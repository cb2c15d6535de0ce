/*
 * Checks that a calendar provider change leads to an action_update_calendar broadcast only while
 * the whatNext pref is not false, counting an unset pref as on. A change from another provider
 * sends nothing. deliver is package-visible so the boot and update tests send their broadcasts the
 * same way.
 */
package mobi.qualeren.hellolockscreen.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.qualeren.prefs.Prefs;

@RunWith(RobolectricTestRunner.class)
public class CatchChangesReceiverTest {

	/**
	 * Incremented by the receiver registered in the test. providerChanged resets it before each
	 * delivery.
	 */
	private int updates;

	/**
	 * Delivers a broadcast the way the system does: to each receiver the manifest's filters
	 * (action and data) resolve it to. Robolectric's own sendBroadcast matches manifest receivers
	 * by action only, so a broadcast carrying data would reach none of them.
	 */
	static void deliver(Context app, Intent intent) {
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			// Each resolved receiver gets its own copy, made explicit by class name, so it is
			// reached once whatever Robolectric's action matching does.
			app.sendBroadcast(new Intent(intent).setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name));
		}
		// Idling runs the queued onReceive calls, and anything they post, before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Resetting first makes the return value count only broadcasts caused by this one change.
	 */
	private int providerChanged(Context app, String uri) {
		updates = 0;
		deliver(app, new Intent(Intent.ACTION_PROVIDER_CHANGED, Uri.parse(uri)));
		return updates;
	}

	@Test
	public void aCalendarChangeReachesTheCardsActionOnlyWhileWhatNextIsOn() {
		Context app = RuntimeEnvironment.getApplication();
		// Registered at runtime, not in the manifest, so deliver's manifest query never reaches
		// it. It only sees what the app's receiver sends on.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updates++;
			}
		}, new IntentFilter("action_update_calendar"), Context.RECEIVER_NOT_EXPORTED);

		assertEquals("unset counts as on", 1, providerChanged(app, "content://com.android.calendar"));
		// Same action but a contacts URI, so it is filtered by data and sends nothing.
		assertEquals("another provider's change", 0, providerChanged(app, "content://com.android.contacts"));
		Prefs.setBoolean(app, "whatNext", false);
		assertEquals(0, providerChanged(app, "content://com.android.calendar"));
		Prefs.setBoolean(app, "whatNext", true);
		assertEquals(1, providerChanged(app, "content://com.android.calendar"));
	}
}
