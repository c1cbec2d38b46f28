/*
 * Stand-in for Google Analytics v3's Fields, which no registry serves here: the field names the
 * app sets on its Tracker.
 */
package com.google.analytics.tracking.android;

public class Fields {

	public static final String SCREEN_NAME = "screenName";

	private Fields() {
	}
}
