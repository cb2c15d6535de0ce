/*
 * Stand-in for the Play Store's in-app billing service, which can't be had here.
 * It answers as a store where nothing has been bought; only a test's own call to
 * setOwnedForTest records a purchase.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public final class InAppBillingService {
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	public static final String BUY_INTENT = "BUY_INTENT";
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private static final ArrayList<String> owned = new ArrayList<String>();

	/**
	 * Ignores the package and type and returns only the item list, unlike Play's billing service,
	 * which also returns purchase data and signatures.
	 */
	public static Bundle getPurchases(String packageName, String type) {
		Bundle bundle = new Bundle();
		bundle.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		bundle.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, new ArrayList<String>(owned));
		return bundle;
	}

	/**
	 * Nothing can be sold here: the answer carries no buy intent.
	 */
	public static Bundle getBuyIntent(String packageName, String sku, String type) {
		Bundle bundle = new Bundle();
		bundle.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
		return bundle;
	}

	public static void setOwnedForTest(String sku, boolean isOwned) {
		owned.remove(sku);
		if (isOwned) {
			owned.add(sku);
		}
	}
}
