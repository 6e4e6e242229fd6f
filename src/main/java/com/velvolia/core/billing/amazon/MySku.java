package com.velvolia.core.billing.amazon;

/**
 * The in-app items sold through the Amazon Appstore.
 */
public enum MySku {

	// The monthly subscription that removes the adverts (parent SKU of the subscription).
	MY_MAGAZINE_SUBS("sku_wordhero_monthly");

	private final String sku;

	MySku(final String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return this.sku;
	}

	/**
	 * The MySku with the given SKU string, or null when it is not one of ours.
	 */
	public static MySku fromSku(final String sku) {
		for (final MySku mySku : values()) {
			if (mySku.getSku().equals(sku)) {
				return mySku;
			}
		}
		return null;
	}
}
