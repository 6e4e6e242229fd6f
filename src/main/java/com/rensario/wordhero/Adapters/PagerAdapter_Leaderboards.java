/*
 * Supplies a six-page ViewPager of leaderboards with swipeable tabs: page 0 lists the last game's
 * results with tags, pages 1 to 4 the hour, day, week and month boards, and page 5 the monthly
 * totals. instantiateItem builds each page with server URLs read from the preference cache and a
 * symbol naming its task, then caches it by position in a map. Page changes look up that map to
 * tell the shown page it was selected, and onDestroy walks the map to tear every cached page down.
 * setViewPager must be given a pager that already holds this adapter before tab clicks can switch
 * pages.
 */
package com.rensario.wordhero.Adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensario.wordhero.Activities.Listeners.PagerAdapterPageChanged;
import com.rensario.wordhero.Leaderboards.Leaderboard_ListView_BaseClass;
import com.rensario.wordhero.Leaderboards.Leaderboard_ListView_Normal;
import com.rensario.wordhero.Leaderboards.Leaderboard_ListView_Totals;
import com.rensario.wordhero.Leaderboards.Leaderboard_ListView_WithTags;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.rensario.wordhero.views.SwipeyTabs.SwipeyTabView;
import com.rensario.wordhero.views.SwipeyTabs.SwipeyTabs;
import com.rensario.wordhero.views.SwipeyTabs.SwipeyTabsAdapter;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Symbols;

import java.util.ArrayList;
import java.util.HashMap;

//================================
public class PagerAdapter_Leaderboards extends PagerAdapter implements SwipeyTabsAdapter
{
	private final String LOG_TAG = PagerAdapter_Leaderboards.class.getName();

	/**
	 * Kept apart from the map so filter requests can reach page 0 directly; it is null until that
	 * page is built.
	 */
	private Leaderboard_ListView_WithTags taggedLeaderboard = null;
	/**
	 * Holds pages keyed by position. An entry outlives destroyItem and is replaced only when
	 * instantiateItem builds that position again or onDestroy clears the map.
	 */
	private HashMap<Integer, Leaderboard_ListView_BaseClass> mViewMap = new HashMap<Integer, Leaderboard_ListView_BaseClass>();

	private Context mContext;
	private LayoutInflater inflater;
	private ViewPager mViewPager;
	private PagerAdapterPageChanged callback;

	//==========================================================
	public PagerAdapter_Leaderboards(Context context, PagerAdapterPageChanged pagerAdapterCallback)
	{
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		callback = pagerAdapterCallback;
	}

	/**
	 * Calls onDestroy on every cached page, skipping null entries, then empties the map, so later
	 * instantiateItem calls start a fresh cache.
	 */
	public void onDestroy() 
	{
		//Go through the cached views and destroy them
		for(Integer key : mViewMap.keySet())
		{
			Leaderboard_ListView_BaseClass view = mViewMap.get(key);
			if(view != null) 
				view.onDestroy();
		}

		mViewMap.clear();
	}

	//---------------------------------------------------------------
	public void setViewPager(ViewPager viewPager)
	{
		// Passing the same pager again returns early, without the adapter check.
		if(mViewPager == viewPager)
			return;

		// Throws when the pager has no adapter yet, leaving any earlier pager in place.
		if(viewPager.getAdapter() == null)
			throw new IllegalStateException("ViewPager does not have adapter instance.");

		mViewPager = viewPager;
	}

