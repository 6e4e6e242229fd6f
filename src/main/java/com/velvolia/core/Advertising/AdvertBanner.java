/*
 * Hosts a MoPub banner inside a LinearLayout, governed by the application's AdvertisingIdentifiers
 * switch. The constructor does one of three things: it draws a placeholder in the layout editor,
 * hides itself when advertising is off, or inflates the ad layout and starts loading. While
 * advertising is off, onLayout later shrinks the view to one pixel, and onDestroy releases the ad
 * view.
 */
package com.velvolia.core.Advertising;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mopub.mobileads.MoPubView;
import com.velvolia.core.Interfaces.AdvertisingIdentifiers;
import com.velvolia.svenadvertizing.R;

public class AdvertBanner extends Advert_BaseClass {
	private static String LOG_TAG = AdvertBanner.class.getName();

	private MoPubView mAdView;
	private Context mContext;

	public AdvertBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		//Constructor.
		if(!(context.getApplicationContext() instanceof AdvertisingIdentifiers))
			throw new UnsupportedOperationException("Application class must implement AdvertisingIndentifiers interface");

		// The application context, not the passed context, must implement AdvertisingIdentifiers;
		// otherwise construction fails with UnsupportedOperationException before any child is
		// added.
		AdvertisingIdentifiers adID = (AdvertisingIdentifiers)context.getApplicationContext();
		
		if(this.isInEditMode()) {
			//Dummy code to make the design tool show something useful.
			LinearLayout placeholderView = new LinearLayout(context);
			int	color = 0xff880000;
			placeholderView.setBackgroundColor(color);
			// In edit mode only, a fixed 70-pixel-wide, full-height coloured block is added so the
			// layout preview shows where the banner sits.
			addView(placeholderView, new LinearLayout.LayoutParams(70, LayoutParams.MATCH_PARENT));
		}else{
			if(!adID.getShowAdvertising()) {
				//The advertising should be turned off.
				this.setVisibility(View.GONE);
				int	color = 0xffff0000;
				this.setBackgroundColor(color);
				// Returning here leaves mAdView null, which is why onDestroy checks it before
				// destroying.
				return;
			}
			

			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout myView = (LinearLayout)inflater.inflate(R.layout.ad_banner_mopub, null);

			mAdView = (MoPubView)myView.findViewById(R.id.adview);
			mAdView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
			addView(myView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			mAdView.loadAd();  
		}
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
		if (mAdView != null) {
			mAdView.destroy();
			mAdView = null;
		}
		
		//Remove our reference to the context object to prevent leaks.
		mContext = null;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    super.onLayout(changed, l, t, r, b);
	    
	    AdvertisingIdentifiers adID = (AdvertisingIdentifiers)mContext.getApplicationContext();
		if(!adID.getShowAdvertising()) {
			//The advertising should be turned off, shrink the view to a single pixel.
			ViewGroup.LayoutParams lay = getLayoutParams();
			
			// setLayoutParams requests another layout pass, so without this check every pass would
			// reset the params and trigger the next one.
			if(lay.height == 1) {
				return;
			}
			
			lay.height = 1;
			lay.width = 1;
			setLayoutParams(lay);
			
			invalidate();
	    }
	}
}
