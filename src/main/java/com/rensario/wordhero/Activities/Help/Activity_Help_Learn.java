/*
 * Builds a help screen of nine single-row tables, each pointing to one topic about learning the
 * game. onCreate loads the nine-row layout, keeps the ad view for teardown, tiles the current
 * theme's normal background and then calls populateLists, which fills each table, attaches its
 * listener and commits it. Seven rows open Activity_Help_EmbeddedWeb with a bundled asset page
 * passed in the url extra. The first row opens a video link through an ACTION_VIEW intent, and the
 * tutorial row starts Activity_Tutorial1 directly with the stored username. All navigation except
 * the tutorial row goes through the base class's startNextActivity.
 */
package com.rensario.wordhero.Activities.Help;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.welvoria.ui.widget.UITableView;
import com.rensario.wordhero.Activities.Tutorial.Activity_Tutorial1;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.managers.SoundManager;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.velvolia.core.Advertising.Advert_BaseClass;

public class Activity_Help_Learn extends Activity_Help_BaseClass
{
	/**
	 * Holds the class's fully qualified name, which getLOGTAG returns as this screen's log tag.
	 */
	private static final String LOG_TAG = Activity_Help_Learn.class.getName();
	/**
	 * Kept only so onDestroy can release it; it stays null if the layout has no view with the ad
	 * id.
	 */
	private Advert_BaseClass mAdView = null;
	/**
	 * Reused for each of the nine tables in turn, so after populateLists it refers to the last
	 * one, tableView9.
	 */
	private UITableView mTableView;

	@Override protected String getLOGTAG()
	{
		return LOG_TAG;
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// Must run before every findViewById below, since those lookups search the layout set
		// here.
		setContentView(R.layout.help_nine_rows);

		mAdView = (Advert_BaseClass) findViewById(R.id.ad);
		
		//Theme the main background to "normal"
		ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();
		// Tiles the current theme's normal background bitmap behind the whole screen, so this page
		// follows whatever theme ThemeManager reports.
		findViewById(R.id.main_background).setBackgroundDrawable(
				theme.getTileableBitmapFromColorAndMask_Normal(this));

		// Runs after setContentView because it looks up tableView1 through tableView9 in that
		// layout.
		populateLists();
	}	

