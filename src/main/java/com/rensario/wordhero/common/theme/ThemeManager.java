package com.rensario.wordhero.common.theme;

import android.content.Context;

import java.util.ArrayList;

/**
 * 
 * WordHero - Theme Manager
 * 
 * Holds the available themes and determines current theme; 
 * 
 */
public class ThemeManager {
	private final String LOG_TAG = ThemeManager.class.getName();
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static ThemeManager uniqueInstance = new ThemeManager();						// singleton object
	private ArrayList<ColorThemeBaseClass> all_themes;										// all themes that are available to choose from
	private int currentTheme = 0;															// current theme to utilize at any given point
	
	/**
	 * Singleton only class constructor
	 */
	private ThemeManager() {
		
	}
	
	/**
	 * Returns singleton instance
	 */
	public static ThemeManager getInstance() {
		return uniqueInstance;
	}
	
	/**
	 * Initializes theme list
	 */
	public void initialize(Context ctx) {
		// This must run before any theme is read, or all_themes is null. Calling it again replaces
		// the list.
		all_themes = new ArrayList<ColorThemeBaseClass>();									// create array
		all_themes.add(new DefaultTheme());
		
	}
	
	/**
	 * Returns current theme; 
	 */
	public ColorThemeBaseClass getCurrentTheme() {
		// currentTheme is never changed here, so this always returns the first theme.
		return all_themes.get(currentTheme);
	}
	
	public ArrayList<ColorThemeBaseClass> GetAllThemes(){
		// Returns the live list, not a copy.
		return all_themes;
	}
	
	public ColorThemeBaseClass getTheme(int ID){
		// ID is a list index; a value outside the list throws IndexOutOfBoundsException.
		return (all_themes.get(ID));
	}
}
