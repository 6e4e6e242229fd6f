/*
 * Builds the connect help screen from three single-row tables, each with its own click listener
 * object. The Twitter and Facebook rows open Activity_Webpage on a link read from string
 * resources, going through the base class's startNextActivity. The invite row instead builds a
 * plain-text share message from the saved username and the build's market string, and shows a
 * system chooser.
 */
package com.rensario.wordhero.Activities.Help;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.gdata.util.common.base.Unescaper;
import com.welvoria.ui.widget.UITableView;
import com.rensario.wordhero.Activities.Activity_Webpage;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.managers.SoundManager;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.velvolia.core.Advertising.Advert_BaseClass;

//============================================================ 
/**
* 
* <b>Description:</b> <br>
* 	Main activity for the Help screen
* 	
* 		- offering users 3 options of connecting : Twitter/Facebook/Invite friends
*/
//============================================================ 

public class Activity_Help_Connect extends Activity_Help_BaseClass 
{
	
	private static final String LOG_TAG = Activity_Help_Connect.class.getName();
	@Override protected String getLOGTAG() {return LOG_TAG;}

	// members
	private UITableView mTableView;
    /**
     * This private field hides the inherited mAdView, so this class's own onDestroy destroys the
     * ad view, while the base onDestroy checks its own field, which stays null here.
     */
    private Advert_BaseClass mAdView = null;
    
	//============================================================ 
	public void onCreate(Bundle savedInstanceState) 
	{
		    super.onCreate(savedInstanceState);
		    
		    setContentView(R.layout.help_three_rows);
		    ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();
		    findViewById(R.id.main_background).setBackgroundDrawable(theme.getTileableBitmapFromColorAndMask_Normal(this));
	        mAdView = (Advert_BaseClass) this.findViewById(R.id.ad);
	        populateLists();
	}
	
	//============================================================
    @Override public void onDestroy() 
	{
		if (mAdView != null) 
		{
			mAdView.onDestroy();
		}
		super.onDestroy();
	}
	
    //============================================================ 
	void populateLists()
	{
		// Twitter
		mTableView = (UITableView) findViewById(R.id.tableView1);
		// mTableView is reused for every row, so after populateLists it points only at the third
		// table; each table gets its item and listener before commit.
		mTableView.addBasicItem(R.drawable.icon_help_twitter, "Twitter", "Get the latest news from us");
		setClickListener1(mTableView);
		mTableView.commit();

        // Facebook
		mTableView = (UITableView) findViewById(R.id.tableView2);
		mTableView.addBasicItem(R.drawable.icon_help_facebook, "Facebook","Friend us");
		setClickListener2(mTableView);
		mTableView.commit();

        // Invite friends for WordHero
		mTableView = (UITableView) findViewById(R.id.tableView3);
		mTableView.addBasicItem(R.drawable.icon_help_invite, "Invite friends", "And others... so you can compete!");
		setClickListener3(mTableView);
		mTableView.commit();
	}

    //============================================================ 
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
	
	//============================================================ 
	private class ClickListener1 implements UITableView.ClickListener 
	{
		@Override
		public void onClick(int index) 
		{
			Intent myIntent = new Intent(Activity_Help_Connect.this, Activity_Webpage.class);
			// Activity_Webpage reads this "url" extra and loads it in its own WebView.
			myIntent.putExtra("url", getString(R.string.TwitterLink));
			startNextActivity(myIntent);
		}

	}
	
	//============================================================ 
	private class ClickListener2 implements UITableView.ClickListener 
	{
		@Override
		public void onClick(int index) 
		{
			Intent myIntent = new Intent(Activity_Help_Connect.this, Activity_Webpage.class);
			myIntent.putExtra("url", getString(R.string.FacebookLink));
			startNextActivity(myIntent);
		}

	}
	
	//============================================================ 
	private class ClickListener3 implements UITableView.ClickListener 
	{

		@Override
		public void onClick(int index) 
		{
	       // The sound is played here because this listener calls startActivity directly instead
	       // of startNextActivity, so no slide transition is set either.
	       SoundManager.action_click();
			 
			 // share a text with the download link of the current market
			 Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			 shareIntent.setType("text/plain");
			 shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "WordHero for Android");
			 String shareString = "Check out [WordHero]. It is a FREE online multiplayer Word Puzzle game.  I am playing right now under the username: ";
			 SharedPreferences pref = getSharedPreferences("WordHero", Context.MODE_PRIVATE);
		     // The name comes from the "WordHero" preferences; with no stored username the default
		     // "" is unescaped and the message reads "...under the username: .  ".
		     String name = Unescaper.Unescape(pref.getString("username", ""));
		     shareString += name + ".  ";
		       
		     // The three checks are independent; with the market string "amazon" only the second
		     // appends, adding the Amazon link, and a value matching none of them, such as
		     // "other", leaves the text ending after the username.
		     if (getString(R.string.market).contentEquals("android") )
		     {
		    	 shareString += "You can download it from the Google Play Store here: " + getString(R.string.AndroidBitLyLink);
		     }
		     if (getString(R.string.market).contentEquals("amazon") )
		     {
		    	 shareString += "You can download it from the Amazon Market here: " + getString(R.string.AmazonMarketLink);
		     }
		     if (getString(R.string.market).contentEquals("blackberry") )
		     {
		    	 shareString += "You can download it from the Amazon Market here: " + getString(R.string.BlackBerryMarketLink);
		     }
		     
			 shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareString);
			 // createChooser lets the user pick the sharing app each time; the Intent carries the
			 // fixed subject and the assembled text.
			 startActivity(Intent.createChooser(shareIntent, "Share WordHero"));
		}

	}


}
