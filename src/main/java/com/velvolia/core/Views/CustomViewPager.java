/*
 * Lets this pager hold another ViewPager, leaving horizontal drags over the inner pager to it.
 */
package com.velvolia.core.Views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that will fix the bug that occurs when nesting two viewpagers.
 */
public class CustomViewPager extends GuardedViewPager {

	private static final String LOG_TAG = CustomViewPager.class.getName();

	public CustomViewPager(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) 
	{
		// Returning true reports that the child can scroll, so this pager does not take the drag;
		// nested CustomViewPagers fall back to the default check.
		if (v instanceof ViewPager && !(v instanceof CustomViewPager))
		{
			return true;
		}
		else
		{
			return super.canScroll(v, checkV, dx, x, y);
		}
	}
}
