/*
 * Shows the player's saved statistics and five leaderboard lists in a layout inflated from a
 * resource. The constructor inflates the layout and attaches a listener to each of seven buttons,
 * giving each listener this view. It then fills the stat text views from the "WordHero" shared
 * preferences. Last, it gives each leaderboard list a provider URL built from a per-period base
 * string plus one shared query suffix. Two package-private helpers let other code relabel the
 * view-type button and reset the six period buttons to their base backgrounds.
 */
package com.rensario.wordhero.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensario.wordhero.R;
import com.rensario.wordhero.game.WordScorer;

public class LeaderboardView extends LinearLayout {

	private Context context;

	private boolean hourLoaded;
	private boolean dayLoaded;
	private boolean weekLoaded;
	private boolean monthLoaded;

	// ------------------------------------------------------------------------

	public LeaderboardView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		// Load the layout resource
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run before anything below, because every findViewById in this class looks up
		// children created by this inflate; without it those lookups return null and the casts and
		// calls fail.
		inflater.inflate(R.layout.leaderboards, this);

		hourLoaded = false;
		dayLoaded = false;
		weekLoaded = false;
		monthLoaded = false;

		// Bind the clicks!
		bindButtonListeners();

		// Stats and URLs are read from preferences only here, so later preference changes appear
		// only in a newly constructed view.
		loadStats();
		loadLeaderboardUrls();
	}

	// ------------------------------------------------------------------------
	private void loadLeaderboardUrls() {
		SharedPreferences prefs = context.getSharedPreferences("WordHero", Context.MODE_PRIVATE);

		// Built once and appended to all five base URLs, so every period shares the same key,
		// version, row count and friends flag.
		String suffix = "";

		// Grab key info
		String key = prefs.getString("serverkey", "");
		String v = "";
		PackageInfo pInfo;
		try {
			pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// The package's integer versionCode becomes the "v" parameter, e.g. version 12 gives
			// "12".
			v = ((Integer) pInfo.versionCode).toString();
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the stack trace is printed and v stays empty, so the
			// URLs are still built with "&v=" and no value.
			e.printStackTrace();
		}

		String url_gethour = context.getString(R.string.URL_GetLeaderboardHour);
		String url_getday = context.getString(R.string.URL_GetLeaderboardDay);
		String url_getweek = context.getString(R.string.URL_GetLeaderboardWeek);
		String url_getmonth = context
				.getString(R.string.URL_GetLeaderboardMonth);
		String url_getalltime = context
				.getString(R.string.URL_GetLeaderboardAllTime);

		// Carve together parameters
		String f = ((Boolean) prefs.getBoolean("results_friends", true))
				.booleanValue() ? "1" : "0";
		// The number of entries above and below the player defaults to 10 when the preference was
		// never saved.
		String p = ((Integer) prefs.getInt("results_above_below", 10))
				.toString();
		// With key "abc", version 12, n 10 and friends on, the suffix is "?k=abc&v=12&n=10&f=1".
		suffix = new StringBuilder("?k=").append(key).append("&v=").append(v)
				.append("&n=").append(p).append("&f=").append(f).toString();
		LeaderboardListView wv;

		// Set the leaderboard URLs
		wv = (LeaderboardListView) findViewById(R.id.lblist_hour);
		wv.setProviderURL(new StringBuilder(url_gethour).append(suffix)
				.toString());

		wv = (LeaderboardListView) findViewById(R.id.lblist_day);
		wv.setProviderURL(new StringBuilder(url_getday).append(suffix)
				.toString());

		wv = (LeaderboardListView) findViewById(R.id.lblist_week);
		wv.setProviderURL(new StringBuilder(url_getweek).append(suffix)
				.toString());

		wv = (LeaderboardListView) findViewById(R.id.lblist_month);
		wv.setProviderURL(new StringBuilder(url_getmonth).append(suffix)
				.toString());

		// The all-time list is a different view class, so it is cast on its own but receives its
		// URL in the same way as the other four.
		LeaderboardListView123 allTimeView = (LeaderboardListView123) findViewById(R.id.lblist_all_time);
		allTimeView.setProviderURL(new StringBuilder(url_getalltime).append(suffix)
				.toString());

	}

	// ------------------------------------------------------------------------
	private void bindButtonListeners() {
		// Bind stats click
		Button btn = (Button) findViewById(R.id.stats);
		btn.setOnClickListener(new StatsClickListener(this));

		// Bind hour clicks
		btn = (Button) findViewById(R.id.hour);
		btn.setOnClickListener(new HourClickListener(this));

		// Bind day clicks
		btn = (Button) findViewById(R.id.today);
		btn.setOnClickListener(new DayClickListener(this));

		// Bind week clicks
		btn = (Button) findViewById(R.id.week);
		btn.setOnClickListener(new WeekClickListener(this));

		// Bind month clicks
		btn = (Button) findViewById(R.id.month);
		btn.setOnClickListener(new MonthClickListener(this));

		// Bind alltime clicks
		btn = (Button) findViewById(R.id.all_time);
		btn.setOnClickListener(new AllTimeClickListener(this));

		// The view-type button gets its own listener; its label is changed through
		// setSelectedButtonText.
		btn = (Button) findViewById(R.id.viewtype);
		btn.setOnClickListener(new ViewTypeClickListener(this));
	}

	// ------------------------------------------------------------------------
	/**
	 * Set the viewtype button text
	 */

	final void setSelectedButtonText(int stringId) {
		Button btn = (Button) findViewById(R.id.viewtype);
		btn.setText(stringId);
	}

	// ------------------------------------------------------------------------

	final void updateButtonBackgrounds(){
		// Set the base background
		Button b = (Button) findViewById(R.id.stats);
		// Gives all six period buttons their unselected drawable, so a caller can reset them and
		// then mark one as selected.
		b.setBackgroundResource(R.drawable.lb_stats);
		b = (Button) findViewById(R.id.hour);
		b.setBackgroundResource(R.drawable.lb_hour);
		b = (Button) findViewById(R.id.today);
		b.setBackgroundResource(R.drawable.lb_day);
		b = (Button) findViewById(R.id.week);
		b.setBackgroundResource(R.drawable.lb_week);
		b = (Button) findViewById(R.id.month);
		b.setBackgroundResource(R.drawable.lb_month);
		b = (Button) findViewById(R.id.all_time);
		b.setBackgroundResource(R.drawable.lb_all_time);
	}
	
	// ------------------------------------------------------------------------
	private void loadStats() {
		SharedPreferences prefs = context.getSharedPreferences("WordHero", Context.MODE_PRIVATE);

		// Grab all of our stats
		TextView newText = (TextView) findViewById(R.id.bestscore);
		// Stored integers are boxed only to call toString; a missing key shows 0.
		newText.setText(((Integer)prefs.getInt("best_score", 0)).toString());

		newText = (TextView) findViewById(R.id.bestword);
		String bestWord = prefs.getString("best_word", "");
		newText.setText(bestWord);
		newText = (TextView) findViewById(R.id.bestwordpts);
		// The best word's points are recomputed from the stored word with WordScorer rather than
		// read from preferences.
		WordScorer scorer = new WordScorer(bestWord, false);
		newText.setText(new StringBuilder("  (")
				.append(((Integer) scorer.getScore()).toString()).append(" pts)")
				.toString());

		newText = (TextView) findViewById(R.id.mostwords);
		newText.setText(((Integer)prefs.getInt("most_words", 0)).toString());

		int total_words = prefs.getInt("total_words", 0);
		int total_score = prefs.getInt("total_score", 0);
		// Games default to 1 and are clamped to at least 1 on the next line, so the averages below
		// never divide by zero.
		int total_games = prefs.getInt("total_games", 1);

		// Guard against divide by zero
		total_games = total_games >= 1 ? total_games : 1;

		newText = (TextView) findViewById(R.id.avgscore);
		// Integer division already truncates before floor, e.g. score 250 over 3 games shows 83.
		newText.setText(((Integer)(int)Math.floor(total_score / total_games)).toString());

		newText = (TextView) findViewById(R.id.avgwords);
		newText.setText(((Integer)(int)Math.floor(total_words / total_games)).toString());

		int b1 = prefs.getInt("b1", 0);
		int b2 = prefs.getInt("b2", 0);

		newText = (TextView) findViewById(R.id.avgbonusone);
		// Uses floating division for a percentage, e.g. b1 = 3 over 8 games gives 37.5, floored to
		// "37%".
		newText.setText(new StringBuilder(((Integer) (int) Math
				.floor(b1 * 100.0 / total_games)).toString()).append("%")
				.toString());

		newText = (TextView) findViewById(R.id.avgbonustwo);
		newText.setText(new StringBuilder(((Integer) (int) Math
				.floor(b2 * 100.0 / total_games)).toString()).append("%")
				.toString());

		newText = (TextView) findViewById(R.id.totalscore);
		newText.setText(((Integer) total_score).toString());

		newText = (TextView) findViewById(R.id.totalwords);
		newText.setText(((Integer) total_words).toString());

		newText = (TextView) findViewById(R.id.gamesplayed);
		// Shows the clamped count, so a stored 0 displays as 1.
		newText.setText(((Integer) total_games).toString());

		newText = (TextView) findViewById(R.id.bonusoneall);
		newText.setText(((Integer) b1).toString());

		newText = (TextView) findViewById(R.id.bonustwoall);
		newText.setText(((Integer) b2).toString());
	}

	// ------------------------------------------------------------------------

}
