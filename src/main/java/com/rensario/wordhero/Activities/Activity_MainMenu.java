/*
 * Main menu screen: it shows the player's name, league, tagline and an optional upgrade banner,
 * and runs a play button whose label and behaviour follow a countdown shared by all players.
 * UpdateTimer reads the seconds left from GameTimer on each tick and moves PlayButtonState through
 * its waiting, downloading and ready states. It starts a Task_GetGame when a board is needed, and
 * onTaskComplete picks the next state once the board arrives. startGame then splits the downloaded
 * JSON into extras for the game screen. Click listeners are attached in onResume and removed in
 * onPause and cleanupBeforeExit, and every dialog goes through showCustomDialog, so only one is
 * held at a time.
 */
package com.rensario.wordhero.Activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.gdata.util.common.base.PercentEscaper;
import com.google.gdata.util.common.base.Unescaper;
import com.rensario.wordhero.Activities.Help.Activity_Help_Main;
import com.rensario.wordhero.Activities.Settings.Activity_Settings_Main;
import com.rensario.wordhero.AsyncServerComm.Task_GetGame;
import com.rensario.wordhero.AsyncServerComm.Task_PostNewTagline;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.api.GameTimer;
import com.rensario.wordhero.common.managers.SoundManager;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.rensario.wordhero.common.ui.CustomDialog;
import com.rensario.wordhero.common.utils.DrawableFactory;
import com.rensario.wordhero.views.buttons.SquareButton;
import com.velvolia.core.Activities.Listeners.CreateErrorDialogListener;
import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.Singletons.FontCache;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Network.JSONUtils;
import com.velvolia.core.Utils.Symbols;

import java.util.ArrayList;

import me.zhanghai.android.effortlesspermissions.AfterPermissionDenied;
import me.zhanghai.android.effortlesspermissions.EffortlessPermissions;

import pub.devrel.easypermissions.AfterPermissionGranted;

/**
 * Acts as the listener for gestures, clicks, task completion and error dialogs; the async tasks
 * are built with this activity and report back through onTaskComplete and displayErrorDialog.
 */
