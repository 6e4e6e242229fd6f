/*
 * Checks what the start stores and how later code reads it back, against a game server process
 * started once for the class. Config and account replies go through ConfigParser and
 * AccountParser, and PrefsCacheManager is then re-initialised from its file to read them as a
 * later start would. The SNTP test answers one time request with a known skew, runs the full start
 * and checks that the stored offset reaches GameTimer.
 */
package com.rensario.wordhero;

import android.content.Intent;

import com.rensario.wordhero.Activities.Activity_Bootstrap;
import com.rensario.wordhero.Activities.Tutorial.Activity_Tutorial1;
import com.rensario.wordhero.Utils.AccountParser;
import com.rensario.wordhero.Utils.ConfigParser;
import com.rensario.wordhero.common.api.GameTimer;
import com.velvolia.core.Singletons.PrefsCacheManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the start rests on: the reply parsers, the cache's stored arrays, the SNTP offset reaching the round clock. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    @BeforeClass
    public static void server() throws Exception {
        GameServerProcess.start();
    }

    /** The cache written by the application, as a later start reads it back from its file. */
    private static PrefsCacheManager reloaded() {
        PrefsCacheManager prefs = PrefsCacheManager.getInstance();
        // Re-initialising reads the "WordHero" file again, so the assertions see persisted values,
        // not only the in-memory cache.
        prefs.initialize(RuntimeEnvironment.getApplication(), "WordHero");
        return prefs;
    }

    @Test
    public void configUrlListsAndArraysSurviveARestart() throws Exception {
        JSONObject config = AppDriver.server("/config?v=1350&k=&m=android");
        new ConfigParser(RuntimeEnvironment.getApplication(), config.toString());
        PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
        // The list mixes negative, positive and zero values so a stored int array must keep each
        // sign and its order.
        editor.putIntArray("ints", new ArrayList<>(Arrays.asList(3, -1, 0)));
        editor.commit();

        PrefsCacheManager prefs = reloaded();
        assertEquals(config.getJSONArray("CheckUser").getString(0), prefs.getStringArray("CheckUser", null).get(0));
        assertEquals(config.getJSONArray("GetLeaderboardAllTime").length(), prefs.getStringArray("GetLeaderboardAllTime", null).size());
        assertEquals(Arrays.asList(3, -1, 0), prefs.getIntArray("ints", null));
        // The default is true, so a key that was never stored is caught only when the config holds
        // false.
        assertEquals(config.getBoolean("SERVER_DATA_upgrade_needed"), prefs.getBoolean("SERVER_DATA_upgrade_needed", true));
    }

    @Test
    public void checkUserReplyIsStoredUnderTheKeysTheAppReads() throws Exception {
        JSONObject created = AppDriver.server("/newuser?v=1350&n=rules" + System.nanoTime() % 100000 + "&e=a%40b.c&f=android");
        JSONObject account = AppDriver.server("/checkuser?v=1350&id=x&k=" + created.getString("k"));
        // Stores the reply fields n, r, rn and ra under username, rating_text, rating_number and
        // rating_avg, which the assertions read back.
        new AccountParser(RuntimeEnvironment.getApplication(), account.toString());

        PrefsCacheManager prefs = reloaded();
        assertEquals(created.getString("k"), prefs.getString("serverkey", ""));
        assertEquals(account.getString("n"), prefs.getString("username", ""));
        assertEquals(account.getString("r"), prefs.getString("rating_text", ""));
        // The -1 defaults make a missing key fail rather than pass by accident.
        assertEquals(account.getInt("rn"), prefs.getInt("rating_number", -1));
        assertEquals(account.getInt("ra"), prefs.getInt("rating_avg", -1));
    }

    @Test
    public void sntpOffsetTakenAtTheStartMovesTheRoundClock() throws Exception {
        final long skewSeconds = 90;
        // The server is stopped here and started again only after port 123 is bound and the answer
        // thread is running, so the start below gets its time reply from this socket.
        GameServerProcess.stop();
        try (DatagramSocket sntp = new DatagramSocket(123)) {
            Thread answer = new Thread(() -> {
                try {
                    // 48 bytes is the size of an SNTP message; one request is received and one
                    // reply is sent.
                    byte[] buf = new byte[48];
                    DatagramPacket request = new DatagramPacket(buf, buf.length);
                    sntp.receive(request);
                    byte[] reply = new byte[48];
                    reply[0] = 0x24; // version 4, server
                    reply[1] = 1;
                    // Unix seconds, plus the offset between the Unix and NTP epochs, plus the
                    // 90-second skew, put the reply 90 seconds ahead of the local clock.
                    double now = System.currentTimeMillis() / 1000.0 + 2208988800.0 + skewSeconds;
                    // Bytes 32 and 40 hold the receive and transmit timestamps of an SNTP reply;
                    // both get the same skewed time.
                    com.velvolia.core.Utils.Network.NtpMessage.encodeTimestamp(reply, 32, now);
                    com.velvolia.core.Utils.Network.NtpMessage.encodeTimestamp(reply, 40, now);
                    sntp.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                } catch (Exception ignored) {
                }
            });
            answer.start();
            GameServerProcess.start();
            AppDriver.followTo(AppDriver.show(Activity_Bootstrap.class, new Intent(Intent.ACTION_MAIN)), Activity_Tutorial1.class, 20000);
            answer.join(1000);
        } finally {
            GameServerProcess.stop();
            GameServerProcess.start();
        }

        // The default of -5000 is far from 90, so a missing offset fails the range check.
        int offset = PrefsCacheManager.getInstance().getInt("timedelta", -5000);
        // One second of slack allows for rounding and for the time between the reply and the
        // calculation.
        assertTrue("offset " + offset, Math.abs(offset - skewSeconds) <= 1);
        Calendar c = new GregorianCalendar();
        c.add(Calendar.SECOND, offset);
        // The seconds left come from the skewed clock, in 180-second cycles keyed to the minute
        // modulo 3 and shifted by 25. At minute 7, second 10: 7 % 3 is 1, so (180 - 70 + 25) % 180
        // is 135. At minute 6, second 5: (180 - 5 + 25) % 180 is 20.
        int expected = (180 - ((c.get(Calendar.MINUTE) % 3) * 60 + c.get(Calendar.SECOND)) + 25) % 180;
        // The cast truncates, so the comparison is in whole seconds.
        assertEquals(expected, (int) new GameTimer().getTimeLeftinSeconds());
    }
}
