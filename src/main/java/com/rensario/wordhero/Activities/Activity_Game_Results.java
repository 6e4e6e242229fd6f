/*
 * Shows the results of a finished game and counts down to the next one. onCreate reads the game's
 * data from the launching Intent, caches it in PrefsCacheManager, updates the player's cumulative
 * stats and hands the data to the pager adapter. UpdateTimer reads the seconds left on GameTimer
 * and steps TimerState forward: at 35 seconds it posts the score, at 20 it asks the adapter to
 * fetch leaderboards, and at 10 it requests the next board. onTaskComplete advances the state when
 * those tasks report back. At zero it launches the next game if the board arrived, otherwise it
 * returns to the main menu; infinite mode turns the countdown off.
 */
package com.rensario.wordhero.Activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.rensario.wordhero.Adapters.PagerAdapter_ResultsActivity;
import com.rensario.wordhero.Application.WordHero;
import com.rensario.wordhero.AsyncServerComm.Task_GetGame;
import com.rensario.wordhero.AsyncServerComm.Task_PostScore;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.api.GameTimer;
import com.rensario.wordhero.common.api.Scoreword;
import com.rensario.wordhero.common.managers.SoundManager;
import com.rensario.wordhero.common.ui.CustomDialog;
import com.velvolia.core.Activities.Listeners.CreateErrorDialogListener;
import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.Advertising.Advert_BaseClass;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Network.JSONUtils;
import com.velvolia.core.Utils.Screenshot;
import com.velvolia.core.Utils.Symbols;
import com.velvolia.core.Views.CustomProgressDialog;
import com.velvolia.core.Views.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class Activity_Game_Results extends Activity_Local_BaseClass_With_ABS_and_Timers implements TaskCompleteListener<Symbols>, CreateErrorDialogListener<String>, EasyPermissions.PermissionCallbacks {
    private static final String LOG_TAG = Activity_Game_Results.class.getCanonicalName();
    /**
     * Storage permission needed before a screenshot is saved, and the request code sent with the
     * permission prompt.
     */
    private static String PERMISSION_REQUIRED = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static int REQUEST_STORAGE_IDENTIFIER = 31;

    // result stat varaiables
    private static PagerAdapter_ResultsActivity adapter;
    /**
     * Static, so it is shared by every instance of this screen; it holds the index of the visible
     * page that onCreateOptionsMenu uses to pick a menu.
     */
    private static int currentPage;
    /**
     * Countdown thresholds in seconds left on GameTimer; UpdateTimer tests them in order 35, 20,
     * 10, so each state fires once as the count falls. updateTimerTextMessage also uses the 20
     * mark to split its message.
     */
    private static final int submit_results_start = 35;
    private static final int pull_all_results_start = 20;
    private static final int pull_next_game_start = 10;
    /**
     * While true, UpdateTimer returns early, so no stage fires and no exit happens during a pause.
     */
    private boolean isPaused = false;
    /**
     * Set on the first call to StartNextGame so a second call cannot launch a second game.
     */
    private boolean isExiting = false;
    private Handler mHandler = new Handler();
    private CustomProgressDialog fbProgressDialog;
    private Advert_BaseClass mAdView;
    private int progress_value = 50;
    public CharSequence progress_msg = "Uploading...";
    /**
     * Starts at Startup, or becomes infiniteTimeMode when the Intent's "infiniteMode" extra is
     * true.
     */
    private TimerStateEnum TimerState = TimerStateEnum.Startup;
    private TextView timerText;
    public String gamedata_bestWord;
    public Integer gamedata_bonus;
    public Integer gamedata_userScore;
    public String gamedata_userStream;
    public float gamedata_playedTime;
    private String gamedata_board;
    private ArrayList<String> gamedata_commonWords;
    private ArrayList<String> gamedata_obscureWords;
    private ArrayList<String> gamedata_themeWords;
    private String gamedata_gameTheme;
    private ArrayList<String> gamedata_userFoundWords;
    private ArrayList<Integer> gamedata_bonuses;
    /**
     * Board as it was before play; Task_GetGame is given this when the next board is requested.
     */
    private String original_gamedata_board;
    /**
     * Each task is kept so an earlier run can be cancelled before a new one starts; StartNextGame
     * reads the server reply from task_Get_Game.
     */
    private Task_GetGame task_Get_Game = null;
    private Task_PostScore task_Post_Score;
    /**
     * Game timer clock at the last pause, split into parts; -1 means no pause has been recorded,
     * and onResume skips its check.
     */
    private int pauseHours = -1;
    private int pauseMinutes = -1;
    private int pauseSeconds = -1;
    private CustomDialog errorDialog;

    @Override
    protected String getLOGTAG() {
        return LOG_TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: the stats update and adapter.setupVars below both read the gamedata
        // fields that this call fills in.
        getDataFromPreviousActivity();
        insertPreviousGameIntoStats();
        updateNumberZeroScores();
        setContentView(R.layout.results_pager);
        findViewById(R.id.background_image).setBackgroundDrawable(WordHero.getCachedBackgroundNormal());

        // add the pages to the scroller
        final CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.results_pager);
        // Landscape passes 2 to the adapter and portrait passes 1. The leaderboard page index
        // changes to match: 1 in landscape and 2 in portrait, in both gotLeaderboard and
        // onCreateOptionsMenu.
        int numPages = getResources().getBoolean(R.bool.isLandScape) ? 2 : 1;
        adapter = new PagerAdapter_ResultsActivity(this, numPages);
        adapter.setupVars(
                gamedata_board,
                gamedata_commonWords,
                gamedata_obscureWords,
                gamedata_themeWords,
                gamedata_gameTheme,
                gamedata_userFoundWords,
                gamedata_userStream,
                gamedata_userScore,
                gamedata_playedTime,
                gamedata_bonus,
                gamedata_bonuses);
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, so results pages are not
        // destroyed and rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new PageListener());

        timerText = (TextView) findViewById(R.id.results_timer);

        // setup advert
        mAdView = (Advert_BaseClass) findViewById(R.id.ad);
    }

    /**
     * Records the page index and invalidates the options menu, so onCreateOptionsMenu runs again
     * and shows the menu for the new page.
     */
    public void setPageSelected(int position) {
        currentPage = position;
        // invalidate the options
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.onDestroy();
        }
        View rootLayout = findViewById(R.id.background_image);
        if (rootLayout != null) {
            rootLayout.setBackgroundDrawable(null);
        }
        clearTimer();
        CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.results_pager);
        // The adapter is held in a static field and was built with this activity; detaching it and
        // nulling the field drops that reference when the screen is destroyed.
        viewPager.setAdapter(null);
        adapter = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        SoundManager.action_click();
        exitToMainActivity();
    }

    /**
     * The leaderboard page (1 in landscape, 2 in portrait) gets the filter menu; every other valid
     * page gets the default results menu, and an out-of-range index leaves the menu empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // remove all the menu items
        menu.clear();
        // acquire menu
        MenuInflater inflater = getMenuInflater();

        if (getResources().getBoolean(R.bool.isLandScape)) {
            switch (currentPage) {
                case 0:
                    inflater.inflate(R.menu.menu_game_results_0, menu);
                    break;
                case 1: // leaderboards
                    inflater.inflate(R.menu.menu_game_results_1, menu);
                    break;
                default:
                    break;
            }
        } else {
            switch (currentPage) {
                case 0:
                    inflater.inflate(R.menu.menu_game_results_0, menu);
                    break;
                case 1:
                    inflater.inflate(R.menu.menu_game_results_0, menu);
                    break;
                case 2: // leaderboards
                    inflater.inflate(R.menu.menu_game_results_1, menu);
                    break;
                default:
                    break;
            }
        }

        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SoundManager.action_click();
        // The four filter buttons map to leaderboard types 0 to 3, which are forwarded to the
        // adapter.
        switch (item.getItemId()) {
            case R.id.menu_btn_all:
                updateLeaderboard(0);
                return true;
            case R.id.menu_btn_friends:
                updateLeaderboard(1);
                return super.onOptionsItemSelected(item);
            case R.id.menu_btn_tags:
                updateLeaderboard(2);
                return true;
            case R.id.menu_btn_country:
                updateLeaderboard(3);
                return true;
            case R.id.actionbar_screenshot:
                // Without the storage permission, a rationale prompt is shown first;
                // onPermissionsGranted takes the screenshot once the user grants it.
                if (EasyPermissions.hasPermissions(this, PERMISSION_REQUIRED)) {
                    takeScreenShot();
                } else {
                    EasyPermissions.requestPermissions(
                            new PermissionRequest.Builder(this, REQUEST_STORAGE_IDENTIFIER, PERMISSION_REQUIRED)
                                    .setRationale(R.string.permission_request_rational_screenshot)
                                    .setPositiveButtonText(R.string.permission_request_rational_ok_button)
                                    .setNegativeButtonText(R.string.permission_request_rational_cancel_button)
                                    .setTheme(R.style.PermissionRequestDialog)
                                    .build()

                    );
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does nothing once onDestroy has cleared the static adapter.
     */
    private void updateLeaderboard(int type) {
        if (adapter != null) {
            adapter.notifyTaggedLeaderboardToFilter(type);
        }
    }

    @Override
    protected void onPause() {
        isPaused = true;
        // Stores the game timer's clock at pause time so onResume can work out how much time
        // passed.
        GameTimer gameTimer = new GameTimer();
        pauseHours = gameTimer.getGameHours();
        pauseMinutes = gameTimer.getGameMinutes();
        pauseSeconds = gameTimer.getGameSeconds();
        // dismiss dialog
        if (fbProgressDialog != null) {
            // Dialogs are dismissed and dropped here so none stays attached to a paused activity.
            fbProgressDialog.dismiss();
            fbProgressDialog = null;
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // check if time impacted between pause/resume
        if (pauseHours != -1 && TimerState != TimerStateEnum.infiniteTimeMode) {
            GameTimer gameTimer = new GameTimer();
            int timeLeft = gameTimer.getTimeLeftinSeconds();
            int currentRealTime = gameTimer.getGameHours() * 3600 + gameTimer.getGameMinutes() * 60 + gameTimer.getGameSeconds();
            int previous_time = (pauseHours * 3600) + (pauseMinutes * 60) + pauseSeconds;
            int time_left = currentRealTime + timeLeft;
            // Worked example: paused at clock 100 s, resumed at clock 130 s with 10 s left gives
            // time_left 140 and play_time 40. Since 40 > 35, the screen exits to the main menu;
            // otherwise the pause stamp is moved to now.
            int play_time = time_left - previous_time;
            if (play_time > submit_results_start) {
                exitToMainActivity();
            } else {
                pauseHours = gameTimer.getGameHours();
                pauseMinutes = gameTimer.getGameMinutes();
                pauseSeconds = gameTimer.getGameSeconds();
            }
        }
    }


    private void getDataFromPreviousActivity() {
        // Expects the extras to be present. "score" defaults to 0 and "bonus" is read with an
        // explicit default of 0, but the size() and addAll calls below need the word lists and
        // found words to be non-null.
        Bundle extras = getIntent().getExtras();
        gamedata_board = extras.getString("board");
        original_gamedata_board = extras.getString("original_board");
        gamedata_commonWords = extras.getStringArrayList("common_words");
        gamedata_obscureWords = extras.getStringArrayList("obscure_words");
        gamedata_themeWords = extras.getStringArrayList("theme_words");
        gamedata_gameTheme = extras.getString("theme");
        gamedata_userFoundWords = extras.getStringArrayList("found");
        gamedata_userStream = extras.getString("gamelog");
        gamedata_userScore = extras.getInt("score");
        gamedata_playedTime = extras.getFloat("totalTime");
        gamedata_bestWord = extras.getString("best_word");
        gamedata_bonus = extras.getInt("bonus", 0);
        if (extras.getBoolean("infiniteMode", false))
            TimerState = TimerStateEnum.infiniteTimeMode;
        gamedata_bonuses = extras.getIntegerArrayList("bonuses");

        // save all the above to settings too
        PrefsCacheManager.Editor propertiesEditor = PrefsCacheManager.getInstance().edit();
        propertiesEditor.putString(getString(R.string.SERVER_DATA_board_board), gamedata_board);
        propertiesEditor.putString(getString(R.string.SERVER_DATA_original_board), original_gamedata_board);
        propertiesEditor.putInt(getString(R.string.SERVER_DATA_results_score), gamedata_userScore);
        propertiesEditor.putString(getString(R.string.SERVER_DATA_results_best_word), gamedata_bestWord);
        propertiesEditor.putInt(getString(R.string.SERVER_DATA_results_num_words), gamedata_userFoundWords.size());
        propertiesEditor.putIntArray(getString(R.string.SERVER_DATA_results_bonuses), gamedata_bonuses);
        propertiesEditor.putInt(getString(R.string.SERVER_DATA_results_bonus), gamedata_bonus);
        propertiesEditor.putString(getString(R.string.SERVER_DATA_results_input_stream), gamedata_userStream);
        // The stored list holds the common words followed by the obscure words; theme words are
        // not added.
        ArrayList<String> tempAllWords = new ArrayList<>();
        tempAllWords.addAll(gamedata_commonWords);
        tempAllWords.addAll(gamedata_obscureWords);
        propertiesEditor.putStringArray(getString(R.string.SERVER_DATA_results_all_words), tempAllWords);
        propertiesEditor.commit();
    }

    private void insertPreviousGameIntoStats() {
        PrefsCacheManager prefsmgr = PrefsCacheManager.getInstance();
        PrefsCacheManager.Editor settingsEditor = prefsmgr.edit();
        // check the best score
        int best_score_int = prefsmgr.getInt(getString(R.string.SERVER_DATA_user_best_score), 0);
        // has the user beaten their best score
        if (gamedata_userScore > best_score_int) {
            settingsEditor.putInt(getString(R.string.SERVER_DATA_user_best_score), gamedata_userScore);
        }
        // check the best word
        String score_word_str = getString(R.string.SERVER_DATA_user_best_word);
        String best_word_str = gamedata_bestWord;
        // One Scoreword is reused: it first scores this game's best word, then setWord loads the
        // stored best (empty by default) to score that too. A tie keeps the stored word.
        Scoreword previous_word = new Scoreword(best_word_str, false);
        int best_word_int = previous_word.getScore();
        previous_word.setWord(prefsmgr.getString(score_word_str, ""), false);
        int previous_best_word_int = previous_word.getScore();
        // has the user beaten their best word
        if (best_word_int > previous_best_word_int) {
            settingsEditor.putString(score_word_str, best_word_str);
        }
        // check the number of words
        String most_words_found_str = getString(R.string.SERVER_DATA_user_most_words_found);
        int most_words_found_int = prefsmgr.getInt(most_words_found_str, 0);
        int num_words_found_int = gamedata_userFoundWords.size();
        // has the user found more words than ever before
        if (num_words_found_int > most_words_found_int) {
            settingsEditor.putInt(most_words_found_str, num_words_found_int);
        }
        // increase their total score
        String total_score_str = getString(R.string.SERVER_DATA_user_total_score);
        int total_score_int = prefsmgr.getInt(total_score_str, 0) + gamedata_userScore;
        settingsEditor.putInt(total_score_str, total_score_int);
        // increase their total number of games played
        String total_games_played_str = getString(R.string.SERVER_DATA_user_total_games_played);
        int total_games_played_int = prefsmgr.getInt(total_games_played_str, 0) + 1;
        settingsEditor.putInt(total_games_played_str, total_games_played_int);
        // update their total words found
        String total_words_str = getString(R.string.SERVER_DATA_user_total_words);
        int total_words_int = prefsmgr.getInt(total_words_str, 0) + gamedata_userFoundWords.size();
        settingsEditor.putInt(total_words_str, total_words_int);
        // update their average
        String moving_average_str = getString(R.string.SERVER_DATA_user_moving_average);
        ArrayList<Integer> moving_Average = prefsmgr.getIntArray(moving_average_str, new ArrayList<Integer>());
        // Keeps only the last 50 scores: when the list is full, the oldest is dropped before the
        // new score is added, so the size stays at 50.
        if (moving_Average.size() == 50)
            moving_Average.remove(0);
        moving_Average.add(gamedata_userScore);
        settingsEditor.putIntArray(moving_average_str, moving_Average);

        String average_str = getString(R.string.SERVER_DATA_user_average_score);
        int sum = 0;
        for (int i = 0; i < moving_Average.size(); i++) {
            sum += moving_Average.get(i);
        }
        // Never divides by zero, because a score was just added. Integer division truncates, so
        // scores 10 and 15 give an average of 12.
        int average = sum / moving_Average.size();
        settingsEditor.putInt(average_str, average);

        settingsEditor.commit();
    }

    // count consecutive games with a zero score
    private void updateNumberZeroScores() {
        PrefsCacheManager prefsCacheManager = PrefsCacheManager.getInstance();
        PrefsCacheManager.Editor propertiesEditor = prefsCacheManager.edit();
        int zeroScores = prefsCacheManager.getInt("NumberZeroScores", 0);
        if (gamedata_userScore == 0) {
            zeroScores++;
        } else {
            zeroScores = 0;
        }
        propertiesEditor.putInt("NumberZeroScores", zeroScores);
        propertiesEditor.commit();
    }

    private void exitToMainActivity() {
        clearTimer();
        Intent intentMain = new Intent(this, Activity_MainMenu.class);
        // CLEAR_TOP brings back an existing main menu instance and removes activities above it;
        // finish() then removes this screen.
        intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentMain);
        finish();
    }

    /**
     * Scrolls to the leaderboard page, whose index depends on orientation.
     */
    private void gotLeaderboard() {
        final CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.results_pager);
        if (getResources().getBoolean(R.bool.isLandScape)) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(2);
        }
    }

    /**
     * Above 20 seconds it shows the time until leaderboards, otherwise the time until the next
     * game. For example, 27 shows "Leaderboards available in: 7 secs" and 12 shows "Next game in:
     * 12 secs".
     */
    private void updateTimerTextMessage(Integer secondsLeft) {
        String text = "";
        if (secondsLeft < pull_all_results_start) {
            text = "Next game in: ";
        } else {
            text = "Leaderboards available in: ";
            secondsLeft = (secondsLeft - pull_all_results_start);
        }
        text = text + secondsLeft.toString() + " secs";
        timerText.setText(text);
    }

    @Override
    protected void UpdateTimer() {
        // Infinite mode stops the timer and shows a fixed label, so none of the stages below ever
        // fire.
        if (TimerState == TimerStateEnum.infiniteTimeMode) {
            clearTimer();
            timerText.setText("Infinite time mode");
            return;
        }

        if (isPaused) {
            return;
        }


        GameTimer gameTimer = new GameTimer();
        Integer secondsLeft = gameTimer.getTimeLeftinSeconds();
        updateTimerTextMessage(secondsLeft);
        // Moves at most one state per call. The <= tests mean a stage still fires if a tick skips
        // its exact second.
        switch (TimerState) {
            case Startup: {
                if (secondsLeft <= submit_results_start) {
                    sendScoreToServer(secondsLeft);
                    // The state moves to SentScore even when sendScoreToServer posts nothing for a
                    // flagged cheater, so the countdown carries on.
                    TimerState = TimerStateEnum.SentScore;
                }
                break;
            }
            case SentScore: {
                if (secondsLeft <= pull_all_results_start) {
                    pullResultsFromServer(secondsLeft);
                    TimerState = TimerStateEnum.AskedForResults;
                }
                break;
            }

            case AskedForResults: {
                if (secondsLeft <= pull_next_game_start) {
                    getGameBoard(secondsLeft);
                    TimerState = TimerStateEnum.AskedForNextGame;
                }
                break;
            }
            case AskedForNextGame:
            case infiniteTimeMode:
            case GotNextGame:
            default:
                break;
        }
        // At zero the next game starts only if onTaskComplete has already set GotNextGame. If the
        // board has not arrived, for example, the player goes to the main menu.
        if (secondsLeft == 0) {
            clearTimer();
            if (TimerState == TimerStateEnum.GotNextGame) {
                StartNextGame(secondsLeft);
            } else {
                exitToMainActivity();
            }
        }
    }

    // request the next game board from the server
    private void getGameBoard(Integer secondsLeft) {
        // Any earlier request is cancelled and destroyed before a new one starts, so only one
        // board request is active.
        if (task_Get_Game != null) {
            task_Get_Game.cancel(true);
            task_Get_Game.destroy();
            task_Get_Game = null;
        }
        // This activity is the listener, so the task's completion comes back through
        // onTaskComplete as GetGame.
        task_Get_Game = new Task_GetGame(this, original_gamedata_board, this);
        task_Get_Game.execute();
    }

    private void sendScoreToServer(Integer secondsLeft) {
        // submit results to server
        if (WordHero.isCheater()) {
            return;
        }

        // Cancels any earlier post before starting a new one, so only one post is active.
        if (task_Post_Score != null) {
            task_Post_Score.cancel(true);
            task_Post_Score.destroy();
            task_Post_Score = null;
        }

        task_Post_Score = new Task_PostScore(this, this);
        task_Post_Score.execute();
    }

    private void StartNextGame(Integer secondsLeft) {
        // Returns with no game launched when no board request was made, or when a launch has
        // already begun.
        if (task_Get_Game == null) {
            return;
        }

        if (isExiting) {
            return;
        }
        isExiting = true;

        // Three or more zero scores in a row send the player to the main menu instead of a new
        // game.
        if (PrefsCacheManager.getInstance().getInt("NumberZeroScores", 0) > 2) {
            exitToMainActivity();
            return;
        }

        // Reads the raw reply that the board request task stored.
        String JSON_string = task_Get_Game.task.serverResult;
        // retrieve board from the JSON string
        String board = JSONUtils.parseJSONforString(JSON_string, "g");
        // retrieve theme from the JSON string
        String theme = JSONUtils.parseJSONforString(JSON_string, "t");
        // retrieve theme words from the JSON string
        ArrayList<String> theme_words = JSONUtils.parseJSONforWords(JSON_string, "tw");
        // retrieve words from the JSON string
        ArrayList<String> all_words = JSONUtils.parseJSONforWords(JSON_string, "w");
        ArrayList<String> obscurewords = new ArrayList<>();
        ArrayList<String> commonwords = new ArrayList<>();
        // Words ending in "*" are common and lose the marker; all others are obscure. For example,
        // "cat*" becomes the common word "cat" and "zax" stays obscure.
        for (String word : all_words) {
            if (word.endsWith("*")) {
                commonwords.add(word.substring(0, word.length() - 1));
            } else {
                obscurewords.add(word);
            }
        }

        // display next game start page
        Intent intentGame = new Intent(this, Activity_GameScreen.class);
        intentGame.putExtra("board", board);
        intentGame.putExtra("theme", theme);
        intentGame.putExtra("theme_words", theme_words);

        intentGame.putExtra("common_words", commonwords);
        intentGame.putExtra("obscure_words", obscurewords);
        Log.d(LOG_TAG, "launching next game");
        startActivity(intentGame);
        finish();
        // Called after finish() so the switch to the game screen uses the slide animations.
        overridePendingTransition(R.anim.enter_in_right, R.anim.exit_out_left);
    }

    private void pullResultsFromServer(Integer secondsLeft) {
        final CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.results_pager);
        // Reads the adapter from the pager rather than the static field; no fetch happens if none
        // is attached.
        PagerAdapter_ResultsActivity pagerAdapter_resultsActivity = (PagerAdapter_ResultsActivity) viewPager.getAdapter();
        if (pagerAdapter_resultsActivity != null) {
            pagerAdapter_resultsActivity.fireFetchLeaderboard();
        }
    }

    @Override
    public void onTaskComplete(Symbols event) {
        switch (event) {
            case GetGame:
                // Marks the board as received; UpdateTimer checks for this state when the count
                // hits zero to start the next game.
                TimerState = TimerStateEnum.GotNextGame;
                break;
            case LeaderboardLoaded:
                // leaderboard loaded
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            gotLeaderboard();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void displayErrorDialog(String message) {
        // generate the dialog
        if (isFinishing()) {
            return;
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(Activity_Game_Results.this, R.layout.custom_dialog);
        builder.setTitle("Error");
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SoundManager.action_click();
                // just dismiss the dialog
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    // ignore
                }
            }
        });
        // Only Error is caught here, not Exception; a failure to show the dialog is logged and
        // otherwise ignored.
        try {
            errorDialog = builder.create();
            errorDialog.show();
        } catch (Error er) {
            Log.e(LOG_TAG, "error posting error dialog");
        }
    }

    private void takeScreenShot() {
        // Captures the view with id root and saves it as a screenshot with a date in its name.
        View rootView = findViewById(R.id.root);
        Screenshot.saveDatedScreenshot(this, rootView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        takeScreenShot();
    }

    /**
     * A refused permission simply skips the screenshot.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * Countdown stages in the order UpdateTimer moves through them. GotNextGame is set only by
     * onTaskComplete; infiniteTimeMode is set from the Intent and ends all countdown work.
     */
    private enum TimerStateEnum {
        Startup,
        SentScore,
        AskedForResults,
        AskedForNextGame,
        GotNextGame,
        infiniteTimeMode,
    }

    /**
     * Passes each newly selected page to setPageSelected so the options menu follows the visible
     * page.
     */
    private class PageListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            Log.i(LOG_TAG, "page selected " + position);
            setPageSelected(position);
        }
    }
}
