/*
 * Declares the values every theme must supply: int values for leaderboard text and row
 * backgrounds, swipey tabs, the action bar, the status bar and dialog backgrounds, plus a display
 * name, an int used for saves and two tileable background drawables built from a Context. Callers
 * get an instance through ThemeManager and read values from it, so a new theme only has to extend
 * this class and fill in each method.
 */
package com.rensario.wordhero.common.theme;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

/**
 * 
 * WordHero - Theme Manager
 * 
 * Abstract class that allows creation of themes; 
 * 
 */
public abstract class ColorThemeBaseClass {
	
	public abstract int getLeaderboard_Text_DialogBox();
	public abstract int getLeaderboard_RowBackground_CurrentUser();
	public abstract int getLeaderboard_RowBackground_Friend();
	
	public abstract int getLeaderboard_Text_Position();
	public abstract int getLeaderboard_Text_Name();
	public abstract int getLeaderboard_Text_Score();
	
	public abstract int getLeaderboard_Text_SubscriberName();

	public abstract int getLeaderboard_Text_tagline();
	public abstract int getLeaderboard_Text_infobar();
	public abstract int getLeaderboard_Text_CountryCode();
	public abstract int getSwipeyTabsBackground();
	
	public abstract int getSwipeyTabsSelectedUnderline();
	public abstract int getSwipeyTabsCurrentText();
	public abstract int getSwipeyTabsNonCurrentText();	
	
	public abstract String getName();
	
	/**
	 * Tileable background 
	 */
	public abstract BitmapDrawable getTileableBitmapFromColorAndMask_Normal(Context ctx);
	/**
	 * Takes the same Context as the Normal variant; each subclass decides how the lighter look is
	 * derived.
	 */
	public abstract BitmapDrawable getTileableBitmapFromColorAndMask_Lighter(Context ctx);
	
	// actionbar
	public abstract int getActionBarFill();
	public abstract int getActionBarStroke();
	public abstract int getActionbarHomeArrowColor();
	

	public abstract int getStatusBarColor();
	
	public abstract int getDialogBackgroundFill();
	public abstract int getDialogBackgroundRing();
	public abstract int getDialogBackgroundRingStroke();
	
	/**
	 * Returns a per-theme identifier rather than a color; the default theme returns 0.
	 */
	public abstract int getIDforSaves();
}
