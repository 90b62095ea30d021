// Stand-in for the native engine libIronfist, which is not here (with ShadowAppActivity): it
// answers rlxApplication's native calls and records them there.
package com.dorrovo.ironfist;

import static com.dorrovo.v3x.ShadowAppActivity.record;

import com.dorrovo.v3x.ShadowAppActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

@Implements(rlxApplication.class)
public class ShadowRlxApplication extends ShadowApplication
{
	/**
	 * Each native call here only leaves a record in ShadowAppActivity.calls; the orientation
	 * answer is whatever a run sets.
	 */
	@Implementation protected static int getRequestedOrientation() { return record(ShadowAppActivity.requestedOrientation, "getRequestedOrientation"); }
	@Implementation protected static void onSendTextValue(String textValue) { record(0, "onSendTextValue", textValue); }
	@Implementation protected static void onSurfaceChanged(int width, int height, int rotation) { record(0, "onSurfaceChanged", width, height, rotation); }
	@Implementation protected static void setSku(int sku) { record(0, "setSku", sku); }
}
