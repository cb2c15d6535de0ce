/*
 * Robolectric checks that FingerprintHelper and FingerprintHandler report nothing without
 * fingerprint hardware. They also check that FingerprintHelper counts a failed finger, and a real
 * error, as onFailed, but stays silent on the error that answers its own cancel. Calls implements
 * both callback interfaces, so one pair of counters serves both classes.
 */
package mobi.qualeren.cancel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import mobi.qualeren.fingerprint.FingerprintHandler;

@RunWith(RobolectricTestRunner.class)
public class FingerprintHelperTest {

	private static final class Calls implements FingerprintHelper.Callback, FingerprintHandler.Callback {
		int succeeded, failed;

		@Override
		public void onSucceeded() {
			succeeded++;
		}

		@Override
		public void onFailed() {
			failed++;
		}
	}

	@Test
	public void withoutHardwareNothingIsAskedOrReported() {
		Application app = RuntimeEnvironment.getApplication();
		FingerprintManagerCompat compat = FingerprintManagerCompat.from(app);
		// Precondition: the default Robolectric device has no fingerprint hardware, and the zero
		// count at the end relies on that.
		assertFalse(compat.isHardwareDetected());
		Calls calls = new Calls();
		FingerprintHelper helper = new FingerprintHelper(compat, calls);
		helper.start();
		helper.cancel();
		FingerprintHandler handler = new FingerprintHandler(compat, calls);
		handler.startListening();
		handler.cancel();
		assertEquals(0, calls.succeeded + calls.failed);
	}

	@Test
	public void resultsReachTheCallbackAndAnErrorAfterOwnCancelIsSilent() {
		Application app = RuntimeEnvironment.getApplication();
		// Both the package feature and the shadow manager's hardware flag are set, with one
		// enrolled fingerprint, so the compat wrapper sees usable hardware.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
		ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
		fingerprints.setIsHardwareDetected(true);
		fingerprints.setDefaultFingerprints(1);
		Calls calls = new Calls();
		FingerprintHelper helper = new FingerprintHelper(FingerprintManagerCompat.from(app), calls);

		helper.start();
		fingerprints.authenticationFails();
		fingerprints.authenticationSucceeds();
		assertEquals(1, calls.failed);
		assertEquals(1, calls.succeeded);

		// the system answers a cancel with an error, which is not a failed finger
		helper.cancel();
		// Called directly, as the system would after the cancel; the failed count stays at 1.
		helper.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "cancelled");
		assertEquals(1, calls.failed);
		// After a new start, a lockout error counts as a failure and raises the count to 2.
		helper.start();
		helper.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "too many");
		assertEquals(2, calls.failed);
	}
}
