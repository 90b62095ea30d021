/*
 * Holds the Google-backed services in fields that a subclass fills before calling onCreate.
 * onCreate copies gameApi into the inherited gameAPI before the base onCreate runs startApp. The
 * purchase, tracking and cloud fields are only held here.
 */
package com.dorrovo.v3x.google;

import android.os.Bundle;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.GameSaveHandler;
import com.dorrovo.v3x.game.GameAPI;
import com.dorrovo.v3x.iab.PurchaseAPI;
import com.dorrovo.v3x.tracking.ActivityTracker;

/**
 * Activity on Google's services. The subclass creates the services before calling onCreate.
 */
public abstract class GoogleAppActivity extends AppActivity
{
	protected PurchaseAPI purchaseApi;
	protected ActivityTracker activityTracker;
	protected GameAPI gameApi;
	protected GameSaveHandler cloudApi;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// AppActivity.onCreate starts the app, and GameAPI reaches the backend through gameAPI.
		gameAPI = gameApi;
		super.onCreate(savedInstanceState);
	}
}
