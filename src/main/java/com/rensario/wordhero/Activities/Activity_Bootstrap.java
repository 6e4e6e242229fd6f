package com.rensario.wordhero.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensario.wordhero.R;
import com.velvolia.core.BasicSoundManager.SoundManagerBaseClass;
import com.velvolia.core.Singletons.PrefsCacheManager;

public class Activity_Bootstrap extends Activity_Local_BaseClass {

	private final String LOG_TAG = Activity_Bootstrap.class.getName();

	@Override
	protected String getLOGTAG(){
		return LOG_TAG;		
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// The application context is passed, not this activity, since the bootstrap activity
		// finishes right after handing off.
		SoundManagerBaseClass.createUniqueInstance(this.getApplicationContext());
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	/* --------------------------------------
	 * Overriden Standard Methods
	 * -------------------------------------- */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_both_bootstrap_startup);
		
		// A second launcher-icon launch into a task that is already running finishes at once
		// instead of starting the app flow again.
		if (isAMultipleLaunch(this)) {
			finish();
			return;
		}
		
	}


	/**
	 * Determines if the activity was launched again from the app icon
	 * while the task is already running.
	 *
	 * @return true if the activity is not the task root and was launched from the app icon, false otherwise
	 */
	private static boolean isAMultipleLaunch(final Activity activity) {
		// Only a non-root activity can be such a relaunch; the first launch is the task root.
		if (!activity.isTaskRoot()) {
			Intent intent = activity.getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
					action != null && action.equals(Intent.ACTION_MAIN)) {
				return true;
			}
		}
		return false;
	}



	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The check is repeated here so a relaunch never starts the splash screen.
		if (!isAMultipleLaunch(this)) {
			run_next_activity();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Record the boot time and run the next activity.
	 */
	private void run_next_activity(){
		// capture time in seconds
		PrefsCacheManager.Editor prefs = PrefsCacheManager.getInstance().edit();
		
		// Stored in whole seconds; integer division truncates, so 5999 ms becomes 5.
		long currentTime = System.currentTimeMillis() / 1000;

		prefs.putLong(getString(R.string.LAST_HARD_BOOT), currentTime);
		// The notification time is reset to the same boot time.
		prefs.putLong(getString(R.string.LAST_NOTIFICATION), currentTime);

		// Both times are written together before the next activity starts.
		prefs.commit();
		startActivity(new Intent(this, Activity_SplashScreen.class));

		// Finishing drops this activity from the back stack, so Back from the splash screen does
		// not return here.
		finish();
	}
}
