// Stand-in for the MoPub SDK's banner view: loads no ad and stays empty.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * An empty view in the place where the ad would show. The app's AdvertBanner and AdvertMRect
 * inflate it from a layout, give it an ad unit id, call loadAd() once and destroy() at the end.
 */
public class MoPubView extends FrameLayout {
    private static final String LOG_TAG = "MoPubView";

    private String adUnitId;
    private boolean destroyed = false;

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Loads no ad: there is no ad network behind this stand-in, so the view stays empty.
     */
    public void loadAd() {
        if (destroyed) {
            Log.w(LOG_TAG, "loadAd() after destroy(), ignored");
            return;
        }
        Log.i(LOG_TAG, "loadAd(" + adUnitId + "): no ad network, nothing loaded");
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
