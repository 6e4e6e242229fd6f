package com.rensario.wordhero.Adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rensario.wordhero.Leaderboards.Leaderboard_ListView_BaseClass;
import com.rensario.wordhero.Leaderboards.Leaderboard_ListView_WithTags;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.ui.GameResultsView;
import com.rensario.wordhero.common.ui.statisticsView;
import com.velvolia.core.Singletons.BillingCache;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Symbols;

import java.util.ArrayList;

/**
 * Pages of the results screen. There are two result panes, the game just played (GameResultsView)
 * and the lifetime statistics (statisticsView), followed by the leaderboard of the game
 * (Leaderboard_ListView_WithTags), always the last page.
 * 
 * The constructor's count is the number of result panes side by side on one page: with 1
 * (portrait) the pages are results, statistics, leaderboard; with 2 (landscape) they are
 * results + statistics, leaderboard.
 */
//================================
public class PagerAdapter_ResultsActivity extends PagerAdapter
{
	private static final int RESULT_PANES = 2;											// game results, statistics

	private Context mContext;
	private int mPanesPerPage;

	/**
	 * Kept so filter and fetch requests can reach it; null until its page is built.
	 */
	private Leaderboard_ListView_WithTags taggedLeaderboard = null;
	/**
	 * Set when the fetch is asked for before the leaderboard page exists; the page fetches when it
	 * is built.
	 */
	private boolean fetchPending = false;

	// game data, from setupVars
	private String                gamedata_board;
	private ArrayList<String>     gamedata_commonWords;
	private ArrayList<String>     gamedata_obscureWords;
	private ArrayList<String>     gamedata_themeWords;
	private String                gamedata_gameTheme;
	private ArrayList<String>     gamedata_userFoundWords;
	private Integer               gamedata_userScore;
	private float                 gamedata_playedTime;
	private Integer               gamedata_bonus;
	private ArrayList<Integer>    gamedata_bonuses;

	//==========================================================
	/**
	 * The context must be the results Activity: the pages run on its UI thread and the leaderboard
	 * reports to it as a TaskCompleteListener.
	 */
	public PagerAdapter_ResultsActivity(Context context, int panesPerPage)
	{
		mContext = context;
		mPanesPerPage = (panesPerPage < 1) ? 1 : panesPerPage;
	}

	/**
	 * Must run before the adapter is given to the pager. userStream (the game log) is posted with
	 * the score from the stored results and no page shows it.
	 */
	public void setupVars(String board,
						  ArrayList<String> commonWords,
						  ArrayList<String> obscureWords,
						  ArrayList<String> themeWords,
						  String gameTheme,
						  ArrayList<String> userFoundWords,
						  String userStream,
						  Integer userScore,
						  float playedTime,
						  Integer bonus,
						  ArrayList<Integer> bonuses)
	{
		gamedata_board          = board;
		gamedata_commonWords    = commonWords;
		gamedata_obscureWords   = obscureWords;
		gamedata_themeWords     = themeWords;
		gamedata_gameTheme      = gameTheme;
		gamedata_userFoundWords = userFoundWords;
		gamedata_userScore      = userScore;
		gamedata_playedTime     = playedTime;
		gamedata_bonus          = bonus;
		gamedata_bonuses        = bonuses;
	}

	//---------------------------------------------------------------
	/**
	 * Filters are 0 all, 1 friends, 2 tags, 3 country. Does nothing until the leaderboard page has
	 * been built.
	 */
	public void notifyTaggedLeaderboardToFilter(int filterType)
	{
		if(taggedLeaderboard == null)
			return;

		taggedLeaderboard.notifyLeaderboardToFilter(filterType);
	}

	/**
	 * Fetches the leaderboard of this game with the player's own result merged in; the leaderboard
	 * reports LeaderboardLoaded to the Activity when its rows are built.
	 */
	public void fireFetchLeaderboard()
	{
		if(taggedLeaderboard == null)
		{
			fetchPending = true;
			return;
		}
		fetchPending = false;

		PrefsCacheManager cache = PrefsCacheManager.getInstance();
		String name     = cache.getString(mContext.getString(R.string.SERVER_DATA_user_name), "");
		String tagline  = cache.getString(mContext.getString(R.string.SERVER_DATA_user_tagline), "");
		String country  = cache.getString(mContext.getString(R.string.SERVER_DATA_user_countrycode), "US");
		String bestWord = cache.getString(mContext.getString(R.string.SERVER_DATA_results_best_word), "");

		// The bonus as Task_PostScore sends it: subscribers get 10 more, which the leaderboard shows.
		int bonus = gamedata_bonus;
		if (cache.getBoolean("results_subscriber", true) && BillingCache.getInstance().subscribed) {
			bonus += 10;
		}

		// The words of this board, to hide rows that belong to another board.
		ArrayList<String> allWords = new ArrayList<String>();
		allWords.addAll(gamedata_commonWords);
		allWords.addAll(gamedata_obscureWords);

		taggedLeaderboard.LoadResultsFromServerStatus = Leaderboard_ListView_BaseClass.LoadResultsFromServerStatusEnum.LOADING;
		taggedLeaderboard.Fetch(name, tagline, bestWord, gamedata_userFoundWords.size(), gamedata_userScore, bonus, country, allWords);
	}

	//---------------------------------------------------------------
	@Override
	public Object instantiateItem(ViewGroup container, int position) 
	{
		View v;

		if (position == getCount() - 1)
		{
			// the leaderboard is the last page
			PrefsCacheManager cache = PrefsCacheManager.getInstance();
			taggedLeaderboard = new Leaderboard_ListView_WithTags(mContext);
			taggedLeaderboard.setServerURLs(cache.getStringArray(mContext.getString(R.string.URL_FROM_SERVER_GetResults), null));
			taggedLeaderboard.setReturnSymbolForTask(Symbols.GetResults);
			v = taggedLeaderboard;
		}
		else
		{
			// this page's result panes, side by side when there is more than one
			int first = position * mPanesPerPage;
			int last = Math.min(first + mPanesPerPage, RESULT_PANES);

			if (last - first == 1)
			{
				v = createResultPane(first);
			}
			else
			{
				LinearLayout page = new LinearLayout(mContext);
				page.setOrientation(LinearLayout.HORIZONTAL);
				for (int pane = first; pane < last; pane++)
				{
					page.addView(createResultPane(pane), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
				}
				v = page;
			}
		}

		container.addView(v);

		if (v == taggedLeaderboard && fetchPending)
			fireFetchLeaderboard();

		return v;
	}

	/**
	 * Pane 0 is the game just played, pane 1 the lifetime statistics (already updated with this
	 * game by the Activity).
	 */
	private View createResultPane(int pane)
	{
		switch(pane)
		{
			case 0:
				GameResultsView results = new GameResultsView(mContext, null);
				results.setupVars(gamedata_board,
								  gamedata_commonWords,
								  gamedata_obscureWords,
								  gamedata_themeWords,
								  gamedata_gameTheme,
								  gamedata_userFoundWords,
								  gamedata_userScore,
								  gamedata_playedTime,
								  gamedata_bonus,
								  gamedata_bonuses);
				results.secondaryInit(mContext);
				return results;

			default:
				return new statisticsView(mContext, null);
		}
	}

	//---------------------------------------------------------------
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) 
	{
		if(container != null)
			container.removeView((View) object);
	}

	@Override
	public int getCount() 
	{
		// the pages of result panes, rounded up, plus the leaderboard
		return (RESULT_PANES + mPanesPerPage - 1) / mPanesPerPage + 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
		return view == object;
	}
}
