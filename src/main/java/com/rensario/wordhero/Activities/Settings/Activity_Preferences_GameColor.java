/*
 * Game colours screen built on the preference base class, with extra handling for three keys.
 * Tapping the reset entry writes a fixed set of colour resources into PrefsCacheManager and
 * redraws the background. Changing the overlay or the background colour writes the new value there
 * and redraws at once. Click, change and shared-preference listeners are attached in
 * addPreferenceListeners and detached in removePreferenceListeners. The click handler, the overlay
 * branch and the shared-preference handler detach them around their own writes.
 */
package com.rensario.wordhero.Activities.Settings;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;

import java.util.Map;

import com.rensario.wordhero.R;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.velvolia.core.Singletons.PrefsCacheManager;

public class Activity_Preferences_GameColor extends Activity_Preferences_BaseClass implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener
{
	@Override
	protected String getLOGTAG()
	{
		return Activity_Preferences_GameColor.class.getName();
	}

	@Override
	protected void onResume()
	{
		// super.onResume registers this object with the same SharedPreferences first;
		// addPreferenceListeners then registers it again.
		super.onResume();
		addPreferenceListeners();
	}

	@Override
	protected void onPause()
	{
		// Listeners are removed before super.onPause, which unregisters the shared-preference
		// listener once more.
		removePreferenceListeners();
		super.onPause();
	}

