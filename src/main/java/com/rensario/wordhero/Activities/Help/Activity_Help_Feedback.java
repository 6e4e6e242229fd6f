/*
 * Builds the feedback help screen from four single-row tables. The first three rows open
 * Activity_Help_EmbeddedWeb on a packaged HTML asset through startNextActivity. The last composes
 * a support email whose body carries the saved username, the app's version code and the market
 * string, offered through a system chooser. The ad view is held in a field of this class and
 * destroyed in its own onDestroy.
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

//============================================================ 
/**
* 
* <b>Description:</b> <br>
*   Main activity for the Feedback screen
*   
        - offering users several options
        - help web pages for offline play, other languages and more time
        - email to support for other issues
*                   
*/
//============================================================ 

public class Activity_Help_Feedback extends Activity_Help_BaseClass 
{

	private static final String LOG_TAG = Activity_Help_Feedback.class.getName();
	@Override protected String getLOGTAG() {return LOG_TAG;}

    // members
	private UITableView mTableView;
    /**
     * Hides the inherited mAdView, so the base onDestroy never sees this ad view; this class's
     * onDestroy handles it instead.
     */
    private Advert_BaseClass mAdView = null;

    //============================================================ 
	public void onCreate(Bundle savedInstanceState) 
	{
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.help_four_rows);
		    // Looked up after setContentView, since findViewById needs the inflated layout.
		    mAdView = (Advert_BaseClass) this.findViewById(R.id.ad);
		    ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();
		    findViewById(R.id.main_background).setBackgroundDrawable(theme.getTileableBitmapFromColorAndMask_Normal(this));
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
		// Row 1
		mTableView = (UITableView) findViewById(R.id.tableView1);
		// Each row lives in its own table with its own listener, and no listener reads the index
		// passed to onClick, so the table alone decides which action runs.
		mTableView.addBasicItem(R.drawable.icon_help_offline, "Offline play", "Concerning playing while not connected");
		setClickListener1(mTableView);
		mTableView.commit();

        // Row 2
		mTableView = (UITableView) findViewById(R.id.tableView2);
		mTableView.addBasicItem(R.drawable.icon_help_other_language, "Other languages", "French, German, Italian, Spanish, etc");
		setClickListener2(mTableView);
		mTableView.commit();

        // Row 3
		mTableView = (UITableView) findViewById(R.id.tableView3);
		mTableView.addBasicItem(R.drawable.icon_help_more_time, "More time", "Arr!.. need more time Matey!");
		setClickListener3(mTableView);
		mTableView.commit();

        // Row 4
		mTableView = (UITableView) findViewById(R.id.tableView4);
		mTableView.addBasicItem(R.drawable.icon_help_email, "Other issues", "Not covered here ?  Email us!");
		// The fourth row is wired to ClickListener5, the email listener.
		setClickListener5(mTableView);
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
	void setClickListener5(UITableView tableView)
	{
		tableView.setClickListener(new ClickListener5());
	}
	

	//============================================================ 
	private class ClickListener1 implements UITableView.ClickListener 
	{
		@Override
		public void onClick(int index) 
		{
			 Intent myIntent = new Intent(Activity_Help_Feedback.this, Activity_Help_EmbeddedWeb.class);
			 myIntent.putExtra("url", "file:///android_asset/help_Feedback_Offline.html");
			 startNextActivity(myIntent);
		}
	}

	//============================================================ 
	private class ClickListener2 implements UITableView.ClickListener 
	{
		@Override
		public void onClick(int index) 
		{
			 Intent myIntent = new Intent(Activity_Help_Feedback.this, Activity_Help_EmbeddedWeb.class);
			 myIntent.putExtra("url", "file:///android_asset/help_Feedback_Languages.html");
			 startNextActivity(myIntent);
		}
	}
	
	//============================================================ 
	private class ClickListener3 implements UITableView.ClickListener 
	{

		@Override
		public void onClick(int index) 
		{
			 Intent myIntent = new Intent(Activity_Help_Feedback.this, Activity_Help_EmbeddedWeb.class);
			 myIntent.putExtra("url", "file:///android_asset/help_Feedback_MoreTime.html");
			 startNextActivity(myIntent);
		}
	}

	//============================================================ 
	private class ClickListener5 implements UITableView.ClickListener 
	{

		@Override
		public void onClick(int index) 
		{           
		       // Played here because this listener calls startActivity directly, not
		       // startNextActivity.
		       SoundManager.action_click();
		       
		       Intent i = new Intent(android.content.Intent.ACTION_SEND);
		       i.setType("plain/text");
		       i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
		       i.putExtra(android.content.Intent.EXTRA_SUBJECT, "WordHero Feedback");
		       
			   SharedPreferences pref = getSharedPreferences("WordHero", Context.MODE_PRIVATE);
		       // Unlike the connect screen, the name goes into the body as stored, without
		       // unescaping; with none saved it is "".
		       String name = pref.getString("username", "");
		       // Stays "" if the package lookup throws, so the body then shows an empty version
		       // line.
		       String build = "";
		       try 
		       {
		    	 // The int versionCode is boxed and turned into text, so for example 42 becomes
		    	 // "42".
		    	 build = Integer.valueOf( Activity_Help_Feedback.this.getPackageManager().getPackageInfo( Activity_Help_Feedback.this.getPackageName(), 0).versionCode ).toString();
		       } 
		       catch (PackageManager.NameNotFoundException e) 
		       {
		    	   // The failure is only logged; the email is still built and sent to the chooser.
		    	   Log.e(getLOGTAG(), e.getMessage());
		       }
		       
		       String source =  Activity_Help_Feedback.this.getString(R.string.market);
		       // With name "hero1", build "42" and market "android" the body is "Feedback:", a
		       // blank line, the prompt line, then "Player Name: hero1", "Internal version number:
		       // 42" and "Download source: android", one per line.
		       i.putExtra(android.content.Intent.EXTRA_TEXT , "Feedback: \n\n" + "To help us help you faster:\n" +
		       																	  "Player Name: " + name + "\n" +
		       																	  "Internal version number: " + build + "\n" +
		       																	  "Download source: " + source);  
		       // The chooser lists apps able to handle this ACTION_SEND intent, which carries the
		       // fixed recipient, the subject and this body.
		       startActivity(Intent.createChooser(i, "Send mail..."));
		}

	}

}
