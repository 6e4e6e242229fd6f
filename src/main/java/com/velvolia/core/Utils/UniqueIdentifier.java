package com.velvolia.core.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A stable id for this installation of the app: a random UUID made on first use and kept in the
 * app's own SharedPreferences file, so it stays the same until the app data is cleared or the app
 * is reinstalled.
 */
public class UniqueIdentifier {

	private static final String PREFS_FILE = "unique_identifier";
	private static final String PREFS_KEY_ID = "install_id";

	// The id is read once per process and then served from here.
	private static String uniqueId = null;

	private UniqueIdentifier() {}

	public static synchronized String getId(Context context) {
		if (uniqueId == null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			uniqueId = prefs.getString(PREFS_KEY_ID, null);

			if (uniqueId == null) {
				// First run: make a new id and store it at once, so a crash later cannot lose it.
				uniqueId = UUID.randomUUID().toString();
				prefs.edit().putString(PREFS_KEY_ID, uniqueId).commit();
			}
		}
		return uniqueId;
	}
}
