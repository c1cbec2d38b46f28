/*
 * Stand-in for Google Analytics v3's Log, which no registry serves here: writes the message to
 * the Android log.
 */
package com.google.analytics.tracking.android;

public class Log {

	private static final String TAG = "GoogleAnalytics";

	private Log() {
	}

	public static void e(String message) {
		android.util.Log.e(TAG, message);
	}
}
