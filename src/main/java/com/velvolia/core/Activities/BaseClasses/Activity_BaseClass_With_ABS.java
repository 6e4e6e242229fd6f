package com.velvolia.core.Activities.BaseClasses;

import android.os.Bundle;
import android.view.MenuItem;

import com.velvolia.core.BasicSoundManager.SoundManagerBaseClass;

/**
 * Base for screens with the custom action bar and an up icon. setActionbar(true) runs right after
 * super.onCreate, and the home button closes the screen.
 */
public abstract class Activity_BaseClass_With_ABS extends Activity_BaseClass {

	public Activity_BaseClass_With_ABS() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionbar(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// app icon in action bar clicked; close this screen
			SoundManagerBaseClass.play_GenericClick();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
