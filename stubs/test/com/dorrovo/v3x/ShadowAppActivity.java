// Stand-in for the native engine libIronfist, which is not here (with ShadowRlxApplication): it
// answers AppActivity's native_* calls, records each call with its arguments, and answers from
// values that a test or run sets.
package com.dorrovo.v3x;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity
{
	/** Each call as name[arguments], e.g. native_onKeyEvent[4, 1]. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	public static int compatible, quitRequest, fullscreen, appNotifications, requestedOrientation;

	public static void reset()
	{
		calls.clear();
		// Only compatibility defaults to 1; every other answer starts at 0, so quit, fullscreen
		// and notifications read as not requested until a test sets them.
		compatible = 1;
		quitRequest = 0;
		fullscreen = 0;
		appNotifications = 0;
		requestedOrientation = 0;
	}

	/**
	 * Appends the name plus the argument list to calls and hands back answer, so each void stub
	 * passes 0 and each int stub passes its field.
	 */
	public static int record(int answer, String name, Object... args)
	{
		calls.add(name + Arrays.toString(args));
		return answer;
	}

	@Implementation protected static int native_isCompatible() { return record(compatible, "native_isCompatible"); }
	@Implementation protected static void native_onInitBillingAPI(int api) { record(0, "native_onInitBillingAPI", api); }
	@Implementation protected static void native_onInitFS(String dataPath, String externalPath, int flags) { record(0, "native_onInitFS", dataPath, externalPath, flags); }
	@Implementation protected static void native_onInitGameAPI(int api) { record(0, "native_onInitGameAPI", api); }
	@Implementation protected static void native_onDestroy() { record(0, "native_onDestroy"); }
	@Implementation protected static int native_onQuitRequested() { return record(quitRequest, "native_onQuitRequested"); }
	@Implementation protected static void native_onKeyEvent(int keyCode, int action) { record(0, "native_onKeyEvent", keyCode, action); }
	@Implementation protected static void native_onStart() { record(0, "native_onStart"); }
	@Implementation protected static void native_onStop() { record(0, "native_onStop"); }
	@Implementation protected static void native_onPause() { record(0, "native_onPause"); }
	@Implementation protected static void native_onResume() { record(0, "native_onResume"); }
	@Implementation protected static void native_onSurfaceCreated(int flags) { record(0, "native_onSurfaceCreated", flags); }
	@Implementation protected static void native_onDrawFrame() { record(0, "native_onDrawFrame"); }
	@Implementation protected static int native_onEnterFullscreen() { return record(fullscreen, "native_onEnterFullscreen"); }
	@Implementation protected static int native_hasAppNotifications() { return record(appNotifications, "native_hasAppNotifications"); }
	@Implementation protected static void native_onLicenseExpired() { record(0, "native_onLicenseExpired"); }
	@Implementation protected static void native_onIabQueueCallback(int type, int retcode, String purchaseData) { record(0, "native_onIabQueueCallback", type, retcode, purchaseData); }
}
