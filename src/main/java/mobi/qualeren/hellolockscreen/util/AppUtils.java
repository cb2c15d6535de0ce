/*
 * Static helpers used across the app: version checks, contact and package lookups, network state,
 * drawable-to-bitmap conversion, store and settings screens, and a pair of calls that swap the
 * system screen-off timeout for the lock screen's own. backupScreenOffTimeout and
 * restoreScreenOffTimeout share the "key_screen_off_timeout" int preference, where -1 means
 * nothing is kept, so a restore does nothing until a backup has stored a value. Most helpers
 * swallow failures and fall back to null, false, 0 or doing nothing, so callers never see those
 * exceptions.
 */
package mobi.qualeren.hellolockscreen.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import mobi.qualeren.hellolockscreen.MoreOptionsSettings;
import mobi.qualeren.hellolockscreen.view.MessageDialog;
import java.lang.reflect.Field;

import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.IntPrefs;

public final class AppUtils {
	/**
	 * KitKat only (API 19 and 20), where music is controlled through RemoteController.
	 */
	public static boolean isKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isAtLeastKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * The contact's name for a phone number, or null when it is unknown or contacts cannot be read.
	 */
	public static String getContactName(Context context, String number) {
		// A null or empty number returns before any query is made, so no lookup ever runs with an
		// empty filter.
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		Cursor cursor = null;
		try {
			// The number is URL-encoded before it is appended, so characters such as '#' or '+'
			// stay inside the single path segment the lookup filters on.
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			cursor = context.getContentResolver().query(uri,
					new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
			// Only the first row is read, so when several contacts share the number the first one
			// the provider returns wins; a null cursor or an empty result falls through to null.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			// no permission to read contacts
		} finally {
			// This runs on every exit, including the return inside try, so the cursor is closed
			// whether a name was found or the query threw.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Used to match notifications: two empty values are not the same notification.
	 */
	public static boolean isStringEqual(String first, String second) {
		// Only first is checked for emptiness: an empty first gives false even when second is also
		// empty, and a null second gives false through equals.
		return !TextUtils.isEmpty(first) && first.equals(second);
	}

	/**
	 * True when second is a non-empty part of first.
	 */
	public static boolean isStringContained(String first, String second) {
		return !TextUtils.isEmpty(first) && !TextUtils.isEmpty(second) && first.contains(second);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable's own bitmap is returned as it is, so the caller shares it with the
		// drawable.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size, such as a ColorDrawable, report -1; clamping to 1
		// keeps createBitmap from failing on a non-positive size, so the result is a 1x1 bitmap.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// A drawable paints only inside its bounds, so the bounds must be set to the bitmap's size
		// before draw.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Opens this app's page in the store app; without a store app nothing happens.
	 */
	public static void rateApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		// NEW_TASK lets this be started from a non-Activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Keeps the system screen-off timeout and sets the lock screen's own ("sleepAfter") while the
	 * lock shows. A timeout kept earlier and not restored yet stays, so the user's own value is
	 * never replaced by the lock screen's.
	 */
	public static void backupScreenOffTimeout(Context context) {
		try {
			// The value is stored only while the slot holds -1. Example: the system timeout is
			// 30000; the first call stores 30000 and applies sleepAfter; a second call before any
			// restore sees 30000, not -1, and leaves it alone.
			if (IntPrefs.getInt(context, "key_screen_off_timeout", -1) == -1) {
				// If the system setting is missing, getInt throws before anything is stored or
				// written, so the preference and the timeout both stay as they were.
				IntPrefs.putInt(context, "key_screen_off_timeout",
						Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
			}
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
					MoreOptionsSettings.getSleepAfterMillis());
		} catch (Exception e) {
			// no permission to write system settings
		}
	}

	/**
	 * Puts back the timeout kept by backupScreenOffTimeout, if any.
	 */
	public static void restoreScreenOffTimeout(Context context) {
		int timeout = IntPrefs.getInt(context, "key_screen_off_timeout", -1);
		if (timeout != -1) {
			try {
				Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
				// The -1 marker goes back only after the write succeeded; if the write throws, the
				// kept value stays and the next restore tries it again.
				IntPrefs.putInt(context, "key_screen_off_timeout", -1);
			} catch (Exception e) {
			}
		}
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * A network is connected or about to be.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Unlike isNetworkConnected, a network that is still connecting also counts here.
		return info != null && info.isConnectedOrConnecting();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Only the active network is checked, so this is false when Wi-Fi is up but another
		// network is the active one.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the service is unavailable or no network is active; every caller treats null
		// as not connected.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/**
	 * Starts the app's launcher entry; an app without one is not started.
	 */
	public static void launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
		try {
			packageManager.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isJellyBeanMr1OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public static boolean isJellyBeanMr2OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public static boolean isLollipopOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isMarshmallowOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static boolean hasTelephony(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/**
	 * Whether the user gave this app notification access (the listener settings' list).
	 */
	public static boolean isNotificationServiceEnabled(Context context) {
		String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
		if (!TextUtils.isEmpty(listeners)) {
			for (String name : listeners.split(":")) {
				// Malformed entries unflatten to null and are skipped. Only the package name is
				// compared, so any listener component of this app counts.
				ComponentName component = ComponentName.unflattenFromString(name);
				if (component != null && context.getPackageName().equals(component.getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * MIUI's permission editor for this app (to allow floating windows); its result comes back as
	 * request 101. Elsewhere the app's system details screen opens.
	 */
	public static void openMiuiPermissionEditor(Activity activity) {
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		intent.putExtra("extra_pkgname", activity.getPackageName());
		startForResult(activity, intent, 101);
	}

	/**
	 * MIUI's autostart list; its result comes back as request 102.
	 */
	public static void openMiuiAutoStartSettings(Activity activity) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.miui.securitycenter",
				"com.miui.permcenter.autostart.AutoStartManagementActivity"));
		startForResult(activity, intent, 102);
	}

	private static void startForResult(Activity activity, Intent intent, int requestCode) {
		// When no activity resolves the intent, the app-details screen opens instead, and its
		// result still comes back under the same request code, for example 101 from
		// openMiuiPermissionEditor.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", activity.getPackageName(), null));
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Offers premium; OK starts the purchase through the helper.
	 */
	public static void showDonateDialog(final Activity activity, final BillingHelper helper) {
		final MessageDialog dialog = new MessageDialog(activity);
		dialog.show();
		dialog.setTitleResource(R.string.upgrade_pro);
		dialog.setMessageResource(R.string.upgrade_pro_sum);
		dialog.setCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog closes before the purchase flow starts; Cancel only closes it.
				dialog.dismiss();
				helper.launchPurchase(BillingHelper.SKU_PREMIUM, activity);
			}
		});
	}

	/**
	 * Makes the action bar show its overflow button even on devices with a hardware menu key, by
	 * clearing ViewConfiguration's cached flag; where the field is missing nothing changes.
	 */
	public static void disablePermanentMenuKey(Activity activity) {
		try {
			ViewConfiguration config = ViewConfiguration.get(activity);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
		}
	}
}
