/*
 * Keeps an alert activity open only for the resume that directly follows its creation or a new
 * intent: those callbacks set a shared static flag, and each resume reads and then clears it. Each
 * resume also broadcasts a camera-start action when the lock screen is active, or starts the
 * service otherwise.
 */
package mobi.qualeren.hellolockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import mobi.qualeren.hellolockscreen.util.ScreenStateUtil;
import mobi.qualeren.hellolockscreen.services.HelloLockScreenService;

public class AlertActivity extends Activity {

    // Set on create and new intent; a resume without it finishes the activity.
    public static boolean alertShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertActivity.alertShown = true;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AlertActivity.alertShown = true;
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ScreenStateUtil.isLockScreenActive()) {
            Intent intent = new Intent();
            intent.setAction("action_start_camera");
            sendBroadcast(intent);
        } else {
            HelloLockScreenService.start(getApplicationContext());
        }

        if (!AlertActivity.alertShown) {
            finish();
            HelloLockScreenService.restart(getApplicationContext(), null);
        }
        // Clearing the flag on every resume means a later resume that has no new create or
        // new-intent call finds it false and closes the activity.
        AlertActivity.alertShown = false;
    }
}
