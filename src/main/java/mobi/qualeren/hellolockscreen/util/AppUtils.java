package mobi.qualeren.hellolockscreen.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import mobi.qualeren.hellolockscreen.view.MessageDialog;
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

	// (issue 4)

	/**
	 * A BitmapDrawable's own bitmap, else the drawable drawn at its intrinsic size (at least 1 x 1).
	 */
	public static android.graphics.Bitmap drawableToBitmap(android.graphics.drawable.Drawable drawable) {
		if (drawable instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap() != null) {
			return ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap();
		}
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
