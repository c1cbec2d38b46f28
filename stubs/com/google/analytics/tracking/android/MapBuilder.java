/*
 * Stand-in for Google Analytics v3's MapBuilder, which no registry serves here: builds the
 * parameter map of a hit for the in-memory Tracker.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private static final String HIT_TYPE = "hitType";

	private final Map<String, String> params = new HashMap<String, String>();

	private MapBuilder(String hitType) {
		params.put(HIT_TYPE, hitType);
	}

	public static MapBuilder createAppView() {
		return new MapBuilder("appview");
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(params);
	}
}
