/*
 * init starts an asynchronous Play licence check whose refusal reaches the listener, then right
 * away asks billing for the owned in-app products. Product ids are matched to features by string,
 * and each match is reported with the feature's index, the billing response code and that
 * product's purchase data.
 */
package com.dorrovo.v3x.iab.google;

import android.app.Activity;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.iab.PurchaseAPI;
import com.dorrovo.v3x.iab.PurchaseListener;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Play Store backend: the licence through Play licensing, the owned features through Play
 * billing (in-app billing API 3).
 */
public class GooglePurchaseAPI extends PurchaseAPI
{
	private Activity activity;

	public GooglePurchaseAPI(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void init(final PurchaseListener listener, JSONArray features, String key)
	{
		new LicenseChecker(activity, key).checkAccess(new LicenseCheckerCallback()
		{
			@Override
			public void allow(int reason)
			{
				Logger.i("GooglePurchaseAPI", "licence allowed");
			}

			@Override
			public void dontAllow(int reason)
			{
				Logger.e("GooglePurchaseAPI", "licence refused: " + reason);
				listener.onLicenseCheckFailed();
			}
		});

		// Billing API version 3, in-app products only; a null continuation token asks for the
		// first page.
		Bundle owned = InAppBillingService.getPurchases(3, activity.getPackageName(), "inapp", null);
		int response = owned.getInt("RESPONSE_CODE");
		ArrayList<String> products = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		// A missing item list skips the loop. Example: features ["a","b"] with owned items ["b"]
		// give one call, with type 1 and the purchase data at item index 0.
		for (int type = 0; products != null && type < features.length(); type++)
		{
			int index = products.indexOf(features.optString(type));
			if (index >= 0)
			{
				listener.onIabQueueCallback(type, response, purchases.get(index));
			}
		}
	}
}
