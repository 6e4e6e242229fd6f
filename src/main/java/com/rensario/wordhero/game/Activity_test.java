/*
 * Opens the results screen with a fixed 16-letter board, empty word lists and zero score and
 * bonus, then closes itself without setting any layout.
 */
package com.rensario.wordhero.game;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class Activity_test extends BaseGameActivity {

	@Override
	public void onCreate(Bundle savedInstanceState){   
		super.onCreate(savedInstanceState);    

		showResults();
	}


	public void showResults(){
		// finish() only marks this activity to close, so the intent below still starts.
		finish();

		//use an intent to continue on to the results activity
		Intent i = new Intent();
			i.setClassName("com.rensario.wordhero", "com.rensario.wordhero.game.Activity_ResultsFlipper");
			i.putExtra("board", "abcdabcdabcdabcd");
			i.putExtra("found", new ArrayList());
			i.putExtra("common", new ArrayList());
			i.putExtra("uncommon", new ArrayList());
			i.putExtra("score", 0);
			i.putExtra("bonus", 0);
		startActivity(i); 

		return;
	}

}
