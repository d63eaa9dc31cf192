/*
 * Forwards tag, message and optional throwable unchanged to android.util.Log at warn, debug, error
 * and info level. Debug is offered only in a form that takes a throwable.
 */
package com.sydero.affmlight.util;

import android.util.Log;

/**
 * Util class for logging in different severity levels.
 */
public class Logger {

	// Verbose logging is disabled
	public static void verbose(String tag, String msg) {
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void warn(String tag, String msg, Throwable throwable) {
		Log.w(tag, msg, throwable);
	}

	public static void debug(String tag, String msg, Throwable throwable) {
		Log.d(tag, msg, throwable);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable throwable) {
		Log.e(tag, msg, throwable);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}
}
