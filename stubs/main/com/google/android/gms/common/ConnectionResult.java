// Stand-in for Google Play services (not served here): the result of a connection attempt.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SERVICE_DISABLED = 3;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int SERVICE_INVALID = 9;

	private final int errorCode;

	public ConnectionResult(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	/**
	 * A missing account is resolved by adding a Google account.
	 */
	public boolean hasResolution()
	{
		return errorCode == SIGN_IN_REQUIRED;
	}

	public void startResolutionForResult(Activity activity, int requestCode)
	{
		// Always opens the add-account screen, whatever the error, unlike Play services, which
		// sends the result's own resolution intent.
		activity.startActivityForResult(new Intent(Settings.ACTION_ADD_ACCOUNT).putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {GoogleApiAvailability.ACCOUNT_TYPE}), requestCode);
	}
}
