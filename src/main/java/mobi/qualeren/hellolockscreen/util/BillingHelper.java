/*
 * Keeps whether the premium item has been bought in a static flag and starts the purchase screen.
 * restorePurchases fills the flag from the billing service's purchase list; bindBillingService and
 * handlePurchaseResult both just run it again, so the flag changes only on those calls. Until one
 * of them gets an OK answer, isPremium returns false.
 */
package mobi.qualeren.hellolockscreen.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.widget.Toast;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;

import mobi.qualeren.hilocker.R;

/**
 * The app's purchase of premium, as the billing service answers it.
 */
public final class BillingHelper {
	public static final String SKU_PREMIUM = "mobi.qualeren.hilocker";
	public static final int REQUEST_PURCHASE = 108;
	/**
	 * Static, so a refresh made through one helper is seen by every instance and by isPremium; it
	 * starts out false in each process.
	 */
	private static boolean premium;
	private final Context context;

	public BillingHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Asks the billing service for the purchases of this app and keeps whether premium is one.
	 */
	public static void restorePurchases(Context context) {
		Bundle purchases = InAppBillingService.getPurchases(context.getPackageName(), "inapp");
		// On any other response code the flag keeps its previous value and is not cleared.
		if (purchases.getInt(InAppBillingService.RESPONSE_CODE) == InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
			ArrayList<String> skus = purchases.getStringArrayList(InAppBillingService.INAPP_PURCHASE_ITEM_LIST);
			premium = skus != null && skus.contains(SKU_PREMIUM);
		}
	}

	public static boolean isPremium(Context context) {
		return premium;
	}

	public void bindBillingService() {
		restorePurchases(context);
	}

	public void unbindBillingService() {
		// the billing service keeps no connection open between calls
	}

	/**
	 * Starts the store's purchase screen; its result comes back as REQUEST_PURCHASE.
	 */
	public void launchPurchase(String sku, Activity activity) {
		Bundle buy = InAppBillingService.getBuyIntent(activity.getPackageName(), sku, "inapp");
		PendingIntent pendingIntent = buy.getParcelable(InAppBillingService.BUY_INTENT);
		// The purchase screen starts only when the response is OK and a pending intent came back;
		// every other path, including a failed send, ends with the toast below.
		if (buy.getInt(InAppBillingService.RESPONSE_CODE) == InAppBillingService.BILLING_RESPONSE_RESULT_OK
				&& pendingIntent != null) {
			try {
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_PURCHASE,
						new Intent(), 0, 0, 0);
				return;
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}
		Toast.makeText(activity, R.string.purchase_unavailable, Toast.LENGTH_LONG).show();
	}

	public void handlePurchaseResult(Intent data) {
		restorePurchases(context);
	}
}
