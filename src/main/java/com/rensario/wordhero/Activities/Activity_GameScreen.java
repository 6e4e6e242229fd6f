/*
 * Runs one round of the word game on a 4x4 letter board. onCreate reads the board, word lists and
 * theme from the launching intent, and the board view reports swipes through onSelectionStart,
 * onSelectionUpdated and onSelectionComplete. Those methods score words, raise the per-tile bonus
 * levels held in WordHero.bonuses and briefly flash the chosen tiles. Scores, played words and
 * bonus flags live in the WordHero application object, while this activity keeps the word lists,
 * the found-word list and a compact game log. UpdateTimer, an override from the timer base class,
 * counts down from GameTimer and calls timerExpired, which hands everything to the results screen.
 * The rotate button turns letters and bonus levels a quarter turn, and onPause/onResume can send
 * the player back to the main menu when too much game time has passed.
 */
package com.rensario.wordhero.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.rensario.wordhero.Activities.Listeners.UpdateProgressBarListener;
import com.rensario.wordhero.Application.WordHero;
import com.rensario.wordhero.AsyncServerComm.Task_GetSNTPtime;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.adapterItems.WordItem;
import com.rensario.wordhero.common.adapters.WordListAdapter;
import com.rensario.wordhero.common.api.GameTimer;
import com.rensario.wordhero.common.api.Scoreword;
import com.rensario.wordhero.common.interfaces.GameBoardSelectionListener;
import com.rensario.wordhero.common.managers.SoundManager;
import com.rensario.wordhero.common.ui.BoardGameView;
import com.rensario.wordhero.common.ui.CustomDialog;
import com.rensario.wordhero.common.ui.SingleGameTileView;
import com.rensario.wordhero.common.ui.TransparentPanel;
import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.Advertising.Advert_BaseClass;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Views.ScaledTextView;

import java.util.ArrayList;
import java.util.Collections;

/*
This activity is the core class.  Its the main game loop.
 */
