package com.velvolia.core.billing.amazon;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.velvolia.core.Singletons.BillingCache;

import java.util.List;

/**
 * Keeps the Amazon subscription state for the current Amazon user and passes it on to
 * BillingCache (subscriptionsSuported, subscribed). AmazonPurchasingListener feeds it the SDK's
 * responses.
 *
 * The manager only sends new requests to the SDK (the next page of purchase updates) while it is
 * active, that is between activate() and deactivate() (the activity's onResume and onPause).
 */
public class AmazonIapManager {

	private static final String LOG_TAG = AmazonIapManager.class.getName();

	private final Activity mActivity;
	private boolean active = false;

	private String amazonUserId = null;

	public AmazonIapManager(final Activity activity) {
		mActivity = activity;
	}

	public void activate() {
		active = true;
	}

	public void deactivate() {
		active = false;
	}

	/**
	 * The Amazon user the next responses belong to. When the user changes, the subscription
	 * state of the previous user no longer applies. A null id means no user could be found.
	 */
	void setAmazonUser(final String userId) {
		final boolean changed = (amazonUserId != null) && !amazonUserId.equals(userId);
		amazonUserId = userId;

		if (changed || userId == null) {
			Log.i(LOG_TAG, "Amazon user changed, subscription state cleared");
			setSubscribed(false);
		}
	}

	/**
	 * Whether the subscription can be bought from the Amazon Appstore in this marketplace.
	 */
	void setSubscriptionAvailable(final boolean available) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BillingCache.getInstance().subscriptionsSuported = available;
			}
		});
	}

	/**
	 * Applies the receipts of a purchase or of a page of purchase updates. A receipt of our
	 * subscription that is not cancelled makes the user subscribed (and is reported as fulfilled
	 * to Amazon); a cancelled one ends the subscription, unless the same batch holds a current one.
	 */
	void handleReceipts(final List<Receipt> receipts) {
		if (receipts == null) return;

		boolean sawActive = false;
		boolean sawCancelled = false;

		for (final Receipt receipt : receipts) {
			if (receipt == null) continue;
			if (MySku.fromSku(receipt.getSku()) != MySku.MY_MAGAZINE_SUBS
					|| receipt.getProductType() != ProductType.SUBSCRIPTION) {
				Log.w(LOG_TAG, "Ignoring receipt for unknown item: " + receipt.getSku());
				continue;
			}

			if (receipt.isCanceled()) {
				sawCancelled = true;
			} else {
				sawActive = true;
				PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
			}
		}

		if (sawActive) {
			setSubscribed(true);
		} else if (sawCancelled) {
			setSubscribed(false);
		}
	}

	/**
	 * The user already owns the subscription (a purchase answered ALREADY_PURCHASED).
	 */
	void handleAlreadySubscribed() {
		setSubscribed(true);
	}

	/**
	 * Asks for the next page of purchase updates, only while active.
	 */
	void requestMorePurchaseUpdates() {
		if (active) {
			PurchasingService.getPurchaseUpdates(false);
		}
	}

	/* Private */

	private void setSubscribed(final boolean subscribed) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BillingCache.getInstance().subscribed = subscribed;
			}
		});
	}

	/**
	 * BillingCache is read on the UI thread, so it is written there too.
	 */
	private void runOnUiThread(final Runnable r) {
		if (mActivity != null) {
			mActivity.runOnUiThread(r);
		} else {
			r.run();
		}
	}
}
