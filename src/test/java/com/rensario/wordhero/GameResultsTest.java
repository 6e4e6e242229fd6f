/*
 * Tests the screen shown after a round, fed the same intent the game screen sends. roundEnd()
 * builds that intent from a server board: it splits the words into common and obscure, scores the
 * first found common words and marks two bonus slots. The tests read back what the screen stores
 * in the PrefsCacheManager cache, and check its pager pages, the results view with its word lists
 * and mini board, and the countdown. As AppDriver.clockAt moves the clock, the countdown posts the
 * score, shows the last game's leaderboard, fetches the next board and opens it, or returns to the
 * main menu. Several tests fetch the current board with currentBoard(), so that scores posted to
 * the server still belong to that round.
 */
package com.rensario.wordhero;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ListView;

import com.rensario.wordhero.common.adapterItems.WordItem;
import com.rensario.wordhero.common.api.Digraphs;
import com.rensario.wordhero.common.ui.SmallBoardGameView;
import com.viewpagerindicator.TabPageIndicator;

import com.rensario.wordhero.Activities.Activity_GameScreen;
import com.rensario.wordhero.Activities.Activity_Game_Results;
import com.rensario.wordhero.Activities.Activity_MainMenu;
import com.rensario.wordhero.Adapters.ListAdapter_Leaderboard;
import com.rensario.wordhero.Application.WordHero;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.rensario.wordhero.Leaderboards.Leaderboard_ListView_WithTags;
import com.rensario.wordhero.Utils.AccountParser;
import com.rensario.wordhero.Utils.ConfigParser;
import com.rensario.wordhero.common.api.GameTimer;
import com.rensario.wordhero.common.api.Scoreword;
import com.rensario.wordhero.common.ui.GameResultsView;
import com.velvolia.core.Singletons.PrefsCacheManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The results screen after a round: stored round, pages, results view, countdown, screenshot. */
@RunWith(RobolectricTestRunner.class)
public class GameResultsTest {

    @BeforeClass
    public static void server() throws Exception {
        // GameServerProcess.fresh() is called once, before any test of the class runs.
        GameServerProcess.fresh();
    }

    /** Logs a new player in as the splash screen does: the server's config and account stored. */
    private static String login() throws Exception {
        // Follows the splash screen's order: the config is parsed first, then an account is
        // created and checked, and AccountParser reads the check's reply.
        Context app = RuntimeEnvironment.getApplication();
        new ConfigParser(app, AppDriver.server("/config?v=1350&k=&m=android").toString());
        // Only letters and digits, so the name needs no escaping in the URL.
        String name = "res" + System.nanoTime() % 1000000;
        JSONObject account = AppDriver.server("/newuser?v=1350&n=" + name + "&e=a%40b.c&f=android");
        new AccountParser(app, AppDriver.server("/checkuser?v=1350&id=dev&k=" + account.getString("k")).toString());
        return name;
    }


