/*
 * Process-wide singleton that holds billing state for one monthly subscription. initialize must
 * supply a Context before setupBilling, which picks a market from a string resource and, for
 * Google, starts IabHelper setup. When setup succeeds and subscriptions are supported, it queries
 * inventory, and a monthly purchase found there sets subscribed. launchSubscriptionPurchase starts
 * the purchase flow from the activity given to setActivityForResult, and that flow's result must
 * be passed back through handleActivityResult. The purchase listener then sets subscribed and
 * calls back that activity. flagEndAsync is called before the helper's operations and in each
 * callback.
 */
package com.velvolia.core.Singletons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.rensario.wordhero.Activities.Listeners.BillingCallbackListener;
import com.rensario.wordhero.R;
import com.velvolia.core.billing.google.util.IabHelper;
import com.velvolia.core.billing.google.util.IabResult;
import com.velvolia.core.billing.google.util.Inventory;
import com.velvolia.core.billing.google.util.Purchase;

public class BillingCache {

    private static final String LOG_TAG = BillingCache.class.getName();

    private Context mContext;
    private IabHelper mHelper;
    /**
     * Both flags are only ever set to true here; neither destroy nor any other method resets them.
     */
    public boolean subscriptionsSuported = false;
    public boolean subscribed = false;
    private Activity activity_for_result;

    private static BillingCache uniqueInstance = new BillingCache();

    /**
     * Time in ms of the last purchase launch that went ahead, used to drop repeat taps made within
     * 2 seconds of it.
     */
    private long last_click = 0;

    private BillingCache() {}
    public static BillingCache getInstance() {
        return uniqueInstance;
    }

    public void initialize(Context con) {
        mContext = con;
    }

    /**
     * Setting mHelper to null makes the pending listeners return early, so callbacks that arrive
     * later have no effect.
     */
    public void destroy() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    public void setupBilling() {
        if(this.mContext != null) {
            String market = this.mContext.getString(R.string.market);
            // Any market value other than "amazon" uses Google billing; the Amazon setup does
            // nothing.
            if (market.contentEquals("amazon")) this.setupAmazonBilling();
            else this.setupGoogleBilling();
        }
    }

    //region Amazon Billing

    private void setupAmazonBilling() {

    }

    //endregion

    //region Google Billing

    public void launchSubscriptionPurchase() {
        long currentTime = System.currentTimeMillis();
        // Example: taps at 10000 and 11500 ms. The second tap is dropped because 1500 < 2000, and
        // last_click stays at 10000.
        if (currentTime - this.last_click < 2000) {
            return;
        }
        this.last_click = currentTime;

        this.launchGoogleSubscriptionPurchase();
    }

    static final String SKU_GOOGLE_MONTHLY = "sku_wordhero_monthly";

    public static String googleBase64EncodedPublicKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

    public void setupGoogleBilling() {
        mHelper = new IabHelper(mContext, googleBase64EncodedPublicKey);
        mHelper.enableDebugLogging(true);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;
                mHelper.flagEndAsync();

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                if (mHelper.subscriptionsSupported()) {
                    // Inventory is queried only when subscriptions are supported, so without that
                    // support subscribed stays false.
                    getInstance().subscriptionsSuported = true;
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    }

    /**
     * The activity must implement BillingCallbackListener, because the purchase listener casts it
     * to that type.
     */
    public void setActivityForResult(Activity act) {
        this.activity_for_result = act;
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {


            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;


            //Are we done processing this asynchronous operation?
            mHelper.flagEndAsync();

            if (result.isFailure()) {
                return;
            }

            // Any purchase record for the monthly SKU counts, because verifyDeveloperPayload
            // returns true for every purchase.
            Purchase gasPurchase = inventory.getPurchase(SKU_GOOGLE_MONTHLY);
            if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                getInstance().subscribed = true;
            }


        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            //Are we done processing this asynchronous operation?
            mHelper.flagEndAsync();

            // On failure the activity gets billingFailed. A successful purchase of any other SKU
            // gets no callback at all.
            if (result.isFailure()) {
                // Handle error
                if(activity_for_result != null)
                    ((BillingCallbackListener)activity_for_result).billingFailed();
                return;
            } else if (!verifyDeveloperPayload(purchase)) {
                // Handle Failure
                return;
            }

            if (purchase.getSku().equals(SKU_GOOGLE_MONTHLY)) {
                getInstance().subscribed = true;
                if(activity_for_result != null)
                    ((BillingCallbackListener)activity_for_result).billingSuccessful();
            }
        }
    };

    /**
     * Returns true for every purchase; the payload value is never compared with anything.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();

        return true;
    }

    static final int RC_REQUEST = 10001; // some arbitrary number you define
    /**
     * Does nothing when no activity is set. mHelper must already exist from setupGoogleBilling,
     * because the call to it has no null check.
     */
    public void launchGoogleSubscriptionPurchase() {

        if(activity_for_result != null) {
            try {
                mHelper.flagEndAsync();
                mHelper.launchPurchaseFlow
                        (
                                activity_for_result,
                                SKU_GOOGLE_MONTHLY,
                                "subs",
                                RC_REQUEST,
                                mPurchaseFinishedListener,
                                ""
                        );
            } catch (IllegalStateException e) {
                // If the helper throws IllegalStateException, the user sees a retry toast and the
                // async flag is cleared again.
                Toast.makeText
                        (
                                this.activity_for_result,
                                "Please retry in a few seconds.",
                                Toast.LENGTH_SHORT
                        ).show();
                mHelper.flagEndAsync();
            }
        }
    }

    public void clearFlags() {
        if (this.mHelper != null) {
            this.mHelper.flagEndAsync();
        }
    }

    /**
     * Without a helper, the result is reported as handled by returning true.
     */
    public boolean handleActivityResult(int rc, int resultCode, Intent data) {
        if (mHelper != null) {
            this.mHelper.flagEndAsync();
            return mHelper.handleActivityResult(rc, resultCode, data);
        }
        return true;
    }

    //endregion
}
