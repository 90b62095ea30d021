// Stand-in for Google Play services (not served here): loads an image through the content
// resolver and hands it (or null when it cannot be read) to the listener on the main thread.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

public class ImageManager
{
	public interface OnImageLoadedListener
	{
		void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
	}

	private final Context context;

	private ImageManager(Context context)
	{
		this.context = context;
	}

	public static ImageManager create(Context context)
	{
		return new ImageManager(context);
	}

	public void loadImage(OnImageLoadedListener listener, Uri uri)
	{
		Drawable drawable = null;
		// The image is read on the calling thread, unlike Play services, which loads it in the
		// background.
		try (InputStream input = context.getContentResolver().openInputStream(uri))
		{
			drawable = Drawable.createFromStream(input, uri.toString());
		}
		catch (Exception e)
		{
			// no image
		}
		final Drawable image = drawable;
		new Handler(Looper.getMainLooper()).post(() -> listener.onImageLoaded(uri, image, true));
	}
}
