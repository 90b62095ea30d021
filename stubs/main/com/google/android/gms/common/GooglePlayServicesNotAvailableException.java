// Stand-in for Google Play services (not served here): Play services are missing or disabled.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception
{
	public GooglePlayServicesNotAvailableException(int errorCode)
	{
		// The code is kept only in the message, unlike Play services, which also keeps it in
		// errorCode.
		super("Play services not available: " + errorCode);
	}
}
