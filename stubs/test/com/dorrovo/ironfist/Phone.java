// Stand-in for the phone: starts the game the way Android does, on a phone with Play services and
// a Google account, plays the GL thread's part and prints what the engine stand-in was told.
// Run it with: mvn -q test -Dtest=Phone
package com.dorrovo.ironfist;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.dorrovo.v3x.GLESSurfaceView;
import com.dorrovo.v3x.ShadowAppActivity;
import com.dorrovo.v3x.game.GameAPI;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Phone
{
	public static final String ACCOUNT = "player.one@gmail.com";

	public static ActivityController<IronfistActivity> controller;

	/**
	 * A phone as the process starts: nothing left of an earlier game, and nothing installed.
	 */
	public static void reset()
	{
		ShadowAppActivity.reset();
		InAppBillingService.clear();
		rlxApplication.valid = false;
		GLESSurfaceView.current = null;
		GameAPI.playerId = null;
		GameAPI.reconnectOnStart = false;
	}

	public static void installPlayServices(int versionCode, boolean enabled)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = GoogleApiAvailability.PACKAGE;
		info.versionCode = versionCode;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.enabled = enabled;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	public static void addAccount(String name)
	{
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, GoogleApiAvailability.ACCOUNT_TYPE));
	}

	public static IronfistActivity launch()
	{
		controller = Robolectric.buildActivity(IronfistActivity.class).setup();
		return controller.get();
	}

	public static IronfistActivity start()
	{
		return start(ACCOUNT);
	}

	/**
	 * Starts the game on a phone with current Play services and the Google account.
	 */
	public static IronfistActivity start(String account)
	{
		reset();
		installPlayServices(GoogleApiAvailability.MIN_VERSION, true);
		addAccount(account);
		return launch();
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The GL thread's part: surface created, surface changed, then the frames.
	 */
	public static void play(int frames)
	{
		// Android's GL thread passes real GL10 and EGLConfig objects and the surface's own size;
		// here they are null and the size is a fixed 1280 by 720.
		GLSurfaceView.Renderer renderer = GLESSurfaceView.current.onCreateRenderer();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1280, 720);
		for (int frame = 0; frame < frames; frame++)
		{
			renderer.onDrawFrame(null);
			// Running the queued main-thread tasks after each frame takes the place of a phone's
			// main thread, which runs beside the GL thread, so any posted work lands between
			// frames in a fixed order.
			idle();
		}
	}

	@Test
	public void run()
	{
		start();
		play(120);
		Map<String, Integer> told = new LinkedHashMap<>();
		for (String call : ShadowAppActivity.calls)
		{
			told.merge(call, 1, Integer::sum);
		}
		System.out.println("The engine was told:");
		told.forEach((call, times) -> System.out.println("  " + call + (times > 1 ? " x" + times : "")));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println(dialog == null ? "No dialog shown." : "Dialog shown: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
	}
}
