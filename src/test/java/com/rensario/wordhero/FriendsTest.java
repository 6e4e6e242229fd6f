/*
 * Tests the friends screen and the invite share against the local game server. login() creates an
 * account, stores its escaped name, key and an empty tagline-ban list in the PrefsCacheManager
 * cache and parses the server config. Friends are added on the server directly, or through the
 * screen's options menu and dialogs, which press() rebuilds for the current page. The checks
 * compare the list rows, the server's friend list and the cached arrays the leaderboards read.
 * Player names are kept in the server's percent-escaped form ("%20" for a space) and compared
 * unescaped against what the screen shows.
 */
package com.rensario.wordhero;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rensario.wordhero.Activities.Activity_Friends;
import com.rensario.wordhero.Activities.Help.Activity_Help_Connect;
import com.rensario.wordhero.Activities.Help.Activity_Help_Main;
import com.rensario.wordhero.Utils.ConfigParser;
import com.velvolia.core.Singletons.PrefsCacheManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends (FRENEMIES and TAGLINE BANS tabs) and inviting friends, with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * The logged-in player's name in escaped form, e.g. "Dee%20Rook" plus digits; set by login()
     * and used by the invite checks.
     */
    private String myName;
    /**
     * The account key returned by sign-up; every friends call to the server sends it as "k".
     */
    private String myKey;

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class, and the same server is used by all of its tests.
        GameServerProcess.start();
    }

    /** A new account on the server; the name is sent percent-escaped, as sign-up sends it. Its key. */
    private static String account(String escapedName) throws Exception {
        // Each "%" becomes "%25" so the server decodes the name back to its escaped form:
        // "Dee%20Rook12" is sent as "Dee%2520Rook12" and stored as "Dee%20Rook12".
        return AppDriver.server("/newuser?v=1350&n=" + escapedName.replace("%", "%25") + "&e=a%40b.c&f=android").getString("k");
    }

    private static String unique(String prefix) {
        // A numeric suffix below 1,000,000 keeps names apart across tests and runs on the same
        // server.
        return prefix + System.nanoTime() % 1000000;
    }

    /** Logged in as a new player: key and name in the cache, the server's URLs from its config. */
    private void login() throws Exception {
        // stored in the server's escaped form, as sign-up stores it
        myName = unique("Dee%20Rook");
        myKey = account(myName);
        // The parser is built only for what it does with the config; the object itself is not
        // kept.
        new ConfigParser(RuntimeEnvironment.getApplication(), AppDriver.server("/config?v=1350&k=&m=android").toString());
        PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
        editor.putString("serverkey", myKey);
        editor.putString("username", myName);
        // An empty ban list, so the bans tab of one test does not see bans written by another.
        editor.putStringArray("SERVER_DATA_user_tagline_bans", new ArrayList<String>());
        editor.commit();
    }

    private void befriend(String escapedName) throws Exception {
        // Adds the friend on the server side only; the screen learns of it when it loads the list.
        AppDriver.server("/friends/add?v=1350&k=" + myKey + "&f=" + escapedName.replace("%", "%25"));
    }

    private JSONArray serverFriends() throws Exception {
        // The server's friend list is in the "f" array, one object per friend, with the stored
        // name under "n".
        return AppDriver.server("/friends?v=1350&k=" + myKey).getJSONArray("f");
    }

    private static ArrayList<String> cached(String key) {
        // Returns null when the key was never written.
        return PrefsCacheManager.getInstance().getStringArray(key, null);
    }

    /** Opens the screen as the main menu does and waits for the friends list. */
    private static Activity_Friends openFriends(int friends) throws Exception {
        Activity_Friends screen = AppDriver.show(Activity_Friends.class, new Intent(RuntimeEnvironment.getApplication(), Activity_Friends.class));
        // The screen loads the list asynchronously, so the caller waits for the expected row count
        // before using it.
        waitForRows(screen, friends);
        return screen;
    }

    private static ListView friendsList(Activity screen) {
        return screen.findViewById(R.id.friends_listview);
    }

    private static void waitForRows(Activity screen, int n) throws Exception {
        ListView list = friendsList(screen);
        // Polls for up to 15 seconds until an adapter exists with exactly n rows, and fails the
        // test if that never happens.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n, 15000));
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a fresh row view at this position, without a recycled view.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Picks an item of the screen's options menu, as it is built for the current page. */
    private static void press(Activity screen, int id) {
        // A new menu each time, so its items match the page that is showing now, such as the
        // friends page or the bans page.
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        // Fails with the item's id if the current page has no such menu item.
        assertNotNull("no menu item " + id, menu.findItem(id));
        screen.onOptionsItemSelected(menu.findItem(id));
    }

    /** Clicks a row, as the player taps it. */
    private static void tap(ListView list, int position) {
        // The position is also passed as the row id.
        list.performItemClick(row(list, position), position, position);
    }

    private static Dialog dialog() {
        // The most recent dialog must exist and still be showing.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        return d;
    }

    private static void yes(Dialog d) {
        d.findViewById(R.id.custom_dialog_positive_button).performClick();
    }

    @Test
    public void friendsListShowsWhatTheServerKeeps() throws Exception {
        login();
        String friend = unique("Ann%20B");
        String friendKey = account(friend);
        // The tagline is escaped twice: the URL decodes it to "Hello%20there", which the row is
        // expected to show as "Hello there".
        AppDriver.server("/settagline?v=1350&k=" + friendKey + "&m=Hello%2520there");
        befriend(friend);

        Activity_Friends screen = openFriends(1);

        View row = row(friendsList(screen), 0);
        // The row shows the name with "%20" turned back into a space.
        assertEquals(friend.replace("%20", " "), text(row, R.id.username));
        assertEquals("0", text(row, R.id.score));
        assertEquals("Bronze", text(row, R.id.league));
        // Accepts "12s ago" or "3m 12s ago", the only forms a friend created seconds earlier can
        // show.
        assertTrue(text(row, R.id.timestamp).matches("(\\d+m )?\\d+s ago"));
        assertEquals("US", text(row, R.id.countrycode));
        assertEquals("Hello there", text(row, R.id.tagline));
        assertEquals(View.GONE, screen.findViewById(R.id.smoothprogressbar).getVisibility());
        // the cache keeps the names as the server sends them (percent-escaped)
        assertEquals(Arrays.asList(friend), cached("SERVER_DATA_user_friends"));
    }

    @Test
    public void addFriendByTypedName() throws Exception {
        login();
        String friend = unique("Cy%20D");
        account(friend);
        Activity_Friends screen = openFriends(0);

        press(screen, R.id.add_friend);
        Dialog d = dialog();
        assertEquals("Add Friend", text(d.getWindow().getDecorView(), R.id.custom_dialog_title));
        ((TextView) d.findViewById(R.id.custom_dialog_input)).setText(friend.replace("%20", " "));
        yes(d);

        waitForRows(screen, 1);
        assertEquals(friend.replace("%20", " "), text(row(friendsList(screen), 0), R.id.username));
        assertEquals(friend, serverFriends().getJSONObject(0).getString("n"));
    }

    @Test
    public void removeSelectedFriendAfterConfirming() throws Exception {
        login();
        String keep = unique("aa");
        String gone = unique("Zo%20E");
        account(keep);
        account(gone);
        befriend(keep);
        befriend(gone);
        Activity_Friends screen = openFriends(2);
        ListView list = friendsList(screen);

        // Selects the second row, the "Zo E" friend, and the remove item then acts on that
        // selection.
        tap(list, 1);
        press(screen, R.id.remove_friend);
        Dialog d = dialog();
        // The confirmation names the friend unescaped, with a space before the question mark.
        assertEquals("Remove friend " + gone.replace("%20", " ") + " ?", text(d.getWindow().getDecorView(), R.id.custom_dialog_message));
        yes(d);

        waitForRows(screen, 1);
        // The name kept has no escape in it, so its shown and stored forms are the same.
        assertEquals(keep, text(row(list, 0), R.id.username));
        // removed from the server and from the cache the leaderboards read
        assertEquals(1, serverFriends().length());
        assertEquals(Arrays.asList(keep), cached("SERVER_DATA_user_friends"));
    }

    @Test
    public void friendLimitRefusesTheAddDialogAtTwenty() throws Exception {
        login();
        // Twenty friends added on the server, each with a distinct name.
        for (int i = 0; i < 20; i++) {
            String f = unique("f" + i + "x");
            account(f);
            befriend(f);
        }
        Activity_Friends screen = openFriends(20);

        press(screen, R.id.add_friend);
        // Lets the main looper run for a moment so the error dialog can show.
        AppDriver.idle(100);
        Dialog d = dialog();
        assertEquals("Error", text(d.getWindow().getDecorView(), R.id.custom_dialog_title));
        assertEquals("You can only have up to 20 Friends at once.", text(d.getWindow().getDecorView(), R.id.custom_dialog_message));
    }

    private static void assertInviteText(Intent chooser, String name) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // the name as the main menu shows it, not its stored form
        assertTrue(text, text.contains("username: " + name.replace("%20", " ") + "."));
        assertTrue(text, text.contains("Google Play Store here: market://") || text.contains("Google Play Store here: http"));
    }

    @Test
    public void shareOpensTheInviteChooser() throws Exception {
        login();
        Activity_Friends screen = openFriends(0);

        press(screen, R.id.friends_share);

        assertInviteText(shadowOf(screen).getNextStartedActivity(), myName);
    }

    @Test
    public void helpConnectInviteFriendsOpensTheSameChooser() throws Exception {
        login();
        Activity_Help_Main help = AppDriver.show(Activity_Help_Main.class, new Intent(RuntimeEnvironment.getApplication(), Activity_Help_Main.class));
        ((ViewGroup) help.findViewById(R.id.tableView4)).getChildAt(0).performClick();
        Activity connect = AppDriver.followTo(help, Activity_Help_Connect.class, 5000);

        ((ViewGroup) connect.findViewById(R.id.tableView3)).getChildAt(0).performClick();

        assertInviteText(shadowOf(connect).getNextStartedActivity(), myName);
    }

    /** The ban list round trip: stored as a leaderboard stores it, shown, removed, stored again. */
    @Test
    public void taglineBansTabShowsAndRemovesBans() throws Exception {
        login();
        PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
        // Two bans stored before the screen opens, in the order zed, bad guy.
        editor.putStringArray("SERVER_DATA_user_tagline_bans", new ArrayList<>(Arrays.asList("zed", "bad guy")));
        editor.commit();
        Activity_Friends screen = openFriends(0);
        // a leaderboard hides one more tagline while the screen is open
        ArrayList<String> bans = cached("SERVER_DATA_user_tagline_bans");
        bans.add("Mo");
        editor = PrefsCacheManager.getInstance().edit();
        editor.putStringArray("SERVER_DATA_user_tagline_bans", bans);
        editor.commit();

        ((ViewGroup) screen.findViewById(R.id.swipeytabs)).getChildAt(1).performClick();
        AppDriver.idle(100);
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
        ListView list = screen.findViewById(R.id.tagline_bans_listview);
        assertEquals(3, list.getAdapter().getCount());
        // The rows show the stored list newest first: Mo, bad guy, zed.
        assertEquals("Mo", text(row(list, 0), R.id.name));
        assertEquals("bad guy", text(row(list, 1), R.id.name));

        // The bans page reuses the remove_friend menu item to lift the selected ban.
        tap(list, 1);
        press(screen, R.id.remove_friend);
        Dialog d = dialog();
        assertEquals("Allow taglines from bad guy ?", text(d.getWindow().getDecorView(), R.id.custom_dialog_message));
        yes(d);

        assertEquals(2, list.getAdapter().getCount());
        // The cache keeps its stored order, zed then Mo, with only the lifted name taken out.
        assertEquals(Arrays.asList("zed", "Mo"), cached("SERVER_DATA_user_tagline_bans"));
        assertFalse(cached("SERVER_DATA_user_tagline_bans").contains("bad guy"));
    }
}
