/*
 * Shared base for the help screens: it turns on the action bar's up arrow, pairs forward and back
 * navigation with a click sound and mirrored slide animations, and destroys an ad view on teardown
 * if a subclass has stored one in mAdView.
 */
package com.rensario.wordhero.Activities.Help;

import android.content.Intent;
import android.os.Bundle;

import com.rensario.wordhero.Activities.Activity_Local_BaseClass_With_ABS;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.managers.SoundManager;
import com.velvolia.core.Advertising.Advert_BaseClass;

/**
* 
* <b>Description:</b> <br>
* Activity Base Class for the help activities
* Sets up the action bar, the transitions between help screens and cleans up the ad view
* 
*/

public abstract class Activity_Help_BaseClass extends Activity_Local_BaseClass_With_ABS 
{

	/**
	 * Only destroyed by this class when a subclass assigns this inherited field; a subclass that
	 * declares its own mAdView hides it, and this one then stays null.
	 */
	protected Advert_BaseClass mAdView;
	 
	//============================================================ 
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

   	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
    @Override
	public void onBackPressed() 
	{
        SoundManager.action_click();
        finish();
	    // Called right after finish so that this exit uses the slide-to-right pair, the mirror of
	    // the slide-to-left pair set in startNextActivity.
	    overridePendingTransition(R.anim.enter_in_left, R.anim.exit_out_right);
	}
    
    //============================================================ 
    protected void startNextActivity(Intent intent)
    {
    	SoundManager.action_click();
	    startActivity(intent);
	    overridePendingTransition(R.anim.enter_in_right, R.anim.exit_out_left);
    }
}
