/*
 * Drives the main menu against the local game server, which GameServerProcess starts before the
 * class and leaves shared between classes. Each test makes a new account through the server's
 * /newuser call, stores its key, and follows a launcher start from Activity_Bootstrap to the menu,
 * so the menu runs on a real server account. The tests then move the round clock with
 * AppDriver.clockAt and wait until the four play buttons and the timer line reach an expected
 * state. Around that they check the game screen's Intent against the board fetched again from the
 * server, the dialogs, the tagline on the server and the screens each menu button starts. One test
 * restarts the server announcing a newer version and restores a plain one afterwards.
 */
package com.rensario.wordhero;

import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rensario.wordhero.Activities.Activity_Bootstrap;
import com.rensario.wordhero.Activities.Activity_Friends;
import com.rensario.wordhero.Activities.Activity_GameScreen;
import com.rensario.wordhero.Activities.Activity_Leaderboards;
import com.rensario.wordhero.Activities.Activity_Local_AppRater;
import com.rensario.wordhero.Activities.Activity_MainMenu;
import com.rensario.wordhero.Activities.Activity_Statistics;
import com.rensario.wordhero.Activities.Help.Activity_Help_Main;
import com.rensario.wordhero.Activities.Settings.Activity_Settings_Main;
import com.velvolia.core.Singletons.PrefsCacheManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu: the player, the four-letter button across the round clock, PLAY and the gesture, the tagline, the upgrade banner and the menu buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Both fields are set again by every startApp call. Later asserts read them: the account name
     * shown on the menu, and the key used to query the server.
     */
    private String name;
    private String key;

    @BeforeClass
    public static void server() throws Exception {
        // start returns at once when something already answers on the port, so all test classes
        // share one server process.
        GameServerProcess.start();
    }

    /** A known account started from the launcher, as in StartTest, up to the main menu. */
    private Activity_MainMenu startApp() throws Exception {
        // nanoTime modulo 100000 leaves up to five digits, for example menu42137, so names made
        // within one run seldom repeat. The k field of the /newuser reply is the new account's
        // key.
        name = "menu" + System.nanoTime() % 100000;
        key = AppDriver.server("/newuser?v=1350&n=" + name + "&e=a%40b.c&f=android").getString("k");
        PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
        editor.putString("serverkey", key);
        editor.commit();
        // Besides the key in the prefs cache, an int is written into the app's WordHero shared
        // preferences before the launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("WordHero", Context.MODE_PRIVATE).edit().putInt("brokenGDPR", 3).commit();
        // followTo is given the launcher Intent's first screen and a limit of 20000, and the cast
        // relies on it ending on an Activity_MainMenu.
        return (Activity_MainMenu) AppDriver.followTo(AppDriver.show(Activity_Bootstrap.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)), Activity_MainMenu.class, 20000);
    }


    /**
     * Joins the texts of the four play buttons in order. The words the tests expect, WAIT, AUTO
     * and PLAY, are each spelled one letter per button.
     */
    private static String button(Activity_MainMenu menu) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.play_button1, R.id.play_button2, R.id.play_button3, R.id.play_button4}) {
            sb.append(((Button) menu.findViewById(id)).getText());
        }
        return sb.toString();
    }

    private static String line(Activity_MainMenu menu) {
        return ((TextView) menu.findViewById(R.id.game_timer_info)).getText().toString();
    }

    /**
     * Polls, with a limit of 10000, until the buttons spell the given word and the whole timer
     * line matches linePattern, because String.matches needs a full match. On failure, the message
     * shows both the expected and the actual text.
     */
    private static void waitFor(Activity_MainMenu menu, String button, String linePattern) throws Exception {
        assertTrue(button + " / " + linePattern + " but " + button(menu) + " / " + line(menu),
                AppDriver.waitFor(() -> button(menu).equals(button) && line(menu).matches(linePattern), 10000));
    }

    /**
     * Takes and removes the next started Intent, and fails if the menu started none.
     */
    private static Intent started(Activity_MainMenu menu) {
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void menuShowsThePlayerAndPlayStartsTheRound() throws Exception {
        Activity_MainMenu menu = startApp();
        assertEquals(name, ((TextView) menu.findViewById(R.id.LoginUsername)).getText().toString());
        assertEquals("Bronze", ((TextView) menu.findViewById(R.id.rating)).getText().toString());
        assertEquals("(Tagline not set, CLICK HERE to set it)", ((TextView) menu.findViewById(R.id.tagline)).getText().toString());

        // With clockAt(100) the line must show a count of 60 to 65, and with clockAt(150) in a
        // later test a count of 110 to 115, so the shown count rises with the clock value.
        AppDriver.clockAt(100);
        waitFor(menu, "PLAY", "Game in progress: jump in! \\(6[0-5]\\)");
        menu.findViewById(R.id.play_button1).performClick();

        Intent game = started(menu);
        assertEquals(Activity_GameScreen.class.getName(), game.getComponent().getClassName());
        // The board is fetched again to compare. Words in w ending with * are common and the
        // others obscure, with the * stripped: for example "cat*" goes to common as cat, while
        // "tac" goes to obscure. Theme words are compared only by count.
        JSONObject board = AppDriver.server("/getgame?v=1350");
        assertEquals(board.getString("g"), game.getStringExtra("board"));
        List<String> common = new ArrayList<>(), obscure = new ArrayList<>();
        for (int i = 0; i < board.getJSONArray("w").length(); i++) {
            String w = board.getJSONArray("w").getString(i);
            (w.endsWith("*") ? common : obscure).add(w.replace("*", ""));
        }
        assertEquals(common, game.getStringArrayListExtra("common_words"));
        assertEquals(obscure, game.getStringArrayListExtra("obscure_words"));
        assertEquals(board.getString("t"), game.getStringExtra("theme"));
        assertEquals(board.getJSONArray("tw").length(), game.getStringArrayListExtra("theme_words").size());
        // Starting the round also finishes the menu.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void thePlayGestureStartsTheRound() throws Exception {
        Activity_MainMenu menu = startApp();
        AppDriver.clockAt(100);
        waitFor(menu, "PLAY", "Game in progress.*");
        // The play gesture is loaded from the app's own gesture resource and handed to each
        // listener on the overlay, instead of drawing a stroke.
        GestureLibrary library = GestureLibraries.fromRawResource(menu, R.raw.gestures);
        assertTrue(library.load());
        Gesture play = library.getGestures("play").get(0);
        GestureOverlayView overlay = menu.findViewById(R.id.PlayGuesture);
        // The listener list is read from the framework's private field by reflection, because the
        // overlay exposes no getter for it.
        List<GestureOverlayView.OnGesturePerformedListener> listeners = ReflectionHelpers.getField(overlay, "mOnGesturePerformedListeners");
        for (GestureOverlayView.OnGesturePerformedListener l : listeners) {
            l.onGesturePerformed(overlay, play);
        }
        assertEquals(Activity_GameScreen.class.getName(), started(menu).getComponent().getClassName());
    }

    @Test
    public void buttonFollowsTheRoundClock() throws Exception {
        Activity_MainMenu menu = startApp();
        // in the results phase of a round: wait for the next
        AppDriver.clockAt(20);
        waitFor(menu, "WAIT", "Next game in (1[5-9]|20) seconds");
        // a tap arms the auto start
        menu.findViewById(R.id.play_button1).performClick();
        waitFor(menu, "AUTO", "Auto start in (1[5-9]|20) seconds");
        // under 5 s the coming round's board is fetched and held; at 0 the round starts by itself
        AppDriver.clockAt(3);
        waitFor(menu, "AUTO", "Auto start in [0-3] seconds");
        // Only peekNextStartedActivity is used while waiting, so the start stays queued for
        // started() to take and check.
        AppDriver.clockAt(1);
        assertTrue(AppDriver.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null, 5000));
        assertEquals(Activity_GameScreen.class.getName(), started(menu).getComponent().getClassName());

        // without the tap the board is held, then PLAY is offered while the round is young
        Activity_MainMenu second = AppDriver.show(Activity_MainMenu.class, new Intent(menu, Activity_MainMenu.class));
        AppDriver.clockAt(3);
        waitFor(second, "WAIT", "Next game in [0-3] seconds");
        AppDriver.clockAt(1);
        waitFor(second, "PLAY", "Game in progress.*");
        AppDriver.clockAt(150);
        waitFor(second, "PLAY", "Game in progress: jump in! \\(11[0-5]\\)");
        AppDriver.clockAt(30);
        waitFor(second, "WAIT", "Next game in (2[5-9]|30) seconds");
        assertFalse(second.isFinishing());
    }

    @Test
    public void aFailedBoardDownloadIsTriedAgain() throws Exception {
        Activity_MainMenu menu = startApp();
        AppDriver.clockAt(20);
        waitFor(menu, "WAIT", "Next game in.*");
        // the board's server does not answer: the error is shown
        PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
        // The current GetGame_MainScreen URL list is kept, so it can be put back after the
        // failure.
        ArrayList<String> urls = PrefsCacheManager.getInstance().getStringArray("GetGame_MainScreen", null);
        editor.putStringArray("GetGame_MainScreen", new ArrayList<>(List.of("http://localhost:1/getgame")));
        editor.commit();
        AppDriver.clockAt(100);
        // Searches every dialog shown so far for one whose custom title reads Error.
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.custom_dialog_title) != null
                && ((TextView) d.findViewById(R.id.custom_dialog_title)).getText().toString().equals("Error")), 10000));
        // once it answers again, the board is fetched anew
        editor.putStringArray("GetGame_MainScreen", urls);
        editor.commit();
        waitFor(menu, "PLAY", "Game in progress.*");
    }

    @Test
    public void sixBoardLoadsCloseTheMenu() throws Exception {
        Activity_MainMenu menu = startApp();
        // Five rounds pass through PLAY and then WAIT. At the sixth clockAt(100) the menu must
        // finish instead of offering the board.
        for (int load = 1; load <= 5; load++) {
            AppDriver.clockAt(100);
            waitFor(menu, "PLAY", "Game in progress.*");
            AppDriver.clockAt(20);
            waitFor(menu, "WAIT", "Next game in.*");
        }
        AppDriver.clockAt(100);
        assertTrue(AppDriver.waitFor(menu::isFinishing, 10000));
        // idle lets any pending work run, so the asserts below see the state after the closing
        // tick.
        AppDriver.idle(1000);
        // the closing tick goes no further: the sixth board is not offered
        assertEquals("WAIT", button(menu));
        assertFalse(line(menu).startsWith("Game in progress"));
    }

    @Test
    public void taglineIsSetThroughTheDialog() throws Exception {
        Activity_MainMenu menu = startApp();
        menu.findViewById(R.id.tagline).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Set tagline", ((TextView) dialog.findViewById(R.id.custom_dialog_title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.custom_dialog_input)).setText("Words & more");
        dialog.findViewById(R.id.custom_dialog_positive_button).performClick();

        TextView tagline = menu.findViewById(R.id.tagline);
        assertTrue(AppDriver.waitFor(() -> tagline.getText().toString().equals("Words & more"), 10000));
        // The server returns the tagline percent-encoded: a space as %20 and & as %26.
        assertEquals("Words%20%26%20more", AppDriver.server("/checkuser?v=1350&k=" + key).getString("tl"));
    }

    @Test
    public void upgradeBannerOpensTheMarketAndCloses() throws Exception {
        Activity_MainMenu menu = startApp();
        // On the server as first started, the upgrade banner is hidden.
        assertFalse(menu.findViewById(R.id.upgrade_holder).isShown());
        // the server knows a version newer than the app's 1350
        GameServerProcess.fresh("1351");
        try {
            menu = startApp();
            assertTrue(menu.findViewById(R.id.upgrade_holder).isShown());
            menu.findViewById(R.id.upgrade_holder).performClick();
            Intent market = started(menu);
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals(menu.getString(R.string.AndroidMarketLink), market.getDataString());
            // Once the market link has been opened, the banner hides at once.
            assertFalse(menu.findViewById(R.id.upgrade_holder).isShown());

            // A new menu shown after the tap keeps the banner hidden. Only a new launch through
            // startApp brings it back for the close-button check.
            menu = AppDriver.show(Activity_MainMenu.class, new Intent(menu, Activity_MainMenu.class));
            assertFalse(menu.findViewById(R.id.upgrade_holder).isShown());
            menu = startApp();
            // The close button hides the banner, stores false under SERVER_DATA_upgrade_needed and
            // starts nothing.
            menu.findViewById(R.id.close_btn2).performClick();
            assertFalse(menu.findViewById(R.id.upgrade_holder).isShown());
            assertFalse(PrefsCacheManager.getInstance().getBoolean("SERVER_DATA_upgrade_needed", true));
            assertEquals(null, shadowOf(menu).getNextStartedActivity());
        } finally {
            // Restores a server with no newer version, so later tests are not offered the upgrade.
            // This also drops the accounts made here.
            GameServerProcess.fresh();
        }
    }

    @Test
    public void menuButtonsOpenTheirScreens() throws Exception {
        Activity_MainMenu menu = startApp();
        Object[][] buttons = {
                {R.id.mm_leaderboards, Activity_Leaderboards.class},
                {R.id.mm_friends, Activity_Friends.class},
                {R.id.mm_stats, Activity_Statistics.class},
                {R.id.mm_help, Activity_Help_Main.class},
        };
        // Each of the four buttons starts its screen and leaves the menu open. The community
        // button then opens a web URL.
        for (Object[] b : buttons) {
            menu.findViewById((Integer) b[0]).performClick();
            assertEquals(((Class<?>) b[1]).getName(), started(menu).getComponent().getClassName());
        }
        assertFalse(menu.isFinishing());
        menu.findViewById(R.id.mm_gplus).performClick();
        Intent community = started(menu);
        assertEquals(Intent.ACTION_VIEW, community.getAction());
        assertEquals("https://social.example/games-page", community.getDataString());

        // Unlike the buttons above, settings finishes the menu, so a new menu is shown before the
        // back press.
        menu.findViewById(R.id.mm_settings).performClick();
        assertEquals(Activity_Settings_Main.class.getName(), started(menu).getComponent().getClassName());
        assertTrue(menu.isFinishing());

        menu = AppDriver.show(Activity_MainMenu.class, new Intent(menu, Activity_MainMenu.class));
        // Back does not simply close the menu: it starts the local app rater and finishes the
        // menu.
        menu.onBackPressed();
        assertEquals(Activity_Local_AppRater.class.getName(), started(menu).getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }
}
