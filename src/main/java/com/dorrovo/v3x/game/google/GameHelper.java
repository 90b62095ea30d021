/*
 * Wraps one GoogleApiClient. setup builds it with this helper as both the connection and the
 * failure callback, and connects at once when connectOnStart was set; every other method assumes
 * setup has run. The userInitiated flag is set only by beginUserInitiatedSignIn and cleared on
 * success, on sign-out and when a resolution starts. It decides whether a failure opens a
 * resolution or only reports onSignInFailed. The resolution's result comes back under RC_RESOLVE
 * and reconnects on RESULT_OK.
 */
package com.dorrovo.v3x.game.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorrovo.v3x.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs the player in to Play Games through a client built with Games.API; the client is signed
 * in while it is connected. A silent attempt only connects; an interactive one also resolves a
 * failure that has a resolution (such as a missing account), whose result comes back through
 * onActivityResult.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	public interface GameHelperListener
	{
		void onSignInSucceeded();

		void onSignInFailed();
	}

	static final int RC_RESOLVE = 9001;

	private Activity activity;
	private GoogleApiClient apiClient;
	private GameHelperListener listener;
	private boolean connectOnStart;
	private boolean userInitiated;

	/**
	 * The client flags ask for games and snapshots, which Games.API serves both.
	 */
	public GameHelper(Activity activity, int clientFlags)
	{
		this.activity = activity;
	}

	public void setConnectOnStart(boolean connectOnStart)
	{
		this.connectOnStart = connectOnStart;
	}

	public void setup(GameHelperListener listener)
	{
		this.listener = listener;
		// Because the helper is passed as both listener types, onConnected, onConnectionSuspended
		// and onConnectionFailed below are the client's own callbacks.
		apiClient = new GoogleApiClient.Builder(activity, this, this).addApi(Games.API).build();
		if (connectOnStart)
		{
			apiClient.connect();
		}
	}

	public GoogleApiClient getApiClient()
	{
		return apiClient;
	}

	public boolean isSignedIn()
	{
		return apiClient.isConnected();
	}

	public boolean isConnecting()
	{
		return apiClient.isConnecting();
	}

	public void onStart()
	{
		// Skipped while already connected or connecting, so repeated starts do not restart an
		// attempt in flight.
		if (!apiClient.isConnected() && !apiClient.isConnecting())
		{
			apiClient.connect();
		}
	}

	public void onStop()
	{
		apiClient.disconnect();
	}

	public void beginUserInitiatedSignIn()
	{
		userInitiated = true;
		if (apiClient.isConnected())
		{
			// Already connected: the listener hears success again at once, and onConnected clears
			// userInitiated.
			onConnected(null);
		}
		else
		{
			onStart();
		}
	}

	public void signOut()
	{
		userInitiated = false;
		apiClient.disconnect();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (requestCode == RC_RESOLVE)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				apiClient.connect();
			}
			else
			{
				listener.onSignInFailed();
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		userInitiated = false;
		listener.onSignInSucceeded();
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		// Reconnects at once; the listener is not told about the suspension.
		apiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		Logger.w("GameHelper", "sign in failed: " + result.getErrorCode());
		// Example: a silent start with no account on the device has a resolution, but
		// userInitiated is false, so only onSignInFailed fires; after beginUserInitiatedSignIn the
		// same result opens the add-account screen.
		if (userInitiated && result.hasResolution())
		{
			// Cleared first, so a second failure after the resolution only reports failure.
			userInitiated = false;
			result.startResolutionForResult(activity, RC_RESOLVE);
		}
		else
		{
			listener.onSignInFailed();
		}
	}
}
