/*
 * Runs the app from the launcher intent to where each kind of device lands, against a game server
 * process started once for the class. With nothing stored the start ends at the tutorial. With a
 * stored server key and stored consent it passes the news screen and reaches the main menu with
 * the account's name. With the server stopped it ends in an error dialog on the splash screen.
 * AppDriver.followTo chains the started activities up to a target class within a time limit.
 */
package com.rensario.wordhero;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.rensario.wordhero.Activities.Activity_Bootstrap;
import com.rensario.wordhero.Activities.Activity_MainMenu;
import com.rensario.wordhero.Activities.Activity_News;
import com.rensario.wordhero.Activities.Activity_SplashScreen;
import com.rensario.wordhero.Activities.Tutorial.Activity_Tutorial1;
import com.velvolia.core.Singletons.PrefsCacheManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: from the launcher to the tutorial (new device), to the main menu (known account), or to the error dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        GameServerProcess.start();
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void newDeviceGoesToTheTutorial() throws Exception {
        // Nothing is stored beforehand, so this asserts only that the chain of started activities
        // reaches the tutorial within 20000 ms.
        AppDriver.followTo(AppDriver.show(Activity_Bootstrap.class, launcher()), Activity_Tutorial1.class, 20000);
    }

    @Test
    public void knownAccountReachesTheMainMenu() throws Exception {
        String name = "start" + System.nanoTime() % 100000;
        JSONObject account = AppDriver.server("/newuser?v=1350&n=" + name + "&e=a%40b.c&f=android");
        PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
        // The stored server key is what makes the start load this account instead of treating the
        // device as new.
        editor.putString("serverkey", account.getString("k"));
        editor.commit();
        // consent was given on an earlier start
        RuntimeEnvironment.getApplication().getSharedPreferences("WordHero", Context.MODE_PRIVATE).edit().putInt("brokenGDPR", 3).commit();

        // A known account passes through the news screen first; SKIP leads on to the main menu.
        Activity news = AppDriver.followTo(AppDriver.show(Activity_Bootstrap.class, launcher()), Activity_News.class, 20000);
        news.findViewById(R.id.buttonSKIP).performClick();
        Activity_MainMenu menu = (Activity_MainMenu) AppDriver.followTo(news, Activity_MainMenu.class, 20000);

        // The name shown comes from the account the server returned for the stored key, and the
        // rating text the start cached matches the server's reply.
        assertEquals(name, ((TextView) menu.findViewById(R.id.LoginUsername)).getText().toString());
        assertEquals(account.getString("r"), PrefsCacheManager.getInstance().getString("rating_text", ""));
    }

    @Test
    public void stoppedServerShowsTheErrorDialog() throws Exception {
        // Stopped inside try with a restart in finally, so the rest of the class still has a
        // server if this test fails.
        GameServerProcess.stop();
        try {
            // The splash screen is reached within 5000 ms, but the dialog may take up to 30000 ms
            // while the failed requests run out.
            AppDriver.followTo(AppDriver.show(Activity_Bootstrap.class, launcher()), Activity_SplashScreen.class, 5000);
            assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Error", String.valueOf(shadowOf(dialog).getTitle()));
            // The dialog's only asserted button is Quit, in the positive slot.
            assertEquals("Quit", (dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        } finally {
            GameServerProcess.start();
        }
    }
}
