/*
 * Tests the PIN keypad, both in setup and on the lock, using the type, button and click helpers
 * from SecurityFlowTest. The PIN is stored as its md5 under "security", and an unlock shows up as
 * a stopped service on the shadow application. The tests cover a mismatched confirmation during
 * setup, lockout after repeated wrong PINs with a two-minute timer on the main looper clock, and
 * the time PIN. PasswordView is built directly on the application, with no lock service running.
 */
package mobi.qualeren.hellolockscreen;

import static mobi.qualeren.hellolockscreen.SecurityFlowTest.button;
import static mobi.qualeren.hellolockscreen.SecurityFlowTest.click;
import static mobi.qualeren.hellolockscreen.SecurityFlowTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import mobi.qualeren.hellolockscreen.util.Md5Util;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;

@RunWith(RobolectricTestRunner.class)
public class PasswordViewTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static String warning(View keypad) {
		// Reads the keypad's status line, which holds the prompts and warnings.
		return ((TextView) keypad.findViewById(R.id.textWarning)).getText().toString();
	}

	@Test
	public void mismatchedConfirmationStartsTheSetupOverOnAPlainKeypad() {
		// Random keys are on, yet the setup keypad must still show the digits 0 to 9 in order.
		Prefs.setBoolean(app, "randomKeyboard", true);
		// An existing PIN is stored so that typing it during setup could be taken for an unlock.
		StringPrefs.setString(app, "security", Md5Util.md5("0000"));
		SecurityActivity settings = Robolectric.setupActivity(SecurityActivity.class);
		click(settings, "securityPin");
		// The setup screen is built from the exact intent SecurityActivity started for a result.
		ClassicPasswordActivity setup = Robolectric.buildActivity(ClassicPasswordActivity.class,
				shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
		View keypad = setup.findViewById(R.id.linearClassicView);
		int[] keys = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
				R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
		for (int digit = 0; digit < 10; digit++) {
			assertEquals("" + digit, ((Button) keypad.findViewById(keys[digit])).getText().toString());
		}

		// A first entry and a differing confirmation give the mismatch warning and send setup back
		// to the first entry.
		type(keypad, "1234");
		type(keypad, "5678");
		assertEquals(app.getString(R.string.password_mismatch), warning(keypad));
		// still setting up: the old PIN is a new first entry, not an unlock
		type(keypad, "0000");
		assertEquals(app.getString(R.string.re_type_password), warning(keypad));
		assertFalse(setup.isFinishing());
		// No stopped service means no unlock happened.
		assertNull(shadowOf(app).getNextStoppedService());
		type(keypad, "0000");
		// A matching pair ends setup with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
	}

	@Test
	public void repeatedWrongPinsLockTheKeypadForTwoMinutes() {
		StringPrefs.setString(app, "security", Md5Util.md5("1234"));
		PasswordView pin = new PasswordView(app);
		View keypad = pin.getView();
		// a right PIN starts the count of failures afresh
		type(keypad, "1234");
		assertNotNull(shadowOf(app).getNextStoppedService());
		keypad.findViewById(R.id.buttonDel).performLongClick();
		// Three wrong entries only warn and leave the keys enabled; the fourth disables them and
		// shows the two-minute message.
		for (int i = 0; i < 3; i++) {
			type(keypad, "9999");
		}
		assertEquals(app.getString(R.string.wrong_pass), warning(keypad));
		assertTrue(button(keypad, "1").isEnabled());

		type(keypad, "9999");
		assertFalse(button(keypad, "1").isEnabled());
		assertEquals(app.getString(R.string.warning_wrong_passord, 2) + " " + app.getString(R.string.minutes), warning(keypad));
		// Moving the main looper clock two minutes runs the delayed re-enable and restores the
		// enter-password prompt.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertTrue(button(keypad, "1").isEnabled());
		assertEquals(app.getString(R.string.enter_password), warning(keypad));
		// the failures after the first time-out lock the keypad again
		type(keypad, "9999");
		assertFalse(button(keypad, "1").isEnabled());
		assertEquals(app.getString(R.string.warning_wrong_passord, 2) + " " + app.getString(R.string.minutes), warning(keypad));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		// After the second timeout the right PIN unlocks.
		type(keypad, "1234");
		assertNotNull(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void withTheTimePinOnlyTheStoredPinOrTheClocksTimeUnlocks() {
		StringPrefs.setString(app, "security", Md5Util.md5("1234"));
		Prefs.setBoolean(app, "timePin", true);
		View keypad = new PasswordView(app).getView();
		// A wrong PIN with the time PIN on still fails and shows the warning.
		type(keypad, "9999");
		assertNull(shadowOf(app).getNextStoppedService());
		assertEquals(app.getString(R.string.wrong_pass), warning(keypad));
		// The current clock time, formatted for the device's 24-hour setting: 14:05 types "1405"
		// in 24-hour mode and "0205" otherwise.
		type(keypad, new SimpleDateFormat(DateFormat.is24HourFormat(app) ? "HHmm" : "hhmm").format(new Date()));
		assertNotNull(shadowOf(app).getNextStoppedService());
	}
}
