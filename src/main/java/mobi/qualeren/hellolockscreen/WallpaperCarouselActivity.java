/*
 * Shows the wallpaper carousel settings fragment in its own activity with an up arrow, and passes
 * activity results on to that fragment.
 */
package mobi.qualeren.hellolockscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import mobi.qualeren.hilocker.R;

public class WallpaperCarouselActivity extends BaseActivity {

    private WallpaperCarouselSettings carouselSettings;

   public static void launch(Context context) {
        Intent intent = new Intent(context, WallpaperCarouselActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_activity);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(getResources().getDimensionPixelSize(R.dimen.elevation));

        carouselSettings = new WallpaperCarouselSettings();
        getFragmentManager().beginTransaction()
                .replace(R.id.content, carouselSettings)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this activity rather than navigating to a parent screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment needs every result so it can react to request code 108. carouselSettings is
        // set in onCreate, before any result can arrive.
        carouselSettings.onActivityResult(requestCode, resultCode, data);
    }
}
