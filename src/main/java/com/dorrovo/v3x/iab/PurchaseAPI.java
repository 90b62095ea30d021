/*
 * Abstract store backend that also listens to the activity lifecycle with empty callbacks.
 * parseJson reads a whole asset as one UTF-8 string and parses it as a JSON array. A subclass's
 * init takes that array as the feature list and reports each owned product by its index in the
 * list.
 */
package com.dorrovo.v3x.iab;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dorrovo.v3x.Logger;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Base for a store backend: checks the licence and reports the app's features (in-app products)
 * that the player owns.
 */
public abstract class PurchaseAPI implements Application.ActivityLifecycleCallbacks
{
	/**
	 * Reads the app's features, a JSON array of product ids, from the asset; none when it cannot
	 * be read.
	 */
	public static JSONArray parseJson(Context context, String asset)
	{
		try
		{
			InputStream input = context.getAssets().open(asset);
			try
			{
				// The \A delimiter matches only at the start of input, so next() returns the whole
				// stream as one token; an empty asset makes next() throw, which lands in the catch
				// and yields an empty array.
				return new JSONArray(new Scanner(input, "UTF-8").useDelimiter("\\A").next());
			}
			finally
			{
				input.close();
			}
		}
		catch (Exception e)
		{
			Logger.e("PurchaseAPI", "parseJson " + asset + ": " + e);
			return new JSONArray();
		}
	}

	/**
	 * Checks the licence with the app's key and reports each owned feature, by its index in
	 * features, to the listener.
	 */
	public abstract void init(PurchaseListener listener, JSONArray features, String key);

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {}

	@Override
	public void onActivityStarted(Activity activity) {}

	@Override
	public void onActivityResumed(Activity activity) {}

	@Override
	public void onActivityPaused(Activity activity) {}

	@Override
	public void onActivityStopped(Activity activity) {}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

	@Override
	public void onActivityDestroyed(Activity activity) {}
}
