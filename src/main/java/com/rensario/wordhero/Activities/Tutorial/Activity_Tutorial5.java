/*
 * Tutorial screen whose layout is tutorial5. The base class calls doLayout and wires the next
 * button, and getNextTaskIntent makes that button open Activity_Tutorial6.
 */
package com.rensario.wordhero.Activities.Tutorial;

import android.content.Intent;
import android.os.Bundle;

import com.rensario.wordhero.R;

public class Activity_Tutorial5 extends Activity_Tutorial_BaseClass{

	private static final String LOG_TAG = Activity_Tutorial5.class.getName();
	@Override
	protected String getLOGTAG() {return LOG_TAG;}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void doLayout() {
		setContentView(R.layout.tutorial5);
		
	}
	@Override
	protected Intent getNextTaskIntent() {
		return new Intent(this, Activity_Tutorial6.class);
	}
}
