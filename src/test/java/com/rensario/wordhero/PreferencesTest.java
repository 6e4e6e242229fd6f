/*
 * Drives the five settings screens under Robolectric the way a player reaches them. open() taps a
 * row of the Settings > Settings menu, checks which activity that starts and shows it; tap()
 * clicks a preference by finding its row in the screen's list adapter; type() builds on tap() to
 * fill in and confirm a text dialog. The tests then read the results back through the
 * PrefsCacheManager singleton, the game's own tile view, the SoundManager pool and the app's
 * preference files. This way each check covers both the stored value and what the game does with
 * it.
 */
package com.rensario.wordhero;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListAdapter;

import com.rensario.wordhero.Activities.Settings.Activity_Preferences_Display;
import com.rensario.wordhero.Activities.Settings.Activity_Preferences_GameColor;
import com.rensario.wordhero.Activities.Settings.Activity_Preferences_GamePlay;
import com.rensario.wordhero.Activities.Settings.Activity_Preferences_Notification;
import com.rensario.wordhero.Activities.Settings.Activity_Preferences_Sound;
import com.rensario.wordhero.Activities.Settings.Activity_Settings_GameSettings;
import com.rensario.wordhero.common.managers.SoundManager;
import com.rensario.wordhero.common.ui.SingleGameTileView;
import com.velvolia.core.Preferences.FontManager;
import com.velvolia.core.Preferences.FontPreference;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.welvoria.ui.widget.UITableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings > Settings: the five preference screens, their keys as the game reads them, a change reaching the game, the colour reset. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * Row views of the menu, index-matched with SCREENS: open(2) taps tableView3 and expects the
     * game-colour screen, open(1) the display screen and open(4) the sound screen.
     */
    private static final int[] ROWS = {R.id.tableView1, R.id.tableView2, R.id.tableView3, R.id.tableView4, R.id.tableView5};
    private static final Class<?>[] SCREENS = {Activity_Preferences_GamePlay.class, Activity_Preferences_Display.class,
            Activity_Preferences_GameColor.class, Activity_Preferences_Notification.class, Activity_Preferences_Sound.class};

    /**
     * Colour keys that must exist once the screens have been opened; each is then read back as an
     * int.
     */
    private static final String[] COLOURS = {"color_generic_background", "color_tile", "color_tile_border", "color_tile_letter",
            "color_tile_points", "color_tile_25pts", "color_tile_100pts", "color_tile_selected", "color_tile_invalid", "color_tile_used",
            "color_tile_accepted", "color_gamescreen_background", "color_themebar_normal", "color_themebar_normal_text",
            "color_themebar_digraph", "color_themebar_digraph_text", "color_themebar_superword", "color_themebar_superword_text",
            "color_themebar_theme", "color_themebar_theme_text", "color_path_start", "color_path_line", "color_leaderboard_subscriber"};
    /**
     * Switch keys that must exist and are read back as booleans.
     */
    private static final String[] BOOLEANS = {"disable_guess_checking", "results_friends", "results_subscriber", "show_selection",
            "show_selection_coded", "lowercase", "tablet_left", "vibe_new_word"};
    /**
     * String resources naming the sound keys; each must read true after the screens are opened, so
     * every listed sound starts switched on.
     */
    private static final int[] SOUNDS = {R.string.SOUND_PREF_MENU_CLICK, R.string.SOUND_PREF_ACTION_CLICK, R.string.SOUND_PREF_ACTION_SCREENSHOT,
            R.string.SOUND_PREF_CAMERA_CLICK, R.string.SOUND_PREF_SVEN_LOGO, R.string.SOUND_PREF_NEW_LETTER, R.string.SOUND_PREF_GAME_NEW_WORD,
            R.string.SOUND_PREF_BONUS, R.string.SOUND_PREF_10_SECS, R.string.SOUND_PREF_GAME_END};

    /** Opens the screen of the given row of Settings > Settings, as the player taps it. */
    private static PreferenceActivity open(int row) {
        Context app = RuntimeEnvironment.getApplication();
        // A new menu intent is built on each call, so open() does not rely on a screen opened
        // earlier.
        Activity_Settings_GameSettings menu = AppDriver.show(Activity_Settings_GameSettings.class, new Intent(app, Activity_Settings_GameSettings.class));
        ((UITableView) menu.findViewById(ROWS[row])).getChildAt(0).performClick();
        // The click must start an activity rather than draw anything itself; the recorded intent
        // is checked against SCREENS and then reused to show the screen, so the screen receives
        // exactly what the menu sent.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(SCREENS[row].getName(), next.getComponent().getClassName());
        return (PreferenceActivity) AppDriver.show(SCREENS[row].asSubclass(PreferenceActivity.class), next);
    }

    /** Taps the preference's row in the screen's list. */
    @SuppressWarnings("deprecation")
    private static void tap(PreferenceActivity screen, String key) {
        // Rows are matched by object identity, so the row found is the one bound to this exact
        // Preference; a key the root adapter does not list ends in the AssertionError below.
        Preference preference = screen.findPreference(key);
        ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == preference) {
                // Clicking through the ListView lets the preference's own click handling run (its
                // dialog, its toggle or its reset), as a real tap would.
                screen.getListView().performItemClick(null, i, rows.getItemId(i));
                return;
            }
        }
        throw new AssertionError(key + " is not on the screen");
    }

    /** Types text into a field's dialog and confirms it, as the player does. */
    @SuppressWarnings("deprecation")
    private static void type(PreferenceActivity screen, String key, String text) {
        // For an EditTextPreference the tap opens its dialog, which is why the latest AlertDialog
        // below is the one to confirm.
        tap(screen, key);
        ((EditTextPreference) screen.findPreference(key)).getEditText().setText(text);
        // Confirming through the positive button, rather than setting the value directly, makes
        // the preference store the text through its own change path.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets 100 ms of posted work run so whatever the change sets off has happened before the
        // caller reads the result.
        AppDriver.idle(100);
    }

    /** Types a tile colour into its field; the colour a game tile then paints. */
    private static int typeTileColour(PreferenceActivity colours, String colour) {
        type(colours, "color_tile", colour);
        // A new tile view is built on each call, so the paint read here reflects the preferences
        // at that moment and not those of an older tile; unselectedPaint is private and is read by
        // reflection.
        Paint tile = ReflectionHelpers.getField(new SingleGameTileView(colours, new Point(0, 0), 4f), "unselectedPaint");
        return tile.getColor();
    }

    @Test
    public void gameSettingsOpensFiveScreensHoldingTheKeysOfTheTypesTheGameReads() {
        // All later checks read keys only after every one of the five screens has been shown once.
        for (int row = 0; row < ROWS.length; row++) {
            open(row);
        }
        Context app = RuntimeEnvironment.getApplication();
        PrefsCacheManager prefs = PrefsCacheManager.getInstance();
        // read as strings and parsed
        for (String key : new String[]{"text_scale_percentage", "screen_scale_percentage"}) {
            // A missing key falls back to "none", which, like any non-numeric text, makes
            // parseFloat throw and fails the test.
            Float.parseFloat(prefs.getString(key, "none"));
        }
        for (String key : new String[]{"hitBoxPref", "bonusballPerf", "path_pensize", "word_path_position"}) {
            // The same for whole numbers: "none" or any text that is not an integer throws
            // NumberFormatException.
            Integer.parseInt(prefs.getString(key, "none"));
        }
        assertEquals("background_tileable_leather", prefs.getString("background_overlay", ""));
        assertEquals(app.getString(R.string.prefs_ntp_server_DEFAULT), prefs.getString(app.getString(R.string.prefs_KEY_ntp_server), ""));
        for (String key : new String[]{"word_select_flash_delay", "results_above_below"}) {
            // Both values are stored as ints and must be positive; the -1 fallback makes a missing
            // key fail.
            assertTrue(key, prefs.getInt(key, -1) > 0);
        }
        for (String key : COLOURS) {
            assertTrue(key, prefs.contains(key));
            // contains() proves the key exists; the getInt call then reads it with the type the
            // game uses.
            prefs.getInt(key, 0);
        }
        for (String key : BOOLEANS) {
            assertTrue(key, prefs.contains(key));
            prefs.getBoolean(key, false);
        }
        for (int key : SOUNDS) {
            // With false as the fallback, a missing sound key fails just as one set to false does.
            assertTrue(prefs.getBoolean(app.getString(key), false));
        }
        // the defaults went to the screens' file only (3A.14)
        assertTrue(app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void aChangeReachesPrefsCacheManagerAndTheGame() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PrefsCacheManager prefs = PrefsCacheManager.getInstance();

        // a tile colour, typed into its field
        PreferenceActivity colours = open(2);
        // Before any change, the tile colour is the wordhero_tileblue resource.
        assertEquals(app.getResources().getColor(R.color.wordhero_tileblue), prefs.getInt("color_tile", 0));
        // The field takes a signed decimal int: -65536 is 0xFFFF0000, and both the new tile's
        // paint and the cache must carry it.
        assertEquals(0xFFFF0000, typeTileColour(colours, "-65536"));
        assertEquals(0xFFFF0000, prefs.getInt("color_tile", 0));
        // text that is no int keeps the colour
        assertEquals(0xFFFF0000, typeTileColour(colours, "-"));

        // the tile font: its dialog lists the fonts FontManager finds on the device
        PreferenceActivity display = open(1);
        assertTrue(display.findPreference("typeface") instanceof FontPreference);
        tap(display, "typeface");
        AlertDialog fonts = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(fonts.isShowing());
        // The dialog's list must have exactly one row per font that FontManager reports.
        assertEquals(FontManager.enumerateFonts().size(), fonts.getListView().getAdapter().getCount());

        // the menu click sound, switched off
        PreferenceActivity sound = open(4);
        String click = app.getString(R.string.SOUND_PREF_MENU_CLICK);
        // The first click proves the sound plays while the switch is on; clearPlayed then empties
        // the shadow's record, so the later check sees only what follows the tap.
        SoundManager.action_click();
        assertTrue(shadowOf(SoundManager.mSoundPool).wasResourcePlayed(R.raw.action_basic_click));
        shadowOf(SoundManager.mSoundPool).clearPlayed();
        // One tap flips the stored value from its default true, and the cache must read false even
        // with true as the fallback.
        tap(sound, click);
        assertFalse(prefs.getBoolean(click, true));
        SoundManager.action_click();
        assertFalse(shadowOf(SoundManager.mSoundPool).wasResourcePlayed(R.raw.action_basic_click));

        // a removal while the screen is shown is mirrored too (3C)
        PrefsCacheManager.Editor editor = prefs.edit();
        // Edits made through the cache's own editor, not through the screen, must still reach the
        // screen's SharedPreferences once committed.
        editor.remove(click);
        editor.remove("color_tile");
        assertEquals(0, prefs.getInt("color_tile", 0)); // read before the commit
        editor.commit();
        assertFalse(prefs.contains(click));
        assertFalse(prefs.contains("color_tile"));
        assertFalse(sound.getPreferenceScreen().getSharedPreferences().contains(click));
    }

    @Test
    public void colourResetWritesTheDefaultsBackAndTheBackgroundRedraws() {
        PrefsCacheManager prefs = PrefsCacheManager.getInstance();
        PrefsCacheManager.Editor editor = prefs.edit();
        // Non-default colours are committed before the screen opens so that the reset has
        // something to undo.
        editor.putInt("color_tile", 0xFFFF0000);
        editor.putInt("color_generic_background", 0xFF00FF00);
        editor.commit();

        PreferenceActivity colours = open(2);
        // The list's parent holds the screen background; its drawable is kept so it can be
        // compared after the reset.
        View list = (View) colours.getListView().getParent();
        Drawable before = list.getBackground();
        tap(colours, "reset_color_defaults");

        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getResources().getColor(R.color.wordhero_tileblue), prefs.getInt("color_tile", 0));
        assertEquals(app.getResources().getColor(R.color.wordhero_blue), prefs.getInt("color_generic_background", 0));
        // The reset also writes the background colour into the "WordHero" preference file, not
        // only into the cache.
        assertEquals(app.getResources().getColor(R.color.wordhero_blue), app.getSharedPreferences("WordHero", 0).getInt("color_generic_background", 0));
        assertTrue(list.getBackground() != null);
        // A different Drawable object, not merely a non-null one, shows that the background was
        // rebuilt.
        assertNotSame(before, list.getBackground());

        // on the same visit, a colour typed after the reset reaches the game, and the reset row works again
        assertEquals(0xFF0000FF, typeTileColour(colours, "-16776961"));
        assertEquals(0xFF0000FF, prefs.getInt("color_tile", 0));
        tap(colours, "reset_color_defaults");
        assertEquals(app.getResources().getColor(R.color.wordhero_tileblue), prefs.getInt("color_tile", 0));

        // a background colour typed in is kept
        type(colours, "color_generic_background", "-16711936");
        assertEquals(0xFF00FF00, prefs.getInt("color_generic_background", 0));
        assertEquals(0xFF00FF00, app.getSharedPreferences("WordHero", 0).getInt("color_generic_background", 0));
    }
}
