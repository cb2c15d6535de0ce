package mobi.qualeren.hellolockscreen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.List;

import mobi.qualeren.hellolockscreen.util.ScreenStateUtil;
import mobi.qualeren.hellolockscreen.services.HelloLockScreenService;

public class CameraActivity extends Activity {

    // Set when the camera is launched; a resume without it finishes the activity.
    public static boolean cameraLaunching = false;

    /**
     * The flag is set before anything starts, so the next resume keeps the activity open unless
     * both launch attempts fail.
     */
    private void launchCamera() {
        cameraLaunching = true;
        Intent mediaIntent = new Intent("android.media.action.STILL_IMAGE_CAMERA");

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mediaIntent.setAction("android.media.action.STILL_IMAGE_CAMERA_SECURE");
                List<ResolveInfo> resolved = getPackageManager().queryIntentActivities(mediaIntent, PackageManager.GET_ACTIVITIES);
                if (resolved == null || resolved.size() == 0) {
                    mediaIntent.setAction("android.media.action.STILL_IMAGE_CAMERA");
                }
            }
            mediaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mediaIntent);
        } catch (Exception error) {
            // Fall back to launching the app that handles image capture
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                // resolveActivity returns null when nothing handles image capture; the resulting
                // exception is printed and the flag cleared, so the next resume finishes.
                ResolveInfo captureActivity = getPackageManager().resolveActivity(captureIntent, 0);
                Intent it = new Intent();
                it.setComponent(new ComponentName(captureActivity.activityInfo.packageName, captureActivity.activityInfo.name));
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setAction(Intent.ACTION_MAIN);
                it.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(it);
            } catch (Exception exception) {
                exception.printStackTrace();
                cameraLaunching = false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs before super, so the flag is set before the resume that follows a new intent.
        launchCamera();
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
        // The flag is cleared below on every resume, so a resume with no launch before it, such as
        // returning from the camera, finishes this activity and restarts the service.
        if (!CameraActivity.cameraLaunching) {
            finish();
            HelloLockScreenService.restart(getApplicationContext(), null);
        }
        CameraActivity.cameraLaunching = false;
    }
}
