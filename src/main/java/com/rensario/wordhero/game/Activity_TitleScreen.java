/*
 * Runs the lobby screen that counts down to the next shared round, loads round data in the
 * background and hands it to the game screen. A handler runs timerTask 100 ms after each
 * scheduleTimer call. updateCountdown reads the seconds left from a GameClock built with the
 * stored time delta and switches five lettered buttons between WAIT! and START. It also starts the
 * loading task once five or fewer seconds remain. The flags titleShowing, taskRunning and
 * countdownDone are shared by the countdown, the gesture handler and startBackgroundTask.
 */
package com.rensario.wordhero.game;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.rensario.wordhero.R;
import com.rensario.wordhero.util.GameClock;
import com.rensario.wordhero.dialogs.ChangelogDialog;
import com.rensario.wordhero.dialogs.RatingPrompt;

import java.util.ArrayList;

public class Activity_TitleScreen extends BaseGameActivity implements
		GestureOverlayView.OnGesturePerformedListener {

	private GestureLibrary gestureLibrary;

	/**
	 * Round data forwarded by startGame; it is written only through the protected setters near the
	 * end of the class, so whatever they hold at launch is sent, even null.
	 */
	private String board;
	private ArrayList allWords;
	private String theme;
	private ArrayList themeWords;

	private TextView timerText;
	private Handler handler = new Handler();
	private Runnable timerTask = new CountdownTask(this);

	ChangelogDialog changelogDialog = null;

	/**
	 * True while WAIT! is shown; gestures are ignored then, so a game can only be started from the
	 * START state.
	 */
	boolean titleShowing = true;
	/**
	 * These two flags keep updateCountdown from launching a second load: startBackgroundTask sets
	 * taskRunning and clears countdownDone, and the in-progress branch clears countdownDone again.
	 */
	boolean taskRunning = false;
	boolean countdownDone = false;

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

		changelogDialog = new ChangelogDialog(this);
		// At most one prompt appears per launch: the changelog when due, otherwise the rating
		// prompt, and that only when the market string resource is "android" or "amazon".
		if(changelogDialog.shouldShow()){  //show changelog if due, otherwise the rating prompt
			changelogDialog.getDialog().show();
		}
		else{
			if(getString(R.string.market).contentEquals("android") ||
					getString(R.string.market).contentEquals("amazon")){ //rating prompt only for these markets
				RatingPrompt.showRatingPrompt(this);
			}
		}
		
		setContentView(R.layout.titlescreen);
		// The buttons read WAIT! and titleShowing stays true until a countdown tick finds more
		// than 35 seconds left.
		showWaitText();

		//set username and tagline from sharedPrefs
		SharedPreferences sharedPrefs = getSharedPreferences("WordHero", MODE_PRIVATE);
		String username = sharedPrefs.getString("username", "");
		String tagline = sharedPrefs.getString("tagline", "");
		((TextView)findViewById(R.id.LoginUsername)).setText(username);
		((TextView)findViewById(R.id.tagline)).setText(tagline);

		//gesture library
		gestureLibrary = GestureLibraries.fromRawResource(this, R.raw.gestures);
		if (!gestureLibrary.load()) {
			finish();
		}
		GestureOverlayView gestureOverlayView = (GestureOverlayView) findViewById(R.id.PlayGuesture);
		gestureOverlayView.addOnGesturePerformedListener(this);


		//start countdown timer
		timerText = (TextView) findViewById(R.id.timertext);
		// The first tick runs 100 ms from now.
		scheduleTimer();

		//set button listeners
		setButtonListeners();

		//start loading game data
		startBackgroundTask();

		finishSetup();

		//clear number of zero scores
		resetZeroScores();
	}

	@Override
	public void onDestroy(){
		stopTimer();
		super.onDestroy();
	}

	//clear number of zero scores in storage
	private void resetZeroScores(){
		SharedPreferences sharedPrefs = getSharedPreferences("WordHero", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt("NumberZeroScores", 0);
		// commit() writes synchronously, so the counter already reads zero when this returns.
		editor.commit();
	}

	private void setButtonListeners(){

		//tools screen button
		Button button = (Button) findViewById(R.id.toolsBtn);
		button.setOnClickListener( new ToolsClickListener(this) );

		//share screen button
		button = (Button) findViewById(R.id.shareBtn);
		button.setOnClickListener( new ShareClickListener(this) );

		//leaderboards button
		button = (Button) findViewById(R.id.lbBtn);
		button.setOnClickListener( new LeaderboardClickListener(this) );

		//help button
		button = (Button) findViewById(R.id.helpBtn);
		button.setOnClickListener( new HelpClickListener(this) );
	}


	//data loading routine in background
	protected void startBackgroundTask(){

		// Marks a load as in flight and restores the WAIT-state flags; backgroundTask is the
		// inherited field that a back press cancels.
		taskRunning = true;
		titleShowing = true;
		countdownDone = false;

		backgroundTask = new LoadThemeTask(this);
		backgroundTask.execute();
	}


	//start actual game with new intent
	protected void startGame(){

		//remove background task references
		backgroundTask = null;
		// The countdown is stopped before leaving so no pending post updates this activity's views
		// after finish().
		stopTimer();

		//use an intent to continue on to the game activity
		Intent i = new Intent();
			i.setClassName("com.rensario.wordhero", "com.rensario.wordhero.game.Activity_GameScreen");
			i.putExtra("board", board);
			i.putExtra("all_words", allWords);
			i.putExtra("theme", theme);
			i.putExtra("theme_words", themeWords);
			// Brings an existing game screen in this task to the front instead of stacking a new
			// one; finish() then drops the title screen from the back stack.
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(i);
		finish();

		return;
	}

	@Override
	protected void stopTimer(){
		// Removes every pending post of timerTask from the handler queue.
		handler.removeCallbacks(timerTask);
	}

	protected void scheduleTimer(){
		// Each call queues one more run of timerTask, so two calls without stopTimer queue two
		// runs.
		handler.postDelayed(timerTask, 100);
	}

	private void showWaitText(){
		//make button text
		Button tv1 = (Button)findViewById(R.id.button10);
		Button tv2 = (Button)findViewById(R.id.button11);
		Button tv3 = (Button)findViewById(R.id.button12);
		Button tv4 = (Button)findViewById(R.id.button13);
		Button tv5 = (Button)findViewById(R.id.button14);

		//write text
		tv1.setText("W");
		tv2.setText("A");
		tv3.setText("I");
		tv4.setText("T");
		tv5.setText("!");
		titleShowing = true;
	}

	private void showStartText(){
		//make button text
		Button tv1 = (Button)findViewById(R.id.button10);
		Button tv2 = (Button)findViewById(R.id.button11);
		Button tv3 = (Button)findViewById(R.id.button12);
		Button tv4 = (Button)findViewById(R.id.button13);
		Button tv5 = (Button)findViewById(R.id.button14);

		//write text
		tv1.setText("S");
		tv2.setText("T");
		tv3.setText("A");
		tv4.setText("R");
		tv5.setText("T");
		titleShowing = false;
	}

	/**
	 * Values from 0 to 35 mean waiting for the next round, and anything above 35 means a round in
	 * progress, shown as the excess over 35. For example, 50 seconds left shows "Game in progress:
	 * jump in! (15)". With 4 seconds left, no load running and countdownDone false, it calls
	 * startBackgroundTask.
	 */
	protected void updateCountdown(){
		SharedPreferences sharedPrefs = getSharedPreferences("WordHero", MODE_PRIVATE);
		int timeDelta = sharedPrefs.getInt("timedelta", 0);
		GameClock gameClock = new GameClock(timeDelta);
		String timerString = null;
		Integer timeSeconds = gameClock.getSecondsLeft();

		if(timeSeconds <= 35){  //show "WAITING" message around this time
			showWaitText();		
			timerString = "New game in " + timeSeconds.toString() + " seconds";
			timerText.setTextColor(Color.WHITE);
			// The load starts only in the last five seconds, and only once, since
			// startBackgroundTask sets taskRunning.
			if(!taskRunning && !countdownDone &&
					timeSeconds <= 5){
				startBackgroundTask();
			}
		}
		else{
			showStartText();
			timerString = "Game in progress: jump in! (" + Integer.valueOf(timeSeconds - 35).toString() + ")";
			countdownDone = false;
			timerText.setTextColor(0xffbbbbbb);
		}
		timerText.setText(timerString);

		// Re-posts timerTask so the display refreshes again 100 ms later.
		scheduleTimer();
		return;
	}

	//allows the user to start the game using a gesture
	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		ArrayList<Prediction> predictions = gestureLibrary.recognize(gesture);
		// Only the best-scoring prediction counts: it must be named "play" with a score above 1.0
		// while START is shown.
		if (!titleShowing && predictions.size() > 0) {
			Prediction prediction = predictions.get(0);
			if (prediction.score > 1.0 && prediction.name.equalsIgnoreCase("play")) {
				startGame();
			}
		}
	}

	@Override
	public void onBackPressed(){
		// The load is cancelled with interruption allowed and its reference cleared;
		// super.onBackPressed is not called, and finish() closes the activity directly.
		if(backgroundTask != null){
			backgroundTask.cancel(true);
			backgroundTask = null;
		}

		stopTimer();

		finish();
		return;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;

		switch(item.getItemId()) {
		case R.id.itemPrefs:
			Intent intent = new Intent();
			intent.setClassName("com.rensario.wordhero", "com.rensario.wordhero.prefs.Activity_GamePreferences");
			startActivity(intent);
			break;
		case R.id.itemColors:
			Intent intentColors = new Intent();
			intentColors.setClassName("com.rensario.wordhero", "com.rensario.wordhero.prefs.Activity_GameColorPreferences");
			startActivity(intentColors);
			break;
		case R.id.itemChangelist:
			changelogDialog.getDialog().show();
			break;
		case R.id.itemTutorial:
			// The title screen is finished first so it is not left on the back stack under the
			// tutorial.
			finish();
			Intent intentTutorial = new Intent();
			intentTutorial.setClassName("com.rensario.wordhero", "com.rensario.wordhero.game.Activity_Tutorial1");
			startActivity(intentTutorial);
			break;
		case R.id.itemAdProfile:
			Intent intentProfile = new Intent();
			intentProfile.setClassName("com.rensario.wordhero", "com.rensario.wordhero.prefs.Activity_Demographics");
			startActivity(intentProfile);
			break;
		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}
		return retval;
	}


	protected void setBoard(String b){
		board = b;
	}

	protected void setAllWords(ArrayList words){
		allWords = words;
	}

	protected void setTheme(String t){
		theme = t;
	}

	protected void setThemeWords(ArrayList words){
		themeWords = words;
	}

	//displays the error alert dialog
	final void showError(String message) {
		// Shows a modal alert with a single Quit button whose handler is given this activity.
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("Error")
		.setMessage(message)
		.setPositiveButton("Quit", new QuitErrorListener(this)).show();
	}

}
