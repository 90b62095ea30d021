/*
 * Robolectric tests of the launched game activity. ShadowAppActivity's static calls list records
 * each native call with its arguments, and its static fields set what the native stubs answer.
 * Phone.start gives a running app; Phone.reset followed by Phone.launch is used where a test
 * changes the device first, and Phone.play drives frames. Each test checks the recorded calls, the
 * current surface, the dialogs or the logs.
 */
package com.dorrovo.ironfist;

import static com.dorrovo.v3x.ShadowAppActivity.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorrovo.ironfist.lite.R;
import com.dorrovo.v3x.GLESSurfaceView;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.ShadowAppActivity;
import com.dorrovo.v3x.game.google.GooglePlayGamesApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IronfistActivityTest
{
	@Test
	public void launchInitialisesTheEngineAndShowsTheSurface()
	{
		IronfistActivity activity = Phone.start();
		// Both paths come from Storage: the internal one with a null name, the external one
		// through getExternalFilesDir(null).
		assertTrue(calls.contains("native_onInitFS[" + activity.getFilesDir() + ", " + activity.getExternalFilesDir(null) + ", 2]"));
		assertTrue(calls.containsAll(Arrays.asList("native_onInitBillingAPI[1]", "native_onInitGameAPI[2]", "setSku[43]", "native_onStart[]", "native_onResume[]")));
		// The one surface built at launch must be both the static current surface and the first
		// child of the content view.
		assertSame(activity.surfaceView, GLESSurfaceView.current);
		assertSame(activity.surfaceView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(activity.gameAPI instanceof GooglePlayGamesApi);
		assertTrue(rlxApplication.isValid());
		assertTrue(activity.isStarted());
	}

	@Test
	public void anIncompatibleDeviceOnlyGetsTheFatalDialogAndIgnoresKeys()
	{
		Phone.reset();
		// Zero makes the native compatibility check fail before anything else starts.
		ShadowAppActivity.compatible = 0;
		IronfistActivity activity = Phone.launch();
		assertEquals(activity.getString(R.string.text_device_not_compatible), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		// The compatibility check is the only native call, so the key pressed never reaches
		// native_onKeyEvent.
		assertEquals(Collections.singletonList("native_isCompatible[]"), calls);
		assertFalse(activity.isStarted());
		assertFalse(rlxApplication.isValid());
		// current must stay null, since no surface is built for an incompatible device.
		assertNull(GLESSurfaceView.current);
	}

	@Test
	public void keysReachTheEngineOnceStarted()
	{
		IronfistActivity activity = Phone.start();
		activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		// A key reaches the engine as its key code and action.
		assertTrue(calls.contains("native_onKeyEvent[" + KeyEvent.KEYCODE_A + ", " + KeyEvent.ACTION_UP + "]"));
	}

	@Test
	@Config(qualifiers = "large")
	public void theSurfaceReachesTheEngine()
	{
		Phone.start();
		Phone.play(1);
		assertTrue(calls.contains("native_onSurfaceCreated[" + 0x20300 + "]"));
		assertTrue(calls.contains("onSurfaceChanged[1280, 720, 0]"));
		assertTrue(calls.contains("native_onDrawFrame[]"));
	}

	@Test
	public void everySixtiethFrameAsksForFullscreenAndNotifications()
	{
		Phone.start();
		View surface = GLESSurfaceView.current;
		// Clearing the flags first proves that the immersive flag checked below was set by the
		// frames played.
		surface.setSystemUiVisibility(0);
		ShadowAppActivity.fullscreen = 1;
		// 120 frames with a request every sixtieth frame give two calls of each; with the
		// fullscreen stub answering 1, the surface ends in immersive sticky mode, as hideButtons
		// sets it.
		Phone.play(120);
		assertEquals(2, Collections.frequency(calls, "native_onEnterFullscreen[]"));
		assertEquals(2, Collections.frequency(calls, "native_hasAppNotifications[]"));
		assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, surface.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Test
	public void theEngineOrientationIsAppliedOncePerChange()
	{
		IronfistActivity activity = Phone.start();
		// The engine's orientation is applied only when it changes: after the manual switch to
		// landscape, a frame with the same engine value keeps landscape, and a new engine value
		// replaces it.
		ShadowAppActivity.requestedOrientation = 1;
		Phone.play(1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		Phone.play(1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		ShadowAppActivity.requestedOrientation = 0;
		Phone.play(1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
	}

	@Test
	public void backAsksTheEngineBeforeConfirmingTheQuit()
	{
		IronfistActivity activity = Phone.start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// A negative answer means the engine handled back itself, so no dialog appears; zero
		// brings up the quit confirmation.
		ShadowAppActivity.quitRequest = -1;
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ShadowAppActivity.quitRequest = 0;
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(activity.getString(R.string.text_quit_question), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void lifecycleReachesTheEngine()
	{
		Phone.start();
		calls.clear();
		// Clearing calls first leaves only the four native calls these lifecycle steps make, in
		// this order.
		Phone.controller.pause().stop().start().resume();
		assertEquals(Arrays.asList("native_onPause[]", "native_onStop[]", "native_onStart[]", "native_onResume[]"), calls);
	}

	@Test
	public void theLoggerDropsWhatIsBelowItsLevel()
	{
		// At INFO the verbose line is dropped, so the tag holds only the kept entry.
		Logger.setLogLevel(Log.INFO);
		Logger.v("LoggerTest", "dropped");
		Logger.i("LoggerTest", "kept");
		assertEquals(1, ShadowLog.getLogsForTag("LoggerTest").size());
		assertEquals("kept", ShadowLog.getLogsForTag("LoggerTest").get(0).msg);
	}
}
