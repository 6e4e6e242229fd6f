package com.rensario.wordhero.Application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.rensario.wordhero.R;
import com.rensario.wordhero.common.interfaces.CheatDetection;
import com.rensario.wordhero.common.managers.SoundManager;
import com.rensario.wordhero.common.state.PlayerGameState;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.velvolia.core.Interfaces.AdvertisingIdentifiers;
import com.velvolia.core.Singletons.BillingCache;
import com.velvolia.core.Singletons.PrefsCacheManager;

import java.util.ArrayList;

/**
 * 
 * WordHero - Application
 * 
 * Sets up the process-wide singletons (prefs cache, theme, billing, sounds) and holds the state of
 * the round being played, as static calls over one PlayerGameState.
 * 
 */
public class WordHero extends Application implements AdvertisingIdentifiers, CheatDetection {
	private static WordHero mInstance = null;													// the running application, for the static calls that need a context
	private static PlayerGameState gameState = new PlayerGameState();							// state of the current round
	
	/**
	 * Bonus level (0 to 2) of each tile, indexed [row][column]. It is the state object's own array,
	 * so writes made here are seen by the state; clearGameData points it at the new round's array.
	 */
	public static int[][] bonuses = gameState.getAllTileBonusStates();
	
	/**
	 * Set by the first synthetic touch and kept for the life of the process, so no later score of
	 * this session is posted.
	 */
	private static boolean cheater = false;
	
	private static BitmapDrawable cachedBackgroundNormal = null;								// themed tiled background, built on first use
	
	/**
	 * Drops the cached background when the preferences it is built from change.
	 */
	private final PrefsCacheManager.OnSharedPreferenceChangeListener backgroundPrefsListener = new PrefsCacheManager.OnSharedPreferenceChangeListener() {
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			if ("color_generic_background".equals(key) || "background_overlay".equals(key)) {
				cachedBackgroundNormal = null;
			}
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		
		// The prefs cache comes first: the theme, billing and sound calls below all read it.
		PrefsCacheManager.getInstance().initialize(this, getSharedPrefsCacheManagerFilename(this));
		PrefsCacheManager.getInstance().registerOnSharedPreferenceChangeListener(backgroundPrefsListener);
		
		ThemeManager.getInstance().initialize(this);
		BillingCache.getInstance().initialize(this);
		
		SoundManager.createUniqueInstance(this);
		SoundManager.loadSounds();
	}
	
	/**
	 * Name of the SharedPreferences file behind the PrefsCacheManager, also used by the
	 * preference screens.
	 */
	public static String getSharedPrefsCacheManagerFilename(Context ctx) {
		return ctx.getString(R.string.app_name_for_SharedPrefs);
	}
	
	/**
	 * Subscribers see no advertising.
	 */
	@Override
	public boolean getShowAdvertising() {
		return !BillingCache.getInstance().subscribed;
	}
	
	@Override
	public void setCheater() {
		cheater = true;
	}
	
	public static boolean isCheater() {
		return cheater;
	}
	
	/**
	 * Returns the themed tiled background. The bitmap is built once and shared; each call returns
	 * its own drawable so two views can show it at the same time.
	 */
	public static Drawable getCachedBackgroundNormal() {
		if (cachedBackgroundNormal == null) {
			cachedBackgroundNormal = ThemeManager.getInstance().getCurrentTheme().getTileableBitmapFromColorAndMask_Normal(mInstance);
		}
		return cachedBackgroundNormal.getConstantState().newDrawable();
	}
	
	/* --------------------------------------
	 * Game state of the current round
	 * -------------------------------------- */
	
	/**
	 * Starts a new round on this board: empties the found words, score, best word and bonuses.
	 * Must be called before any other game state call.
	 */
	public static void clearGameData(String board) {
		gameState.clearGameData();
		gameState.setGameBoard(board);
		bonuses = gameState.getAllTileBonusStates();
	}
	
	public static boolean thisWordPlayed(String word) {
		return gameState.thisWordPlayed(word);
	}
	
	public static void addPlayedWord(String word) {
		gameState.addPlayedWord(word);
	}
	
	public static ArrayList<String> getPlayedWords() {
		return gameState.getPlayedWords();
	}
	
	public static int getScore() {
		return gameState.getScore();
	}
	
	public static void addToScore(int word_score) {
		gameState.addToScore(word_score);
	}
	
	public static String getBestWord() {
		return gameState.getBestWord();
	}
	
	public static void setBestWord(String word) {
		gameState.setBestWord(word);
	}
	
	public static int getBestWordScore() {
		return gameState.getBestWordScore();
	}
	
	public static void setBestWordScore(int bestScore) {
		gameState.setBestWordScore(bestScore);
	}
	
	public static boolean isBonus1Hit() {
		return gameState.isBonus1Hit();
	}
	
	public static boolean isBonus2Hit() {
		return gameState.isBonus2Hit();
	}
	
	public static void setBonus1Hit() {
		gameState.setBonus1Hit();
	}
	
	public static void setBonus2Hit() {
		gameState.setBonus2Hit();
	}
	
	public static int getPlayedCommonWordsCount() {
		return gameState.getPlayedCommonWordsCount();
	}
	
	public static int getPlayedOtherWordsCount() {
		return gameState.getPlayedOtherWordsCount();
	}
	
	public static void incrementCommonWordsFoundCount() {
		gameState.incrementCommonWordsFoundCount();
	}
	
	public static void incrementOtherWordsFoundCount() {
		gameState.incrementOtherWordsFoundCount();
	}
}
