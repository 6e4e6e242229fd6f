/*
 * A rate-this-app screen whose onCreate first calls can_show_apprater, which counts launches and
 * records the first-launch time in PrefsCacheManager. When the prompt is not due, it forwards to
 * the subclass's advert activity if some related app is missing, or otherwise closes. The positive
 * button opens the subclass's market link and stores a flag that stops the prompt for good, while
 * the negative button restarts both the launch count and the first-launch time. Subclasses provide
 * the layout and theming, the market link and the advert class.
 */
package com.velvolia.core.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvolia.core.Activities.BaseClasses.Activity_BaseClass_With_ABS;
import com.velvolia.core.BasicSoundManager.SoundManagerBaseClass;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.ExitAppUtils;
import com.velvolia.svenrateandexit.R;

public abstract class Activity_AppRater extends Activity_BaseClass_With_ABS {
    /**
     * The prompt needs at least this many launches counted since the last reset and
     * DAYS_UNTIL_PROMPT days since the stored first-launch time.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    /**
     * Converted to milliseconds in can_show_apprater: 3 * 24 * 60 * 60 * 1000 = 259,200,000, which
     * still fits in an int.
     */
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final String LOG_TAG = Activity_AppRater.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Main view of app
        setContentViewAndThemeIt();

        // Calling can_show_apprater also counts this launch, so each creation of this activity
        // advances the counter by one.
        if (!can_show_apprater(this)) {
            if (isAtLeastOneAppNotInstalled()) {
                // When the prompt is not due, the advert screen is shown in its place and this
                // activity ends at once.
                startActivity(new Intent(this, getLocalAdvertForAppsClass()));
                finish();
                return;
            } else {
                // There is no return here, so the buttons below are still wired up even though the
                // activity is closing.
                finish();
            }
        }


        Button bPositive = (Button) findViewById(R.id.positiveButton);
        bPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SoundManagerBaseClass.play_GenericClick();
                String link = getMarketLink();
                // An empty link from the subclass skips opening a market page, but the rater is
                // still marked done below.
                if (link.length() > 0) {
                    // Any failure to start the viewer is swallowed, so the flag is stored whether
                    // or not the listing opened.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(intent);
                    } catch (Exception anfe) {

                    }
                }
                // Mark it done!
                PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
                // Once this flag is true, can_show_apprater returns false at its start without
                // counting further launches.
                editor.putBoolean(
                        getResources().getString(R.string.dont_show_apprater_again),
                        true);
                editor.commit();

                finish();
            }
        });

        Button bNegative = (Button) findViewById(R.id.negativeButton);
        bNegative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SoundManagerBaseClass.play_GenericClick();
                // Refresh the date for the quit option only
                PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
                // Zeroing the count and resetting the first-launch time to now means another 7
                // launches and 3 days are needed before the next prompt.
                editor.putLong(
                        getResources().getString(R.string.apprater_launch_count), 0L);
                editor.putLong(
                        getResources().getString(R.string.apprater_first_launch_date),
                        System.currentTimeMillis());
                editor.commit();

                // Close
                finish();
            }
        });
    }

    protected boolean isAtLeastOneAppNotInstalled() {
        return ExitAppUtils.atLeastOneAppNotInstalled(this);
    }


    protected void setupActionBar() {
        setActionbar(true);
        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.titleTextView)).setText("Rate my app!");
    }

    /**
     * Checks if the rater can be shown or not
     * @param mContext
     * @return
     */
    protected boolean can_show_apprater(final Context mContext) {
        // A null context cannot read the preference keys from resources, so the prompt is treated
        // as not due.
        if (mContext == null) {
            return false;
        }

        PrefsCacheManager prefs = PrefsCacheManager.getInstance();

        final PrefsCacheManager.Editor editor = prefs.edit();

        boolean dontShowAgain = prefs.getBoolean(
                mContext.getResources().getString(
                        R.string.dont_show_apprater_again),
                false);

        // Returns before the counter is touched, so the launch count stops changing after the user
        // has rated.
        if (dontShowAgain) {
            return false;
        }

        // Increment the launch counter here
        long launchCount = prefs.getLong(
                mContext.getResources().getString(
                        R.string.apprater_launch_count),
                0);

        // The increment is committed below even when the prompt is not shown, so every call counts
        // as a launch.
        launchCount++;
        editor.putLong(
                mContext.getResources().getString(
                        R.string.apprater_launch_count), launchCount);

        // Get date of the first launch
        Long dateFirstLaunch = prefs.getLong(
                mContext.getResources().getString(
                        R.string.apprater_first_launch_date),
                0L);
        // A stored value of 0 means no first launch was recorded yet, so this call sets it to now.
        if (dateFirstLaunch == 0L) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong(
                    mContext.getResources().getString(
                            R.string.apprater_first_launch_date),
                    dateFirstLaunch);
        }

        editor.commit();
        // Both conditions must hold; e.g. a 7th launch only 2 days after the first-launch time
        // returns false, and the count keeps rising until the 3-day mark passes.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            // Enough launches and days have passed, so reset the counter and show the dialog
            if (System.currentTimeMillis() >= dateFirstLaunch
                    + (DAYS_UNTIL_PROMPT * 24 * 60
                    * 60 * 1000)) {
                // The same editor is reused after the earlier commit; resetting the count to 0
                // makes the next prompt wait for another 7 launches.
                editor.putLong(
                        mContext.getResources().getString(
                                R.string.apprater_launch_count), 0L);
                editor.commit();

                // Show dialog
                return true;
            }
        }

        return false;
    }

    @Override
    protected String getLOGTAG() {
        return LOG_TAG;
    }

    /**
     * Subclass hook that must set the layout holding positiveButton and negativeButton, since
     * onCreate looks them up right after calling it.
     */
    protected abstract void setContentViewAndThemeIt();

    /**
     * Subclass hook for the market URL; returning an empty string disables opening a link in the
     * positive button.
     */
    protected abstract String getMarketLink();

    /**
     * Called to return the Class<?> representing the Advert_For_My_Apps
     * activity
     *
     * @return the class for the Advert_For_My_Apps activity
     */
    protected abstract Class<?> getLocalAdvertForAppsClass();

    protected abstract int getGenericBackgroundColor();
}
