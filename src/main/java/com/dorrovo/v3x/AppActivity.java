/*
 * Anchors the engine layer in one FragmentActivity. onCreate publishes the activity in the static
 * instance and then runs the subclass's startApp. Pause and resume pass on to the current GL
 * surface, and activity results go to the game API when one is set. Storage finds data directories
 * through that static instance, so it works only after onCreate. The fatal and quit dialogs share
 * one listener that finishes the activity, and each loaded image is handed to URLRequest to end
 * the matching download.
 */
package com.dorrovo.v3x;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dorrovo.common.res.Strings;
import com.dorrovo.v3x.game.GameAPI;
import com.google.android.gms.common.images.ImageManager;

import java.io.File;

/**
 * Base activity of the engine layer. The native engine implements the static native_* methods and
 * calls resolveUrl, onMessage and onNotification back; the subclass starts the app in startApp.
 */
public abstract class AppActivity extends FragmentActivity implements ImageManager.OnImageLoadedListener
{
	/**
	 * Set at the start of onCreate; Storage and URLRequest reach the activity only through it, so
	 * they need an onCreate to have run, and a newer activity replaces it.
	 */
	public static AppActivity instance;

	public static Storage storage = new Storage();

	/**
	 * Null until a subclass sets it; while it is null, onActivityResult forwards nothing.
	 */
	public GameAPI gameAPI;

	public GameServices gameServices = new GameServices();

	/**
	 * Never set in this class; isStarted only reports it.
	 */
	protected boolean started;

	public static class GameServices
	{
		public boolean signedIn;
	}

	public static class Storage
	{
		/**
		 * Returns the game data directory (or its sub-directory name) in internal or external
		 * storage, or null when external storage is not available.
		 */
		public String getGameDataPath(String name, boolean external)
		{
			// Example: with name null and external false, a null name becomes an empty child,
			// which resolves to the files directory itself (getDataPath's case); with external
			// true the name goes to getExternalFilesDir, which can return null, and that null is
			// passed on.
			File dir = external ? instance.getExternalFilesDir(name) : new File(instance.getFilesDir(), name != null ? name : "");
			return dir != null ? dir.getAbsolutePath() : null;
		}
	}

	public abstract void startApp();

	public abstract String resolveUrl(String url);

	public abstract int onMessage(String msg);

	public abstract boolean onNotification(String notificationText);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Published before super.onCreate and startApp, so anything those run can already reach
		// the activity through instance.
		instance = this;
		super.onCreate(savedInstanceState);
		// Runs on every create, after the framework's own onCreate has finished.
		startApp();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// current is the most recently built surface and is null until one exists, hence the
		// check; the surface then reports the pause to its Callback.
		if (GLESSurfaceView.current != null)
		{
			GLESSurfaceView.current.onPause();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (GLESSurfaceView.current != null)
		{
			GLESSurfaceView.current.onResume();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result, whatever its request code, while a game API is set.
		if (gameAPI != null)
		{
			gameAPI.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Images loaded for a content download end in the URLRequest task that asked for them.
	 */
	@Override
	public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable)
	{
		URLRequest.onImageLoaded(uri, drawable);
	}

	public boolean isStarted()
	{
		return started;
	}

	public String getDataPath()
	{
		return storage.getGameDataPath(null, false);
	}

	/**
	 * Shows the message with a single button that ends the activity.
	 */
	public void showFatalDialog(int message, int button)
	{
		// Not cancelable, so back or an outside tap cannot dismiss it; the only way out is the
		// button, and that finishes the activity.
		new AlertDialog.Builder(this).setMessage(message).setCancelable(false).setPositiveButton(button, finishOnClick).show();
	}

	public void confirmQuit()
	{
		// Cancel has no listener and only closes the dialog; Quit finishes the activity.
		new AlertDialog.Builder(this).setMessage(Strings.text_quit_question).setNegativeButton(android.R.string.cancel, null).setPositiveButton(Strings.text_quit, finishOnClick).show();
	}

	/**
	 * One instance shared by both dialogs; it ignores which button was pressed.
	 */
	private final DialogInterface.OnClickListener finishOnClick = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			finish();
		}
	};

	/**
	 * Puts the view into immersive full screen. Runs on the UI thread, since the renderer calls it
	 * from the GL thread.
	 */
	public void hideButtons(final View view)
	{
		// Immersive sticky mode needs KitKat; below it, or with a null view, nothing happens.
		if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					// The layout flags keep the content laid out as though the bars were hidden,
					// so it does not resize when a swipe brings them back for a moment.
					view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
				}
			});
		}
	}

	/**
	 * The engine's app notification state (2 when it has notifications, else 0).
	 */
	public void setAppNotification(int notification)
	{
		// Only logs the value; nothing else acts on it here.
		Logger.v("AppActivity", "app notification " + notification);
	}

	public void onGameServicesUnavailable(int reason)
	{
		Logger.w("AppActivity", "game services unavailable: " + reason);
	}

	/**
	 * The bodies live in the native engine library, which must be loaded before the first call or
	 * the JVM throws UnsatisfiedLinkError; in tests ShadowAppActivity records each call instead.
	 */
	public static native int native_isCompatible();
	public static native void native_onInitBillingAPI(int api);
	public static native void native_onInitFS(String dataPath, String externalPath, int flags);
	public static native void native_onInitGameAPI(int api);
	public static native void native_onDestroy();
	public static native int native_onQuitRequested();
	public static native void native_onKeyEvent(int keyCode, int action);
	public static native void native_onStart();
	public static native void native_onStop();
	public static native void native_onPause();
	public static native void native_onResume();
	public static native void native_onSurfaceCreated(int flags);
	public static native void native_onDrawFrame();
	public static native int native_onEnterFullscreen();
	public static native int native_hasAppNotifications();
	public static native void native_onLicenseExpired();
	public static native void native_onIabQueueCallback(int type, int retcode, String purchaseData);
}
