/*
 * Creates the keeper service with phone permissions granted, then changes the shadow telephony
 * call state. After each change it reads the next service the app started. call returns null when
 * a state change started nothing. LockscreenService.running is a static flag set before each test
 * and cleared after it; the keeper sends nothing while it is false.
 */
package mobi.qualeren.hellolockscreen.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The keeper follows the phone's call state and tells the lock screen service about an incoming
 * call and its end.
 */
@RunWith(RobolectricTestRunner.class)
public class KeeperCallStateTest {

	private Application app;
	private ShadowTelephonyManager phone;

	@Before
	public void startKeeper() {
		app = RuntimeEnvironment.getApplication();
		// Granted before the keeper is created, so it has phone state and call log permission from
		// the start.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
		Robolectric.buildService(HelloLockScreenService.class).create();
		phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// Marks the lock as showing so call changes are passed on to it.
		LockscreenService.running = true;
	}

	@After
	public void lockGone() {
		// Cleared so the next test does not begin with the lock marked as running.
		LockscreenService.running = false;
	}

	private Intent call(int state, String number) {
		phone.setCallState(state, number);
		// Callbacks from the state change run on the main looper, so idling comes before reading
		// the started service.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void aRingingCallGoesToTheLockWithItsNumberAndItsEndRemovesIt() {
		Intent start = call(TelephonyManager.CALL_STATE_RINGING, "5550123");
		assertEquals("mobi.qualeren.hellolockscreen.services.LockscreenService", start.getComponent().getClassName());
		assertEquals("action_incoming_start", start.getAction());
		assertEquals("5550123", start.getStringExtra("extra_number"));

		// Off-hook after ringing sends nothing. Only the ringing and idle changes reach the lock.
		assertNull(call(TelephonyManager.CALL_STATE_OFFHOOK, null));
		assertEquals("action_incoming_end", call(TelephonyManager.CALL_STATE_IDLE, null).getAction());
	}

	@Test
	public void aCallWithoutNumberAsksForNoRowAndOutgoingCallsOrNoLockSendNothing() {
		// An empty number starts the call without an extra_number extra.
		Intent start = call(TelephonyManager.CALL_STATE_RINGING, "");
		assertEquals("action_incoming_start", start.getAction());
		assertFalse(start.hasExtra("extra_number"));
		assertEquals("action_incoming_end", call(TelephonyManager.CALL_STATE_IDLE, null).getAction());

		// Off-hook and then idle with no ringing before, as in an outgoing call, send nothing in
		// either step.
		assertNull(call(TelephonyManager.CALL_STATE_OFFHOOK, null));
		assertNull(call(TelephonyManager.CALL_STATE_IDLE, null));

		// With the lock not running, even a ringing call and its end send nothing.
		LockscreenService.running = false;
		assertNull(call(TelephonyManager.CALL_STATE_RINGING, "5550123"));
		assertNull(call(TelephonyManager.CALL_STATE_IDLE, null));
	}
}
