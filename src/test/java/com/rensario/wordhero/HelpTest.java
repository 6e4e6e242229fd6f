/*
 * Drives the help screens under Robolectric: each test shows a screen through AppDriver.show, taps
 * rows of its UITableView widgets by position, and checks the Intent the tap started, often
 * opening that same Intent as the next screen. The name "ann" is put into PrefsCacheManager before
 * each test, so the tutorial link, the support mails and the share text can be checked against it.
 * Help pages are checked twice: as asset files, whose HTML must hold a title and a paragraph, and
 * as loaded into the embedded viewer, whose client must keep links inside the view. The last test
 * drives the standalone web page viewer through a link, a mailto and two back presses.
 */
package com.rensario.wordhero;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.rensario.wordhero.Activities.Activity_Webpage;
import com.rensario.wordhero.Activities.Help.Activity_Help_Connect;
import com.rensario.wordhero.Activities.Help.Activity_Help_EmbeddedWeb;
import com.rensario.wordhero.Activities.Help.Activity_Help_Feedback;
import com.rensario.wordhero.Activities.Help.Activity_Help_Learn;
import com.rensario.wordhero.Activities.Help.Activity_Help_Legal;
import com.rensario.wordhero.Activities.Help.Activity_Help_Main;
import com.rensario.wordhero.Activities.Help.Activity_Help_Support;
import com.rensario.wordhero.Activities.Tutorial.Activity_Tutorial1;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.welvoria.ui.widget.UITableView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help: its five screens, the pages they open, the e-mails and shares, and the web page viewer. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Row ids in screen order, since tap(screen, n) reads ROWS[n - 1]: row 1 is tableView1, and
     * asking for a row above 9 throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] ROWS = {R.id.tableView1, R.id.tableView2, R.id.tableView3, R.id.tableView4, R.id.tableView5,
            R.id.tableView6, R.id.tableView7, R.id.tableView8, R.id.tableView9};

    /**
     * Runs before every test, so each test starts with the same player name in the prefs cache,
     * whatever an earlier test wrote there.
     */
    @Before
    public void player() {
        // the account the splash screen stored on an earlier start
        PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
        editor.putString("username", "ann");
        editor.commit();
    }

    /** Taps row n (1-based) of a help screen; the screen it starts. */
    private static Intent tap(Activity screen, int row) {
        ((UITableView) screen.findViewById(ROWS[row - 1])).getChildAt(0).performClick();
        // The click goes to the first child of the row's table. getNextStartedActivity removes the
        // recorded start from the shadow's queue, so each tap's Intent can be read only once.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Activity open(Intent intent) throws Exception {
        // Turns a started Intent into a live screen. The class named by the Intent's component is
        // loaded by reflection and must be an Activity subclass, or asSubclass throws
        // ClassCastException. The same Intent is passed on, so the new screen gets the extras the
        // tap put in.
        return AppDriver.show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /**
     * Sends a down event and then an up event, as a real press of the back key does, so the
     * screen's key handling is exercised rather than a direct call to onBackPressed.
     */
    private static void pressBack(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void mainHelpOpensItsFiveScreens() throws Exception {
        Activity help = AppDriver.show(Activity_Help_Main.class, new Intent());
        Class<?>[] screens = {Activity_Help_Learn.class, Activity_Help_Support.class, Activity_Help_Feedback.class,
                Activity_Help_Connect.class, Activity_Help_Legal.class};
        // Rows 1 to 5 map to screens[0] to screens[4]. Each opened screen is backed out of and
        // must be finishing, while the main help screen stays and is tapped again for the next
        // row.
        for (int row = 1; row <= 5; row++) {
            Activity screen = open(tap(help, row));
            assertEquals(screens[row - 1], screen.getClass());
            pressBack(screen);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void eachHelpPageIsAnAssetShownInTheEmbeddedView() throws Exception {
        Object[][] pages = {
                {Activity_Help_Learn.class, 3, "help_Learn_Leaderboards"}, {Activity_Help_Learn.class, 4, "help_Learn_Taglines"},
                {Activity_Help_Learn.class, 5, "help_Learn_Ratings"}, {Activity_Help_Learn.class, 6, "help_Learn_BoardTypes"},
                {Activity_Help_Learn.class, 7, "help_Learn_Words"}, {Activity_Help_Learn.class, 8, "help_Learn_Tips"},
                {Activity_Help_Learn.class, 9, "help_Learn_Colors"},
                {Activity_Help_Support.class, 1, "help_Support_Invisible"}, {Activity_Help_Support.class, 2, "help_Support_Leaderboards"},
                {Activity_Help_Support.class, 3, "help_Support_Bonus"}, {Activity_Help_Support.class, 4, "help_Support_Uninstall"},
                {Activity_Help_Feedback.class, 1, "help_Feedback_Offline"}, {Activity_Help_Feedback.class, 2, "help_Feedback_Languages"},
                {Activity_Help_Feedback.class, 3, "help_Feedback_MoreTime"},
                {Activity_Help_Legal.class, 1, "help_Legal_Permissions"}, {Activity_Help_Legal.class, 2, "help_Legal_TOS"},
                {Activity_Help_Legal.class, 3, "help_Legal_Privacy"}};
        for (Object[] page : pages) {
            // A new menu is shown for every page, so the tap's Intent is the only start recorded
            // on it.
            Activity menu = AppDriver.show(((Class<?>) page[0]).asSubclass(Activity.class), new Intent());
            Intent intent = tap(menu, (Integer) page[1]);
            String url = "file:///android_asset/" + page[2] + ".html";
            assertEquals(url, intent.getStringExtra("url"));
            String html;
            try (InputStream in = menu.getAssets().open(page[2] + ".html")) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // The (?s) flag lets the dot cross line breaks. The pattern needs a non-empty title
            // followed, anywhere later, by a paragraph with no tags inside it.
            assertTrue(page[2] + " has a title and a body", html.matches("(?s).*<title>[^<]+</title>.*<p>[^<]+</p>.*"));

            Activity shown = open(intent);
            assertEquals(Activity_Help_EmbeddedWeb.class, shown.getClass());
            // The WebView is found by walking the view tree under tableView1, because the test
            // does not look it up by id.
            WebView web = findWebView(shown.findViewById(R.id.tableView1));
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            // a link on the page opens in the same view
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/help_Legal_TOS.html"));
            // shouldOverrideUrlLoading returning true, together with the view loading the link
            // itself, means the linked page replaces the current one in the same view. The null
            // check below confirms that no other screen was started for it.
            assertEquals("file:///android_asset/help_Legal_TOS.html", shadowOf(web).getLastLoadedUrl());
            assertEquals(null, shadowOf(shown).getNextStartedActivity());
        }
    }

    /**
     * Depth-first search that checks v before its children and the children in index order,
     * returning the first WebView found, or null when the subtree holds none.
     */
    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void learnOpensTheVideoAndTheTutorial() throws Exception {
        Activity learn = AppDriver.show(Activity_Help_Learn.class, new Intent());
        // Row 1 starts an ACTION_VIEW for a video watch URL rather than an app screen, so only the
        // action and the URL prefix are checked.
        Intent video = tap(learn, 1);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().startsWith("http://www.youtube.com/watch"));
        Intent tutorial = tap(learn, 2);
        assertEquals(Activity_Tutorial1.class.getName(), tutorial.getComponent().getClassName());
        // The tutorial receives the name that player() stored.
        assertEquals("ann", tutorial.getStringExtra("username"));
    }

    @Test
    public void emailUsCarriesTheNameVersionAndMarket() throws Exception {
        // Support row 5 and Feedback row 4 both send the contact mail. Each tap yields a chooser
        // whose EXTRA_INTENT holds the real ACTION_SEND with a single recipient.
        Object[][] rows = {{Activity_Help_Support.class, 5}, {Activity_Help_Feedback.class, 4}};
        for (Object[] row : rows) {
            Intent chooser = tap(AppDriver.show(((Class<?>) row[0]).asSubclass(Activity.class), new Intent()), (Integer) row[1]);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
            String body = mail.getStringExtra(Intent.EXTRA_TEXT);
            // Each check is a substring test on the body: the stored name, the internal version
            // number 1350 and, as the very end of the body, the download source line.
            assertTrue(body, body.contains("Player Name: ann\n"));
            assertTrue(body, body.contains("Internal version number: 1350\n"));
            assertTrue(body, body.endsWith("Download source: android"));
        }
    }

    @Test
    public void connectOpensTheSocialPagesAndInvitesFriends() throws Exception {
        Activity connect = AppDriver.show(Activity_Help_Connect.class, new Intent());
        // Rows 1 and 2 open the in-app web viewer with the two social links taken from string
        // resources. Row 3 gives a chooser, whose inner intent is the share text.
        Intent twitter = tap(connect, 1);
        assertEquals(Activity_Webpage.class.getName(), twitter.getComponent().getClassName());
        assertEquals(connect.getString(R.string.TwitterLink), twitter.getStringExtra("url"));
        Intent facebook = tap(connect, 2);
        assertEquals(Activity_Webpage.class.getName(), facebook.getComponent().getClassName());
        assertEquals(connect.getString(R.string.FacebookLink), facebook.getStringExtra("url"));
        Intent share = ((Intent) tap(connect, 3).getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("under the username: ann."));
        assertTrue(text, text.endsWith("Google Play Store here: " + connect.getString(R.string.AndroidBitLyLink)));
    }

    @Test
    public void webpageKeepsLinksMailsAndStepsBack() throws Exception {
        String first = "https://www.example.com/wordhero/twitter";
        // The viewer reads its page from the "url" extra and loads it on creation.
        Activity page = AppDriver.show(Activity_Webpage.class, new Intent().putExtra("url", first));
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals(first, shadowOf(web).getLastLoadedUrl());
        // After this push and the one below, the shadow history holds first and then next, which
        // is what the back presses at the end step through.
        shadowOf(web).pushEntryToHistory(first); // as the WebView records the pages it shows

        // An ordinary link is loaded inside the viewer itself, and no new screen is started for
        // it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/next"));
        assertEquals("https://www.example.com/next", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("https://www.example.com/next");
        assertEquals(null, shadowOf(page).getNextStartedActivity());

        // A mailto link is not loaded in the view. It becomes an ACTION_SEND with the address in
        // EXTRA_EMAIL and the subject query value in EXTRA_SUBJECT.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:fans@example.com?subject=Hi"));
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("fans@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The first back press steps the view from next back to first and leaves the screen open.
        // The second press, with no earlier page, finishes the screen.
        pressBack(page);
        assertEquals(first, web.getUrl());
        assertTrue(!page.isFinishing());
        pressBack(page);
        assertTrue(page.isFinishing());
    }
}
