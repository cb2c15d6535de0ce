/*
 * Handles any uncaught exception by printing its stack trace and then, because the constructor
 * always sets exitImmediately, killing the current process and exiting with status 10. Any
 * exception raised while handling is printed and swallowed.
 */
package mobi.qualeren.hellolockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import mobi.qualeren.prefs.BooleanPrefs;
import mobi.qualeren.hellolockscreen.util.Const;
import mobi.qualeren.hellolockscreen.util.AppUtils;
import mobi.qualeren.hellolockscreen.services.NotificationService43;

public final class CrashHandler implements Thread.UncaughtExceptionHandler,
		Const {
	Context context = null;
	boolean exitImmediately = false;

	public CrashHandler(Context context) {
		this.context = context;
		exitImmediately = true;
	}
	
	@Override
	@SuppressLint("NewApi")
	public final void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		try {
			if (exitImmediately) {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(10);
			}
			// Restarts the lockscreen only when the "active" preference, which defaults to true,
			// is set.
			if (BooleanPrefs.getBoolean(context, "active", true)) {
				SettingsFragment.startLockscreen(context);
			}
			if (AppUtils.isJellyBeanMr2OrLater()) {
				Intent i = new Intent(context, NotificationService43.class);
				context.startService(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