public class Activity_MainMenu extends Activity_BaseClassWithTimers
        implements
        GestureOverlayView.OnGesturePerformedListener,
        View.OnClickListener,
        TaskCompleteListener<Symbols>, CreateErrorDialogListener<String> {
    /**
     * Runs once the permissions requested under REQUEST_CODE_GPS_PERMISSIONS are granted, and goes
     * straight on to launchSkillz.
     */
    @AfterPermissionGranted(REQUEST_CODE_GPS_PERMISSIONS)
    private void onGpsPermissionGranted() {
        launchSkillz();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EffortlessPermissions, which calls the annotated granted or denied
        // method on this activity for the matching request code.
        EffortlessPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @AfterPermissionDenied(REQUEST_CODE_GPS_PERMISSIONS)
    private void onGpsPermissionDenied() {
        // Goes through displayErrorDialog, so any pending board download is also cancelled and a
        // downloading state is reset.
        displayErrorDialog("Unable to start Player-to-Player without Permissions.  These permissions are required for security purposes.");
    }

    /**
     * Explains the request first; the system permission prompt for PERMISSIONS_SKILLZ only appears
     * after the user presses OK. If requestPermissions throws, the dismiss is skipped and the
     * error is ignored.
     */
    private void showPermissionDialog(String title, String message) {
        CustomDialog.Builder alertDialog = new CustomDialog.Builder(this, R.layout.custom_dialog);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                try {
                    EffortlessPermissions.requestPermissions(
                            Activity_MainMenu.this, "Player-to-Player features use Location Permissions to ensure fair matches.",
                            REQUEST_CODE_GPS_PERMISSIONS, PERMISSIONS_SKILLZ);
                    dlg.dismiss();
                } catch (Exception ignored) {
                }
            }
        });

        // Routed through showCustomDialog so it replaces any dialog already shown and is dismissed
        // by onPause.
        showCustomDialog(alertDialog.create());
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  private enumerations
    //
    ///////////////////////////////////////////////////////////////////////////

    private enum PlayButtonStateEnum {
        /**
         * Start state after onResume or a switch to normal mode; the next UpdateTimer tick either
         * fetches a board at once (more than 35 seconds left) or waits.
         */
        PlayDisabled,
        /**
         * Counting down the current round; a board is fetched once fewer than 5 seconds remain.
         */
        PlayDisabled_waiting,
        /**
         * task_Get_Game is in flight; onTaskComplete or displayErrorDialog moves the state on.
         */
        PlayDisabled_downloading_board,
        /**
         * The board is held and the button waits for the countdown to reach exactly 0.
         */
        PlayDisabled_got_board,
        /**
         * A board is held and a press or play gesture starts the game at once.
         */
        PlayEnabled,
        /**
         * Chosen by any spinner item other than the first; UpdateTimer leaves this state alone, so
         * no board is fetched while it holds.
         */
        PlaySkillz,
    }

    ;

    /**
     * Enabled when the player presses play before the board is ready; the got_board state then
     * starts the game at 0 seconds without a second press.
     */
    private enum AutoStartEnum {
        Enabled,
        Disabled
    }

    /**
     * Ties the request made in showPermissionDialog to the annotated granted and denied callbacks.
     */
    private static final int REQUEST_CODE_GPS_PERMISSIONS = 1;
    /**
     * startSkillzGame only launches when every permission in this array is already held.
     */
    private static final String[] PERMISSIONS_SKILLZ = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    ///////////////////////////////////////////////////////////////////////////
    //
    //  member variables
    //
    ///////////////////////////////////////////////////////////////////////////

    CustomDialog dialogHolder;
    /**
     * Loaded from the raw gestures resource in onCreate and used by onGesturePerformed; cleared in
     * onDestroy.
     */
    private GestureLibrary mLibrary;

    /**
     * Item 0 selects normal play; any other item selects PlaySkillz.
     */
    private Spinner gameModeSpinner;

    // background tasks
    private Task_PostNewTagline task_PostNewTagline;
    /**
     * Shows the countdown or status message that UpdateTimer writes on every tick.
     */
    private TextView timerText;
    /**
     * Counts boards received since the last onResume; once it reaches max_number_of_game_loads
     * (6), UpdateTimer clears the timer and finishes the menu.
     */
    private int number_of_game_loads = 0;
    private int max_number_of_game_loads = 6;
    // state variables
    private final String LOG_TAG = Activity_MainMenu.class.getName();
    /**
     * Drives both the play button label and UpdateTimer's state machine; onResume sets it back to
     * PlayDisabled.
     */
    private PlayButtonStateEnum PlayButtonState = PlayButtonStateEnum.PlayDisabled;
    private AutoStartEnum AutoStart = AutoStartEnum.Disabled;
    /**
     * While true, UpdateTimer returns at once; it is set in onPause and cleared in onResume.
     */
    private boolean isPaused = false;
    /**
     * Set on the first call to startGame so a second call, for example an auto start and a press
     * in the same tick, returns without launching another game screen.
     */
    private boolean startingNextGame = false;
    /**
     * Stays set after the download finishes, because startGame reads serverResult from it;
     * clearing it early makes startGame return without doing anything.
     */
    private Task_GetGame task_Get_Game = null;
    @Override
    protected String getLOGTAG() {
        return LOG_TAG;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent("Activity_MainMenu");
        setContentView(R.layout.titlescreen);
        // Raises the swipe area above its siblings so it is drawn on top.
        findViewById(R.id.swype_area).bringToFront();
        // Hides the banner when no upgrade is flagged; hideUpgrade also writes false back to the
        // preference.
        checkForUpgrade();
        timerText = findViewById(R.id.game_timer_info);
        setUserNameEtc();
        // Each new menu starts the stored zero-score count over at 0.
        ResetNumberOfZeroScores();
        // Points the inherited timerCallbackView at the same text view that timerText uses.
        setTimerCallbackView();
        setFonts();
        // Create our Gestures
        mLibrary = GestureLibraries.fromRawResource(this, R.raw.gestures);
        // finish() does not return, so the rest of onCreate still runs when the load fails.
        if (!mLibrary.load()) {
            finish();
        }
        // Add the Gesture Listener
        GestureOverlayView gestures = findViewById(R.id.PlayGuesture);
        gestures.addOnGesturePerformedListener(this);
        // Determine the scale of the display of this device
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Scales a dimension by densityDpi / 160; for example, a 20 px dimension at 320 dpi gives
        // a 40 px stroke.
        float strokeWidth = getResources().getDimension(R.dimen.text_size_large) * (metrics.densityDpi / 160f);
        gestures.setGestureStrokeWidth(strokeWidth);
        gameModeSpinner = findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> gameModeAdapter;
        gameModeAdapter = ArrayAdapter.createFromResource(
                this, R.array.game_mode,
                R.layout.game_mode_spinner_text);
        gameModeAdapter.setDropDownViewResource(R.layout.game_mode_spinner_dropdown_item);
        gameModeSpinner.setAdapter(gameModeAdapter);
        // Moves the drop-down 36 dp down, converted to pixels for this screen.
        gameModeSpinner.setDropDownVerticalOffset((int) DrawableFactory.dpToPixels(this, 36));
        gameModeSpinner.setPopupBackgroundDrawable(
                DrawableFactory.createSpinnerDialogBackground(this));
        // The separate arrow view opens the spinner by clicking it through code.
        findViewById(R.id.spinner_drop_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Spinner gameModeSpinner = findViewById(R.id.spinner);
                gameModeSpinner.performClick();
            }
        });
        gameModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Position 0 is normal play; every other position switches to PlaySkillz.
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    setNormalPlayMode();
                } else {
                    setSkillzPlayMode();
                }
            }

            // Falls back to the first item, which brings normal play back through onItemSelected.
            public void onNothingSelected(AdapterView<?> adapterView) {
                gameModeSpinner.setSelection(0);
            }
        });
        LinearLayout gameModeSelector = findViewById(R.id.game_mode_selector);
        // The mode selector is hidden; onResume also sets the spinner back to item 0 each time.
        gameModeSelector.setVisibility(View.GONE);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroy() {
        // Drops state and the gesture library before super.onDestroy; the listener is removed only
        // if the overlay view is still found.
        PlayButtonState = null;
        AutoStart = null;
        mLibrary = null;
        GestureOverlayView gestures;
        gestures = findViewById(R.id.PlayGuesture);
        if (gestures != null) {
            gestures.removeOnGesturePerformedListener(this);
        }
        timerText = null;
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // Tasks are cleaned up before leaving, and the app rater screen replaces this menu instead
        // of simply closing it.
        SoundManager.action_click();
        cleanupBeforeExit();
// Switch to the app rater screen
        Intent intent = new Intent(this, Activity_Local_AppRater.class);
        startActivity(intent);
        overridePendingTransition(R.anim.appear, R.anim.disappear);
        finish();
    }
    @Override
    protected void cleanupBeforeExit() {
        // Cancels each outstanding task with interruption, destroys it and drops the reference, so
        // later null checks see nothing pending.
        super.cleanupBeforeExit();
        removeButtonListeners();
        if (task_Get_Game != null) {
            task_Get_Game.cancel(true);
            task_Get_Game.destroy();
            task_Get_Game = null;
        }
        if (task_PostNewTagline != null) {
            task_PostNewTagline.cancel(true);
            task_PostNewTagline.destroy();
            task_PostNewTagline = null;
        }
    }
    @Override
    protected void onPause() {
        // Stops UpdateTimer and button handling while in the background, and dismisses any held
        // dialog so none stays attached once the activity leaves the foreground.
        isPaused = true;
        removeButtonListeners();
        if (dialogHolder != null) {
            dialogHolder.dismiss();
            dialogHolder = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the menu selects normal play again.
        gameModeSpinner.setSelection(0);
        PrefsCacheManager prefs = PrefsCacheManager.getInstance();
        // Compares seconds since the epoch; for example, a last hard boot at 1000 and now at 23000
        // gives 22000, which is more than 21600 (6 hours), so the app restarts from
        // Activity_Bootstrap. A missing value reads as 0, which always forces the restart.
        long now_time = System.currentTimeMillis() / 1000;
        if (now_time - prefs.getLong(getString(R.string.LAST_HARD_BOOT), 0L) > (60 * 60 * 6)) {
            // User took a long time to get to here, must do a hard boot
            Intent intent = new Intent(this, Activity_Bootstrap.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so it is added only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.appear, R.anim.disappear);
            finish();
        } else {
            // Resets every part of the state machine, so each visit starts from PlayDisabled with
            // no auto start and a load count of 0.
            addButtonListeners();
            isPaused = false;
            PlayButtonState = PlayButtonStateEnum.PlayDisabled;
            AutoStart = AutoStartEnum.Disabled;
            startingNextGame = false;
            number_of_game_loads = 0;
            // Backgrounds are rebuilt on every resume, so a theme picked in settings shows on
            // return.
            ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();
            ImageView cImage = findViewById(R.id.main_background);
            cImage.setBackgroundDrawable(theme.getTileableBitmapFromColorAndMask_Normal(this));
            cImage = findViewById(R.id.swype_background);
            cImage.setBackgroundDrawable(theme.getTileableBitmapFromColorAndMask_Lighter(this));
        }
    }

    /**
     * Shows PLAY at once, because UpdateTimer never rewrites the label in this state.
     */
    private void setSkillzPlayMode() {
        PlayButtonState = PlayButtonStateEnum.PlaySkillz;
        setStartBtn_to_PLAY();
    }

    private void setNormalPlayMode() {
        // The next UpdateTimer tick restores the WAIT label and restarts the board cycle.
        PlayButtonState = PlayButtonStateEnum.PlayDisabled;
    }

    private void setFonts() {
        // Loads one cached typeface and applies it to every text view on the menu.
        Typeface font = FontCache.get("fonts/HelveticaRoundedLTStd_Bd.otf", getApplicationContext());
        ((TextView) findViewById(R.id.game_timer_info)).setTypeface(font);
        ((TextView) findViewById(R.id.game_swype)).setTypeface(font);
        ((TextView) findViewById(R.id.mm_welcome_txt)).setTypeface(font);
        ((TextView) findViewById(R.id.LoginUsername)).setTypeface(font);
        ((TextView) findViewById(R.id.tagline)).setTypeface(font);
        ((TextView) findViewById(R.id.rating)).setTypeface(font);
    }
    /**
     * Tagline, upgrade holder and close button must exist in the layout; the square buttons are
     * null-checked, so a layout without some of them is tolerated.
     */
    private void addButtonListeners() {
        TextView tl = findViewById(R.id.tagline);
        tl.setOnClickListener(this);
        RelativeLayout upgrade_holder = findViewById(R.id.upgrade_holder);
        upgrade_holder.setOnClickListener(this);
        ImageView close_btn2 = findViewById(R.id.close_btn2);
        close_btn2.setOnClickListener(this);
        addClickListenerToSquareButton(R.id.mm_leaderboards);
        addClickListenerToSquareButton(R.id.mm_friends);
        addClickListenerToSquareButton(R.id.mm_stats);
        addClickListenerToSquareButton(R.id.mm_gplus);
        addClickListenerToSquareButton(R.id.mm_settings);
        addClickListenerToSquareButton(R.id.mm_help);
    }

    /**
     * Mirrors addButtonListeners; called from onPause and cleanupBeforeExit.
     */
    private void removeButtonListeners() {
        TextView tl = findViewById(R.id.tagline);
        tl.setOnClickListener(null);
        RelativeLayout upgrade_holder = findViewById(R.id.upgrade_holder);
        upgrade_holder.setOnClickListener(null);
        ImageView close_btn2 = findViewById(R.id.close_btn2);
        close_btn2.setOnClickListener(null);

        removeClickListenerToSquareButton(R.id.mm_leaderboards);
        removeClickListenerToSquareButton(R.id.mm_friends);
        removeClickListenerToSquareButton(R.id.mm_stats);
        removeClickListenerToSquareButton(R.id.mm_gplus);
        removeClickListenerToSquareButton(R.id.mm_settings);
        removeClickListenerToSquareButton(R.id.mm_help);
    }
    private void addClickListenerToSquareButton(int r_id) {
        SquareButton squareButton = findViewById(r_id);
        if (null != squareButton) {
            squareButton.setOnClickListener(this);
        }
    }
    private void removeClickListenerToSquareButton(int r_id) {
        SquareButton squareButton = findViewById(r_id);
        if (null != squareButton) {
            squareButton.setOnClickListener(null);
        }
    }
    public void onClick(View v) {
        // Each branch plays the click sound before its action.
        switch (v.getId()) {
            case (R.id.mm_leaderboards):
                SoundManager.action_click();
                onClickLeaderboards();
                break;
            case (R.id.mm_friends):
                SoundManager.action_click();
                onClickFriends();
                break;
            case (R.id.mm_gplus):
                SoundManager.action_click();
                onClickGPlus();
                break;
            case (R.id.mm_stats):
                SoundManager.action_click();
                onClickStats();
                break;
            case (R.id.mm_settings):
                SoundManager.action_click();
                onClickSettings();
                break;
            case (R.id.mm_help):
                SoundManager.action_click();
                onClickHelp();
                break;
            case (R.id.close_btn2):
                SoundManager.action_click();
                hideUpgrade();
                break;
            case (R.id.upgrade_holder):
                SoundManager.action_click();
                onClickUpgrade();
                break;
            case (R.id.play_button1):
                SoundManager.action_click();
                onClickPlay();
                break;
            case (R.id.tagline):
                SoundManager.action_click();
                changeTagline();
                break;
        }
    }
    private void ResetNumberOfZeroScores() {
        PrefsCacheManager prefs = PrefsCacheManager.getInstance();
        PrefsCacheManager.Editor editor = prefs.edit();
        // The count is stored under the "NumberZeroScores" key.
        editor.putInt("NumberZeroScores", 0);
        editor.commit();
    }
    private void onClickPlay() {
        // A press before the board is ready turns on auto start and shows AUTO; PlayDisabled has
        // no case, so a press then does nothing.
        switch (PlayButtonState) {
            case PlayDisabled_waiting:
            case PlayDisabled_downloading_board:
            case PlayDisabled_got_board:
                AutoStart = AutoStartEnum.Enabled;
                setStartBtn_to_AUTO();
                break;
            case PlayEnabled:
                startGame();
                break;
            case PlaySkillz:
                startSkillzGame();
                break;
        }
    }
    private void onClickUpgrade() {
        // Hides the banner for good before leaving for the store.
        hideUpgrade();
// Goto the Marketplace and open the full game in a browser
        String downloadLink = "";
        // The link is chosen by the market string resource; when it is neither "android" nor
        // "amazon", the intent is built from an empty link.
        if (getString(R.string.market).contentEquals("android")) {
            downloadLink = getString(R.string.AndroidMarketLink);
        }
        if (getString(R.string.market).contentEquals("amazon")) {
            downloadLink = getString(R.string.AmazonMarketLink);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(downloadLink));
        // Shows a short toast when no installed app can open the link.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this,
                    "Oops: Market App not detected.",
                    Toast.LENGTH_SHORT).show();
        }
    }
    private void hideUpgrade() {
        RelativeLayout upgrade_holder = findViewById(R.id.upgrade_holder);
        // INVISIBLE keeps the banner's space in the layout; the stored false keeps it hidden on
        // later visits too.
        upgrade_holder.setVisibility(View.INVISIBLE);
// hide upgrade in the future
        PrefsCacheManager prefs = PrefsCacheManager.getInstance();
        PrefsCacheManager.Editor editor = prefs.edit();
        Resources r = getResources();
        editor.putBoolean(r.getString(R.string.SERVER_DATA_upgrade_needed), false);
        editor.commit();
    }
    private void onClickLeaderboards() {
        Intent intent = new Intent(this, Activity_Leaderboards.class);
        startActivity(intent);
        overridePendingTransition(R.anim.appear, R.anim.disappear);
    }
    private void onClickFriends() {
        Intent intent = new Intent(this, Activity_Friends.class);
        startActivity(intent);
        overridePendingTransition(R.anim.appear, R.anim.disappear);
    }
    private void onClickStats() {
        Intent intent = new Intent(this, Activity_Statistics.class);
        startActivity(intent);
        overridePendingTransition(R.anim.appear, R.anim.disappear);
    }
    private void onClickSettings() {
        Intent intent = new Intent(this, Activity_Settings_Main.class);
        startActivity(intent);
        overridePendingTransition(R.anim.appear, R.anim.disappear);
        // Unlike the other menu targets, settings also closes this menu, so coming back means
        // starting a fresh menu.
        finish();
    }
    private void onClickHelp() {
        Intent intent = new Intent(this, Activity_Help_Main.class);
        startActivity(intent);
        overridePendingTransition(R.anim.appear, R.anim.disappear);
    }
    private void onClickGPlus() {
        Intent intent = null;
// Open the community page in a browser
        String downloadLink = "https://social.example/games-page";
        Uri uri = Uri.parse(downloadLink);
        intent = new Intent(Intent.ACTION_VIEW, uri);
        // If the first start fails, the same intent is tried once more with the transition; a
        // second failure is ignored.
        try {
            startActivity(intent);
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
                overridePendingTransition(R.anim.appear, R.anim.disappear);
            } catch (Exception e2) {
            }
        }
    }

    private void setUserNameEtc() {
        // The storage for user data
        PrefsCacheManager prefs = PrefsCacheManager.getInstance();
        TextView text = findViewById(R.id.LoginUsername);
        // Falls back to "Internal Error" when the preference is missing; the name is unescaped,
        // the league is not.
        text.setText(Unescaper.Unescape(prefs.getString(getString(R.string.SERVER_DATA_user_name), "Internal Error")));
        text = findViewById(R.id.rating);
        text.setText(prefs.getString(getString(R.string.SERVER_DATA_user_league_name), "Internal Error"));
        setTaglineFromPrefs();
    }
    private void setTaglineFromPrefs() {
        // Runs on the UI thread whichever thread calls it, and does nothing once the activity is
        // finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                TextView text = findViewById(R.id.tagline);
                PrefsCacheManager prefs = PrefsCacheManager.getInstance();
                String tagline = prefs.getString(getString(R.string.SERVER_DATA_user_tagline), "Internal Error");
                // An empty stored tagline is shown as a prompt to set one.
                if (tagline.length() == 0) {
                    tagline = "(Tagline not set, CLICK HERE to set it)";
                }
                // If unescaping fails, the stored value is replaced by the percent-escaped raw
                // text and the raw text is shown this time.
                try {
                    tagline = Unescaper.Unescape(tagline);
                } catch (Exception e) {
                    // Reset the tagline if there is a problem
                    PrefsCacheManager.Editor editor = prefs.edit();
                    PercentEscaper escaperObj = new PercentEscaper("-_.*", false);
                    editor.putString(getString(R.string.SERVER_DATA_user_tagline), escaperObj.escape(tagline));
                    editor.commit();
                }
                text.setText(tagline);
            }
        });
    }
    private void checkForUpgrade() {
        PrefsCacheManager prefs = PrefsCacheManager.getInstance();
        Resources r = getResources();
        // When flagged, the banner shows click instructions; otherwise hideUpgrade hides it and
        // stores false.
        Boolean upgrade_needed = prefs.getBoolean(r.getString(R.string.SERVER_DATA_upgrade_needed), false);
        if (upgrade_needed) {
            TextView txt = findViewById(R.id.upgrade_para);
            txt.setText("Click this text to upgrade, or click [X] to ignore.");
        } else {
            hideUpgrade();
        }
    }
    private void changeTagline() {
        CustomDialog.Builder alertDialog = new CustomDialog.Builder(this, R.layout.custom_dialog_with_input);
        alertDialog.setTitle("Set tagline");
        alertDialog.setMessage("Your tagline is shown below your name " +
                "in the Leaderboard at the end of a game.");
// Do the unescaper here
        PrefsCacheManager prefs = PrefsCacheManager.getInstance();
        String tagline = prefs.getString(getString(R.string.SERVER_DATA_user_tagline), "Internal Error");
        // The input starts with the current tagline, unescaped for editing.
        alertDialog.setInput(Unescaper.Unescape(tagline));
        alertDialog.setPositiveButton("Set", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SoundManager.action_click();
                // The typed text goes to changeTagLine, which escapes it and posts it to the
                // server.
                String input = alertDialog.getInput();
                changeTagLine(input);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        showCustomDialog(alertDialog.create());
    }
    private void showCustomDialog(CustomDialog dialog) {
        // Dismisses any dialog already held before keeping the new one; if show throws, the error
        // is ignored but the dialog stays referenced for onPause.
        if (null != dialogHolder) {
            dialogHolder.dismiss();
        }
        dialogHolder = dialog;
        try {
            dialogHolder.show();
        } catch (Exception e) {
        }
    }
    private void changeTagLine(String tagline) {
// Reset Any AsyncTask Here
        PercentEscaper escaperObj = new PercentEscaper("-_.*", false);
        tagline = escaperObj.escape(tagline);
        // Any earlier tagline post is cancelled, so only the latest request is pending.
        if (task_PostNewTagline != null) {
            task_PostNewTagline.cancel(true);
            task_PostNewTagline.destroy();
            task_PostNewTagline = null;
        }
// Initiate the new AsyncTask
        task_PostNewTagline = new Task_PostNewTagline(this, this);
        task_PostNewTagline.setTaglineData(tagline);
        task_PostNewTagline.execute();
    }
    private void onChangeTagLineFinished() {
        // Stores the "tl" field of the server's reply, not the text the user typed, and then
        // refreshes the tagline from preferences.
        String serverResult = task_PostNewTagline.task.serverResult;
        serverResult = JSONUtils.parseJSONforString(serverResult, "tl");
// Save to preferences when a tag line is changed
        PrefsCacheManager prefs = PrefsCacheManager.getInstance();
        PrefsCacheManager.Editor editor = prefs.edit();
        editor.putString(getString(R.string.SERVER_DATA_user_tagline), serverResult);
        editor.commit();
        setTaglineFromPrefs();
    }
    private void startGame() {
        // Needs a downloaded board and no launch already underway; otherwise it returns quietly.
        if (task_Get_Game == null) {
            return;
        }
        if (startingNextGame) {
            return;
        }
        startingNextGame = true;
        String serverResult;
        String board;
        String theme;
        ArrayList<String> words;
        ArrayList<String> theme_words;
        serverResult = task_Get_Game.task.serverResult;
        // The reply is read under four keys: "g" for the board, "w" for the words, "tw" for the
        // theme words and "t" for the theme.
        board = JSONUtils.parseJSONforString(serverResult, "g");
        words = JSONUtils.parseJSONforWords(serverResult, "w");
        theme_words = JSONUtils.parseJSONforWords(serverResult, "tw");
        theme = JSONUtils.parseJSONforString(serverResult, "t");
// Load the game activity
        Intent intent = new Intent(Activity_MainMenu.this, Activity_GameScreen.class);
        intent.putExtra("board", board);
        ArrayList<String> obscure_words = new ArrayList<>();
        ArrayList<String> common_words = new ArrayList<>();
        // A trailing "*" marks a common word and is removed; for example, "cat*" goes to
        // common_words as "cat" and "zax" goes to obscure_words.
        for (String word : words) {
            if (word.endsWith("*")) {
                word = word.substring(0, word.length() - 1);
                common_words.add(word);
            } else {
                obscure_words.add(word);
            }
        }
        intent.putExtra("common_words", common_words);
        intent.putExtra("obscure_words", obscure_words);
        intent.putExtra("theme", theme);
        intent.putExtra("theme_words", theme_words);
        // The task is destroyed only after its result has been read; the menu then finishes so
        // back does not return to it.
        task_Get_Game.destroy();
        task_Get_Game = null;
        startActivity(intent);
        overridePendingTransition(R.anim.enter_in_right, R.anim.exit_out_left);
        finish();
    }
    private void setStartBtn_to_PLAY() {
        // The four letters are spread across four separate buttons.
        updateButtonText(R.id.play_button1, "P");
        updateButtonText(R.id.play_button2, "L");
        updateButtonText(R.id.play_button3, "A");
        updateButtonText(R.id.play_button4, "Y");
    }
    private void setStartBtn_to_WAIT() {
        // With auto start on, the AUTO label set by onClickPlay is left in place.
        if (AutoStart == AutoStartEnum.Enabled) {
// no need to change
        } else {
            updateButtonText(R.id.play_button1, "W");
            updateButtonText(R.id.play_button2, "A");
            updateButtonText(R.id.play_button3, "I");
            updateButtonText(R.id.play_button4, "T");
        }
    }
    private void setStartBtn_to_AUTO() {
        updateButtonText(R.id.play_button1, "A");
        updateButtonText(R.id.play_button2, "U");
        updateButtonText(R.id.play_button3, "T");
        updateButtonText(R.id.play_button4, "O");
    }
    private void updateButtonText(int id, String text) {
        Button button = findViewById(id);
        // Rewrites only when the text differs, so the label is not redrawn on every tick.
        if (null != button && !button.getText().toString().contentEquals(text)) {
            button.setText(text);
            button.invalidate();
        }
    }
    private String getStartNextGameInString(Integer time) {
        // For example, 12 seconds with auto start on gives "Auto start in 12 seconds".
        String timeStr = (AutoStart == AutoStartEnum.Enabled) ? "Auto start in " : "Next game in ";
        return timeStr + time.toString() + " seconds";
    }
    protected void setTimerCallbackView() {
        timerCallbackView = findViewById(R.id.game_timer_info);
    }
    protected void UpdateTimer() {
        // A new GameTimer is read on every tick. For example, PlayDisabled with 50 seconds left
        // starts a download, while 20 seconds left moves to waiting, which starts a download once
        // 4 or fewer seconds remain.
        if (isPaused) {
            return;
        }
        // Checked before any state handling, so the seventh board is never fetched.
        if (number_of_game_loads >= max_number_of_game_loads) {
            clearTimer();
            finish();
            return;
        }
        GameTimer timer = new GameTimer();
        Integer timeLeftInSeconds = timer.getTimeLeftinSeconds();
        String message = "";
        switch (PlayButtonState) {
            case PlayDisabled:
                setStartBtn_to_WAIT();
                // With more than 35 seconds left the current round is still joinable, so its board
                // is fetched now.
                if (timeLeftInSeconds > 35) {
                    PlayButtonState = PlayButtonStateEnum.PlayDisabled_downloading_board;
                    getGameBoard();
                } else {
                    PlayButtonState = PlayButtonStateEnum.PlayDisabled_waiting;
                }
                break;
            case PlayDisabled_waiting:
                setStartBtn_to_WAIT();
                message = getStartNextGameInString(timeLeftInSeconds);
                if (timeLeftInSeconds < 5) {
                    PlayButtonState = PlayButtonStateEnum.PlayDisabled_downloading_board;
                    getGameBoard();
                }
                // A value above 60 means a new round has begun while waiting, so the cycle starts
                // again from PlayDisabled.
                if (timeLeftInSeconds > 60) {
                    PlayButtonState = PlayButtonStateEnum.PlayDisabled;
                }
                break;
            case PlayDisabled_downloading_board:
                setStartBtn_to_WAIT();
                message = "Downloading board";
                break;
            case PlayDisabled_got_board:
                setStartBtn_to_WAIT();
                message = getStartNextGameInString(timeLeftInSeconds);
                // Acts only on a tick where the timer reads exactly 0; with auto start on, it
                // launches and returns before the message is written.
                if (timeLeftInSeconds == 0) {
                    if (AutoStart == AutoStartEnum.Enabled) {
                        startGame();
                        return;
                    } else {
                        PlayButtonState = PlayButtonStateEnum.PlayEnabled;
                    }
                }
                break;
            case PlayEnabled:
                setStartBtn_to_PLAY();
                // The first 35 seconds of a round count as joinable; after that it drops back to
                // waiting. For example, 50 seconds left shows "Game in progress: jump in! (15)".
                // At 0 the state stays enabled: the new round starts then, with all 180 seconds left.
                if (timeLeftInSeconds < 35 && timeLeftInSeconds != 0) {
                    PlayButtonState = PlayButtonStateEnum.PlayDisabled_waiting;
                } else {
                    message = "Game in progress: jump in! ("
                            + (Integer.valueOf((timeLeftInSeconds == 0 ? 180 : timeLeftInSeconds) - 35)).toString() + ")";
                }
                break;
            default:
                break;
        }
        // States that set no message (PlayDisabled, PlaySkillz, PlayEnabled when dropping to
        // waiting) clear the text.
        timerText.setText(message);
    }
    private void getGameBoard() {
        // Cancels and destroys any earlier download before starting a new one; the second
        // constructor argument is null.
        if (task_Get_Game != null) {
            task_Get_Game.cancel(true);
            task_Get_Game.destroy();
            task_Get_Game = null;
        }
        task_Get_Game = new Task_GetGame(this, null, this);
        task_Get_Game.execute();
    }
    public void displayErrorDialog(String message) {
        // Does nothing once the activity is finishing.
        if (isFinishing()) {
            return;
        }
// Show the error dialog
        if (task_Get_Game != null) {
            task_Get_Game.cancel(true);
            task_Get_Game.destroy();
            task_Get_Game = null;
        }
        // A board download that failed starts again from PlayDisabled on the next tick.
        if (PlayButtonState == PlayButtonStateEnum.PlayDisabled_downloading_board) {
            PlayButtonState = PlayButtonStateEnum.PlayDisabled;
        }
        // Shown through showCustomDialog, so it replaces any dialog currently open.
        CustomDialog.Builder alertDialog = new CustomDialog.Builder(this, R.layout.custom_dialog);
        alertDialog.setTitle("Error");
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        showCustomDialog(alertDialog.create());
    }
    public void onTaskComplete(Symbols s) {
        switch (s) {
            case GetGame:
                // The next state depends on the seconds left when the board arrives: 3 gives
                // got_board, 20 gives waiting (another board is fetched below 5), and 50 gives
                // PlayEnabled to join the round in progress.
                GameTimer timer = new GameTimer();
                Integer timeLeftInSeconds = timer.getTimeLeftinSeconds();
                if (timeLeftInSeconds <= 5) {
                    PlayButtonState = PlayButtonStateEnum.PlayDisabled_got_board;
                } else if (timeLeftInSeconds <= 35) {
                    PlayButtonState = PlayButtonStateEnum.PlayDisabled_waiting;
                } else {
                    PlayButtonState = PlayButtonStateEnum.PlayEnabled;
                }
                // Every completed board counts toward the six-load limit checked in UpdateTimer.
                number_of_game_loads++;
                break;
            case PostNewTagline:
                // Only the tagline post reaches this case; it stores the reply and refreshes the
                // tagline.
                onChangeTagLineFinished();
                break;
        }
    }
    public void onGesturePerformed(GestureOverlayView gestureOverlayView, Gesture gesture) {
        // recognize returns predictions best first; only a top match named "play" with a score
        // above 1.0 counts as a press.
        ArrayList<Prediction> predictions = mLibrary.recognize(gesture);
        if (predictions.size() > 0) {
            Prediction prediction = predictions.get(0);
            if (prediction.score > 1.0) {
                if (prediction.name.equalsIgnoreCase("play")) {
                    onClickPlay();
                }
            }
        }
    }
    private void startSkillzGame() {
        // With the location permissions held it goes straight on; otherwise the explanation dialog
        // leads to the system request.
        if (EffortlessPermissions.hasPermissions(this, PERMISSIONS_SKILLZ)) {
            launchSkillz();
        } else {
            showPermissionDialog(
                    "Permissions request",
                    "Player-to-Player features use Location and Device State " + "Permissions to ensure fair matches.");
        }
    }

    //
    // Launch the Skillz Screen
    //
    private void launchSkillz() {
    }

    //
    // The single player game
    //
    private void launchSinglePlayer() {
    }

}
