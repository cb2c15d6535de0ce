/*
 * Checks the trampoline activities that step in front of the lock screen: CameraActivity, which
 * opens the camera, and AlertActivity. Both finish on their second resume and start
 * LockscreenService. started() drains the service starts Robolectric recorded, so each call sees
 * only the starts since the previous call. LockscreenService.running is static; one test sets it,
 * and lockGone clears it after every test.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import mobi.qualeren.hellolockscreen.services.HelloLockScreenService;
import mobi.qualeren.hellolockscreen.services.LockscreenService;

@RunWith(RobolectricTestRunner.class)
public class TrampolinesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void lockGone() {
		LockscreenService.running = false;
	}

	/** The class names of the services started since the last call. */
	private List<String> started() {
		List<String> names = new ArrayList<>();
		// getNextStartedService removes one intent per call and returns null when none remain,
		// which ends the loop.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			names.add(intent.getComponent().getClassName());
		}
		return names;
	}

	@Test
	public void theCameraOpensAndTheLockComesBackWhenTheUserReturns() {
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
		CameraActivity activity = controller.get();
		// startsWith accepts both the plain still-image camera action and its secure variant.
		assertTrue(shadowOf(activity).getNextStartedActivity().getAction().startsWith("android.media.action.STILL_IMAGE_CAMERA"));
		assertFalse(activity.isFinishing());
		// The keeper is started when no lock is showing.
		assertTrue("lock not showing: the keeper is started", started().contains(HelloLockScreenService.class.getName()));

		// The pause and resume play the user's return from the camera: the activity finishes and
		// brings the lock back.
		controller.pause().resume();
		assertTrue(activity.isFinishing());
		assertTrue(started().contains(LockscreenService.class.getName()));
	}

	@Test
	public void aSecureCameraIsOpenedWhereOneIsInstalled() throws Exception {
		ComponentName secure = new ComponentName("com.example.camera", "com.example.camera.Secure");
		// A component with an intent filter for the secure still-image action makes a secure
		// camera resolvable, and that action is then the one launched.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(secure);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(secure, new IntentFilter(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE));
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void anAlertStaysForItsFirstResumeAndWhileTheLockShowsAsksItToStepAside() {
		// A one-element array lets the anonymous receiver count broadcasts, since a captured local
		// must be effectively final.
		final int[] stepAside = {0};
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				stepAside[0]++;
			}
		}, new IntentFilter("action_start_camera"), Context.RECEIVER_NOT_EXPORTED);
		// Setting running to true makes the lock count as showing.
		LockscreenService.running = true;

		ActivityController<AlertActivity> controller = Robolectric.buildActivity(AlertActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Opening the alert sends exactly one "action_start_camera" broadcast, which asks the lock
		// to step aside.
		assertEquals(1, stepAside[0]);
		assertFalse(controller.get().isFinishing());
		// While the lock shows, the keeper is not started.
		assertFalse(started().contains(HelloLockScreenService.class.getName()));

		controller.pause().resume();
		assertTrue(controller.get().isFinishing());
		assertTrue(started().contains(LockscreenService.class.getName()));
	}
}
