/*
 * Lifecycle callbacks that log a session start at info level when an activity starts and a session
 * end when it stops, naming the activity by its local class name. Every other event is ignored,
 * and the constructor keeps nothing from its activity.
 */
package com.dorrovo.v3x.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dorrovo.v3x.Logger;

/**
 * Tracks the activity's sessions; no tracking service is told here, so it only logs.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks
{
	public ActivityTracker(Activity activity)
	{
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {}

	@Override
	public void onActivityStarted(Activity activity)
	{
		Logger.i("ActivityTracker", "session start " + activity.getLocalClassName());
	}

	@Override
	public void onActivityResumed(Activity activity) {}

	@Override
	public void onActivityPaused(Activity activity) {}

	@Override
	public void onActivityStopped(Activity activity)
	{
		Logger.i("ActivityTracker", "session end " + activity.getLocalClassName());
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

	@Override
	public void onActivityDestroyed(Activity activity) {}
}
