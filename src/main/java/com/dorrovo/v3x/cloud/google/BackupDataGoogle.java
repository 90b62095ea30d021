/*
 * Keeps the game save in a private file and mirrors it to two places: Android's backup service, by
 * flagging the data as changed, and a Play Games snapshot of the same name. save writes the file
 * and then starts an asynchronous open, resolve and commit chain. load reads the file, and when
 * opening it throws, it starts an asynchronous snapshot download that rewrites the file. Every
 * file access in this class holds syncLock, the same lock the backup agent takes. The activity
 * lifecycle callbacks toggle the connected flag that getApiClient checks before any snapshot call.
 */
package com.dorrovo.v3x.cloud.google;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.GameSaveHandler;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.game.google.GooglePlayGamesApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BackupDataGoogle extends GameSaveHandler {

	/**
	 * Lock shared with AppBackupAgentHelper. It is public and static because the backup agent is a
	 * separate object, created by the system, that must wait on the same monitor.
	 */
	public static final Object[] syncLock = new Object[0];

    // General settings for conflict resolution code:
    static int maxConflictRetries = 4;

	/**
	 * Nothing in this class sets it to false. While it is true, readSaveFile and writeSaveFile use
	 * the private GAME.SAV file and ignore their path argument.
	 */
	boolean useInternalStorage = true;
	
	private Context context;
	BackupManager backupManager;
	
	// Play Games API, set only when Google Play services are available.
    private GooglePlayGamesApi playGamesApi;
    /**
     * Set by the constructor only when Play services are available, then toggled by
     * onActivityStarted and onActivityStopped. getApiClient returns null while it is false, so
     * snapshot work is skipped while the activity is stopped.
     */
    boolean connected;
    
	/**
	 * playGamesApi is assigned only here. When Play services report anything other than SUCCESS it
	 * stays null, getApiClient returns null for the life of the object, and saving and loading use
	 * the local file alone.
	 */
	public BackupDataGoogle(Context context, GooglePlayGamesApi googlePlayGamesApi)
	{
		this.context = context;
		
		this.description = "";
		
		backupManager = new BackupManager(context);
		
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
		{
			this.playGamesApi = googlePlayGamesApi;
			connected = true;
		}
	}
	
	Context getContext()
	{
		return this.context;
	}
	
	/**
	 * Returns the client only when every check passes: the activity is started, the helper is
	 * signed in and not mid-connection, and the client reports connected. Callers treat null as
	 * "skip the snapshot". The checks are re-run on each call, so the answer can change between
	 * two calls in the same method.
	 */
	private GoogleApiClient getApiClient() {
		
		if (connected && playGamesApi != null && playGamesApi.gameHelper != null) {
			if (playGamesApi.gameHelper.isSignedIn() && !playGamesApi.gameHelper.isConnecting()) {
				if (playGamesApi.gameHelper.getApiClient() != null && playGamesApi.gameHelper.getApiClient().isConnected()) {
					return playGamesApi.gameHelper.getApiClient();
				}
			}		
		}
		
		return null;
	}

	@Override
	public void save() throws IOException {
		// A null or empty saveData returns without touching the file, so an empty save never
		// replaces a stored one.
		if (saveData != null && saveData.length > 0) {
			
			synchronized (BackupDataGoogle.syncLock) {
				FileOutputStream fos = context.openFileOutput("GAME.SAV", Context.MODE_PRIVATE);
				if (fos != null) {
					try {
						fos.write(saveData);
					} finally {
						fos.close();
					}
	
					// This only marks the data as dirty. The system later calls
					// AppBackupAgentHelper.onBackup, which then waits on the same lock.
					backupManager.dataChanged();
				}
				
				// Returns at once, because the open and commit run on AsyncTask threads, and
				// commitSnapshot rereads GAME.SAV rather than using saveData. playedSeconds *
				// 1000L is long arithmetic, so 90 seconds becomes 90000 ms without int overflow on
				// large totals.
				writeToSnapshot("GAME.SAV", description, this.playedSeconds * 1000L);
			}
		}
	}

	/**
	 * Returns true only after reading a local file of channel size into saveData. When opening the
	 * file throws IOException, it starts loadFromSnapshot and still returns false. That download
	 * finishes later and, if it finds more than 8 bytes, writes GAME.SAV and sets dataLoaded.
	 */
	@Override
	public boolean load() {
		
		synchronized (BackupDataGoogle.syncLock) {
			try {
				FileInputStream fis = context.openFileInput("GAME.SAV");
				if (fis != null) {
		            int length = (int) fis.getChannel().size();
		            Logger.i("BackupDataGoogleImpl", "Found local save " + length + " bytes");
		            
					saveData = new byte[length];
					fis.read(saveData);
					fis.close();
		
					return true;
				}
				
				loadFromSnapshot("GAME.SAV");
			} catch (IOException e) {
				
				Logger.i("BackupDataGoogleImpl", "No local save. Trying snapshot...");
				
				loadFromSnapshot("GAME.SAV");
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	/**
	 * Blocks on await, so it must run off the main thread; both callers invoke it from
	 * doInBackground. docConflictCount is the number of resolve attempts already made. The
	 * conflict branch recurses on each resolveConflict result until a non-conflict status comes
	 * back. Returns null when the client is gone, when retries run out, or for any status other
	 * than OK or contents-unavailable.
	 */
	Snapshot resolveSnapshot(final Snapshots.OpenSnapshotResult result, final int docConflictCount) {
        int retryCount = docConflictCount + 1;
        
        int statusCode = result.getStatus().getStatusCode();
        Logger.i("BackupDataGoogleImpl", "processSnapshotOpenResult statusCode: " + statusCode);

        Snapshot returnedSnapshot = null;
        
        switch (statusCode) {
            case GamesStatusCodes.STATUS_OK:
            	returnedSnapshot = result.getSnapshot();
                break;
            case GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE:
                // The snapshot contents are unavailable; the snapshot object is still returned.
            	returnedSnapshot = result.getSnapshot();
                break;
            case GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT:
                // The snapshot data is in conflict, so try to resolve the conflict. Because there
                // is no local conflicting copy, pick the snapshot with the most recent
                // modification timestamp.
                Snapshot snapshot = result.getSnapshot();
                Snapshot conflictSnapshot = result.getConflictingSnapshot();
                Snapshot resolvedSnapshot = snapshot;

                // Ties keep the snapshot from the primary result; the conflicting copy wins only
                // when it is strictly newer.
                if (resolvedSnapshot.getMetadata().getLastModifiedTimestamp() <
                        conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
                    resolvedSnapshot = conflictSnapshot;
                }

                if (getApiClient() == null) {
                	return null;
                }
                
                // Resolve between conflicts by selecting the newest of the conflicting snapshots.
                Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots
                        .resolveConflict(getApiClient(), result.getConflictId(), resolvedSnapshot).await();

                // Traced from an initial call with 0: attempts run with retryCount 1, 2 and 3 and
                // recurse each time. The next attempt has retryCount 4, which is not below 4, so
                // it gives up after four resolveConflict calls.
                if (retryCount < maxConflictRetries) {
                    // Recursively attempt again
                    return resolveSnapshot(resolveResult, retryCount);
                } else {
                    // Failed, log error and show Toast to the user
                	Logger.e("BackupDataGoogleImpl", "Could not resolve snapshot conflicts");
                	// This runs on a worker thread, so the Toast is posted to the main looper,
                	// which Toast needs in order to show.
                	new Handler(Looper.getMainLooper()).post(new Runnable() {
                		@Override public void run() { Toast.makeText(getContext(), "Could not resolve snapshot conflicts", Toast.LENGTH_LONG).show(); }
                	});
                }
            // After giving up, the conflict case reaches here with returnedSnapshot still null, so
            // the caller receives null.
            default:
                // Other status codes yield no snapshot.
                break;
        }

        return returnedSnapshot;
    }

	/**
	 * Reads GAME.SAV under the lock, copies it into the snapshot's contents and returns the
	 * pending commitAndClose for the caller to await. Returns null when the client is unavailable
	 * or when reading or copying throws. description and playedTime go only into the metadata
	 * change.
	 */
	private PendingResult<Snapshots.CommitSnapshotResult> commitSnapshot(Snapshot snapshot, String path, final String description, final long playedTime)
	{
		if (getApiClient() != null) {
			try {
				byte[] content;
				synchronized (BackupDataGoogle.syncLock) {
					content = readSaveFile(path);
				}
				
				Logger.i("BackupDataGoogleImpl", "commitSnapshot content of " + path + " " + content.length);
				
				snapshot.getSnapshotContents().writeBytes(content);
			} catch (Throwable e) {
				
				Logger.i("BackupDataGoogleImpl", "commitSnapshot: Load failed: " + e);
				
				// at this point, assume failure
				return null;
			}
			
			Logger.i("BackupDataGoogleImpl", "commitSnapshot setDescription: " + description);
			Logger.i("BackupDataGoogleImpl", "commitSnapshot setPlayedTimeMillis: " + playedTime);
			
			SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
			        .setDescription(description)
			        .setPlayedTimeMillis(playedTime)
			        .build();
			
			// Commit the operation
			return Games.Snapshots.commitAndClose(getApiClient(), snapshot, metadataChange);
		}

		return null;
	}

    /**
     * Opens the private GAME.SAV, or path under the game data directory when useInternalStorage is
     * false. It reads the file into a new array sized from the channel. The array is stored in
     * saveData as well as returned, so a commit leaves the in-memory save matching the file.
     */
    private byte[] readSaveFile(String path) throws IOException{
		FileInputStream input = null;

		if (useInternalStorage) {
			input = this.context.openFileInput("GAME.SAV");
		} else {
			String gamedataPath = AppActivity.storage.getGameDataPath(null, false);
			
			if (gamedataPath != null) {
	            File file = new File(gamedataPath, path);
	            input = new FileInputStream(file.getAbsolutePath());
			}
		}

        saveData = new byte[(int) input.getChannel().size()];

		if (input != null) {
	        input.read(saveData);
	        input.close();
		}
        
        return saveData;
    }

	/**
	 * Counterpart of readSaveFile: it replaces the chosen file's contents in one write and closes
	 * the stream even when the write throws. With external storage selected and no game data
	 * directory, nothing is written.
	 */
	private void writeSaveFile(byte[] data, String path) throws IOException {
    	FileOutputStream output = null;

		if (useInternalStorage) {
			output = this.context.openFileOutput("GAME.SAV", Context.MODE_PRIVATE);
		} else {
			String gamedataPath = AppActivity.storage.getGameDataPath(null, false);
			
	    	if (gamedataPath != null) {
	            File file = new File(gamedataPath, path);
	            output = new FileOutputStream(file.getAbsolutePath());
			}
		}

		if (output != null) {
			try {
		        output.write(data);        
			} finally {
		        output.close();
			}
		}
    }
    
    /**
     * Second stage of an upload: called on the main thread from writeToSnapshot's onPostExecute.
     * It starts another AsyncTask whose background step resolves conflicts and awaits the commit,
     * both of which block. onPostExecute only logs the outcome. A null result covers an unresolved
     * snapshot, a missing client or a thrown exception alike.
     */
    public void writeSnapshot(final Snapshots.OpenSnapshotResult snapshotResult, final String path, final String description, final long playedTime)
    {
    	// Write the new game state as a snapshot...
    	new AsyncTask<Void, Void, Snapshots.CommitSnapshotResult>() {
		    @Override public Snapshots.CommitSnapshotResult doInBackground(Void... params) { return commitInBackground(params); }
		    @Override protected void onPostExecute(Snapshots.CommitSnapshotResult result) { onCommitted(result); }
		
		    protected Snapshots.CommitSnapshotResult commitInBackground(Void... params) {
		        try {
		        	Snapshot snapshot = resolveSnapshot(snapshotResult, 0);
					PendingResult<Snapshots.CommitSnapshotResult> pendingResult = commitSnapshot(snapshot, path, description, playedTime);
					if (pendingResult != null) {
						return pendingResult.await();
					}
		        } catch (Throwable e) {
				    Logger.i("BackupDataGoogleImpl", "writeSnapshot: commit failed: " + e);
				}		        
		        return null;
		    }
		
		    protected void onCommitted(Snapshots.CommitSnapshotResult commitSnapshotResult) {
		    	// Check the result of the commit
		    	if (commitSnapshotResult == null 
		    			|| !commitSnapshotResult.getStatus().isSuccess()) {
		    		// save failed
				    Logger.i("BackupDataGoogleImpl", "writeSnapshot: Save failed: " + path);
		
		        } else {
		    	    // save succeeded
					Logger.i("BackupDataGoogleImpl", "writeSnapshot: save completed " +  path);
		        }            		
		    }
		}.execute();
    }
    
    /**
     * First stage of an upload: opens the named snapshot on a worker thread with create set to
     * true, so a missing snapshot is created. It then hands the result to writeSnapshot on the
     * main thread. Any failure, including no client, yields null, and the upload stops without a
     * log line.
     */
    public void writeToSnapshot(final String path, final String description, final long playedTime)
    {
        try {
            new AsyncTask<Void, Void, Snapshots.OpenSnapshotResult>() {
    		    @Override public Snapshots.OpenSnapshotResult doInBackground(Void... params) { return openInBackground(params); }
    		    @Override protected void onPostExecute(Snapshots.OpenSnapshotResult result) { onOpened(result); }

    		    protected Snapshots.OpenSnapshotResult openInBackground(Void... params) {
    		        try {
    		        	if (getApiClient() != null) {
    		        		return Games.Snapshots.open(getApiClient(), path, true).await();
    		        	}
    		        	// Thrown only to reach the shared null return below; the empty catch
    		        	// discards it.
    		        	throw new RuntimeException("Not available");
    		        } catch (Throwable ex) {
    		        }
    		        
    		        return null;
    		    }

    		    protected void onOpened(Snapshots.OpenSnapshotResult snapshotResult) {
    		    	if (snapshotResult != null) {		    		
    		    		writeSnapshot(snapshotResult, path, description, playedTime);
    		    	}
    		    }
    		}.execute();
        } catch (Throwable e) {
        	e.printStackTrace();
        }
    }

    /**
     * Checks the client before starting the task and again inside it, since the client can
     * disconnect in between. Because the open passes create set to true, a missing snapshot is
     * created, and its contents reach GAME.SAV only after conflicts are resolved.
     */
    public void loadFromSnapshot(final String path) {
    	if (getApiClient() == null) {
    		Logger.i("BackupDataGoogleImpl", "loadFromSnapshot: not connected");
    		return;
    	}
    	
        Logger.i("BackupDataGoogleImpl", "loadFromSnapshot " + path);
        
        try {
			new AsyncTask<Void, Void, Snapshots.OpenSnapshotResult>() {
	            // Resolving a conflict blocks, so the opened snapshot is resolved and read here, off the main thread.
	            @Override public Snapshots.OpenSnapshotResult doInBackground(Void... params) { Snapshots.OpenSnapshotResult result = openInBackground(params); onLoaded(result); return result; }
	
	            protected Snapshots.OpenSnapshotResult openInBackground(Void... params) {
	                try {
	                	if (getApiClient() != null) {
	                		return Games.Snapshots.open(getApiClient(), path, true).await();
	                	}
	                	
	                	throw new RuntimeException("Not available");
	                	
	                } catch (Throwable e) {
	    			    Logger.i("BackupDataGoogleImpl", "loadFromSnapshot: Games.Snapshots.open failed : " + e);
	                }
			        return null;
			    }
	
			    // Runs on the worker thread, not in onPostExecute. Both status branches go through
			    // resolveSnapshot, so conflict and contents-unavailable results are handled
			    // whether or not the status counts as success. Any status that resolveSnapshot
			    // does not handle gives null, and nothing is written.
			    protected void onLoaded(Snapshots.OpenSnapshotResult snapshotResult) {
			    	if (snapshotResult == null) {
			    		Logger.i("BackupDataGoogleImpl", "loadFromSnapshot: no result");
			    	} else {
				    	try {
					    	Snapshot snapshot = null;
			                if (snapshotResult.getStatus().isSuccess()) {
			                    // Snapshot succesfully opened
			                    Logger.i("BackupDataGoogleImpl", "loadFromSnapshot succeeded");
			                    snapshot = resolveSnapshot(snapshotResult, 0);
			                } else {
			                    // An error occurred.
			                    Logger.w("BackupDataGoogleImpl", "loadFromSnapshot failed");
			                    snapshot = resolveSnapshot(snapshotResult, 0);
			                }
					    	
			    	        if (snapshot != null) {
			    	        	try {
			    			    	Logger.i("BackupDataGoogleImpl", "loadFromSnapshot: unarchive " + path + " "  + snapshot.getMetadata().getDescription() );
			    			    	
			    			    	byte[] data = snapshot.getSnapshotContents().readFully();
			    			    	Logger.i("BackupDataGoogleImpl", "loadFromSnapshot: size " + data.length);

			    			    	// Only store contents larger than 8 bytes.
			    			    	if (data.length > 8) {
			    			    		// Contents of 8 bytes or fewer are ignored; for example, a
			    			    		// freshly created snapshot with 0 bytes leaves GAME.SAV
			    			    		// untouched. 9 bytes or more replace the file under the
			    			    		// lock.
			    			    		synchronized (BackupDataGoogle.syncLock) {
			    			    			writeSaveFile(data, path);
			    			    		}
	
			    			    		// Set only after the file is written. load has already
			    			    		// returned false by then, so this flag, not load's return
			    			    		// value, reports the restore.
			    			    		dataLoaded = true;
			    			    	}
			    	        	} catch (Throwable e) {
			    	    			Logger.i("BackupDataGoogleImpl", "loadFromSnapshot: Exception occurred " + e);
			    	        	}
			    	        }
				    	} catch (Throwable e) {
			    			Logger.i("BackupDataGoogleImpl", "loadFromSnapshot: load failed : " + e);
					    }
			    	}
			    }
			}.execute();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/***************************************************************************************************
	 *
	 *	ActivityLifecycleCallbacks
	 *
	 **************************************************************************************************/
	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Marks the backup data as dirty on every pause, so a backup is requested even when save
		// was not called.
		backupManager.dataChanged();
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// Together with onActivityStopped this gates getApiClient, so snapshot calls are attempted
		// only between start and stop. It is set even when Play services were unavailable;
		// getApiClient still returns null then because playGamesApi stays null.
		connected = true;				
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// Any AsyncTask already past its client check keeps running; only later getApiClient calls
		// see the change.
		connected = false;		
	}
}
