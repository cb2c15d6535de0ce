/*
 * Drives the setup wizard under Robolectric: the name page of SetupActivity, its second page that
 * asks for notification access and the system lock, the extra dialogs on hardware-key devices, the
 * last step in SetupActivity3, and TempActivity's finish broadcast. Most tests build the activity
 * and click its buttons. They then read what it stored in Prefs and StringPrefs and which
 * activities or services the shadows recorded as started. Dialog steps are answered through
 * pressOk, which always acts on the most recently shown dialog, so each press must follow the
 * click that opened that dialog. HelloLockscreenApplication.useHardwareKeys is static, so tests
 * that set it restore it in finally to keep it from leaking into later tests.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

import mobi.qualeren.hellolockscreen.services.HelloLockScreenService;
import mobi.qualeren.hellolockscreen.services.LockscreenService;
import mobi.qualeren.hellolockscreen.services.TutorialService;
import mobi.qualeren.hellolockscreen.view.MessageDialog;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
	private Application app;

	@Before
	public void setUp() {
		// Fetched per test because Robolectric gives each test a fresh application.
		app = RuntimeEnvironment.getApplication();
	}

	private static void idle() {
		// Runs the tasks already queued on the main looper, which is where broadcasts and posted
		// work are delivered.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String started(Intent intent) {
		// Throws NullPointerException for an intent without a component; every caller passes an
		// intent that names its class.
		return intent.getComponent().getClassName();
	}

	/** Presses OK on the message dialog showing last and returns its title. */
	private static String pressOk() {
		// The cast fails with ClassCastException if the latest dialog is not a MessageDialog, so
		// this only suits steps that show one.
		MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
		String title = ((TextView) dialog.findViewById(R.id.title)).getText().toString();
		dialog.findViewById(R.id.btnOk).performClick();
		// Idling after the click lets whatever the OK handler posted, such as the next dialog or
		// an activity start, happen before the caller checks.
		idle();
		return title;
	}

	@Test
	public void namePageStoresTheNameMovesOnAndStartsTheKeeper() {
		SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
		ViewPager pager = activity.findViewById(R.id.pager);
		View next = activity.findViewById(R.id.btnNext);

		next.performClick(); // no name yet: nothing happens
		// With the name field empty the pager stays on page 0 and key_welcome keeps its default of
		// true.
		assertEquals(0, pager.getCurrentItem());
		assertTrue(Prefs.getBoolean(app, "key_welcome", true));

		((EditText) activity.findViewById(R.id.enterName)).setText("Ann");
		next.performClick();
		assertEquals("Ann", StringPrefs.getString(app, "yourName", ""));
		assertFalse(Prefs.getBoolean(app, "key_welcome", true));
		assertEquals(1, pager.getCurrentItem());
		// The keeper service is started as soon as a name is accepted; only the class name of the
		// next started service is compared.
		assertEquals(HelloLockScreenService.class.getName(), started(shadowOf(app).getNextStartedService()));
	}

	@Test
	public void secondPageAsksForNotificationsThenTheSystemLockThenGoesToTheLastStep() {
		// Storing key_welcome as false first describes a user who has already passed the name
		// page, and the rest of this test relies on the second page's buttons.
		Prefs.setBoolean(app, "key_welcome", false);
		ActivityController<SetupActivity> controller = Robolectric.buildActivity(SetupActivity.class).setup();
		SetupActivity activity = controller.get();
		View first = activity.findViewById(R.id.btnOne);
		View system = activity.findViewById(R.id.btnTwo);
		// btnTwo stays hidden until notification access is granted.
		assertEquals(View.GONE, system.getVisibility());
		first.performClick();
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
				shadowOf(activity).getNextStartedActivity().getAction());

		// back from the system's screen with access granted
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				app.getPackageName() + "/mobi.qualeren.hellolockscreen.services.NotificationService43");
		// Overlay permission is granted as well, and the pause and resume give the activity a
		// resume in which it is expected to see both grants and show btnTwo.
		ShadowSettings.setCanDrawOverlays(true);
		controller.pause().resume();
		assertEquals(View.VISIBLE, system.getVisibility());
		system.performClick();
		Intent tutorial = shadowOf(app).getNextStartedService();
		assertEquals(TutorialService.class.getName(), started(tutorial));
		// its overlay tells how to turn the system lock off
		Robolectric.buildService(TutorialService.class, tutorial).create().startCommand(0, 0);
		List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
		assertEquals(app.getString(R.string.turn_off_system_sum),
				((TextView) overlays.get(overlays.size() - 1).findViewById(R.id.text)).getText().toString());
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, request.intent.getAction());
		// Only the low 16 bits are compared, so the check holds even if bits above them are set in
		// the recorded request code; 100 is the system-lock request.
		assertEquals(100, request.requestCode & 0xffff);
		// is_start_system is already true while the password screen is still open.
		assertTrue(Prefs.getBoolean(app, "is_start_system", false));

		// Answering request 100 with RESULT_OK moves on to SetupActivity3 and finishes the wizard.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(SetupActivity3.class.getName(), started(shadowOf(activity).getNextStartedActivity()));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void hardwareKeyDevicesGoThroughTheFloatingWindowAndAutostartSteps() {
		HelloLockscreenApplication.useHardwareKeys = true;
		try {
			// Notification access is granted up front so btnTwo can be clicked at once; this path
			// sets no overlay grant.
			Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
					app.getPackageName() + "/mobi.qualeren.hellolockscreen.services.NotificationService43");
			SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
			activity.findViewById(R.id.btnTwo).performClick();
			// The first dialog asks to enable the floating window, and its OK starts the screen
			// awaited with request code 101.
			assertEquals(activity.getString(R.string.miui_enable_float_window_1), pressOk());
			ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(101, editor.requestCode);

			shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, null);
			// A RESULT_OK for 101 brings the autostart dialog, whose OK starts request 102.
			assertEquals(activity.getString(R.string.miui_enable_trust_aurorun_1), pressOk());
			ShadowActivity.IntentForResult autostart = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(102, autostart.requestCode);

			shadowOf(activity).receiveResult(autostart.intent, Activity.RESULT_OK, null);
			// A RESULT_OK for 102 ends in the welcome dialog, after which the wizard finishes and
			// starts LockscreenService with action "action_setup".
			assertEquals(activity.getString(R.string.welcome_to_hello_lockscreen), pressOk());
			assertTrue(activity.isFinishing());
			Intent lock = shadowOf(app).getNextStartedService();
			assertEquals(LockscreenService.class.getName(), started(lock));
			assertEquals("action_setup", lock.getAction());
		} finally {
			// Restored even when an assertion fails, because the flag is static.
			HelloLockscreenApplication.useHardwareKeys = false;
		}
	}

	@Test
	public void aResultAfterTheWizardIsRecreatedReachesTheShownPage() {
		HelloLockscreenApplication.useHardwareKeys = true;
		try {
			// recreate() replaces the activity before any click, so the result and the next dialog
			// must reach the page held by the new instance.
			SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().recreate().get();
			activity.findViewById(R.id.btnTwo).performClick();
			pressOk();
			ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
			shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, null);
			assertEquals(activity.getString(R.string.miui_enable_trust_aurorun_1), pressOk());
		} finally {
			HelloLockscreenApplication.useHardwareKeys = false;
		}
	}

	@Test
	public void lastStepAsksForPermissionsAndStartsTheLockScreen() throws Exception {
		SetupActivity3 activity = Robolectric.buildActivity(SetupActivity3.class).setup().get();
		// SetupActivity3 requests its runtime permissions during setup, and READ_CALENDAR must be
		// one of them.
		List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertTrue(asked.contains(Manifest.permission.READ_CALENDAR));
		// a phone asks the user only for what the manifest declares
		assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions).containsAll(asked));
		// Besides the permission request, this step shows a MessageDialog asking to allow display
		// over other apps.
		MessageDialog overlay = (MessageDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.allow_display_over),
				((TextView) overlay.findViewById(R.id.title)).getText().toString());

		activity.findViewById(R.id.btnNext).performClick();
		assertTrue(activity.isFinishing());
		Intent lock = shadowOf(app).getNextStartedService();
		assertEquals(LockscreenService.class.getName(), started(lock));
		assertEquals("action_setup", lock.getAction());
	}

	@Test
	public void tempActivityFinishesOnItsBroadcast() {
		TempActivity activity = Robolectric.buildActivity(TempActivity.class).setup().get();
		assertFalse(activity.isFinishing());
		// Only the broadcast with TempActivity.actionFinish ends the activity; idling delivers it.
		app.sendBroadcast(new Intent(TempActivity.actionFinish));
		idle();
		assertTrue(activity.isFinishing());
	}
}
