/*
 * Final tutorial screen, using the tutorial6 layout. doNextTask is overridden to run the skip
 * logic, so the null from getNextTaskIntent never reaches startActivity.
 */
package com.rensario.wordhero.Activities.Tutorial;

import android.content.Intent;
import android.os.Bundle;

import com.rensario.wordhero.R;

public class Activity_Tutorial6 extends Activity_Tutorial_BaseClass{

	private static final String LOG_TAG = Activity_Tutorial6.class.getName();
	@Override
	protected String getLOGTAG() {return LOG_TAG;}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void doLayout() {
		setContentView(R.layout.tutorial6);
		
	}

	@Override
	protected Intent getNextTaskIntent() {
		return null;
	}

	@Override
	protected void doNextTask() {
		doSkipTask();
	}
}
