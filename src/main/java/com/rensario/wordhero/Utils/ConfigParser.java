package com.rensario.wordhero.Utils;

import android.content.Context;
import android.util.Log;

import com.rensario.wordhero.R;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Network.JSONUtils;

import java.util.ArrayList;

/**
 * Parses the reply of Task_GetConfig and stores it in the prefs cache; all the work is done in the
 * constructor.
 * 
 * Every server URL list is stored as a string array under the name of its JSON field, which is the
 * value of the matching R.string.URL_FROM_SERVER_* key. The news html is stored as a string and the
 * upgrade flag as a boolean, also under their JSON field names.
 */
public class ConfigParser {
	private final String LOG_TAG = ConfigParser.class.getName();
	
	/**
	 * The keys of all the URL lists the server tasks read.
	 */
	private static final int[] URL_LIST_KEYS = {
		R.string.URL_FROM_SERVER_CheckUser,
		R.string.URL_FROM_SERVER_NewUser,
		R.string.URL_FROM_SERVER_GetGame,
		R.string.URL_FROM_SERVER_GetGame_MainScreen,
		R.string.URL_FROM_SERVER_PostScore,
		R.string.URL_FROM_SERVER_GetResults,
		R.string.URL_FROM_SERVER_GetLeaderboardHour,
		R.string.URL_FROM_SERVER_GetLeaderboardDay,
		R.string.URL_FROM_SERVER_GetLeaderboardWeek,
		R.string.URL_FROM_SERVER_GetLeaderboardMonth,
		R.string.URL_FROM_SERVER_GetLeaderboardAllTime,
		R.string.URL_FROM_SERVER_GetFriends,
		R.string.URL_FROM_SERVER_AddFriendByName,
		R.string.URL_FROM_SERVER_RemoveFriend,
		R.string.URL_FROM_SERVER_ReportPlayer,
		R.string.URL_FROM_SERVER_SetTagline,
		R.string.URL_FROM_SERVER_Widget,
	};
	
	public ConfigParser(Context ctx, String json) {
		// Without a reply nothing is stored, so the lists from an earlier start stay in use.
		if (json == null || json.length() == 0) {
			Log.e(LOG_TAG, "No configuration returned by the server");
			return;
		}
		
		PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
		
		// URL lists; a list missing from the reply keeps its stored value.
		for (int resource_string_id : URL_LIST_KEYS) {
			String PrefKey = ctx.getString(resource_string_id);
			ArrayList<String> urls = JSONUtils.parseJSONforWords(json, PrefKey);
			
			if (urls.size() == 0) {
				Log.e(LOG_TAG, "No server URLs for: " + PrefKey);
			} else {
				editor.putStringArray(PrefKey, urls);
			}
		}
		
		// news; an empty value means there is no news to show
		String newsKey = ctx.getString(R.string.SERVER_DATA_news_data);
		editor.putString(newsKey, JSONUtils.parseJSONforString(json, newsKey));
		
		// does this version need an upgrade
		String upgradeKey = ctx.getString(R.string.SERVER_DATA_upgrade_needed);
		editor.putBoolean(upgradeKey, JSONUtils.parseJSONforBoolean(json, upgradeKey));
		
		editor.commit();
	}
}
