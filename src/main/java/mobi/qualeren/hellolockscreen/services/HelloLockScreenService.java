package mobi.qualeren.hellolockscreen.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

/**
 * The keeper of the lock screen.
 */
public class HelloLockScreenService extends Service {

	/**
	 * The package of another app whose process is in the foreground, or null when none is seen
	 * (newer systems show an app only its own processes).
	 */
	public static String getForegroundPackage(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& process.pkgList != null && process.pkgList.length > 0
						&& !context.getPackageName().equals(process.pkgList[0])) {
					return process.pkgList[0];
				}
			}
		}
		return null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
