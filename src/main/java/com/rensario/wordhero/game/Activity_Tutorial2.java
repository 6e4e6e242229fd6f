/*
 * Shows the second tutorial page and connects its NEXT and SKIP buttons to their listeners, with
 * the orientation fixed by screen size.
 */
package com.rensario.wordhero.game;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rensario.wordhero.R;

public class Activity_Tutorial2 extends BaseGameActivity{

	/**
	 * Both listeners are built when the activity is constructed, each holding this activity.
	 */
	View.OnClickListener nextListener = new Tutorial2NextListener(this);
	View.OnClickListener skipListener = new Tutorial2SkipListener(this);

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
		setContentView(R.layout.tutorial2);

		((Button)findViewById(R.id.buttonNEXT)).setOnClickListener(nextListener);
		((Button)findViewById(R.id.buttonSKIP)).setOnClickListener(skipListener);
	}

}
