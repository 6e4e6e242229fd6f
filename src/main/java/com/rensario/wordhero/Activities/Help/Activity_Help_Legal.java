/*
 * Shows a legal help screen of three single-row tables for permissions, terms of service and
 * privacy. onCreate loads the three-row layout, keeps the ad view for teardown, applies the
 * theme's normal tiled background and fills the tables through populateLists. Each row's listener
 * opens Activity_Help_EmbeddedWeb through startNextActivity, passing a bundled asset page in the
 * url extra.
 */
package com.rensario.wordhero.Activities.Help;

import android.content.Intent;
import android.os.Bundle;

import com.welvoria.ui.widget.UITableView;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.velvolia.core.Advertising.Advert_BaseClass;

public class Activity_Help_Legal extends Activity_Help_BaseClass
{
	private static final String LOG_TAG = Activity_Help_Legal.class.getName();
	/**
	 * Released in onDestroy; left null when the layout has no view with the ad id.
	 */
	private Advert_BaseClass mAdView = null;
	/**
	 * Holds whichever table was filled last; after populateLists that is tableView3.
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
		// Set before populateLists, whose lookups of tableView1 to tableView3 depend on this
		// layout.
		setContentView(R.layout.help_three_rows);

		mAdView = (Advert_BaseClass) findViewById(R.id.ad);
		
		//Theme the main background to "normal"
		ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();
		// Tiles the current theme's normal background behind the screen.
		findViewById(R.id.main_background).setBackgroundDrawable(
				theme.getTileableBitmapFromColorAndMask_Normal(this));

		populateLists();
	}	

	@Override public void onDestroy()
	{
		// The null check covers layouts without the ad view; the ad view is destroyed before the
		// superclass teardown.
		if(mAdView != null)
		{
			mAdView.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Table N gets one row and listener N, then is committed, so row position and page stay paired
	 * by number.
	 */
	void populateLists()
	{
		mTableView = (UITableView) findViewById(R.id.tableView1);
		mTableView.addBasicItem(R.drawable.icon_help_permissions, 
				"Application Permissions", 
				"What we do with device permissions");
		setClickListener1(mTableView);
		mTableView.commit();

		mTableView = (UITableView) findViewById(R.id.tableView2);
		mTableView.addBasicItem(R.drawable.icon_help_tos, 
				"Terms of Service", 
				"Legal stuff we need to say");
		setClickListener2(mTableView);
		mTableView.commit();

		mTableView = (UITableView) findViewById(R.id.tableView3);
		mTableView.addBasicItem(R.drawable.icon_help_privacy, 
				"Privacy Policy", 
				"We are good guys - promise!");
		setClickListener3(mTableView);
		mTableView.commit();
	}

	/**
	 * Each setter installs a new instance of the matching inner listener on the given table.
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

	/**
	 * The index is not read: with one row per table, any click maps to the same asset page.
	 */
	private class ClickListener1 implements UITableView.ClickListener
	{
		@Override
		public void onClick(int index)
		{
			Intent i = new Intent(Activity_Help_Legal.this, Activity_Help_EmbeddedWeb.class);
			// The three listeners differ only in the asset file put in the url extra.
			i.putExtra("url", "file:///android_asset/help_Legal_Permissions.html");
			startNextActivity(i);
		}
	}

	private class ClickListener2 implements UITableView.ClickListener
	{
		@Override
		public void onClick(int index)
		{
			Intent i = new Intent(Activity_Help_Legal.this, Activity_Help_EmbeddedWeb.class);
			i.putExtra("url", "file:///android_asset/help_Legal_TOS.html");
			startNextActivity(i);
		}
	}

	private class ClickListener3 implements UITableView.ClickListener
	{
		@Override
		public void onClick(int index)
		{
			Intent i = new Intent(Activity_Help_Legal.this, Activity_Help_EmbeddedWeb.class);
			i.putExtra("url", "file:///android_asset/help_Legal_Privacy.html");
			startNextActivity(i);
		}
	}
}
