package mobi.qualeren.cancel;

/**
 * Adapts the a_2.b callbacks to Callback. a() and c() both report failure, and b() reports
 * success.
 */
public final class LoadCanceller extends android.support.v4.c.a.a_2.b {

    private final android.support.v4.c.a.a_2 compat;
    private final Callback callback;
    private android.support.v4.os.a_2 signal;

    boolean cancelled;

    Runnable emptyRunnable = new Runnable() {
        @Override
        public final void run() {}
    };

    public LoadCanceller(android.support.v4.c.a.a_2 compat, Callback callback) {
        this.compat = compat;
        this.callback = callback;
    }

    /**
     * Starts the request only when both compat checks pass.
     */
    public final void start() {
        if (!compat.b() || !compat.a()) {
            return;
        }

        // A new signal is made on each start, so one already used by cancel() is never reused.
        // Resetting cancelled lets a() report failure again.
        signal = new android.support.v4.os.a_2();
        cancelled = false;
        compat.a(signal, this);
    }

    /**
     * Sends the cancel signal and drops the reference to it.
     */
    public final void cancel() {
        if (signal != null) {
            // Suppresses the callback that follows the cancellation
            cancelled = true;
            signal.a();
            signal = null;
        }
    }

    @Override
    public final void a() {
        // Ignored once cancel() has been called
        if (!cancelled) {
            callback.onFailed();
        }
    }

    @Override
    public final void c() {
        callback.onFailed();
    }

    @Override
    public final void b() {
        callback.onSucceeded();
    }

    public interface Callback {

        void onSucceeded();

        void onFailed();
    }

}
