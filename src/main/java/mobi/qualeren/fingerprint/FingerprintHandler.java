/*
 * Wraps one fingerprint scan and reports its result to a Callback as either success or failure.
 * startListening begins a scan only when hardware is present and a fingerprint is enrolled, and
 * cancel stops it. The selfCancelled flag, written by both and read by onAuthenticationError,
 * keeps a cancel made here from being reported as a failure.
 */
package mobi.qualeren.fingerprint;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

public final class FingerprintHandler extends FingerprintManagerCompat.AuthenticationCallback {
	/**
	 * Reset to false at each new scan, so errors from a scan that was not cancelled here still
	 * reach onFailed.
	 */
	boolean selfCancelled;

	private final FingerprintManagerCompat manager;
	private final Callback callback;
	/**
	 * Stays null until a scan starts and again after cancel, which makes a second cancel do
	 * nothing.
	 */
	private CancellationSignal cancellationSignal;

	public FingerprintHandler(
			FingerprintManagerCompat manager, Callback callback)
	{
		this.manager = manager;
		this.callback = callback;
	}

	public final void startListening()
	{
		// With no hardware or no enrolled fingerprint, no scan starts and the Callback is never
		// called.
		if (manager.isHardwareDetected()) {
			if (!manager.hasEnrolledFingerprints()) {
				return;
			}
			cancellationSignal = new CancellationSignal();
			selfCancelled = false;
			// Passes no crypto object and zero flags; results come back through this object's
			// overrides.
			manager.authenticate(null, 0, cancellationSignal, this, null);
		}
	}

	public final void cancel()
	{
		if (cancellationSignal != null) {
			// Set before signalling, so an error arriving after this cancel skips onFailed.
			selfCancelled = true;
			cancellationSignal.cancel();
			cancellationSignal = null;
		}
	}

	@Override
	public final void onAuthenticationError(int errMsgId, CharSequence errString)
	{
		if (!selfCancelled) {
			callback.onFailed();
		}
	}

	@Override
	public final void onAuthenticationFailed()
	{
		// Runs for a finger that was read but not matched, so onFailed can fire more than once in
		// one scan.
		callback.onFailed();
	}

	@Override
	public final void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result)
	{
		callback.onSucceeded();
	}

	public interface Callback {
		void onSucceeded();

		void onFailed();
	}
}
