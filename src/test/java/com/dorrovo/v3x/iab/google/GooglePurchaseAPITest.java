/*
 * Robolectric tests that check, through the calls list recorded by ShadowAppActivity, what the app
 * passes to its native engine about licensing and owned purchases, with InAppBillingService as the
 * only source of purchases.
 */
package com.dorrovo.v3x.iab.google;

import static com.dorrovo.v3x.ShadowAppActivity.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.InAppBillingService;
import com.dorrovo.ironfist.IronfistActivity;
import com.dorrovo.ironfist.Phone;
import com.dorrovo.v3x.iab.PurchaseAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseAPITest
{
	@Test
	public void theLicenceIsRefusedAndNothingIsOwned()
	{
		IronfistActivity activity = Phone.start();
		assertTrue(calls.contains("native_onLicenseExpired[]"));
		assertTrue(calls.stream().noneMatch(call -> call.startsWith("native_onIabQueueCallback")));
		assertEquals(0, PurchaseAPI.parseJson(activity, "Missing.json").length());
	}

	@Test
	public void anOwnedFeatureReachesTheEngine()
	{
		Phone.reset();
		String purchase = "{\"productId\":\"com.dorrovo.ironfist.full\",\"purchaseState\":0}";
		// An unrelated product is recorded first, so the single callback counted below shows that
		// only the matching product is passed on.
		InAppBillingService.purchase("other.product", "{}");
		InAppBillingService.purchase("com.dorrovo.ironfist.full", purchase);
		Phone.launch();
		assertTrue(calls.contains("native_onIabQueueCallback[0, 0, " + purchase + "]"));
		assertEquals(1, calls.stream().filter(call -> call.startsWith("native_onIabQueueCallback")).count());
	}
}
