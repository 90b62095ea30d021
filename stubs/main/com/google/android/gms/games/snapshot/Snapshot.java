// Stand-in for Google Play Games (not served here): a saved game, as opened at one revision.
package com.google.android.gms.games.snapshot;

public class Snapshot
{
	public static class Metadata
	{
		String description = "";
		long playedTime;
		long lastModifiedTimestamp;

		public String getDescription()
		{
			return description;
		}

		public long getPlayedTime()
		{
			return playedTime;
		}

		public long getLastModifiedTimestamp()
		{
			return lastModifiedTimestamp;
		}
	}

	public static class Contents
	{
		byte[] data = new byte[0];

		public boolean writeBytes(byte[] content)
		{
			data = content.clone();
			return true;
		}

		/**
		 * Reads never fail, unlike Play Games, whose readFully can throw IOException.
		 */
		public byte[] readFully()
		{
			return data.clone();
		}
	}

	final String key;
	final long revision;
	final Metadata metadata;
	final Contents contents = new Contents();

	Snapshot(String key, long revision, Metadata metadata, byte[] data)
	{
		this.key = key;
		this.revision = revision;
		this.metadata = metadata;
		contents.data = data;
	}

	public Metadata getMetadata()
	{
		return metadata;
	}

	public Contents getSnapshotContents()
	{
		return contents;
	}
}
