// Stand-in for Google Play Games (not served here): a player's score on a leaderboard.
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import com.google.android.gms.games.Player;

public class LeaderboardScore
{
	private final Player holder;
	private final long rank;
	private final long rawScore;
	private final String tag;
	private final long timestampMillis;

	LeaderboardScore(Player holder, long rank, long rawScore, String tag, long timestampMillis)
	{
		this.holder = holder;
		this.rank = rank;
		this.rawScore = rawScore;
		this.tag = tag;
		this.timestampMillis = timestampMillis;
	}

	public Player getScoreHolder()
	{
		return holder;
	}

	/**
	 * A null holder throws here, unlike Play Games, which returns an anonymous name for an unknown
	 * holder.
	 */
	public String getScoreHolderDisplayName()
	{
		return holder.getDisplayName();
	}

	public Uri getScoreHolderHiResImageUri()
	{
		return holder.getHiResImageUri();
	}

	public Uri getScoreHolderIconImageUri()
	{
		return holder.getIconImageUri();
	}

	public long getRank()
	{
		return rank;
	}

	public long getRawScore()
	{
		return rawScore;
	}

	public String getScoreTag()
	{
		return tag;
	}

	public long getTimestampMillis()
	{
		return timestampMillis;
	}
}
