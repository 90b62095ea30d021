/*
 * Renderer base that only counts frames. beginFrame increments frameCount and always allows the
 * draw, and both surface callbacks are empty, which leaves all GL work to subclasses and the
 * engine.
 */
package com.dorrovo.v3x;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer base: counts the frames drawn; the engine does the GL work itself.
 */
public abstract class BaseRenderer implements GLSurfaceView.Renderer
{
	protected int frameCount;

	/**
	 * Counts the frame; returns whether it is to be drawn.
	 */
	public boolean beginFrame(GL10 gl)
	{
		frameCount++;
		return true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
	}
}
