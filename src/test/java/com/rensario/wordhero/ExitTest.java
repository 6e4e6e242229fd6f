/*
 * Tests the app's exit path under Robolectric: Back on the main menu finishes it and starts the
 * rate prompt, which either stays open or finishes at once and starts the other-apps screen,
 * unless every sister app is installed. The helpers write the rater's launch count and
 * first-launch date into the PrefsCacheManager cache and register packages with the shadow package
 * manager. Each test then opens the rater and, where one is started, follows its next intent. Only
 * the first test uses the local game server, to create an account whose key is stored before the
 * launcher activity is opened.
 */
package com.rensario.wordhero;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.rensario.wordhero.Activities.Activity_Bootstrap;
import com.rensario.wordhero.Activities.Activity_Local_Advert_For_My_Apps;
import com.rensario.wordhero.Activities.Activity_Local_AppRater;
import com.rensario.wordhero.Activities.Activity_MainMenu;
import com.velvolia.core.Singletons.PrefsCacheManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The way out: Back on the main menu, the rate prompt, the other-apps screen. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** The rater's counters as earlier launches of the app left them. */
    private static void launches(long count, long firstLaunchDaysAgo) {
        // Each opening of the rater counts itself, so launches(6, 3) makes the next rater() the
        // seventh launch, with a first launch three days earlier.
        PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
        editor.putLong("apprater_launch_count", count);
        editor.putLong("apprater_first_launch_date", System.currentTimeMillis() - firstLaunchDaysAgo * DAY);
        editor.commit();
    }

    /**
     * Adds each name to Robolectric's shadow package manager, so the app's checks find these
     * packages installed.
     */
    private static void installed(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    private static Activity_Local_AppRater rater() {
        // Opens the rater directly with an explicit intent, not through the main menu.
        return AppDriver.show(Activity_Local_AppRater.class, new Intent(RuntimeEnvironment.getApplication(), Activity_Local_AppRater.class));
    }

    private static Activity otherApps(Activity rater) {
        // The rater's next started intent must name the other-apps screen, which is then shown
        // from that same intent.
        Intent next = shadowOf(rater).getNextStartedActivity();
        assertEquals(Activity_Local_Advert_For_My_Apps.class.getName(), next.getComponent().getClassName());
        return AppDriver.show(Activity_Local_Advert_For_My_Apps.class, next);
    }

    @Test
    public void backOnTheMainMenuOpensTheRaterThenTheOtherApps() throws Exception {
        GameServerProcess.start();
        // The nanoTime suffix gives each run a new player name, so the server does not refuse the
        // sign-up as a duplicate.
        JSONObject account = AppDriver.server("/newuser?v=1350&n=exit" + System.nanoTime() % 100000 + "&e=a%40b.c&f=android");
        PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
        // The key from the server's "k" field goes into the cache under "serverkey", before the
        // launcher activity is started.
        editor.putString("serverkey", account.getString("k"));
        editor.commit();
        // This value is written to the app's "WordHero" SharedPreferences file, not to the
        // PrefsCacheManager cache.
        RuntimeEnvironment.getApplication().getSharedPreferences("WordHero", Context.MODE_PRIVATE).edit().putInt("brokenGDPR", 3).commit();
        // Starts from the launcher intent and follows started activities for up to 20 seconds
        // until the main menu is shown.
        Activity menu = AppDriver.followTo(AppDriver.show(Activity_Bootstrap.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)), Activity_MainMenu.class, 20000);

        // A full key press, down and then up, is dispatched to the menu.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(menu.isFinishing());
        // The activity the finishing menu starts must be the rater.
        Activity rater = AppDriver.followTo(menu, Activity_Local_AppRater.class, 5000);
        // the first counted launch: no prompt yet, and the sister apps are not installed
        assertTrue(rater.isFinishing());
        // The count written by this launch is 1 because no earlier launches were seeded.
        assertEquals(1L, PrefsCacheManager.getInstance().getLong("apprater_launch_count", 0));
        assertFalse(otherApps(rater).isFinishing());
    }

    @Test
    public void rateItOpensTheMarketAndStopsThePrompt() {
        // Seeding count 6, three days back, puts this opening exactly at both thresholds, so the
        // prompt stays open.
        launches(6, 3);
        Activity_Local_AppRater rater = rater();
        assertFalse(rater.isFinishing());
        assertEquals("Help WordHero", ((TextView) rater.findViewById(R.id.title)).getText().toString());
        assertEquals("Rate it!", ((TextView) rater.findViewById(R.id.positiveButton)).getText().toString());
        rater.findViewById(R.id.positiveButton).performClick();
        Intent market = shadowOf(rater).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(rater.getString(R.string.AndroidMarketLink), market.getDataString());
        assertTrue(rater.isFinishing());

        // never again, however many launches: and the launches are no longer counted
        launches(50, 30);
        otherApps(rater());
        assertEquals(50L, PrefsCacheManager.getInstance().getLong("apprater_launch_count", 0));
    }

    @Test
    public void noResetsTheCounters() {
        // Seven launches over ten days: the prompt shows.
        launches(6, 10);
        Activity_Local_AppRater rater = rater();
        assertFalse(rater.isFinishing());
        rater.findViewById(R.id.negativeButton).performClick();
        assertTrue(rater.isFinishing());
        assertNull(shadowOf(rater).getNextStartedActivity());
        // "No" sets the count to 0 and the first-launch date to now, with -1 as the default so a
        // missing key fails the assertion.
        assertEquals(0L, PrefsCacheManager.getInstance().getLong("apprater_launch_count", -1));
        long first = PrefsCacheManager.getInstance().getLong("apprater_first_launch_date", 0);
        assertTrue(System.currentTimeMillis() - first < 60000);
        // so the next launch shows no prompt
        assertTrue(rater().isFinishing());
    }

    @Test
    public void thePromptNeedsSevenLaunchesAndThreeDays() {
        // Five stored launches: this opening counts to 6, one short of the seven needed.
        launches(5, 30);   // the sixth launch
        assertTrue(rater().isFinishing());
        assertEquals(6L, PrefsCacheManager.getInstance().getLong("apprater_launch_count", 0));

        // The count reaches 7, but two days is under the three-day minimum.
        launches(6, 2);    // the seventh launch, only two days after the first
        assertTrue(rater().isFinishing());
        assertEquals(7L, PrefsCacheManager.getInstance().getLong("apprater_launch_count", 0));

        // Seven launches and three days: the prompt shows, and the count is reset to 0 rather than
        // raised.
        launches(6, 3);    // the seventh launch, three days after the first: the prompt; the count starts again
        assertFalse(rater().isFinishing());
        assertEquals(0L, PrefsCacheManager.getInstance().getLong("apprater_launch_count", -1));

        // a first launch stamps today's date
        PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
        // A stored date of 0 is read as no first launch, so the next opening stamps the current
        // time.
        editor.putLong("apprater_first_launch_date", 0L);
        editor.commit();
        rater();
        assertTrue(System.currentTimeMillis() - PrefsCacheManager.getInstance().getLong("apprater_first_launch_date", 0) < 60000);
    }

    @Test
    public void theOtherAppsScreenShowsOnlyTheAppsNotInstalled() {
        // With the anagram app installed, its row is hidden along with WordHero's own row, and the
        // two sister apps not installed stay visible.
        installed("com.rensario.anagram");
        Activity screen = otherApps(rater());
        assertFalse(screen.isFinishing());
        assertEquals(View.GONE, screen.findViewById(R.id.container_wordhero).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.container_anagram).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.container_wsh).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.container_mh).getVisibility());

        // Tapping a shown app opens its market link and finishes the screen.
        screen.findViewById(R.id.container_mh).performClick();
        Intent market = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(screen.getString(R.string.MathHeroAndroidMarketLink), market.getDataString());
        assertTrue(screen.isFinishing());

        Activity again = otherApps(rater());
        // The dismiss control finishes the screen without starting anything.
        again.findViewById(R.id.app_add_dismiss).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void withEverySisterAppInstalledTheAppCloses() {
        // With all three sister apps installed, the rater finishes and starts nothing, because the
        // other-apps screen would have nothing to show.
        installed("com.rensario.anagram", "com.rensario.wordsearchhero", "com.velvolia.mathhero");
        Activity rater = rater();
        assertTrue(rater.isFinishing());
        assertNull(shadowOf(rater).getNextStartedActivity());
    }
}
