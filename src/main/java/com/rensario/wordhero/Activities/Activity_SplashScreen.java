package com.rensario.wordhero.Activities;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.crashlytics.android.Crashlytics;
import com.google.gdata.util.common.base.Unescaper;
import com.rensario.wordhero.Activities.Listeners.UpdateProgressBarListener;
import com.rensario.wordhero.Activities.Tutorial.Activity_Tutorial1;
import com.rensario.wordhero.AsyncServerComm.Task_CheckUser;
import com.rensario.wordhero.AsyncServerComm.Task_GetConfig;
import com.rensario.wordhero.AsyncServerComm.Task_GetSNTPtime;
import com.rensario.wordhero.R;
import com.rensario.wordhero.Utils.AccountParser;
import com.rensario.wordhero.Utils.AdvertSettingsParser;
import com.rensario.wordhero.Utils.ConfigParser;
import com.rensario.wordhero.common.managers.SoundManager;
import com.rensario.wordhero.common.ui.CustomDialog;
import com.velvolia.core.Activities.Listeners.CreateErrorDialogListener;
import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.Singletons.BillingCache;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Network.JSONUtils;
import com.velvolia.core.Utils.Symbols;
import com.velvolia.core.Utils.UniqueIdentifier;
import com.velvolia.core.Views.CustomProgressDialog;
import com.velvolia.core.billing.amazon.AmazonIapManager;
import com.velvolia.core.billing.amazon.AmazonPurchasingListener;
import com.velvolia.core.billing.amazon.MySku;
import com.velvolia.core.logo.AnimatedLogoContainer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Here is where the client and server communication starts, and the local user is identified.
 *
 */
public class Activity_SplashScreen extends Activity_Local_BaseClass implements TaskCompleteListener<Symbols>, CreateErrorDialogListener<String>, UpdateProgressBarListener {

	/**
	 * Used as the Crashlytics breadcrumb and the log tag for this screen.
	 */
	private final String LOG_TAG = Activity_SplashScreen.class.getName();

	private Task_GetConfig task_baseurl = null;
	private Task_GetSNTPtime task_sntp = null;
	private Task_CheckUser task_check_user = null;
    private AmazonIapManager amazonIapManager;


	@Override
	protected String getLOGTAG()
	{
		return LOG_TAG;
	}

	private CustomProgressDialog progress;
	private Handler taskHandler = null;

	/**
	 * Created with the Activity, so it posts to the main thread. It runs the logo start and the
	 * SNTP step. onDestroy does not clear it.
	 */
	private Handler mHandler = new Handler();
	private int VIEW_FADE_IN_DURATION = 1000;
	private int movie_start_time = 0;
	private int progress_value;
	public CharSequence progress_msg;
	/**
	 * Guards onResume so the startup chain starts once per resume. onPause resets it, so returning
	 * to this screen restarts the chain from the connection check.
	 */
	private Boolean runningStartup = false;
	private CustomDialog alert_quit_dialog = null;

	private String device_id = "";