	@SuppressWarnings("deprecation")
	private void addPreferenceListeners()
	{
		// findPreference returns null when the key is absent from prefs_game_colors, so all three
		// keys must exist there for these calls to work.
		Preference reset_defaults = findPreference("reset_color_defaults");
		reset_defaults.setOnPreferenceClickListener(this);

		Preference background = findPreference("background_overlay");
		background.setOnPreferenceChangeListener(this);

		Preference background_color = findPreference("color_generic_background");
		background_color.setOnPreferenceChangeListener(this);

		PreferenceScreen ps = getPreferenceScreen();
		// This is the named file that the base onCreate bound the screen to.
		SharedPreferences sp = ps.getSharedPreferences();
		sp.registerOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	private void removePreferenceListeners()
	{
		Preference reset_defaults = findPreference("reset_color_defaults");
		reset_defaults.setOnPreferenceClickListener(null);

		Preference background = findPreference("background_overlay");
		background.setOnPreferenceChangeListener(null);

		Preference background_color = findPreference("color_generic_background");
		background_color.setOnPreferenceChangeListener(null);

		PreferenceScreen ps = getPreferenceScreen();
		SharedPreferences sp = ps.getSharedPreferences();
		sp.unregisterOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		// Listeners are detached so the bulk write below does not fire the change handlers for
		// each key. They are re-added on both paths.
		removePreferenceListeners();

		PrefsCacheManager prefs = PrefsCacheManager.getInstance();

		// Only the reset entry gets a click listener here; any other key returns false, which
		// leaves the click unhandled.
		if (preference.getKey().equals("reset_color_defaults"))
		{
			PrefsCacheManager.Editor editor = prefs.edit();

			Resources resources = getResources();

			// Twenty-two colours are read from resources, and each is written below under its
			// matching key.
			int color_tile = resources.getColor(R.color.wordhero_tileblue);
			int color_tile_border = resources.getColor(R.color.wordhero_tileborder);
			int color_generic_background = resources.getColor(R.color.wordhero_blue);
			int color_tile_letter = resources.getColor(R.color.wordhero_white);
			int color_tile_points = resources.getColor(R.color.wordhero_tilepoints);
			int color_leaderboard_subscriber = resources.getColor(R.color.wordhero_bonusballtwo);
			int color_tile_25pts = resources.getColor(R.color.wordhero_bonusballone_muted);
			int color_tile_100pts = resources.getColor(R.color.wordhero_bonusballtwo_muted);
			int color_tile_selected = resources.getColor(R.color.wordhero_states_tile_selected);
			int color_tile_invalid = resources.getColor(R.color.wordhero_states_tile_invalid);
			int color_tile_used = resources.getColor(R.color.wordhero_states_tile_used);
			int color_tile_accepted = resources.getColor(R.color.wordhero_states_tile_accepted);
			int color_path_start = resources.getColor(R.color.wordhero_bonusballone);
			int color_path_line = resources.getColor(R.color.wordhero_orange);
			int color_themebar_normal = resources.getColor(R.color.wordhero_color_themebar_normal);
			int color_themebar_normal_text = resources.getColor(R.color.wordhero_color_themebar_normal_text);
			int color_themebar_digraph = resources.getColor(R.color.wordhero_color_themebar_digraph);
			int color_themebar_digraph_text = resources.getColor(R.color.wordhero_color_themebar_digraph_text);
			int color_themebar_superword = resources.getColor(R.color.wordhero_color_themebar_superword);
			int color_themebar_superword_text = resources.getColor(R.color.wordhero_color_themebar_superword_text);
			int color_themebar_theme = resources.getColor(R.color.wordhero_color_themebar_theme);
			int color_themebar_theme_text = resources.getColor(R.color.wordhero_color_themebar_theme_text);

			editor.putInt("color_themebar_normal", color_themebar_normal);
			editor.putInt("color_themebar_normal_text", color_themebar_normal_text);

			editor.putInt("color_themebar_digraph", color_themebar_digraph);
			editor.putInt("color_themebar_digraph_text", color_themebar_digraph_text);

			editor.putInt("color_themebar_superword", color_themebar_superword);
			editor.putInt("color_themebar_superword_text", color_themebar_superword_text);

			editor.putInt("color_themebar_theme", color_themebar_theme);
			editor.putInt("color_themebar_theme_text", color_themebar_theme_text);

			editor.putInt("color_tile", color_tile);
			editor.putInt("color_tile_border", color_tile_border);
			editor.putInt("color_generic_background", color_generic_background);
			editor.putInt("color_tile_letter", color_tile_letter);
			editor.putInt("color_tile_points", color_tile_points);
			editor.putInt("color_leaderboard_subscriber", color_leaderboard_subscriber);
			editor.putInt("color_tile_25pts", color_tile_25pts);
			editor.putInt("color_tile_100pts", color_tile_100pts);
			editor.putInt("color_path_start", color_path_start);
			editor.putInt("color_path_line", color_path_line);
			editor.putInt("color_tile_selected", color_tile_selected);
			editor.putInt("color_tile_invalid", color_tile_invalid);
			editor.putInt("color_tile_used", color_tile_used);
			editor.putInt("color_tile_accepted", color_tile_accepted);

			// The commit goes to PrefsCacheManager only; the screen's own preferences file is not
			// written here.
			editor.commit();

			fixBackground();

			addPreferenceListeners();

			// true marks the click as handled.
			return true;
		}

		addPreferenceListeners();
		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		String key = preference.getKey();

		// The overlay value and the background colour go to PrefsCacheManager before fixBackground,
		// so the redraw uses the new choice. Returning true lets the preference store it as well.
		if (key.equals("background_overlay"))
		{
			removePreferenceListeners();

			PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();

			// The new value is stored as its toString text.
			editor.putString(preference.getKey(), newValue.toString());
			editor.commit();

			fixBackground();

			addPreferenceListeners();
			return true;
		}
		else if (key.equals("color_generic_background"))
		{
			// Empty text is stored as 0, as IntEditTextPreference stores it; text that is no int is
			// rejected, as IntEditTextPreference rejects it.
			PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
			try {
				// For example, "16711680" stores 16711680 and "" stores 0. Both "blue" and
				// "3000000000", which is beyond int range, throw, so false rejects the change and
				// nothing is committed.
				editor.putInt(key, newValue.toString().length() > 0 ? Integer.valueOf(newValue.toString()) : 0);
			} catch (NumberFormatException e) {
				return false;
			}
			// Listeners stay attached in this branch. If the preference then persists the value,
			// onSharedPreferenceChanged copies it again with its stored type.
			editor.commit();

			fixBackground();
			return true;
		}

		// Only the two keys given a change listener reach this method, so any other key is
		// refused.
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// This is the same copy as in the base handler, but it also detaches the per-preference
		// listeners and re-attaches all of them at the end.
		removePreferenceListeners();

		Map<String, ?> all = sharedPreferences.getAll();
		String test = all.containsKey(key) ? all.get(key).getClass().getName() : "removed";

		PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
		switch (test)
		{
		case "java.lang.Boolean":
			editor.putBoolean(key, sharedPreferences.getBoolean(key, false));
			break;
		case "java.lang.String":
			editor.putString(key, sharedPreferences.getString(key, ""));
			break;
		case "java.lang.Integer":
			editor.putInt(key, sharedPreferences.getInt(key, 0));
			break;
		case "removed":
			editor.remove(key);
			break;
		}
		editor.commit();

		addPreferenceListeners();
	}

	@SuppressWarnings("deprecation")
	protected void fixBackground()
	{
		ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();

		View parent = (View) getListView().getParent();

		Drawable background = theme.getTileableBitmapFromColorAndMask_Normal(this);
		
		parent.setBackgroundDrawable(background);

		getListView().setCacheColorHint(Color.TRANSPARENT);
	}

	@Override
	protected String getActionbarTitle()
	{
		return "Game Colors";
	}

	@Override
	protected int getPreferencesResource()
	{
		return R.xml.prefs_game_colors;
	}
}
