/*
 * Display settings screen. It gives the base class the prefs_display resource and its title, and
 * it inherits the toolbar layout, the defaults and the copying into PrefsCacheManager.
 */
package com.rensario.wordhero.Activities.Settings;

import android.content.SharedPreferences;

import com.rensario.wordhero.R;

public class Activity_Preferences_Display extends Activity_Preferences_BaseClass implements SharedPreferences.OnSharedPreferenceChangeListener
{
	@Override
	protected String getLOGTAG()
	{
		return Activity_Preferences_Display.class.getName();
	}

	@Override
	protected String getActionbarTitle()
	{
		return "Display Settings";
	}

	@Override
	protected int getPreferencesResource()
	{
		return R.xml.prefs_display;
	}
}
