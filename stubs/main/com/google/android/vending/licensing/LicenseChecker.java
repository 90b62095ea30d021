// Stand-in for Play Store licensing (the Play Store is not here): it always refuses the licence,
// answering on the main thread.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker
{
	public static final int NOT_LICENSED = 0x0231;

	public LicenseChecker(Context context, String encodedPublicKey)
	{
	}

	public void checkAccess(LicenseCheckerCallback callback)
	{
		// Unlike the Play licensing checker, never contacts Play and always refuses.
		new Handler(Looper.getMainLooper()).post(() -> callback.dontAllow(NOT_LICENSED));
	}
}
