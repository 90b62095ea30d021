/*
 * Tests GooglePlayGamesApi through GameAPI's static native entry points on a Phone with Play
 * services. They cover sign-in with and without an account, missing and outdated Play services,
 * leaderboards, achievements, the dashboard and content downloads. signIn connects and idles the
 * main looper. drain queues an empty job and blocks on it, then idles, so results handed back to
 * the main thread are applied. GameAPI gives "nullptr" as the player id when nobody is signed in
 * or no game API is set.
 */
package com.dorrovo.v3x.game.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;

import com.dorrovo.ironfist.IronfistActivity;
import com.dorrovo.ironfist.Phone;
import com.dorrovo.ironfist.lite.R;
import com.dorrovo.v3x.URLRequest;
import com.dorrovo.v3x.game.GameAPI;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesApiTest
{
	/**
	 * A second account for the two-player leaderboard test.
	 */
	static final String SECOND = "player.two@gmail.com";

	static void signIn()
	{
		// Zero means the connect was accepted; the sign-in completes only after idling.
		assertEquals(0, GameAPI.nativeConnect(1));
		Phone.idle();
	}

	/** Waits for the background jobs submitted so far, then runs what they handed to the main thread. */
	static void drain() throws Exception
	{
		GooglePlayGamesApi.executor.submit(() -> {}).get();
		Phone.idle();
	}

	@Test
	public void interactiveConnectSignsThePlayerIn()
	{
		IronfistActivity activity = Phone.start();
		assertEquals("nullptr", GameAPI.nativeGetPlayerID());
		signIn();
		assertEquals(1, GameAPI.nativeIsSignedIn());
		assertEquals(Phone.ACCOUNT, GameAPI.nativeGetPlayerID());
		assertEquals("player.one", GameAPI.nativeGetDisplayName(Phone.ACCOUNT, 1));
		// A player without a photo gives an empty URL.
		assertEquals("", GameAPI.nativeGetPhotoURL(Phone.ACCOUNT, 1));
		assertTrue(activity.gameServices.signedIn);
		// A second connect while signed in returns -1.
		assertEquals(-1, GameAPI.nativeConnect(1));
		// Without a game API the player id falls back to nullptr.
		activity.gameAPI = null;
		assertEquals("nullptr", GameAPI.nativeGetPlayerID());
	}

	@Test
	public void withoutAnAccountTheSignInFailsUntilOneIsAdded()
	{
		Phone.reset();
		Phone.installPlayServices(GoogleApiAvailability.MIN_VERSION, true);
		IronfistActivity activity = Phone.launch();
		// A stale id is set first to show that a failed sign-in resets it to null.
		GameAPI.playerId = "earlier player";
		// A silent connect without an account fails and opens no resolution screen.
		GameAPI.nativeConnect(0);
		Phone.idle();
		assertEquals(0, GameAPI.nativeIsSignedIn());
		assertNull(GameAPI.playerId);
		assertEquals("nullptr", GameAPI.nativeGetPlayerID());

		signIn();
		// The interactive connect opens the add-account resolution; adding the account and
		// returning RESULT_OK reconnects through GameHelper.onActivityResult.
		IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_ADD_ACCOUNT, resolution.intent.getAction());
		Phone.addAccount(Phone.ACCOUNT);
		shadowOf(activity).receiveResult(resolution.intent, Activity.RESULT_OK, null);
		Phone.idle();
		assertEquals(Phone.ACCOUNT, GameAPI.nativeGetPlayerID());
	}

	@Test
	public void missingPlayServicesFailTheSignInWithoutTheUpdateDialog()
	{
		Phone.reset();
		// An account exists but Play services are not installed, so the sign-in fails and no
		// update dialog appears.
		Phone.addAccount(Phone.ACCOUNT);
		Phone.launch();
		signIn();
		assertEquals("nullptr", GameAPI.nativeGetPlayerID());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void outdatedPlayServicesShowTheUpdateDialogOnce()
	{
		Phone.reset();
		// One below the minimum version counts as outdated: the dialog shows once at launch, and
		// its positive button opens the store page of Play services.
		Phone.installPlayServices(GoogleApiAvailability.MIN_VERSION - 1, true);
		IronfistActivity activity = Phone.launch();
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.gamehelper_outdated_gms_title), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertEquals(Uri.parse("market://details?id=com.google.android.gms"), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void scoresComeBackRankedInPagesAndTheirHoldersAreKnown() throws Exception
	{
		IronfistActivity activity = Phone.start();
		signIn();
		// Example: the first player posts 250 and the second posts 100 on the same board, so
		// ranked they become rows 1 and 2.
		GameAPI.nativeReportScore("board", 250, 1700000000L);
		drain();
		((GooglePlayGamesApi) activity.gameAPI).gameHelper.signOut();
		shadowOf(AccountManager.get(activity)).removeAllAccounts();
		Phone.addAccount(SECOND);
		signIn();
		GameAPI.nativeChallengeScore("board", 100, 1700000100L);
		drain();

		// The call returns a handle at once; the result count reads -1 until the background job
		// has finished.
		int all = GameAPI.nativeRetrievesScores("board", 0, 2, 10, 0);
		assertEquals(-1, GameAPI.nativeGetResultScoreResults(all));
		drain();
		assertEquals(2, GameAPI.nativeGetResultScoreResults(all));
		// Rows are semicolon-separated, starting with rank, score, the timestamp as passed and the
		// holder's id; a row past the end has only empty fields.
		assertTrue(GameAPI.nativeGetResultScoresRow(all, 0).startsWith("1;250;1700000000;" + Phone.ACCOUNT + ";"));
		assertTrue(GameAPI.nativeGetResultScoresRow(all, 1).startsWith("2;100;1700000100;" + SECOND + ";"));
		assertEquals(";;;;;", GameAPI.nativeGetResultScoresRow(all, 2));
		// The holder's display name maps back to the account id.
		assertEquals(Phone.ACCOUNT, GameAPI.reverseLookupFromAlias("player.one"));

		// The query stored as top returns only rank 1, and the one stored as centred returns only
		// rank 2.
		int top = GameAPI.nativeRetrievesScores("board", 0, 2, 0, 0);
		int centred = GameAPI.nativeRetrievesScores("board", 1, 2, 1, 0x02);
		drain();
		assertEquals(1, GameAPI.nativeGetResultScoreResults(top));
		assertTrue(GameAPI.nativeGetResultScoresRow(top, 0).startsWith("1;250;"));
		assertEquals(1, GameAPI.nativeGetResultScoreResults(centred));
		assertTrue(GameAPI.nativeGetResultScoresRow(centred, 0).startsWith("2;100;"));
	}

	@Test
	public void achievementsUnlockOnlyWhenSignedIn()
	{
		IronfistActivity activity = Phone.start();
		// -1 while signed out; once signed in, the unlock reaches the client's unlocked set.
		assertEquals(-1, GameAPI.nativeReportAchievement("first_win", true));
		signIn();
		assertEquals(0, GameAPI.nativeReportAchievement("first_win", true));
		assertTrue(Games.Achievements.unlocked(((GooglePlayGamesApi) activity.gameAPI).gameHelper.getApiClient()).contains("first_win"));
	}

	@Test
	public void theDashboardIsOpenUntilItsResultComesBack()
	{
		IronfistActivity activity = Phone.start();
		// While signed out, showing the dashboard returns -1 and starts a sign-in that completes
		// on idle; the status reads -1 meanwhile.
		assertEquals(-1, GameAPI.nativeShowDashboard(1));
		assertEquals(-1, GameAPI.nativeGetDashboardStatus());
		Phone.idle();
		assertEquals(1, GameAPI.nativeIsSignedIn());

		// Once signed in, the achievements screen is started for a result, and the status reads 1
		// until the returned result code replaces it.
		assertEquals(0, GameAPI.nativeShowDashboard(1));
		assertEquals(1, GameAPI.nativeGetDashboardStatus());
		IntentForResult dashboard = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(9005, dashboard.requestCode);
		assertEquals(Games.Achievements.getAchievementsIntent(null).getAction(), dashboard.intent.getAction());
		shadowOf(activity).receiveResult(dashboard.intent, Activity.RESULT_CANCELED, null);
		assertEquals(Activity.RESULT_CANCELED, GameAPI.nativeGetDashboardStatus());
	}

	@Test
	public void downloadedContentEndsInTheTaskThatAskedForIt() throws Exception
	{
		IronfistActivity activity = Phone.start();
		File image = new File(activity.getCacheDir(), "avatar.png");
		try (FileOutputStream out = new FileOutputStream(image))
		{
			// A 4 by 4 PNG on disk serves as image content through a file Uri.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Both tasks stay pending until the image callbacks run on idle; the found one gets PNG
		// bytes and 200, the missing one 404.
		URLRequest.Task found = URLRequest.downloadContentFile(0, Uri.fromFile(image).toString());
		URLRequest.Task missing = URLRequest.downloadContentFile(1, Uri.fromFile(new File(activity.getCacheDir(), "none.png")).toString());
		Phone.idle();
		assertEquals(200, found.statusCode);
		assertNotNull(found.data);
		assertEquals(404, missing.statusCode);

		// With the private imageManager cleared by reflection, the download ends at once with 500,
		// so URLRequest drops its pending entry.
		Field imageManager = GooglePlayGamesApi.class.getDeclaredField("imageManager");
		imageManager.setAccessible(true);
		imageManager.set(activity.gameAPI, null);
		assertEquals(500, URLRequest.downloadContentFile(2, Uri.fromFile(image).toString()).statusCode);
	}
}
