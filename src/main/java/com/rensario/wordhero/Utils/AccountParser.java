package com.rensario.wordhero.Utils;

import android.content.Context;

import com.rensario.wordhero.R;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Network.JSONUtils;

/**
 * Parses the reply of Task_CheckUser for a known account and stores the account in the prefs
 * cache; all the work is done in the constructor.
 * 
 * Fields: "k" key, "n" name (escaped as the app sent it), "tl" tagline, "r" league name,
 * "rn" league number, "c" country code, "ra" average score.
 */
public class AccountParser {
	
	/**
	 * Key of the average score; Activity_SplashScreen reads it as a literal.
	 */
	private static final String PREF_RATING_AVG = "rating_avg";
	
	public AccountParser(Context ctx, String json) {
		PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
		
		editor.putString(ctx.getString(R.string.SERVER_DATA_user_key), JSONUtils.parseJSONforString(json, "k"));
		editor.putString(ctx.getString(R.string.SERVER_DATA_user_name), JSONUtils.parseJSONforString(json, "n"));
		editor.putString(ctx.getString(R.string.SERVER_DATA_user_tagline), JSONUtils.parseJSONforString(json, "tl"));
		editor.putString(ctx.getString(R.string.SERVER_DATA_user_league_name), JSONUtils.parseJSONforString(json, "r"));
		editor.putInt(ctx.getString(R.string.SERVER_DATA_user_league_number), JSONUtils.parseJSONforInt(json, "rn"));
		editor.putString(ctx.getString(R.string.SERVER_DATA_user_countrycode), JSONUtils.parseJSONforString(json, "c"));
		editor.putInt(PREF_RATING_AVG, JSONUtils.parseJSONforInt(json, "ra"));
		
		editor.commit();
	}
}
