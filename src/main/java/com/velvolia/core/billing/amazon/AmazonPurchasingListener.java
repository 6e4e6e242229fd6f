package com.velvolia.core.billing.amazon;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Receives the Amazon Appstore SDK's responses (user, product data, purchase updates, purchase)
 * and hands what they say about the subscription to the AmazonIapManager.
 */
public class AmazonPurchasingListener implements PurchasingListener {

	private static final String LOG_TAG = AmazonPurchasingListener.class.getName();

	private final AmazonIapManager iapManager;

	public AmazonPurchasingListener(final AmazonIapManager iapManager) {
		this.iapManager = iapManager;
	}

	/**
	 * The answer to PurchasingService.getUserData(): who the Amazon user is.
	 */
	@Override
	public void onUserDataResponse(final UserDataResponse response) {
		Log.d(LOG_TAG, "onUserDataResponse: " + response.getRequestStatus());

		switch (response.getRequestStatus()) {
			case SUCCESSFUL:
				iapManager.setAmazonUser(response.getUserData().getUserId());
				break;
			case FAILED:
			case NOT_SUPPORTED:
				iapManager.setAmazonUser(null);
				break;
		}
	}

	/**
	 * The answer to PurchasingService.getProductData(skus): which of our items can be bought.
	 */
	@Override
	public void onProductDataResponse(final ProductDataResponse response) {
		Log.d(LOG_TAG, "onProductDataResponse: " + response.getRequestStatus());

		switch (response.getRequestStatus()) {
			case SUCCESSFUL:
				final Map<String, ?> products = response.getProductData();
				final Set<String> unavailable = response.getUnavailableSkus();
				final String sku = MySku.MY_MAGAZINE_SUBS.getSku();
				final boolean available = products != null && products.containsKey(sku)
						&& (unavailable == null || !unavailable.contains(sku));
				iapManager.setSubscriptionAvailable(available);
				break;
			case FAILED:
			case NOT_SUPPORTED:
				iapManager.setSubscriptionAvailable(false);
				break;
		}
	}

	/**
	 * The answer to PurchasingService.getPurchaseUpdates(reset): the user's receipts, possibly in
	 * several pages.
	 */
	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
		Log.d(LOG_TAG, "onPurchaseUpdatesResponse: " + response.getRequestStatus());

		switch (response.getRequestStatus()) {
			case SUCCESSFUL:
				final UserData userData = response.getUserData();
				if (userData != null) {
					iapManager.setAmazonUser(userData.getUserId());
				}
				iapManager.handleReceipts(response.getReceipts());
				if (response.hasMore()) {
					iapManager.requestMorePurchaseUpdates();
				}
				break;
			case FAILED:
			case NOT_SUPPORTED:
				// Nothing is known, so the current state is kept.
				break;
		}
	}

	/**
	 * The answer to PurchasingService.purchase(sku).
	 */
	@Override
	public void onPurchaseResponse(final PurchaseResponse response) {
		Log.d(LOG_TAG, "onPurchaseResponse: " + response.getRequestStatus());

		switch (response.getRequestStatus()) {
			case SUCCESSFUL:
				final UserData userData = response.getUserData();
				if (userData != null) {
					iapManager.setAmazonUser(userData.getUserId());
				}
				iapManager.handleReceipts(Collections.singletonList(response.getReceipt()));
				break;
			case ALREADY_PURCHASED:
				iapManager.handleAlreadySubscribed();
				break;
			case INVALID_SKU:
				iapManager.setSubscriptionAvailable(false);
				break;
			case FAILED:
			case NOT_SUPPORTED:
				// Cancelled by the user or failed: nothing changes.
				break;
		}
	}
}
