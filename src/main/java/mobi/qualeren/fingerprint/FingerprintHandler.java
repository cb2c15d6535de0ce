package mobi.qualeren.fingerprint;

import android.support.v4.os.b;

/**
 * Reports success and failure to the Callback. selfCancelled keeps our own cancel() from being
 * reported as a failure.
 */
public final class FingerprintHandler extends android.support.v4.c.a.a_2.b {
	Runnable noOp = new Runnable() {
		@Override
		public final void run()
		{

		}
	};
	boolean selfCancelled;

	private final android.support.v4.c.a.a_2 manager;
	private final Callback callback;
	private b cancellationSignal;

	public FingerprintHandler(
			android.support.v4.c.a.a_2 manager, Callback callback)
	{
		this.manager = manager;
		this.callback = callback;
	}

	public final void startListening()
	{
		boolean hasFingerPrint = manager.b();
		if (hasFingerPrint) {
			if (!manager.a()) {
				return;
			}
			cancellationSignal = new b();
			// Reset for each listening session so a cancel from an earlier session cannot mute the
			// next one's failures.
			selfCancelled = false;
			manager.a(cancellationSignal, this);
		}
	}

	public final void cancel()
	{
		if (cancellationSignal != null) {
			// Set before signalling, so a() arriving after this cancel skips onFailed.
			selfCancelled = true;
			cancellationSignal.a();
			cancellationSignal = null;
		}
	}

	@Override
	public final void a()
	{
		if (!selfCancelled) {
			callback.onFailed();
		}
	}

	@Override
	public final void c()
	{
		callback.onFailed();
	}

	@Override
	public final void b()
	{
		callback.onSucceeded();
	}

	public interface Callback {
		void onSucceeded();

		void onFailed();
	}
}
