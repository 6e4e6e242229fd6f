/*
 * Plays rounds on the game screen under Robolectric against a local game server that is started
 * once for the class. game() builds the intent the main menu would send (board codes, common and
 * obscure word lists, theme and theme words) and shows the screen with the clock set early in the
 * round. touch(), drag() and swipe() then feed finger events at tile centres to the board view.
 * path() searches a board for a word the way the game lays it out, so server boards can be played
 * without knowing their letters beforehand. Checks read the tile states, the found-words list, the
 * WordHero statics, the SoundManager pool and the intent that ends the round.
 */
package com.rensario.wordhero;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rensario.wordhero.Activities.Activity_GameScreen;
import com.rensario.wordhero.Activities.Activity_Game_Results;
import com.rensario.wordhero.Activities.Activity_MainMenu;
import com.rensario.wordhero.Application.WordHero;
import com.rensario.wordhero.common.adapterItems.WordItem;
import com.rensario.wordhero.common.api.Digraphs;
import com.rensario.wordhero.common.api.Scoreword;
import com.rensario.wordhero.common.managers.SoundManager;
import com.rensario.wordhero.common.ui.BoardGameView;
import com.velvolia.core.Singletons.PrefsCacheManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A round on the game screen: the board, swiping words, scoring, bonuses, hint, rotation, clock, keys, and the way out. */
@RunWith(RobolectricTestRunner.class)
public class RoundTest {

    /** a b c d / e f g h / i j k l / m n o p: the rows are common words, the columns obscure ones. */
    private static final String LETTERS = "abcdefghijklmnop";
    /**
     * On LETTERS each row spells one of these and each column one of COLUMNS; the tests pass ROWS
     * as common words and COLUMNS as obscure ones, 8 words in all.
     */
    private static final List<String> ROWS = Arrays.asList("abcd", "efgh", "ijkl", "mnop");
    private static final List<String> COLUMNS = Arrays.asList("aeim", "bfjn", "cgko", "dhlp");

    @BeforeClass
    public static void server() throws Exception {
        // Every test that asks the server for a board needs it running, so it is started once for
        // the whole class.
        GameServerProcess.start();
    }


