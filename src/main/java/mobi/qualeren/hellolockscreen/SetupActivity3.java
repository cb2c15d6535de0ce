/*
 * Shows the final setup screen over the wallpaper. On creation it requests location, storage,
 * calendar and alarm permissions and, on Oreo or later, shows the overlay-permission prompt when
 * that permission is missing. Tapping next or the image finishes this screen and calls
 * launchLockscreen, which Setup2Fragment also calls at the end of its flow.
 */
package mobi.qualeren.hellolockscreen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.qualeren.hellolockscreen.services.LockscreenService;
import mobi.qualeren.hellolockscreen.util.PermissionUtils;
import mobi.qualeren.hellolockscreen.util.StatusBarHelper;
import mobi.qualeren.hilocker.R;

public class SetupActivity3 extends BaseActivity implements View.OnClickListener {
    private ImageView imageView;

    private TextView nextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setWindowColor(this, android.R.color.transparent);
        setupWindow();
        setContentView(R.layout.setup_fragment3);
        nextView = (TextView) findViewById(R.id.btnNext);
        nextView.setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.image);
        imageView.setOnClickListener(this);

        backgroundView = (ImageView) findViewById(R.id.background);
        loadWallpaper();
        PermissionUtils.requestPermissions(this, new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.SET_ALARM
        });

        // The overlay check is done only from Oreo on. Earlier versions skip the prompt here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!Settings.canDrawOverlays(this)) {
                SecuritySettings.showOverlayPermission(this);
            }
        }
    }

    /**
     * Marks the lockscreen as not unlocked before it starts LockscreenService with action_setup.
     * On Jelly Bean MR2 and older it also starts TempActivity. FLAG_ACTIVITY_NEW_TASK lets that
     * start work when the context is not an activity.
     */
    public static void launchLockscreen(Context context) {
        LockscreenService.setUnlocked(context, false);
        Intent lockscreen1st = new Intent(context, LockscreenService.class);
        lockscreen1st.setAction("action_setup");
        context.startService(lockscreen1st);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intent = new Intent(context, TempActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // The button and the image do the same thing.
        if (id == R.id.btnNext || id == R.id.image) {
            finish();
            launchLockscreen(this);
        }
    }

    @Override
    public final boolean isSwipeBackEnabled() {
        return true;
    }
}
