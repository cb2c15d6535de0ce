/*
 * Starts the lock-setup screen for the chosen unlock type. The result comes back in the caller's
 * onActivityResult, with request code 1000 for the pattern and 1001 for the classic password.
 */
package mobi.qualeren.hellolockscreen.util;

import android.app.Activity;
import android.content.Intent;

import mobi.qualeren.hellolockscreen.ClassicPasswordActivity;
import mobi.qualeren.hellolockscreen.LockPatternActivityUse;

public final class PasswordLauncher implements Const {
    /**
     * type = 0 opens pattern setup and type = 1 opens classic password setup. Any other value
     * does nothing. level is passed through as extra_level.
     */
    public static void launchSetup(final Activity activity, final int type, final int level) {
        if (type == 0) {
            final Intent intent = new Intent(LockPatternActivityUse.ACTION_CREATE_PATTERN, null, activity, LockPatternActivityUse.class);
            // Only the classic screen needs create_password, because the pattern screen gets its
            // mode from ACTION_CREATE_PATTERN.
            intent.putExtra("extra_accept_back", true);
            intent.putExtra("extra_level", level);
            activity.startActivityForResult(intent, 1000);
        }
        else if (type == 1) {
            final Intent intent = new Intent(activity, ClassicPasswordActivity.class);
            intent.putExtra("create_password", true);
            intent.putExtra("extra_accept_back", true);
            intent.putExtra("extra_level", level);
            activity.startActivityForResult(intent, 1001);
        }
    }
}
