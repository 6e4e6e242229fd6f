/*
 * Extends ViewPager so that a failure while drawing does not stop the app.
 */
package com.velvolia.core.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;

public class GuardedViewPager extends ViewPager {

	private static final String LOG_TAG = GuardedViewPager.class.getName();
	
	public GuardedViewPager(Context context)
	{
		super(context);
	}
	
	public GuardedViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		// A NullPointerException thrown during drawing is logged and dropped, so that frame is
		// left undrawn and the exception does not reach the caller.
		try
		{
			super.draw(canvas);
		}
		catch (NullPointerException e)
		{
			Log.e(LOG_TAG, "draw barfed");
		}
		
	}

	/**
	 * Only hands on to ViewPager's layout.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    super.onLayout(changed, l, t, r, b);
	}
}
