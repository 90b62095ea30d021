/*
 * Analytics provider whose init only logs the mode at info level; the activity and the key are not
 * used.
 */
package com.dorrovo.v3x.google;

import android.app.Activity;

import com.dorrovo.v3x.AnalyticsAPI;
import com.dorrovo.v3x.Logger;

/**
 * Analytics on Google's services; no analytics service is told here, so it only logs.
 */
public class GoogleAnalyticsProvider extends AnalyticsAPI
{
	public void init(Activity activity, int mode, String key)
	{
		Logger.i("GoogleAnalyticsProvider", "init mode " + mode);
	}
}
