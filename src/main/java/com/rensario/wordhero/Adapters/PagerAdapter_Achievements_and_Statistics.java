/*
 * Supplies a one-page ViewPager whose only page is a statistics view, with the icon and title that
 * an icon-style page indicator shows for it. instantiateItem builds the page, adds it to the
 * container and returns the view itself as the page key, which is why isViewFromObject compares by
 * identity; destroyItem removes it again. destroy drops the stored context, so no page should be
 * built afterwards.
 */
package com.rensario.wordhero.Adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensario.wordhero.R;
import com.rensario.wordhero.common.ui.statisticsView;
import com.viewpagerindicator.IconPagerAdapter;

public class PagerAdapter_Achievements_and_Statistics extends PagerAdapter implements IconPagerAdapter
{
	private Context mContext;
	private LayoutInflater inflater;
	
	//==========================================================
	public PagerAdapter_Achievements_and_Statistics(Context context)
	{
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	//==========================================================
	public void destroy()
	{
		mContext  = null;
	}

	//---------------------------------------------------------------
	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
		return view == object;
	}

	//---------------------------------------------------------------
	@Override
	public float getPageWidth(int position) 
	{
		return 1f;
	}

	//---------------------------------------------------------------
	@Override
	public int getCount() 
	{
		// instantiateItem and getIconResId handle only position 0, which matches this count of
		// one.
		return 1;
	}

	//---------------------------------------------------------------
	@Override
	public Object instantiateItem(ViewGroup container, int position) 
	{
		View v = null;

		switch(position)
		{
			case 0:
				v = new statisticsView(mContext, null);
				break;
		}

		container.addView(v);
		return v;
	}

	//---------------------------------------------------------------
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) 
	{
		if(container != null)
			container.removeView((View) object);
	}

	//---------------------------------------------------------------
	@Override
	public int getIconResId(int index) 
	{
		switch(index)
		{
			case 0: return R.drawable.icon_mini_stats;
			// Positions without an icon get 0 as the resource id.
			default: return 0;
		}
	}

	//---------------------------------------------------------------
	@Override
	public CharSequence getPageTitle(int position) 
	{
		// Every position gets the same title.
		return "STATISTICS";
	}
}
