/*
 * Stand-in for Google Analytics v3's EasyTracker, which no registry serves here: one shared
 * in-memory Tracker for the whole app.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {

	private static EasyTracker instance;

	private EasyTracker() {
	}

	/**
	 * The context goes unused here; the real EasyTracker reads its settings through it.
	 */
	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}
}
