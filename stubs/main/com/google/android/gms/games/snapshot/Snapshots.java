// Stand-in for Google Play Games (not served here): each player's saved games in memory. A commit
// from a snapshot opened before another commit of the same name is kept as a conflict, which the
// next open reports until it is resolved.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

public class Snapshots
{
	public static class OpenSnapshotResult
	{
		private final Status status;
		private final Snapshot snapshot;
		private final Snapshot conflictingSnapshot;

		OpenSnapshotResult(int statusCode, Snapshot snapshot, Snapshot conflictingSnapshot)
		{
			this.status = new Status(statusCode);
			this.snapshot = snapshot;
			this.conflictingSnapshot = conflictingSnapshot;
		}

		public Status getStatus()
		{
			return status;
		}

		public Snapshot getSnapshot()
		{
			return snapshot;
		}

		public Snapshot getConflictingSnapshot()
		{
			return conflictingSnapshot;
		}

		public String getConflictId()
		{
			return conflictingSnapshot != null ? conflictingSnapshot.key : null;
		}
	}

	public static class CommitSnapshotResult
	{
		private final Status status = new Status(GamesStatusCodes.STATUS_OK);

		public Status getStatus()
		{
			return status;
		}
	}

	private final Map<String, Snapshot> stored = new HashMap<>();
	private final Map<String, Snapshot> conflicts = new HashMap<>();
	private long revisions;

	public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound)
	{
		String key = Games.Players.getCurrentPlayerId(client) + "/" + fileName;
		Snapshot current = stored.get(key);
		if (conflicts.containsKey(key))
		{
			return result(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, current, conflicts.get(key));
		}
		if (current == null && !createIfNotFound)
		{
			return result(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null, null);
		}
		return result(GamesStatusCodes.STATUS_OK, current != null ? current : new Snapshot(key, 0, new Snapshot.Metadata(), new byte[0]), null);
	}

	public synchronized PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change)
	{
		Snapshot.Metadata metadata = new Snapshot.Metadata();
		// Fields the change leaves unset become null or zero, unlike Play Games, which keeps the
		// snapshot's current values for them.
		metadata.description = change.description;
		metadata.playedTime = change.playedTimeMillis;
		metadata.lastModifiedTimestamp = System.currentTimeMillis();
		// The same snapshot may be committed again, unlike Play Games, which closes its contents
		// on commit.
		Snapshot committed = new Snapshot(snapshot.key, ++revisions, metadata, snapshot.contents.data);
		Snapshot current = stored.get(snapshot.key);
		if (current != null && current.revision != snapshot.revision)
		{
			conflicts.put(snapshot.key, committed);
		}
		else
		{
			stored.put(snapshot.key, committed);
		}
		return new PendingResult<>(new CommitSnapshotResult());
	}

	public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot)
	{
		conflicts.remove(conflictId);
		Snapshot kept = new Snapshot(conflictId, ++revisions, snapshot.metadata, snapshot.contents.data);
		stored.put(conflictId, kept);
		return result(GamesStatusCodes.STATUS_OK, kept, null);
	}

	/**
	 * Hands out copies, so that what the caller writes stays out of the store until it commits.
	 */
	private PendingResult<OpenSnapshotResult> result(int statusCode, Snapshot snapshot, Snapshot conflicting)
	{
		return new PendingResult<>(new OpenSnapshotResult(statusCode, copy(snapshot), copy(conflicting)));
	}

	private static Snapshot copy(Snapshot snapshot)
	{
		return snapshot == null ? null : new Snapshot(snapshot.key, snapshot.revision, snapshot.metadata, snapshot.contents.data);
	}
}
