// Stand-in for Google Play Games (not served here): a player, who has no images.
package com.google.android.gms.games;

import android.net.Uri;

public class Player
{
	private final String playerId;
	private final String displayName;

	public Player(String playerId, String displayName)
	{
		this.playerId = playerId;
		this.displayName = displayName;
	}

	public String getPlayerId()
	{
		return playerId;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public boolean hasHiResImage()
	{
		// Always false, unlike Play Games, where players may have images.
		return false;
	}

	public Uri getHiResImageUri()
	{
		return null;
	}

	public boolean hasIconImage()
	{
		return false;
	}

	public Uri getIconImageUri()
	{
		return null;
	}
}