	@Override public void onDestroy()
	{
		// Null when the layout lacks the ad view; the ad view is destroyed before the superclass
		// teardown runs.
		if(mAdView != null)
		{
			mAdView.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Each table gets exactly one row, then its listener, then commit. Table N is paired with
	 * listener N, so moving or adding a row means moving or adding its listener with it.
	 */
	void populateLists()
	{
		mTableView = (UITableView) findViewById(R.id.tableView1);
		mTableView.addBasicItem(R.drawable.icon_help_youtube, 
				"Watch a YouTube tutorial", 
				"3 minutes to learn all the tips and tricks");
		setClickListener1(mTableView);
		// Called last for each table, after both the row and the listener are in place.
		mTableView.commit();

		mTableView = (UITableView) findViewById(R.id.tableView2);
		mTableView.addBasicItem(R.drawable.icon_help_tutorial, 
				"Tutorial", 
				"In case you skipped it the first time");
		setClickListener2(mTableView);
		mTableView.commit();
		
		mTableView = (UITableView) findViewById(R.id.tableView3);
		mTableView.addBasicItem(R.drawable.icon_help_leaderboard, 
				"Leaderboards", 
				"How they work");
		setClickListener3(mTableView);
		mTableView.commit();
		
		mTableView = (UITableView) findViewById(R.id.tableView4);
		mTableView.addBasicItem(R.drawable.icon_help_taglines, 
				"Taglines", 
				"The line of text under some people's names");
		setClickListener4(mTableView);
		mTableView.commit();

		mTableView = (UITableView) findViewById(R.id.tableView5);
		mTableView.addBasicItem(R.drawable.icon_help_leagues, 
				"Player Ratings", 
				"Bronze, Silver, Gold, Platinum and Diamond");
		setClickListener5(mTableView);
		mTableView.commit();

		mTableView = (UITableView) findViewById(R.id.tableView6);
		mTableView.addBasicItem(R.drawable.icon_help_board_type, 
				"Board types", 
				"Normal, Digraph, Superwords and Themes");
		setClickListener6(mTableView);
		mTableView.commit();
		
		mTableView = (UITableView) findViewById(R.id.tableView7);
		mTableView.addBasicItem(R.drawable.icon_help_dictionary, 
				"Words", 
				"The Dictionary is WRONG!");
		setClickListener7(mTableView);
		mTableView.commit();

		mTableView = (UITableView) findViewById(R.id.tableView8);
		mTableView.addBasicItem(R.drawable.icon_help_tips, 
				"Tips", 
				"How to score more");
		setClickListener8(mTableView);
		mTableView.commit();

		mTableView = (UITableView) findViewById(R.id.tableView9);
		mTableView.addBasicItem(R.drawable.icon_help_word_colors, 
				"Word Colors", 
				"The color of words in the results list");
		setClickListener9(mTableView);
		mTableView.commit();
	}

	/**
	 * Each of these setters installs a new instance of the matching inner listener on the table it
	 * is given.
	 */
	void setClickListener1(UITableView tableView)
	{
		tableView.setClickListener(new ClickListener1());
	}

	void setClickListener2(UITableView tableView)
	{
		tableView.setClickListener(new ClickListener2());
	}

	void setClickListener3(UITableView tableView)
	{
		tableView.setClickListener(new ClickListener3());
	}

	void setClickListener4(UITableView tableView)
	{
		tableView.setClickListener(new ClickListener4());
	}

	void setClickListener5(UITableView tableView)
	{
		tableView.setClickListener(new ClickListener5());
	}

	void setClickListener6(UITableView tableView)
	{
		tableView.setClickListener(new ClickListener6());
	}

	void setClickListener7(UITableView tableView)
	{
		tableView.setClickListener(new ClickListener7());
	}

	void setClickListener8(UITableView tableView)
	{
		tableView.setClickListener(new ClickListener8());
	}

	void setClickListener9(UITableView tableView)
	{
		tableView.setClickListener(new ClickListener9());
	}

	/**
	 * The index argument is not read: each table holds a single row, so any click on it means that
	 * row.
	 */
	private class ClickListener1 implements UITableView.ClickListener
	{
		@Override
		public void onClick(int index)
		{
			// ACTION_VIEW on a web link lets the system pick an installed browser or video app to
			// open it.
			Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=hs7oB1Nj7wM"));
			startNextActivity(i);
		}
	}
	
	private class ClickListener2 implements UITableView.ClickListener
	{
		@Override
		public void onClick(int index)
		{
			// Unlike the other rows, this one plays the click sound itself and calls startActivity
			// directly instead of startNextActivity.
			SoundManager.action_click();
			SharedPreferences settings = getSharedPreferences("WordHero", Context.MODE_PRIVATE);
			// Falls back to an empty string when no username has been saved, so the tutorial
			// always receives the extra.
			String username = settings.getString("username", "");
			Intent i = new Intent(Activity_Help_Learn.this, Activity_Tutorial1.class);
			i.putExtra("username", username);
			// With FLAG_ACTIVITY_CLEAR_TOP, if the tutorial is already in the task, the activities
			// above it are cleared rather than a second copy being stacked on top.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}

	private class ClickListener3 implements UITableView.ClickListener
	{
		@Override
		public void onClick(int index)
		{
			// The page to show is passed in the url extra as an asset path; listeners 3 through 9
			// differ only in which asset file they name.
			Intent i = new Intent(Activity_Help_Learn.this, Activity_Help_EmbeddedWeb.class);
			i.putExtra("url", "file:///android_asset/help_Learn_Leaderboards.html");
			startNextActivity(i);
		}
	}
	
	private class ClickListener4 implements UITableView.ClickListener
	{
		@Override
		public void onClick(int index)
		{
			Intent i = new Intent(Activity_Help_Learn.this, Activity_Help_EmbeddedWeb.class);
			i.putExtra("url", "file:///android_asset/help_Learn_Taglines.html");
			startNextActivity(i);
		}
	}
	
	private class ClickListener5 implements UITableView.ClickListener
	{
		@Override
		public void onClick(int index)
		{
			Intent i = new Intent(Activity_Help_Learn.this, Activity_Help_EmbeddedWeb.class);
			i.putExtra("url", "file:///android_asset/help_Learn_Ratings.html");
			startNextActivity(i);
		}
	}

	private class ClickListener6 implements UITableView.ClickListener
	{
		@Override
		public void onClick(int index)
		{
			Intent i = new Intent(Activity_Help_Learn.this, Activity_Help_EmbeddedWeb.class);
			i.putExtra("url", "file:///android_asset/help_Learn_BoardTypes.html");
			startNextActivity(i);
		}
	}

	private class ClickListener7 implements UITableView.ClickListener
	{
		@Override
		public void onClick(int index)
		{
			Intent i = new Intent(Activity_Help_Learn.this, Activity_Help_EmbeddedWeb.class);
			i.putExtra("url", "file:///android_asset/help_Learn_Words.html");
			startNextActivity(i);
		}
	}

	private class ClickListener8 implements UITableView.ClickListener
	{
		@Override
		public void onClick(int index)
		{
			Intent i = new Intent(Activity_Help_Learn.this, Activity_Help_EmbeddedWeb.class);
			i.putExtra("url", "file:///android_asset/help_Learn_Tips.html");
			startNextActivity(i);
		}
	}

	private class ClickListener9 implements UITableView.ClickListener
	{
		@Override
		public void onClick(int index)
		{
			Intent i = new Intent(Activity_Help_Learn.this, Activity_Help_EmbeddedWeb.class);
			i.putExtra("url", "file:///android_asset/help_Learn_Colors.html");
			startNextActivity(i);
		}
	}
}
