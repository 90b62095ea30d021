/*
 * Tests BackupDataGoogle, used through GameSaveHandler's fields and methods, which keeps the game
 * save in a local file and a Play Games snapshot. Snapshot work runs on a paused background
 * executor. settle drains it together with the main looper until nothing is left, and open and
 * commit reach the snapshots directly to set up or check cloud state. The tests cover saving to
 * both places, empty saves, fetching a cloud save when no local one exists, conflict resolution
 * and the backup agent's key.
 */
package com.dorrovo.v3x.cloud.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.ParcelFileDescriptor;

import com.dorrovo.ironfist.IronfistActivity;
import com.dorrovo.ironfist.Phone;
import com.dorrovo.v3x.game.GameAPI;
import com.dorrovo.v3x.game.google.GooglePlayGamesApi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class BackupDataGoogleTest
{
	IronfistActivity activity;
	BackupDataGoogle cloud;
	File saveFile;
	/**
	 * Nothing submitted runs until runAll is called, which lets each test choose when snapshot
	 * work happens.
	 */
	PausedExecutorService background = new PausedExecutorService();

	@Before
	public void startSignedIn()
	{
		// The snapshot tasks wait for settle(), then run on a background thread, as Play services'
		// await asks.
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Each test plays on an account of its own, since the snapshots outlive the app.
		activity = Phone.start("cloud" + System.nanoTime() + "@gmail.com");
		// Connecting and idling sign the player in before the handler is built.
		GameAPI.nativeConnect(1);
		Phone.idle();
		cloud = new BackupDataGoogle(activity, (GooglePlayGamesApi) activity.gameAPI);
		saveFile = new File(activity.getFilesDir(), "GAME.SAV");
	}

	GoogleApiClient client()
	{
		return ((GooglePlayGamesApi) activity.gameAPI).gameHelper.getApiClient();
	}

	/** Runs the background tasks and what they hand to the main thread, until none is left. */
	void settle()
	{
		do
		{
			// A background task can post to the main thread, and the main thread can submit more
			// work, so both are drained until a full pass runs no task.
			Phone.idle();
		}
		while (background.runAll() > 0);
	}

	Snapshots.OpenSnapshotResult open() throws Exception
	{
		// await blocks, so the open runs on the background executor; the true argument creates the
		// snapshot when it is absent.
		Future<Snapshots.OpenSnapshotResult> opened = background.submit(() -> Games.Snapshots.open(client(), "GAME.SAV", true).await());
		background.runAll();
		return opened.get();
	}

	void commit(Snapshot snapshot, String data)
	{
		snapshot.getSnapshotContents().writeBytes(data.getBytes());
		// Writes the string as the whole snapshot contents, with an empty metadata change.
		Games.Snapshots.commitAndClose(client(), snapshot, new SnapshotMetadataChange.Builder().build());
	}

	@Test
	public void saveWritesTheFileAndTheSnapshot() throws Exception
	{
		cloud.saveData = "level 3, 200 gold".getBytes();
		cloud.description = "Level 3";
		cloud.playedSeconds = 3000000;
		cloud.save();
		// The local file is written at once, before settle runs any snapshot work.
		assertArrayEquals(cloud.saveData, Files.readAllBytes(saveFile.toPath()));
		settle();
		Snapshot snapshot = open().getSnapshot();
		assertArrayEquals(cloud.saveData, snapshot.getSnapshotContents().readFully());
		assertEquals("Level 3", snapshot.getMetadata().getDescription());
		// Example: 3000000 played seconds become 3000000000 milliseconds in the snapshot metadata,
		// a value that needs a long.
		assertEquals(3000000000L, snapshot.getMetadata().getPlayedTime());
	}

	@Test
	public void anEmptySaveWritesNothingAndLoadReadsTheLocalSave() throws Exception
	{
		cloud.saveData = new byte[0];
		cloud.save();
		settle();
		// An empty save leaves the file absent and the snapshot empty; load then reads the file
		// written by hand.
		assertFalse(saveFile.exists());
		assertEquals(0, open().getSnapshot().getSnapshotContents().readFully().length);

		Files.write(saveFile.toPath(), "local save".getBytes());
		assertTrue(cloud.load());
		assertArrayEquals("local save".getBytes(), cloud.saveData);
	}

	@Test
	public void withoutALocalSaveTheSnapshotIsFetchedUnlessItIsTooShort() throws Exception
	{
		// Eight bytes count as too short: load returns false, and after settle dataLoaded stays
		// false and no file is written.
		commit(open().getSnapshot(), "12345678");
		assertFalse(cloud.load());
		settle();
		assertFalse(cloud.dataLoaded);
		assertFalse(saveFile.exists());

		// Twelve bytes pass: start's load fetches them, dataLoaded turns true after settle, and
		// the next load reads them from the local file.
		commit(open().getSnapshot(), "cloud save 9");
		cloud.start();
		settle();
		assertTrue(cloud.dataLoaded);
		assertTrue(cloud.load());
		assertArrayEquals("cloud save 9".getBytes(), cloud.saveData);
	}

	@Test
	public void aConflictResolvesToTheNewerSnapshot() throws Exception
	{
		// Both handles are opened before either commit, so the second commit conflicts; the short
		// sleep keeps their modification times apart, making one clearly newer.
		Snapshot first = open().getSnapshot();
		Snapshot second = open().getSnapshot();
		commit(first, "older save");
		Thread.sleep(5);
		commit(second, "newer save");
		assertEquals(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, open().getStatus().getStatusCode());
		// load resolves the conflict, writes the newer contents to the local file and leaves the
		// snapshot opening without a conflict.
		cloud.load();
		settle();
		assertArrayEquals("newer save".getBytes(), Files.readAllBytes(saveFile.toPath()));
		assertEquals(GamesStatusCodes.STATUS_OK, open().getStatus().getStatusCode());
	}

	@Test
	public void theBackupAgentKeepsTheSaveUnderItsKey() throws Exception
	{
		// Robolectric leaves FileBackupHelper's file copy native, so no bytes move here; the
		// dispatcher still has to back up through the helper registered under the key, and find it
		// again for the restored entity (else it complains).
		AppBackupAgentHelper agent = Robolectric.setupBackupAgent(AppBackupAgentHelper.class);
		ParcelFileDescriptor state = ParcelFileDescriptor.open(new File(activity.getCacheDir(), "state"), ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
		agent.onBackup(null, BackupDataOutputFactory.newInstance(), state);
		// The entity key is the helper name, a colon and the file name, so the restore is routed
		// to the helper registered as GAMESAVE.
		agent.onRestore(BackupDataInputBuilder.newBuilder().addEntity(BackupDataEntity.create("GAMESAVE:GAME.SAV", "restored")).build(), 1, state);
		assertEquals(1, ShadowLog.getLogsForTag("BackupHelperDispatcher").size());
		assertEquals("handling new helper 'GAMESAVE'", ShadowLog.getLogsForTag("BackupHelperDispatcher").get(0).msg);
	}
}
