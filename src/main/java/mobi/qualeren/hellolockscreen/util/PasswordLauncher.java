package mobi.qualeren.hellolockscreen.util;

import android.app.Activity;
import android.content.Intent;

import mobi.qualeren.hellolockscreen.ClassicPasswordActivity;
import mobi.qualeren.hellolockscreen.LockPatternActivityUse;

public final class PasswordLauncher implements Const {
    public static PasswordLauncher instance;

    /**
     * n = 0 opens pattern setup and n = 1 opens classic password setup. Any other value does
     * nothing. n2 is passed through as extra_level.
     */
    public static void launchSetup(final Activity activity, final int n, final int n2) {
        if (n == 0) {
            final Intent intent = new Intent(LockPatternActivityUse.ACTION_CREATE_PATTERN, null, activity, LockPatternActivityUse.class);
            intent.putExtra("extra_accept_back", true);
            intent.putExtra("extra_level", n2);
            // The request codes 1000 and 1001 tell the caller's onActivityResult which setup
            // finished.
            activity.startActivityForResult(intent, 1000);
        }
        else if (n == 1) {
            final Intent intent2 = new Intent(activity, ClassicPasswordActivity.class);
            intent2.putExtra("create_password", true);
            intent2.putExtra("extra_accept_back", true);
            intent2.putExtra("extra_level", n2);
            activity.startActivityForResult(intent2, 1001);
        }
    }
}
