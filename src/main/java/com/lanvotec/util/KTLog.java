package com.lanvotec.util;

import android.util.Log;

/**
 * android.util.Log behind one switch: while logging is off nothing is written.
 */
public class KTLog {

	private static boolean logOn = true;

	public static boolean isLogOn() {
		return logOn;
	}

	public static void v(String tag, String msg) {
		if (logOn) Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (logOn) Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable t) {
		if (logOn) Log.d(tag, String.valueOf(msg), t);
	}

	public static void e(String tag, String msg) {
		if (logOn) Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable t) {
		if (logOn) Log.e(tag, String.valueOf(msg), t);
	}
}
