/*
 * Shows the main game preference screen backed by the "WordHero" file. While the activity is in
 * the foreground, it starts a UsernameTask or TaglineTask whenever the username or tagline
 * preference changes. isOkResponse checks a JSON reply for an OK status, and showToast shows a
 * long toast.
 */
package com.rensario.wordhero.prefs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.rensario.wordhero.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_GamePreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        	        
        getPreferenceManager().setSharedPreferencesName("WordHero");
        addPreferencesFromResource(R.xml.prefs);
        PreferenceManager.setDefaultValues(Activity_GamePreferences.this, "WordHero", MODE_PRIVATE, R.xml.prefs, false);  
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	if(key.equals("username")){
    		new UsernameTask(this).execute();
    	}
    	if(key.equals("tagline")){
    		new TaglineTask(this).execute();
    	}
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	// Registered in onResume and removed in onPause, so change callbacks arrive only while the
    	// screen is in the foreground.
    	getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    	
    } 

    @Override
    protected void onPause(){
    	super.onPause();
    	getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    } 

	/**
	 * Returns true only if json parses to an object whose "s" string is exactly "OK",
	 * case-sensitive. Malformed text or a missing "s" throws JSONException, which is printed and
	 * yields false.
	 */
	public boolean isOkResponse(String json){
		boolean rt = false;
		try {
			JSONObject jObject = new JSONObject(json);
			String jObjectResponse = jObject.getString("s");
			if(jObjectResponse.contentEquals("OK")){
				rt = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rt;
	}
    
    final void showToast(String message){
    	Toast.makeText(this,message,Toast.LENGTH_LONG).show();
    }
}