public class Activity_GameScreen
        extends Activity_BaseClassWithTimers
        implements GameBoardSelectionListener, View.OnClickListener, UpdateProgressBarListener, TaskCompleteListener<com.velvolia.core.Utils.Symbols> {

    private final String LOG_TAG = Activity_GameScreen.class.getName();

    private BoardGameView boardGameView;
    private TextView totalText;
    private TextView commonText;
    private TextView selectionText;
    private ListView foundList;

    private ImageButton rotateBtn;
    /**
     * Set by onClick and cleared by refreshGameBoardView about 500 ms later, so taps on the rotate
     * button during the 450 ms turn animation are ignored.
     */
    private boolean isRotating = false;

    private TextView timerText;
    /**
     * Last value drawn by updateTimerText; starting at 0 means the first tick with any other value
     * repaints the clock.
     */
    private Integer last_sec_left = 0;
    private Advert_BaseClass mAdView;

    ArrayList<WordItem> gotten_words;
    WordListAdapter found_words_adapter;

    /**
     * Posted on the board view after each finished swipe to return the flashed tiles to normal;
     * removed in cleanupPath and onDestroy so a pending run cannot act on a newer selection or a
     * torn-down screen.
     */
    private Runnable selectionCleanupTask;

    /**
     * Copy of the last scored path, which cleanupPath resets to state 0; while it is still null,
     * before the first swipe finishes, cleanupPath does nothing.
     */
    private ArrayList<SingleGameTileView> lastPath;

    /**
     * board follows every rotation while original_board keeps the layout as received; both are
     * sent to the results screen.
     */
    private String board;
    private String original_board;

    /**
     * Consecutive misses; onSelectionComplete opens the hint dialog when a miss arrives with the
     * count already at MAX_WRONG_GUESSES, so the sixth miss in a row shows it.
     */
    private int wrong_guesses;
    private final static int MAX_WRONG_GUESSES = 5;

    private Runnable stopVibrateTask;
    private boolean isTablet;
    /**
     * Highest-scoring word in the full word lists, chosen in onCreate; updateLastWords colours it
     * orange when found, and a Super word theme shows its length.
     */
    private String bestPossibleWord;

    private ArrayList<String> common_words;
    private ArrayList<String> obscure_words;
    private ArrayList<String> theme_words;
    private String theme;

    /**
     * At most one hint dialog is kept here; it is dismissed before a new one is built and again in
     * onPause.
     */
    private Dialog suggestionDialog = null;
    private TextView b1_star;
    private TextView b2_star;
    private TransparentPanel transparentPanelLetters;
    /**
     * Record of first finds as T, milliseconds since the previous entry, C or O and the list
     * index, with b and B appended when bonuses are earned; sent to the results screen.
     */
    public String gamelog;
    /**
     * These flags keep the ten-second sound and the clock correction check to a single run each
     * per activity.
     */
    private boolean sound_ten_secs_left = false;
    private boolean have_run_timestamp_check = false;
    private Task_GetSNTPtime task_sntp;

    /**
     * Posted 500 ms after a rotation starts, past the 450 ms animation, to redraw the board and
     * re-enable the rotate button.
     */
    Runnable refreshGameBoardViewRunnable = new Runnable(){
        @Override
        public void run() {
            refreshGameBoardView();
        }
    };

    //these store the game time when paused
    private int pauseHours = -1;
    private int pauseMinutes = -1 ;
    private int pauseSeconds = -1;
    /**
     * timestamp is the reference for gamelog intervals and is reset in onCreate and by each
     * addToGameLog; startTime keeps the construction time for the total time sent to the results
     * screen.
     */
    public long timestamp = System.currentTimeMillis();
    private long startTime = timestamp;
    private boolean isPaused = false;

    @Override
    protected String getLOGTAG() {
        return LOG_TAG;
    }

    /**
     * Called when the activity is first created. This is where you should do
     * all of your normal static set up: create views, bind data to lists, and
     * so on. This method is passed a Bundle object containing the activity's
     * previous state, if that state was captured.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent("Activity_GameScreen");

        selectionCleanupTask = new CleanupTask();
        stopVibrateTask = new StopVibrateTask();

        PrefsCacheManager prefs = PrefsCacheManager.getInstance();

        // Landscape layouts put the board left or right according to the tablet_left preference;
        // any other configuration uses the single portrait layout.
        if (getResources().getBoolean(R.bool.isLandScape)) {
            if (prefs.getBoolean("tablet_left", false)) {
                setContentView(R.layout.gamescreen_tablet_left);
            } else {
                setContentView(R.layout.gamescreen_tablet_right);
            }
        } else {
            setContentView(R.layout.gamescreen_top);
        }

        findViewById(R.id.background_image).setBackgroundDrawable(WordHero.getCachedBackgroundNormal());

        mAdView = (Advert_BaseClass) findViewById(R.id.ad);

        // Empty lists are set first so the board-less error path below still has lists for later
        // code to read.
        common_words = new ArrayList<String>();
        obscure_words = new ArrayList<String>();
        theme_words = new ArrayList<String>();

        Bundle extras = getIntent().getExtras();
        // board changes with each rotation, while original_board is never reassigned after this.
        board = extras.getString("board");
        original_board = extras.getString("board");

        WordHero.clearGameData(original_board);

        // A missing or empty board shows the error dialog and skips all view wiring, so the view
        // fields stay null and the word lists stay the empty lists made above; onResume and
        // UpdateTimer test boardGameView for this case.
        if (board == null || board.length() == 0) {
            String problem = "Unable to get game from server.  Server down ?";
            displayErrorDialog(problem);
        } else {
            boardGameView = (BoardGameView) findViewById(R.id.boardView);
            totalText = (TextView) findViewById(R.id.TotalWords);
            commonText = (TextView) findViewById(R.id.CommonWords);
            this.b1_star = (TextView) findViewById(R.id.bonus1);
            this.b2_star = (TextView) findViewById(R.id.bonus2);
            transparentPanelLetters = (TransparentPanel)findViewById(R.id.transparent_panel);
            boardGameView.setSelectionListener(this);

            setBoardLetters(board);

            ArrayList<String> all_words = new ArrayList<String>();

            common_words = extras.getStringArrayList("common_words");
            obscure_words = extras.getStringArrayList("obscure_words");
            // Sorting fixes the order of each list, so the indexes addToGameLog writes into
            // gamelog refer to these sorted lists, which are also what the results screen
            // receives.
            Collections.sort(this.common_words);
            Collections.sort(this.obscure_words);

            all_words.addAll(this.common_words);
            all_words.addAll(this.obscure_words);

            theme_words = extras.getStringArrayList("theme_words");
            theme = extras.getString("theme");

            TextView theme_text = (TextView) findViewById(R.id.themeText);
            if (theme_words.size() > 0) {
                Integer themecount = theme_words.size();
                theme_text.setText(theme + " (" + themecount.toString() + " words)");
            } else {
                if (theme.length() > 0) {
                    theme_text.setText(theme);
                }
            }

            // Scans common then obscure words, keeping the first word with a strictly higher
            // Scoreword score, so on a tie the earlier word wins: common before obscure, and
            // sorted order within each list.
            String bestWord = "";
            int bestScore = 0;
            int index = 0;
            while (index < all_words.size()) {
                String word = all_words.get(index);
                // This local Boolean hides the theme field inside the loop; it only tells
                // Scoreword whether the word is a theme word.
                Boolean theme = false;
                if (theme_words.contains(word)) {
                    theme = true;
                }
                Scoreword sw = new Scoreword(word, theme);
                int score = sw.getScore();
                if (score > bestScore) {
                    bestScore = score;
                    bestWord = word;
                }
                index++;
            }

            bestPossibleWord = bestWord;

            // For a Super word theme the bar text is replaced with the best word's letter count,
            // for example the theme text followed by (9 letters) when the best word has nine
            // letters.
            if (theme.contains("Super word")) {
                Integer length = bestWord.length();
                theme_text.setText(theme + " (" + length.toString() + " letters)");
            }

            selectionText = (TextView) findViewById(R.id.word);
            // updateScores reads both word lists and the two count views, so it must stay after
            // they are filled and found.
            updateScores();
            rotateBtn = (ImageButton) findViewById(R.id.rotate_button);
            rotateBtn.setOnClickListener(this);

            gotten_words = new ArrayList<WordItem>();
            foundList = (ListView) findViewById(R.id.foundlistview);

            found_words_adapter = new WordListAdapter(this, R.layout.listitem, gotten_words);
            foundList.setAdapter(found_words_adapter);

            // Restarts the gamelog interval clock at board setup, so the first logged word records
            // the time since onCreate.
            timestamp = System.currentTimeMillis();
            gamelog = "";

            wrong_guesses = 0;
            timerText = (TextView) findViewById(R.id.Timer);

            setThemeBarColor();
        }
    }

    @Override
    public void onDestroy() {
        View background_image = findViewById(R.id.background_image);
        if (background_image != null) {
            // Detaching the cached background drawable from this activity's view before teardown.
            background_image.setBackgroundDrawable(null);
        }

        if (mAdView != null) {
            mAdView.onDestroy();
        }

        if (rotateBtn != null) {
            rotateBtn.setOnClickListener(null);
            rotateBtn = null;
        }

        // Posted runnables are removed from the board view before the fields are nulled, so none
        // of them runs after teardown.
        if (boardGameView != null) {
            boardGameView.removeCallbacks(stopVibrateTask);
            boardGameView.removeCallbacks(selectionCleanupTask);
            boardGameView.setSelectionListener(null);
            boardGameView = null;
        }
        stopVibrateTask = null;
        selectionCleanupTask = null;

        foundList = null;

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to SoundManager, whose return value tells Android whether the key was
        // handled; every other key takes the default path.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return SoundManager.adjustStreamVolume(true);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return SoundManager.adjustStreamVolume(false);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Builds a hint dialog naming one unplayed word. It gathers unplayed common then obscure words
     * of three letters or more, then picks at random among those of the shortest length still
     * available. If no word from 3 to 12 letters remains it shows a fixed message instead. For
     * example, with no 3-letter words left but two 4-letter ones, word_length steps to 4 and each
     * of the two has an even chance.
     */
    private void launchGuesserDialog() {
        //lay out the unplayed words of 3 letters or more in the order they appear in the lists

        int word_length = 3;
        String word_picked = "";
        ArrayList<String> candidates = new ArrayList<String>();
        ArrayList<String> words_array = new ArrayList<String>();

        int index;
        index = 0;
        while (index < common_words.size()) {
            String word = common_words.get(index);
            if (word.length() >= word_length && !WordHero.thisWordPlayed(word)) {
                words_array.add(word);
            }
            index++;
        }

        index = 0;
        while (index < obscure_words.size()) {
            String word = obscure_words.get(index);
            if (word.length() >= word_length && !WordHero.thisWordPlayed(word)) {
                words_array.add(word);
            }
            index++;
        }

        // candidates stays empty while word_length grows, so it only ever holds words of the
        // length finally picked; the loop ends once a word or the fallback text is set.
        while (word_picked.length() == 0) {
            int i = 0;
            while (i < words_array.size()) {
                String word = words_array.get(i);
                if (word.length() == word_length) {
                    candidates.add(word);
                }
                i++;
            }

            if (candidates.size() > 0) {
                double rnd = Math.random();
                // Math.random() lies in [0,1), so the cast gives an index from 0 to size-1; with 3
                // candidates and rnd 0.7, 2.1 truncates to index 2.
                int randomPosition = (int) (rnd * candidates.size());
                word_picked = candidates.get(randomPosition);
            } else {
                word_length++;
                if (word_length > 12) {
                    word_picked = "UR AWESOME!";
                }
            }
        }

        // Any open hint is closed first so only one is ever kept in suggestionDialog.
        if (suggestionDialog != null) {
            suggestionDialog.dismiss();
            suggestionDialog = null;
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.custom_dialog);
        builder.setTitle("It looks like you need some help!");
        String message = "1) Swipe over letters to make words.\n2) Try the word: '" + word_picked + "'";
        builder.setMessage(message);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SoundManager.action_click();
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });

        // Errors while building or showing the dialog are only logged, so the round goes on
        // without a hint.
        try {
            suggestionDialog = builder.create();
            suggestionDialog.show();
        } catch (Error e) {
            Log.e(LOG_TAG, "error posting error dialog");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        // Saves the current game clock as hours, minutes and seconds for onResume to compare
        // against; pauseHours stays -1 until the first pause, which lets onResume skip the check.
        GameTimer game_timer = new GameTimer();

        pauseHours = game_timer.getGameHours();
        pauseMinutes = game_timer.getGameMinutes();
        pauseSeconds = game_timer.getGameSeconds();

        if (suggestionDialog != null) {
            suggestionDialog.dismiss();
            suggestionDialog = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        //want to drop back to home screen if we have been sitting in pause for
        //awhile

        if (pauseHours != -1) {
            // A fresh GameTimer supplies the time left now and the current game clock for
            // comparison with the saved values.
            GameTimer game_timer = new GameTimer();
            int game_time_remaining_when_paused = game_timer.getTimeLeftinSeconds();
            int game_time_when_paused = pauseHours * 60 * 60 + pauseMinutes * 60 + pauseSeconds; //game time in seconds when we paused activity

            int current_game_time = (game_timer.getGameHours() * 60 * 60) + (game_timer.getGameMinutes() * 60) + game_timer.getGameSeconds();

            int adjustment = 3 * 60; //how much game time may advance while we were paused
            // With the clock now at 630 s, 600 s saved at pause and 100 s left, time_advanced is
            // 630 + 100 - 600 = 130, under the 180 s limit, so play continues.
            int time_advanced = current_game_time + game_time_remaining_when_paused - game_time_when_paused;

            // A value over 180, or 35 s or less left, the same 35 s UpdateTimer hides from the
            // player, leaves for the main menu; otherwise the saved clock moves to the current one
            // for the next comparison.
            if (time_advanced > adjustment || game_time_remaining_when_paused <= 35) { //if the gametime advanced too far or the game is over
                startMainActivity();
            } else {
                pauseHours = game_timer.getGameHours();
                pauseMinutes = game_timer.getGameMinutes();
                pauseSeconds = game_timer.getGameSeconds();
            }
        }

        // Without a board (onCreate showed the error) there are no tiles to reset.
        if (boardGameView != null) {
            // Reapplies bonus markings, earned stars and colour preferences on every resume,
            // including the first one after onCreate.
            resetBonusBalls();
            resetAsterisks();
            resetColors();
        }
    }

    /**
     * Resets every tile to its preference colours and state 0, which also clears any flashed path,
     * then paints the screen background from color_gamescreen_background, black by default, and
     * refreshes the letter panel colours.
     */
    private void resetColors()  {
        PrefsCacheManager prefs = PrefsCacheManager.getInstance();

        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < 4; ++col) {
                SingleGameTileView view = boardGameView.gameTiles[row][col];
                view.setColorsByPreferences();
                view.setState(0);
            }
        }

        RelativeLayout background = (RelativeLayout) findViewById(R.id.all);
        background.setBackgroundColor( prefs.getInt("color_gamescreen_background",Color.BLACK));
        background.invalidate();

        transparentPanelLetters.setupColors();
    }

    /**
     * Marks tiles at level 1 or 2, looking up WordHero.bonuses by each tile's own coordinates; a
     * tile at level 0 is not touched and keeps its current marking.
     */
    private void resetBonusBalls() {
        int row = 0;
        while (row < 4) {
            int column = 0;
            while (column < 4) {

                SingleGameTileView tileView = boardGameView.gameTiles[row][column];
                Point xy = tileView.getCoordinates();
                int bonus = WordHero.bonuses[xy.x][xy.y];

                if (bonus == 1) {
                    tileView.setBonus1();
                }
                if (bonus == 2) {
                    tileView.setBonus2();
                }
                column++;
            }
            row++;
        }
    }

    /**
     * Shows the stars for bonuses already earned; stars not yet earned are left as they are.
     */
    private void resetAsterisks() {
        if (WordHero.isBonus1Hit()) {
            b1_star.setVisibility(View.VISIBLE);
        }
        if (WordHero.isBonus2Hit()) {
            b2_star.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each bar and text colour comes from a preference, falling back to a resource colour when the
     * preference is unset.
     */
    private void setThemeBarColor() {
        LinearLayout theme_bar = (LinearLayout) findViewById(R.id.themeBar);
        ScaledTextView theme_text = (ScaledTextView) findViewById(R.id.themeText);
        int color_bar;
        int color_text;

        PrefsCacheManager prefs = PrefsCacheManager.getInstance();

        // Checked in order: theme words first, then a super word theme, then any other non-empty
        // theme, then the rest.
        if (theme_words.size() > 0) {
            color_bar = prefs.getInt("color_themebar_theme",getResources().getColor(R.color.wordhero_color_themebar_theme));
            color_text = prefs.getInt("color_themebar_theme_text",getResources().getColor(R.color.wordhero_color_themebar_theme_text));
        } else {
            if (theme.contains("Super word")) {
                color_bar = prefs.getInt("color_themebar_superword",getResources().getColor(R.color.wordhero_color_themebar_superword));
                color_text = prefs.getInt("color_themebar_superword_text",getResources().getColor(R.color.wordhero_color_themebar_superword_text));
            } else {
                if (theme.length() > 0) {
                    color_bar = prefs.getInt("color_themebar_digraph",getResources().getColor(R.color.wordhero_color_themebar_digraph));
                    color_text = prefs.getInt("color_themebar_digraph_text",getResources().getColor(R.color.wordhero_color_themebar_digraph_text));
                } else {
                    color_bar = prefs.getInt("color_themebar_normal",getResources().getColor(R.color.wordhero_color_themebar_normal));
                    color_text = prefs.getInt("color_themebar_normal_text",getResources().getColor(R.color.wordhero_color_themebar_normal_text));
                }
            }
        }
        theme_bar.setBackgroundColor(color_bar);
        theme_text.setTextColor(color_text);
    }


    /**
     * Turns the board a quarter turn counter-clockwise. Board text and bonus levels are rotated by
     * rotateString, each tile gets the letter it will show afterwards and a 450 ms turn animation,
     * and the board redraw and rotate button unlock are posted 500 ms later. rotateString works on
     * single characters, so this relies on each bonus level being one digit, which the 0 to 2
     * range kept by onSelectionComplete gives.
     */
    private void rotateGame() {
        board = rotateString(board);

        //do bonus square shuffling here
        String assembled_bonus_string = "";

        // Levels are copied into a 16-character row-major string first because the loop below
        // overwrites WordHero.bonuses cell by cell; reading the array directly would mix rotated
        // and unrotated values.
        int bonusRow = 0;
        while (bonusRow < 4) {
            int bonusColumn = 0;
            while (bonusColumn < 4) {
                assembled_bonus_string = assembled_bonus_string + Integer.valueOf(WordHero.bonuses[bonusRow][bonusColumn]).toString();
                bonusColumn++;
            }
            bonusRow++;
        }

        String rotated_bonuses = rotateString(assembled_bonus_string);

        int row = 0;
        while (row < 4) {
            int column = 0;
            while (column < 4) {
                //setup rotation position of bonus stars
                int index = ((row * 4) + column);
                int next_bonus = 0;
                // The character at row*4+column is this tile's rotated level; row 1, column 2
                // reads index 6.
                String next_bonus_string = rotated_bonuses.substring(index, index + 1);

                //set bonus disposition.
                SingleGameTileView tileView = boardGameView.gameTiles[row][column];
                // A character other than 0, 1 or 2 leaves next_bonus at 0 and the tile marking
                // unchanged.
                if (next_bonus_string.contentEquals("0")) {
                    tileView.setBonus0();
                    next_bonus = 0;
                }
                if (next_bonus_string.contentEquals("1")) {
                    next_bonus = 1;
                    tileView.setBonus1();
                }
                if (next_bonus_string.contentEquals("2")) {
                    next_bonus = 2;
                    tileView.setBonus2();
                }
                WordHero.bonuses[row][column] = next_bonus;

                Animation anim = AnimationUtils.loadAnimation(tileView.getContext(),
                        R.anim.rotate);
                anim.reset();

                // The pivot is (2-column, 2-row) quarter widths from the tile's own origin; with
                // tiles a quarter width apart, every tile turns about the same point two quarters
                // across and down the board.
                float pivotLetter = boardGameView.screenWidth / 4;
                RotateAnimation rotate = new RotateAnimation(0.0f, -90.0f, RotateAnimation.ABSOLUTE,
                        (float) (2.0 + (-1.0 * column)) * pivotLetter,
                        RotateAnimation.ABSOLUTE,
                        (float) (2.0 + (-1.0 * row)) * pivotLetter
                );

                AnimationSet set = new AnimationSet(true);
                set.addAnimation(anim);
                set.addAnimation(rotate);
                set.setDuration(450);
                set.setStartOffset(0);
                set.setFillEnabled(true);
                // Fill before and after keep the turned frame showing until the refresh posted
                // below redraws the board.
                set.setFillAfter(true);
                set.setFillBefore(true);
                set.setZAdjustment(Animation.ZORDER_TOP);

                // Rotated tile (row, column) takes the letter now at (column, 3-row), matching
                // rotateString; tile (0,0) gets the letter from (0,3).
                tileView.setNextLetter(boardGameView.gameTiles[column][3 - row].getLetter());
                // The tile is the listener for its own animation and receives its start and end
                // callbacks.
                set.setAnimationListener(tileView);
                tileView.startAnimation(set);

                column++;
            }
            row++;
        }

        BoardGameView boardView = (BoardGameView) this.findViewById(R.id.boardView);
        // 500 ms is past the 450 ms animation, so isRotating clears only after the turn has ended.
        boardView.postDelayed(refreshGameBoardViewRunnable, 500);
    }

    private void refreshGameBoardView() {
        BoardGameView boardView = (BoardGameView) this.findViewById(R.id.boardView);
        boardView.invalidate();
        isRotating = false;
    }

    private String rotateString(String thisString) {
        // rotates a 4x4 grid stored row by row 90 degrees counter-clockwise:
        // each new row is an old column, taken from the last column to the first
        String new_string = "";
        // For ABCDEFGHIJKLMNOP, jj 3 gives DHLP and the full result is DHLPCGKOBFJNAEIM; the input
        // needs at least 16 characters or substring throws.
        for (int jj = 3; jj >= 0; jj--) {
            new_string = new_string + thisString.substring(jj, jj + 1);
            new_string = new_string + thisString.substring(jj + 4, jj + 4 + 1);
            new_string = new_string + thisString.substring(jj + 8, jj + 8 + 1);
            new_string = new_string + thisString.substring(jj + 12, jj + 12 + 1);
        }
        return new_string;
    }

    /**
     * Asks before leaving: Quit returns to the main menu, while Play only closes the dialog and
     * the round carries on.
     */
    @Override
    public void onBackPressed() {
        SoundManager.action_click();
        CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.custom_dialog);
        builder.setTitle("Quit Playing");
        builder.setMessage("Are you sure you want to leave ?");
        builder.setPositiveButton("Quit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                SoundManager.action_click();
                startMainActivity();
            }
        });

        builder.setNegativeButton("Play", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SoundManager.action_click();
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        builder.create().show();
    }

    /**
     * finish() removes this screen after launching the main menu, so going back from the menu does
     * not return to the round.
     */
    protected void startMainActivity() {
        Intent myIntent = new Intent(this, Activity_MainMenu.class);
        startActivity(myIntent);
        finish();
        overridePendingTransition(R.anim.enter_in_left, R.anim.exit_out_right);
    }

    /**
     * Scores any swipe still in progress first; onSelectionComplete returns at once for a null or
     * empty path. It then passes the rotated and original boards, word lists, played words, score,
     * log, best word, bonus count and the 16 bonus levels to the results screen and finishes.
     */
    protected void timerExpired() {
        onSelectionComplete(boardGameView.getCurrentPath());
        SoundManager.playGameEnd();

        Intent myIntent = new Intent(this, Activity_Game_Results.class);
        myIntent.putExtra("board", board);
        myIntent.putExtra("original_board", original_board);
        myIntent.putExtra("found", WordHero.getPlayedWords());
        myIntent.putExtra("common_words", common_words);
        myIntent.putExtra("obscure_words", obscure_words);
        myIntent.putExtra("theme", theme);
        myIntent.putExtra("theme_words", theme_words);
        myIntent.putExtra("score", WordHero.getScore());
        myIntent.putExtra("gamelog", gamelog);
        myIntent.putExtra("best_word", WordHero.getBestWord());

        // The bonus count is 0, 1 or 2, one per earned bonus flag.
        int bonuses = 0;
        if (WordHero.isBonus1Hit()) {
            bonuses++;
        }
        if (WordHero.isBonus2Hit()) {
            bonuses++;
        }
        myIntent.putExtra("bonus", bonuses);
        // startTime is set when the activity object is built, so a 150500 ms round becomes 150.5
        // seconds.
        long totaltime = System.currentTimeMillis() - startTime;
        float totaltimeinsecs = (float)totaltime/1000.0f;
        myIntent.putExtra("totalTime",totaltimeinsecs);

        // Levels are flattened row by row, so cell (row, column) lands at index row*4+column.
        ArrayList<Integer> bonusLevels = new ArrayList<Integer>();
        int row = 0;
        while (row < 4) {
            int column = 0;

            while (column < 4) {
                bonusLevels.add(WordHero.bonuses[row][column]);

                column++;
            }
            row++;
        }
        myIntent.putExtra("bonuses", bonusLevels);

        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(myIntent);
        finish();

        overridePendingTransition(R.anim.enter_in_right, R.anim.exit_out_left);
    }

    /**
     * A null argument redraws the current board unchanged.
     */
    protected void setBoardLetters(String new_board) {
        if (new_board != null) {
            board = new_board;
        }
        boardGameView.setLetters(board);
    }


    /**
     * Found counts come from WordHero and totals from the list sizes; 3 common found of 20 and 2
     * others of 25 give 3 of 20 common and 5 of 45 total.
     */
    protected void updateScores() {
        Integer total_common_words = common_words.size();
        Integer total_other_words = obscure_words.size();
        commonText.setText(Integer.valueOf(WordHero.getPlayedCommonWordsCount()).toString() + " of " + total_common_words.toString() + " common");
        Integer total_found = WordHero.getPlayedOtherWordsCount() + WordHero.getPlayedCommonWordsCount();
        Integer total_all_words = total_common_words + total_other_words;
        totalText.setText(total_found.toString() + " of " + total_all_words.toString() + " total");
    }

    //call after adding to list
    protected void updateLastWords(String word) {
        // Colour order: theme words red-orange, common words green, others grey, and the board's
        // best possible word orange over all of these. The theme flag also feeds Scoreword, and a
        // strictly higher score replaces WordHero's best word.
        Boolean is_a_theme_word = false;
        Resources r = getResources();
        int color;
        if (theme_words.contains(word)) {
            is_a_theme_word = true;
            color = 0xFFE83D15;
        } else {
            if (common_words.contains(word)) {
                color = 0xFF00EE00;
            } else {
                color = 0xFFBBBBBB;
            }
        }

        if (word.contentEquals(bestPossibleWord)) {
            color = r.getColor(R.color.wordhero_orange);
        }

        Scoreword myWord = new Scoreword(word, is_a_theme_word);
        Integer this_score = myWord.getScore();

        if (this_score > WordHero.getBestWordScore()) {
            WordHero.setBestWordScore(this_score);
            WordHero.setBestWord(word);
        }

        PrefsCacheManager prefs = PrefsCacheManager.getInstance();

        // Vibrates only when the preference is stored and true; the pattern starts at once, buzzes
        // for 100 ms, then waits 500 ms, and -1 means it does not repeat.
        if (prefs.contains("vibe_new_word")) {
            if (prefs.getBoolean("vibe_new_word", false)) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                long[] pattern = {0, 100, 500};
                v.vibrate(pattern, -1);
            }
        }

        SoundManager.playGameNewWord();

        // The score is added to the total in pushNewScoreWord, so this call comes after the score
        // is computed.
        pushNewScoreWord(word, this_score, color);
    }

    /**
     * Adds to the WordHero score and puts the entry at index 0 so the list shows newest first,
     * then scrolls the list to the top through runOnUiThread.
     */
    protected void pushNewScoreWord(String word, int score, int color) {
        WordHero.addToScore(score);
        WordItem item = new WordItem(word, score, color);
        gotten_words.add(0, item);
        found_words_adapter.notifyDataSetChanged();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scrollFoundListToTop();
            }
        });
    }

    protected void scrollFoundListToTop() {
        foundList.setSelectionAfterHeaderView();
    }

    //give the bonus
    protected void giveBonus1() {
        // Bonus one shows its star and adds a 25-point Bonus entry in its ball colour.
        Resources r = getResources();
        b1_star.setVisibility(View.VISIBLE);
        pushNewScoreWord("Bonus", 25, r.getColor(R.color.wordhero_bonusballone));
        playBonusSound();
    }

