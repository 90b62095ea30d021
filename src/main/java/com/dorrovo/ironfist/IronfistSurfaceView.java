/*
 * Supplies the GL surface view and renderer that drive the activity's frame loop. The view
 * registers AppActivity.instance as its callback, and the static renderer reaches the activity the
 * same way, so that instance must be an IronfistActivity before the view is built. Each frame goes
 * to drawFrame when beginFrame allows it, and surface creation and resizing are reported to native
 * code and restart frameCount.
 */
package com.dorrovo.ironfist;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.BaseRenderer;
import com.dorrovo.v3x.GLESSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class IronfistSurfaceView extends com.dorrovo.v3x.GLESSurfaceView
{
    @Override
    public GLSurfaceView.Renderer onCreateRenderer()
    {
        return createRenderer();
    }

    public IronfistSurfaceView(Context context)
    {
        // The current activity instance is cast to the callback type, which IronfistActivity
        // implements.
        super((GLESSurfaceView.Callback)AppActivity.instance, context, false, 16, 0, false);
    }

    @Override
    public int getAppNotification()
    {
        // Only a native result of 2 is passed through; any other value, for example 1, reports 0.
        return AppActivity.native_hasAppNotifications() != 2 ? 0 : 2;
    }

    public Renderer createRenderer()
    {
        return new Renderer();
    }

    private static class Renderer extends BaseRenderer
    {
        private IronfistActivity getActivity()
        {
            return (IronfistActivity)AppActivity.instance;
        }

        @Override
        public void onDrawFrame(GL10 gl)
        {
            // drawFrame is skipped for frames where beginFrame returns false.
            if (super.beginFrame(gl))
            {
                getActivity().drawFrame(frameCount);
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            getActivity().displayRotation = display.getRotation();
            // Below API 9 the stored rotation is forced to ROTATION_90 instead of the display's
            // value.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
            {
                getActivity().displayRotation = Surface.ROTATION_90;
            }
            super.onSurfaceChanged(gl, width, height);
            rlxApplication.onSurfaceChanged(width, height, getActivity().getWindowManager().getDefaultDisplay().getRotation());
            frameCount = 0;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            super.onSurfaceCreated(gl, config);
            // The mask keeps only the size class, so a large screen gives 3, and with
            // compatibility mode on the value passed below becomes 0x20301.
            int screenlayout = getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            // Screen size class in bits 8-11, fixed 0x20000 flag, surface mode in bit 0
            AppActivity.native_onSurfaceCreated(screenlayout << 8 | 0x20000 | (GLESSurfaceView.current.compatibilityMode ? 1 : 0));
            // Marking valid here lets the activity begin forwarding lifecycle and key events to
            // native code.
            rlxApplication.setValid();
            frameCount = 0;
        }
    }
}
