// Stand-in for the Play billing helper's purchase record (part of the IabHelper stand-in).
package com.velvolia.core.billing.google.util;

public class Purchase {
    private final String mItemType;
    private final String mSku;
    private final String mDeveloperPayload;

    public Purchase(String itemType, String sku, String developerPayload) {
        mItemType = itemType;
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "Purchase(" + mItemType + "): " + mSku;
    }
}
