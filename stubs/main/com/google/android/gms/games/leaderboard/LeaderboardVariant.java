// Stand-in for Google Play Games (not served here): leaderboard collections.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant
{
	int COLLECTION_PUBLIC = 0;
	int COLLECTION_SOCIAL = 1;
}
