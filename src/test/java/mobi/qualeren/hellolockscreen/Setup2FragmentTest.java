/*
 * Checks the notification-access step of the setup: its first button opens the system listener
 * settings, and once access is granted, the screen hides that button and shows the next one when
 * it resumes.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mobi.qualeren.hellolockscreen.services.NotificationService43;
import mobi.qualeren.hilocker.R;

@RunWith(RobolectricTestRunner.class)
public class Setup2FragmentTest {

	@Test
	public void theAccessButtonOpensTheListenerSettingsAndOnceGrantedTheNextStepShows() {
		ActivityController<SetupActivity> setup = Robolectric.buildActivity(SetupActivity.class).setup();
		SetupActivity activity = setup.get();
		activity.findViewById(R.id.btnOne).performClick();
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

		// Access is granted by writing this app's listener component into the secure setting
		// enabled_notification_listeners.
		Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners",
				new ComponentName(activity, NotificationService43.class).flattenToString());
		// Pausing and resuming the activity, as when coming back from the system settings, makes
		// it read access again.
		setup.pause().resume();
		assertEquals(View.GONE, activity.findViewById(R.id.btnOne).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnTwo).getVisibility());
	}
}
