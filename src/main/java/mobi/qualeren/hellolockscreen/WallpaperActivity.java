/*
 * Builds a two-page pager of local and online wallpapers and keeps the local page in a field, so
 * refreshes and activity results reach the instance actually shown. For users who are not premium,
 * it also sets up an ad area that prefers a PromoBanner view and falls back to an AdView request.
 * The billing helper is bound on every resume and unbound on pause, and an AdView, when one was
 * loaded, is paused, resumed and destroyed with the activity.
 */
package mobi.qualeren.hellolockscreen;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import mobi.qualeren.hellolockscreen.util.AppUtils;
import mobi.qualeren.hellolockscreen.util.BillingHelper;
import mobi.qualeren.hellolockscreen.util.PromoBanner;
import mobi.qualeren.hellolockscreen.view.RobotoTextView;
import mobi.qualeren.hilocker.R;

/**
 * Hosts the wallpaper pager (local and online pages, with their tab strip) and the ad area.
 */
public class WallpaperActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ActionBar actionBar;
    private LinearLayout adContainer;
    private AdView adView;

    private ViewPager pager;
    /**
     * Created in onCreate, which runs before onResume binds it; onPause unbinds it and ignores any
     * failure.
     */
    private BillingHelper adManager;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ArrayList<String> pageTitles = new ArrayList<String>();

    private PagerSlidingTabStrip tabStrip;
    private WallpaperPagerAdapter pagerAdapter;
    /**
     * Created when the activity is built, so the field starts non-null; onCreate replaces it with
     * a restored instance when the fragment manager holds one.
     */
    private LocalWallpaperFragment localWallpaperFragment = new LocalWallpaperFragment();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
        // Any exception from unbinding is ignored so that pausing always completes.
        try {
            adManager.unbindBillingService();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        // Binding happens on every resume and pairs with the unbind in onPause.
        adManager.bindBillingService();
        super.onResume();
    }

    /**
     * Reloads wallpapers through whichever LocalWallpaperFragment instance the pager is showing.
     */
    public final void refreshLocalWallpapers() {
        if (localWallpaperFragment != null) {
            localWallpaperFragment.loadWallpapers();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_activity);
        pageTitles.add(getString(R.string.local));
        pageTitles.add(getString(R.string.online));
        pageTitles.add(getString(R.string.flickr));
        actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.wallpaper);
        actionBar.setElevation(0.0F);
        actionBar.setDisplayHomeAsUpEnabled(true);
        adManager = new BillingHelper(this);

        // After a recreation the pager shows the fragments the manager restored, not new ones, so
        // refreshes and results go to the restored local page.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof LocalWallpaperFragment) {
                localWallpaperFragment = (LocalWallpaperFragment) restored;
            }
        }
        // Pages come in this list's order, so position 0 is the local page and position 1 is the
        // online page.
        fragments.add(localWallpaperFragment);
        fragments.add(new OnlineWallpaperFragment());

        pager = (ViewPager) findViewById(R.id.pager);
        // There are only two pages, so a limit of 3 keeps both alive off screen and neither is
        // torn down when swiping.
        pager.setOffscreenPageLimit(3);
        pagerAdapter = new WallpaperPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setTextColor(getResources().getColor(
                R.drawable.text_tab_selector));
        tabStrip.setIndicatorColor(
                getResources().getColor(
                        android.R.color.white));
        tabStrip.setTextSize(
                getResources().getDimensionPixelSize(R.dimen.tab_text_size));
        tabStrip.setTypeface(
                RobotoTextView.loadTypeface(getApplicationContext(), "medium"), Typeface.NORMAL
        );
        tabStrip.setShouldExpand(true);
        tabStrip.setUnderlineColorResource(android.R.color.transparent);
        tabStrip.setDividerColorResource(android.R.color.transparent);
        // The strip reads tab labels from the adapter's getPageTitle, so each label is pageTitles
        // at the same position.
        tabStrip.setViewPager(pager);
        tabStrip.setOnPageChangeListener(this);

        AppUtils.disablePermanentMenuKey(this);

        // Premium users get no ad area: onCreate returns here and leaves adContainer and adView
        // null, so hideAdContainer and the ad lifecycle calls do nothing for them.
        if (BillingHelper.isPremium(getApplicationContext()))
            return;
        {
            // Failures anywhere while building the ad area are caught and ignored, so the screen
            // still works without ads.
            try {
                adContainer = (LinearLayout) findViewById(R.id.adMode);
                adContainer.setVisibility(View.VISIBLE);

                // The promo banner is tried first; only when it returns no view is the AdView made
                // visible and an ad requested, so adView stays null whenever a banner is shown.
                PromoBanner bannerManager = new PromoBanner(this);
                View bannerView = bannerManager.createView(true);
                if (bannerView != null) {
                    adContainer.addView(bannerView);
                } else {
                    adView = (AdView) findViewById(R.id.adView);
                    adView.setVisibility(View.VISIBLE);
                    AdRequest.Builder builder = new AdRequest.Builder();
                    adView.loadAd(builder.build());
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Does nothing unless the ad path in onCreate ran, because only that path sets adContainer.
     */
    public final void hideAdContainer() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is passed on to the local page after the
        // activity's own handling.
        localWallpaperFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Left empty, so page changes trigger nothing in this activity.
     */
    @Override
    public final void onPageSelected(int position) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Serves pages from fragments and titles from pageTitles by the same index, and getCount is
     * the size of fragments. FragmentPagerAdapter calls getItem only for positions that have no
     * fragment already in the manager, which is why onCreate picks up the restored local page.
     */
    private final class WallpaperPagerAdapter extends FragmentPagerAdapter {
        public WallpaperPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int index) {
            return fragments.get(index);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }
    }
}
