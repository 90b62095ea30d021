/*
 * Starts content downloads through the game API and ends them when the activity's image callback
 * arrives. Each task waits in a static table, keyed by the parsed Uri, until onImageLoaded removes
 * it and fills in PNG bytes with 200, or 404 when no bitmap came.
 */
package com.dorrovo.v3x;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.Hashtable;

/**
 * Content downloads: the game API loads the content, and each task is kept until it comes back.
 */
public class URLRequest
{
	public static class Task
	{
		public int statusCode;
		public byte[] data;
	}

	/**
	 * Keyed by Uri, so a second request for the same URL replaces the first task in the table, and
	 * only the second is completed.
	 */
	static Hashtable<Uri, Task> pending = new Hashtable<Uri, Task>();

	public static Task downloadContentFile(int slot, String url)
	{
		Task task = new Task();
		Uri uri = Uri.parse(url);
		// Stored before the game API is called, so a callback that arrives during that call still
		// finds the task.
		pending.put(uri, task);
		AppActivity.instance.gameAPI.downloadContentFile(task, slot, uri);
		if (task.statusCode != 0)
		{
			// It ended at once (it failed), so no image will come for it.
			pending.remove(uri);
		}
		return task;
	}

	/**
	 * Ends the task with the image as PNG (200), or 404 when no image came.
	 */
	static void onImageLoaded(Uri uri, Drawable drawable)
	{
		Task task = pending.remove(uri);
		if (task != null)
		{
			if (drawable instanceof BitmapDrawable)
			{
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
				task.data = png.toByteArray();
				task.statusCode = HttpURLConnection.HTTP_OK;
			}
			else
			{
				task.statusCode = HttpURLConnection.HTTP_NOT_FOUND;
			}
		}
	}
}
