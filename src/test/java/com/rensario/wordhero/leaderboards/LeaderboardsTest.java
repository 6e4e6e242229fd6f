/*
 * Tests the leaderboards screen against a freshly started game server, with real players and
 * scores created over HTTP. Player creates an account and posts scores, and signIn runs the config
 * and account parsers the start uses, then sets the friends cache. open builds
 * Activity_Leaderboards with Robolectric and waits for the Today page. Pages are found by the task
 * Symbols they load, not by child position. Further helpers read rows through the list adapter,
 * long-press rows, answer the "Options:" dialog and read the server's log to confirm reports.
 * Preferences and the server persist across tests, which is why every player name carries a
 * numeric suffix.
 */
package com.rensario.wordhero.leaderboards;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rensario.wordhero.Activities.Activity_Leaderboards;
import com.rensario.wordhero.AppDriver;
import com.rensario.wordhero.GameServerProcess;
import com.rensario.wordhero.Leaderboards.Leaderboard_ListView_BaseClass;
import com.rensario.wordhero.Leaderboards.Leaderboard_ListView_BaseClass.LoadResultsFromServerStatusEnum;
import com.rensario.wordhero.R;
import com.rensario.wordhero.Utils.AccountParser;
import com.rensario.wordhero.Utils.ConfigParser;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Symbols;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The leaderboards screen, opened from the main menu, with boards built by the stand-in server from posted scores. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardsTest {

    /**
     * Tab and pager indices, in the same order as PAGE_SYMBOLS.
     */
    private static final int LAST_GAME = 0, LAST_HOUR = 1, TODAY = 2, THIS_WEEK = 3, THIS_MONTH = 4, MONTHLY_TOTALS = 5;

    @BeforeClass
    public static void server() throws Exception {
        GameServerProcess.fresh();
    }

    // ------------------------------------------------------------------ set-up: players, scores, the signed-in player

    /** A player as the app names them: the escaped form is what the app sends and the server keeps. */
    private static final class Player {
        final String shown, name, key;

        Player(String shown) throws Exception {
            // Up to six digits of nanoTime keep names apart across tests, because the server is
            // shared by the whole class.
            this.shown = shown + System.nanoTime() % 1000000;
            // The app escapes spaces itself, and enc encodes that again on sending, so the server
            // keeps the escaped form. For example "Ann Lee123" becomes name "Ann%20Lee123" and is
            // sent as "Ann%2520Lee123".
            this.name = this.shown.replace(" ", "%20");
            this.key = AppDriver.server("/newuser?v=1350&n=" + enc(name) + "&e=a%40b.c&f=android").getString("k");
        }

        Player post(int score, String best, String country, String tagline, int bonus, int league) throws Exception {
            // u is the words found, taken as score / 10. Ann's 150 gives the "15 words" asserted
            // later. The tagline is escaped like a name, and l is sent empty.
            AppDriver.server("/postscore?v=1350&k=" + key + "&n=" + enc(name) + "&s=" + score + "&u=" + score / 10 + "&b=" + best
                    + "&c=" + country + "&t=" + enc(tagline.replace(" ", "%20")) + "&bn=" + bonus + "&r=" + league + "&l=");
            return this;
        }

        Player post(int score) throws Exception {
            // Defaults: best word "cat", country US, no tagline, bonus 0 and league 1, so every
            // player made this way shares one league.
            return post(score, "cat", "US", "", 0, 1);
        }

        void befriend(Player friend) throws Exception {
            // Changes only the server's friend list; the app's cached list is set separately by
            // signIn or by the screen itself.
            AppDriver.server("/friends/add?v=1350&k=" + key + "&f=" + enc(friend.name));
        }

        JSONArray friendsOnServer() throws Exception {
            return AppDriver.server("/friends?v=1350&k=" + key).getJSONArray("f");
        }
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** The splash screen's work for a known account (config, account), then the friends cache as the Friends screen leaves it. */
    private static void signIn(Player me, Player... cachedFriends) throws Exception {
        // Each call overwrites the cached friend list, with an empty list when no friends are
        // given. The cache holds escaped names, as the Friends screen leaves them.
        Application app = RuntimeEnvironment.getApplication();
        new ConfigParser(app, AppDriver.server("/config?v=1350&k=" + me.key + "&m=android").toString());
        new AccountParser(app, AppDriver.server("/checkuser?v=1350&k=" + me.key + "&id=device").toString());
        ArrayList<String> friends = new ArrayList<>();
        for (Player f : cachedFriends) {
            friends.add(f.name);
        }
        PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
        editor.putStringArray(app.getString(R.string.SERVER_DATA_user_friends), friends);
        editor.commit();
    }

    private static void setPref(String key, Object value) {
        PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
        // Only Boolean and Integer values are handled; any other type fails at the cast to
        // Integer.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putInt(key, (Integer) value);
        }
        editor.commit();
    }

    /** The settings that show every player of the board, not only friends and the rows around mine. */
    private static void showEveryone() {
        setPref("results_friends", false);
        // 1000 rows above and below mine is enough for every board these tests build.
        setPref("results_above_below", 1000);
    }

    // ------------------------------------------------------------------ the screen

    /** The main menu's Leaderboards button: an Intent to Activity_Leaderboards. */
    private static ActivityController<Activity_Leaderboards> openController() throws Exception {
        ActivityController<Activity_Leaderboards> c = Robolectric.buildActivity(Activity_Leaderboards.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_Leaderboards.class));
        // Each network's type name is set to WIFI or MOBILE through reflection before setup, so
        // the activity sees those names from its first lifecycle call.
        ConnectivityManager cm = (ConnectivityManager) c.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        c.setup();
        return c;
    }

    private static Activity_Leaderboards open() throws Exception {
        Activity_Leaderboards a = openController().get();
        // Today is the page shown first, so opening waits for it and for no other page.
        waitLoaded(a, TODAY);
        return a;
    }

    private static final Symbols[] PAGE_SYMBOLS = {Symbols.GetResults, Symbols.GetLeaderboardHour, Symbols.GetLeaderboardDay,
            Symbols.GetLeaderboardWeek, Symbols.GetLeaderboardMonth, Symbols.GetLeaderboardTotal};

    private static Leaderboard_ListView_BaseClass page(Activity a, int pageNumber) {
        ViewPager pager = a.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            Leaderboard_ListView_BaseClass p = (Leaderboard_ListView_BaseClass) pager.getChildAt(i);
            // Matching on the page's Symbols finds the right board whatever order the pager holds
            // its children in. A page the pager has not created yet fails with "no page".
            if (p.getSymbolForTask() == PAGE_SYMBOLS[pageNumber]) {
                return p;
            }
        }
        throw new AssertionError("no page " + pageNumber);
    }

    private static ListView list(Activity a, int pageNumber) {
        return page(a, pageNumber).findViewById(R.id.lb_listview);
    }

    private static void waitLoaded(Activity a, int pageNumber) throws InterruptedException {
        Leaderboard_ListView_BaseClass p = page(a, pageNumber);
        // Done when the page reports FAILED or its list has at least one row view, within 20000
        // ms. The short idle afterwards lets the rows finish laying out.
        assertTrue("page " + pageNumber + " loads", AppDriver.waitFor(() -> p.LoadResultsFromServerStatus == LoadResultsFromServerStatusEnum.FAILED
                || list(a, pageNumber).getChildCount() > 0, 20000));
        AppDriver.idle(100);
    }

    /** Taps a tab, as a player selects a board. */
    private static void select(Activity a, int pageNumber) throws InterruptedException {
        ((ViewGroup) a.findViewById(R.id.swipeytabs)).getChildAt(pageNumber).performClick();
        waitLoaded(a, pageNumber);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The row of that name, scrolled into view. */
    private static View row(Activity a, int pageNumber, String shownName) {
        ListView lv = list(a, pageNumber);
        // The position comes from the adapter, setSelection scrolls there, and the visible child
        // is found relative to the first visible position.
        int at = shownNames(a, pageNumber).indexOf(shownName);
        assertTrue(shownName + " is listed", at >= 0);
        lv.setSelection(at);
        AppDriver.idle(50);
        return lv.getChildAt(at - lv.getFirstVisiblePosition());
    }

    private static List<String> shownNames(Activity a, int pageNumber) {
        List<String> names = new ArrayList<>();
        ListView lv = list(a, pageNumber);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Builds each entry's view from the adapter with no recycled view, so every entry is
            // named, not only the rows on screen.
            names.add(text(lv.getAdapter().getView(i, null, lv), R.id.username));
        }
        return names;
    }

    private static int background(View row) {
        // Assumes the row's background is a ColorDrawable; any other drawable fails the cast.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private static String header(Activity a, int pageNumber) {
        return text(page(a, pageNumber), R.id.leaderboard_header_text);
    }

    /** A long press on the row of that name; the dialog it opens, or null. */
    private static Dialog longPress(Activity a, int pageNumber, String shownName) {
        Dialog before = ShadowDialog.getLatestDialog();
        ListView lv = list(a, pageNumber);
        View row = row(a, pageNumber, shownName);
        // Calls the list's listener directly with the row's adapter position, as a real long press
        // would.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, lv.getFirstVisiblePosition() + lv.indexOfChild(row), 0);
        AppDriver.idle(50);
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no new dialog is showing. This lets a test assert that a long press on its own
        // row opens nothing.
        return d == before || d == null || !d.isShowing() ? null : d;
    }

    /** In the "Options:" dialog, picks the option (1-4) and presses Yes. */
    private static void choose(Dialog options, int option) {
        assertEquals("Options:", text(options, R.id.custom_dialog_title));
        // Option n checks radio_n, so 1 to 4 maps to the four radio buttons in order.
        int[] radios = {R.id.radio_1, R.id.radio_2, R.id.radio_3, R.id.radio_4};
        ((RadioButton) options.findViewById(radios[option - 1])).setChecked(true);
        options.findViewById(R.id.custom_dialog_positive_button).performClick();
        AppDriver.idle(50);
    }

    /** The options menu as the screen builds it for its current page. */
    private static Menu optionsMenu(Activity a) {
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    private static String serverLog() throws Exception {
        // The path is relative to the working directory, where the server process writes its log.
        return new String(Files.readAllBytes(Paths.get("target/game-server.log")), StandardCharsets.UTF_8);
    }

    /** Waits until the server's log holds the report of that name and kind, as "name (kind)". */
    private static void assertReported(String report) throws InterruptedException {
        assertTrue(report, AppDriver.waitFor(() -> {
            try {
                // The report must appear after ": " in the log; read errors count as not found, so
                // the wait keeps polling.
                return serverLog().contains(": " + report);
            } catch (Exception e) {
                return false;
            }
        }, 10000));
    }

    // ------------------------------------------------------------------ the boards

    /** Me, Ann Lee (a friend, a subscriber with two stars and a tagline, from France) and Bob (a friend); my Friends screen lists both. */
    private Player[] threePlayers() throws Exception {
        // Scores 150, 100 and 80 put Ann first, me second and bob third, and give Ann 15 words.
        Player me = new Player("me").post(100, "cat", "US", "", 1, 1);
        Player ann = new Player("Ann Lee").post(150, "cat", "FR", "hi there", 12, 1);
        Player bob = new Player("bob").post(80, "cat", "US", "", 0, 1);
        me.befriend(ann);
        me.befriend(bob);
        signIn(me, ann, bob);
        return new Player[]{me, ann, bob};
    }

    @Test
    public void todayOpensFirstWithItsRowsTheLeagueAndMyPosition() throws Exception {
        Player[] p = threePlayers();
        Activity_Leaderboards a = open();

        assertEquals(TODAY, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        // The default board holds me and my friends ranked by score, so all three appear in score
        // order.
        assertEquals(Arrays.asList(p[1].shown, p[0].shown, p[2].shown), shownNames(a, TODAY));
        View ann = row(a, TODAY, p[1].shown), me = row(a, TODAY, p[0].shown);
        assertEquals("1", text(ann, R.id.position));
        assertEquals("150", text(ann, R.id.score));
        assertTrue(text(ann, R.id.infobar).startsWith("15 words, cat ("));
        assertEquals("FR", text(ann, R.id.countrycode));
        assertEquals("2", text(me, R.id.position));
        assertEquals("Bronze  :  2 / 3", header(a, TODAY));
        ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();
        assertEquals(theme.getLeaderboard_RowBackground_CurrentUser(), background(me));
        assertEquals(theme.getLeaderboard_RowBackground_Friend(), background(ann));
        assertEquals(View.GONE, page(a, TODAY).findViewById(R.id.smoothprogressbar).getVisibility());
    }

    @Test
    public void eachBoardLoadsWhenFirstSelected() throws Exception {
        Player[] p = threePlayers();
        Activity_Leaderboards a = open();
        for (int n : new int[]{LAST_HOUR, THIS_WEEK, THIS_MONTH, MONTHLY_TOTALS, LAST_GAME}) {
            // Pages other than Today stay NOT_YET_STARTED with the progress bar showing until
            // their tab is tapped; each select then waits for that page's load.
            assertEquals(LoadResultsFromServerStatusEnum.NOT_YET_STARTED, page(a, n).LoadResultsFromServerStatus);
            assertEquals(View.VISIBLE, page(a, n).findViewById(R.id.smoothprogressbar).getVisibility());
            select(a, n);
            assertEquals(LoadResultsFromServerStatusEnum.DONE_LOADING_OK, page(a, n).LoadResultsFromServerStatus);
            assertTrue(shownNames(a, n).containsAll(Arrays.asList(p[0].shown, p[1].shown, p[2].shown)));
        }
        // The monthly totals row shows only the word count, 150 / 10 = 15, with no best word.
        assertEquals("15 words", text(row(a, MONTHLY_TOTALS, p[1].shown), R.id.infobar).trim());

        // LAST GAME: taglines, bonus stars, the subscriber's name colour
        View ann = row(a, LAST_GAME, p[1].shown), me = row(a, LAST_GAME, p[0].shown);
        assertEquals("hi there", text(ann, R.id.tagline));
        assertEquals(View.VISIBLE, ann.findViewById(R.id.bonus2).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.bonus1).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.bonus2).getVisibility());
        ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();
        assertEquals(theme.getLeaderboard_Text_SubscriberName(), ((TextView) ann.findViewById(R.id.username)).getCurrentTextColor());
        assertEquals(theme.getLeaderboard_Text_Name(), ((TextView) me.findViewById(R.id.username)).getCurrentTextColor());
    }

    @Test
    public void aRebuiltScreenLoadsThePageShownThenThePageSelected() throws Exception {
        threePlayers();
        ActivityController<Activity_Leaderboards> c = openController();
        waitLoaded(c.get(), TODAY);
        // Splitting gives one more piece than there are requests; only the difference is compared
        // at 898, so the extra piece cancels.
        int todayRequests = serverLog().split("GET /leaderboard/day ").length;
        // recreate destroys and rebuilds the activity, as on a configuration change.
        c.recreate();
        Activity_Leaderboards a = c.get();
        AppDriver.idle(100);

        // the page shown after the rebuild loads by itself, with one request
        waitLoaded(a, TODAY);
        assertEquals(LoadResultsFromServerStatusEnum.DONE_LOADING_OK, page(a, TODAY).LoadResultsFromServerStatus);
        // Exactly one more Today request after the rebuild: the restored page loads once, not
        // twice.
        assertEquals(todayRequests + 1, serverLog().split("GET /leaderboard/day ").length);
        select(a, LAST_GAME);
        assertEquals(LoadResultsFromServerStatusEnum.DONE_LOADING_OK, page(a, LAST_GAME).LoadResultsFromServerStatus);
    }

    @Test
    public void anEmptyBoardSaysSo() throws Exception {
        // nobody posts no score and has no friends, so the default friends-only Today board is
        // empty and the screen shows an error dialog.
        signIn(new Player("nobody"));
        Activity_Leaderboards a = open();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Error", text(d, R.id.custom_dialog_title));
        assertEquals("Server returned empty results.", text(d, R.id.custom_dialog_message));
    }

    /** The board of my league, only me and my friends (the default; ranked among us), results_above_below rows around mine. */
    @Test
    public void theServerBuildsTheBoardFromTheAppsParameters() throws Exception {
        // Scores top 300, above 150, me 100 and below 50 are my friends in league 1; stranger is
        // not a friend, and gold plays in league 2.
        Player me = new Player("me").post(100);
        Player top = new Player("top").post(300), above = new Player("above").post(150), below = new Player("below").post(50);
        Player stranger = new Player("stranger").post(120);
        Player otherLeague = new Player("gold").post(130, "cat", "US", "", 0, 2);
        for (Player f : new Player[]{top, above, below, otherLeague}) {
            me.befriend(f);
        }
        signIn(me, top, above, below, otherLeague);
        // One row above and one below mine, so top is cut from the friends-only board.
        setPref("results_above_below", 1);
        Activity_Leaderboards a = open();

        assertEquals(Arrays.asList(above.shown, me.shown, below.shown), shownNames(a, TODAY));
        assertEquals("Bronze  :  3 / 3", header(a, TODAY));
        select(a, MONTHLY_TOTALS);
        // The monthly totals board applies the same limits, giving the same three rows.
        assertEquals(Arrays.asList(above.shown, me.shown, below.shown), shownNames(a, MONTHLY_TOTALS));

        showEveryone();
        a = open();
        assertTrue(shownNames(a, TODAY).containsAll(Arrays.asList(top.shown, stranger.shown, me.shown)));
        // Even with every player shown, a player of another league stays off my board.
        assertFalse(shownNames(a, TODAY).contains(otherLeague.shown));
    }

    // ------------------------------------------------------------------ the menu: filters and share

    @Test
    public void lastGameFiltersAllFriendsTaglinesCountry() throws Exception {
        Player me = new Player("me").post(100, "cat", "US", "", 0, 1);
        Player friend = new Player("pal").post(90, "cat", "FR", "", 0, 1);
        Player tagger = new Player("tagger").post(80, "cat", "DE", "read this", 0, 1);
        Player countryman = new Player("yank").post(70, "cat", "US", "", 0, 1);
        Player stranger = new Player("stranger").post(60, "cat", "GB", "", 0, 1);
        signIn(me, friend);
        Activity_Leaderboards a = open();
        // The friends filter exists only in the Last Game menu, so it is absent while Today is
        // shown.
        assertEquals(null, optionsMenu(a).findItem(R.id.menu_btn_friends));
        select(a, LAST_GAME);
        assertEquals("Show friends", optionsMenu(a).findItem(R.id.menu_btn_friends).getTitle().toString());

        List<Player> all = Arrays.asList(me, friend, tagger, countryman, stranger);
        Object[][] filters = {
                {R.id.menu_btn_friends, Arrays.asList(me, friend)},
                {R.id.menu_btn_tags, Arrays.asList(me, friend, tagger)},
                {R.id.menu_btn_country, Arrays.asList(me, friend, countryman)},
                {R.id.menu_btn_all, all}};
        for (Object[] f : filters) {
            // clickMenuItem returns true only when the screen handled the item.
            assertTrue(shadowOf(a).clickMenuItem((Integer) f[0]));
            List<String> shown = shownNames(a, LAST_GAME);
            for (Player p : all) {
                assertEquals(p.shown + " after filter " + f[0], ((List<?>) f[1]).contains(p), shown.contains(p.shown));
            }
        }
    }

    @Test
    public void shareAsksForTheStoragePermissionThenSavesAScreenshot() throws Exception {
        threePlayers();
        Activity_Leaderboards a = open();
        // Created first so list() at 975 returns an empty array rather than null.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();

        assertTrue(shadowOf(a).clickMenuItem(R.id.actionbar_share));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        AppDriver.idle(50);

        File[] shots = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().startsWith("WordHero_") && shots[0].length() > 0);
        assertEquals("Screenshot saved to Gallery", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ a long press on a row

    @Test
    public void longPressAddsThenRemovesAFriend() throws Exception {
        Player me = new Player("me").post(100);
        Player ann = new Player("Ann Lee").post(150);
        signIn(me);
        showEveryone();
        // a new player, who has not opened the Friends screen yet, has no stored friend list
        String cacheKey = RuntimeEnvironment.getApplication().getString(R.string.SERVER_DATA_user_friends);
        PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
        // Removing the key, rather than storing an empty list, reproduces a player who never
        // opened the Friends screen.
        editor.remove(cacheKey);
        editor.commit();
        Activity_Leaderboards a = open();

        // A long press on my own row opens no options dialog.
        assertEquals(null, longPress(a, TODAY, me.shown));
        Dialog options = longPress(a, TODAY, ann.shown);
        assertEquals("Add '" + ann.shown + "' to Friends ?", text(options, R.id.radio_1));
        choose(options, 1);
        // The cache gains the escaped name, ann.name, once the add finishes; the server's list
        // then holds it too.
        assertTrue(AppDriver.waitFor(() -> PrefsCacheManager.getInstance().getStringArray(cacheKey, new ArrayList<>()).contains(ann.name), 10000));
        assertEquals(ann.name, me.friendsOnServer().getJSONObject(0).getString("n"));
        AppDriver.idle(50);
        // The row is repainted with the friend background on the same screen, without reopening.
        assertEquals(ThemeManager.getInstance().getCurrentTheme().getLeaderboard_RowBackground_Friend(), background(row(a, TODAY, ann.shown)));

        // the next screen knows the friend
        a = open();
        options = longPress(a, TODAY, ann.shown);
        assertEquals("Remove '" + ann.shown + "' from Friends ?", text(options, R.id.radio_1));
        choose(options, 1);
        // The default here is null, so the key must still exist, now holding an empty list.
        assertTrue(AppDriver.waitFor(() -> PrefsCacheManager.getInstance().getStringArray(cacheKey, null).isEmpty(), 10000));
        assertEquals(0, me.friendsOnServer().length());
    }

    @Test
    public void onlyAddingIsRefusedAtTwentyFriends() throws Exception {
        Player me = new Player("me").post(100);
        Player other = new Player("other").post(150);
        signIn(me);
        showEveryone();
        ArrayList<String> friends = new ArrayList<>();
        // Exactly 20 names fill the cache to the limit; they need not be real players.
        for (int i = 0; i < 20; i++) {
            friends.add("friend" + i);
        }
        PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
        editor.putStringArray(RuntimeEnvironment.getApplication().getString(R.string.SERVER_DATA_user_friends), friends);
        editor.commit();
        Activity_Leaderboards a = open();

        // Option 1 here is the add, which is refused at 20 friends before anything is sent; the
        // server's list stays empty.
        choose(longPress(a, TODAY, other.shown), 1);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("Error", text(refused, R.id.custom_dialog_title));
        assertEquals("You can only have up to 20 Friends at once.", text(refused, R.id.custom_dialog_message));
        assertEquals(0, me.friendsOnServer().length());
        refused.dismiss();

        // past twenty (a list the Friends screen took from the server) the other options stay open
        friends.add("friend20");
        editor.putStringArray(RuntimeEnvironment.getApplication().getString(R.string.SERVER_DATA_user_friends), friends);
        editor.commit();
        // With 21 names the long press still opens the Options dialog, so the limit blocks only
        // the add itself.
        assertEquals("Options:", text(longPress(a, TODAY, other.shown), R.id.custom_dialog_title));
    }

    @Test
    public void aHiddenTaglineStaysHiddenOnTheNextLoadUntilShownAgain() throws Exception {
        Player me = new Player("me").post(100);
        Player ann = new Player("Ann Lee").post(150, "cat", "US", "loud words", 0, 1);
        signIn(me);
        Activity_Leaderboards a = open();
        select(a, LAST_GAME);
        String bansKey = a.getString(R.string.SERVER_DATA_user_tagline_bans);

        Dialog options = longPress(a, LAST_GAME, ann.shown);
        assertEquals("Hide this player's tagline", text(options, R.id.radio_2));
        choose(options, 2);
        // The hidden-tagline list stores the shown name, not the escaped form that the friends
        // cache uses.
        assertEquals(Arrays.asList(ann.shown), PrefsCacheManager.getInstance().getStringArray(bansKey, null));
        AppDriver.idle(50);
        // The tagline is hidden on the current screen at once, without a reload.
        assertEquals(View.GONE, row(a, LAST_GAME, ann.shown).findViewById(R.id.tagline).getVisibility());

        a = open();
        select(a, LAST_GAME);
        // The ban survives into a new screen because it is read from the stored list when the rows
        // are built.
        assertEquals(View.GONE, row(a, LAST_GAME, ann.shown).findViewById(R.id.tagline).getVisibility());
        options = longPress(a, LAST_GAME, ann.shown);
        assertEquals("Show this player's tagline", text(options, R.id.radio_2));
        choose(options, 2);
        // Showing the tagline again empties the list but keeps the key.
        assertTrue(PrefsCacheManager.getInstance().getStringArray(bansKey, null).isEmpty());
    }

    @Test
    public void reportsTheNameFromTodayAndTheTaglineFromTheTotals() throws Exception {
        Player me = new Player("me").post(100);
        Player rude = new Player("Rude Guy").post(150);
        signIn(me);
        showEveryone();
        Activity_Leaderboards a = open();

        // Option 3 reports the name and option 4 the tagline. Each asks for confirmation in its
        // own dialog, and the server logs the escaped name with the kind.
        choose(longPress(a, TODAY, rude.shown), 3);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Report player name", text(confirm, R.id.custom_dialog_title));
        assertTrue(text(confirm, R.id.custom_dialog_message).startsWith("Reporting is only to be used for truly offensive content."));
        confirm.findViewById(R.id.custom_dialog_positive_button).performClick();
        assertReported(rude.name + " (name)");
        AppDriver.idle(200);

        select(a, MONTHLY_TOTALS);
        choose(longPress(a, MONTHLY_TOTALS, rude.shown), 4);
        confirm = ShadowDialog.getLatestDialog();
        assertEquals("Report player tagline", text(confirm, R.id.custom_dialog_title));
        confirm.findViewById(R.id.custom_dialog_positive_button).performClick();
        assertReported(rude.name + " (tagline)");
        AppDriver.idle(200);
        // Reporting leaves both boards loaded, so neither page has to fetch again after the
        // report.
        assertEquals(LoadResultsFromServerStatusEnum.DONE_LOADING_OK, page(a, TODAY).LoadResultsFromServerStatus);
        assertEquals(LoadResultsFromServerStatusEnum.DONE_LOADING_OK, page(a, MONTHLY_TOTALS).LoadResultsFromServerStatus);
    }
}
