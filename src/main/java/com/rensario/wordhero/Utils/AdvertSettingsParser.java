package com.rensario.wordhero.Utils;

import android.content.Context;
import android.util.Log;

import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Network.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Parses the "adnetwork" object of the configuration reply and stores it in the prefs cache; all
 * the work is done in the constructor.
 * 
 * Each member is stored as a string under "adnetwork_" + its name, e.g. "banner" goes to
 * "adnetwork_banner".
 */
public class AdvertSettingsParser {
	private final String LOG_TAG = AdvertSettingsParser.class.getName();
	
	private static final String PREF_PREFIX = "adnetwork_";
	
	public AdvertSettingsParser(Context ctx, String json) {
		// The reply may carry no ad settings; the stored ones stay as they are.
		if (json == null || json.length() == 0) {
			Log.i(LOG_TAG, "No advertising settings returned by the server");
			return;
		}
		
		JSONObject settings;
		try {
			settings = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		
		PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
		
		Iterator<String> members = settings.keys();
		while (members.hasNext()) {
			String member = members.next();
			editor.putString(PREF_PREFIX + member, JSONUtils.parseJSONforString(settings, member));
		}
		
		editor.commit();
	}
}
