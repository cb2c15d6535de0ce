/*
 * Runs process-wide setup once at startup and keeps the results in static fields that other
 * classes read: the app context, locale, typefaces, unlock sound, fingerprint manager and screen
 * sizes. attachBaseContext runs first and records the unwrapped context and default locale.
 * onCreate then installs the crash handler and analytics, restores purchases, loads fonts from
 * preferences and computes screen sizes capped at 1080 px wide. It also migrates an old wallpaper
 * rotation preference a single time, and reloadLatinFont and reloadIosFont rebuild the typefaces
 * after the font preferences change.
 */
package mobi.qualeren.hellolockscreen;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import com.bumptech.glide.Glide;

import java.lang.reflect.Method;
import java.util.Locale;

import mobi.qualeren.hellolockscreen.services.HelloLockScreenService;
import mobi.qualeren.hellolockscreen.util.AppUtils;
import mobi.qualeren.hellolockscreen.util.AnalyticsTrackers;
import mobi.qualeren.hellolockscreen.util.BillingHelper;
import mobi.qualeren.hellolockscreen.util.Fonts;
import mobi.qualeren.hellolockscreen.util.LocaleContextWrapper;
import mobi.qualeren.hellolockscreen.util.LocaleManager;
import mobi.qualeren.hellolockscreen.util.MiuiDetector;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.IntPrefs;
import mobi.qualeren.prefs.LongPreferences;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;

public class HelloLockscreenApplication extends MultiDexApplication {

	/**
	 * -1 marks a size not yet computed; onCreate fills each pair only while it is still -1.
	 */
	public static int screenWidth = -1, screenHeight = -1, previewWidth = -1, previewHeight = -1;
	public static int capWidth = -1, capHeight = -1;
	public static Typeface latinTypeface;
	public static Typeface regularTypeface;
	public static Typeface iosTypeface;
	public static SoundPool soundPool;
	public static Locale locale;
	public static FingerprintManagerCompat fingerprintManager;
	private static Context appContext;
	/**
	 * The default style is 8 with the API 17+ style table and 7 with the older one; in
	 * ClockStyleActivityNew's tables both select header9_layout.
	 */
	public static final int defaultClockStyle = AppUtils.isJellyBeanMr1OrLater() ? 8 : 7;
	public static boolean useHardwareKeys = MiuiDetector.isMiui();
	public static String defaultText = "";
	public static boolean isSamsung = false;
	public static int soundId = -1;
	public static boolean isLargeScreen = false;
	/**
	 * True on devices without a navigation bar (hardware keys): with no bar to hide, the lock screen
	 * sets no immersive system UI flags, and hides the status bar only when "hideStatusBar" is on.
	 */
	public static boolean useCompactLayout = false;
	/**
	 * Holds the qemu.hw.mainkeys system property, read by the static block. It is null when the
	 * property was not read or could not be read.
	 */
	private static String mainKeysProperty;

	public static Context getAppContext() {
		return appContext;
	}