    /** The game screen as the main menu starts it, early in a round. */
    private static Activity_GameScreen game(String board, List<String> common, List<String> obscure, String theme, List<String> themeWords) {
        // Each game starts with the clock moved to 150, so the round is under way with time left
        // when the test acts.
        AppDriver.clockAt(150);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_GameScreen.class);
        intent.putExtra("board", board);
        // ArrayList copies are stored, so the extras are array lists whatever list type the caller
        // passed.
        intent.putExtra("common_words", new ArrayList<>(common));
        intent.putExtra("obscure_words", new ArrayList<>(obscure));
        intent.putExtra("theme", theme);
        intent.putExtra("theme_words", new ArrayList<>(themeWords));
        return AppDriver.show(Activity_GameScreen.class, intent);
    }

    private static Activity_GameScreen letters() {
        return game(LETTERS, ROWS, COLUMNS, "", new ArrayList<>());
    }

    private static BoardGameView board(Activity_GameScreen g) {
        return g.findViewById(R.id.boardView);
    }

    private static void touch(BoardGameView b, int action, int tile) {
        // The board is treated as four equal columns across screenWidth: tile n sits in column n %
        // 4 and row n / 4, and the event lands on its centre. With a size of 100, tile 6 is in
        // column 2, row 1, so x = 250 and y = 150.
        float size = b.screenWidth / 4f;
        long t = SystemClock.uptimeMillis();
        // device 1: a finger on the touch screen
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (tile % 4 + 0.5f) * size, (tile / 4 + 0.5f) * size, 1f, 1f, 0, 1f, 1f, 1, 0));
    }

    /** A finger down on the first tile, over the others, not yet lifted. */
    private static void drag(Activity_GameScreen g, int... tiles) {
        // A down event and a move onto the first tile go out, then a move onto every further tile;
        // without the up event the selection stays open, which lets a test inspect the panel
        // mid-swipe.
        touch(board(g), MotionEvent.ACTION_DOWN, tiles[0]);
        for (int tile : tiles) {
            touch(board(g), MotionEvent.ACTION_MOVE, tile);
        }
    }

    private static void swipe(Activity_GameScreen g, int... tiles) {
        drag(g, tiles);
        // The up event on the last tile submits the word.
        touch(board(g), MotionEvent.ACTION_UP, tiles[tiles.length - 1]);
    }

    /** The tiles of a word laid on the board (codes spelled out as Digraphs does), or null. */
    private static int[] path(String board, String word) {
        // Tries each of the 16 tiles as a start and returns the first complete path found depth
        // first, or null when none fits.
        for (int i = 0; i < 16; i++) {
            int[] p = path(board, word, new int[0], i);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    private static int[] path(String board, String rest, int[] used, int tile) {
        // Digraphs turns a one-character tile code into the text it spells; as the tests show, A
        // gives th and q gives qu, so one tile can use up two letters of the word.
        String text = new Digraphs(board.substring(tile, tile + 1)).getResult().toLowerCase();
        if (!rest.startsWith(text)) {
            return null;
        }
        int[] p = Arrays.copyOf(used, used.length + 1);
        p[used.length] = tile;
        // The word is finished when this tile used up exactly the remaining text, so the path ends
        // here.
        if (rest.length() == text.length()) {
            return p;
        }
        for (int next = 0; next < 16; next++) {
            // Neighbours are the tiles at most one row and one column away, diagonals included;
            // for example tile 5 reaches 0, 1, 2, 4, 6, 8, 9 and 10.
            boolean near = Math.abs(next / 4 - tile / 4) <= 1 && Math.abs(next % 4 - tile % 4) <= 1;
            // binarySearch needs a sorted array, so the path is sorted into a copy before each
            // search; a tile already on the path, the current one included, is skipped.
            if (near && Arrays.binarySearch(Arrays.stream(p).sorted().toArray(), next) < 0) {
                int[] q = path(board, rest.substring(text.length()), p, next);
                if (q != null) {
                    return q;
                }
            }
        }
        return null;
    }

    private static String text(Activity_GameScreen g, int id) {
        return ((TextView) g.findViewById(id)).getText().toString();
    }

    private static int[] states(Activity_GameScreen g, int... tiles) {
        int[] s = new int[tiles.length];
        for (int i = 0; i < tiles.length; i++) {
            // States seen in these tests: 2 while selected during a swipe, 3 in the flash of a new
            // word, 1 for a repeat, -1 for an unknown word and 0 when idle.
            s[i] = board(g).gameTiles[tiles[i] / 4][tiles[i] % 4].getState();
        }
        return s;
    }

    private static WordItem found(Activity_GameScreen g, int position) {
        // Position 0 holds the newest entry: after several words, or after a bonus, it is the last
        // one added.
        return (WordItem) ((ListView) g.findViewById(R.id.foundlistview)).getAdapter().getItem(position);
    }

    private static boolean played(int rawId) {
        return shadowOf(SoundManager.mSoundPool).wasResourcePlayed(rawId);
    }

    private static int panelColour(Activity_GameScreen g) {
        // innerPaint is private, so its colour is read by reflection.
        return ((Paint) ReflectionHelpers.getField(g.findViewById(R.id.transparent_panel), "innerPaint")).getColor();
    }

    @Test
    public void serverHandsOutOneBoardPerRoundWithItsWords() throws Exception {
        JSONObject first = AppDriver.server("/getgame?v=1350");
        // Asking twice without a brd parameter gives the same board, so the first reply is a
        // stable starting point.
        assertEquals(first.getString("g"), AppDriver.server("/getgame?v=1350").getString("g"));
        Set<String> boards = new HashSet<>();
        boolean digraphs = false, themes = false;
        JSONObject game = first;
        for (int round = 0; round < 40; round++) {
            String board = game.getString("g");
            assertTrue(board, board.matches("[a-z0-3A-Z]{16}"));
            // All forty rounds in a row must give different boards.
            assertTrue(boards.add(board));
            JSONArray w = game.getJSONArray("w");
            Set<String> words = new HashSet<>();
            for (int i = 0; i < w.length(); i++) {
                String word = w.getString(i);
                // Words are lower case with three letters or more; a trailing * marks a common
                // word, which is how aRoundOnTheServersBoard sorts them.
                assertTrue(word, word.matches("[a-z]{3,}\\*?"));
                words.add(word.replace("*", ""));
                // Every listed word, with its star removed, must be layable on the board by
                // path().
                assertNotNull(board + " " + word, path(board, word.replace("*", "")));
            }
            // Each board has at least one common word.
            assertTrue(w.toString().contains("*"));
            JSONArray tw = game.getJSONArray("tw");
            for (int i = 0; i < tw.length(); i++) {
                // Theme words must be among the board's own words.
                assertTrue(words.contains(tw.getString(i)));
            }
            // Over the forty rounds, at least one digraph board and at least one themed board must
            // turn up.
            digraphs |= board.matches(".*[A-Z0-3].*");
            themes |= tw.length() > 0 && !game.getString("t").isEmpty();
            // the results screen asks for the round after the one it shows
            game = AppDriver.server("/getgame?v=1350&brd=" + board);
        }
        assertTrue(digraphs && themes);
    }

    @Test
    public void aRoundOnTheServersBoard() throws Exception {
        JSONObject reply = AppDriver.server("/getgame?v=1350");
        String board = reply.getString("g");
        List<String> common = new ArrayList<>(), obscure = new ArrayList<>(), themeWords = new ArrayList<>();
        for (int i = 0; i < reply.getJSONArray("w").length(); i++) {
            String w = reply.getJSONArray("w").getString(i);
            (w.endsWith("*") ? common : obscure).add(w.replace("*", ""));
        }
        for (int i = 0; i < reply.getJSONArray("tw").length(); i++) {
            themeWords.add(reply.getJSONArray("tw").getString(i));
        }
        Activity_GameScreen g = game(board, common, obscure, reply.getString("t"), themeWords);
        for (int i = 0; i < 16; i++) {
            String letter = new Digraphs(board.substring(i, i + 1)).getResult().toUpperCase();
            // Tiles show the upper-case Digraphs expansion of their code, and each tile's points
            // label is the Scoreword score of that text.
            assertEquals(letter, board(g).gameTiles[i / 4][i % 4].getLetter());
            assertEquals(String.valueOf(new Scoreword(letter, false).getScore()),
                    ReflectionHelpers.getField(board(g).gameTiles[i / 4][i % 4], "score_letter_points"));
        }
        String word = common.get(0);
        // The first common word is swiped along a path found on this board; its expected score
        // counts the theme bonus only when it is a theme word.
        swipe(g, path(board, word));
        assertEquals(new Scoreword(word, themeWords.contains(word)).getScore(), WordHero.getScore());
        assertEquals("1 of " + common.size() + " common", text(g, R.id.CommonWords));
        assertEquals(word, found(g, 0).getWord());
    }

    @Test
    public void theSwipeShowsTheWordInThePanel() {
        Activity_GameScreen g = letters();
        int plain = panelColour(g);
        drag(g, 0, 1, 2);
        assertEquals("ABC", text(g, R.id.word));
        assertEquals(View.VISIBLE, g.findViewById(R.id.transparent_panel).getVisibility());
        assertEquals(View.INVISIBLE, g.findViewById(R.id.TotalWords).getVisibility());
        // sliding back onto the tile before undoes the last one
        drag(g, 0, 1, 2, 1);
        assertEquals("AB", text(g, R.id.word));
        // Tiles 0 and 1 stay selected (state 2) while tile 2 returns to idle (state 0).
        assertArrayEquals(new int[]{2, 2, 0}, states(g, 0, 1, 2));
        drag(g, 0, 1, 2, 3);
        // The panel keeps its plain colour here because show_selection_coded has not been set yet.
        assertEquals(plain, panelColour(g));
        touch(board(g), MotionEvent.ACTION_UP, 3);

        // coloured by validity when the setting is on
        PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
        editor.putBoolean("show_selection_coded", true);
        editor.commit();
        // 0, 4, 8, 12 spells aeim, an obscure word not yet found; the same path after it has been
        // found shows a second colour, and a, e, i alone, which is not a word, shows a third.
        drag(g, 0, 4, 8, 12);
        assertEquals(0xFF27B600, panelColour(g));
        touch(board(g), MotionEvent.ACTION_UP, 12);
        drag(g, 0, 4, 8, 12);
        assertEquals(0xFFFFE000, panelColour(g));
        drag(g, 0, 4, 8);
        assertEquals(0xFF001A42, panelColour(g));
        touch(board(g), MotionEvent.ACTION_UP, 8);
        // A second after the word is submitted, the total count is visible again where it was
        // hidden during the swipe.
        AppDriver.idle(1000);
        assertEquals(View.VISIBLE, g.findViewById(R.id.TotalWords).getVisibility());
    }

    @Test
    public void newWordsAreAcceptedRepeatsAndUnknownWordsShown() {
        Activity_GameScreen g = letters();
        swipe(g, 0, 1, 2, 3);
        assertArrayEquals(new int[]{3, 3, 3, 3}, states(g, 0, 1, 2, 3));
        // abcd is the only word so far, so the score, the played words and the found list all hold
        // it at 8.
        assertEquals(8, WordHero.getScore());
        assertEquals(Arrays.asList("abcd"), WordHero.getPlayedWords());
        assertEquals("abcd", found(g, 0).getWord());
        assertEquals(8, (int) found(g, 0).getScore());
        assertTrue(played(R.raw.word));
        // The log holds T, a number, then C and the word's place in the common list; abcd is index
        // 0 of ROWS.
        assertTrue(g.gamelog, g.gamelog.matches("T\\d+C0"));
        assertEquals("1 of 4 common", text(g, R.id.CommonWords));
        assertEquals("1 of 8 total", text(g, R.id.TotalWords));
        // the flash ends
        AppDriver.idle(1000);
        assertArrayEquals(new int[]{0, 0, 0, 0}, states(g, 0, 1, 2, 3));

        swipe(g, 3, 7, 11, 15);
        // dhlp is index 3 of COLUMNS and is logged as O3 after the first entry.
        assertTrue(g.gamelog, g.gamelog.matches("T\\d+C0T\\d+O3"));
        assertEquals(16, WordHero.getScore());
        assertEquals("2 of 8 total", text(g, R.id.TotalWords));

        swipe(g, 0, 1, 2, 3);
        // Repeating abcd marks its tiles 1 and adds nothing.
        assertArrayEquals(new int[]{1, 1, 1, 1}, states(g, 0, 1, 2, 3));
        swipe(g, 0, 1, 5);
        // a, b, f spells no listed word; its tiles go to -1, and the score, list and counts stay
        // unchanged.
        assertArrayEquals(new int[]{-1, -1, -1}, states(g, 0, 1, 5));
        assertEquals(16, WordHero.getScore());
        assertEquals(2, ((ListView) g.findViewById(R.id.foundlistview)).getAdapter().getCount());
        assertEquals("1 of 4 common", text(g, R.id.CommonWords));
        assertEquals("2 of 8 total", text(g, R.id.TotalWords));
    }

    @Test
    public void themeWordsAndTwoLetterTilesScore() {
        // Th e Qu x / b s t y / ...
        Activity_GameScreen g = game("Aeqxbstyghijklmn", Arrays.asList("quest", "the"), new ArrayList<>(), "Greetings", Arrays.asList("the"));
        assertEquals("TH", board(g).gameTiles[0][0].getLetter());
        assertEquals("QU", board(g).gameTiles[0][2].getLetter());
        // The points labels of the two-letter tiles are 3 for TH and 11 for QU, the Scoreword
        // scores of their text.
        assertEquals("3", ReflectionHelpers.getField(board(g).gameTiles[0][0], "score_letter_points"));
        assertEquals("11", ReflectionHelpers.getField(board(g).gameTiles[0][2], "score_letter_points"));
        assertEquals("Greetings (1 words)", text(g, R.id.themeText));

        // the is both common and the only theme word, so it takes the theme bonus.
        swipe(g, 0, 1);
        // t1 h2 e1, +10 for a theme word
        assertEquals(14, WordHero.getScore());
        // Tile 2 (QU), tile 1 (E), tile 5 (S) and tile 6 (T) spell quest.
        swipe(g, 2, 1, 5, 6);
        // (q9 u2 e1 s2 t1) x (5/2 - 1), floored
        assertEquals(14 + 22, WordHero.getScore());
        assertEquals("quest", found(g, 0).getWord());
        // The letter sum is 15, and 15 × 1.5 = 22.5 is floored to 22; that beats the 14 of the, so
        // quest becomes the best word.
        assertEquals(22, (int) found(g, 0).getScore());
        assertEquals("quest", WordHero.getBestWord());
    }

    @Test
    public void everyTileUsedOnceAndTwiceGivesTheBonuses() {
        Activity_GameScreen g = letters();
        // The four row words together cover every tile once; the bonus is not given until the last
        // row is in.
        swipe(g, 0, 1, 2, 3);
        swipe(g, 4, 5, 6, 7);
        swipe(g, 8, 9, 10, 11);
        assertFalse(WordHero.isBonus1Hit());
        swipe(g, 12, 13, 14, 15);
        // 8 + 9 + 19 + 8, and 25
        assertEquals(44 + 25, WordHero.getScore());
        // The bonus enters the found list as its own entry named Bonus, worth 25.
        assertEquals("Bonus", found(g, 0).getWord());
        assertEquals(25, (int) found(g, 0).getScore());
        assertEquals(View.VISIBLE, g.findViewById(R.id.bonus1).getVisibility());
        assertTrue(played(R.raw.bonus));
        assertTrue(g.gamelog.contains("b"));
        assertFalse(WordHero.isBonus2Hit());

        // The four column words cover every tile a second time and give the second bonus.
        swipe(g, 0, 4, 8, 12);
        swipe(g, 1, 5, 9, 13);
        swipe(g, 2, 6, 10, 14);
        swipe(g, 3, 7, 11, 15);
        // 6 + 18 + 12 + 8, and 100
        assertEquals(69 + 44 + 100, WordHero.getScore());
        // The total is 69 + 44 + 100 = 213, and the newest found entry is the 100 bonus.
        assertEquals(100, (int) found(g, 0).getScore());
        assertEquals(View.VISIBLE, g.findViewById(R.id.bonus2).getVisibility());
        assertTrue(g.gamelog.contains("B"));
    }

    @Test
    public void sixWrongGuessesInARowBringTheHint() {
        // Only abcd and bcg are common here, so once abcd is found, bcg is the only common word
        // the hint can offer.
        Activity_GameScreen g = game(LETTERS, Arrays.asList("abcd", "bcg"), COLUMNS, "", new ArrayList<>());
        // Five misses, then a correct word: six more misses are still needed afterwards, so the
        // correct word restarts the count.
        for (int i = 0; i < 5; i++) {
            swipe(g, 0, 1, 5);
        }
        swipe(g, 0, 1, 2, 3);
        for (int i = 0; i < 5; i++) {
            swipe(g, 0, 1, 5);
        }
        assertNull(ShadowDialog.getLatestDialog());
        // The sixth miss in a row brings up the dialog naming a common word not yet found.
        swipe(g, 0, 1, 5);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertEquals("It looks like you need some help!", ((TextView) hint.findViewById(R.id.custom_dialog_title)).getText().toString());
        String message = ((TextView) hint.findViewById(R.id.custom_dialog_message)).getText().toString();
        assertTrue(message, message.endsWith("Try the word: 'bcg'"));
    }

    @Test
    public void rotateTurnsTheBoardAndItsBonuses() {
        Activity_GameScreen g = letters();
        swipe(g, 0, 1, 2, 3);
        // A second of idle time passes before the tiles are read, after the rotation has been
        // triggered.
        g.findViewById(R.id.rotate_button).performClick();
        AppDriver.idle(1000);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            shown.append(board(g).gameTiles[i / 4][i % 4].getLetter());
        }
        // Read left to right and top to bottom, the new top row is the old right column, so the
        // board has turned a quarter counter-clockwise: old tile 3 (D) is now tile 0 and old tile
        // 0 (A) is now tile 12.
        assertEquals("DHLPCGKOBFJNAEIM", shown.toString());
        // the used top row is now the left column
        for (int row = 0; row < 4; row++) {
            // bonuses is indexed by row, then column; only column 0 is marked used in each row,
            // which matches the old top row now lying in the left column.
            assertArrayEquals(new int[]{1, 0, 0, 0}, WordHero.bonuses[row]);
        }
        // e f g h now run up the second column
        swipe(g, 13, 9, 5, 1);
        // efgh scores 9, added to the 8 for abcd.
        assertEquals(8 + 9, WordHero.getScore());
    }

    @Test
    public void theClockCountsDownAndTicksInTheLastTen() throws Exception {
        Activity_GameScreen g = letters();
        TextView timer = g.findViewById(R.id.Timer);
        // Each clockAt call moves the clock to a point where the timer should match the next
        // pattern; waitFor allows up to the given milliseconds for that to happen.
        AppDriver.clockAt(35 + 125);
        assertTrue(AppDriver.waitFor(() -> timer.getText().toString().matches("2:0[0-5]"), 5000));
        // The three checks give the colour scheme in turn: grey while minutes are shown, white at
        // 45 seconds and red with ticking at 9.
        assertEquals(Color.GRAY, timer.getCurrentTextColor());
        AppDriver.clockAt(35 + 45);
        assertTrue(AppDriver.waitFor(() -> timer.getText().toString().matches("4[0-5]"), 5000));
        assertEquals(Color.WHITE, timer.getCurrentTextColor());
        // No ticking yet at 45 seconds.
        assertFalse(played(R.raw.ticking));
        AppDriver.clockAt(35 + 12);
        assertTrue(AppDriver.waitFor(() -> timer.getText().toString().equals("9"), 8000));
        assertEquals(Color.RED, timer.getCurrentTextColor());
        assertTrue(played(R.raw.ticking));
    }

    @Test
    public void volumeKeysTurnTheMusicStream() {
        Activity_GameScreen g = letters();
        AudioManager audio = (AudioManager) g.getSystemService(Context.AUDIO_SERVICE);
        // Starting at 5 leaves room in both directions.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // dispatchKeyEvent returns true, so the screen handles the key itself, and each press
        // moves the music stream by one step: 5 up to 6, then down twice to 4.
        assertTrue(g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertTrue(g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void backAsksWhetherToQuit() {
        Activity_GameScreen g = letters();
        g.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Quit Playing", ((TextView) ask.findViewById(R.id.custom_dialog_title)).getText().toString());
        // The negative button only closes the dialog, and the round goes on.
        ask.findViewById(R.id.custom_dialog_negative_button).performClick();
        assertFalse(ask.isShowing());
        assertFalse(g.isFinishing());

        g.onBackPressed();
        // The positive button leaves for the main menu and finishes the game screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_button).performClick();
        assertEquals(Activity_MainMenu.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
        assertTrue(g.isFinishing());
    }

    @Test
    public void theEndOfTheRoundOpensTheResults() throws Exception {
        Activity_GameScreen g = letters();
        swipe(g, 0, 1, 2, 3);
        AppDriver.clockAt(35 + 2);
        // peek rather than get, so the intent is still there to be taken and inspected below.
        assertTrue(AppDriver.waitFor(() -> shadowOf(g).peekNextStartedActivity() != null, 8000));
        Intent results = shadowOf(g).getNextStartedActivity();
        assertEquals(Activity_Game_Results.class.getName(), results.getComponent().getClassName());
        assertEquals(LETTERS, results.getStringExtra("board"));
        assertEquals(LETTERS, results.getStringExtra("original_board"));
        assertEquals(Arrays.asList("abcd"), results.getStringArrayListExtra("found"));
        assertEquals(ROWS, results.getStringArrayListExtra("common_words"));
        assertEquals(COLUMNS, results.getStringArrayListExtra("obscure_words"));
        assertEquals("", results.getStringExtra("theme"));
        assertEquals(new ArrayList<String>(), results.getStringArrayListExtra("theme_words"));
        assertEquals(8, results.getIntExtra("score", -1));
        assertTrue(results.getStringExtra("gamelog").matches("T\\d+C0"));
        assertEquals("abcd", results.getStringExtra("best_word"));
        assertEquals(0, results.getIntExtra("bonus", -1));
        assertTrue(results.getFloatExtra("totalTime", 0f) > 0f);
        // bonuses is flattened row by row into 16 entries; abcd used tiles 0 to 3, so only the
        // first four are 1.
        assertEquals(Arrays.asList(1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), results.getIntegerArrayListExtra("bonuses"));
        assertTrue(played(R.raw.game_end));
        assertTrue(g.isFinishing());
    }

    @Test
    public void withoutABoardTheServerErrorShowsAndQuits() throws Exception {
        AppDriver.clockAt(150);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_GameScreen.class).putExtra("board", "");
        // Built directly rather than through game(), so the controller stays at hand to take the
        // activity down at the end.
        ActivityController<Activity_GameScreen> controller = Robolectric.buildActivity(Activity_GameScreen.class, intent).setup();
        // the clock ticks for a while over the dialog
        AppDriver.waitFor(() -> false, 1000);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Error", ((TextView) error.findViewById(R.id.custom_dialog_title)).getText().toString());
        assertEquals("Unable to get game from server.  Server down ?", ((TextView) error.findViewById(R.id.custom_dialog_message)).getText().toString());
        error.findViewById(R.id.custom_dialog_positive_button).performClick();
        assertTrue(controller.get().isFinishing());
        // Takes the activity through the rest of its lifecycle before the next test runs.
        controller.pause().stop().destroy();
    }

    @Test
    public void theThemeBarIsColouredByKindOfBoard() {
        // Each row gives the theme text, the theme words and the colour resource the bar must
        // show: empty text gets the normal colour, Digraphs and Super word get their own colours,
        // and other text with theme words gets the theme colour.
        Object[][] kinds = {
                {"", new ArrayList<String>(), R.color.wordhero_color_themebar_normal},
                {"Digraphs", new ArrayList<String>(), R.color.wordhero_color_themebar_digraph},
                {"Super word", new ArrayList<String>(), R.color.wordhero_color_themebar_superword},
                {"Animals", Arrays.asList("abcd"), R.color.wordhero_color_themebar_theme},
        };
        for (Object[] kind : kinds) {
            @SuppressWarnings("unchecked")
            Activity_GameScreen g = game(LETTERS, ROWS, COLUMNS, (String) kind[0], (List<String>) kind[1]);
            int bar = ((ColorDrawable) g.findViewById(R.id.themeBar).getBackground()).getColor();
            assertEquals((String) kind[0], g.getResources().getColor((Integer) kind[2]), bar);
        }
        // For Super word the label shows the letter count, where a theme such as Greetings shows
        // its number of words.
        assertEquals("Super word (4 letters)", text(game(LETTERS, ROWS, COLUMNS, "Super word", new ArrayList<>()), R.id.themeText));
    }
}