    /** The intent Activity_GameScreen sends at the end of a round on this board, having found these words. */
    private static Intent roundEnd(JSONObject game, int found, int bonus) throws Exception {
        // Builds the results intent; found must not exceed the number of common words, as
        // common.get(i) would throw.
        ArrayList<String> common = new ArrayList<>(), obscure = new ArrayList<>(), words = new ArrayList<>();
        JSONArray w = game.getJSONArray("w");
        for (int i = 0; i < w.length(); i++) {
            String word = w.getString(i);
            // A trailing "*" marks a common word and is stripped off: "net*" becomes common "net",
            // while "rest" goes to obscure.
            if (word.endsWith("*")) {
                common.add(word.substring(0, word.length() - 1));
            } else {
                obscure.add(word);
            }
        }
        int score = 0;
        String best = "";
        // The first found common words count as found, each scored without the theme flag; the
        // best word changes only on a strictly higher score, so ties keep the earlier word, and
        // with no words found it stays "".
        for (int i = 0; i < found; i++) {
            String word = common.get(i);
            words.add(word);
            int points = new Scoreword(word, false).getScore();
            score += points;
            if (points > new Scoreword(best, false).getScore()) {
                best = word;
            }
        }
        ArrayList<String> themeWords = new ArrayList<>();
        JSONArray tw = game.getJSONArray("tw");
        for (int i = 0; i < tw.length(); i++) {
            themeWords.add(tw.getString(i));
        }
        ArrayList<Integer> bonuses = new ArrayList<>();
        // Sixteen entries, one per letter of the board string, with 1 at index 5, 2 at index 10
        // and 0 elsewhere.
        for (int i = 0; i < 16; i++) {
            bonuses.add(i == 5 ? 1 : i == 10 ? 2 : 0);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Game_Results.class);
        intent.putExtra("board", game.getString("g"));
        // The board and the original board are the same here.
        intent.putExtra("original_board", game.getString("g"));
        intent.putExtra("found", words);
        intent.putExtra("common_words", common);
        intent.putExtra("obscure_words", obscure);
        intent.putExtra("theme", game.getString("t"));
        intent.putExtra("theme_words", themeWords);
        intent.putExtra("score", score);
        intent.putExtra("gamelog", "log");
        intent.putExtra("best_word", best);
        intent.putExtra("bonus", bonus);
        // A round of 120 seconds; with three words found, the results view reports 120 / 3 = 40.0
        // seconds per word.
        intent.putExtra("totalTime", 120f);
        intent.putExtra("bonuses", bonuses);
        return intent;
    }

    /** A board of the current round from the server, fetched while enough of the round is left for its scores to be posted to it. */
    private static JSONObject currentBoard() throws Exception {
        // Finds where the 180-second cycle stands from epoch seconds less 25; past second 165 it
        // sleeps into the next cycle, e.g. at 170 it sleeps 11 seconds, so the board fetched has
        // most of its round ahead.
        long sinceStart = Math.floorMod(System.currentTimeMillis() / 1000 - 25, 180);
        if (sinceStart > 165) {
            Thread.sleep((181 - sinceStart) * 1000);
        }
        return AppDriver.server("/getgame?v=1350");
    }

    private static ViewPager pager(Activity_Game_Results screen) {
        return (ViewPager) screen.findViewById(R.id.results_pager);
    }

