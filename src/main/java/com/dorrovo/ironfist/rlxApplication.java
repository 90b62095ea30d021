/*
 * Holds a process-wide flag that gates native calls, loads the native library, and declares native
 * entry points for orientation, text, surface size and SKU.
 */
package com.dorrovo.ironfist;

import android.app.Application;

public class rlxApplication extends Application {
	
	static boolean valid = false;
	
	public static void LoadModule() {
		System.loadLibrary("Ironfist");
	}

	public static boolean isValid() {
		return valid;
	}
	
	public static void setValid() {
		valid = true;
	}
	
    public static native int  	getRequestedOrientation();
    public static native void 	onSendTextValue(String textValue);
    public static native void 	onSurfaceChanged(int width, int height, int rotation);
    public static native void 	setSku(int sku);
}
