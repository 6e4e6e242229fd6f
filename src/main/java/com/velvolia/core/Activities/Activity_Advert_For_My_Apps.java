/*
 * Shows a screen promoting four related apps, identified by package name, hiding the entry for
 * each one already installed and closing straight away when all four are present. Subclasses
 * supply the outer background colour and the container drawable. Tapping an app's entry plays a
 * click sound, opens that app's market link from string resources and closes the screen; the
 * dismiss button plays the sound and just closes it.
 */
package com.velvolia.core.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.velvolia.core.Activities.BaseClasses.Activity_BaseClass_With_ABS;
import com.velvolia.core.BasicSoundManager.SoundManagerBaseClass;
import com.velvolia.core.Utils.MiscUtils;
import com.velvolia.svenrateandexit.R;

/**
 * Advertises the other apps that are not yet installed and links to their
 * market listings
 */
public abstract class Activity_Advert_For_My_Apps extends Activity_BaseClass_With_ABS {
    private static final String LOG_TAG = Activity_Advert_For_My_Apps.class.getName();

    private static final int DAYS_UNTIL_PROMPT_REAPPEARS = 1;

    private static final int LAUNCHES_UNTIL_PROMPT_GOES_AWAY = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Main view of app
        setContentView(R.layout.activity_ad_wordhero);

        findViewById(R.id.Outer).setBackgroundColor(getBackgroundColor());
        findViewById(R.id.container).setBackgroundDrawable(getContainerBackground());

        // Each flag comes from a package lookup, so the set of entries shown reflects what is
        // installed at the moment this screen is created.
        boolean WORDHERO_INSTALLED = MiscUtils.isAppInstalled(this, "com.rensario.wordhero");
        boolean ANAGRAM_INSTALLED = MiscUtils.isAppInstalled(this, "com.rensario.anagram");
        boolean WORDSEARCHHERO_INSTALLED = MiscUtils.isAppInstalled(this, "com.rensario.wordsearchhero");
        boolean MATHHERO_INSTALLED = MiscUtils.isAppInstalled(this, "com.velvolia.mathhero");

        final RelativeLayout VIEW_WORDHERO = (RelativeLayout) findViewById(R.id.container_wordhero);
        final RelativeLayout VIEW_ANAGRAMHERO = (RelativeLayout) findViewById(R.id.container_anagram);
        final RelativeLayout VIEW_WORDSEARCHHERO = (RelativeLayout) findViewById(R.id.container_wsh);
        final RelativeLayout VIEW_MATHHERO = (RelativeLayout) findViewById(R.id.container_mh);

        // Only when all four flags are true is there nothing to advertise, so the screen closes
        // instead of showing an empty list.
        if (WORDHERO_INSTALLED && ANAGRAM_INSTALLED && WORDSEARCHHERO_INSTALLED && MATHHERO_INSTALLED) {
            // All apps are installed
            Log.e(LOG_TAG, "both apps installed");
            // finish() only asks for the activity to close; onCreate carries on, so the listeners
            // below are still attached to the inflated views.
            finish();
        } else if (okToShow()) {
            // Hide the apps that are already installed
            if (WORDHERO_INSTALLED)
                VIEW_WORDHERO.setVisibility(View.GONE);
            if (ANAGRAM_INSTALLED)
                VIEW_ANAGRAMHERO.setVisibility(View.GONE);
            if (WORDSEARCHHERO_INSTALLED)
                VIEW_WORDSEARCHHERO.setVisibility(View.GONE);
            if (MATHHERO_INSTALLED)
                VIEW_MATHHERO.setVisibility(View.GONE);
        } else {
            // Not yet OK to show
            finish();
        }

        // The dismiss button closes the screen without opening any link.
        Button maybeLater = (Button) findViewById(R.id.app_add_dismiss);
        maybeLater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SoundManagerBaseClass.play_GenericClick();
                finish();
            }
        });

        // Link each app to its market listing
        addClickListener(VIEW_WORDHERO, R.string.WordHeroAndroidMarketLink);
        addClickListener(VIEW_ANAGRAMHERO, R.string.AnagramHeroAndroidMarketLink);
        addClickListener(VIEW_WORDSEARCHHERO, R.string.WordSearchHeroAndroidMarketLink);
        addClickListener(VIEW_MATHHERO, R.string.MathHeroAndroidMarketLink);
    }

    /**
     * Takes a string resource id rather than the link itself, so the URL is read from resources
     * only at tap time.
     */
    private void addClickListener(View viewElement, final int market_link) {
        viewElement.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SoundManagerBaseClass.play_GenericClick();
                String link = getString(market_link);

                // If no installed app can handle the link, ActivityNotFoundException is caught and
                // ignored, and the screen still closes below.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                }
                // Runs whether or not the market listing opened, so each tap on an entry ends this
                // screen.
                finish();
            }
        });
    }

    /**
     * Subclass hook for the drawable behind the app list container.
     */
    protected abstract Drawable getContainerBackground();

    /**
     * Subclass hook for the colour of the outermost layout.
     */
    protected abstract int getBackgroundColor();

    /**
     * Because this returns true, the else branch in onCreate is not reached, and startup closing
     * depends only on all four apps being installed.
     */
    private boolean okToShow() {
        return true;
    }

    @Override
    protected String getLOGTAG() {
        return LOG_TAG;
    }
}
