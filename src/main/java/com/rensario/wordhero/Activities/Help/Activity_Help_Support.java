/*
 * Shows support topics as five single-row tables and lets the player send a prefilled email.
 * onCreate loads the five-row layout, keeps the ad view for teardown, tiles the theme's normal
 * background and calls populateLists to fill and commit each table with its listener. The first
 * four rows open Activity_Help_EmbeddedWeb with a bundled asset page in the url extra. The fifth
 * builds an ACTION_SEND intent whose body carries the stored username, the app's version code and
 * a store string resource, and offers it through a chooser.
 */
package com.rensario.wordhero.Activities.Help;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.welvoria.ui.widget.UITableView;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.managers.SoundManager;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.velvolia.core.Advertising.Advert_BaseClass;

public class Activity_Help_Support extends Activity_Help_BaseClass
{
	private static final String LOG_TAG = Activity_Help_Support.class.getName();
	/**
	 * Released in onDestroy; null when the layout lacks the ad view.
	 */
	private Advert_BaseClass mAdView = null;
	/**
	 * Reused across the five tables; it ends up pointing at tableView5.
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
		// Uses the same five-row layout as the main help screen, and must be set before any view
		// lookup here.
		setContentView(R.layout.help_five_rows);
		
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
		// Guards layouts without the ad view; the ad view is destroyed before the superclass
		// teardown.
		if(mAdView != null)
		{
			mAdView.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Table N takes one row and listener N before commit; rows one to four lead to help pages and
	 * row five to the email action.
	 */
	void populateLists()
	{
		mTableView = (UITableView) findViewById(R.id.tableView1);
		mTableView.addBasicItem(R.drawable.icon_help_invisible_word, 
				"My letters are INVISIBLE.  Help!", 
				"How to fix this problem");
		setClickListener1(mTableView);
		mTableView.commit();
		
		mTableView = (UITableView) findViewById(R.id.tableView2);
		mTableView.addBasicItem(R.drawable.icon_help_leaderboard_wrong, 
				"Leaderboards are wrong", 
				"Delays and missed scores");
		setClickListener2(mTableView);
		mTableView.commit();
		
		mTableView = (UITableView) findViewById(R.id.tableView3);
		mTableView.addBasicItem(R.drawable.icon_help_no_bonus, 
				"I didn't get my bonus!", 
				"There must be a bug!");
		setClickListener3(mTableView);
		mTableView.commit();

		mTableView = (UITableView) findViewById(R.id.tableView4);
		mTableView.addBasicItem(R.drawable.icon_help_uninstall, 
				"Uninstalling WordHero.", 
				"Please help me uninstall it");
		setClickListener4(mTableView);
		mTableView.commit();

		mTableView = (UITableView) findViewById(R.id.tableView5);
		mTableView.addBasicItem(R.drawable.icon_help_email, 
				"Email us", 
				"I need to tell you something");
		setClickListener5(mTableView);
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

	void setClickListener4(UITableView tableView)
	{
		tableView.setClickListener(new ClickListener4());
	}

	void setClickListener5(UITableView tableView)
	{
		tableView.setClickListener(new ClickListener5());
	}

	/**
	 * The index is not read, because each table has exactly one row.
	 */
	private class ClickListener1 implements UITableView.ClickListener
	{
		@Override
		public void onClick(int index)
		{
			Intent i = new Intent(Activity_Help_Support.this, Activity_Help_EmbeddedWeb.class);
			// Listeners one to four differ only in the asset file passed in the url extra to the
			// embedded web screen.
			i.putExtra("url", "file:///android_asset/help_Support_Invisible.html");
			startNextActivity(i);
		}
	}

	private class ClickListener2 implements UITableView.ClickListener
	{
		@Override
		public void onClick(int index)
		{
			Intent i = new Intent(Activity_Help_Support.this, Activity_Help_EmbeddedWeb.class);
			i.putExtra("url", "file:///android_asset/help_Support_Leaderboards.html");
			startNextActivity(i);
		}
	}
	
	private class ClickListener3 implements UITableView.ClickListener
	{
		@Override
		public void onClick(int index)
		{
			Intent i = new Intent(Activity_Help_Support.this, Activity_Help_EmbeddedWeb.class);
			i.putExtra("url", "file:///android_asset/help_Support_Bonus.html");
			startNextActivity(i);
		}
	}

	private class ClickListener4 implements UITableView.ClickListener
	{
		@Override
		public void onClick(int index)
		{
			Intent i = new Intent(Activity_Help_Support.this, Activity_Help_EmbeddedWeb.class);
			i.putExtra("url", "file:///android_asset/help_Support_Uninstall.html");
			startNextActivity(i);
		}
	}

	private class ClickListener5 implements UITableView.ClickListener
	{
		@Override
		public void onClick(int index)
		{
			// Plays the click sound itself, as this row calls startActivity directly instead of
			// startNextActivity.
			SoundManager.action_click();
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			// EXTRA_EMAIL takes an array of recipient addresses, here holding a single one.
			String[] emailAddress = {"support@mail.example"};
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailAddress);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "WordHero Feedback");
			
			SharedPreferences settings = getSharedPreferences("WordHero", Context.MODE_PRIVATE);
			// Empty when no username is saved, which leaves the Player Name line blank.
			String username = settings.getString("username", "");
			// Starts empty so the body can still be built if the package lookup fails.
			String versionCode = "";

			try
			{
				// Reads this app's own package info; the int versionCode is boxed to Integer so
				// toString can be called, turning 57 into "57".
				Integer myVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				versionCode = myVersionCode.toString();
			}
			catch (PackageManager.NameNotFoundException nnfe)
			{
				// The failure is only logged, and the version line then ends empty.
				Log.e(getLOGTAG(), nnfe.getMessage());
			}
			
			// With username "player1" and version 57, the body reads "Feedback:", a blank line,
			// the help line, "Player Name: player1", "Internal version number: 57", then "Download
			// source: " followed by the market string.
			String body = "Feedback: \n\n";
			body += "To help us help you faster:\n";
			body += "Player Name: " + username + "\n";
			body += "Internal version number: " + versionCode + "\n";
			body += "Download source: " + getString(R.string.market);
			
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			// createChooser lets the player pick which installed app sends the message instead of
			// relying on a default handler.
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		}
	}
}
