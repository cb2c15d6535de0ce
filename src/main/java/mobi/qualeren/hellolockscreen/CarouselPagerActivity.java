/*
 * Shows a swipeable carousel of wallpapers fetched from an online photo group and, on the set
 * button, downloads the shown image into a local folder and saves its path as the scheduled
 * lockscreen wallpaper. onCreate wires the pager, the download-complete receiver and the ad area,
 * then starts WallLoadTask, whose result refills the shared walls list that WallPagerAdapter reads
 * from. onClick gates non-first pages behind premium, then either finishes at once when the file
 * already exists or enqueues a download whose id the receiver matches before storing the path.
 * Both paths end by finishing and broadcasting the lockscreen action.
 */
package mobi.qualeren.hellolockscreen;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import mobi.qualeren.hellolockscreen.services.CarouselReciver;
import mobi.qualeren.hellolockscreen.util.AppUtils;
import mobi.qualeren.hellolockscreen.util.BillingHelper;
import mobi.qualeren.hellolockscreen.util.PromoBanner;
import mobi.qualeren.hellolockscreen.view.MessageDialog;
import mobi.qualeren.hellolockscreen.wallz.FlickrWallLoader;
import mobi.qualeren.hellolockscreen.wallz.Wall;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;
import mobi.qualeren.hilocker.R;

public class CarouselPagerActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener
{
    private ViewPager pager;
    private View loadingView;
    private Button setButton;
    private ArrayList<Wall> walls = new ArrayList<Wall>();
    private WallPagerAdapter pagerAdapter;
    private DownloadManager downloadManager;
    private String selectedPath;
    /**
     * Starts at -1 so the receiver ignores completions until onClick has enqueued a download of
     * its own.
     */
    private long downloadId = -1;
    private MessageDialog progressDialog;
    private AdView adView;
    private BillingHelper helper;
    private LinearLayout adContainer;
    /**
     * Evaluated once when the class loads; every downloaded wallpaper is saved directly under this
     * folder.
     */
    public static final String wallzDirectory = Environment.getExternalStorageDirectory() + "/Wallz";
    private ImageView helpImage;

