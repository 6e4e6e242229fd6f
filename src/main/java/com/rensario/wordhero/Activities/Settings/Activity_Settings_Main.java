/*
 * Builds the settings hub from six single-row UITableView lists, each with its own click listener.
 * The rows lead to the store page, an ad-removal subscription, the change log, gameplay settings,
 * player switching and the privacy screen. The resource string market chooses the store flow:
 * android purchases go through the BillingCache singleton, which this activity registers with and
 * forwards its activity results to, and amazon purchases go through PurchasingService. Back and
 * the action-bar home button both open a fresh main menu and finish this screen instead of popping
 * the back stack.
 */
package com.rensario.wordhero.Activities.Settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;
import com.welvoria.ui.widget.UITableView;
import com.rensario.wordhero.Activities.Activity_MainMenu;
import com.rensario.wordhero.Activities.Activity_PlayerChanger;
import com.rensario.wordhero.Activities.Listeners.BillingCallbackListener;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.managers.SoundManager;
import com.velvolia.core.Singletons.BillingCache;
import com.velvolia.core.Views.Dialogs.ChangeLogDialogBuilder;
import com.velvolia.core.billing.amazon.MySku;

public class Activity_Settings_Main extends Activity_Settings_BaseClass implements BillingCallbackListener {

	private static final String LOG_TAG = Activity_Settings_Main.class.getName();
	@Override
	protected String getLOGTAG() {return LOG_TAG;}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.help_six_rows);
		populateLists();
	}
	@Override
	public void onBackPressed() 
	{
		// Replaces the default back behaviour so that leaving settings always lands on a new main
		// menu, not on whatever activity lies beneath.
		startMainMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) 
		{
		case android.R.id.home:
			// app icon in ActionBar clicked; go home
			SoundManager.action_click();
			startMainMenu();
			break;
		}
		return true;
	}
	/**
	 * Finishing takes settings off the back stack, and the transition override after finish
	 * replaces the default animation with appear/disappear.
	 */
	private void startMainMenu()
	{
		SoundManager.action_click();
		
		Intent resume = new Intent(this, Activity_MainMenu.class);
		startActivity(resume);
		finish();
		overridePendingTransition(R.anim.appear, R.anim.disappear);
		
	}
	/**
	 * Each table gets one row and its listener before commit, and every listener ignores the index
	 * because its table has one row. Table numbering does not match listener numbering; tableView2
	 * uses ClickListener5, for example.
	 */
	void populateLists()
	{
		mTableView = (UITableView) findViewById(R.id.tableView1);
		mTableView.addBasicItem(R.drawable.icon_settings_upgrade, "Upgrade", "Get the latest version");
		setClickListener1(mTableView);
		mTableView.commit();

		mTableView = (UITableView) findViewById(R.id.tableView2);
		// The subtitle is read from the cached billing flags once, at creation, so it does not
		// change after a purchase until the activity is built again.
		mTableView.addBasicItem(R.drawable.icon_settings_no_ads, "Remove ads", getAdvertsSubstring());
		setClickListener5(mTableView);
		mTableView.commit();
		
		mTableView = (UITableView) findViewById(R.id.tableView3);
		mTableView.addBasicItem(R.drawable.icon_help_permissions, "What's new", "List of changes for each version");
		setClickListener4(mTableView);
		mTableView.commit();
		
		mTableView = (UITableView) findViewById(R.id.tableView4);
		mTableView.addBasicItem(R.drawable.icon_settings_gameplay, "Settings", "Change Gameplay, Color, Sound, etc");
		setClickListener2(mTableView);
		mTableView.commit();

		mTableView = (UITableView) findViewById(R.id.tableView5);
		mTableView.addBasicItem(R.drawable.icon_settings_change_player, "Change Player", "If you share your device...");
		setClickListener3(mTableView);
		mTableView.commit();
		
		mTableView = (UITableView) findViewById(R.id.tableView6);
		mTableView.addBasicItem(R.drawable.icon_help_legal, "Privacy", "For EU Privacy Laws");
		setClickListener6(mTableView);
		mTableView.commit();

	}
	void setClickListener1(UITableView tableView)
	{
		tableView.setClickListener(new ClickListener1());
	}
	void setClickListener2(UITableView tableView)
	{
		tableView.setClickListener(new ClickListener2());
	}
	void setClickListener3(UITableView tableView)
	{
		tableView.setClickListener(new ClickListener3());
	}
	void setClickListener4(UITableView tableView)
	{
		tableView.setClickListener(new ClickListener4());
	}
	void setClickListener5(UITableView tableView)
	{
		tableView.setClickListener(new ClickListener5());
	}
	void setClickListener6(UITableView tableView)
	{
		tableView.setClickListener(new ClickListener6());
	}
	private class ClickListener1 implements UITableView.ClickListener {
		@Override
		public void onClick(int index) 
		{
			SoundManager.action_click();
			launchMarket();
		}
	}
	private class ClickListener2 implements UITableView.ClickListener {
		@Override
		public void onClick(int index) 
		{
			SoundManager.action_click();
			
			Intent i = new Intent(Activity_Settings_Main.this, Activity_Settings_GameSettings.class);
			startActivity(i);
			overridePendingTransition(R.anim.enter_in_right, R.anim.exit_out_left);
		}
	}
	private class ClickListener3 implements UITableView.ClickListener {
		@Override
		public void onClick(int index) 
		{
			SoundManager.action_click();
			
			Intent changeUserIntent = new Intent(Activity_Settings_Main.this, Activity_PlayerChanger.class);
			startActivity(changeUserIntent);
			finish();
			
		}
	}
	private class ClickListener4 implements UITableView.ClickListener {
		@Override
		public void onClick(int index) 
		{
			SoundManager.action_click();

			ChangeLogDialogBuilder changeLogDB = new ChangeLogDialogBuilder(Activity_Settings_Main.this);
			changeLogDB.setTitle("What's new");
			changeLogDB.getDialog(R.layout.changelog_view).show();
		}
	}
	/**
	 * On android with subscriptions supported, an existing subscriber is sent to the store page.
	 * Otherwise the flags are cleared, this activity is registered for the result and the purchase
	 * flow starts. When subscriptions are unsupported, or the market is neither android nor
	 * amazon, the tap only plays the click sound.
	 */
	private class ClickListener5 implements UITableView.ClickListener {
		@Override
		public void onClick(int index) 
		{
			SoundManager.action_click();
			if(getString(R.string.market).contentEquals("android")) {
				if(BillingCache.getInstance().subscriptionsSuported) {
					if(BillingCache.getInstance().subscribed) {
						launchMarket();
					} else {
						BillingCache.getInstance().clearFlags();
						BillingCache.getInstance().setActivityForResult(Activity_Settings_Main.this);
						BillingCache.getInstance().launchSubscriptionPurchase();
					}
				}
			} else if(getString(R.string.market).contentEquals("amazon")) {
				// AMAZON---- THIS CALL WILL INITIATE THE PURCHASE PROCESS ------------
		        RequestId requestId = PurchasingService.purchase(MySku.MY_MAGAZINE_SUBS.getSku());
		        // The purchase outcome comes back later, so only the request id is available here,
		        // and it is logged.
		        Log.i(LOG_TAG, "onBuyMonthlySubsccriptionClick: requestId (" + requestId + ")");
			}

		}
	}
	private class ClickListener6 implements UITableView.ClickListener {
		@Override
		public void onClick(int index) 
		{
			SoundManager.action_click();
			Intent i = new Intent(Activity_Settings_Main.this, Activity_Settings_GDPR.class);
			startActivity(i);
			overridePendingTransition(R.anim.appear, R.anim.disappear);
		}
	}
	
	/**
	 * Starts from a default site link, which stays in use when the market is none of android,
	 * amazon or blackberry; the values are distinct, so at most one check replaces it.
	 */
	private void launchMarket() {
		String href = "http://www.game-maker.example";
		if(getString(R.string.market).contentEquals("android")) {
			href = getString(R.string.AndroidMarketLink);
		}
		if(getString(R.string.market).contentEquals("amazon")) {
			href = getString(R.string.AmazonMarketLink);
		}
		if(getString(R.string.market).contentEquals("blackberry")) {
			href = getString(R.string.BlackBerryMarketLink);
		}
		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(href));
		// If no app can handle the VIEW intent, startActivity throws ActivityNotFoundException,
		// and a toast is shown instead of crashing.
		try {
			startActivity(i);
		} catch (ActivityNotFoundException anfe) {
			Toast.makeText(Activity_Settings_Main.this, "Oops: Market App not detected.", Toast.LENGTH_SHORT).show(); 
		}
	}

	/**
	 * Reassigned for each table in populateLists, so afterwards it refers to tableView6.
	 */
	private UITableView mTableView;
	/**
	 * Chooses from two flags. Supported and subscribed gives the expiry hint, and supported but
	 * not subscribed gives the sales line. Unsupported and subscribed gives "Subscribed.", and
	 * unsupported and not subscribed gives the warning.
	 */
	private String getAdvertsSubstring() {
		if(BillingCache.getInstance().subscriptionsSuported) {
			return BillingCache.getInstance().subscribed?"Subscribed. Click to check expiry in Google Play":"Super cheap for hours of fun...";
		} else {
			return BillingCache.getInstance().subscribed?"Subscribed.":"MAY NOT BE SUPPORTED ON YOUR DEVICE";
		}
	}

	@Override
	public void billingFailed() {
		displayMessageDialog("Error", "Billing failed");
	}

	@Override
	public void billingSuccessful() {
		displayMessageDialog("Success!", "Thank you for subscribing!");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// BillingCache sees every result first, and the default handling runs only when it returns
		// false.
		if(!BillingCache.getInstance().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
