/*
 * Checks Activity_Statistics against the lifetime values the results screen stores in
 * PrefsCacheManager, and its share action. The first test writes each statistic, opens the screen
 * and compares every TextView's text, in layout order, against one expected string. The second
 * taps share from a RoboMenu, checks that storage permission is asked before anything is saved,
 * then grants it and expects one screenshot file and a toast.
 */
package com.rensario.wordhero;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensario.wordhero.Activities.Activity_Statistics;
import com.velvolia.core.Singletons.PrefsCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activity_Statistics: the lifetime statistics the results screen writes, and the screenshot share. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private static Activity_Statistics open() {
        return AppDriver.show(Activity_Statistics.class, new Intent(RuntimeEnvironment.getApplication(), Activity_Statistics.class));
    }

    /**
     * Depth-first, parent before children, appending each TextView's text followed by '|'. The
     * result therefore follows the layout order, labels and values alike.
     */
    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void showsTheStatisticsTheResultsScreenWrote() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsCacheManager.Editor e = PrefsCacheManager.getInstance().edit();
        e.putInt(app.getString(R.string.SERVER_DATA_user_best_score), 123);
        e.putString(app.getString(R.string.SERVER_DATA_user_best_word), "planet");
        e.putInt(app.getString(R.string.SERVER_DATA_user_most_words_found), 17);
        e.putInt(app.getString(R.string.SERVER_DATA_user_total_score), 276);
        e.putInt(app.getString(R.string.SERVER_DATA_user_total_games_played), 3);
        e.putInt(app.getString(R.string.SERVER_DATA_user_total_words), 40);
        // The three games total 100 + 80 + 96 = 276, which is the stored total score; 276 / 3 =
        // 92, the stored average.
        e.putIntArray(app.getString(R.string.SERVER_DATA_user_moving_average), new ArrayList<>(Arrays.asList(100, 80, 96)));
        e.putInt(app.getString(R.string.SERVER_DATA_user_average_score), 92);
        e.commit();

        StringBuilder shown = new StringBuilder();
        texts(open().findViewById(R.id.main_background), shown);

        // The points after the best word are computed by the screen, not stored; only the word
        // itself is written above.
        assertEquals("Best score|123|Best word|planet  (18 pts)|Most words found|17|Average score (last 3 games)|92|"
                + "Total score|276|Games played|3|Total words found|40|", shown.toString());
    }

    @Test
    public void shareAsksForStorageThenSavesAScreenshot() {
        Activity_Statistics screen = open();
        Menu menu = new RoboMenu(screen);
        // A RoboMenu filled by the screen's own onCreateOptionsMenu lets onOptionsItemSelected
        // receive the real share item.
        screen.onCreateOptionsMenu(menu);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        screen.onOptionsItemSelected(menu.findItem(R.id.actionbar_share));

        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        // list() is null when the pictures directory does not exist yet; either way nothing may be
        // saved before the permission is granted.
        assertTrue(pictures.list() == null || pictures.list().length == 0);

        // the player allows it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Grants the permission first, then reports it with the request code of the last request,
        // as the platform would.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Gives the save work 100 ms to finish before the directory is listed.
        AppDriver.idle(100);

        String[] saved = pictures.list();
        assertEquals(1, saved.length);
        assertTrue(saved[0], saved[0].matches("WordHero_[0-9_]+\\.jpg")); // a name FAT storage takes
        assertEquals("Screenshot saved to Gallery", ShadowToast.getTextOfLatestToast());
    }
}
