/*
 * Acts as the root of the help section: five single-row tables, each opening a further help
 * screen. onCreate turns on the action bar's up arrow, loads the five-row layout, tiles the
 * theme's normal background and then fills the tables in populateLists. Each listener starts one
 * activity with a plain intent through startNextActivity: learning, support, feedback, connect or
 * legal. Unlike the sub-screens, it looks up no ad view and so has no onDestroy override.
 */
package com.rensario.wordhero.Activities.Help;

import android.content.Intent;
import android.os.Bundle;

import com.welvoria.ui.widget.UITableView;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;

public class Activity_Help_Main extends Activity_Help_BaseClass
{
	private static final String LOG_TAG = Activity_Help_Main.class.getName();
	/**
	 * Reused for each table; after populateLists it refers to tableView5.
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
		// Shows the up-navigation arrow on the support action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Must precede the background and table lookups, which find their views in this layout.
		setContentView(R.layout.help_five_rows);
		
		//Theme the main background to "normal"
		ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();
		// Tiles the current theme's normal background so the screen follows the theme ThemeManager
		// reports.
		findViewById(R.id.main_background).setBackgroundDrawable(
				theme.getTileableBitmapFromColorAndMask_Normal(this));

		populateLists();
	}	

	/**
	 * Fills tables one to five in order, each with a single row, listener N and a final commit.
	 * Table N is paired with listener N, so moving a row means moving its listener too.
	 */
	void populateLists()
	{
		mTableView = (UITableView) findViewById(R.id.tableView1);
		mTableView.addBasicItem(R.drawable.icon_help_learn_play, 
				"Learn to Play", 
				"Quick and easy instructions on how to play");
		setClickListener1(mTableView);
		mTableView.commit();
		
		mTableView = (UITableView) findViewById(R.id.tableView2);
		mTableView.addBasicItem(R.drawable.icon_help_report, 
				"Support", 
				"If you need to report a problem, tap here");
		setClickListener2(mTableView);
		mTableView.commit();

		mTableView = (UITableView) findViewById(R.id.tableView3);
		mTableView.addBasicItem(R.drawable.icon_help_feedback, 
				"Feedback", 
				"Contact us with suggestions");
		setClickListener3(mTableView);
		mTableView.commit();
		
		mTableView = (UITableView) findViewById(R.id.tableView4);
		mTableView.addBasicItem(R.drawable.icon_help_fb_tw, 
				"Connect", 
				"Connect with other fans on Facebook and Twitter");
		setClickListener4(mTableView);
		mTableView.commit();

		mTableView = (UITableView) findViewById(R.id.tableView5);
		mTableView.addBasicItem(R.drawable.icon_help_legal, 
				"Legal", 
				"Terms of service and Privacy Policy");
		setClickListener5(mTableView);
		mTableView.commit();
	}

	/**
	 * Each setter installs a new instance of the matching inner listener on the table it is given.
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

	/**
	 * No extras are added to these intents, and the index argument is not read since each table
	 * has one row.
	 */
	private class ClickListener1 implements UITableView.ClickListener
	{
		@Override
		public void onClick(int index)
		{
			Intent i = new Intent(Activity_Help_Main.this, Activity_Help_Learn.class);
			startNextActivity(i);
		}
	}

	private class ClickListener2 implements UITableView.ClickListener
	{
		@Override
		public void onClick(int index)
		{
			Intent i = new Intent(Activity_Help_Main.this, Activity_Help_Support.class);
			startNextActivity(i);
		}
	}
	
	private class ClickListener3 implements UITableView.ClickListener
	{
		@Override
		public void onClick(int index)
		{
			Intent i = new Intent(Activity_Help_Main.this, Activity_Help_Feedback.class);
			startNextActivity(i);
		}
	}

	private class ClickListener4 implements UITableView.ClickListener
	{
		@Override
		public void onClick(int index)
		{
			Intent i = new Intent(Activity_Help_Main.this, Activity_Help_Connect.class);
			startNextActivity(i);
		}
	}

	private class ClickListener5 implements UITableView.ClickListener
	{
		@Override
		public void onClick(int index)
		{
			Intent i = new Intent(Activity_Help_Main.this, Activity_Help_Legal.class);
			startNextActivity(i);
		}
	}
}
