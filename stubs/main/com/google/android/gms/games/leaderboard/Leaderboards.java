// Stand-in for Google Play Games (not served here): in-memory leaderboards that keep each player's
// best score and answer ranked pages.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards
{
	public static class LoadScoresResult
	{
		private final LeaderboardScoreBuffer scores;

		LoadScoresResult(List<LeaderboardScore> scores)
		{
			this.scores = new LeaderboardScoreBuffer(scores);
		}

		public Status getStatus()
		{
			return new Status(GamesStatusCodes.STATUS_OK);
		}

		public LeaderboardScoreBuffer getScores()
		{
			return scores;
		}
	}

	public static class LeaderboardScoreBuffer
	{
		private final List<LeaderboardScore> scores;

		LeaderboardScoreBuffer(List<LeaderboardScore> scores)
		{
			this.scores = scores;
		}

		public int getCount()
		{
			return scores.size();
		}

		public LeaderboardScore get(int position)
		{
			return scores.get(position);
		}
	}

	private final Map<String, Map<String, LeaderboardScore>> boards = new HashMap<>();

	public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score, String scoreTag)
	{
		Player player = Games.Players.getCurrentPlayer(client);
		if (!boards.containsKey(leaderboardId))
		{
			boards.put(leaderboardId, new HashMap<String, LeaderboardScore>());
		}
		LeaderboardScore best = boards.get(leaderboardId).get(player.getPlayerId());
		// Only a higher score replaces the best, unlike Play Games, where a leaderboard may rank
		// lower scores first.
		if (best == null || score > best.getRawScore())
		{
			boards.get(leaderboardId).put(player.getPlayerId(), new LeaderboardScore(player, 0, score, scoreTag, System.currentTimeMillis()));
		}
	}

	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults)
	{
		// The span and collection are ignored, unlike Play Games, which filters by time span and
		// by public or social collection.
		return new PendingResult<>(new LoadScoresResult(page(leaderboardId, maxResults, null)));
	}

	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults)
	{
		return new PendingResult<>(new LoadScoresResult(page(leaderboardId, maxResults, Games.Players.getCurrentPlayerId(client))));
	}

	/**
	 * Up to maxResults ranked scores, from the top or with the given player in the middle.
	 */
	private synchronized List<LeaderboardScore> page(String leaderboardId, int maxResults, String centre)
	{
		// No range check is made on maxResults, unlike Play Games, which takes only 1 to 25.
		List<LeaderboardScore> ranked = new ArrayList<>();
		if (boards.containsKey(leaderboardId))
		{
			ranked.addAll(boards.get(leaderboardId).values());
		}
		ranked.sort((a, b) -> Long.compare(b.getRawScore(), a.getRawScore()));
		int from = 0;
		for (int i = 0; i < ranked.size(); i++)
		{
			LeaderboardScore score = ranked.get(i);
			if (score.getScoreHolder().getPlayerId().equals(centre))
			{
				from = Math.max(0, Math.min(i - maxResults / 2, ranked.size() - maxResults));
			}
			ranked.set(i, new LeaderboardScore(score.getScoreHolder(), i + 1, score.getRawScore(), score.getScoreTag(), score.getTimestampMillis()));
		}
		return ranked.subList(from, Math.min(ranked.size(), from + maxResults));
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client)
	{
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}
}
