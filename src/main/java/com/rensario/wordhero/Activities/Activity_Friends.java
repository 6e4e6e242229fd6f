package com.rensario.wordhero.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.gdata.util.common.base.Unescaper;
import com.rensario.wordhero.Activities.Listeners.PagerAdapterPageChanged;
import com.rensario.wordhero.Adapters.PagerAdapter_Friends_and_TagBans;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.managers.SoundManager;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.rensario.wordhero.views.SwipeyTabs.SwipeyTabs;
import com.velvolia.core.Advertising.Advert_BaseClass;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.viewpagerindicator.TabPageIndicator;

/**
 * A ViewPager that is a Activity_Friends for Friends and TagLines.
 * Largely a view holder tab like viewer.
 *
 */
public class Activity_Friends extends Activity_Local_BaseClass_With_ABS implements PagerAdapterPageChanged
{
	/**
	 * -1 means no page has been reported yet; onResume then selects page 0 so the menu gets built.
	 */
	private int CurrentViewPage = -1;
	private PagerAdapter_Friends_and_TagBans adapter;

	private Advert_BaseClass mAdView;
	private SwipeyTabs mTabs;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent("Activity_Loaded_Friends");	

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);	
		
		setContentView(R.layout.activity_friends);

		// The background tile is generated from the current color theme.
		ColorThemeBaseClass Theme = ThemeManager.getInstance().getCurrentTheme();

		View BackgroundView = findViewById(R.id.background_image);
		BackgroundView.setBackgroundDrawable(Theme.getTileableBitmapFromColorAndMask_Normal(this));

		ViewPager vp = (ViewPager) findViewById(R.id.pager);

		vp.setOffscreenPageLimit(4);

		/* Get the SwipeyTabs instance from the layout. */
		mTabs = (SwipeyTabs) findViewById(R.id.swipeytabs);
		mTabs.setBackgroundColor(Theme.getSwipeyTabsBackground());
		
		/* Now create a new PageAdapter to supply pages and titles. */
		adapter = new PagerAdapter_Friends_and_TagBans(this, this);

	    vp.setAdapter(adapter);

		vp.setOffscreenPageLimit(2);
		
		/* Assign the SwipeyTabs the new adapter. */
		mTabs.setAdapter(adapter);

		/* Set the pager adapter to the ViewPager. */
	    vp.setAdapter(adapter); 		    	    

	    // The tabs listen to page swipes to keep the tab strip in step with the pager.
	    vp.setOnPageChangeListener(mTabs);

	    /* Share ViewPager with adapter, to use it for notification */
		adapter.setViewPager(vp);
		
		mAdView = (Advert_BaseClass) findViewById(R.id.ad);

		// HACK: Required to button and menu actions for the launch of the dialog for the friends tab.
		vp.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A zero delay still defers this call to a later pass of the main loop, after
				// onCreate has returned.
				pullFriendsPageHack();
			}
		}, 0);
	}
	
	@Override
	protected String getLOGTAG(){
		return LOG_TAG;		
	}
	final private String LOG_TAG = Activity_Friends.class.getName();
	
	@Override
	public void onDestroy()
	{
		// The ad view is released before super.onDestroy tears down the activity.
		if (mAdView != null)
		{
			mAdView.onDestroy();
		}

		final TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id
				.indicator);
		if (indicator != null) {
			indicator.setOnPageChangeListener(null);
		}

		final ViewPager vp = (ViewPager) findViewById(R.id.pager);
		if (vp != null) {
			// The adapter is read back from the pager and gets an explicit destroy call before the
			// activity goes away.
			PagerAdapter_Friends_and_TagBans destroyadapter = (PagerAdapter_Friends_and_TagBans) vp.getAdapter();
			if (destroyadapter != null) {
				destroyadapter.destroy();
			}
		}
		
		super.onDestroy();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		// Has Not been initialized yet!
		if (CurrentViewPage == -1)
		{
			// First resume: page 0 is assumed and the options menu invalidated, so the friends
			// menu is inflated.
			onPagerAdapterPageChanged(0);
		}
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The menu is rebuilt from scratch on each invalidate. Page 0 shows the friends menu;
		// every other page shows the taglines menu.
		menu.clear();
		
		MenuInflater menuInflater = getMenuInflater();
		
		if (CurrentViewPage == 0)
		{
			menuInflater.inflate(R.menu.menu_friends, menu);
		}
		else
		{
			menuInflater.inflate(R.menu.menu_taglines, menu);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * -----------------------------------
	 * Callback for Menu Option Selections
	 * -----------------------------------
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		SoundManager.action_click();

        ViewPager vp = (ViewPager) findViewById(R.id.pager);
		// This is the same adapter object that onCreate set on the pager.
		PagerAdapter_Friends_and_TagBans adapter = (PagerAdapter_Friends_and_TagBans) vp.getAdapter();

		int itemId = item.getItemId();
        if (itemId == R.id.add_friend) {
            adapter.launchAddFriendDialog();
        } else if (itemId == R.id.remove_friend) {
            // The current page index is passed along to the remove dialog.
            adapter.launchRemoveFriendDialog(CurrentViewPage);
        } else if (itemId == R.id.friends_share) {
            inviteFriend();
        } else {
            // Unhandled ids, including the up button enabled in onCreate, fall through to the base
            // class.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
	
	
	
	/* --------------------------------------
	 * PullFriendsPageHack
	 * --------------------------------------
	 * This is used to access the Friends
	 * List so that we can actually do something
	 * through a button press.  Triggered once
	 * on start up via a delayed runnable
	 * -------------------------------------- */
	private void pullFriendsPageHack()
	{
		ViewPager vp = (ViewPager) findViewById(R.id.pager);
        if (vp != null) {
            PagerAdapter_Friends_and_TagBans invitationAdapter = (PagerAdapter_Friends_and_TagBans) vp.getAdapter();
            if (invitationAdapter != null) {
                // Don't Need to create the pull friends task until now.
                invitationAdapter.pullFriendsList();
            }
        }
    }

	
	/* --------------------------------------
	 * inviteFriend
	 * --------------------------------------
	 * Open a share chooser so the Player
	 * can send an invitation text to their
	 * friends
	 * -------------------------------------- */    
    private void inviteFriend()
    {
    	 final Intent i = new Intent(android.content.Intent.ACTION_SEND);	 
    	 i.setType("text/plain"); 
    	 i.putExtra(android.content.Intent.EXTRA_SUBJECT, "[WordHero] Hero for Android");
    	 
    	 // The fallback text appears in the invite if no username is stored.
    	 String myUsername = Unescaper.Unescape(PrefsCacheManager.getInstance().getString(getString(R.string.SERVER_DATA_user_name), "Internal Error"));
    		    	 
    	 String inviteText = "Come play against me in [WordHero]. It is a FREE online multiplayer Word Puzzle game.  I am playing right now under the username: "+myUsername+".  ";
    	 
    	 // The market string resource picks the store link. Any value other than android or amazon
    	 // sends the message with no link.
    	 if (getString(R.string.market).contentEquals("android"))
    	 {
    		 inviteText += "You can download it from the Google Play Store here: " + getString(R.string.AndroidMarketLink);
    	 }
    	 else if (getString(R.string.market).contentEquals("amazon"))
    	 {
    		 inviteText += "You can download it from the Amazon here: " + getString(R.string.AmazonMarketLink);
    	 }

    	 i.putExtra(android.content.Intent.EXTRA_TEXT, inviteText);

    	 // A chooser lets the player pick which app sends the text.
    	 this.startActivity(Intent.createChooser(i, "Share [WordHero]"));
    }
    
	
	@Override
	public void onPagerAdapterPageChanged(int page) 
	{
		CurrentViewPage = page;
		// The menu contents depend on the page, so the menu is rebuilt on every change.
		supportInvalidateOptionsMenu();
	}
}
