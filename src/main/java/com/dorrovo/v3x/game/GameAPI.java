/*
 * Exposes static entry points that the game's native side calls, each forwarding to the backend
 * held in AppActivity.instance.gameAPI and returning a fixed default when no backend is set. It
 * also keeps a static player cache keyed by player id: backends fill it, and the name, photo and
 * alias lookups read it. Subclasses supply the abstract score, achievement, dashboard and
 * connection operations, and receive activity lifecycle callbacks through the implemented
 * interface. Every native method reads AppActivity.instance without a null check, so that instance
 * must exist before any of them is called.
 */
package com.dorrovo.v3x.game;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.URLRequest;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class GameAPI implements Application.ActivityLifecycleCallbacks
{

	/**
	 * Set to true by a backend's connect; the Google backend's start and stop handlers forward to
	 * its sign-in helper only once this is true.
	 */
	public static boolean reconnectOnStart = false;

	// Player cache
	public static String playerId;

	/**
	 * Inner rather than static, so an instance can only be created with an enclosing GameAPI, as
	 * the backend does from its own instance methods.
	 */
	public class PlayerInfo
	{
		public String displayName;
		public String hiResImageUrl;
		public String iconImageUrl;
	}

	/**
	 * Hashtable is synchronized, so backend callbacks and native callers can share it; entries are
	 * only added or replaced, never removed.
	 */
	static Hashtable<String, PlayerInfo> players = new Hashtable<String, PlayerInfo>();

	public static void addPlayer(String id, PlayerInfo player)
	{
		// Hashtable rejects null keys and values with a NullPointerException, so null input is
		// ignored here instead; re-adding an id overwrites the earlier entry.
		if (player != null && id != null && players != null)
		{
			players.put(id, player);
		}
	}

	/**
	 * Scans linearly and returns the first id whose cached display name equals alias, or null;
	 * with duplicate names, which id wins depends on Hashtable enumeration order.
	 */
	public static String reverseLookupFromAlias(String alias)
	{
		String found = null;
		Enumeration<String> keys = players.keys();
		while (keys.hasMoreElements())
		{
			String current = keys.nextElement();
			PlayerInfo player = players.get(current);
			if (player.displayName.equals(alias))
			{
				found = current;
				break;
			}
		}
		return found;
	}

	public static PlayerInfo getPlayer(String id)
	{
		PlayerInfo player = null;
		// Hashtable.containsKey throws on a null key, so id must not be null; an unknown id yields
		// null.
		if (players.containsKey(id))
		{
			player = players.get(id);
		}
		return player;
	}

	/**
	 * A non-zero iconImage selects the icon URL and zero selects the hi-res URL; an unknown id or
	 * a missing URL gives an empty string, never null.
	 */
	public static String nativeGetPhotoURL(String id, int iconImage)
	{
		String result = "";
		PlayerInfo player = getPlayer(id);
		if (player != null)
		{
			if (iconImage != 0)
			{
				result = player.iconImageUrl != null ? player.iconImageUrl : "";
			}
			else
			{
				result = player.hiResImageUrl != null ? player.hiResImageUrl : "";
			}
		}
		return result;
	}

	/**
	 * Reads only the cache; an unknown id gives an empty string.
	 */
	public static String nativeGetDisplayName(String id, int mayRequestNetwork)
	{
		String result = "";
		PlayerInfo player = getPlayer(id);
		if (player != null)
		{
			if (mayRequestNetwork != 0)
			{
				result = player.displayName;
			}
			else
			{
				result = player.displayName;
			}
		}
		return result;
	}

	/**
	 * -1 when no backend is set; the Google backend also returns -1 while a request is still
	 * pending and 0 on failure.
	 */
	public static int nativeGetResultScoreResults(int request)
	{
		int res = -1;
		if (AppActivity.instance.gameAPI != null)
		{
			res = AppActivity.instance.gameAPI.getScoreResultCount(request);
		}
		return res;
	}

	/**
	 * The row is semicolon-separated fields built by the backend; this fallback applies only when
	 * no backend is set.
	 */
	public static String nativeGetResultScoresRow(int request, int row)
	{
		String result = ";;;;";
		if (AppActivity.instance.gameAPI != null)
		{
			result = AppActivity.instance.gameAPI.getScoresRow(request, row);
		}
		return result;
	}

	/**
	 * Returns -1 without consulting the backend.
	 */
	public static int nativeRetrievesPlayerScore(String leaderboard, int scope, int timeSpan, int collection)
	{
		return -1;
	}

	/**
	 * maxTimestamp is passed as the backend's last argument, which the Google backend reads as bit
	 * flags.
	 */
	public static int nativeRetrievesScores(String leaderboard, int scope, int timeSpan, int collection, int maxTimestamp)
	{
		int result = -1;
		if (AppActivity.instance.gameAPI != null)
		{
			result = AppActivity.instance.gameAPI.retrieveScores(leaderboard, scope, timeSpan, collection, maxTimestamp);
		}
		return result;
	}

	public static int nativeReportScore(String leaderboard, long score, long timestamp)
	{
		int result = -1;
		if (AppActivity.instance.gameAPI != null)
		{
			result = AppActivity.instance.gameAPI.submitScore(leaderboard, score, timestamp);
		}
		return result;
	}

	public static int nativeChallengeScore(String leaderboard, long score, long timestamp)
	{
		int result = -1;
		if (AppActivity.instance.gameAPI != null)
		{
			result = AppActivity.instance.gameAPI.challengeScore(leaderboard, score, timestamp);
		}
		return result;
	}

	public static int nativeReportAchievement(String achievement, boolean immediate)
	{
		int result = -1;
		if (AppActivity.instance.gameAPI != null)
		{
			result = AppActivity.instance.gameAPI.reportAchievement(achievement, immediate);
		}
		return result;
	}

	public static int nativeShowDashboard(int type)
	{
		int result = -1;
		if (AppActivity.instance.gameAPI != null)
		{
			result = AppActivity.instance.gameAPI.showDashboard(type);
		}
		return result;
	}

	public static int nativeGetDashboardStatus()
	{
		int result = -1;
		if (AppActivity.instance.gameAPI != null)
		{
			result = AppActivity.instance.gameAPI.getDashboardStatus();
		}
		return result;
	}

	/**
	 * 0, meaning not signed in, when no backend is set.
	 */
	public static int nativeIsSignedIn()
	{
		int result = 0;
		if (AppActivity.instance.gameAPI != null)
		{
			result = AppActivity.instance.gameAPI.isSignedIn();
		}
		return result;
	}
	
	public abstract void onActivityResult(int requestCode, int responseCode, Intent intent);

	public abstract int getScoreResultCount(int request);

	public abstract String getScoresRow(int request, int row);

	/**
	 * Returns a request id that callers then poll through getScoreResultCount and getScoresRow.
	 */
	public abstract int retrieveScores(String leaderboard, int scope, int timeSpan, int collection, int maxTimestamp);

	public abstract int submitScore(String leaderboard, long score, long timestamp);

	public abstract int challengeScore(String leaderboard, long score, long timestamp);

	public abstract int reportAchievement(String achievement, boolean immediate);

	public abstract int showDashboard(int type);

	public abstract int getDashboardStatus();

	public abstract int isSignedIn();

	public abstract int connect(int mayDisplayUI);
	
	public abstract void downloadContentFile(URLRequest.Task current, int slot, Uri location);

	public static int nativeConnect(int mayDisplayUI)
	{
		// Recreates the cache if it was cleared, so later addPlayer calls have a table to store
		// into.
		if (players == null)
		{
			players = new Hashtable<String, PlayerInfo>();
		}

		int result = -1;
		if (AppActivity.instance.gameAPI != null)
		{
			result = AppActivity.instance.gameAPI.connect(mayDisplayUI);
		}
		return result;
	}

	public static String nativeGetPlayerID()
	{
		String result = "nullptr";
		// Falls back to the literal set above unless a backend exists, reports a signed-in session
		// and a player id has been cached.
		if (AppActivity.instance.gameAPI != null && AppActivity.instance.gameAPI.isSignedIn() != 0 && playerId != null)
		{
			result = playerId;
		}
		return result;
	}
}
