package com.dorrovo.v3x.iab;

/**
 * Hears the licence check and the billing results of the purchase API.
 */
public interface PurchaseListener
{
	void onLicenseCheckFailed();

	void onIabQueueCallback(int type, int retcode, String purchaseData);
}