    /**
     * NEW_TASK lets callers without an activity context start this screen, and CLEAR_TOP reuses an
     * existing instance rather than stacking a second one.
     */
    public static void start(Context context)
    {
        Intent start = new Intent(context, CarouselPagerActivity.class);
        start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(start);

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {
            // The ad view is only assigned for non-premium users without a promo banner, so it may
            // be null here.
            if (adView != null)
            {
                adView.pause();
            }
            // Unbinding here pairs with the bind in onResume; any exception from either call is
            // swallowed so the pause still completes.
            if (helper != null)
            {
                helper.unbindBillingService();
            }

        }
        catch (Exception e)
        {

        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            if (adView != null)
            {
                adView.resume();
            }
            if (helper != null)
            {
                helper.bindBillingService();
            }
        }
        catch (Exception e)
        {

        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            if (adView != null)
            {
                adView.destroy();

            }
            // Pairs with the registration in onCreate; a failure here is swallowed like the ad
            // cleanup above it.
            unregisterReceiver(downloadReceiver);
        }
        catch (Exception e)
        {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carousel_pager);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setElevation(0f);
        actionBar.setDisplayHomeAsUpEnabled(true);

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        helpImage = (ImageView) findViewById(R.id.help);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.addOnPageChangeListener(this);
        pagerAdapter = new WallPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        loadingView = findViewById(R.id.loading);
        setButton = (Button) findViewById(R.id.btnSET);
        setButton.setOnClickListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered before the ads and before loading, so a completion broadcast can arrive any
        // time this activity is alive until onDestroy.
        registerReceiver(downloadReceiver, intentFilter);
        try
        {
            helper = new BillingHelper(this);

            // Premium users get no ad area; otherwise the promo banner is preferred and the AdView
            // is loaded only when the banner returns no view.
            if (!BillingHelper.isPremium(getApplicationContext()))
            {
                adContainer = (LinearLayout) findViewById(R.id.adMode);
                adContainer.setVisibility(View.VISIBLE);
                View promoView = new PromoBanner(this).createView(false);
                if (promoView != null)
                {
                    adContainer.addView(promoView);
                }
                else
                {
                    adView = (AdView) findViewById(R.id.adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                    adView.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Runs last, after the adapter and loading view exist, because the task's callbacks touch
        // both.
        loadWalls();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.carousel_pager, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.action_rotate_interval:
                Intent intent = new Intent(this, WallpaperCarouselActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.action_wallpapers:
                Intent wallpapersIntent = new Intent(this, WallpaperActivity.class);
                wallpapersIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(wallpapersIntent);
                break;
        }

        // Both menu entries still fall through to the superclass so other items, such as the up
        // button, are handled there.
        return super.onOptionsItemSelected(item);
    }

    void loadWalls()
    {
        new WallLoadTask().execute();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Reaching the second page counts as having learned to swipe: the flag is saved and the
        // hint is hidden, and WallLoadTask will not show it again.
        if (position == 1)
        {
            boolean tipSeen = Prefs.getBoolean(getApplicationContext(), "key_tips_carousel", false);
            if (!tipSeen)
            {
                Prefs.setBoolean(getApplicationContext(), "key_tips_carousel", true);
                helpImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    /**
     * Reads the activity's walls list directly, so the list must only change on the main thread
     * and be followed by notifyDataSetChanged.
     */
    private final class WallPagerAdapter extends FragmentPagerAdapter
    {
        public WallPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return CarouselPagerFragment.newInstance(walls.get(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            // Remove the fragment entirely so pages are rebuilt when the list changes
            if (position <= getCount())
            {
                FragmentManager manager = ((Fragment) object).getFragmentManager();
                FragmentTransaction trans = manager.beginTransaction();
                trans.remove((Fragment) object);
                trans.commit();
            }
        }

        @Override
        public int getCount()
        {
            return walls.size();
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so a refilled list
         * never shows stale fragments.
         */
        @Override
        public int getItemPosition(Object object)
        {
            return PagerAdapter.POSITION_NONE;
        }
    }

    final class WallLoadTask extends AsyncTask<Void, Void, Void>
    {
        private ArrayList<Wall> loadedWalls;

        @Override
        protected Void doInBackground(Void... params)
        {
            // Without a connection loadedWalls stays null, which onPostExecute treats the same as
            // an empty result and answers with the retry dialog.
            if (getApplicationContext() != null && AppUtils.isNetworkConnected(getApplicationContext()))
            {
                FlickrWallLoader flickrLoader = FlickrWallLoader.getInstance(getApplicationContext());
                loadedWalls = flickrLoader.loadWalls(String.format(FlickrWallLoader.groupPhotosUrl, "2944318@N20"));
            }
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if (getApplicationContext() == null)
            {
                return;
            }
            loadingView.setVisibility(View.GONE);
            // The current list is replaced only when at least one wall arrived, so a failed reload
            // keeps whatever pages were already shown.
            if (loadedWalls != null && loadedWalls.size() > 0)
            {
                walls.clear();
                walls.addAll(loadedWalls);
                pagerAdapter.notifyDataSetChanged();

                boolean tipSeen = Prefs.getBoolean(getApplicationContext(), "key_tips_carousel", false);
                if (!tipSeen)
                {
                    helpImage.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) helpImage.getBackground()).start();
                }
            }
            else
            {
                try
                {
                    // The dialog is shown before its texts and listeners are set; any exception
                    // while building it is swallowed and leaves the screen without a prompt.
                    final MessageDialog dialog = new MessageDialog(CarouselPagerActivity.this);
                    dialog.show();
                    dialog.setCancelable(false);
                    dialog.setTitleText(getString(R.string.no_internet2));
                    dialog.setMessageText(getString(R.string.no_internet));
                    dialog.setOkButtonText(getString(R.string.retry));
                    dialog.setCancelButtonText(getString(R.string.cancel));
                    dialog.setOkClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                            // Retry starts a fresh task, which shows the loading view again.
                            loadWalls();
                        }
                    });

                    dialog.setCancelClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                            // Cancel broadcasts the lockscreen action but leaves this activity
                            // open.
                            notifyLockscreen();
                        }
                    });
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Nothing to set while the list is empty, for example before the first load completes.
        if (walls.size() == 0)
        {
            return;
        }

        // Any page but the first needs premium, except for a random free pass
        Random random = new Random();
        // nextInt(3) yields 0, 1 or 2, so r equals 1, and the premium check is skipped, about one
        // time in three; the first page never needs the check.
        int r = random.nextInt(3);
        if (pager.getCurrentItem() != 0 && r != 1)
        {
            boolean vip = BillingHelper.isPremium(getApplicationContext());
            if (!vip)
            {
                vip = BillingHelper.isPremium(getApplicationContext());
            }
            if (!vip)
            {
                AppUtils.showDonateDialog(this, helper);
                return;
            }
        }

        progressDialog = new MessageDialog(this);
        progressDialog.showProgress();
        progressDialog.show();
        progressDialog.setTitleText(getString(R.string.waiting));
        progressDialog.setCancelable(false);
        String url = walls.get(pager.getCurrentItem()).getUrl();
        // For a url ending in /sunset%20sky.jpg, name becomes "sunset sky.jpg" and type ".jpg", so
        // no extension is added; for /pic.gif type is ".gif" and name becomes "pic.gif.jpg".
        String name = url.substring(url.lastIndexOf("/") + 1, url.length());
        name = name.replace("%20", " ");
        String type = url.substring(url.lastIndexOf("."), url.length());
        if (TextUtils.isEmpty(type) || !isImageFile(type))
        {
            name += ".jpg";
        }
        // selectedPath is kept in a field because the download receiver stores it later, after the
        // asynchronous download finishes.
        selectedPath = wallzDirectory + "/" + name;
        selectedPath = decodeSpaces(selectedPath);
        File file = new File(selectedPath);
        // An existing file with the same name counts as already downloaded, so it is selected
        // immediately without contacting the server.
        if (!file.exists())
        {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(name);
            request.setDestinationUri(Uri.fromFile(file));
            request.allowScanningByMediaScanner();
            // The returned id is what the receiver compares against, so only this latest request
            // triggers selection.
            downloadId = downloadManager.enqueue(request);
        }
        else
        {
            progressDialog.dismiss();
            StringPrefs.setString(this, "key_wall_selected_schedule", selectedPath);
            Prefs.setBoolean(this, "key_wall_local_schedule", false);
            finish();
            notifyLockscreen();
        }
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Completions of other downloads, or of an earlier request replaced by a newer click,
            // have a different id and are ignored.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action) && id == downloadId)
            {
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                    // A failed or cancelled download keeps the wallpaper and the screen
                    if (!CarouselReciver.isDownloadSuccessful(downloadManager, id))
                    {
                        return;
                    }
                    // Same selection steps as the existing-file branch in onClick: store the path,
                    // clear the local flag, finish, then broadcast.
                    StringPrefs.setString(CarouselPagerActivity.this, "key_wall_selected_schedule", selectedPath);
                    Prefs.setBoolean(CarouselPagerActivity.this, "key_wall_local_schedule", false);
                    finish();
                    notifyLockscreen();
                }
            }
        }
    };

    /**
     * Only the "%20" escape is turned into a space; an empty or null input gives an empty string.
     */
    public static String decodeSpaces(String url)
    {
        if (TextUtils.isEmpty(url))
        {
            return "";
        }
        url = url.replace("%20", " ");
        return url;
    }

    public static boolean isImageFile(String type)
    {
        // Matching is by substring and case-sensitive, so ".jpeg" and ".png?x=1" pass while ".JPG"
        // fails and gets ".jpg" appended in onClick.
        if (type.indexOf(".jpg") != -1 || type.indexOf(".jpeg") != -1 || type.indexOf(".png") != -1)
        {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 108 are handled; the helper gets the data only on
        // RESULT_OK with non-null data, while purchases are restored for any result code.
        if (requestCode == 108)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (data != null)
                {
                    helper.handlePurchaseResult(data);
                    if (adView != null)
                    {
                        // Hides the ad once a purchase result has been handled.
                        adView.setVisibility(View.GONE);
                    }
                }
            }
            BillingHelper.restorePurchases(getApplicationContext());
        }
    }

    void notifyLockscreen()
    {
        Intent intent = new Intent();
        // Sent without a target package, so any receiver registered for this action string reacts
        // to it.
        intent.setAction("action_start_lockscreen_incoming_call");
        sendBroadcast(intent);
    }
}
