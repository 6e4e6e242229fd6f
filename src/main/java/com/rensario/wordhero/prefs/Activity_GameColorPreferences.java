/*
 * Lets the player choose the game's tile and screen colors, and restore them with a reset entry
 * that writes a fixed set of default colors. onCreate binds the screen to the "WordHero"
 * preference file and makes this activity the click listener for eleven color entries and the
 * reset entry, so every click arrives in onPreferenceClick. For a color entry, that method opens a
 * ColorPickerDialog seeded with the stored color. It passes the activity, the shared preferences
 * and the dialog to that key's Ok listener class, and the activity to its Cancel listener class.
 */
package com.rensario.wordhero.prefs;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.rensario.wordhero.R;
import com.rensario.wordhero.mColorPicker.ColorPickerDialog;

public class Activity_GameColorPreferences extends PreferenceActivity implements Preference.OnPreferenceClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        	        
        // Must run before addPreferencesFromResource, so the inflated entries read and write the
        // "WordHero" file rather than the default preference file.
        getPreferenceManager().setSharedPreferencesName("WordHero");
        addPreferencesFromResource(R.xml.prefs_game_colors);
        // false applies the XML defaults only once, so colors the player has already chosen are
        // not overwritten.
        PreferenceManager.setDefaultValues(Activity_GameColorPreferences.this, "WordHero", MODE_PRIVATE, R.xml.prefs_game_colors, false);
        
        // Runs after the XML is loaded, because findPreference can only find entries that have
        // already been added.
        setUpPreferenceListeners();
    }
    
    /**
     * Every key looked up here must exist in prefs_game_colors: findPreference returns null for an
     * unknown key, and the next call would then throw. A new color entry needs both a line here
     * and a branch in onPreferenceClick, or its clicks never reach the picker code.
     */
    private void setUpPreferenceListeners(){
    	Preference colorPreference = findPreference("color_tile");
    	colorPreference.setOnPreferenceClickListener(this);		
    	
    	colorPreference = findPreference("color_tile_border");
    	colorPreference.setOnPreferenceClickListener(this);
    	
    	colorPreference = findPreference("color_tile_letter");
    	colorPreference.setOnPreferenceClickListener(this);
    	
    	colorPreference = findPreference("color_tile_points");
    	colorPreference.setOnPreferenceClickListener(this);
    	
    	colorPreference = findPreference("color_tile_25pts");
    	colorPreference.setOnPreferenceClickListener(this);
    	
    	colorPreference = findPreference("color_tile_100pts");
    	colorPreference.setOnPreferenceClickListener(this);
    	
    	colorPreference = findPreference("color_gamescreen_background");
    	colorPreference.setOnPreferenceClickListener(this);
    	
    	colorPreference = findPreference("reset_color_defaults");
    	colorPreference.setOnPreferenceClickListener(this);   
    	
    	colorPreference = findPreference("color_tile_selected");
    	colorPreference.setOnPreferenceClickListener(this);
    	
    	colorPreference = findPreference("color_tile_invalid");
    	colorPreference.setOnPreferenceClickListener(this);
    	
    	colorPreference = findPreference("color_tile_used");
    	colorPreference.setOnPreferenceClickListener(this);
    	
    	colorPreference = findPreference("color_tile_accepted");
    	colorPreference.setOnPreferenceClickListener(this);
    }

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Becomes true only when a picker is opened, which reports the click as handled; the reset
		// entry and any unmatched key return false.
		boolean rt = false;
		
    	// The name matches the one set in onCreate, so the pickers see the
    	// values the screen shows.
    	SharedPreferences settings = getSharedPreferences("WordHero", MODE_PRIVATE);
    	// All dispatch below is on this key, and each click also logs it under the tag WH.
    	String key = preference.getKey();
    	
    	//Determine which preference was clicked on, then show the color picker for that item
    	Log.i("WH", key);
    	
    	// Restores all color prefs to default
    	if(key.equals("reset_color_defaults")){
    	    // All eleven color keys go into one editor, so the reset lands as a single write.
    	    SharedPreferences.Editor editor = settings.edit();
    	    Resources r = getResources();
    	    int primary = r.getColor(R.color.wordhero_tileblue);
    	    int border = r.getColor(R.color.wordhero_tileborder);
    	    int gamescreen = r.getColor(R.color.wordhero_black); 
    	    int letter = r.getColor(R.color.wordhero_white);
    	    // Points, selected, invalid, used and accepted reset to literal ARGB values rather
    	    // than resources, and their picker branches below use the same literals as fallbacks,
    	    // so the two places must change together.
    	    int points = 0xFFBBBBBB;
    	    // The 25 and 100 point tiles reset to the muted bonus color resources, while their
    	    // pickers below fall back to separate literals when the key is missing.
    	    int bonusOne = r.getColor(R.color.wordhero_bonusballone_muted);
    	    int bonusTwo = r.getColor(R.color.wordhero_bonusballtwo_muted);
    	    int selected = 0xFF001A42;
    	    int invalid = 0xFFF01827;
    	    int used = 0xFFFFE000;
    	    int accepted = 0xFF27B600;
    	    editor.putInt("color_tile", primary);
    	    editor.putInt("color_tile_border", border);
    	    editor.putInt("color_gamescreen_background", gamescreen);
    	    editor.putInt("color_tile_letter", letter);
    	    editor.putInt("color_tile_points", points);
    	    editor.putInt("color_tile_25pts", bonusOne);
    	    editor.putInt("color_tile_100pts", bonusTwo);
    	    editor.putInt("color_tile_selected", selected);
    	    editor.putInt("color_tile_invalid", invalid);
    	    editor.putInt("color_tile_used", used);
    	    editor.putInt("color_tile_accepted", accepted);
    	    // commit writes synchronously and returns only after the values are stored.
    	    editor.commit();
    	}
    	
    	// The reset branch above has no else, so control still reaches this chain, matches nothing
    	// and leaves rt false. Each color branch follows one pattern: read the stored color with a
    	// fallback for a missing key, open the picker on it, attach that key's Ok and Cancel
    	// listeners, show the dialog and mark the click handled.
    	if(key.equals("color_tile")){
        	// 0xFFFFFFFF is opaque white, used only when the key has no stored value yet.
        	ColorPickerDialog colorPicker = new ColorPickerDialog(Activity_GameColorPreferences.this, settings.getInt("color_tile", 0xFFFFFFFF));
        	colorPicker.setAlphaSliderVisible(true);
    	    colorPicker.setButton("Ok", new TileColorOkListener(Activity_GameColorPreferences.this, settings , colorPicker));
    	    colorPicker.setButton2("Cancel",new TileColorCancelListener(Activity_GameColorPreferences.this));
    	    colorPicker.show();
    	    rt = true;
    	} else if(key.equals("color_tile_border")){
        	ColorPickerDialog colorPicker = new ColorPickerDialog(Activity_GameColorPreferences.this, settings.getInt("color_tile_border", 0xFFFFFFFF));
        	colorPicker.setAlphaSliderVisible(true);
    	    colorPicker.setButton("Ok", new TileBorderOkListener(Activity_GameColorPreferences.this, settings , colorPicker));
    	    colorPicker.setButton2("Cancel",new TileBorderCancelListener(Activity_GameColorPreferences.this));
    	    colorPicker.show();
    	    rt = true;
    	} else if(key.equals("color_gamescreen_background")){
        	ColorPickerDialog colorPicker = new ColorPickerDialog(Activity_GameColorPreferences.this, settings.getInt("color_gamescreen_background", 0xFF000000));
        	// The background picker is the only one with the alpha slider hidden, so that color is
        	// chosen without a transparency control.
        	colorPicker.setAlphaSliderVisible(false);
    	    colorPicker.setButton("Ok", new GameScreenBackgroundOkListener(Activity_GameColorPreferences.this, settings , colorPicker));
    	    colorPicker.setButton2("Cancel",new GameScreenBackgroundCancelListener(Activity_GameColorPreferences.this));
    	    colorPicker.show();
    	    rt = true;
    	} else if(key.equals("color_tile_letter")){
        	ColorPickerDialog colorPicker = new ColorPickerDialog(Activity_GameColorPreferences.this, settings.getInt("color_tile_letter", 0xFFFFFFFF));
        	colorPicker.setAlphaSliderVisible(true);
    	    colorPicker.setButton("Ok", new TileLetterOkListener(Activity_GameColorPreferences.this, settings , colorPicker));
    	    colorPicker.setButton2("Cancel",new TileLetterCancelListener(Activity_GameColorPreferences.this));
    	    colorPicker.show();
    	    rt = true;
    	} else if(key.equals("color_tile_points")){
        	ColorPickerDialog colorPicker = new ColorPickerDialog(Activity_GameColorPreferences.this, settings.getInt("color_tile_points", 0xFFBBBBBB));
        	colorPicker.setAlphaSliderVisible(true);
    	    colorPicker.setButton("Ok", new TilePointsOkListener(Activity_GameColorPreferences.this, settings , colorPicker));
    	    colorPicker.setButton2("Cancel",new TilePointsCancelListener(Activity_GameColorPreferences.this));
    	    colorPicker.show();
    	    rt = true;
    	} else if(key.equals("color_tile_25pts")){
        	ColorPickerDialog colorPicker = new ColorPickerDialog(Activity_GameColorPreferences.this, settings.getInt("color_tile_25pts", 0xFF118811));
        	colorPicker.setAlphaSliderVisible(true);
    	    colorPicker.setButton("Ok", new Tile25PtsOkListener(Activity_GameColorPreferences.this, settings , colorPicker));
    	    colorPicker.setButton2("Cancel",new Tile25PtsCancelListener(Activity_GameColorPreferences.this));
    	    colorPicker.show();
    	    rt = true;
    	} else if(key.equals("color_tile_100pts")){
        	ColorPickerDialog colorPicker = new ColorPickerDialog(Activity_GameColorPreferences.this, settings.getInt("color_tile_100pts", 0xFF888811));
        	colorPicker.setAlphaSliderVisible(true);
    	    colorPicker.setButton("Ok", new Tile100PtsOkListener(Activity_GameColorPreferences.this, settings , colorPicker));
    	    colorPicker.setButton2("Cancel",new Tile100PtsCancelListener(Activity_GameColorPreferences.this));
    	    colorPicker.show();
    	    rt = true;
    	} else if(key.equals("color_tile_selected")){
    		// Selected, invalid, used and accepted fall back to the same literals that the reset
    		// branch writes, so an unset key and a freshly reset key open the picker on the same
    		// color.
    		ColorPickerDialog colorPicker = new ColorPickerDialog(Activity_GameColorPreferences.this, settings.getInt("color_tile_selected", 0xFF001A42));
        	colorPicker.setAlphaSliderVisible(true);
    	    colorPicker.setButton("Ok", new TileSelectedOkListener(Activity_GameColorPreferences.this, settings , colorPicker));
    	    colorPicker.setButton2("Cancel",new TileSelectedCancelListener(Activity_GameColorPreferences.this));
    	    colorPicker.show();
    	    rt = true;
    	} else if(key.equals("color_tile_invalid")){
    		ColorPickerDialog colorPicker = new ColorPickerDialog(Activity_GameColorPreferences.this, settings.getInt("color_tile_invalid", 0xFFF01827));
        	colorPicker.setAlphaSliderVisible(true);
    	    colorPicker.setButton("Ok", new TileInvalidOkListener(Activity_GameColorPreferences.this, settings , colorPicker));
    	    colorPicker.setButton2("Cancel",new TileInvalidCancelListener(Activity_GameColorPreferences.this));
    	    colorPicker.show();
    	    rt = true;
    	} else if(key.equals("color_tile_used")){
    		ColorPickerDialog colorPicker = new ColorPickerDialog(Activity_GameColorPreferences.this, settings.getInt("color_tile_used", 0xFFFFE000));
        	colorPicker.setAlphaSliderVisible(true);
    	    colorPicker.setButton("Ok", new TileUsedOkListener(Activity_GameColorPreferences.this, settings , colorPicker));
    	    colorPicker.setButton2("Cancel",new TileUsedCancelListener(Activity_GameColorPreferences.this));
    	    colorPicker.show();
    	    rt = true;
    	} else if(key.equals("color_tile_accepted")){
    		ColorPickerDialog colorPicker = new ColorPickerDialog(Activity_GameColorPreferences.this, settings.getInt("color_tile_accepted", 0xFF27B600));
        	colorPicker.setAlphaSliderVisible(true);
    	    colorPicker.setButton("Ok", new TileAcceptedOkListener(Activity_GameColorPreferences.this, settings , colorPicker));
    	    colorPicker.setButton2("Cancel",new TileAcceptedCancelListener(Activity_GameColorPreferences.this));
    	    colorPicker.show();
    	    rt = true;
    	}

		return rt;
	}
}
