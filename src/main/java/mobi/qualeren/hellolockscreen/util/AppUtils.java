package mobi.qualeren.hellolockscreen.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import mobi.qualeren.hellolockscreen.view.MessageDialog;
import java.lang.reflect.Field;

import mobi.qualeren.hilocker.R;

public final class AppUtils {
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
				dialog.dismiss();
				helper.launchPurchase(BillingHelper.SKU_PREMIUM, activity);
			}
		});
	}

	// (issue 8)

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

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable(Context context) {
		return isNetworkConnected(context);
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
		try {
			packageManager.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
