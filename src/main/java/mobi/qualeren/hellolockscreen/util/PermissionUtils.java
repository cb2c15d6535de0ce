/*
 * Checks and requests runtime permissions, treating every permission as granted on older Android
 * versions.
 */
package mobi.qualeren.hellolockscreen.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class PermissionUtils {
    public static boolean hasPermission(final Context context, final String permission) {
        boolean granted = true;
        // Below API 22, every permission counts as granted without asking the system.
        if (Build.VERSION.SDK_INT < 22) {
            return granted;
        }
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            granted = false;
        }
        return granted;
    }

    public static void requestPermissions(final Activity activity, final String[] permissions) {
        // Requests are sent only above API 22, with request code 0, so the caller's
        // onRequestPermissionsResult receives 0.
        if (Build.VERSION.SDK_INT > 22) {
            ActivityCompat.requestPermissions(activity, permissions, 0);
        }
    }
}