	public static boolean isSamsung() {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean hasHashedPackageName(Context context) {
		return Prefs.getBoolean(context, "key_hash_packageName", false);
	}
	@Override
	protected void attachBaseContext(Context base) {
		// appContext is stored before the locale wrapper is applied, so getAppContext returns the
		// unwrapped base context.
		locale = Locale.getDefault();
		appContext = base;
		LocaleManager.init(base);
		base = LocaleContextWrapper.wrap(base);
		super.attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		Context context = getApplicationContext();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
		if (AnalyticsTrackers.instance == null)
			AnalyticsTrackers.instance = new AnalyticsTrackers(context);

		BillingHelper.restorePurchases(getApplicationContext());

		try {
			// The sound loads on a separate thread, and soundId stays -1 until load returns, so
			// readers must allow for -1.
			soundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 0);
			new Thread(new Runnable() {
				@Override
				public void run() {
					soundId = soundPool.load(getApplicationContext(), R.raw.unlock, 1);
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Records the first-run time once; -1 means it was never set.
		if (LongPreferences.getLong(getApplicationContext(), "key_time_install", -1) == -1) {
			LongPreferences.putLong(getApplicationContext(), "key_time_install", System.currentTimeMillis());
		}

		if ("samsung".equalsIgnoreCase(Build.MANUFACTURER))
			isSamsung = true;

		useCompactLayout = !hasNavigationBar(getApplicationContext());

		if (fingerprintManager == null) {
			fingerprintManager = FingerprintManagerCompat.from(getApplicationContext());
		}

		if (latinTypeface == null) {
			// The preference holds an index into Fonts.fontNames as a string, defaulting to "11",
			// and a non-numeric value makes parseInt throw. Index 0 gets regular.ttf as its
			// regular face; every other index reuses the Latin face.
			String fontIndex = StringPrefs.getString(getApplicationContext(), "font", "11");
			int index = Integer.parseInt(fontIndex);
			latinTypeface = Typeface.create(Typeface.createFromAsset(getAssets(), Fonts.fontNames.get(index)), Typeface.NORMAL);

			if (index == 0) {
				regularTypeface = Typeface.create(Typeface.createFromAsset(getAssets(), "regular.ttf"), Typeface.NORMAL);
			} else {
				regularTypeface = latinTypeface;
			}
		}

		if (iosTypeface == null) {
			String fontIndex = StringPrefs.getString(getApplicationContext(), "fontIOS", "0");
			int index = Integer.parseInt(fontIndex);
			iosTypeface = Typeface.create(Typeface.createFromAsset(getAssets(), Fonts.fontNames.get(index)), Typeface.NORMAL);
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		if (screenWidth == -1 || screenHeight == -1) {
			if (metrics.widthPixels > 1440)
				isLargeScreen = true;

			// Width is capped at 1080 and height scaled to keep the aspect ratio, so 1440x2560
			// becomes 1080x1920 and the 30% preview is 324x576. isLargeScreen is set only for
			// widths above 1440.
			if (metrics.widthPixels > 1080) {
				screenWidth = 1080;
				screenHeight = 1080 * metrics.heightPixels / metrics.widthPixels;
			} else {
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
			}

			previewWidth = (int) (screenWidth * 0.3f);
			previewHeight = (int) (screenHeight * 0.3f);

			// include the navigation bar in the screen height, scaled as the height is
			if (hasNavigationBar(getApplicationContext())) {
				int navHeight = screenHeight;

				{
					Context applicationContext = getApplicationContext();
					Resources resources = applicationContext.getResources();
					int result = 0;

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						if (hasNavigationBar(applicationContext)) {
							int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
							if (resourceId > 0) {
								result = resources.getDimensionPixelSize(resourceId);
							}
						}
					}

					// The bar height is scaled by the same factor as the width: a 168 px bar on a
					// 1440 px wide screen adds 168*1080/1440 = 126, giving 2046. Below API 14,
					// result stays 0 and the height is unchanged.
					navHeight = navHeight + result * screenWidth / metrics.widthPixels;
				}

				screenHeight = navHeight;
			}
		}

		// Applies the same 1080 cap as screenWidth and screenHeight, but without adding the
		// navigation bar.
		if (capWidth == -1 || capHeight == -1) {
			if (metrics.widthPixels > 1080) {
				capWidth = 1080;
				capHeight = 1080 * metrics.heightPixels / metrics.widthPixels;
			} else {
				capWidth = metrics.widthPixels;
				capHeight = metrics.heightPixels;
			}
		}

		super.onCreate();

		// Stores whether a foreground package could be read, which hasHashedPackageName reports
		// later.
		if (!TextUtils.isEmpty(HelloLockScreenService.getForegroundPackage(getApplicationContext()))) {
			Prefs.setBoolean(getApplicationContext(), "key_hash_packageName", true);
		} else {
			Prefs.setBoolean(getApplicationContext(), "key_hash_packageName", false);
		}

		try {
			// Converts the old minute interval into a carousel frequency key, then zeroes it so
			// the migration never repeats. Integer division maps whole hours: 180 min gives 3, key
			// 1; 90 min gives 1, key 0; anything other than 1, 3, 6 or 12 hours gives key 4.
			// Errors are ignored so startup continues.
			int frequencyOldMins = IntPrefs.getInt(getApplicationContext(), "rotate_interval_min", 0);

			if (frequencyOldMins != 0) {
				IntPrefs.putInt(getApplicationContext(), "rotate_interval_min", 0);
				Prefs.setBoolean(getApplicationContext(), "wallpaperCarousel", true);

				int wallpaperCarouselFrequencyKey = 4;
				if (frequencyOldMins / 60 == 1) {
					wallpaperCarouselFrequencyKey = 0;
				} else if (frequencyOldMins / 60 == 3) {
					wallpaperCarouselFrequencyKey = 1;
				} else if (frequencyOldMins / 60 == 6) {
					wallpaperCarouselFrequencyKey = 2;
				} else if (frequencyOldMins / 60 == 12) {
					wallpaperCarouselFrequencyKey = 3;
				}
				StringPrefs.setString(getApplicationContext(), "wallpaperCarouselFrequency", String.valueOf(wallpaperCarouselFrequencyKey));
				StringPrefs.setString(getApplicationContext(), "wallpaperCarouselSources", "2");
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Rebuilds latinTypeface and regularTypeface by the same rule onCreate uses, with index 0
	 * getting regular.ttf.
	 */
	public static void reloadLatinFont(Context appContext) {
		AssetManager manager = appContext.getAssets();
		String fontIndex = StringPrefs.getString(appContext, "font", "11");

		int index = Integer.parseInt(fontIndex);
		latinTypeface = Typeface.create(Typeface.createFromAsset(manager, Fonts.fontNames.get(index)), Typeface.NORMAL);
		if (index == 0) {
			regularTypeface = Typeface.create(Typeface.createFromAsset(manager, "regular.ttf"), Typeface.NORMAL);
		} else {
			regularTypeface = latinTypeface;
		}
	}

	public static void reloadIosFont(Context appContext) {
		AssetManager assetManager = appContext.getAssets();
		String fontIndex = StringPrefs.getString(appContext, "fontIOS", "0");
		int index = Integer.parseInt(fontIndex);
		iosTypeface = Typeface.create(Typeface.createFromAsset(assetManager, Fonts.fontNames.get(index)), Typeface.NORMAL);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try {
			Glide.with(getApplicationContext()).onLowMemory();
		} catch (Exception ex) {

		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		try {
			Glide.with(getApplicationContext()).onTrimMemory(level);
		} catch (Exception ex) {

		}
	}

	@TargetApi(14)
	private static boolean hasNavigationBar(Context context) {
		Resources resources = context.getResources();
		int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
		// An id of 0 means the framework resource is absent. When it is present, mainKeys "1"
		// forces no bar, "0" forces a bar, and any other value keeps the resource value. Without
		// the resource, a permanent menu key means there is no bar.
		if (id != 0) {
			boolean showNavBar = resources.getBoolean(id);
			if ("1".equals(mainKeysProperty)) {
				showNavBar = false;
			} else if ("0".equals(mainKeysProperty)) {
				showNavBar = true;
			}

			return showNavBar;
		}

		return !ViewConfiguration.get(context).hasPermanentMenuKey();
	}

	// qemu.hw.mainkeys overrides whether the system shows a navigation bar
	static {
		// Before KitKat, or when reflection fails, the property stays null, so the framework
		// resource alone decides in hasNavigationBar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				Class<?> sp = Class.forName("android.os.SystemProperties");
				Method method = sp.getDeclaredMethod("get", String.class);
				method.setAccessible(true);
				mainKeysProperty = (String) method.invoke(null, "qemu.hw.mainkeys");
			} catch (Throwable e) {
				mainKeysProperty = null;
			}
		}
	}
}
