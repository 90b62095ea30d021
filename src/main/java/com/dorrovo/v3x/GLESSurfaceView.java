/*
 * Abstract GLSurfaceView that registers each new instance as the static current surface, which
 * AppActivity's pause and resume use. The constructor asks for an 8-bit RGB config with alpha only
 * when translucent, then installs the subclass's renderer. After the GL thread is paused or
 * resumed, the Callback is told.
 */
package com.dorrovo.v3x;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The GL surface the engine draws on. The newest one is current; pausing and resuming it is
 * reported to its Callback.
 */
public abstract class GLESSurfaceView extends GLSurfaceView
{
	public interface Callback
	{
		void onSurfacePause();

		void onSurfaceResume();

		void drawFrame(int frame);
	}

	public static GLESSurfaceView current;

	public boolean compatibilityMode;

	private Callback callback;

	public GLESSurfaceView(Callback callback, Context context, boolean translucent, int depth, int stencil, boolean compatibilityMode)
	{
		super(context);
		current = this;
		this.callback = callback;
		this.compatibilityMode = compatibilityMode;
		// Example: translucent false, depth 16 and stencil 0 ask for 8-8-8-0 colour with a 16-bit
		// depth buffer and no stencil.
		setEGLConfigChooser(8, 8, 8, translucent ? 8 : 0, depth, stencil);
		// GLSurfaceView requires the config chooser before setRenderer. onCreateRenderer runs
		// inside this constructor, before the subclass's own fields are initialised.
		setRenderer(onCreateRenderer());
	}

	public abstract GLSurfaceView.Renderer onCreateRenderer();

	public abstract int getAppNotification();

	@Override
	public void onPause()
	{
		super.onPause();
		callback.onSurfacePause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		callback.onSurfaceResume();
	}
}
