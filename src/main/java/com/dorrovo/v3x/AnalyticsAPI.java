/*
 * Base of analytics providers; holds only the default mode, zero.
 */
package com.dorrovo.v3x;

public abstract class AnalyticsAPI
{
	public static final int DEFAULT_MODE = 0;
}
