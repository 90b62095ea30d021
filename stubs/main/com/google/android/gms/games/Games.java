// Stand-in for Google Play Games (a sign-in service and game server, not served here): in memory,
// the signed-in player is the client's Google account.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games
{
	public static final Api API = new Api();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Snapshots Snapshots = new Snapshots();

	public static class Players
	{
		public static String getCurrentPlayerId(GoogleApiClient client)
		{
			return getCurrentPlayer(client).getPlayerId();
		}

		public static Player getCurrentPlayer(GoogleApiClient client)
		{
			// The id is the whole account name and the display name its part before @, unlike Play
			// Games, whose player ids are opaque.
			String name = client.getAccount().name;
			return new Player(name, name.split("@")[0]);
		}
	}

	public static class Achievements
	{
		private static final Map<String, Set<String>> unlocked = new HashMap<>();

		public static synchronized void unlock(GoogleApiClient client, String id)
		{
			unlocked(client).add(id);
		}

		/**
		 * Returns nothing, unlike Play Games, where unlockImmediate returns a PendingResult.
		 */
		public static void unlockImmediate(GoogleApiClient client, String id)
		{
			unlock(client, id);
		}

		/**
		 * The achievements the signed-in player has unlocked.
		 */
		public static synchronized Set<String> unlocked(GoogleApiClient client)
		{
			String player = Players.getCurrentPlayerId(client);
			if (!unlocked.containsKey(player))
			{
				unlocked.put(player, new HashSet<String>());
			}
			return unlocked.get(player);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client)
		{
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	}

	public static class Invitations
	{
		public static Intent getInvitationInboxIntent(GoogleApiClient client)
		{
			return new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
		}
	}
}
