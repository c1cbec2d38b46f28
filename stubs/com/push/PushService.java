// Stand-in for the push service, which can't be had here: no real push; it hands out a registration id made on this device.
package com.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushService {

	private static final String PREFERENCES_NAME = "com.push";
	private static final String KEY_REGISTRATION_ID = "registration id";

	/**
	 * Returns this device's registration id, made once and kept, so it stays the same.
	 */
	public static String register(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String registrationId = preferences.getString(KEY_REGISTRATION_ID, null);
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
		}
		return registrationId;
	}
}
