/*
 * Registers the private GAME.SAV file with Android's file backup under the key GAMESAVE. Each
 * backup and restore pass runs while holding BackupDataGoogle.syncLock, so these passes do not
 * overlap the game's own reads and writes of that file.
 */
package com.dorrovo.v3x.cloud.google;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class AppBackupAgentHelper extends BackupAgentHelper {

	@Override
	public void onCreate() {
		FileBackupHelper gamehelper = new FileBackupHelper(this, "GAME.SAV");
		addHelper("GAMESAVE", gamehelper);
		
	}
	
	@Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
		
		// Waiting on the shared lock means a backup cannot copy a half-written file, and a restore
		// cannot overwrite the file while a save is still writing it.
		synchronized (BackupDataGoogle.syncLock) {
			super.onBackup(oldState, data, newState);
		}
	}
	
	@Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
		
		synchronized (BackupDataGoogle.syncLock) {
			super.onRestore(data, appVersionCode, newState);
		}
	}
}
