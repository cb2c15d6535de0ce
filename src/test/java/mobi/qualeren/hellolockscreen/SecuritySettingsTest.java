/*
 * Checks two rules of the security settings. First, a new PIN length is kept only when the PIN
 * setup it opens returns success. Second, the fingerprint row is disabled on a device without that
 * hardware. chooseLevel and setPin drive the length dialog and the setup activity, then pass the
 * setup's result back to the settings with receiveResult, just as returning from the started
 * activity would.
 */
package mobi.qualeren.hellolockscreen;

import static mobi.qualeren.hellolockscreen.SecurityFlowTest.click;
import static mobi.qualeren.hellolockscreen.SecurityFlowTest.idle;
import static mobi.qualeren.hellolockscreen.SecurityFlowTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Build;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import mobi.qualeren.hellolockscreen.preferences.MCheckPreference;
import mobi.qualeren.hellolockscreen.util.Md5Util;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.IntPrefs;
import mobi.qualeren.prefs.StringPrefs;

@RunWith(RobolectricTestRunner.class)
public class SecuritySettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Picks the PIN length in the list, agrees to set a new PIN, and returns the setup asked for. */
	private static IntentForResult chooseLevel(Activity settings, int level) {
		click(settings, "passLevelClassic");
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, level, level);
		idle();
		// Agreeing to set a new PIN starts the setup for a result, which is returned to the
		// caller.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		idle();
		return shadowOf(settings).getNextStartedActivityForResult();
	}

	/** Enters and confirms the PIN on the setup screen asked for, and hands the result back. */
	private static void setPin(Activity settings, IntentForResult request, String pin) {
		ClassicPasswordActivity setup = Robolectric.buildActivity(ClassicPasswordActivity.class, request.intent).setup().get();
		// Typed twice, once to enter the PIN and once to confirm it.
		type(setup.findViewById(R.id.linearClassicView), pin);
		type(setup.findViewById(R.id.linearClassicView), pin);
		shadowOf(settings).receiveResult(request.intent, shadowOf(setup).getResultCode(), shadowOf(setup).getResultIntent());
		idle();
	}

	@Test
	public void passLevelIsAppliedOnlyWhenItsSetupSucceeds() {
		IntPrefs.putInt(app, "type_security", 2);
		StringPrefs.setString(app, "security", Md5Util.md5("1234"));
		SecurityActivity settings = Robolectric.setupActivity(SecurityActivity.class);

		IntentForResult request = chooseLevel(settings, 2);
		// The chosen index reaches the setup as extra_level.
		assertEquals(2, request.intent.getIntExtra("extra_level", -1));
		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		idle();
		// After a cancelled setup, passLevelClassic keeps its earlier value "0".
		assertEquals("0", StringPrefs.getString(app, "passLevelClassic", "0"));

		// a later plain change of PIN keeps the stored level: the cancelled one is forgotten
		click(settings, "changePassword");
		// changePassword starts its own setup, and setting 1111 there changes the stored hash.
		setPin(settings, shadowOf(settings).getNextStartedActivityForResult(), "1111");
		assertEquals(Md5Util.md5("1111"), StringPrefs.getString(app, "security", null));
		assertEquals("0", StringPrefs.getString(app, "passLevelClassic", "0"));

		setPin(settings, chooseLevel(settings, 2), "123456");
		assertEquals(Md5Util.md5("123456"), StringPrefs.getString(app, "security", null));
		// This time the setup succeeds with a six-digit PIN, so level 2 is stored as "2" and the
		// new hash replaces the old one.
		assertEquals("2", StringPrefs.getString(app, "passLevelClassic", "0"));
	}

	@Test
	public void fingerRowIsOffWithoutFingerprintHardware() {
		// the Samsung Pass stand-in answers as a device without it
		for (String maker : new String[]{"samsung", Build.MANUFACTURER}) {
			// Set before the activity is built, so its settings see this maker.
			ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
			SecurityActivity settings = Robolectric.setupActivity(SecurityActivity.class);
			MCheckPreference finger = (MCheckPreference) ((PreferenceFragment) settings.getFragmentManager()
					.findFragmentById(R.id.content)).findPreference("finger");
			assertFalse(maker, finger.isEnabled());
			assertEquals(app.getString(R.string.do_not_support_for_your_devices), finger.getSummary());
		}
	}
}
