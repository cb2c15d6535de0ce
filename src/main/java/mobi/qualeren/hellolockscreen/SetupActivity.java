/*
 * Hosts the two setup pages in a pager over the wallpaper background. The name page is index 0 and
 * the permission page is index 1, and goToNextPage moves between them. onCreate also writes the
 * initial preferences: hideStatusBar before Lollipop, use24h from the system clock format,
 * key_setup_format_time and wallpaperEffect. Back opens the home screen instead of leaving setup,
 * and every activity result is passed on to the second page.
 */
package mobi.qualeren.hellolockscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;

import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.hellolockscreen.util.StatusBarHelper;
import mobi.qualeren.hellolockscreen.util.AppUtils;
import mobi.qualeren.hellolockscreen.view.NonSwipeableViewPagerSetup;
import mobi.qualeren.hilocker.R;

public class SetupActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener{

    private SetupPagerAdapter pagerAdapter;
    private NonSwipeableViewPagerSetup pager;

    private Setup1Fragment setup1Fragment;
    private Setup2Fragment setup2Fragment;

    /**
     * List order is page order. The adapter returns these exact instances rather than creating new
     * ones.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the keyboard does not open on its own when setup starts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        StatusBarHelper.setWindowColor(this, android.R.color.transparent);
        setupWindow();

        setContentView(R.layout.setup_activity);
        // backgroundView is assigned here, just before the loadWallpaper call that follows.
        backgroundView = (ImageView) findViewById(R.id.background);
        loadWallpaper();

        pager = (NonSwipeableViewPagerSetup) findViewById(R.id.pager);
        setup1Fragment = new Setup1Fragment();
        // After a recreation the pager shows the pages the fragment manager restored (it finds
        // them by this tag), so results go to that second page rather than a new one.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        // Reusing the restored page means the call in onActivityResult reaches the fragment that
        // is actually on screen, not a detached new instance.
        setup2Fragment = restored != null ? (Setup2Fragment) restored : new Setup2Fragment();
        fragments.add(setup1Fragment);
        fragments.add(setup2Fragment);
        pagerAdapter = new SetupPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setScrollDurationFactor(3.0);
        pager.setOnPageChangeListener(this);
        if (!AppUtils.isLollipopOrLater()) {
            Prefs.setBoolean(getApplicationContext(), "hideStatusBar", true);
        }
        // use24h copies the system 24-hour setting as it is when setup runs.
        if (DateFormat.is24HourFormat(getApplicationContext())) {
            Prefs.setBoolean(getApplicationContext(), "use24h", true);
        } else {
            Prefs.setBoolean(getApplicationContext(), "use24h", false);
        }
        Prefs.setBoolean(getApplicationContext(), "key_setup_format_time", true);
        // effect by default
        Prefs.setBoolean(getApplicationContext(), "wallpaperEffect", true);
    }

    public final void goToNextPage() {
        // ViewPager clamps an index past the last page, so calling this on the second page leaves
        // the pager where it is.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    @Override
    public void onBackPressed() {
        // Opens the home screen and does not call super.onBackPressed, so Back never closes or
        // pops the setup activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes on every result, whatever its request code. Setup2Fragment acts only on 100, 101
        // and 102.
        setup2Fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Serves pages straight from the fragments list, so getCount is always that list's size, which
     * is two.
     */
    private final class SetupPagerAdapter extends FragmentPagerAdapter {

        public SetupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }
    }

    @Override
    public final void onPageSelected(int position) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final boolean isSwipeBackEnabled() {
        return true;
    }
}
