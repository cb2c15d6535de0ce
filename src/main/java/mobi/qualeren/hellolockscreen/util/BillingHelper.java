package mobi.qualeren.hellolockscreen.util;

import android.content.Context;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;

/**
 * The app's purchase of premium, as the billing service answers it.
 */
public final class BillingHelper {
	public static final String SKU_PREMIUM = "mobi.qualeren.hilocker";
	private static boolean premium;

	/**
	 * Asks the billing service for the purchases of this app and keeps whether premium is one.
	 */
	public static void restorePurchases(Context context) {
		Bundle purchases = InAppBillingService.getPurchases(context.getPackageName(), "inapp");
		if (purchases.getInt(InAppBillingService.RESPONSE_CODE) == InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
			ArrayList<String> skus = purchases.getStringArrayList(InAppBillingService.INAPP_PURCHASE_ITEM_LIST);
			premium = skus != null && skus.contains(SKU_PREMIUM);
		}
	}

	public static boolean isPremium(Context context) {
		return premium;
	}
}
