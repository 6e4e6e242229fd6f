/*
 * Drives the app under Robolectric through a first start: the tutorial pager, the new-login form
 * with its legal dialogs, account creation against the local game server, the consent screen's
 * counter and the news screen. Each test shows an activity through AppDriver, acts on its views,
 * then checks which activity was started next and what ended up in the preferences. The server
 * must be running before any test, so server() starts it once for the class. Tests that register
 * accounts add a time-derived suffix to each name so that repeated runs do not collide with names
 * the server already holds.
 */
package com.rensario.wordhero;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gdata.util.common.base.PercentEscaper;
import com.mopub.common.MoPub;
import com.rensario.wordhero.Activities.Activity_Bootstrap;
import com.rensario.wordhero.Activities.Activity_GDPR;
import com.rensario.wordhero.Activities.Activity_MainMenu;
import com.rensario.wordhero.Activities.Activity_NewUser;
import com.rensario.wordhero.Activities.Activity_News;
import com.rensario.wordhero.Activities.Help.Activity_Help_Learn;
import com.rensario.wordhero.Activities.Tutorial.Activity_Tutorial1;
import com.rensario.wordhero.Utils.ConfigParser;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.welvoria.ui.widget.UITableView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new player: the tutorial, the new login, the consent screen and the news, with the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class NewPlayerTest {

    @BeforeClass
    public static void server() throws Exception {
        // Every AppDriver.server call and every screen that talks to the server depends on this
        // process being up before the first test runs.
        GameServerProcess.start();
    }

    private static Intent launcher() {
        // The same intent a home-screen launch sends, so that Activity_Bootstrap takes its normal
        // start path.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static int color(int res) {
        // Resolves a color resource to the int value it stands for, so it can be compared with a
        // drawable's or a text view's current color.
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), res);
    }

    private static SharedPreferences gdprPrefs() {
        // The private "WordHero" preferences file, which holds the consent counter "brokenGDPR"
        // apart from PrefsCacheManager.
        return RuntimeEnvironment.getApplication().getSharedPreferences("WordHero", Context.MODE_PRIVATE);
    }

    private static Class<?> started(Activity screen) {
        // Takes the next intent this screen started and gives its class, or null when nothing was
        // started or the intent names no component.
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? null : classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Turns the checked lookup failure into a test failure that names the missing class.
            throw new AssertionError(e);
        }
    }

    /** A finger moving from right to left across the pager. */
    private static void swipeLeft(View pager) {
        // All events share one down time, and each event is 10 ms later than the one before it, so
        // the pager sees a single continuous gesture.
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // The finger goes down at 90% of the width and moves 8% of the width in each of ten steps.
        // With a width of 1000 it travels from 900 to 100. With a width of zero every x is 0, and
        // the pager sees no movement.
        float x = pager.getWidth() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * pager.getWidth() * 0.08f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - pager.getWidth() * 0.8f, y, 0));
        // Gives the pager's settle animation time to finish, so that getCurrentItem reports the
        // new page.
        AppDriver.idle(1000);
    }

    private static int res(Activity a, String type, String prefix, int page) {
        // Maps a 0-based page to a 1-based resource name. For example, page 0 with the prefix
        // "tutorial_title_" looks up "tutorial_title_1". An unknown name gives 0.
        return a.getResources().getIdentifier(prefix + (page + 1), type, a.getPackageName());
    }

    private static CharSequence customDialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog must still be showing, so a dismissed dialog from an earlier step can't
        // supply an old message.
        assertTrue(d.isShowing());
        TextView message = d.findViewById(R.id.custom_dialog_message);
        return message.getText();
    }

    @Test
    public void tutorialShowsSixCardsAndFinishesToTheNewLogin() throws Exception {
        // Starting from the launcher with no stored account, the start chain has to reach the
        // tutorial within 20 seconds.
        Activity_Tutorial1 tutorial = (Activity_Tutorial1) AppDriver.followTo(AppDriver.show(Activity_Bootstrap.class, launcher()), Activity_Tutorial1.class, 20000);
        ViewPager pager = tutorial.findViewById(R.id.ahoy_view_pager);
        ViewGroup dots = tutorial.findViewById(R.id.ahoy_indicators);
        View next = tutorial.findViewById(R.id.ahoy_btn_next);
        TextView finish = tutorial.findViewById(R.id.ahoy_btn_finish);
        // The adapter count and the number of indicator dots must both be six, one dot per card.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, dots.getChildCount());
        assertEquals(color(R.color.wordhero_tileblue), ((ColorDrawable) tutorial.findViewById(R.id.ahoy_parent_layout).getBackground()).getColor());

        for (int page = 0; page < 6; page++) {
            // Each card is built straight from the adapter, so all six can be checked without
            // moving the pager. destroyItem afterwards hands each card back to the adapter.
            View card = (View) pager.getAdapter().instantiateItem(pager, page);
            TextView title = card.findViewById(R.id.ahoy_card_title);
            TextView text = card.findViewById(R.id.ahoy_card_description);
            assertEquals(tutorial.getString(res(tutorial, "string", "tutorial_title_", page)), title.getText().toString());
            assertEquals(tutorial.getString(res(tutorial, "string", "tutorial_text_", page)), text.getText().toString());
            assertEquals(color(R.color.wordhero_ABSblue), title.getCurrentTextColor());
            assertEquals(color(R.color.wordhero_gray), text.getCurrentTextColor());
            // The card image has to be created from the matching "tutorial_N" drawable, N again
            // being the page plus one.
            assertEquals(res(tutorial, "drawable", "tutorial_", page), shadowOf(((ImageView) card.findViewById(R.id.ahoy_card_image)).getDrawable()).getCreatedFromResId());
            pager.getAdapter().destroyItem(pager, page, card);
        }

        // a swipe moves on, Next moves to the last card
        for (int page = 0; page < 6; page++) {
            // On every page, only the current dot is light blue. Prev shows from the second page
            // on, Next shows until the fifth, and Finish shows only on the sixth.
            assertEquals(page, pager.getCurrentItem());
            for (int i = 0; i < 6; i++) {
                int dot = ((GradientDrawable) dots.getChildAt(i).getBackground()).getColor().getDefaultColor();
                assertEquals(color(i == page ? R.color.wordhero_lightblue : R.color.wordhero_ABSblue), dot);
            }
            assertEquals(page > 0, tutorial.findViewById(R.id.ahoy_btn_prev).getVisibility() == View.VISIBLE);
            assertEquals(page < 5, next.getVisibility() == View.VISIBLE);
            assertEquals(page == 5, finish.getVisibility() == View.VISIBLE);
            // The first page is left by a swipe and pages two to five by Next, so both ways of
            // moving on are covered. The last page takes no action.
            if (page == 0) {
                swipeLeft(pager);
            } else if (page < 5) {
                next.performClick();
            }
        }

        assertEquals("Tap to complete Tutorial", finish.getText().toString());
        // With no account stored, Finish opens the new login and closes the tutorial.
        finish.performClick();
        assertEquals(Activity_NewUser.class, started(tutorial));
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void tutorialJustClosesForAnAccountAndOnATouchOutside() throws Exception {
        // A stored server key makes the tutorial act as it does for an existing account: Finish
        // only closes it and starts nothing.
        PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
        editor.putString("serverkey", "somekey");
        editor.commit();
        Activity_Tutorial1 tutorial = AppDriver.show(Activity_Tutorial1.class, new Intent());
        tutorial.findViewById(R.id.ahoy_btn_finish).performClick();
        assertTrue(tutorial.isFinishing());
        assertNull(shadowOf(tutorial).getNextStartedActivity());

        tutorial = AppDriver.show(Activity_Tutorial1.class, new Intent());
        long t = SystemClock.uptimeMillis();
        // A touch outside the window also closes the tutorial.
        tutorial.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void helpLearnOpensTheTutorial() throws Exception {
        // The first row of the Learn table must open the tutorial. Showing it with that intent
        // checks that the intent starts it.
        Activity_Help_Learn learn = AppDriver.show(Activity_Help_Learn.class, new Intent());
        ((UITableView) learn.findViewById(R.id.tableView2)).getChildAt(0).performClick();
        Intent next = shadowOf(learn).getNextStartedActivity();
        assertEquals(Activity_Tutorial1.class, classOf(next));
        AppDriver.show(Activity_Tutorial1.class, next);
    }

    @Test
    public void newLoginShowsTheLegalPagesAndChecksTheForm() throws Exception {
        Activity_NewUser login = AppDriver.show(Activity_NewUser.class, new Intent());
        // Pairs each dialog title with its asset file. Each link opens an alert whose WebView
        // loads that asset, and the asset's text has to contain the title.
        String[][] pages = {{"Terms of Service", "help_Legal_TOS.html"}, {"Privacy Policy", "help_Legal_Privacy.html"}};
        int[] links = {R.id.tos, R.id.pp};
        for (int i = 0; i < 2; i++) {
            login.findViewById(links[i]).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(pages[i][0], String.valueOf(shadowOf(dialog).getTitle()));
            WebView page = (WebView) shadowOf(dialog).getView();
            assertEquals("file:///android_asset/" + pages[i][1], shadowOf(page).getLastLoadedUrl());
            try (InputStream in = login.getAssets().open(pages[i][1])) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(pages[i][0]));
            }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Lets the dismissal run before checking that the dialog is gone.
            AppDriver.idle(100);
            assertFalse(dialog.isShowing());
        }

        EditText name = login.findViewById(R.id.username);
        View create = login.findViewById(R.id.signup);
        // Checks the form's order of checks: the agreement is checked before the name, so a valid
        // name without the box ticked is refused first. Then an empty name is refused, and then a
        // 17-character name is rejected as too long.
        name.setText("Someone");
        create.performClick();
        assertEquals("You need to agree to our Terms of Service and Privacy Policy", customDialogMessage());
        ((CheckBox) login.findViewById(R.id.chAgree)).setChecked(true);
        name.setText("");
        create.performClick();
        assertEquals("Come on, at least try typing SOMETHING !", customDialogMessage());
        name.setText("abcdefghijklmnopq");
        create.performClick();
        assertEquals("Name too long", customDialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_button).performClick();
        // The button still reads "Create Login" after the error, so no signup request was started.
        assertEquals("Create Login", ((TextView) create).getText().toString());
    }

    /** Fills in the new login and presses "Create Login", with the server's addresses stored as the splash stores them. */
    private static Activity_NewUser createLogin(String name) throws Exception {
        // Parsing the server's config stores its addresses the way the splash would, and signup
        // needs them before it can send a request.
        new ConfigParser(RuntimeEnvironment.getApplication(), AppDriver.server("/config?v=1350&k=&m=android").toString());
        Activity_NewUser login = AppDriver.show(Activity_NewUser.class, new Intent());
        ((EditText) login.findViewById(R.id.username)).setText(name);
        ((EditText) login.findViewById(R.id.email)).setText("new@player.invalid");
        ((CheckBox) login.findViewById(R.id.chAgree)).setChecked(true);
        login.findViewById(R.id.signup).performClick();
        return login;
    }

    @Test
    public void newLoginCreatesTheAccountAndOpensTheConsentScreen() throws Exception {
        // The suffix is below 1000, so the name has at most 13 characters and stays under the
        // length limit. PercentEscaper keeps "-_.*" and writes a space as %20, so "New Player42"
        // becomes "New%20Player42".
        String name = "New Player" + System.nanoTime() % 1000;
        String escaped = new PercentEscaper("-_.*", false).escape(name);
        Activity_NewUser login = createLogin(name);
        assertEquals(Activity_GDPR.class, classOf(AppDriver.next(login, 10000)));

        PrefsCacheManager prefs = PrefsCacheManager.getInstance();
        String key = prefs.getString("serverkey", "");
        // the name is kept in the server's (escaped) form, the one check-user gives on later starts
        JSONObject known = AppDriver.server("/checkuser?v=1350&k=" + key + "&id=x");
        assertEquals(escaped, known.getString("n"));
        assertEquals(escaped, prefs.getString("username", ""));
        assertEquals(known.getString("r"), prefs.getString("rating_text", ""));
        assertEquals(known.getInt("rn"), prefs.getInt("rating_number", -1));
        assertEquals("US", prefs.getString("countrycode", ""));
        // the profile's rating is the average score (none yet), as the splash keeps it
        assertTrue(AppDriver.waitFor(() -> prefs.getString("player_profiles", "").contains(key), 5000));
        JSONObject profiles = new JSONObject(prefs.getString("player_profiles", ""));
        assertEquals(name, profiles.getJSONArray("names").getString(0));
        assertEquals(known.getInt("ra"), profiles.getJSONArray("ratings").getInt(0));
    }

    @Test
    public void aTakenNameGetsADigitAndIsSentAgain() throws Exception {
        String name = "taken" + System.nanoTime() % 100000;
        // Registers the name first, so the app's attempt to register it gets the "already exists"
        // answer.
        AppDriver.server("/newuser?v=1350&n=" + name + "&e=a%40b.c&f=android");
        Activity_NewUser login = createLogin(name);
        assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog taken = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(taken).getMessage().toString().startsWith("Player name already exists"));
        // The neutral button appends a single digit to the name in the form. Pressing Create Login
        // again then registers that name and stores it as the username.
        taken.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppDriver.idle(100);
        String retried = ((EditText) login.findViewById(R.id.username)).getText().toString();
        assertTrue(retried, retried.matches(name + "[0-9]"));

        login.findViewById(R.id.signup).performClick();
        assertEquals(Activity_GDPR.class, classOf(AppDriver.next(login, 10000)));
        assertEquals(retried, PrefsCacheManager.getInstance().getString("username", ""));
    }

    @Test
    public void consentScreenCountsAssumedClosesAndBypassesOnTheThirdPress() throws Exception {
        // Clears the counter so each consent test starts from zero.
        gdprPrefs().edit().remove("brokenGDPR").commit();
        Activity_GDPR gdpr = AppDriver.show(Activity_GDPR.class, new Intent());
        assertEquals(View.VISIBLE, gdpr.findViewById(R.id.scrollView).getVisibility());
        View consent = gdpr.findViewById(R.id.show_consent_dialog_button);
        // Pressing the consent button is treated as a close: the text hides, the closed view shows
        // and the counter becomes 1. Retry raises it to 2 without leaving the screen.
        consent.performClick();
        assertEquals(View.GONE, gdpr.findViewById(R.id.scrollView).getVisibility());
        assertEquals(View.VISIBLE, gdpr.findViewById(R.id.clicked_close).getVisibility());
        assertEquals(1, gdprPrefs().getInt("brokenGDPR", 0));
        gdpr.findViewById(R.id.retry_button).performClick();
        assertEquals(2, gdprPrefs().getInt("brokenGDPR", 0));
        assertNull(shadowOf(gdpr).getNextStartedActivity());
        consent.performClick();
        assertEquals(3, gdprPrefs().getInt("brokenGDPR", 0));
        // The third press of the consent button raises the counter to 4, shows the bypass toast
        // and opens the main menu.
        consent.performClick();
        assertEquals("Bypassing GDPR on start permanently", ShadowToast.getTextOfLatestToast());
        assertEquals(4, gdprPrefs().getInt("brokenGDPR", 0));
        assertEquals(Activity_MainMenu.class, started(gdpr));

        // skipped from then on
        gdpr = AppDriver.show(Activity_GDPR.class, new Intent());
        // From a count of 4, the screen starts the main menu and finishes as soon as it is shown.
        assertEquals(Activity_MainMenu.class, started(gdpr));
        assertTrue(gdpr.isFinishing());
    }

    @Test
    public void consentScreenContinuesAfterTheAssumedClose() throws Exception {
        gdprPrefs().edit().remove("brokenGDPR").commit();
        Activity_GDPR gdpr = AppDriver.show(Activity_GDPR.class, new Intent());
        gdpr.findViewById(R.id.show_consent_dialog_button).performClick();
        // Continuing after the assumed close goes to the main menu but leaves the counter at 1, so
        // the screen is shown again on the next start.
        gdpr.findViewById(R.id.continue_btn).performClick();
        assertEquals(Activity_MainMenu.class, started(gdpr));
        // once, so the screen shows again on the next start
        assertEquals(1, gdprPrefs().getInt("brokenGDPR", 0));
        gdpr = AppDriver.show(Activity_GDPR.class, new Intent());
        assertNull(shadowOf(gdpr).getNextStartedActivity());
    }

    @Test
    public void consentScreenShowsTheFailedViewWhenTheDialogDoesNotLoad() throws Exception {
        gdprPrefs().edit().remove("brokenGDPR").commit();
        // Makes the consent dialog fail to load. The counter then jumps to 10, and the error
        // view's Continue button leads to the main menu.
        MoPub.getPersonalInformationManager().setConsentDialogLoadFailsForTest(true);
        try {
            Activity_GDPR gdpr = AppDriver.show(Activity_GDPR.class, new Intent());
            gdpr.findViewById(R.id.show_consent_dialog_button).performClick();
            assertEquals(View.GONE, gdpr.findViewById(R.id.scrollView).getVisibility());
            assertEquals(View.VISIBLE, gdpr.findViewById(R.id.error_view).getVisibility());
            assertEquals(10, gdprPrefs().getInt("brokenGDPR", 0));
            gdpr.findViewById(R.id.continue_button).performClick();
            assertEquals(Activity_MainMenu.class, started(gdpr));
        } finally {
            // Resets the failure flag even when an assertion fails, so that later tests get a
            // dialog that loads.
            MoPub.getPersonalInformationManager().setConsentDialogLoadFailsForTest(false);
        }
    }

    @Test
    public void anAccountSeesTheServersNewsThenTheConsentScreen() throws Exception {
        String name = "news " + System.nanoTime() % 100000;
        // as the app sends it: escaped, then URL-encoded
        JSONObject account = AppDriver.server("/newuser?v=1350&n=" + name.replace(" ", "%2520") + "&e=a%40b.c&f=android");
        String news = AppDriver.server("/config?v=1350&k=&m=android").getString("SERVER_DATA_news_data");
        assertFalse(news.isEmpty());
        PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
        // Stores the new account's key and removes the profile list, so the splash has to build
        // the list again.
        editor.putString("serverkey", account.getString("k"));
        editor.remove("player_profiles");
        editor.commit();

        // With an account stored, the start chain has to reach the news screen. Its single row
        // holds a WebView whose loaded data contains the server's news text.
        Activity_News screen = (Activity_News) AppDriver.followTo(AppDriver.show(Activity_Bootstrap.class, launcher()), Activity_News.class, 20000);
        UITableView table = screen.findViewById(R.id.tableView1);
        assertEquals(1, table.getChildCount());
        WebView page = findWebView(table);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(news));

        // the splash made the profile: the name as text, the average score as its rating
        JSONObject profiles = new JSONObject(PrefsCacheManager.getInstance().getString("player_profiles", ""));
        assertEquals(name, profiles.getJSONArray("names").getString(0));
        // The rebuilt profile keeps the plain name and a rating of 0, since the new account has no
        // score yet.
        assertEquals(0, profiles.getJSONArray("ratings").getInt(0));

        // Both Skip and Back lead to the consent screen.
        screen.findViewById(R.id.buttonSKIP).performClick();
        assertEquals(Activity_GDPR.class, started(screen));
        screen = AppDriver.show(Activity_News.class, new Intent());
        screen.onBackPressed();
        assertEquals(Activity_GDPR.class, started(screen));
    }

    /**
     * Searches depth first in child order and returns the first WebView found, or null if there is
     * none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
