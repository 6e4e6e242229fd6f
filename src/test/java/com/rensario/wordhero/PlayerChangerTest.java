/*
 * Exercises the Change Player screen opened from settings, after seeding PrefsCacheManager with a
 * "player_profiles" JSON of parallel arrays plus the logged-in username and server key. Tests read
 * back the names the list shows and the names still stored. The add, set and remove menu items are
 * pressed through the activity's shadow. Setting a player is followed through the splash to the
 * main menu to check that the new account is the one logged in.
 */
package com.rensario.wordhero;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.rensario.wordhero.Activities.Activity_MainMenu;
import com.rensario.wordhero.Activities.Activity_NewUser;
import com.rensario.wordhero.Activities.Activity_PlayerChanger;
import com.rensario.wordhero.Activities.Activity_SplashScreen;
import com.rensario.wordhero.Activities.Settings.Activity_Settings_Main;
import com.rensario.wordhero.Adapters.PlayerProfileListAdapter;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Network.JSONUtils;
import com.welvoria.ui.widget.UITableView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings > Change Player: the profiles stored on this device, add, remove and set. */
@RunWith(RobolectricTestRunner.class)
public class PlayerChangerTest {

    @BeforeClass
    public static void server() throws Exception {
        // The set test registers real accounts and the splash logs into them, so the server has to
        // be running first.
        GameServerProcess.start();
    }

    /** The profiles as the app stores them, with the first one's account logged in. */
    private static void stored(List<String> names, List<String> keys) throws Exception {
        // Builds five arrays of the same length, one entry per name: the given key, an empty
        // tagline, the league "Bronze" and a rating of 0. The first name and key become the
        // logged-in account, so the names list must not be empty.
        JSONObject profiles = new JSONObject();
        List<Object> empty = new ArrayList<>(), leagues = new ArrayList<>(), ratings = new ArrayList<>();
        for (String ignored : names) {
            empty.add("");
            leagues.add("Bronze");
            ratings.add(0);
        }
        profiles.put("names", new JSONArray(names)).put("keys", new JSONArray(keys)).put("taglines", new JSONArray(empty))
                .put("leagues", new JSONArray(leagues)).put("ratings", new JSONArray(ratings));
        PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
        editor.putString("player_profiles", profiles.toString());
        editor.putString("username", names.get(0));
        editor.putString("serverkey", keys.get(0));
        editor.commit();
    }

    /** Opens Change Player from the settings menu. */
    private static Activity_PlayerChanger changer() {
        // Clicks the first row of the settings table, then shows the activity that click started.
        Context app = RuntimeEnvironment.getApplication();
        Activity_Settings_Main settings = AppDriver.show(Activity_Settings_Main.class, new Intent(app, Activity_Settings_Main.class));
        ((UITableView) settings.findViewById(R.id.tableView5)).getChildAt(0).performClick();
        return AppDriver.show(Activity_PlayerChanger.class, shadowOf(settings).getNextStartedActivity());
    }

    private static ListView list(Activity changer) {
        return changer.findViewById(R.id.player_List);
    }

    private static List<String> shown(Activity changer) {
        ListView list = list(changer);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no view to reuse, and the adapter's order is the order
            // on screen.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.username)).getText().toString());
        }
        return names;
    }

    private static void tapRow(Activity changer, String name) {
        ListView list = list(changer);
        // The row's position in the list is the name's index in that order, and it is passed as
        // both the position and the id.
        int row = shown(changer).indexOf(name);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static List<String> storedNames() {
        // Reads the stored names back from the JSON, so the tests can check what was saved rather
        // than what is shown.
        return JSONUtils.parseJSONforWords(PrefsCacheManager.getInstance().getString("player_profiles", ""), "names");
    }

    @Test
    public void changePlayerShowsTheStoredProfilesSortedAndAddOpensNewUser() throws Exception {
        stored(Arrays.asList("Bob", "zed", "amy"), Arrays.asList("k1", "k2", "k3"));
        Activity_PlayerChanger changer = changer();
        // The list is sorted without regard to case, and the logged-in first profile starts out
        // selected.
        assertEquals(Arrays.asList("amy", "Bob", "zed"), shown(changer));
        assertEquals("Bob", ((PlayerProfileListAdapter) list(changer).getAdapter()).getSelectedName());

        // Add opens the new-login screen and closes Change Player.
        shadowOf(changer).clickMenuItem(R.id.pc_add);
        assertEquals(Activity_NewUser.class.getName(), shadowOf(changer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(changer.isFinishing());
    }

    @Test
    public void setMakesTheSelectedPlayerTheAccountAndTheSplashLogsInAsThem() throws Exception {
        String first = "pcA" + System.nanoTime() % 100000, second = "pcB" + System.nanoTime() % 100000;
        // Both accounts are registered on the server so that the splash can log in with either
        // key.
        String firstKey = AppDriver.server("/newuser?v=1350&n=" + first + "&e=a%40b.c&f=android").getString("k");
        String secondKey = AppDriver.server("/newuser?v=1350&n=" + second + "&e=b%40b.c&f=android").getString("k");
        stored(Arrays.asList(first, second), Arrays.asList(firstKey, secondKey));
        RuntimeEnvironment.getApplication().getSharedPreferences("WordHero", Context.MODE_PRIVATE).edit().putInt("brokenGDPR", 3).commit();

        Activity_PlayerChanger changer = changer();
        tapRow(changer, second);
        // Set stores the selected profile's key as the server key at once. The splash started next
        // then logs in and shows that player's name on the main menu.
        shadowOf(changer).clickMenuItem(R.id.pc_set);
        assertEquals(secondKey, PrefsCacheManager.getInstance().getString("serverkey", ""));

        Activity splash = AppDriver.show(Activity_SplashScreen.class, shadowOf(changer).getNextStartedActivity());
        Activity menu = AppDriver.followTo(splash, Activity_MainMenu.class, 20000);
        assertEquals(second, ((TextView) menu.findViewById(R.id.LoginUsername)).getText().toString());
    }

    @Test
    public void removeTakesTheSelectedProfileButNeverTheLast() throws Exception {
        // the logged-in name as the server gives it back, escaped
        stored(Arrays.asList("Bob%20Smith", "Ann"), Arrays.asList("k1", "k2"));
        Activity_PlayerChanger changer = changer();
        assertEquals(Arrays.asList("Ann", "Bob Smith"), shown(changer));

        // With nothing tapped, remove takes the selected logged-in profile. Storage is updated
        // asynchronously, hence the polling.
        shadowOf(changer).clickMenuItem(R.id.pc_remove);
        assertTrue(AppDriver.waitFor(() -> storedNames().equals(Arrays.asList("Ann")), 5000));
        assertEquals(Arrays.asList("Ann"), shown(changer));

        tapRow(changer, "Ann");
        // Removing the only profile left is refused: after a wait, both the stored and the shown
        // lists still hold it.
        shadowOf(changer).clickMenuItem(R.id.pc_remove);
        AppDriver.idle(500);
        assertEquals(Arrays.asList("Ann"), storedNames());
        assertEquals(Arrays.asList("Ann"), shown(changer));
    }
}
