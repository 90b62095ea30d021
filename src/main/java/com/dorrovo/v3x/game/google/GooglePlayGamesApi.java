/*
 * Implements the game-services backend on Google Play Games through a GameHelper that owns the API
 * client and drives sign-in. Leaderboard reads are asynchronous: retrieveScores hands out an
 * increasing request id and queues the load on a single background thread. The load's result
 * callback stores the result under that id, and the caller polls getScoreResultCount (-1 while
 * pending) and then reads rows with getScoresRow, which also caches each score holder in the
 * shared player table. Pausing or stopping the hosting activity discards stored results. connect
 * turns on reconnectOnStart so that later activity start and stop events drive the helper.
 */
package com.dorrovo.v3x.game.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.URLRequest;
import com.dorrovo.v3x.game.GameAPI;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GooglePlayGamesApi extends GameAPI implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{

	// Scores management
	private static final TimeUnit		SCORE_TIMEOUT_UNIT	= TimeUnit.SECONDS;

	/**
	 * The queue is unbounded and core and maximum pool sizes are both 1, so background tasks
	 * (score loads, submissions, the advertising id query) run one at a time in submission order.
	 */
	private static final BlockingQueue<Runnable>	workQueue			= new LinkedBlockingQueue<Runnable>();
	static ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, SCORE_TIMEOUT_UNIT, workQueue);

	/**
	 * Set in connect before the sign-in runnable is posted and cleared when it runs, covering the
	 * window before the helper itself reports connecting.
	 */
	boolean connecting;
	public GameHelper gameHelper;

	// state variable
	private boolean signInRequested = false;
	/**
	 * Must be a FragmentActivity, because getActivity casts it, and an
	 * ImageManager.OnImageLoadedListener, because downloadContentFile passes it as the listener.
	 */
	private Context context;
	/**
	 * 1 while a dashboard launch is in progress, then the result code from onActivityResult for
	 * request 9005, or -1 when sign-in had to be restarted.
	 */
	private int dashboardStatus;
	private int clientFlags;

	// Cache game player image
	private ImageManager imageManager = null;

	// Cache all loaded score
	private int requestCounter;
	/**
	 * Keyed by request id from retrieveScores; written from result callbacks and read by the
	 * polling methods on other threads, which Hashtable's synchronization permits.
	 */
	private Hashtable<Integer, Leaderboards.LoadScoresResult> loadedScores;
	/**
	 * Holds ids whose load threw while being issued, so polling can report 0 instead of waiting
	 * forever.
	 */
	private Hashtable<Integer, String> scoreFailures;

	/**
	 * The helper is created and set up with helperListener before this object registers its own
	 * connection callbacks on the helper's client; connect-on-start follows signInRequested.
	 */
	public GooglePlayGamesApi(Context context, boolean signInRequested, int clientFlags)
	{
		this.context = context;
		this.signInRequested = signInRequested;
		this.clientFlags = clientFlags;

		// getActivity casts context, so a context that is not a FragmentActivity throws
		// ClassCastException here.
		this.gameHelper = new GameHelper(getActivity(), this.clientFlags);
		this.gameHelper.setConnectOnStart(this.signInRequested);
		this.gameHelper.setup(helperListener);
		this.gameHelper.getApiClient().registerConnectionCallbacks(this);
		this.gameHelper.getApiClient().registerConnectionFailedListener(this);
		
		// The score tables, image manager and advertising id query are set up only inside this
		// branch; score polling and the pause and stop handlers use the tables without null
		// checks.
		if (checkPlayServices() != 0)
		{
			startAdvertisingIdQuery();
			this.imageManager = ImageManager.create(context);
			this.loadedScores = new Hashtable<Integer, Leaderboards.LoadScoresResult>();
			this.scoreFailures = new Hashtable<Integer, String>();
		}
	}

	private static void runInBackground(Runnable target)
	{
		executor.execute(target);
	}

	/**
	 * Missing images are stored as empty strings so nativeGetPhotoURL returns "" for them.
	 */
	private void cacheCurrentPlayer(Player player)
	{
		PlayerInfo playerInfo = new PlayerInfo();
		playerInfo.displayName = player.getDisplayName();
		if (player.hasHiResImage())
		{
			playerInfo.hiResImageUrl = player.getHiResImageUri().toString();
		}
		else
		{
			playerInfo.hiResImageUrl = "";
		}
		if (player.hasIconImage())
		{
			playerInfo.iconImageUrl = player.getIconImageUri().toString();
		}
		else
		{
			playerInfo.iconImageUrl = "";
		}
		addPlayer(player.getPlayerId(), playerInfo);
	}

	/**
	 * Keyed by the score holder's player id; only rows actually read through getScoresRow reach
	 * the cache.
	 */
	private void cacheScoreHolder(LeaderboardScore score)
	{
		PlayerInfo playerInfo = new PlayerInfo();
		playerInfo.displayName = score.getScoreHolderDisplayName();

		if (score.getScoreHolderHiResImageUri() != null)
		{
			playerInfo.hiResImageUrl = score.getScoreHolderHiResImageUri().toString();
		}
		else
		{
			playerInfo.hiResImageUrl = "";
		}
		if (score.getScoreHolderIconImageUri() != null)
		{
			playerInfo.iconImageUrl = score.getScoreHolderIconImageUri().toString();
		}
		else
		{
			playerInfo.iconImageUrl = "";
		}
		addPlayer(score.getScoreHolder().getPlayerId(), playerInfo);
	}

	private FragmentActivity getActivity()
	{
		return (FragmentActivity) context;
	}

	private GoogleApiClient getApiClient()
	{
		return gameHelper.getApiClient();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
		// Callbacks compare by identity with context, so events from other activities are ignored.
		if (activity == context)
		{
		}
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
		if (activity == context)
		{
		}
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
		if (activity == context)
		{
			// After a pause, polling an earlier request id returns -1 again as if pending, and
			// getScoresRow gives its empty default.
			loadedScores.clear();
			scoreFailures.clear();
		}
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
		if (activity == context)
		{
			Logger.v("GooglePlayGames", "onActivityStarted");
			// The helper's start and stop are forwarded only after connect has set
			// reconnectOnStart.
			if (reconnectOnStart)
			{
				gameHelper.onStart();
			}
		}
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
		if (activity == context)
		{
			Logger.v("GooglePlayGames", "onActivityStopped");
			loadedScores.clear();
			scoreFailures.clear();
			if (reconnectOnStart)
			{
				gameHelper.onStop();
			}
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
		if (activity == context)
		{
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
		if (activity == context)
		{
		}
	}

	private boolean gmsErrorShown;

	/**
	 * Returns -2 for a missing service or one needing an update, -1 for a disabled or invalid
	 * service, and 9 for any other status, including success.
	 */
	private int checkPlayServices()
	{
		int eResult = -2;
		GoogleApiAvailability api = GoogleApiAvailability.getInstance();
		int lastError = api.isGooglePlayServicesAvailable(context);
		switch (lastError)
		{
		case ConnectionResult.SERVICE_MISSING:
			break;

		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: {

			// gmsErrorShown limits the update dialog to one per instance, and only on API level
			// HONEYCOMB or higher.
			if (!this.gmsErrorShown && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				this.gmsErrorShown = true;
				Logger.w("GooglePlayGames", "isGooglePlayServicesAvailable failed");
				if (AppActivity.instance != null)
				{
					// The app is notified before the dialog appears; the dialog's positive button
					// opens the update link and dismisses.
					AppActivity.instance.onGameServicesUnavailable(0);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this.context, com.dorrovo.common.res.Styles.AppCompatAlertDialogStyle);
				builder.setMessage(this.context.getString(com.dorrovo.common.res.Strings.gamehelper_outdated_gms_body)).setTitle(this.context.getString(com.dorrovo.common.res.Strings.gamehelper_outdated_gms_title));
				builder.setPositiveButton(this.context.getString(com.dorrovo.common.res.Strings.gamehelper_outdated_update), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
						dialog.dismiss();
					}
				});
				builder.show();
			}
		}
			break;
		case ConnectionResult.SERVICE_DISABLED:
		case ConnectionResult.SERVICE_INVALID:
			Logger.e("GooglePlayGames", "isGooglePlayServicesAvailable failed");
			eResult = -1;
			break;

		default:
			eResult = 9;
			break;
		}
		return eResult;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		Logger.v("GooglePlayGames", "onActivityResult");
		gameHelper.onActivityResult(requestCode, resultCode, intent);
		// 9005 is the request code showDashboard launches with, so its result code becomes the
		// value getDashboardStatus reports.
		if (requestCode == 9005)
		{
			dashboardStatus = resultCode;
		}
	}

	/**
	 * On success, reads the current player id and profile from the API client, caches them and
	 * marks the app's game services as signed in; any Throwable is printed and swallowed.
	 */
	GameHelper.GameHelperListener helperListener = new GameHelper.GameHelperListener()
	{
		@Override
		public void onSignInSucceeded()
		{
			if (gameHelper.isSignedIn())
			{
				Logger.v("GooglePlayGames", "GameHelperListener: sign in completed");
				try
				{
					playerId = Games.Players.getCurrentPlayerId(getApiClient());
					cacheCurrentPlayer(Games.Players.getCurrentPlayer(getApiClient()));
					Logger.v("GooglePlayGames", "PlayerID: " + playerId);
					if (AppActivity.instance.gameServices != null)
					{
						AppActivity.instance.gameServices.signedIn = true;
					}
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				Logger.v("GooglePlayGames", "GameHelperListener: sign in failed!");
			}
		}

		@Override
		public void onSignInFailed()
		{
			Logger.e("GooglePlayGames", "GameHelperListener: sign in failed");
		}
	};

	/**
	 * Returns -1 while a request is still pending. Returns 0 for a failed request, a non-success
	 * status or a null buffer. Otherwise returns the number of loaded scores.
	 */
	@Override
	public int getScoreResultCount(int request)
	{
		int results = 0;
		// Failures are checked first, so an id recorded in both tables reads as failed (0).
		if (scoreFailures.containsKey(request))
		{
			results = 0;
		}
		else if (loadedScores.containsKey(request))
		{
			Logger.v("GooglePlayGames", "getResultScoresResults");
			Leaderboards.LoadScoresResult scores = loadedScores.get(request);
			// For example, a result with status OK and a buffer of 10 scores returns 10.
			if (scores.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK)
			{
				if (scores.getScores() != null)
				{
					results = scores.getScores().getCount();
					Logger.e("GooglePlayGames", "| LoadScoresResult: " + results + " score(s)");
				}
				else
				{
					Logger.e("GooglePlayGames", "| LoadScoresResult: null");
				}
			}
			else
			{
				Logger.e("GooglePlayGames", "| LoadScoresResult statusCode " + scores.getStatus().getStatusCode());
			}
		}
		else
		{
			results = -1; // we are still waiting for the results
		}
		return results;
	}

	@Override
	public String getScoresRow(int request, int row)
	{
		// The default is returned for an unknown id, a non-OK status or any exception, such as a
		// row beyond the buffer.
		String scoreRow = ";;;;;";
		if (loadedScores.containsKey(request))
		{
			try
			{
				Leaderboards.LoadScoresResult scores = loadedScores.get(request);
				if (scores.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK)
				{
					LeaderboardScore ls = scores.getScores().get(row);
					// Integer division drops the milliseconds: 65,432 ms becomes 65.
					long timestampSeconds = ls.getTimestampMillis() / 1000;

					// Fields are rank;raw score;tag (or "0" when absent);holder id;seconds, e.g.
					// "3;1200;0;abc;65".
					scoreRow = ls.getRank() + ";" + ls.getRawScore() + ";" + (ls.getScoreTag() != null ? ls.getScoreTag() : "0") + ";" + ls.getScoreHolder().getPlayerId() + ";"
							+ timestampSeconds;
					Logger.v("GooglePlayGames", scoreRow);
					// Caching the holder lets the name and photo lookups resolve ids that appear
					// in rows.
					cacheScoreHolder(ls);
				}
				else
				{
					Logger.e("GooglePlayGames", "| Not found");
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		return scoreRow;
	}
	
	/**
	 * Returns 0 when not signed in; otherwise the counter is incremented on the caller's thread
	 * and the new positive id is returned before any load has run.
	 */
	@Override
	public int retrieveScores(final String leaderboard, final int scope, final int timeSpan, final int collection, final int flags)
	{
		Logger.v("GooglePlayGames", "queryScores " + leaderboard + ", " + collection);
		int request = 0;
		if (gameHelper.isSignedIn())
		{
			requestCounter++;
			final int requestId = requestCounter;

			Runnable myRunnable = new Runnable()
			{
				public void run()
				{
					boolean friendFilter = (flags & 0x01) != 0;
					// Bit 0x02 selects player-centred scores instead of top scores; scope 0
					// selects public scores and any other value social.
					boolean friendCenter = (flags & 0x02) != 0;

					try
					{
						if (friendCenter)
						{
							// collection is clamped to 1..25: 40 becomes 25 and 0 becomes 1.
							int maxResults = collection;
							if (maxResults > 25)
							{
								maxResults = 25;
							}
							else if (maxResults < 1)
							{
								maxResults = 1;
							}
							Games.Leaderboards.loadPlayerCenteredScores(getApiClient(), leaderboard, timeSpan, (scope == 0) ? LeaderboardVariant.COLLECTION_PUBLIC : LeaderboardVariant.COLLECTION_SOCIAL, maxResults).setResultCallback(
									new ResultCallback<Leaderboards.LoadScoresResult>()
									{
										@Override
										public void onResult(Leaderboards.LoadScoresResult scores)
										{
											Logger.v("GooglePlayGames", "loadPlayerCenteredScores: has completed");
											Logger.v("GooglePlayGames", scores.toString());
											// Once stored, getScoreResultCount stops returning -1
											// for this id.
											loadedScores.put(requestId, scores);
										}
									});
						}
						else
						{
							int maxResults = collection;
							if (maxResults > 25)
							{
								maxResults = 25;
							}
							else if (maxResults < 1)
							{
								maxResults = 1;
							}
							Games.Leaderboards.loadTopScores(getApiClient(), leaderboard, timeSpan, (scope == 0) ? LeaderboardVariant.COLLECTION_PUBLIC : LeaderboardVariant.COLLECTION_SOCIAL, maxResults).setResultCallback(
									new ResultCallback<Leaderboards.LoadScoresResult>()
									{
										@Override
										public void onResult(Leaderboards.LoadScoresResult scores)
										{
											Logger.v("GooglePlayGames", "loadTopScores: completed");
											Logger.v("GooglePlayGames", scores.toString());
											loadedScores.put(requestId, scores);
										}
									});
						}
					}
					catch (Exception ex)
					{
						Logger.e("GooglePlayGames", "retrievesScores failed");
						ex.printStackTrace();
						// Recording the failure makes polling return 0 rather than -1 when issuing
						// the load throws.
						scoreFailures.put(requestId, "");
					}
				}
			};
			runInBackground(myRunnable);
			Logger.v("GooglePlayGames", "=>" + requestCounter);
			request = requestCounter;
		}
		else
		{
			Logger.e("GooglePlayGames", "Not logged in !");
		}
		return request;
	}

	@Override
	public int submitScore(final String leaderboard, final long score, final long timestamp)
	{
		int success = 0;
		if (gameHelper.isSignedIn())
		{
			Runnable myRunnable = new Runnable()
			{
				public void run()
				{
					try
					{
						Games.Leaderboards.submitScore(getApiClient(), leaderboard, score, Long.toString(timestamp));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			};
			runInBackground(myRunnable);
			success = requestCounter;
		}
		return success;
	}

	@Override
	public int challengeScore(final String leaderboard, final long score, final long timestamp)
	{
		if (gameHelper.isSignedIn())
		{
			Runnable myRunnable = new Runnable()
			{
				public void run()
				{
					try
					{
						Games.Leaderboards.submitScore(getApiClient(), leaderboard, score, Long.toString(timestamp));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			};
			runInBackground(myRunnable);
		}
		return 0;
	}

	@Override
	public int reportAchievement(String achievement, boolean immediate)
	{
		int success = 0;
		if (gameHelper.isSignedIn())
		{
			try
			{
				Logger.i("GooglePlayGames", "Unlock " + achievement);
				if (immediate)
				{
					Games.Achievements.unlockImmediate(getApiClient(), achievement);
				}
				else
				{
					Games.Achievements.unlock(getApiClient(), achievement);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				success = -1;
			}
		}
		else
		{
			success = -1;
			Logger.w("GooglePlayGames", "Not signed in !");
		}
		return success;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		Logger.e("GooglePlayGames", "onConnectionFailed");
		// Clearing the id makes nativeGetPlayerID return its fallback.
		GameAPI.playerId = null;
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		Logger.e("GooglePlayGames", "onConnected");
		// Stores an empty string rather than null when the helper reports not signed in.
		GameAPI.playerId = gameHelper.isSignedIn() ? Games.Players.getCurrentPlayerId(getApiClient()) : "";
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		Logger.w("GooglePlayGames", "onConnectionSuspended");
	}

	@Override
	public int isSignedIn()
	{
		return gameHelper.isSignedIn() ? 1 : 0;
	}

	@Override
	public int connect(final int mayDisplayUI)
	{
		Logger.i("GooglePlayGames", "connect : " + mayDisplayUI);
		int eResult = -1;
		if (connecting && gameHelper.isConnecting())
		{
			Logger.e("GooglePlayGames", "Already connecting");
		}
		else if (gameHelper != null && gameHelper.isSignedIn())
		{
			Logger.e("GooglePlayGames", "Already signed in");
		}
		else
		{
			// support reconnect after pause/resume
			GameAPI.reconnectOnStart = true;
			this.connecting = true;
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (mayDisplayUI != 0)
					{
						gameHelper.beginUserInitiatedSignIn();
					}
					else
					{
						gameHelper.onStart();
					}
					connecting = false;
				}
			});
			eResult = 0;
		}
		return eResult;
	}

	@Override
	public int getDashboardStatus()
	{
		return dashboardStatus;
	}

	@Override
	public int showDashboard(final int type)
	{
		int result = -1;
		if (gameHelper.isSignedIn())
		{
			// Set before posting so a caller polling getDashboardStatus sees 1 until
			// onActivityResult or a failure replaces it.
			dashboardStatus = 1;
			((Activity) context).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Intent intent;
						switch (type)
						{
						case 1:
							intent = Games.Achievements.getAchievementsIntent(getApiClient());
							break;

						case 0:
							intent = Games.Leaderboards.getAllLeaderboardsIntent(getApiClient());
							break;

						case 2:
							intent = Games.Invitations.getInvitationInboxIntent(getApiClient());
							break;

						default:
							intent = Games.Leaderboards.getAllLeaderboardsIntent(getApiClient());
							break;
						}
						getActivity().startActivityForResult(intent, 9005);
					}
					catch (Throwable e)
					{
						// Retry sign in
						gameHelper.signOut();
						gameHelper.beginUserInitiatedSignIn();
						dashboardStatus = -1;
					}
				}
			});
			result = 0;
		}
		else
		{
			gameHelper.signOut();
			gameHelper.beginUserInitiatedSignIn();
			dashboardStatus = -1;
		}
		return result;
	}

	/**
	 * The returned info is discarded; each checked failure is printed and ignored.
	 */
	private void fetchAdvertisingId()
	{
		try
		{
			AdvertisingIdClient.getAdvertisingIdInfo(context);
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (GooglePlayServicesRepairableException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (GooglePlayServicesNotAvailableException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the executor because getAdvertisingIdInfo blocks and throws IllegalStateException on
	 * the main thread.
	 */
	private void startAdvertisingIdQuery()
	{
		Runnable myRunnable = new Runnable()
		{
			public void run()
			{
				Logger.v("GooglePlayGames", "queryAdvertisingId");
				try
				{
					fetchAdvertisingId();
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
			}
		};
		runInBackground(myRunnable);
	}

	@Override
	public void downloadContentFile(final URLRequest.Task current, final int slot, final Uri imageURI)
	{
		// Without an image manager the task is marked with HTTP 500 and nothing is loaded.
		if (imageManager == null)
		{
			Logger.e("GooglePlayGames", "downloadContentFile: FAILED");
			current.statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
		}
		else
		{

			Runnable task = new Runnable()
			{
				@Override
				public void run()
				{
					Logger.v("GooglePlayGames", "downloadContentFile " + imageURI);
					try
					{
						// The loaded image is delivered to context's listener, not to current, and
						// the load is started on the UI thread.
						imageManager.loadImage((ImageManager.OnImageLoadedListener) context, imageURI);
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
				}
			};
			getActivity().runOnUiThread(task);
		}
	}
}
