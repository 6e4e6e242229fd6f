package com.velvolia.core.Activities.BaseClasses;

import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velvolia.core.BasicSoundManager.SoundManagerBaseClass;
import com.velvolia.core.Singletons.FontCache;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.svencore.R;

/**
 * Base for activities with a custom action bar title view. Subclasses supply its background, font,
 * stroke colour, up icon and log tag.
 */
public abstract class Activity_BaseClass extends AppCompatActivity{
	private View.OnClickListener 	homeClickListener;
	private final String 			LOG_TAG = Activity_BaseClass.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		Window window = getWindow();
		// Asks for a 32-bit window surface, with 8 bits for each colour channel and for alpha.
		window.setFormat(PixelFormat.RGBA_8888);
		return;
	}

	@Override
	protected void onPause() {
		/*
		 * When pausing the activity we set the actionbar to do nothing on touch.  we then change it when resuming.
		 */
		setActionBarClickListener(null);
		homeClickListener = null;
		super.onPause();
	}

	//Sets up the listening.
	@Override
	protected void onResume() {
		super.onResume();
		// A fresh listener is set on each resume and cleared on pause, so a paused activity
		// ignores taps on the action bar title.
		homeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		setActionBarClickListener(homeClickListener);
	}

	@Override
	public void onBackPressed() {
		// Every back navigation plays the click sound first, including taps on the custom action
		// bar view.
		SoundManagerBaseClass.play_GenericClick();
		super.onBackPressed();
	}
	
	protected abstract LayerDrawable getBackgroundForActionBar();
	protected abstract String getActionbarFontName();
    protected abstract int getActionBarStrokeColor();
	protected abstract int getUpIconDrawableResource();
	protected abstract String getLOGTAG();

	/**
	 * Does nothing if there is no action bar, or if setActionbar has not yet installed a custom
	 * view.
	 */
	private void setActionBarClickListener (View.OnClickListener acl) {
		ActionBar ab = getSupportActionBar();
		if(ab == null) return;

		View v = ab.getCustomView();
		if(v == null) return;

		v.setOnClickListener(acl);
	}

	//Sets the up icon for the actionBar, this can be changed.
	//The subClass should implement the abstract getUpIconDrawableResource() to return back the resource Id of the image to use.
	protected void setActionbar(boolean upIndicator) {
        //Sets up the action bar to look and behave as intended.
        ActionBar ab = getSupportActionBar();
        if(ab==null) {
			//No action bar.
			return;
		}

        if(upIndicator) {
	        //Setting the icon in code lets us colour it.
	        ab.setDisplayShowHomeEnabled(true);
	        Drawable upIcon = getResources().getDrawable(getUpIconDrawableResource());
            // mutate() gives the icon its own drawable state. Without it the colour filter would
            // tint every other use of this resource.
            upIcon.mutate().setColorFilter(getActionBarStrokeColor(), PorterDuff.Mode.SRC_IN);
			ab.setIcon(upIcon);
        }
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        // Inflating with the action bar's themed context gives the title view the action bar
        // theme, not the activity theme.
        LayoutInflater inflator = (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.actionbar_custom_view, null);
        TextView tv = ((TextView)v.findViewById(R.id.titleTextView));
		tv.setTypeface(FontCache.get(getActionbarFontName(), getApplicationContext()));

        // onResume attaches its listener only to a custom view already set here, so call this
        // before onResume, for example from onCreate.
        ab.setCustomView(v);
        //Setting the action bar background
        getSupportActionBar().setBackgroundDrawable(getBackgroundForActionBar());
	}

	/**
	 * The string resource's text is used as the preferences key. Tips are on by default: a key
	 * with no stored value gives true.
	 */
	protected boolean isTipEnabled(int popup_tip_string_Id) {
		String prefsKey = getString(popup_tip_string_Id);
		return PrefsCacheManager.getInstance().getBoolean(prefsKey, true);
	}
}