    /** The page of the results pager that holds this view. */
    private static int pageOf(ViewPager pager, View view) {
        // Climbs the parents until it reaches the pager's direct child. The page index is that
        // child's left edge divided by the pager width, e.g. 2160 / 1080 gives page 2.
        while (view.getParent() != pager) {
            view = (View) view.getParent();
        }
        return view.getLeft() / pager.getWidth();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theRoundIsStoredAndCounted() throws Exception {
        login();
        // The countdown starts at 100, before any step it takes at 35, 20, 10 or 1, so the screen
        // stays on its first page during the checks.
        AppDriver.clockAt(100);
        JSONObject game = currentBoard();
        PrefsCacheManager prefs = PrefsCacheManager.getInstance();
        // The count before this round, since earlier tests in the class share the cache.
        int games = prefs.getInt("SERVER_DATA_user_total_games_played", 0);

        Intent round = roundEnd(game, 3, 1);
        AppDriver.show(Activity_Game_Results.class, round);
        assertEquals(round.getIntExtra("score", -1), prefs.getInt("SERVER_DATA_results_score", -1));
        assertEquals(round.getStringExtra("best_word"), prefs.getString("SERVER_DATA_results_best_word", ""));
        assertEquals(3, prefs.getInt("SERVER_DATA_results_num_words", 0));
        assertEquals(game.getString("g"), prefs.getString("SERVER_DATA_original_board", ""));
        assertEquals(games + 1, prefs.getInt("SERVER_DATA_user_total_games_played", 0));
        assertTrue(prefs.getInt("SERVER_DATA_user_best_score", 0) >= round.getIntExtra("score", -1));
        // A round with points sets the zero-score counter to 0, and the zero-score round after it
        // raises it to 1.
        assertEquals(0, prefs.getInt("NumberZeroScores", -1));

        AppDriver.show(Activity_Game_Results.class, roundEnd(game, 0, 0));
        assertEquals(1, prefs.getInt("NumberZeroScores", -1));
        assertEquals(games + 2, prefs.getInt("SERVER_DATA_user_total_games_played", 0));
    }

    @Test
    public void portraitHasThreePagesWithTheLeaderboardOnPage2() throws Exception {
        login();
        AppDriver.clockAt(100);
        Activity_Game_Results screen = AppDriver.show(Activity_Game_Results.class, roundEnd(currentBoard(), 3, 1));
        ViewPager pager = pager(screen);
        // In portrait the pager has three pages: the results view on page 0 and the leaderboard on
        // page 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pageOf(pager, findView(pager, GameResultsView.class)));
        assertEquals(2, pageOf(pager, findView(pager, Leaderboard_ListView_WithTags.class)));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void landscapeHasTwoPagesWithTheLeaderboardOnPage1() throws Exception {
        login();
        AppDriver.clockAt(100);
        Activity_Game_Results screen = AppDriver.show(Activity_Game_Results.class, roundEnd(currentBoard(), 3, 1));
        ViewPager pager = pager(screen);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pageOf(pager, findView(pager, GameResultsView.class)));
        assertEquals(1, pageOf(pager, findView(pager, Leaderboard_ListView_WithTags.class)));
    }

    /** The word lists of a results view, Common, Obscure (and Theme), in page order. */
    private static List<ListView> wordLists(GameResultsView results) {
        // The results view has its own inner pager, one child page per word list.
        ViewPager words = (ViewPager) results.findViewById(R.id.pager);
        List<ListView> lists = new ArrayList<>();
        for (int i = 0; i < words.getChildCount(); i++) {
            lists.add((ListView) words.getChildAt(i).findViewById(R.id.words_listview));
        }
        // The children may not be in page order, so the lists are sorted by the left edge of their
        // page.
        lists.sort(Comparator.comparingInt(l -> ((View) l.getParent()).getLeft()));
        return lists;
    }

    private static List<String> shown(ListView list) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            words.add(((WordItem) list.getAdapter().getItem(i)).getWord());
        }
        return words;
    }

    private static void tapTile(SmallBoardGameView board, int row, int col) {
        // A quarter of the board width is one tile. The centre of row 1, column 2 on a 400-pixel
        // board is (250, 150).
        float tile = board.getWidth() / 4f;
        float x = (col + 0.5f) * tile, y = (row + 0.5f) * tile;
        // A down and an up at the same spot make one tap; idling then lets the board and the lists
        // update.
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle(100);
    }

    private static void tapWord(ListView list, String word) {
        int i = shown(list).indexOf(word);
        // Clicks the row of that word as the player taps it, by its position in the list as shown.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        AppDriver.idle(100);
    }

    @Test
    public void theResultsViewShowsTheRound() throws Exception {
        login();
        AppDriver.clockAt(100);
        JSONObject game = currentBoard();
        Intent round = roundEnd(game, 3, 1);
        Activity_Game_Results screen = AppDriver.show(Activity_Game_Results.class, round);
        GameResultsView results = findView(pager(screen), GameResultsView.class);
        ArrayList<String> common = round.getStringArrayListExtra("common_words"), obscure = round.getStringArrayListExtra("obscure_words");
        // The maximum counts every common and obscure word, each with the theme flag if it is a
        // theme word.
        int max = 0;
        for (String w : common) {
            max += new Scoreword(w, round.getStringArrayListExtra("theme_words").contains(w)).getScore();
        }
        for (String w : obscure) {
            max += new Scoreword(w, round.getStringArrayListExtra("theme_words").contains(w)).getScore();
        }

        assertEquals(String.valueOf(round.getIntExtra("score", -1)), text(results, R.id.score_points));
        assertEquals("/" + max, text(results, R.id.max_points));
        assertEquals("3", text(results, R.id.num_users_words));
        int total = common.size() + obscure.size();
        // Integer percentage of words found: three found of 40 gives 300 / 40 = 7%.
        assertEquals("/" + total + " (" + (300 / total) + "%)", text(results, R.id.max_words));
        assertEquals(game.getString("t").isEmpty() ? "Normal" : game.getString("t"), text(results, R.id.board_type));
        float length = 0;
        for (String w : round.getStringArrayListExtra("found")) {
            length += w.length();
        }
        // The average length of the found words, formatted to one decimal as the view formats it.
        assertEquals(String.format("%.1f", length / 3), text(results, R.id.avg_word_len));
        assertEquals(String.format("%.1f", 40f), text(results, R.id.seconds_per_word));
        // A bonus of 1 shows the first bonus mark and leaves the second invisible.
        assertEquals(View.VISIBLE, results.findViewById(R.id.words_bonus_1).getVisibility());
        assertEquals(View.INVISIBLE, results.findViewById(R.id.words_bonus_2).getVisibility());

        TabPageIndicator tabs = (TabPageIndicator) results.findViewById(R.id.indicator);
        assertEquals("Common (3/" + common.size() + ")", ((TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0)).getText().toString());
        ListView commonList = wordLists(results).get(0);
        assertEquals(common.size(), commonList.getAdapter().getCount());
        String found = round.getStringArrayListExtra("found").get(0);
        View row = commonList.getAdapter().getView(shown(commonList).indexOf(found), null, commonList);
        assertEquals(String.valueOf(new Scoreword(found, false).getScore()), text(row, R.id.score));
        // A found word's row is highlighted with an opaque background.
        assertTrue(((ColorDrawable) row.getBackground()).getColor() != Color.TRANSPARENT);

        // a word tapped draws its path; a tile tapped filters the lists to the words through it
        SmallBoardGameView board = (SmallBoardGameView) results.findViewById(R.id.miniboard);
        // The tap is repeated until the board's private path field is set, since the board may not
        // be ready for the first tap.
        assertTrue(AppDriver.waitFor(() -> {
            tapWord(commonList, found);
            return ReflectionHelpers.getField(board, "wordlineDrawingPath") != null;
        }, 10000));
        Point tile = ReflectionHelpers.<List<Point>>getField(board, "wordlineDrawingPath").get(0);
        tapTile(board, tile.x, tile.y);
        assertTrue(AppDriver.waitFor(() -> commonList.getAdapter().getCount() < common.size(), 10000));
        assertTrue(shown(commonList).contains(found));
        // Digraphs turns the tile's letter into the letters it stands for, which every word still
        // listed must contain.
        String letters = new Digraphs(game.getString("g").substring(tile.x * 4 + tile.y, tile.x * 4 + tile.y + 1)).getResult().toLowerCase();
        for (String w : shown(commonList)) {
            assertTrue(w, w.contains(letters));
        }
    }

    /** A board with a two-letter tile ("A" is Th) and two E tiles; its words, the player found "the" and "rest". */
    private static Intent handMadeRound() throws Exception {
        // The 16 letters fill four rows of four: A e n o / r s t a / l e d c / m p u g, so "A" is
        // at (0,0), t at (1,2), n at (0,2), e at (0,1) and (2,1), and g at (3,3).
        JSONObject game = new JSONObject().put("g", "Aenorstaledcmpug").put("t", "").put("tw", new JSONArray())
                .put("w", new JSONArray(List.of("net*", "ten*", "the*", "then*", "rest")));
        Intent round = roundEnd(game, 0, 0);
        // Zero found words are scored, so the score is 0, and "the" and "rest" are then set as the
        // found list.
        round.putExtra("found", new ArrayList<>(List.of("the", "rest")));
        return round;
    }

    @Test
    public void tilesFilterTheWordsThroughThemOneAndTwoLetterTiles() throws Exception {
        login();
        AppDriver.clockAt(100);
        Activity_Game_Results screen = AppDriver.show(Activity_Game_Results.class, handMadeRound());
        GameResultsView results = findView(pager(screen), GameResultsView.class);
        ListView common = wordLists(results).get(0), obscure = wordLists(results).get(1);
        SmallBoardGameView board = (SmallBoardGameView) results.findViewById(R.id.miniboard);

        tapTile(board, 0, 0); // Th
        // Th keeps "then" and "the", in that order, and no obscure word, because "rest" does not
        // use it.
        assertTrue(AppDriver.waitFor(() -> shown(common).equals(List.of("then", "the")), 10000));
        assertEquals(List.of(), shown(obscure));
        tapTile(board, 0, 0); // off again: every word
        assertEquals(4, shown(common).size());
        // A second tile narrows the first: the words through both t and n are net and ten, while
        // "then" takes its t from the Th tile.
        tapTile(board, 1, 2); // t
        tapTile(board, 0, 2); // n
        assertEquals(List.of("net", "ten"), shown(common));
        // Both words pass over this e tile once, so the list stays the same.
        tapTile(board, 0, 1); // e, a letter the two words use once each
        assertEquals(List.of("net", "ten"), shown(common));
        // Adding a tile on no word's path empties both lists.
        tapTile(board, 3, 3); // g, on no word's path
        assertEquals(List.of(), shown(common));
        assertEquals(List.of(), shown(obscure));
    }

    @Test
    public void aWordTappedAgainDrawsItsNextPath() throws Exception {
        login();
        AppDriver.clockAt(100);
        Activity_Game_Results screen = AppDriver.show(Activity_Game_Results.class, handMadeRound());
        GameResultsView results = findView(pager(screen), GameResultsView.class);
        ListView obscure = wordLists(results).get(1);
        SmallBoardGameView board = (SmallBoardGameView) results.findViewById(R.id.miniboard);

        // "rest" has two paths, r (1,0), then e at (0,1) or (2,1), s (1,1), t (1,2), since either
        // e touches both r and s.
        assertTrue(AppDriver.waitFor(() -> {
            tapWord(obscure, "rest");
            return ReflectionHelpers.getField(board, "wordlineDrawingPath") != null;
        }, 10000));
        List<Point> first = ReflectionHelpers.getField(board, "wordlineDrawingPath");
        // the path starts on its first tile (the default spot, three quarters into it), though the board sits inside a padding
        List<Point> dots = new ArrayList<>();
        // A canvas that only records the centre of each circle drawn; the first one is the start
        // dot of the path.
        board.dispatchDraw(new Canvas() {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                dots.add(new Point((int) x, (int) y));
            }
        });
        // gameTiles is indexed by [row][column], like the points of the path.
        View start = board.gameTiles[first.get(0).x][first.get(0).y];
        assertTrue(board.getLeft() > 0);
        // The dot lies three quarters into the start tile, in tile coordinates: a tile at left 100
        // and 80 wide gives x = 160, even though the board's own left is above 0.
        assertEquals(new Point(start.getLeft() + 3 * start.getWidth() / 4, start.getTop() + 3 * start.getHeight() / 4), dots.get(0));
        tapWord(obscure, "rest");
        List<Point> second = ReflectionHelpers.getField(board, "wordlineDrawingPath");
        assertEquals(4, second.size());
        // The second tap picks the other path, which differs only in the e tile used.
        assertTrue(first.contains(new Point(0, 1)) != second.contains(new Point(0, 1)));
        tapWord(obscure, "rest");
        // A third tap goes back to the first path, so the taps switch between the two.
        assertEquals(first, ReflectionHelpers.getField(board, "wordlineDrawingPath"));
    }


    /** Another player's score for the board of this round, as their app posts it. */
    private static void otherPlayer(String name, int score, String bestWord, String tagline) throws Exception {
        // Posts a score as another player's app would, with country DE; the name, score, best word
        // and tagline come from the arguments.
        AppDriver.server("/postscore?v=1350&n=" + name + "&c=DE&t=" + tagline + "&s=" + score + "&b=" + bestWord + "&u=4&bn=0&r=1&l=x");
    }

    /** The rows the server gives for this board: name and score. */
    private static List<String> serverRows(String board) {
        // Wraps the checked exceptions in an AssertionError, so this can be called from inside the
        // waitFor lambdas.
        try {
            JSONObject r = AppDriver.server("/getresults?v=1350&brd=" + board);
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < r.getJSONArray("u").length(); i++) {
                // The "u" and "s" arrays are read together by index, giving rows such as
                // "bob=2100".
                rows.add(r.getJSONArray("u").getString(i) + "=" + r.getJSONArray("s").getInt(i));
            }
            return rows;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The rows of the LAST GAME leaderboard page. */
    private static ListAdapter_Leaderboard leaderboard(Activity_Game_Results screen) {
        Leaderboard_ListView_WithTags page = findView(pager(screen), Leaderboard_ListView_WithTags.class);
        return (ListAdapter_Leaderboard) ((ListView) page.findViewById(R.id.lb_listview)).getAdapter();
    }

    private static List<String> rows(ListAdapter_Leaderboard rows) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Uses the same "name=score" form as serverRows, so the two lists can be compared
            // directly.
            list.add(rows.getItem(i).getUsername() + "=" + rows.getItem(i).getScore());
        }
        return list;
    }

    /** The countdown shows this text, with the seconds the round clock has left (less 20 before the leaderboards). */
    private static void timerShows(Activity_Game_Results screen, String text, int less) throws InterruptedException {
        TextView timer = (TextView) screen.findViewById(R.id.results_timer);
        // The result of the wait is not asserted; the assertion below fails if the text never
        // appears.
        AppDriver.waitFor(() -> timer.getText().toString().startsWith(text), 5000);
        int left = new GameTimer().getTimeLeftinSeconds() - less;
        String shown = timer.getText().toString();
        // Accepts left or left + 1, since the clock can tick between updating the label and being
        // read here.
        assertTrue(shown, shown.equals(text + left + " secs") || shown.equals(text + (left + 1) + " secs"));
    }

    @Test
    public void theCountdownPostsTheScoreShowsTheLeaderboardAndOpensTheNextRound() throws Exception {
        String me = login();
        JSONObject game = currentBoard();
        String board = game.getString("g"), word = roundEnd(game, 1, 0).getStringArrayListExtra("found").get(0);
        String friend = "f" + me, stranger = "s" + me;
        // A friend above the player at 2100 with no tagline, and a stranger at 2200 whose tagline
        // is "hi".
        otherPlayer(friend, 2100, word, "");
        otherPlayer(stranger, 2200, word, "hi");
        PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
        // The friend's name in the cache drives both the friend row colour and the friends filter.
        editor.putStringArray("SERVER_DATA_user_friends", new ArrayList<>(List.of(friend)));
        editor.commit();
        // The score is set to 2000 after roundEnd, so the leaderboard order is known.
        Intent round = roundEnd(game, 3, 1).putExtra("score", 2000);

        // At 50 seconds the label shows the time to the leaderboards, 50 less 20, and the score is
        // not yet on the server.
        AppDriver.clockAt(50);
        Activity_Game_Results screen = AppDriver.show(Activity_Game_Results.class, round);
        timerShows(screen, "Leaderboards available in: ", 20);
        assertFalse(serverRows(board).contains(me + "=2000"));

        AppDriver.clockAt(35); // the score is posted
        assertTrue(AppDriver.waitFor(() -> serverRows(board).contains(me + "=2000"), 10000));

        // At 20 the pager moves itself to the leaderboard page, and the label switches to the time
        // to the next game.
        AppDriver.clockAt(20); // the last game's leaderboard is fetched and shown
        assertTrue(AppDriver.waitFor(() -> pager(screen).getCurrentItem() == 2, 10000));
        timerShows(screen, "Next game in: ", 0);
        ListAdapter_Leaderboard rows = leaderboard(screen);
        assertEquals(serverRows(board), rows(rows));
        ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();
        int mine = rows(rows).indexOf(me + "=2000"), friends = rows(rows).indexOf(friend + "=2100");
        assertTrue(rows.getItem(mine).isMe());
        // Row colours come from the current theme: one for the player's own row and one for a
        // friend's row.
        assertEquals(theme.getLeaderboard_RowBackground_CurrentUser(), ((ColorDrawable) rows.getView(mine, null, null).getBackground()).getColor());
        assertEquals(theme.getLeaderboard_RowBackground_Friend(), ((ColorDrawable) rows.getView(friends, null, null).getBackground()).getColor());
        shadowOf(screen).clickMenuItem(R.id.menu_btn_friends);
        // The friends filter keeps only the friend and the player, in score order.
        assertEquals(List.of(friend + "=2100", me + "=2000"), rows(rows));
        shadowOf(screen).clickMenuItem(R.id.menu_btn_tags);
        // The tags filter keeps the stranger with the tagline.
        assertTrue(rows(rows).contains(stranger + "=2200"));
        shadowOf(screen).clickMenuItem(R.id.menu_btn_all);
        assertEquals(serverRows(board), rows(rows));

        AppDriver.clockAt(10); // the next board is fetched
        // The private TimerState field is read by reflection; casting to Object lets
        // String.valueOf return "null" instead of throwing before the state is set.
        assertTrue(AppDriver.waitFor(() -> "GotNextGame".equals(String.valueOf((Object) ReflectionHelpers.getField(screen, "TimerState"))), 10000));
        AppDriver.clockAt(1); // and opens at 0
        Intent next = AppDriver.next(screen, 5000);
        assertEquals(Activity_GameScreen.class.getName(), next.getComponent().getClassName());
        // The board the next screen opens with is the one the server gives as the board after this
        // one.
        assertEquals(AppDriver.server("/getgame?v=1350&brd=" + board).getString("g"), next.getStringExtra("board"));
    }

    @Test
    public void theCountdownEndsAtTheMainMenuAfterThreeZeroScoresOrWithoutABoard() throws Exception {
        login();
        JSONObject game = currentBoard();
        PrefsCacheManager.Editor editor = PrefsCacheManager.getInstance().edit();
        // Two zero rounds stored already, so this zero round is the third, and the countdown ends
        // at the main menu instead of the next board.
        editor.putInt("NumberZeroScores", 2);
        editor.commit();
        AppDriver.clockAt(10);
        Activity_Game_Results third = AppDriver.show(Activity_Game_Results.class, roundEnd(game, 0, 0));
        assertTrue(AppDriver.waitFor(() -> "GotNextGame".equals(String.valueOf((Object) ReflectionHelpers.getField(third, "TimerState"))), 10000));
        AppDriver.clockAt(1);
        assertEquals(Activity_MainMenu.class.getName(), AppDriver.next(third, 5000).getComponent().getClassName());

        Activity_Game_Results back = AppDriver.show(Activity_Game_Results.class, roundEnd(game, 2, 0));
        // Back during the countdown goes to the main menu.
        back.onBackPressed();
        assertEquals(Activity_MainMenu.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());

        AppDriver.clockAt(100);
        Activity_Game_Results serverDown = AppDriver.show(Activity_Game_Results.class, roundEnd(game, 2, 0));
        // With the server stopped, the request at 9 gets no board, so the state stays
        // AskedForNextGame and the countdown ends at the main menu.
        GameServerProcess.stop();
        try {
            AppDriver.clockAt(9);
            AppDriver.waitFor(() -> "AskedForNextGame".equals(String.valueOf((Object) ReflectionHelpers.getField(serverDown, "TimerState"))), 5000);
            AppDriver.clockAt(1);
            assertEquals(Activity_MainMenu.class.getName(), AppDriver.next(serverDown, 5000).getComponent().getClassName());
        } finally {
            // The server is restarted even if an assertion fails, for the tests that follow.
            GameServerProcess.start();
        }
    }

    @Test
    public void theOwnRowIsMergedAtItsRankAheadOfTies() throws Exception {
        String me = login();
        JSONObject game = currentBoard();
        String board = game.getString("g"), word = roundEnd(game, 1, 0).getStringArrayListExtra("found").get(0);
        otherPlayer("a" + me, 40, word, "");
        otherPlayer("b" + me, 30, word, "");
        otherPlayer("c" + me, 30, word, "");
        otherPlayer("d" + me, 10, word, "");
        ((WordHero) RuntimeEnvironment.getApplication()).setCheater(); // so the score is not posted, only merged in
        try {
            // Each score is placed before the first row whose score is not higher: with 40, 30,
            // 30, 10, a score of 30 goes at index 1, ahead of the ties, and 20 goes at index 3.
            for (int score : new int[]{20, 30}) {
                List<String> expected = new ArrayList<>(serverRows(board));
                int at = 0;
                while (Integer.parseInt(expected.get(at).replaceAll(".*=", "")) > score) {
                    at++;
                }
                expected.add(at, me + "=" + score);

                AppDriver.clockAt(20);
                Activity_Game_Results screen = AppDriver.show(Activity_Game_Results.class, roundEnd(game, 1, 0).putExtra("score", score));
                assertTrue(AppDriver.waitFor(() -> pager(screen).getCurrentItem() == 2, 10000));
                ListAdapter_Leaderboard rows = leaderboard(screen);
                assertEquals(expected, rows(rows));
                // A tied next row shows no rank. For 30, the row at index 1 shows "2" and the tied
                // 30 after it shows "". For 20, the row at index 3 shows "4" and the 10 after it
                // shows "5".
                assertEquals(String.valueOf(at + 1), rows.getItem(at).getPosition());
                assertEquals(score == 30 ? "" : String.valueOf(at + 2), rows.getItem(at + 1).getPosition());
            }
            // The merged row never reached the server.
            assertTrue(serverRows(board).stream().noneMatch(row -> row.startsWith(me + "=")));
        } finally {
            // Sets the static flag back, so later tests post their scores again.
            ReflectionHelpers.setStaticField(WordHero.class, "cheater", false);
        }
    }

    @Test
    public void theScreenshotAsksForStorageFirstThenSavesThePicture() throws Exception {
        login();
        AppDriver.clockAt(100);
        Activity_Game_Results screen = AppDriver.show(Activity_Game_Results.class, roundEnd(currentBoard(), 3, 1));
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The directory is created so that list() returns an array, not null.
        pictures.mkdirs();

        // The first tap only asks for storage permission, and no file is written yet.
        shadowOf(screen).clickMenuItem(R.id.actionbar_screenshot);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of(asked.requestedPermissions));
        assertEquals(0, pictures.list().length);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted and the result delivered by hand; the screen then writes one
        // non-empty JPEG named WordHero_ plus some text.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        String[] saved = pictures.list();
        assertEquals(1, saved.length);
        assertTrue(saved[0], saved[0].matches("WordHero_.*\\.jpg"));
        assertTrue(new File(pictures, saved[0]).length() > 0);
    }

    /**
     * Depth-first search in child order: returns the root itself if it matches, otherwise the
     * first match found in its children, or null if there is none.
     */
    static <T extends View> T findView(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
