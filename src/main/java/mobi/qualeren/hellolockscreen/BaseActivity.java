/*
 * Base activity for the app's screens. It sets up the toolbar unless a subclass opts out, reports
 * each screen view to analytics, and adds slide animations to every activity start and to finish.
 * loadWallpaper picks a bundled image or a file from preferences and hands the bitmap to
 * wallpaperTarget, which blurs it unless the activity is in drawer mode. A subclass must assign
 * backgroundView before calling loadWallpaper, because the target writes into it.
 */
package mobi.qualeren.hellolockscreen;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.lang.reflect.Method;

import mobi.qualeren.hellolockscreen.blur.BitmapBlur;
import mobi.qualeren.hellolockscreen.model.ModelWallpaper;
import mobi.qualeren.hellolockscreen.util.AnalyticsTrackers;
import mobi.qualeren.hellolockscreen.util.StatusBarHelper;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.BooleanPrefs;
import mobi.qualeren.prefs.StringPrefs;

public class BaseActivity extends AppCompatActivity {
	public static int defaultIndex = -1;
	public ImageView backgroundView;
	/**
	 * Receives every load started by loadWallpaper; a null bitmap starts a new load into this same
	 * target.
	 */
	private SimpleTarget<Bitmap> wallpaperTarget = new SimpleTarget<Bitmap>() {

		@Override
		public final void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition)
		{
			if (bitmap != null) {
				// Drawer mode shows the image sharp; other screens get a blurred copy from
				// BitmapBlur.
				if (isDrawerMode()) {
					backgroundView.setImageBitmap(bitmap);

				} else {
					backgroundView.setImageBitmap(BitmapBlur.blurBitmap(
							getApplicationContext(), bitmap));
				}

			} else {
				// Fall back to the bundled default wallpaper
				Glide.with(getApplicationContext()).load(R.drawable.default_wall4)
						.asBitmap().centerCrop()
						.into(wallpaperTarget);
			}
		}
	};


	/**
	 * Runs from onCreate unless usesCustomToolbar returns true; it needs the activity to have a
	 * support action bar.
	 */
	public void setupToolbar()
	{
		StatusBarHelper.setStatusBarColor(this, R.color.hello_lockscreen);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	/**
	 * Subclasses return true to skip setupToolbar in onCreate.
	 */
	public boolean usesCustomToolbar()
	{
		return false;
	}

	/**
	 * Read by loadWallpaper to choose the target size and by wallpaperTarget to decide on
	 * blurring.
	 */
	public boolean isDrawerMode()
	{
		return false;
	}

	public boolean isSwipeBackEnabled()
	{
		return false;
	}

	/**
	 * Full-screen window without the action bar, drawn under the transparent system bars.
	 */
	public void setupWindow()
	{
		getSupportActionBar().hide();
		// These layout flags let content extend behind the system bars while keeping insets
		// stable; on their own they do not hide the bars.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (!usesCustomToolbar()) {
			setupToolbar();
		}

		AnalyticsTrackers analytics = AnalyticsTrackers.instance;
		// Uses the runtime class's full name, so each subclass reports under its own screen name.
		String activityName = this.getClass().getName();
		// Any exception from analytics is caught, so a tracking failure cannot stop the screen
		// from opening.
		try {
			Tracker tracker = analytics.getTracker(AnalyticsTrackers.TrackerId.APP_TRACKER);
			tracker.setScreenName(activityName);
			tracker.send(new HitBuilders.AppViewBuilder()
					.build());

		} catch (Exception e) {
		}
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try {
			// Frees Glide's in-memory cache each time an activity is destroyed; errors are
			// ignored.
			Glide.get(getApplicationContext()).clearMemory();
		} catch (Exception e) {
		}
	}

	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		// Starting an activity slides the new screen in from the right; finish uses the mirror
		// pair, so going back slides the other way.
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	@Override
	public void startActivities(Intent[] intents)
	{
		super.startActivities(intents);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	@Override
	public void finish()
	{
		super.finish();

		// Called right after super.finish() so that the animation applies to this exit.
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);

		// Ask the system to trim memory through reflection
		try {
			Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
			Class<?> applicationThreadClass = Class.forName("android.app.IApplicationThread");
			Method currentActivityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
			Method getApplicationThreadMethod = activityThreadClass.getMethod("getApplicationThread");
			Method scheduleTrimMemoryMethod = applicationThreadClass.getMethod("scheduleTrimMemory", int.class);

			// Gets the application thread object, then calls scheduleTrimMemory on it.
			Object applicationThread = getApplicationThreadMethod.invoke(currentActivityThreadMethod.invoke(null));
			// Any failure here, including a missing hidden API, is only printed, so finish never
			// throws from this block.
			scheduleTrimMemoryMethod.invoke(applicationThread, ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		switch (menuItem.getItemId()) {
			// The up arrow enabled in setupToolbar finishes the activity, and the item is then
			// still passed to super.
			case android.R.id.home: {
				finish();
			}
			break;
		}
		return super.onOptionsItemSelected(menuItem);
	}


	public final void loadWallpaper()
	{
		// When true, selected must be an integer string naming a bundled wallpaper; when false, it
		// holds a file path.
		boolean localSchedule = BooleanPrefs.getBoolean(
				getApplicationContext(),
				"key_wall_local_schedule", true);
		String selected = StringPrefs.getString(
				getApplicationContext(),
				"key_wall_selected_schedule",
				"10004");
		int sWidth = HelloLockscreenApplication.screenWidth;
		int sHeight = HelloLockscreenApplication.screenHeight;
		// Drawer mode loads the image at the drawer picture size instead of the full screen size.
		if (isDrawerMode()) {
			sWidth = getResources()
					.getDimensionPixelSize(R.dimen.width_drawer);
			sHeight = getResources()
					.getDimensionPixelSize(R.dimen.drawer_height_pic);
		}

		if (localSchedule) {

			// Integer.parseInt throws if the stored value is not numeric while localSchedule is
			// true.
			int resId = ModelWallpaper.findResourceId(Integer
					.parseInt(selected));
			Glide.with(this).load(resId).asBitmap().override(sWidth, sHeight)
					.dontAnimate().into(wallpaperTarget);
		} else {
			// A missing file falls back to the bundled default at the same size.
			if (new File(selected).exists()) {
				Glide.with(this).load("file://" + selected).asBitmap()
						.override(sWidth, sHeight).dontAnimate().into(wallpaperTarget);
			} else {

				Glide.with(this)
						.load(R.drawable.default_wall4)
						.asBitmap()
						.override(sWidth, sHeight).dontAnimate()
						.into(wallpaperTarget);
			}
		}
	}

	@Override
	public void onLowMemory()
	{
		try {
			// Trims Glide's caches before the framework's own handler runs; Glide errors are
			// ignored.
			Glide.with(getApplicationContext()).onLowMemory();
		} catch (Exception e) {
		}

		super.onLowMemory();
	}
}
