/*
 * Common base for the app's activities. On create it logs the subclass's tag to Crashlytics and
 * sets a 32-bit dithered window. On start and stop it opens and closes a Flurry session. Pause,
 * resume and destroy are forwarded to an R.id.ad view whenever the current layout has one.
 * setActionbar builds a custom logo bar with a themed background, a tinted up icon and a themed
 * status bar colour. It also offers a one-button message dialog, vibration cancel, and a
 * background save of player profiles as JSON into the preference cache. All instances share one
 * single-thread executor for that save.
 */
package com.rensario.wordhero.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.managers.SoundManager;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.rensario.wordhero.common.ui.CustomDialog;
import com.rensario.wordhero.common.utils.DrawableFactory;
import com.velvolia.core.Activities.BaseClasses.Activity_BaseClass;
import com.velvolia.core.Advertising.Advert_BaseClass;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Network.JSONUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Activity_Local_BaseClass extends Activity_BaseClass {

    private final String LOG_TAG = Activity_Local_BaseClass.class.getName();

    public Activity_Local_BaseClass() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLOGTAG comes from the subclass, so the Crashlytics log records which screen was
        // created.
        Crashlytics.log(getLOGTAG());
        // A 32-bit pixel format plus the dither flag reduces colour banding on gradient and tiled
        // backgrounds.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
    }

    @Override
    public void onDestroy() {
        // The ad view is looked up each time rather than stored, so layouts without R.id.ad get
        // null and skip the call.
        Advert_BaseClass mAdView = (Advert_BaseClass) findViewById(R.id.ad);
        if (mAdView != null) {
            mAdView.onDestroy();
        }

        super.onDestroy();

        System.gc();
    }

    @Override
    protected void onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume, mirroring the
        // lifecycle order.
        Advert_BaseClass mAdView = (Advert_BaseClass) findViewById(R.id.ad);
        if (mAdView != null) {
            mAdView.onPause();
        }

        System.gc();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Advert_BaseClass mAdView = (Advert_BaseClass) findViewById(R.id.ad);
        if (mAdView != null) {
            mAdView.onResume();
        }

        System.gc();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // A Flurry session opens in onStart and closes in onStop before super.onStop, giving one
        // session per visible period.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop()
    {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        SoundManager.action_click();
        finish();
        // Called after finish so that the appear and disappear animations apply to closing this
        // screen.
        overridePendingTransition(R.anim.appear, R.anim.disappear);
    }

    @Override
    protected void setActionbar(boolean has_hometoarrow) {
        ActionBar tempActionBar = getSupportActionBar();
        // A theme without an action bar returns null here, and the whole setup is skipped.
        if (tempActionBar == null) {
            return;
        }

        if (has_hometoarrow) {
            tempActionBar.setDisplayShowHomeEnabled(true);

            //Tint the up icon with the action bar stroke colour
            Drawable upArrow = getResources().getDrawable(getUpIconDrawableResource());
            // mutate gives this drawable its own state, so the colour filter does not tint other
            // drawables loaded from the same resource.
            upArrow.mutate().setColorFilter(getActionBarStrokeColor(), PorterDuff.Mode.SRC_IN);
            tempActionBar.setIcon(upArrow);
        }
        tempActionBar.setDisplayShowTitleEnabled(false);
        tempActionBar.setDisplayShowCustomEnabled(true);

        // inflate the custom actionbar view which shows the logo
        LayoutInflater lInflater = (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; setCustomView then places the view in the action bar with
        // default custom-view layout params.
        View v = lInflater.inflate(R.layout.actionbar_custom_view, null);
        ImageView imageview = (ImageView) v.findViewById(R.id.imageTitle);
        imageview.setImageResource(R.drawable.logo);

        tempActionBar.setCustomView(v);

        getSupportActionBar().setBackgroundDrawable(getBackgroundForActionBar());

        ColorThemeBaseClass tempTheme = ThemeManager.getInstance().getCurrentTheme();
        // Window.setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(tempTheme.getStatusBarColor());
        }
    }

    @Override
    protected int getActionBarStrokeColor() {
        return ThemeManager.getInstance().getCurrentTheme().getActionBarStroke();
    }

    @Override
    protected LayerDrawable getBackgroundForActionBar() {
        ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();
        return DrawableFactory.createUnderlineDrawable((int)DrawableFactory.dpToPixels(this, 2), theme.getActionBarFill(), theme.getActionBarStroke());
    }

    protected void stopVibrate() {
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        v.cancel();
    }

    public void displayMessageDialog(String title, String message) {
        // No dialog is built for an activity that is already finishing, since its window may be
        // going away.
        if (this.isFinishing() == false) {
            // Creating dialog box
            CustomDialog.Builder adb = new CustomDialog.Builder(this, R.layout.custom_dialog);
            adb.setTitle(title);
            adb.setMessage(message);
            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    SoundManager.action_click();
                    dialog.dismiss();
                }
            });

            CustomDialog ad = adb.create();

            try {
                ad.show();
            } catch (Exception e) {
                // Failures to show the dialog are ignored.
            }
        }
    }

    /**
     * Static, so it is shared across all activities and instances. It is created lazily, and
     * recreated if it has been shut down.
     */
    private static ExecutorService requestLoadingExecutors = null;

    protected void savePlayerProfiles(final ArrayList<String> list_names,
                                      final ArrayList<String> list_keys,
                                      final ArrayList<String> list_taglines,
                                      final ArrayList<String> list_leagues,
                                      final ArrayList<Integer> list_ratings) {
        if (requestLoadingExecutors == null || requestLoadingExecutors.isShutdown()) {
            requestLoadingExecutors = Executors.newSingleThreadExecutor();
        }

        // The runnable reads the five lists when it runs, not when it is submitted, so callers
        // should not change them after calling this method.
        Runnable save = new Runnable() {
            @Override
            public void run() {
                //Set up array for JSON Savings
                JSONObject json_object = new JSONObject();

                try {
                    // Saved as five parallel arrays, where index i of each array describes the
                    // same player. Nothing here checks that the lengths match.
                    json_object.put("names", JSONUtils.ArrayStringToJSON(list_names));
                    json_object.put("keys", JSONUtils.ArrayStringToJSON(list_keys));
                    json_object.put("taglines", JSONUtils.ArrayStringToJSON(list_taglines));
                    json_object.put("leagues", JSONUtils.ArrayStringToJSON(list_leagues));
                    json_object.put("ratings", JSONUtils.ArrayIntegerToJSON(list_ratings));

                    //Now we have the JSON, save it
                    PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
                    // The whole object is stored as one string under "player_profiles", replacing
                    // any earlier save, and committed at once.
                    editor.putString("player_profiles", json_object.toString());
                    editor.commit();
                } catch (JSONException e) {
                    // On a JSONException nothing is written, and the earlier saved profiles stay
                    // as they were.
                    Log.e(this.getClass().getName(), e.getMessage());
                }
            }
        };

        //Save on the single background thread; queued behind any earlier save.
        requestLoadingExecutors.submit(save);
    }

    @Override
    protected String getActionbarFontName() {
        return "";
    }

    @Override
    protected int getUpIconDrawableResource() {
        return R.drawable.ic_up;
    }
}
