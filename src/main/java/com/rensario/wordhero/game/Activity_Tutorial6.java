/*
 * Shows the last tutorial page, with the orientation fixed by screen size, and offers goToTitle to
 * return to the title screen.
 */
package com.rensario.wordhero.game;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rensario.wordhero.R;

public class Activity_Tutorial6 extends BaseGameActivity{

	/**
	 * One listener serves both NEXT and SKIP, so the two buttons behave the same on this page.
	 */
	View.OnClickListener nextListener = new Tutorial6NextListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState){

		//set screen orientation
	    if (isLargeScreen(this)) {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
	    else{
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }

		super.onCreate(savedInstanceState);			
		setContentView(R.layout.tutorial6);

		((Button)findViewById(R.id.buttonNEXT)).setOnClickListener(nextListener);
		((Button)findViewById(R.id.buttonSKIP)).setOnClickListener(nextListener);
	}

	/**
	 * Closes this page and opens the title screen without a transition animation; finish() only
	 * marks the activity to close, so the intent below still starts.
	 */
	protected void goToTitle(){
		finish();
		Intent i = new Intent();
			i.setClassName("com.rensario.wordhero", "com.rensario.wordhero.game.Activity_TitleScreen");
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}
}
