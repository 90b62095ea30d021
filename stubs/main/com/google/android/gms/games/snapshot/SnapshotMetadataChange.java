// Stand-in for Google Play Games (not served here): what a commit changes in a snapshot's
// metadata.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange
{
	String description;
	long playedTimeMillis;

	public static class Builder
	{
		private final SnapshotMetadataChange change = new SnapshotMetadataChange();

		public Builder setDescription(String description)
		{
			change.description = description;
			return this;
		}

		public Builder setPlayedTimeMillis(long playedTimeMillis)
		{
			change.playedTimeMillis = playedTimeMillis;
			return this;
		}

		public SnapshotMetadataChange build()
		{
			return change;
		}
	}
}
