package com.rensario.wordhero;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensario.wordhero.Activities.Activity_Bootstrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android device that hosts the app: starts the launcher, Activity_Bootstrap, in Robolectric,
 * follows each screen the app opens by itself and prints each screen it reaches with the texts it shows.
 * It stops where the app waits for the player. Run it with the stand-in game server up (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    /** How long a screen may stay before the app is taken to wait for the player. */
    private static final long IDLE_MS = Long.getLong("runapp.idle.ms", 15000);

    @Test
    public void run() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(Activity_Bootstrap.class, intent).setup().get();
        for (int step = 0; step < 30; step++) {
            Intent next = waitForNextScreen(screen);
            print(screen);
            if (next == null) {
                System.out.println("== waiting for the player on " + screen.getClass().getSimpleName());
                return;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next);
            nameNetworks(controller.get());
            screen = controller.setup().get();
        }
    }

    /** The device's networks carry their type names, as on a phone (Robolectric leaves them null). */
    private static void nameNetworks(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /** Lets the main looper run (in virtual and real time, for the server's replies) until the app opens a screen. */
    private static Intent waitForNextScreen(Activity screen) throws InterruptedException {
        long end = System.currentTimeMillis() + IDLE_MS;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private static void print(Activity screen) {
        System.out.println("== screen: " + screen.getClass().getName());
        Set<String> texts = new LinkedHashSet<>();
        collect(screen.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        for (String t : texts) {
            System.out.println("   " + t);
        }
    }

    private static void collect(View v, Set<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                texts.add(t.toString().trim().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), texts);
            }
        }
    }
}
