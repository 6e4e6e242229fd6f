/*
 * Hosts a MoPub medium-rectangle ad. The constructor checks that the application implements
 * AdvertisingIdentifiers, inflates the ad layout, sets the unit id, adds the layout to fill this
 * view and starts loading at once.
 */
package com.velvolia.core.Advertising;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.mopub.mobileads.MoPubView;
import com.velvolia.core.Interfaces.AdvertisingIdentifiers;
import com.velvolia.svenadvertizing.R;

public class AdvertMRect extends Advert_BaseClass {
	private final String LOG_TAG = AdvertMRect.class.getName();
	
	private MoPubView mAdView;

	public AdvertMRect(Context context, AttributeSet attrs) {
		super(context, attrs);
		//Constructor.
		if(!(context.getApplicationContext() instanceof AdvertisingIdentifiers))
			throw new UnsupportedOperationException("Application class must implement AdvertisingIndentifiers interface");

		AdvertisingIdentifiers adID = (AdvertisingIdentifiers)context.getApplicationContext();
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout myView = (LinearLayout)inflater.inflate(R.layout.ad_mrect_mopub, null);

		mAdView = (MoPubView)myView.findViewById(R.id.adview);
		mAdView.setAdUnitId("YOUR_MOPUB_MRECT_AD_UNIT_ID");
		addView(myView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mAdView.loadAd();  
	}

	@Override
	public void onResume() {
		return;
	}

	@Override
	public void onPause() {
		return;
	}
	
	@Override
	public void onDestroy() {
		// After the first call mAdView is null, so repeated onDestroy calls do nothing.
		if (mAdView != null) {
			mAdView.destroy();
			mAdView = null;
		}
	}
	
	/**
	 * onStart and onStop are not part of the base class contract and do nothing; onResume and
	 * onPause are likewise empty.
	 */
	public void onStart() {
		return;
    }
    
	public void onStop() {
		return;
    }
}
