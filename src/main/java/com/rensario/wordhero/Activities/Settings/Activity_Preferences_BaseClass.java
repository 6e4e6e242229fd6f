/*
 * Base screen for preference activities. A subclass supplies a preferences XML resource and a
 * toolbar title. This class binds the screen to the named preferences file that WordHero gives,
 * loads and defaults its entries, and wraps the content in a themed toolbar layout. While the
 * activity is resumed, it listens to that file and copies each changed key into the
 * PrefsCacheManager store, so both stores hold the same values for the types it handles. The
 * listener is registered in onResume and removed in onPause, so this class does not copy changes
 * made while paused.
 */
package com.rensario.wordhero.Activities.Settings;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Map;

import com.rensario.wordhero.Application.WordHero;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.managers.SoundManager;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.rensario.wordhero.common.utils.DrawableFactory;
import com.velvolia.core.Singletons.PrefsCacheManager;

public abstract class Activity_Preferences_BaseClass extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The name has to be set before addPreferencesFromResource, so the loaded preferences read
		// and write this file instead of the default one.
		getPreferenceManager().setSharedPreferencesName(WordHero.getSharedPrefsCacheManagerFilename(this));
		addPreferencesFromResource(getPreferencesResource());
		// readAgain is false, so defaults are applied once and later launches leave stored values
		// alone. They go to the same named file the screen is bound to.
		PreferenceManager.setDefaultValues(this, WordHero.getSharedPrefsCacheManagerFilename(this), MODE_PRIVATE, getPreferencesResource(), false);
	};

	/**
	 * Any layout passed here is inflated into the content_wrapper of activity_settings. That whole
	 * tree then becomes the window content, so every preference screen shares the same toolbar and
	 * tiled background.
	 */
	@Override
	public void setContentView(int layoutResourceID)
	{
		ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();

		// Inflating against a throwaway LinearLayout with attach set to false resolves the root's
		// layout params without adding the root to any parent.
		ViewGroup rootMenuView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_settings, new LinearLayout(this), false);

		// Setup actionbar
		mActionBar = (Toolbar) rootMenuView.findViewById(R.id.action_bar);
		mActionBar.setTitle(getActionbarTitle());

		int iconColor = theme.getActionbarHomeArrowColor();
		Drawable icon = getResources().getDrawable(R.drawable.abc_ic_ab_back_holo_light);
		// mutate keeps the tint from spreading to other users of the same drawable resource.
		icon.mutate().setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		mActionBar.setLogo(icon);
		mActionBar.setTitleTextColor(Color.WHITE);
		// The underline is 2 dp thick, converted to pixels and truncated to an int.
		LayerDrawable drawable = DrawableFactory.createUnderlineDrawable((int) DrawableFactory.dpToPixels(this, 2.0F), theme.getActionBarFill(), theme.getActionBarStroke());
		mActionBar.setBackgroundDrawable(drawable);

		rootMenuView.setBackgroundDrawable(theme.getTileableBitmapFromColorAndMask_Normal(this));

		mActionBar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				SoundManager.action_click();
				// The navigation arrow plays the click sound and finishes, but it skips the slide
				// animation that onBackPressed adds.
				Activity_Preferences_BaseClass.this.finish();
			}
		});

		// Done with Actionbar.....

		ViewGroup rootContentView = (ViewGroup) rootMenuView.findViewById(R.id.content_wrapper);
		LayoutInflater.from(this).inflate(layoutResourceID, rootContentView, true);

		// This goes through the window directly, because calling this.setContentView would
		// re-enter this override.
		getWindow().setContentView(rootMenuView);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause()
	{
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume()
	{
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onBackPressed()
	{
		SoundManager.action_click();
		super.onBackPressed();
		// This must follow super.onBackPressed, which finishes the activity; the slide replaces
		// the default exit animation.
		overridePendingTransition(R.anim.enter_in_left, R.anim.exit_out_right);
	}

	// Mirrors the changed value into the PrefsCacheManager store
	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// The listener is detached while copying and re-attached at the end, so no change
		// notification reaches this method mid-copy.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

		Map<String, ?> all = sharedPreferences.getAll();
		// Dispatches on the stored value's runtime type. A value of any other type, such as a
		// Float or a string set, is not copied, though commit still runs. A removed key has no
		// value, so its removal is copied.
		String test = all.containsKey(key) ? all.get(key).getClass().getName() : "removed";

		PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
		// For example, a checkbox stored as true yields java.lang.Boolean and is copied with
		// putBoolean. The getter defaults never apply in the typed cases, because the key is known
		// to exist.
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

		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	protected abstract String getLOGTAG();
	protected abstract String getActionbarTitle();
	/**
	 * This is read twice in onCreate, once for loading and once for defaults, so it must return
	 * the same id both times.
	 */
	protected abstract int getPreferencesResource();

	/**
	 * Set in setContentView; it stays null until a layout is set.
	 */
	protected Toolbar mActionBar;
}
