/*
 * Abstract save store that also listens to the activity lifecycle. The engine fills the public
 * fields before calling save, and start only calls load and ignores whether a save was found.
 */
package com.dorrovo.v3x;

import android.app.Application;

import java.io.IOException;

/**
 * Keeps the game save: the engine sets saveData, description and playedSeconds and calls save();
 * load() fills saveData, or sets dataLoaded once a save arrives later.
 */
public abstract class GameSaveHandler implements Application.ActivityLifecycleCallbacks
{
	public byte[] saveData;
	public String description;
	public int playedSeconds;
	public boolean dataLoaded;

	public abstract void save() throws IOException;

	public abstract boolean load();

	/**
	 * Loads the save when the game starts.
	 */
	public void start()
	{
		load();
	}
}
