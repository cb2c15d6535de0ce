/*
 * Opens the notification-listener settings screen and checks access through
 * AppUtils.isNotificationServiceEnabled.
 */
package mobi.qualeren.hellolockscreen.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Notification access: the system lets the app read notifications once the user enables one of its
 * notification listeners.
 */
public final class NotificationPermission {
	/**
	 * Opens the system screen where the user turns notification access on.
	 */
	public static void request(Context context) {
		Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
		// NEW_TASK is needed when context is not an Activity; if the settings screen is missing,
		// the exception is swallowed below and nothing opens.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	public static boolean isGranted(Context context) {
		return AppUtils.isNotificationServiceEnabled(context);
	}
}
