// Stand-in for Google Play services (not served here): Play services need an update.
package com.google.android.gms.common;

/**
 * Extends Exception with no getIntent or getConnectionStatusCode, unlike Play services, where it
 * is a UserRecoverableException.
 */
public class GooglePlayServicesRepairableException extends Exception
{
	public GooglePlayServicesRepairableException(int errorCode)
	{
		super("Play services need repair: " + errorCode);
	}
}
