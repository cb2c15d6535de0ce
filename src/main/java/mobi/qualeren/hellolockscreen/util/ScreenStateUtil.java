/*
 * Reports the lock screen state by reading the LockscreenService.running flag directly.
 */
package mobi.qualeren.hellolockscreen.util;

import mobi.qualeren.hellolockscreen.services.LockscreenService;

public final class ScreenStateUtil {
	/**
	 * True while the lock screen shows.
	 */
	public static boolean isLockScreenActive() {
		return LockscreenService.running;
	}
}
