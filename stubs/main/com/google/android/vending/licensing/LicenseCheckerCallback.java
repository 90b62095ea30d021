// Stand-in for Play Store licensing (not served here): hears the licence answer.
package com.google.android.vending.licensing;

/**
 * Lacks the real interface's applicationError callback.
 */
public interface LicenseCheckerCallback
{
	void allow(int reason);

	void dontAllow(int reason);
}
