/*
 * Hosts the game as an activity that connects platform services to a native engine and forwards
 * lifecycle, key, surface and per-frame events into it. onCreate loads the native library, builds
 * the analytics, purchase, tracking, game and cloud helpers and registers them for lifecycle
 * callbacks. startApp then checks storage and device support, sets up native billing, file system
 * and game layers, and only then installs the GL surface view. Most native forwarding is gated by
 * rlxApplication.isValid(), and pause, resume and key-up forwarding also by isStarted(). drawFrame
 * is called by the renderer each frame to apply orientation requests and run periodic window
 * updates.
 */
package com.dorrovo.ironfist;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.dorrovo.ironfist.lite.R;
import com.dorrovo.v3x.AnalyticsAPI;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.FrameCallbacks;
import com.dorrovo.v3x.GLESSurfaceView;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.iab.PurchaseAPI;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class IronfistActivity extends com.dorrovo.v3x.google.GoogleAppActivity implements GLESSurfaceView.Callback, com.dorrovo.v3x.iab.PurchaseListener
{
    @Override
    public void startApp()
    {
        Logger.v("Ironfist", "startApp");
        // With no external files directory the app stops at a fatal dialog before any native
        // setup, and the same happens when native_isCompatible returns 0.
        if (getExternalFilesDir(null) == null)
        {
            showFatalDialog(R.string.text_external_storage_not_mounted, R.string.text_quit);
        }
        else if (AppActivity.native_isCompatible() == 0)
        {
            showFatalDialog(R.string.text_device_not_compatible, R.string.text_quit);
        }
        else
        {
            // These native setup calls all run before the surface view exists, so the view's
            // renderer, which calls into native code, is only created after the billing, file
            // system and game layers are set up.
            analyticsProvider.init(this, AnalyticsAPI.DEFAULT_MODE, getString(R.string.gp_key));
            AppActivity.native_onInitBillingAPI(1);
            purchaseApi.init(this, PurchaseAPI.parseJson(this, "AppFeatures.json"), getString(R.string.gp_key));
            // The file system gets the internal data path and the external files directory, which
            // the first check has already shown to be non-null.
            AppActivity.native_onInitFS(getDataPath(), getExternalFilesDir(null).getAbsolutePath(), 2);
            AppActivity.native_onInitGameAPI(2);
            surfaceView = new IronfistSurfaceView(getApplication());
            setContentView(surfaceView);
            surfaceView.onResume();
            hideButtons(GLESSurfaceView.current);
            rlxApplication.setSku(43);
            cloudApi.start();
            // valid is set here and also by the renderer's onSurfaceCreated, and whichever runs
            // first turns on native forwarding; started is set last, after every step has run.
            rlxApplication.setValid();
            started = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The native library is loaded before anything else so that later native calls in this
        // class and in rlxApplication can be bound.
        rlxApplication.LoadModule();
        Logger.setLogLevel(Log.INFO);
        // The splash layout is shown only on API 23 and later; startApp later replaces it with the
        // surface view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            setContentView(R.layout.splashscreen);
        }
        // cloudApi is built from gameApi, so gameApi must exist first; the cast always holds
        // because gameApi is created as a GooglePlayGamesApi.
        analyticsProvider = new com.dorrovo.v3x.google.GoogleAnalyticsProvider();
        purchaseApi = new com.dorrovo.v3x.iab.google.GooglePurchaseAPI(this);
        activityTracker = new com.dorrovo.v3x.tracking.ActivityTracker(this);
        gameApi = new com.dorrovo.v3x.game.google.GooglePlayGamesApi(this, false, 9);
        cloudApi = new com.dorrovo.v3x.cloud.google.BackupDataGoogle(this, (com.dorrovo.v3x.game.google.GooglePlayGamesApi)gameApi);
        callbackHelper = new FrameCallbacks(this);
        // Registration happens before super.onCreate because Activity.onCreate dispatches
        // onActivityCreated to registered callbacks, so each helper also sees this activity's own
        // creation.
        getApplication().registerActivityLifecycleCallbacks(activityTracker);
        getApplication().registerActivityLifecycleCallbacks(gameApi);
        getApplication().registerActivityLifecycleCallbacks(cloudApi);
        getApplication().registerActivityLifecycleCallbacks(callbackHelper);
        getApplication().registerActivityLifecycleCallbacks(purchaseApi);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        // Native teardown runs only if the engine was marked valid; System.exit(0) then ends the
        // process, which also resets the static valid flag for the next launch.
        super.onDestroy();
        if (rlxApplication.isValid())
        {
            AppActivity.native_onDestroy();
        }
        finish();
        System.runFinalizersOnExit(true);
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        boolean exit = false;
        // Back without Alt asks the native side first: a result of -1 consumes the event and skips
        // default handling, while any other result shows the quit confirmation and still passes
        // the event to the superclass. Other keys go straight to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && !msg.isAltPressed())
        {
            if (AppActivity.native_onQuitRequested() == -1)
            {
                exit = true;
            }
            else
            {
                confirmQuit();
            }
        }
        if (!exit)
        {
            return super.onKeyDown(keyCode, msg);
        }
        return true;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg)
    {
        // Key-ups reach native code only once the app is started and valid, and the superclass
        // sees every key-up either way.
        if (!isStarted())
        {
            return super.onKeyUp(keyCode, msg);
        }
        if (rlxApplication.isValid())
        {
            AppActivity.native_onKeyEvent(keyCode, msg.getAction());
        }
        return super.onKeyUp(keyCode, msg);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Lifecycle forwarding runs after the superclass call and only when the engine is valid.
        if (rlxApplication.isValid())
        {
            AppActivity.native_onStart();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (rlxApplication.isValid())
        {
            AppActivity.native_onStop();
        }
    }

    @Override
    public String resolveUrl(String url)
    {
        return null;
    }

    @Override
    public void onSurfacePause()
    {
        // Both started and valid are required, so surface pauses that come before startApp
        // finishes never reach native code.
        if (isStarted())
        {
            if (rlxApplication.isValid())
            {
                AppActivity.native_onPause();
            }
        }
    }

    @Override
    public void onSurfaceResume()
    {
        if (isStarted())
        {
            if (rlxApplication.isValid())
            {
                AppActivity.native_onResume();
            }
        }
    }

    @Override
    public void drawFrame(int frame)
    {
        // Frame callbacks run before the native frame is drawn; frame is the renderer's counter,
        // which resets when the surface is created or resized.
        callbackHelper.onFrame();
        AppActivity.native_onDrawFrame();
        // Apply the orientation requested by the native side only when it changes
        int requestedOrientation = rlxApplication.getRequestedOrientation();
        if (requestedOrientation != lastOrientation)
        {
            lastOrientation = requestedOrientation;
            // The mapping is: 0 lets the sensor choose, 1 forces portrait, and -1 locks to the
            // current orientation, so portrait stays portrait and anything else becomes landscape.
            // Any other value updates lastOrientation but leaves the orientation unchanged.
            if (requestedOrientation == 0)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            else if (requestedOrientation == 1)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else if (requestedOrientation == -1)
            {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        }
        // Window updates run on frames 0, 60, 120 and so on rather than every frame: pending
        // decor-view hiding, hiding the surface view when native code asks for fullscreen, and the
        // notification state from getAppNotification.
        if (frame % 60 == 0)
        {
            if (hideButtonsPending)
            {
                hideButtons(getWindow().getDecorView());
                hideButtonsPending = false;
            }
            if (AppActivity.native_onEnterFullscreen() != 0)
            {
                hideButtons(GLESSurfaceView.current);
            }
            setAppNotification(GLESSurfaceView.current.getAppNotification());
        }
    }

    @Override
    public int onMessage(String msg)
    {
        return 0;
    }

    @Override
    public void onLicenseCheckFailed()
    {
        Logger.e("Ironfist", "onLicenseCheckFailed");
        // License failure is reported to native code whether or not the valid flag is set.
        AppActivity.native_onLicenseExpired();
    }

    @Override
    public void onIabQueueCallback(int type, int retcode, String purchaseData)
    {
        AppActivity.native_onIabQueueCallback(type, retcode, purchaseData);
    }

    @Override
    public boolean onNotification(String notificationText)
    {
        return false;
    }

    private FrameCallbacks callbackHelper;
    private com.dorrovo.v3x.google.GoogleAnalyticsProvider analyticsProvider;
    IronfistSurfaceView surfaceView;
    /**
     * When true, the next 60th frame hides the decor view's buttons and then clears this flag.
     */
    boolean hideButtonsPending;
    /**
     * Written by the renderer each time the surface changes.
     */
    int displayRotation;
    boolean enabled = true;
    /**
     * Starts at a value other than 0, 1 and -1, so the first request for any of those three is
     * always applied.
     */
    int lastOrientation = -1313492987;
}
