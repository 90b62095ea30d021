// Stand-in for Google Play services (not served here): whether the device's package manager has
// the Play services app, enabled and recent enough.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GoogleApiAvailability
{
	public static final String PACKAGE = "com.google.android.gms";
	public static final String ACCOUNT_TYPE = "com.google";
	public static final int MIN_VERSION = 12451000;

	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance()
	{
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context)
	{
		try
		{
			// No signature check is made, so SERVICE_INVALID is never returned, unlike Play
			// services, which verifies the package's signature.
			PackageInfo info = context.getPackageManager().getPackageInfo(PACKAGE, 0);
			if (info.applicationInfo != null && !info.applicationInfo.enabled)
			{
				return ConnectionResult.SERVICE_DISABLED;
			}
			return info.versionCode < MIN_VERSION ? ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED : ConnectionResult.SUCCESS;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return ConnectionResult.SERVICE_MISSING;
		}
	}
}
