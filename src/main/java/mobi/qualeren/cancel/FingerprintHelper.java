/*
 * Connects FingerprintManagerCompat to a two-method Callback. start() opens a request with a new
 * CancellationSignal and clears the cancelled flag. cancel() sets that flag and fires the signal.
 * The flag is shared with onAuthenticationError, so the error the framework sends after a
 * cancellation does not reach the callback as a failure. A failed attempt reports failure and a
 * match reports success, whether or not cancel() ran.
 */
package mobi.qualeren.cancel;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

/**
 * Adapts the FingerprintManagerCompat callbacks to Callback. An error and a failed attempt both
 * report failure, and a success reports success.
 */
public final class FingerprintHelper extends FingerprintManagerCompat.AuthenticationCallback {

    private final FingerprintManagerCompat compat;
    private final Callback callback;
    private CancellationSignal signal;

    boolean cancelled;

    public FingerprintHelper(FingerprintManagerCompat compat, Callback callback) {
        this.compat = compat;
        this.callback = callback;
    }

    /**
     * Starts the request only when both compat checks pass.
     */
    public final void start() {
        // When there is no sensor or no enrolled finger, nothing is started and the callback never
        // hears from this object, so the caller gets neither success nor failure.
        if (!compat.isHardwareDetected() || !compat.hasEnrolledFingerprints()) {
            return;
        }

        // A new signal is made on each start, so one already used by cancel() is never reused.
        // Resetting cancelled lets an error report failure again.
        signal = new CancellationSignal();
        cancelled = false;
        // No crypto object is passed, so a success only says that an enrolled finger matched. This
        // object receives all three outcomes.
        compat.authenticate(null, 0, signal, this, null);
    }

    /**
     * Sends the cancel signal and drops the reference to it.
     */
    public final void cancel() {
        // A second cancel(), or a cancel() before any start(), finds signal null and does nothing.
        if (signal != null) {
            // Suppresses the callback that follows the cancellation
            cancelled = true;
            signal.cancel();
            signal = null;
        }
    }

    @Override
    public final void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Ignored once cancel() has been called
        if (!cancelled) {
            callback.onFailed();
        }
    }

    @Override
    public final void onAuthenticationFailed() {
        // Does not look at cancelled, so a rejected finger always reports failure.
        callback.onFailed();
    }

    @Override
    public final void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        // The result object is not read; the callback only learns that a match happened.
        callback.onSucceeded();
    }

    public interface Callback {

        void onSucceeded();

        void onFailed();
    }

}
