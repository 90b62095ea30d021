// Stand-in for Google Play services (not served here): a client that connects when Play services
// are present and the device has a Google account, whose player it then signs in. Callbacks run on
// the main thread.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder
	{
		private final GoogleApiClient client;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener)
		{
			client = new GoogleApiClient(context);
			client.registerConnectionCallbacks(callbacks);
			client.registerConnectionFailedListener(listener);
		}

		public Builder addApi(Api api)
		{
			// The API is ignored, unlike Play services, which adds it to what the client connects.
			return this;
		}

		public GoogleApiClient build()
		{
			return client;
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
	private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
	private boolean connecting;
	private Account account;

	GoogleApiClient(Context context)
	{
		this.context = context;
	}

	public void registerConnectionCallbacks(ConnectionCallbacks callback)
	{
		// A callback registered twice is called twice here, unlike Play services, which skips a
		// duplicate registration.
		callbacks.add(callback);
	}

	public void registerConnectionFailedListener(OnConnectionFailedListener listener)
	{
		failedListeners.add(listener);
	}

	public void connect()
	{
		// Each call posts a fresh attempt even when connected or connecting, unlike Play services,
		// where connect then does nothing.
		connecting = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			connecting = false;
			int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
			Account[] accounts = AccountManager.get(context).getAccountsByType(GoogleApiAvailability.ACCOUNT_TYPE);
			if (status == ConnectionResult.SUCCESS && accounts.length == 0)
			{
				status = ConnectionResult.SIGN_IN_REQUIRED;
			}
			if (status != ConnectionResult.SUCCESS)
			{
				for (OnConnectionFailedListener listener : new ArrayList<>(failedListeners))
				{
					listener.onConnectionFailed(new ConnectionResult(status));
				}
				return;
			}
			account = accounts[0];
			for (ConnectionCallbacks callback : new ArrayList<>(callbacks))
			{
				callback.onConnected(null);
			}
		});
	}

	public void disconnect()
	{
		account = null;
	}

	public boolean isConnected()
	{
		return account != null;
	}

	public boolean isConnecting()
	{
		return connecting;
	}

	/**
	 * The signed-in Google account.
	 */
	public Account getAccount()
	{
		if (account == null)
		{
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return account;
	}
}