	/**
	 * Run on start
	 *
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		Crashlytics.log(LOG_TAG);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);

		BillingCache.getInstance().setupBilling();

		// start the animation immediately - then fade the view in once the view is actually
		// available from the layout file
		//
		movie_start_time =  (int) System.currentTimeMillis();

		final ViewGroup outerView = (ViewGroup) findViewById(R.id.Outer);
		outerView.setVisibility(View.VISIBLE);
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(outerView, "alpha", 0f, 1f);
		fadeIn.setInterpolator(new LinearInterpolator());
		fadeIn.setDuration(VIEW_FADE_IN_DURATION);
		fadeIn.start();

		final AnimatedLogoContainer logoContainer = (AnimatedLogoContainer)findViewById(R.id.animated_logo_container);
		logoContainer.reset();

		// The logo animation and its sound begin only once the 1000 ms fade-in has finished.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				logoContainer.start();
				SoundManager.playSvenLogo();
			}
		}, VIEW_FADE_IN_DURATION);


		// get the phone's unique id
		device_id = UniqueIdentifier.getId(getApplicationContext());

		/* Sets the listener used for purchases, updates,
		 * and other asynchronous requests.
		 */
        if (getString(R.string.market).contentEquals("amazon")) {
            // Created only for the "amazon" market string. onPause and onResume call it under the
            // same check, so all three checks must stay matched or the field is null there.
            this.amazonIapManager = new AmazonIapManager(this);
            final AmazonPurchasingListener purchasingListener = new AmazonPurchasingListener(amazonIapManager);
            PurchasingService.registerListener(this.getApplicationContext(), purchasingListener);
        }
	}


	@Override
	public void onDestroy()
	{
		// Drops the pending connection check so it cannot fire after destruction. Runnables posted
		// on other handlers are not removed here.
		if (taskHandler != null)
		{
			taskHandler.removeCallbacksAndMessages(null);
			taskHandler = null;
		}

		progress = null;

		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();

        if (getString(R.string.market).contentEquals("amazon")) {
            // Asks for product data for every MySku value on each start.
            final Set<String> productSkus = new HashSet<String>();
            for (final MySku pk : MySku.values()) {
                productSkus.add(pk.getSku());
            }
            // Initiate the request for information about the application's in-app items available for sale
            PurchasingService.getProductData(productSkus);
        }
	}

	@Override
	public void onBackPressed()
	{
		// Same teardown as onPause, done before the default back handling finishes the Activity.
		this.cancelBackgroundTasks();

		if (progress != null)
			progress.dismiss();

		if (alert_quit_dialog != null)
			alert_quit_dialog.dismiss();

		super.onBackPressed();
	}

	@Override
	public void onPause() {

		// Stops every step of the startup chain. With runningStartup false, the next onResume
		// starts again from the beginning.
		this.cancelBackgroundTasks();

		if (progress != null)
			progress.dismiss();

		if (alert_quit_dialog != null)
			alert_quit_dialog.dismiss();

		runningStartup = false;

        if (getString(R.string.market).contentEquals("amazon")) {
            this.amazonIapManager.deactivate();
        }

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (runningStartup == false) {

			runningStartup = true;
			// Clearing the reference makes the next setProgressMessage build and show a new
			// dialog.
			progress = null;

			// A fresh handler each resume. The first step runs after 1 second, and
			// cancelBackgroundTasks removes it from this handler.
			taskHandler = new Handler();

			// run the detect connection Runnable in 1 second time
			taskHandler.postDelayed(run_detectInternetMode, 1000);
		}

        if (getString(R.string.market).contentEquals("amazon")) {
            this.amazonIapManager.activate();
            PurchasingService.getUserData();
            PurchasingService.getPurchaseUpdates(false);
        }
	}





	/**
	 * Each task is cancelled with interruption and its field nulled. doPostGetConfig and
	 * doPostCheckUser return early on a null field, so a late completion after cancelling does
	 * nothing.
	 */
	private void cancelBackgroundTasks() {

		// remove the check for internet timeout run
		if (taskHandler != null)
			taskHandler.removeCallbacks(run_detectInternetMode);

		if (task_baseurl != null) {
			task_baseurl.cancel(true);
			task_baseurl = null;
		}

		if (task_sntp != null) {
			task_sntp.cancel(true);
			task_sntp = null;
		}

		if (task_check_user != null) {
			task_check_user.cancel(true);
			task_check_user = null;
		}

		// Only drops the reference. onPause and onBackPressed dismiss the dialog before calling
		// this.
		if (alert_quit_dialog != null) {
			alert_quit_dialog = null;
		}
	}




	/**
	 * First step of the startup chain: connection check, then config (20), time correction (60),
	 * login (80), then tutorial or menu (100). Type names are compared ignoring case. Any
	 * connected WIFI or MOBILE network counts, and if both are connected the message reflects
	 * whichever comes later in the array.
	 */
	private Runnable run_detectInternetMode = new Runnable() {
		public void run() {

			boolean wifiConnected = false;
			boolean mobileConnected = false;

			try {
				ConnectivityManager manager = (ConnectivityManager) Activity_SplashScreen.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo[] info = manager.getAllNetworkInfo();
				for (NetworkInfo aNetInfo : info) {

					if (aNetInfo.getTypeName().equalsIgnoreCase("WIFI")) {
						if (aNetInfo.isConnected()) {

							wifiConnected = true;
							Activity_SplashScreen.this.setProgressMessage("Using WiFi", 0);
						}
					}
					if (aNetInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
						if (aNetInfo.isConnected()) {

							mobileConnected = true;
							Activity_SplashScreen.this.setProgressMessage("Using phone network", 0);
						}
					}
				}
			} catch (Error e) {}


			// With no connection the bar is set to 100 and the user chooses to try anyway or quit.
			// The chain only continues through "Try anyway".
			if (!wifiConnected && !mobileConnected){

				Activity_SplashScreen.this.setProgressMessage("No connection - unable to play!", 100);
				Activity_SplashScreen.this.postTryAnywayDialog();

			}else {

				Activity_SplashScreen.this.get_Config_From_Server();
			}
		}
	};


	/**
	 * Allows the user to try anyway, and/or to quit the app.  (used when the app can't see that there is an active network connection).
	 *
	 */
	private void postTryAnywayDialog() {

		// No dialog is built once the Activity is finishing.
		if (this.isFinishing())
			return;

		CustomDialog.Builder networkDialog = new CustomDialog.Builder(this, R.layout.custom_dialog);
		networkDialog.setTitle("Warning");
		networkDialog.setMessage("Your device reports that it is not connected to the internet.  WordHero is MULTI-player and requires an internet connection to play.");
		networkDialog.setPositiveButton("Try anyway", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SoundManager.action_click();
				dialog.dismiss();

				// try anyway is clicked, so get the config
				Activity_SplashScreen.this.get_Config_From_Server();
			}
		});
		networkDialog.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SoundManager.action_click();
				dialog.dismiss();

				// quit is clicked, so finish the Activity
				Activity_SplashScreen.this.run_noConnectionQuit();
			}
		});

		try {
			// display the dialog
			alert_quit_dialog = networkDialog.create();
			alert_quit_dialog.show();
		} catch (Exception e) {}
	}

	/**
	 * If the user presses quit on the Try Anyway dialog, this Runnable is run to finish the Activity
	 *
	 */
	private void run_noConnectionQuit() {

		Runnable run_noConnectionQuit = new Runnable() {
			@Override
			public void run() {
				Activity_SplashScreen.this.finish();
			}
		};

		// Finishes 2 seconds after Quit is pressed.
		new Handler().postDelayed(run_noConnectionQuit, 2000);
	}





	/**
	 * Gets the config from the server.  This data comes from the server, so cannot be
	 * processed until after Task_GetConfig has run.
	 *
	 */
	private void get_Config_From_Server() {

		// Runs 250 ms later. The task is created on the UI thread, and only while the Activity is
		// not finishing.
		Runnable run_getConfig = new Runnable() {
			@Override
			public void run() {

				Activity_SplashScreen.this.setProgressMessage("Getting config", 20);

				Activity_SplashScreen.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (Activity_SplashScreen.this.isFinishing() == false) {

							task_baseurl = new Task_GetConfig(Activity_SplashScreen.this, Activity_SplashScreen.this);
							task_baseurl.execute();
						}
					}
				});
			}
		};

		new Handler().postDelayed(run_getConfig, 250);

	}





	/**
	 * Handles returned Json data from Task_GetConfig.
	 *
	 */
	private void doPostGetConfig() {

		// Returns when the task was cancelled and nulled, or holds no inner task result.
		if (task_baseurl == null || task_baseurl.task == null)
			return;

		String serverReturnedString = task_baseurl.task.serverResult;

		// Config and advert settings are parsed before the time step starts. That step continues
		// the chain.
		new ConfigParser(this, serverReturnedString);

		// The "adnetwork" member is extracted and handed to its own parser.
		String AdResponse = JSONUtils.parseJSONforString(serverReturnedString, "adnetwork");
		new AdvertSettingsParser(this, AdResponse);

		Get_Time_Server_Offset();

	}


	private void parseAndStoreString(PrefsCacheManager.Editor editor, int resource_string_id, String sourceJson) {

		String PrefKey = this.getString(resource_string_id);
		String PrefValue = JSONUtils.parseJSONforString(sourceJson, PrefKey);

		if (PrefValue.length() == 0) {

			Log.e(LOG_TAG, "Error saving: " + PrefKey + " | " + PrefValue);
		}

		editor.putString(PrefKey, PrefValue);

	}







	/**
	 * Gets the time from the NTP server stored in the preferences (or the default one),
	 * then continues with the user check once the task completes.
	 *
	 */
	private void Get_Time_Server_Offset() {

		Runnable runAyncGetSNTPtime = new Runnable() {
			@Override
			public void run() {

				Activity_SplashScreen.this.setProgressMessage("Getting time correction", 60);

				// Falls back to the default server when the preference is absent.
				final String ntpServer = PrefsCacheManager.getInstance().getString(Activity_SplashScreen.this.getResources().getString(R.string.prefs_KEY_ntp_server), Activity_SplashScreen.this.getResources().getString(R.string.prefs_ntp_server_DEFAULT));

				task_sntp = new Task_GetSNTPtime(Activity_SplashScreen.this);
				task_sntp.execute(ntpServer);
			}
		};

		// Posted with zero delay, so it runs after doPostGetConfig has returned.
		mHandler.postDelayed(runAyncGetSNTPtime, 0);

	}


	/**
	 * Runs the check to see if the device has been previously used by user, or is new.
	 *
	 */
	private void doCheckUser() {

		Runnable run_check_user = new Runnable() {
			@Override
			public void run() {

				Activity_SplashScreen.this.setProgressMessage("Logging in", 80);

				task_check_user = new Task_CheckUser(Activity_SplashScreen.this, Activity_SplashScreen.this);
				// The device identifier is sent under the key "id".
				task_check_user.addParamToPayload("id", device_id);
				task_check_user.execute();
			}
		};

		new Handler().postDelayed(run_check_user, 0);

	}




	/**
	 * Handles returned Json data from Task_CheckUser.
	 *
	 */
	private void doPostCheckUser() {

		if( task_check_user == null ){ return;}

		String serverReturnedString = task_check_user.task.serverResult;

		// check the returned key
		String key = JSONUtils.parseJSONforString( serverReturnedString, "k" );

		// An empty key means the device has no account, so it goes to the tutorial. "BANNED" is
		// matched case-sensitively, and any other value is treated as an account.
		if (key.length() == 0)
		{

			// remove any old stored key, it will be reset when the tutorial is complete
			PrefsCacheManager.Editor ed = PrefsCacheManager.getInstance().edit();
			ed.putString(getString(R.string.SERVER_DATA_user_key), "");
			ed.commit();

			Activity_SplashScreen.this.Start_Tutorial();

		}else if (key.contentEquals("BANNED"))
		{

			Toast.makeText(getApplicationContext(), "YOUR DEVICE IS BANNED", Toast.LENGTH_LONG).show();
			Activity_SplashScreen.this.finish();

		}else
		{
			// parse and store the account data
			new AccountParser(this, serverReturnedString);

			Activity_SplashScreen.this.Start_MainMenu();
		}
	}


	/**
	 * Starts the Activity_Tutorial
	 *
	 */
	private void Start_Tutorial() {

		Activity_SplashScreen.this.setProgressMessage("Run Tutorial", 100);


		Runnable runStartTutorial = new Runnable() {
			@Override
			public void run() {

				// Nothing opens once the user has left this screen during the delay.
				if (Activity_SplashScreen.this.isFinishing())
					return;

				if (Activity_SplashScreen.this.progress != null)
					Activity_SplashScreen.this.progress.dismiss();

				Intent intent;
				intent = new Intent(Activity_SplashScreen.this, Activity_Tutorial1.class);

				// start the activity screen
				startActivity(intent);

				// set the movement from above
				overridePendingTransition(R.anim.appear, R.anim.disappear);

				Activity_SplashScreen.this.finish();
			}
		};

		// then start the tutorial
		new Handler().postDelayed(runStartTutorial, getDelayTillEndOfStartupAnimation());

	}


	/**
	 * The profile lists are stored as parallel lists that share an index. With no stored profiles,
	 * a single entry is built from the current user's preferences.
	 */
	private void Start_MainMenu()
	{
        PrefsCacheManager preff = PrefsCacheManager.getInstance();

        // setup the multiple profiles
        if (preff.contains("player_profiles") == false) {

            ArrayList<String> names = new ArrayList<>();
            ArrayList<String> keys = new ArrayList<>();
            ArrayList<String> taglines = new ArrayList<>();
            ArrayList<String> leagues = new ArrayList<>();
            ArrayList<Integer> ratings = new ArrayList<>();

            // the profile keeps the name as text; the account keeps it escaped, as the server sends it
            names.add( Unescaper.Unescape(preff.getString("username", "")));
            keys.add(  preff.getString("serverkey", ""));
            taglines.add( preff.getString("tagline", ""));
            leagues.add( preff.getString("rating_text", "Unrated"));
            ratings.add( preff.getInt("rating_avg", 0));

            savePlayerProfiles(names,  keys,  taglines,  leagues,  ratings );


        } else {

			// ensure the current profile contains the latest user data
			//
			int i;
			String storedProfiles = preff.getString("player_profiles", "");
			String activePlayer = preff.getString("username", "");


			// An empty stored value leaves the profiles untouched.
			if (storedProfiles.contentEquals("") == false) {

				ArrayList<String> names = JSONUtils.parseJSONforWords(storedProfiles, "names");
				ArrayList<String> keys = JSONUtils.parseJSONforWords(storedProfiles, "keys");
				ArrayList<String> taglines = JSONUtils.parseJSONforWords(storedProfiles, "taglines");
				ArrayList<String> leagues = JSONUtils.parseJSONforWords(storedProfiles, "leagues");
				ArrayList<Integer> ratings = JSONUtils.parseJSONforInts(storedProfiles, "ratings");

				// Only the first name matching the unescaped username is refreshed. With no match
				// nothing is saved. The other lists are indexed by the names index, so they must
				// be at least as long.
				for (i = 0; i < names.size(); i++) {

					// find the index of the current user
					if (names.get(i).contentEquals(Unescaper.Unescape(activePlayer))) {

						String tagline = preff.getString("tagline", "");
						String league  = preff.getString("rating_text", "Unrated");
						Integer rating = preff.getInt("rating_avg", 0);

						taglines.set(i, tagline);
						leagues.set(i, league);
						ratings.set(i, rating);

						savePlayerProfiles(names, keys, taglines, leagues, ratings);

						break;
					}
				}
			}
		}


		Activity_SplashScreen.this.setProgressMessage("Starting...", 100);

		Runnable run_start_menu_activity = new Runnable() {
			@Override
			public void run() {

				// Nothing opens once the user has left this screen during the delay.
				if (Activity_SplashScreen.this.isFinishing())
					return;

				if (Activity_SplashScreen.this.progress != null)
					Activity_SplashScreen.this.progress.dismiss();

				final PrefsCacheManager cache = PrefsCacheManager.getInstance();
				final String newsData = cache.getString(Activity_SplashScreen.this.getResources().getString(R.string.SERVER_DATA_news_data), "");

				Intent intent;
				// With no stored news data the GDPR screen is shown, otherwise the news screen.
				if (newsData.equals(""))
				{
					intent = new Intent(Activity_SplashScreen.this, Activity_GDPR.class);
				}
				else
				{
					intent = new Intent(Activity_SplashScreen.this, Activity_News.class);
				}

				// start the activity screen
				startActivity(intent);

				// set the movement from above
				overridePendingTransition(R.anim.appear, R.anim.disappear);

				Activity_SplashScreen.this.finish();
			}
		};

		// then start the menu Activity
		new Handler().postDelayed(run_start_menu_activity, getDelayTillEndOfStartupAnimation());

	}


	/**
	 * The first call creates the dialog at the bottom of the screen. Later calls only update it.
	 * The values are kept in fields and applied on the UI thread, so the most recently stored
	 * values are the ones displayed.
	 */
	@Override
	public void setProgressMessage(String msg, Integer value) {

		// only show a dialog if we have not closed the Activity
		if (this.isFinishing())
			return;

		this.progress_msg = msg;
		this.progress_value = value;

		// check if the dialog has been initiated
		if (progress == null) {
			this.progress = new CustomProgressDialog(this, R.style.progressDialog);
			this.progress.getWindow().setGravity(Gravity.BOTTOM);
			this.progress.setCancelable(true);

			try {
				this.progress.show();
			} catch (Exception e) {}

			WindowManager.LayoutParams WMLP = new WindowManager.LayoutParams();

			WMLP.copyFrom(this.progress.getWindow().getAttributes());
			// No dimming, so the logo stays fully visible behind the bar.
			WMLP.dimAmount = 0.0f;
			this.progress.getWindow().setAttributes(WMLP);
		}


		this.runOnUiThread(new Runnable() {
			public void run() {
				if (progress != null) {
					Activity_SplashScreen.this.progress.setMessage(progress_msg);
					Activity_SplashScreen.this.progress.setProgress(progress_value);
				}
			}
		});
	}


	@Override
	public void displayErrorDialog(String error_message) {

		// An error ends the startup chain and removes the progress dialog. The only way out is
		// Quit, which finishes the Activity.
		cancelBackgroundTasks();
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}

		// only post if we have not closed the Activity
		if (this.isFinishing() == false)
		{
			try {
				new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Error")
					.setMessage(error_message)
					.setPositiveButton("Quit", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							Activity_SplashScreen.this.finish();
						}
					})
					.show();
			} catch (Exception e) {}
		}
	}


	/*
	 * Reaction to the end of an AsyncTask running in Activity_SplashScreen
	 */
	@Override
	public void onTaskComplete( Symbols caller_identifier )
	{
		// check which task has finished
		switch (caller_identifier)
		{
			// Only these three identifiers continue the chain. Any other is ignored.
			case GetServer:
			{
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// only run post execution if the Activity has not been destroyed
						if (Activity_SplashScreen.this.isFinishing() == false)
							Activity_SplashScreen.this.doPostGetConfig();
					}
				});
			}
			break;

			case GetNTPtimestamp:
			{
				if (task_sntp != null) {

					// The SNTP task is released here, before login starts.
					task_sntp.destroy();
					task_sntp = null;
				}

				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// only run post execution if the Activity has not been destroyed
						if (Activity_SplashScreen.this.isFinishing() == false)
							Activity_SplashScreen.this.doCheckUser();
					}
				});
			}
			break;

			case GetCheckUser:
			{
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// only run post execution if the Activity has not been destroyed
						if (Activity_SplashScreen.this.isFinishing() == false)
						{
							Activity_SplashScreen.this.doPostCheckUser();	
						}
					}
				});
			}
			break;
		}
	}

	/**
	 * Example: 3200 ms after onCreate this returns 5000 - 3200 = 1800. After 5000 ms or more it
	 * returns 0.
	 */
	private int getDelayTillEndOfStartupAnimation() {

		int dur = 5 * 1000;
		dur -=  (((int)System.currentTimeMillis()) - movie_start_time);

		if (dur < 0)
			dur = 0;

		return dur;
	}
}
