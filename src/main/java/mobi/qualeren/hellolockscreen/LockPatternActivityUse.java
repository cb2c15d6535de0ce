/*
 * Shows the pattern lock from LockPatternActivity over a blurred wallpaper and sets how many cells
 * the pattern grid has. onCreate reads two preferences to choose between a bundled wallpaper id
 * and a file path. Every choice is loaded through Glide into one shared target, which blurs the
 * bitmap before it becomes the background. The grid size comes from the launching intent, or from
 * a stored preference when the intent has none. Key presses either finish the activity or send the
 * user to the home screen, and an OK result for request 1010 is passed back before closing.
 */
package mobi.qualeren.hellolockscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import haibison.android.lockpattern.LockPatternActivity;

import java.io.File;

import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;
import mobi.qualeren.hellolockscreen.blur.BitmapBlur;
import mobi.qualeren.hellolockscreen.model.WallpaperItem;
import mobi.qualeren.hellolockscreen.util.Const;
import mobi.qualeren.hilocker.R;

public class LockPatternActivityUse extends LockPatternActivity implements View.OnClickListener, Const {

    private ImageView wallpaperView;

    /**
     * One target serves all three loads in onCreate, and Glide decodes to the preview width and
     * height. Its callback writes into wallpaperView, so that field must be set before any load
     * starts.
     */
    private SimpleTarget<Bitmap> bitmapTarget = new SimpleTarget<Bitmap>(HelloLockscreenApplication.previewWidth,
            HelloLockscreenApplication.previewHeight) {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            if (resource != null) {
                // Only the blurred copy is put on screen, never the decoded resource itself.
                Bitmap blurred = BitmapBlur.blurBitmap(getApplicationContext(), resource);
                wallpaperView.setImageBitmap(blurred);

            }
        }
    };

    @Override
    @TargetApi(19)
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        wallpaperView = (ImageView) findViewById(R.id.background);
        // When the preferences are missing, the code assumes a local wallpaper with id "10004".
        boolean useLocalWallpaper = Prefs.getBoolean(this.getApplicationContext(),
                "key_wall_local_schedule", true);
        String wallpaperId = StringPrefs.getString(
                getApplicationContext(),
                "key_wall_selected_schedule",
                "10004");

        if (useLocalWallpaper) {
            // In this branch the stored value must be numeric, or parseInt throws
            // NumberFormatException and onCreate fails.
            int resId = WallpaperItem.getResIdFor(Integer.parseInt(wallpaperId));
            Glide.with(this)
                    .load(resId)
                    .asBitmap()
                    .centerCrop()
                    .into(bitmapTarget);

        } else {
            File file = new File(wallpaperId);
            if (file.exists()) {
                Glide.with(this)
                        .load("file://" + wallpaperId)
                        .asBitmap()
                        .centerCrop()
                        .into(bitmapTarget);

            } else {
                Glide.with(this)
                        .load(R.drawable.default_wall4)
                        .asBitmap()
                        .centerCrop()
                        .into(bitmapTarget);
            }
        }
    }

    @Override
    public void onClick(View view) {
    }

    // Maps the pass level (from the intent, else from the saved preference) to 3, 4 or 5.
    @Override
    public final int getGridSize() {
        Intent intent = getIntent();
        // -1 means the intent gave no level, so an extra that is explicitly -1 also falls back to
        // the preference.
        int passLevel = -1;
        if (intent != null && intent.hasExtra("extra_level")) {
            passLevel = getIntent().getExtras().getInt("extra_level");
        }
        if (passLevel == -1) {
            // The level is stored as a string. The default "0" gives a 3x3 grid, a stored "2"
            // gives 5x5, and a non-numeric value throws.
            passLevel = Integer.parseInt(StringPrefs.getString(this, "passLevelPattern", "0"));
        }
        if (passLevel == 0) {
            return 3;
        }else if (passLevel == 1) {
            return 4;
        }else if (passLevel == 2) {
            return 5;
        }
        // Any other level, such as 7 or -2, also gives a 3x3 grid.
        return 3;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
        // Passing 0 for both animations suppresses the transition when the activity leaves the
        // screen.
        overridePendingTransition(0, 0);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1010 returning RESULT_OK closes the activity with an OK result; every other
        // result leaves it open.
        if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    // BACK always leaves; HOME is only handled for the compare action, otherwise it is ignored.
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || (keyCode == KeyEvent.KEYCODE_HOME && ACTION_COMPARE_PATTERN.equals(getIntent().getAction()))) {
            // With extra_accept_back present, the activity finishes and control returns to the
            // caller. Otherwise the launcher is started and the activity is not finished.
            if (getIntent().hasExtra("extra_accept_back")) {
                finish();
            } else {
                Intent intentMain = new Intent();
                intentMain.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
                intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intentMain);
            }
            // Returning true consumes the key, so the superclass never sees BACK here.
            return true;
        } else if (keyCode != KeyEvent.KEYCODE_HOME) {
            return super.onKeyDown(keyCode, event);
        } else {
            // HOME outside the compare action is reported as not handled.
            return false;
        }
    }
}