//give the bonus
    protected void giveBonus2() {
        Resources r = getResources();

        b2_star.setVisibility(View.VISIBLE);
        // Bonus two adds a 100-point Bonus entry.
        pushNewScoreWord("Bonus", 100, r.getColor(R.color.wordhero_bonusballtwo));
        playBonusSound();
    }

    private void playBonusSound() {
        SoundManager.playGameBonus();
    }

    /**
     * Runnable that calls UpdateTimer when run.
     */
    private class TimerTask implements Runnable {
        @Override
        public void run() {
            UpdateTimer();
        }
    }

    /**
     * Only the rotate button uses this listener; clicks while a rotation runs are ignored until
     * refreshGameBoardView clears isRotating.
     */
    @Override
    public void onClick(View view) {
        if (isRotating == false) {
            isRotating = true;
            rotateGame();
        }
    }

    /**
     * The flag is set first so UpdateTimer triggers this at most once per activity. If the stored
     * NTP timestamp is over 30 minutes (1,800,000 ms) old, or missing and so read as 0, a
     * Task_GetSNTPtime for the preferred server is started; onTaskComplete in this class does
     * nothing with its result.
     */
    private void checkIfWeNeedTimeCorrection() {
        have_run_timestamp_check = true;

        PrefsCacheManager prefs = PrefsCacheManager.getInstance();
        Long last_updated = prefs.getLong(this.getString(R.string.NTP_TIMESTAMP), 0);
        long now = System.currentTimeMillis();

        if ((now - last_updated) > 1000*60*30) { //30 minutes
            Log.d(LOG_TAG,"Time server needs update");
            task_sntp = new Task_GetSNTPtime(Activity_GameScreen.this);
            String ntp_server = prefs.getString(this.getString(R.string.prefs_KEY_ntp_server), getString(R.string.prefs_ntp_server_DEFAULT));
            task_sntp.execute(new String[]{ntp_server});
        }
    }

    /**
     * Runnable that calls stopVibrate; onDestroy removes it from the board view.
     */
    private class StopVibrateTask implements Runnable {
        @Override
        public void run() {
            stopVibrate();
        }
    }

    /**
     * Does nothing while paused or when no board was loaded.
     */
    @Override
    protected void UpdateTimer() {
        // Without a board there is no round to time, only the error dialog.
        if (isPaused == false && boardGameView != null) {
            // The player sees GameTimer's time left minus 35; with 95 s left the screen shows 60.
            GameTimer game_timer = new GameTimer();

            //the last 35 seconds of the game timer are not shown to the player
            Integer secs = game_timer.getTimeLeftinSeconds() - 35;

            // Once more than a minute of visible time remains, the clock correction check runs a
            // single time.
            if (secs > 60 && have_run_timestamp_check == false) {
                checkIfWeNeedTimeCorrection();
            }

            // Plays only at exactly 10 visible seconds, and only once per activity.
            if (secs == 10 && sound_ten_secs_left == false) {
                sound_ten_secs_left = true;
                SoundManager.playGameTenSecondsLeft();
            }

            updateTimerText(secs);

            // The round ends when the visible count is exactly 0.
            if (secs == 0) {
                timerExpired();
            }
        }
    }

    /**
     * Repaints only when the value changes. 120 and up shows 2:ss in grey, 60 to 119 shows 1:ss in
     * grey, 0 to 59 shows plain seconds in white, red below 10; exactly -30 shows a fixed 2:30 in
     * grey and other negative values leave the text empty. For example 125 shows 2:05, 75 shows
     * 1:15 and 7 shows 7 in red.
     */
    private void updateTimerText(Integer secs) {
        if (secs == last_sec_left) {
            return;
        } else {
            last_sec_left = secs;
        }

        String output = "";
        if (secs >= 60 * 2) {
            output = output + "2:";
            Integer seconds = secs - 120;
            if (seconds < 10) {
                output = output + "0";
            }
            output = output + seconds.toString();
            timerText.setTextColor(Color.GRAY);
        }

        if (secs >= 60 && secs < 60 * 2) {
            output = output + "1:";
            Integer seconds = secs - 60;
            if (seconds < 10) {
                output = output + "0";
            }
            output = output + seconds.toString();
            timerText.setTextColor(Color.GRAY);
        }

        if (secs < 60 && secs >= 0) {
            output = output + secs.toString();
            if (secs < 10 && secs >= 0) {
                timerText.setTextColor(Color.RED);
            } else {
                timerText.setTextColor(Color.WHITE);
            }
        }

        if (secs == -30) {
            output = "2:30";
            timerText.setTextColor(Color.GRAY);
        }
        timerText.setText(output);
    }

    /**
     * Runnable posted after each swipe that clears its flash through cleanupPath.
     */
    private class CleanupTask implements Runnable {
        @Override
        public void run() {
            cleanupPath();
        }
    }

    /**
     * Returns the last scored path to state 0, clears the shown word and brings the score counters
     * back; with no earlier path it does nothing.
     */
    protected void cleanupPath() {
        if (lastPath == null) {
            return;
        }

        // Removing the pending task matters when a new swipe starts before the flash delay ends,
        // since the delayed run would otherwise blank the new word in selectionText.
        if (boardGameView != null) {
            //make sure found words are "normal"
            boardGameView.removeCallbacks(selectionCleanupTask);
        }

        for (SingleGameTileView t : lastPath) {
            t.setState(0);
        }
        selectionText.setText("");
        hideWord();
    }

    /**
     * Scores a finished swipe using the lowercased word in selectionText, not the tiles. It counts
     * misses for the hint dialog, plays new list words with bonus updates, counts and logs first
     * finds, and sets the tile state to 3 for a new word, 1 for one already played or -1 for a
     * word in neither list, before scheduling the flash cleanup.
     */
    @Override
    public void onSelectionComplete(ArrayList<com.rensario.wordhero.common.ui.SingleGameTileView> selection) {
        if (selection == null || selection.size() == 0) {
            return;
        }
        String word = selectionText.getText().toString().toLowerCase();
        boolean good_guess = false;
        int new_background_state = 0; // new tile state
        boolean word_played_yet = WordHero.thisWordPlayed(word);
        PrefsCacheManager prefs = PrefsCacheManager.getInstance();

        //prompt if wrong
        if (!prefs.contains("disable_guess_checking") || (prefs.contains("disable_guess_checking") && prefs.getBoolean("disable_guess_checking", false) != true)) {
            // Miss counting runs unless disable_guess_checking is stored as true.
            good_guess = false;

            if (common_words.contains(word)) {
                good_guess = true;
            } else {
                if (obscure_words.contains(word)) {
                    good_guess = true;
                }
            }

            if (good_guess != true) {
                // The hint shows when a miss arrives with the count already at 5, and the count
                // restarts at 0; any list word, even one already played, also resets it.
                if (wrong_guesses == MAX_WRONG_GUESSES) {
                    wrong_guesses = 0;
                    launchGuesserDialog();
                } else {
                    wrong_guesses++;
                }
            } else {
                wrong_guesses = 0;
            }
        }

        //here we are playing word
        if ((common_words.contains(word) || obscure_words.contains(word)) && !WordHero.thisWordPlayed(word)) {
            //set value of tiles for bonus hits
            new_background_state = 3;
            // update hit bonus tiles with selection
            for (com.rensario.wordhero.common.ui.SingleGameTileView t : selection) {
                // Each tile's level rises by one, up to 2, and its marking follows: 0 becomes 1, 1
                // becomes 2, 2 stays 2.
                Point p = t.getCoordinates();
                int depth = WordHero.bonuses[p.x][p.y];

                if (depth < 2) {
                    depth++;
                }
                if (depth == 1) {
                    t.setBonus1();
                } else {
                    t.setBonus2();
                }
                WordHero.bonuses[p.x][p.y] = depth;
            }

            // allBonusHit1 stays true only if all 16 cells are at least 1, and allBonusHit2 only
            // if all 16 are 2.
            boolean allBonusHit1 = true;
            boolean allBonusHit2 = true;

            //check if all spaces hit
            int row = 0;
            while (row < 4) {
                int column = 0;
                while (column < 4) {
                    int bonus_state = WordHero.bonuses[row][column];
                    if (bonus_state == 0) {
                        allBonusHit2 = false;
                        allBonusHit1 = false;
                    }
                    if (bonus_state == 1) {
                        allBonusHit2 = false;
                    }
                    column++;
                }
                row++;
            }


            //add to played words in singlton
            WordHero.addPlayedWord(word);

            //update the last words we played list
            updateLastWords(word);

            //check if we have hit bonus levels
            if (allBonusHit1 && !WordHero.isBonus1Hit() && !word_played_yet) {
                // Each bonus is awarded once per round, checked through WordHero's flags, and
                // logged in gamelog as b or B.
                WordHero.setBonus1Hit();
                giveBonus1();
                gamelog = gamelog + "b";
            }
            if (allBonusHit2 && !WordHero.isBonus2Hit() && !word_played_yet) {
                WordHero.setBonus2Hit();
                giveBonus2();
                gamelog = gamelog + "B";
            }
        } else {
            new_background_state = 0;
        }

        // word_played_yet was read before addPlayedWord, so these counts and log entries happen on
        // a word's first find only; the index points into the sorted list.
        if (obscure_words.contains(word)) {
            //update for other word list
            if (!word_played_yet) {
                WordHero.incrementOtherWordsFoundCount();
                addToGameLog(obscure_words.indexOf(word), "O");
            }
        }
        if (common_words.contains(word)) {
            if (!word_played_yet) {
                WordHero.incrementCommonWordsFoundCount();
                addToGameLog(common_words.indexOf(word), "C");
            }
        }

        // Later rules override earlier ones, giving 3 for a new find, 1 for a repeat and -1 for a
        // word in neither list.
        if (word_played_yet) {
            new_background_state = 1;
        }

        if (!obscure_words.contains(word) && !common_words.contains(word)) {
            new_background_state = -1;
        }

        // update word highlights
        for (com.rensario.wordhero.common.ui.SingleGameTileView t : selection) {
            t.setState(new_background_state);
        }

        // clone makes a shallow copy, so later changes to the caller's list do not alter which
        // tiles cleanupPath resets.
        lastPath = ((ArrayList<SingleGameTileView>) selection.clone());
        // Tiles keep their state for word_select_flash_delay milliseconds, 500 by default, before
        // CleanupTask resets them.
        int wordSelectFlashDelay = prefs.getInt("word_select_flash_delay", 500);
        boardGameView.postDelayed(selectionCleanupTask, wordSelectFlashDelay);

        updateScores();
    }


    /**
     * Clears the previous flash at once instead of waiting for the delayed cleanup.
     */
    @Override
    public void onSelectionStart() {
        cleanupPath();
        SoundManager.playGameNewLetter();
    }

    /**
     * Rebuilds the word from the tile letters on every change and shows it; onSelectionComplete
     * later reads the word back from selectionText.
     */
    @Override
    public void onSelectionUpdated(ArrayList<SingleGameTileView> currentSelection) {
        StringBuilder selectedWord = new StringBuilder();
        for (SingleGameTileView t : currentSelection) {
            selectedWord.append(t.getLetter());
        }

        String word = selectedWord.toString();

        selectionText.setText(word);
        displayWord();

        PrefsCacheManager prefs = PrefsCacheManager.getInstance();
        SoundManager.playGameNewLetter();

        // Common words show green even when already played, since that test comes first; unplayed
        // obscure words also show green, other played words yellow, and anything else dark blue.
        if (prefs.contains("show_selection_coded")) {
            if (prefs.getBoolean("show_selection_coded", false)) {
                String word_lower = word.toLowerCase();

                if (common_words.contains(word_lower)) {
                    setWordBackgroundColor(0xFF27B600); //green
                } else if (obscure_words.contains(word_lower) && !WordHero.thisWordPlayed(word_lower)) {
                    setWordBackgroundColor(0xFF27B600); //green
                } else if (WordHero.thisWordPlayed(word_lower)) {
                    setWordBackgroundColor(0xFFFFE000); //yellow
                } else {
                    setWordBackgroundColor(0xFF001A42); //dark blue
                }
            }
        }

    }

    /**
     * Appends T, the milliseconds since the previous entry or since onCreate, the list letter and
     * the index, then moves the reference; 2350 ms after the last entry, common index 4 adds
     * T2350C4.
     */
    private void addToGameLog(Integer word_index, String id) {
        long now = System.currentTimeMillis();
        String t = String.valueOf(now - timestamp);
        timestamp = now;
        gamelog = gamelog + "T";
        gamelog = gamelog + t + id + word_index;
    }

    private void setWordBackgroundColor(int color) {
        transparentPanelLetters.setInnerColor(color);
    }

    /**
     * With show_selection on, its default, a word in progress hides the counters and shows the
     * letter panel; hideWord reverses this.
     */
    private void displayWord() {
        PrefsCacheManager prefs = PrefsCacheManager.getInstance();

        if (prefs.getBoolean("show_selection", true)) {
            setVisibleTopleft(View.INVISIBLE);
        }
    }

    private void hideWord() {
        PrefsCacheManager prefs = PrefsCacheManager.getInstance();

        if (prefs.getBoolean("show_selection", true)) {
            setVisibleTopleft(View.VISIBLE);
        }
    }

    /**
     * Stars are toggled only once earned, so an unearned star is never made visible here; the
     * letter panel always takes the opposite visibility to the counters.
     */
    private void setVisibleTopleft(int visible) {
        commonText.setVisibility(visible);
        totalText.setVisibility(visible);

        if (WordHero.isBonus1Hit()) {
            b1_star.setVisibility(visible);
        }

        if (WordHero.isBonus2Hit()) {
            b2_star.setVisibility(visible);
        }

        if (visible == View.VISIBLE) {
            transparentPanelLetters.setVisibility(View.INVISIBLE);
        } else {
            transparentPanelLetters.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skipped when paused or finishing; Quit closes the dialog and finishes the activity, and
     * failures while showing are swallowed.
     */
    private void displayErrorDialog(String errorString) {
        if (isPaused || isFinishing()) {
            return;
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.custom_dialog);
        builder.setTitle("Error");
        builder.setMessage(errorString);
        builder.setPositiveButton("Quit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SoundManager.action_click();
                try {
                    dialog.dismiss();
                    finish();
                } catch (Exception e) {
                }
            }
        });

        try {
            builder.create().show();
        } catch (Exception e) {
        }
    }

    /**
     * TaskCompleteListener callback; the result is ignored here.
     */
    @Override
    public void onTaskComplete(com.velvolia.core.Utils.Symbols results) {
    }

    /**
     * Progress updates are ignored.
     */
    @Override
    public void setProgressMessage(String title, Integer progress) {
    }
}
