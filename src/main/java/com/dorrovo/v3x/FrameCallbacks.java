/*
 * Implements the activity lifecycle callbacks with empty bodies and keeps nothing from the
 * activity passed to its constructor. onFrame only writes one verbose log line per frame, and
 * Logger drops that line once its level is set above VERBOSE.
 */
package com.dorrovo.v3x;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Per-frame hook of the activity; no frame service is told here, so it only logs.
 */
public class FrameCallbacks implements Application.ActivityLifecycleCallbacks
{
	public FrameCallbacks(Activity activity)
	{
	}

	/**
	 * Called on the GL thread for each frame the engine draws.
	 */
	public void onFrame()
	{
		Logger.v("FrameCallbacks", "onFrame");
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {}

	@Override
	public void onActivityStarted(Activity activity) {}

	@Override
	public void onActivityResumed(Activity activity) {}

	@Override
	public void onActivityPaused(Activity activity) {}

	@Override
	public void onActivityStopped(Activity activity) {}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

	@Override
	public void onActivityDestroyed(Activity activity) {}
}
