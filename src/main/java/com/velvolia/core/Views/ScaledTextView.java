/*
 * Scales a TextView's text size by a percentage stored in the preference cache, once, when the
 * view is built.
 */
package com.velvolia.core.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.velvolia.core.Singletons.PrefsCacheManager;

public class ScaledTextView extends TextView 
{
	public ScaledTextView(Context context) 
	{
		super(context);
		setScaledTextSize();
	}
	
	public ScaledTextView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		setScaledTextSize();
	}
	
	public ScaledTextView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		setScaledTextSize();
	}
	
	private void setScaledTextSize()
	{
		// The preference is not read in the layout editor.
		if (!this.isInEditMode())
		{
			// The stored string is a percentage with a default of "100"; for example "150" gives
			// 1.5 and turns 20px into 30px. A non-numeric value makes parseFloat throw. Later
			// setTextSize calls are not scaled.
			float percent = (Float.parseFloat(PrefsCacheManager.getInstance().getString("text_scale_percentage", "100")) / 100);
			setTextSize(TypedValue.COMPLEX_UNIT_PX,  this.getTextSize() * percent);
		}
	}
}
