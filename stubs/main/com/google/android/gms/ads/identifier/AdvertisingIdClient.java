// Stand-in for Google Play services (not served here): the advertising id query, which only
// checks that it may run.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient
{
	/**
	 * Returns nothing, unlike Play services, whose call returns an Info holding the advertising id
	 * and the limit-tracking flag.
	 */
	public static void getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
		}
		int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)
		{
			throw new GooglePlayServicesRepairableException(status);
		}
		if (status != ConnectionResult.SUCCESS)
		{
			throw new GooglePlayServicesNotAvailableException(status);
		}
	}
}
