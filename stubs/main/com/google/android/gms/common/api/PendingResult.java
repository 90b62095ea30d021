// Stand-in for Google Play services (not served here): a finished call's result, handed to a
// callback on the main thread, or to await off it.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R>
{
	private final R result;

	public PendingResult(R result)
	{
		this.result = result;
	}

	public R await()
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			throw new IllegalStateException("await must not be called on the UI thread");
		}
		return result;
	}

	public void setResultCallback(ResultCallback<R> callback)
	{
		new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
	}
}
