/*
 * Base for ad views: it reads the custom activity attribute from the layout XML into a field and
 * declares lifecycle hooks that each subclass implements.
 */
package com.velvolia.core.Advertising;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.velvolia.svenadvertizing.R;

public abstract class Advert_BaseClass extends LinearLayout{
	protected String which_activity_is_the_advert_in;

	public Advert_BaseClass(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AdvertBaseClass, 0, 0);
		which_activity_is_the_advert_in = a.getString(R.styleable.AdvertBaseClass_activity);
		// The TypedArray must be recycled once the string has been read.
		a.recycle();
	}
	
	public abstract void onResume();
	public abstract void onPause();
	public abstract void onDestroy();
}
