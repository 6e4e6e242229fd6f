package com.rensario.wordhero;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rensario.wordhero.Activities.Activity_News;
import com.rensario.wordhero.common.api.GameTimer;
import com.velvolia.core.Singletons.PrefsCacheManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app from screen to screen as a player would, with the stand-in game server. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Builds and shows a screen on a device whose networks carry their type names, as on a phone. */
    public static <T extends Activity> T show(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        return controller.setup().get();
    }

    /** Runs the main looper (virtual and real time, for the server's replies) until the screen opens another. */
    public static Intent next(Activity screen, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle(50);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** Follows the screens the app opens by itself until one of the given class shows; on the way, the player skips the news. */
    public static Activity followTo(Activity screen, Class<? extends Activity> target, long timeoutMs) throws Exception {
        while (!target.isInstance(screen)) {
            if (screen instanceof Activity_News) {
                screen.findViewById(R.id.buttonSKIP).performClick();
            }
            Intent next = next(screen, timeoutMs);
            if (next == null) {
                throw new AssertionError("stuck on " + screen.getClass().getSimpleName() + " before " + target.getSimpleName());
            }
            screen = show(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        return screen;
    }

    /** Puts the round clock (GameTimer, through the stored SNTP offset, measured just now) at this many seconds left. */
    public static void clockAt(int secondsLeft) {
        PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
        editor.putInt("timedelta", 0);
        editor.putLong("NTP_TIMESTAMP", System.currentTimeMillis());
        editor.commit();
        int now = new GameTimer().getTimeLeftinSeconds();
        editor.putInt("timedelta", Math.floorMod(now - secondsLeft, 180));
        editor.commit();
    }

    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Waits in real time, running the main looper, until the condition holds. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(50);
            Thread.sleep(10);
        }
        return true;
    }

    /** A request to the stand-in game server, as the app sends it; the JSON reply. */
    public static JSONObject server(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + GameServerProcess.PORT + pathAndQuery).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
