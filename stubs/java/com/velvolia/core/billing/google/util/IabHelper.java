// Stand-in for the Play in-app billing helper: no store behind it. Setup succeeds, subscriptions
// are supported, nothing is owned unless a test adds it, and every purchase flow ends unpaid.
package com.velvolia.core.billing.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything completes before the call returns: the listener of startSetup, queryInventoryAsync
 * and launchPurchaseFlow has been called by then. No licence key is needed (the one passed in is
 * ignored) and nothing is verified.
 *
 * Test hooks: {@link #addOwnedPurchaseForTest(String)} makes a SKU owned (the next inventory query
 * reports it) and {@link #clearOwnedPurchasesForTest()} makes nothing owned again. They are static,
 * like the store's account, so they hold for every helper made afterwards.
 */
public class IabHelper {
    private static final String LOG_TAG = "IabHelper";

    /** Play billing response codes used here. */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    public static final String ITEM_TYPE_SUBS = "subs";

    /** SKUs owned (as subscriptions); only a test puts anything here. */
    private static final List<String> ownedSkus = new ArrayList<String>();

    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    private boolean mDisposed = false;

    /** Request code of the last purchase flow this helper started; -1 before the first one. */
    private int mPurchaseRequestCode = -1;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** Test hook: from now on the SKU (a subscription) is owned. */
    public static synchronized void addOwnedPurchaseForTest(String sku) {
        ownedSkus.add(sku);
    }

    /** Test hook: nothing is owned any more. */
    public static synchronized void clearOwnedPurchasesForTest() {
        ownedSkus.clear();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        mSetupDone = true;
        logDebug("setup done, subscriptions supported");
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
    }

    public boolean subscriptionsSupported() {
        checkNotDisposed();
        return mSetupDone;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        Inventory inv = new Inventory();
        synchronized (IabHelper.class) {
            for (String sku : ownedSkus) {
                inv.addPurchase(new Purchase(ITEM_TYPE_SUBS, sku, ""));
            }
        }
        logDebug("inventory queried");
        if (listener != null) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
        }
    }

    /** Nothing can be paid here: the flow ends at once as cancelled by the user. */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        mPurchaseRequestCode = requestCode;
        logDebug("purchase flow for " + sku + " (" + itemType + "), request code " + requestCode + ": no store, not paid");
        if (listener != null) {
            listener.onIabPurchaseFinished(
                    new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled: no store in this stand-in."), null);
        }
    }

    /**
     * True only for the request code of the purchase flow this helper started (that result is
     * then taken as handled); false for any other result, which the activity handles itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mDisposed || mPurchaseRequestCode == -1 || requestCode != mPurchaseRequestCode) {
            return false;
        }
        logDebug("activity result for the purchase flow, code " + resultCode);
        return true;
    }

    /** Operations end before they return, so there is never one to end here. */
    public void flagEndAsync() {
    }

    public void dispose() {
        mSetupDone = false;
        mDisposed = true;
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(LOG_TAG, msg);
        }
    }
}
