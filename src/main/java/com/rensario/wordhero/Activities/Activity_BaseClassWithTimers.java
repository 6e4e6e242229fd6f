package com.rensario.wordhero.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.velvolia.core.Services.QuarterSecondTimerService;
import com.velvolia.core.Services.ServiceManager;

@SuppressWarnings("deprecation")
public abstract class Activity_BaseClassWithTimers extends Activity_Local_BaseClass {

	private final String LOG_TAG = Activity_BaseClassWithTimers.class.getName();

	/********************************************
	 ***** Key Life Cycle Methods Important *****
	 ********************************************/

	/* --------------------------------------
	 * Private/Protected Local Convenience Vars
	 * -------------------------------------- */
	
	protected ServiceManager timerService;
	protected View timerCallbackView;

	protected Handler handleMessages;

	/* --------------------------------------
	 * OnCreate
	 * --------------------------------------
	 * First method called.  Sets up the
	 * initial vars for this activity.
	 *
	 * @param Bundle savedInstanceState
	 * -------------------------------------- */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Every message from the timer service lands here and calls UpdateTimer, ignoring the
		// message contents, on the looper of the thread that ran onCreate.
		handleMessages = new Handler(){
			
			public void handleMessage(Message msg) { 
				UpdateTimer();
			}
		};	
	}
	
	
	/* --------------------------------------
	 * onDestroy
	 * --------------------------------------
	 * Called when this activity is destroyed.
	 * Clears out the timer and its references.
	 * -------------------------------------- */
	@Override
	public void onDestroy() {
		
		// The timer is stopped before the handler reference is dropped; subclasses can extend
		// cleanupBeforeExit for more teardown.
		cleanupBeforeExit();
		
		timerCallbackView = null;
		handleMessages = null;
		super.onDestroy();
	}

	
	/* --------------------------------------
	 * onPause
	 * --------------------------------------
	 * Called When the Activity Pauses
	 * -------------------------------------- */
	@Override
	protected void onPause() {		
		// The timer runs only while the activity is in the foreground: stopped here, created again
		// in onResume.
		clearTimer();
		super.onPause();
	}
	

	/**
	 * ------------------------------------------------------
	 * onResume
	 * ------------------------------------------------------
	 * Called when app is brought back to active after a pause
	 * ------------------------------------------------------
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// A new ServiceManager is built on each resume; the pause before it nulls the old one, so
		// only one is held at a time.
		createAndStartTimer();
	}
	
	
	/********************************************
	 ************ Utility Functions *************
	 ********************************************/
	
	protected void createAndStartTimer()
	{
		// start timer
		timerService = new ServiceManager(this, QuarterSecondTimerService.class, handleMessages);
		timerService.start();
	}
	
	protected abstract void UpdateTimer();
	
	protected void cleanupBeforeExit()
	{
		clearTimer();
	}

	/**
	 * Can be called repeatedly, since a null service is skipped. Any Throwable from stop or unbind
	 * is swallowed, so this never throws.
	 */
	protected void clearTimer(){
		try{
			if (timerService != null) {
				timerService.stop();
				timerService.unbind();
				timerService = null;
			}
		}catch (Throwable t) {
		}
	}
}
