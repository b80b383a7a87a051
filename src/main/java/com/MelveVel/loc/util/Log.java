/*
 * Forwards info messages unchanged to Android's log.
 */
package com.MelveVel.loc.util;

public class Log
{
	public static void i(String tag, String message)
	{
		android.util.Log.i(tag, message);
	}
}
