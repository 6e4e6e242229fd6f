/*
 * Base for menu-style settings screens. On each resume it puts the current theme's tiled
 * background on the main_background view, which every subclass layout must contain. It also gives
 * slide transitions to forward navigation and to back.
 */
package com.rensario.wordhero.Activities.Settings;

import android.content.Intent;

import com.rensario.wordhero.Activities.Activity_Local_BaseClass_With_ABS;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.managers.SoundManager;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;

public abstract class Activity_Settings_BaseClass extends Activity_Local_BaseClass_With_ABS
{
	@Override
	protected void onResume()
	{
		super.onResume();

		ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();

		findViewById(R.id.main_background).setBackgroundDrawable(theme.getTileableBitmapFromColorAndMask_Normal(this));
	}

	protected void newActivity(Intent intent)
	{
		SoundManager.action_click();
		startActivity(intent);
		// The new screen slides in from the right, after the click sound.
		overridePendingTransition(R.anim.enter_in_right, R.anim.exit_out_left);
	}

	@Override
	public void onBackPressed()
	{
		SoundManager.action_click();
		// finish is called directly instead of super.onBackPressed, and the screen slides back out
		// to the right.
		finish();
		overridePendingTransition(R.anim.enter_in_left, R.anim.exit_out_right);
	}
}
