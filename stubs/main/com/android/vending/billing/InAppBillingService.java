// Stand-in for Play Store billing (the Play Store is not here): it answers unpaid. It holds no
// purchase until a test's own call to purchase() records one.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;

	private static final Map<String, String> purchases = new LinkedHashMap<>();

	/**
	 * Records a purchase of the product (for tests only).
	 */
	public static synchronized void purchase(String productId, String purchaseData)
	{
		purchases.put(productId, purchaseData);
	}

	public static synchronized void clear()
	{
		purchases.clear();
	}

	/**
	 * The owned products and their purchase data.
	 */
	public static synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		// Every argument is ignored and no INAPP_DATA_SIGNATURE_LIST is added, unlike Play
		// billing, which filters by type and signs purchases.
		Bundle owned = new Bundle();
		owned.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(purchases.keySet()));
		owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchases.values()));
		return owned;
	}
}
