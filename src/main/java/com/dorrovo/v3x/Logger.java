/*
 * Static logging facade: setLogLevel stores a threshold, and log prints only priorities at or
 * above it.
 */
package com.dorrovo.v3x;

import android.util.Log;

/**
 * Logs through android.util.Log, dropping what is below the level set (Log's levels).
 */
public class Logger
{
	/**
	 * Starts at VERBOSE, so every message prints until the level is changed.
	 */
	static int logLevel = Log.VERBOSE;

	public static void setLogLevel(int level)
	{
		logLevel = level;
	}

	static void log(int priority, String tag, String msg)
	{
		// Example: at level INFO (4) a VERBOSE (2) message is dropped, while WARN (5) is printed.
		if (priority >= logLevel)
		{
			Log.println(priority, tag, msg);
		}
	}

	public static void v(String tag, String msg)
	{
		log(Log.VERBOSE, tag, msg);
	}

	public static void i(String tag, String msg)
	{
		log(Log.INFO, tag, msg);
	}

	public static void w(String tag, String msg)
	{
		log(Log.WARN, tag, msg);
	}

	public static void e(String tag, String msg)
	{
		log(Log.ERROR, tag, msg);
	}
}
