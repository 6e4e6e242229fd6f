/*
 * Shows the demographics preference screen from prefs_demographics and stores it in the "WordHero"
 * preference file, so other screens that read that name see the same values.
 */
package com.rensario.wordhero.prefs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.rensario.wordhero.R;

public class Activity_Demographics extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        	        
        getPreferenceManager().setSharedPreferencesName("WordHero");
        addPreferencesFromResource(R.xml.prefs_demographics);
        // The final false applies the XML defaults only if they were never applied before, so
        // values the user has already set are kept.
        PreferenceManager.setDefaultValues(Activity_Demographics.this, "WordHero", MODE_PRIVATE, R.xml.prefs_demographics, false);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	
    }
    
}
