/*
 * Runs the settings screen under Robolectric against a game server process started once for the
 * class. Tests reach Activity_Settings_Main either through the full start from Activity_Bootstrap
 * to the main menu, or directly through settings(). Both paths read rows with row, text and
 * pressRow. Billing state lives in singletons that outlive a single test, so nothingOwned resets
 * them before each test. postedBonus posts a real score through Task_PostScore and reads the
 * stored bonus back from the server's results, which shows what a subscription adds.
 */
package com.rensario.wordhero;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rensario.wordhero.Activities.Activity_Bootstrap;
import com.rensario.wordhero.Activities.Activity_MainMenu;
import com.rensario.wordhero.Activities.Activity_PlayerChanger;
import com.rensario.wordhero.Activities.Settings.Activity_Settings_GDPR;
import com.rensario.wordhero.Activities.Settings.Activity_Settings_GameSettings;
import com.rensario.wordhero.Activities.Settings.Activity_Settings_Main;
import com.rensario.wordhero.AsyncServerComm.Task_PostScore;
import com.rensario.wordhero.Utils.ConfigParser;
import com.velvolia.core.Singletons.BillingCache;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.billing.google.util.IabHelper;
import com.welvoria.ui.widget.UITableView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings menu: its six rows, Back and Home, upgrade, remove ads, what's new and privacy. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Listed in screen order, so index 0 (tableView1) is the Upgrade row and the loop at 95 yields
     * titles in the order asserted at 98.
     */
    private static final int[] ROWS = {R.id.tableView1, R.id.tableView2, R.id.tableView3, R.id.tableView4, R.id.tableView5, R.id.tableView6};

    @BeforeClass
    public static void server() throws Exception {
        // Started once for all tests here; the account, config and results calls in this class go
        // to it.
        GameServerProcess.start();
    }

    @Before
    public void nothingOwned() {
        // the store's account and the billing cache outlive a test; the splash sets billing up anew
        IabHelper.clearOwnedPurchasesForTest();
        // Without these resets, a subscription reported in an earlier test would still count. The
        // first assertion of the remove-ads test needs both flags false.
        BillingCache.getInstance().subscribed = false;
        BillingCache.getInstance().subscriptionsSuported = false;
    }

    private static Activity_Settings_Main settings() {
        // Each call builds a new activity. After rows have been pressed, the Back and Home checks
        // therefore start from a screen that has not started anything yet.
        return AppDriver.show(Activity_Settings_Main.class, new Intent(RuntimeEnvironment.getApplication(), Activity_Settings_Main.class));
    }

    private static View row(Activity screen, int table) {
        // Takes child 0, so it assumes each UITableView holds its row as the first child.
        return ((UITableView) screen.findViewById(table)).getChildAt(0);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Intent pressRow(Activity screen, int table) {
        row(screen, table).performClick();
        // The shadow's queue of started intents is consumed here; the result is null when the
        // click started no activity.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void mainMenuSettingsShowsSixRowsEachOpeningItsScreenAndBackOrHomeOpensANewMainMenu() throws Exception {
        // The nanoTime remainder appends up to five digits, so the new account's name varies from
        // run to run.
        JSONObject account = AppDriver.server("/newuser?v=1350&n=set" + System.nanoTime() % 100000 + "&e=a%40b.c&f=android");
        PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
        // With a server key stored, the start treats the device as a known account; StartTest
        // shows the same setup reaching the main menu instead of the tutorial.
        editor.putString("serverkey", account.getString("k"));
        editor.commit();
        // Written straight into the "WordHero" shared preferences, the same value StartTest stores
        // as consent given on an earlier start.
        RuntimeEnvironment.getApplication().getSharedPreferences("WordHero", Context.MODE_PRIVATE).edit().putInt("brokenGDPR", 3).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Follows the chain of started activities from the launcher intent for up to 20000 ms
        // until the main menu is reached.
        Activity menu = AppDriver.followTo(AppDriver.show(Activity_Bootstrap.class, launcher), Activity_MainMenu.class, 20000);

        menu.findViewById(R.id.mm_settings).performClick();
        Activity_Settings_Main settings = (Activity_Settings_Main) AppDriver.followTo(menu, Activity_Settings_Main.class, 5000);
        // The main menu finishes itself when it opens settings, so the new main menu from Back or
        // Home is not a duplicate.
        assertTrue(menu.isFinishing());

        List<String> titles = new ArrayList<>();
        for (int table : ROWS) {
            titles.add(text(row(settings, table), R.id.uitableview_title));
        }
        assertEquals(Arrays.asList("Upgrade", "Remove ads", "What's new", "Settings", "Change Player", "Privacy"), titles);
        // Only rows 4 to 6 are checked by their target class; rows 1 to 3 open a market page, a
        // dialog or billing, and the later tests cover them.
        assertEquals(Activity_Settings_GameSettings.class.getName(), pressRow(settings, R.id.tableView4).getComponent().getClassName());
        assertEquals(Activity_PlayerChanger.class.getName(), pressRow(settings, R.id.tableView5).getComponent().getClassName());
        assertEquals(Activity_Settings_GDPR.class.getName(), pressRow(settings, R.id.tableView6).getComponent().getClassName());

        settings = settings();
        // Back both finishes the screen and starts a fresh Activity_MainMenu, as the assertion on
        // the next started activity shows.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(Activity_MainMenu.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings = settings();
        // android.R.id.home is the action bar's Up item; it must behave like Back.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        assertEquals(Activity_MainMenu.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upgradeOpensTheMarketPageOrSaysThereIsNoMarketApp() {
        Activity_Settings_Main settings = settings();
        Intent market = pressRow(settings, R.id.tableView1);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(settings.getString(R.string.AndroidMarketLink), market.getDataString());

        // From here, starting an activity fails when nothing resolves the intent. The second tap
        // therefore takes the branch that shows the no-market toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(settings, R.id.tableView1).performClick();
        assertEquals("Oops: Market App not detected.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whatsNewShowsTheVersionAndItsChanges() throws Exception {
        Activity_Settings_Main settings = settings();
        row(settings, R.id.tableView3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Read from the package manager so the assertion follows whatever versionName the build
        // carries.
        String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
        assertEquals("Version " + version, ((TextView) dialog.findViewById(R.id.changelog_version)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.changelog_changes)).getText().length() > 0);
    }

    @Test
    public void privacyShowsWhetherGdprAppliesAndTheConsentThatGrantAndRevokeChange() {
        // pressRow returns the intent the settings row fired; show then starts the privacy screen
        // from that same intent.
        Activity_Settings_GDPR gdpr = AppDriver.show(Activity_Settings_GDPR.class, pressRow(settings(), R.id.tableView6));
        TextView status = gdpr.findViewById(R.id.gdpr_status);
        // Only the fixed prefix is checked here, because the consent part depends on earlier
        // choices; the button steps below check the suffix.
        assertTrue(status.getText().toString().startsWith("Detected that GDPR applies to you: YES\n\nPersonalized Ads status: "));
        assertEquals(View.VISIBLE, gdpr.findViewById(R.id.button_container).getVisibility());

        gdpr.findViewById(R.id.grant_consent_button).performClick();
        assertTrue(status.getText().toString().endsWith("Personalized Ads status: Ad personalization allowed"));
        gdpr.findViewById(R.id.revoke_consent_button).performClick();
        assertTrue(status.getText().toString().endsWith("Personalized Ads status: Explicitly denied by Player"));
    }

    // ---- the rules: remove ads and the subscriber's bonus

    private static String removeAdsSubtitle() {
        // Builds a new settings screen on every call, so the subtitle reflects BillingCache as it
        // is when the screen is created.
        return text(row(settings(), R.id.tableView2), R.id.uitableview_subtitle);
    }

    @Test
    public void removeAdsShowsEachStatePaysNothingAndOnlyTheTestMakesASubscriber() {
        BillingCache billing = BillingCache.getInstance();
        // before billing is set up, or on a store without subscriptions (as the Amazon manager reports it)
        assertEquals("MAY NOT BE SUPPORTED ON YOUR DEVICE", removeAdsSubtitle());
        // The flag is set by hand, without setupBilling, to show that the subtitle depends on
        // subscribed alone.
        billing.subscribed = true;
        assertEquals("Subscribed.", removeAdsSubtitle());
        billing.subscribed = false;

        // set up as the splash does: the stand-in supports subscriptions, nothing is owned
        billing.setupBilling();
        assertTrue(billing.subscriptionsSuported);
        assertFalse(billing.subscribed);
        Activity_Settings_Main settings = settings();
        assertEquals("Super cheap for hours of fun...", text(row(settings, R.id.tableView2), R.id.uitableview_subtitle));

        // the purchase ends unpaid: billingFailed tells the player
        row(settings, R.id.tableView2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Error", text(dialog.getWindow().getDecorView(), R.id.custom_dialog_title));
        assertEquals("Billing failed", text(dialog.getWindow().getDecorView(), R.id.custom_dialog_message));
        assertFalse(billing.subscribed);
        assertEquals(null, shadowOf(settings).getNextStartedActivity());

        // the test's own call: the store now reports the subscription
        IabHelper.addOwnedPurchaseForTest("sku_wordhero_monthly");
        billing.setupBilling();
        assertTrue(billing.subscribed);
        settings = settings();
        assertEquals("Subscribed. Click to check expiry in Google Play", text(row(settings, R.id.tableView2), R.id.uitableview_subtitle));
        // Once subscribed, the same row opens the market link, where expiry is checked, instead of
        // starting a purchase.
        assertEquals(settings.getString(R.string.AndroidMarketLink), pressRow(settings, R.id.tableView2).getDataString());
    }

    /**
     * Loads the server config first, then stores a name, a score of 40 and a bonus of 5 where the
     * posting task reads them. Billing is then set up with or without an owned subscription before
     * the score is posted.
     */
    private static int postedBonus(boolean subscriber) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new ConfigParser(app, AppDriver.server("/config?v=1350&k=&m=android").toString());
        String name = "bonus" + System.nanoTime() % 100000;
        PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
        editor.putString(app.getString(R.string.SERVER_DATA_user_name), name);
        editor.putInt(app.getString(R.string.SERVER_DATA_results_score), 40);
        editor.putInt(app.getString(R.string.SERVER_DATA_results_bonus), 5);
        editor.commit();
        BillingCache.getInstance().subscribed = false;
        if (subscriber) {
            // Owned purchases are cleared only before each test. Within one test the subscriber
            // call must therefore come after the non-subscriber call, as in
            // aSubscriberPostsTenMoreBonus.
            IabHelper.addOwnedPurchaseForTest("sku_wordhero_monthly");
        }
        BillingCache.getInstance().setupBilling();

        // A one-element array lets the callback lambda record the result, since a captured local
        // must be effectively final.
        boolean[] posted = {false};
        // A bare Activity is enough as the task's host; the test waits up to 10000 ms for its
        // callback.
        Activity results = AppDriver.show(Activity.class, new Intent());
        new Task_PostScore(results, symbol -> posted[0] = true).execute();
        assertTrue(AppDriver.waitFor(() -> posted[0], 10000));

        JSONObject scores = AppDriver.server("/getresults?v=1350");
        JSONArray names = scores.getJSONArray("u");
        // "u" and "b" are parallel arrays: the bonus for names[i] is b[i].
        for (int i = 0; i < names.length(); i++) {
            if (names.getString(i).equals(name)) {
                return scores.getJSONArray("b").getInt(i);
            }
        }
        // Reached when the posted name is missing from the results, so a post that never arrived
        // fails here rather than returning a wrong bonus.
        throw new AssertionError(name + " not posted");
    }

    @Test
    public void aSubscriberPostsTenMoreBonus() throws Exception {
        // Both calls store a bonus of 5. The plain post keeps 5 and the subscriber's post shows
        // 15, so the subscription adds 10.
        assertEquals(5, postedBonus(false));
        assertEquals(15, postedBonus(true));
    }
}
