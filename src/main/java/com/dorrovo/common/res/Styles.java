/*
 * Copies one dialog style id from the lite app's R class.
 */
package com.dorrovo.common.res;

import com.dorrovo.ironfist.lite.R;

/**
 * Ids of the app's styles that the engine layer uses.
 */
public final class Styles
{
	public static final int AppCompatAlertDialogStyle = R.style.AppCompatAlertDialogStyle;
}
