package com.rensario.wordhero.common.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rensario.wordhero.common.R;
import com.rensario.wordhero.common.api.Scoreword;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.rensario.wordhero.common.utils.DrawableFactory;
import com.velvolia.core.Singletons.PrefsCacheManager;

import java.util.ArrayList;

/**
 * Shows the player's lifetime statistics, one label and value per row. The values are the ones
 * Activity_Game_Results updates after every game, read from the prefs cache when the view is
 * created.
 */
public class statisticsView extends LinearLayout {

	private LinearLayout	mRows;
	private int				labelColor;
	private int				valueColor;

	public statisticsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	private void init(Context context) {
		setOrientation(VERTICAL);
		
		ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();
		labelColor = theme.getLeaderboard_Text_tagline();
		valueColor = theme.getLeaderboard_Text_Score();
		
		// The rows scroll when the screen is too short for all of them.
		ScrollView scroller = new ScrollView(context);
		mRows = new LinearLayout(context);
		mRows.setOrientation(VERTICAL);
		int padding = (int) DrawableFactory.dpToPixels(context, 16);
		mRows.setPadding(padding, padding, padding, padding);
		scroller.addView(mRows, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		loadStats(context);
	}
	
	/**
	 * A statistic never stored reads as 0 (or an empty best word) until the first game ends.
	 */
	private void loadStats(Context context) {
		PrefsCacheManager prefs = PrefsCacheManager.getInstance();
		
		int best_score = prefs.getInt(context.getString(R.string.SERVER_DATA_user_best_score), 0);
		addRow(context, "Best score", Integer.toString(best_score));
		
		// The points are worked out from the stored word, as the results screen compares them.
		String best_word = prefs.getString(context.getString(R.string.SERVER_DATA_user_best_word), "");
		String best_word_text = "-";
		if (best_word.length() > 0) {
			Scoreword scorer = new Scoreword(best_word, false);
			best_word_text = best_word + "  (" + scorer.getScore() + " pts)";
		}
		addRow(context, "Best word", best_word_text);
		
		int most_words = prefs.getInt(context.getString(R.string.SERVER_DATA_user_most_words_found), 0);
		addRow(context, "Most words found", Integer.toString(most_words));
		
		// The average covers the scores kept in the moving average, at most the last 50 games.
		ArrayList<Integer> moving_average = prefs.getIntArray(context.getString(R.string.SERVER_DATA_user_moving_average), new ArrayList<Integer>());
		int average_score = prefs.getInt(context.getString(R.string.SERVER_DATA_user_average_score), 0);
		addRow(context, "Average score (last " + moving_average.size() + " games)", Integer.toString(average_score));
		
		int total_score = prefs.getInt(context.getString(R.string.SERVER_DATA_user_total_score), 0);
		addRow(context, "Total score", Integer.toString(total_score));
		
		int games_played = prefs.getInt(context.getString(R.string.SERVER_DATA_user_total_games_played), 0);
		addRow(context, "Games played", Integer.toString(games_played));
		
		int total_words = prefs.getInt(context.getString(R.string.SERVER_DATA_user_total_words), 0);
		addRow(context, "Total words found", Integer.toString(total_words));
	}
	
	private void addRow(Context context, String label, String value) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		int padding = (int) DrawableFactory.dpToPixels(context, 8);
		row.setPadding(0, padding, 0, padding);
		
		TextView labelView = new TextView(context);
		labelView.setText(label);
		labelView.setTextColor(labelColor);
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		row.addView(labelView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		
		TextView valueView = new TextView(context);
		valueView.setText(value);
		valueView.setTextColor(valueColor);
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		valueView.setTypeface(Typeface.DEFAULT_BOLD);
		valueView.setGravity(Gravity.RIGHT);
		row.addView(valueView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		mRows.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