	//---------------------------------------------------------------
	@Override
	public SwipeyTabView getTab(final int position, SwipeyTabs tabs)
	{
		SwipeyTabView tab = new SwipeyTabView(mContext);
		Drawable drawable;
		Drawable currentDrawable;

		ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();
		// Both tints come from the current theme: the basic one for a tab that is not current, the
		// other for the current tab.
		PorterDuffColorFilter basicColor = new PorterDuffColorFilter(theme.getSwipeyTabsNonCurrentText(), PorterDuff.Mode.MULTIPLY);
		PorterDuffColorFilter currentColor = new PorterDuffColorFilter(theme.getSwipeyTabsCurrentText(), PorterDuff.Mode.MULTIPLY);

		switch(position)
		{
			case 0: 
				drawable = mContext.getResources().getDrawable(R.drawable.icon_mini_leaderboard_last);  
				currentDrawable = mContext.getResources().getDrawable(R.drawable.icon_mini_leaderboard_last);  
				// mutate gives each drawable its own state, so its tint does not leak to other
				// drawables from the same resource. A separate copy is loaded for each tint.
				drawable.mutate().setColorFilter(basicColor);
				currentDrawable.mutate().setColorFilter(currentColor);	
				tab.setImageDrawableNonCurrent(drawable);
				tab.setImageDrawableCurrent(currentDrawable);	
				tab.setText("LAST GAME");
				break;
			case 1: 
				drawable = mContext.getResources().getDrawable(R.drawable.icon_mini_leaderboard_hour);  
				currentDrawable = mContext.getResources().getDrawable(R.drawable.icon_mini_leaderboard_hour);  
				drawable.mutate().setColorFilter(basicColor);
				currentDrawable.mutate().setColorFilter(currentColor);	
				tab.setImageDrawableNonCurrent(drawable);
				tab.setImageDrawableCurrent(currentDrawable);	
				tab.setText("LAST HOUR");
				break;
			case 2: 
				drawable = mContext.getResources().getDrawable(R.drawable.icon_mini_leaderboard_day);  
				currentDrawable = mContext.getResources().getDrawable(R.drawable.icon_mini_leaderboard_day);  
				drawable.mutate().setColorFilter(basicColor);
				currentDrawable.mutate().setColorFilter(currentColor);
				tab.setImageDrawableNonCurrent(drawable);
				tab.setImageDrawableCurrent(currentDrawable);	
				tab.setText("TODAY");
				break;
			case 3: 
				drawable = mContext.getResources().getDrawable(R.drawable.icon_mini_leaderboard_week);  
				currentDrawable = mContext.getResources().getDrawable(R.drawable.icon_mini_leaderboard_week);  
				drawable.mutate().setColorFilter(basicColor);
				currentDrawable.mutate().setColorFilter(currentColor);	
				tab.setImageDrawableNonCurrent(drawable);
				tab.setImageDrawableCurrent(currentDrawable);	
				tab.setText("THIS WEEK");
				break;
			case 4: 
				drawable = mContext.getResources().getDrawable(R.drawable.icon_mini_leaderboard_month);  
				currentDrawable = mContext.getResources().getDrawable(R.drawable.icon_mini_leaderboard_month);  
				drawable.mutate().setColorFilter(basicColor);
				currentDrawable.mutate().setColorFilter(currentColor);	
				tab.setImageDrawableNonCurrent(drawable);
				tab.setImageDrawableCurrent(currentDrawable);	
				tab.setText("THIS MONTH");
				break;
			case 5: 
				drawable = mContext.getResources().getDrawable(R.drawable.icon_mini_leaderboard_alltime);  
				currentDrawable = mContext.getResources().getDrawable(R.drawable.icon_mini_leaderboard_alltime);  
				drawable.mutate().setColorFilter(basicColor);
				currentDrawable.mutate().setColorFilter(currentColor);	
				tab.setImageDrawableNonCurrent(drawable);
				tab.setImageDrawableCurrent(currentDrawable);	
				tab.setText("MONTHLY TOTALS");
				break;
		}
		
		tab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Switches to this tab's page through the pager from setViewPager; position is
				// captured when the tab is made.
				mViewPager.setCurrentItem(position);
			}
		});
		
		return tab;
	}

	//---------------------------------------------------------------
	@Override
	public Object instantiateItem(ViewGroup container, int position) 
	{
		// Each URL list is read from the preference cache under a key taken from a string
		// resource, with null as the default when nothing is stored.
		PrefsCacheManager cache = PrefsCacheManager.getInstance();
		ArrayList<String> urls = null;
		Leaderboard_ListView_BaseClass v = null;

		switch(position)
		{
			case 0: 
				urls = cache.getStringArray(mContext.getString(R.string.URL_FROM_SERVER_GetResults), null);
				// Only page 0 uses the tagged list type, and it is also kept in taggedLeaderboard
				// so filter requests can be forwarded to it.
				taggedLeaderboard = new Leaderboard_ListView_WithTags(mContext);
				v = taggedLeaderboard;
				v.setServerURLs(urls);
				v.setReturnSymbolForTask(Symbols.GetResults);
				break;

			case 1:  
				urls = cache.getStringArray(mContext.getString(R.string.URL_FROM_SERVER_GetLeaderboardHour), null);
				v = new Leaderboard_ListView_Normal(mContext);
				v.setServerURLs(urls);
				v.setReturnSymbolForTask(Symbols.GetLeaderboardHour);
				break;

			case 2: 
				urls = cache.getStringArray(mContext.getString(R.string.URL_FROM_SERVER_GetLeaderboardDay), null);
				v = new Leaderboard_ListView_Normal(mContext);
				v.setServerURLs(urls);
				v.setReturnSymbolForTask(Symbols.GetLeaderboardDay);
				break;
			case 3: 
				urls = cache.getStringArray(mContext.getString(R.string.URL_FROM_SERVER_GetLeaderboardWeek), null);
				v = new Leaderboard_ListView_Normal(mContext); 
				v.setServerURLs(urls);
				v.setReturnSymbolForTask(Symbols.GetLeaderboardWeek);
				break;
			case 4: 
				urls = cache.getStringArray(mContext.getString(R.string.URL_FROM_SERVER_GetLeaderboardMonth), null);
				v = new Leaderboard_ListView_Normal(mContext);
				v.setServerURLs(urls);
				v.setReturnSymbolForTask(Symbols.GetLeaderboardMonth);
				break;
			case 5: 
				urls = cache.getStringArray(mContext.getString(R.string.URL_FROM_SERVER_GetLeaderboardAllTime), null);
				// Page 5 uses the totals list type; pages 1 to 4 share the normal type and differ
				// only in URL key and task symbol.
				v = new Leaderboard_ListView_Totals(mContext);
				v.setServerURLs(urls);
				v.setReturnSymbolForTask(Symbols.GetLeaderboardTotal);
				break;

		}

		// put replaces any page cached earlier for this position, so the map holds the latest one.
		mViewMap.put(position, v);
		container.addView(v);
		return v;
	}

	//---------------------------------------------------------------
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) 
	{
		// Removes the view only from the container; its map entry stays until rebuilt or cleared.
		if(container != null)
			container.removeView((View) object);
	}

	@Override
	//Called when a page is *selected*
	public void onPageSelected(int pageIndex)
	{
		if(mViewPager != null)
		{
			// The page is looked up by its page number (the pager's children are in creation
			// order), and onSelected runs only once that page has been built.
			Leaderboard_ListView_BaseClass page = mViewMap.get(pageIndex);
			if(page != null)
				page.onSelected();
		}
		
		// The callback hears every page change, even before a pager is set.
		callback.onPagerAdapterPageChanged(pageIndex);
	}

	public void notifyTaggedLeaderboardToFilter(int filterType)
	{
		// Does nothing until page 0 has been built.
		if(taggedLeaderboard == null)
			return;
		
		taggedLeaderboard.notifyLeaderboardToFilter(filterType);
	}

	@Override
	public int getCount() 
	{
		// Matches the six positions that getTab and instantiateItem handle.
		return 6;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
		// instantiateItem returns the page view itself as its key, so comparing by identity is
		// enough.
		return view == object;
	}

	@Override
	public float getPageWidth(int position) 
	{
		return 1f;
	}
}
