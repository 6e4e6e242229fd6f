/*
 * Supplies a two-page ViewPager with swipeable tabs: page 0 is a friends view and page 1 a
 * tagline-ban view, each with a themed icon tab. instantiateItem keeps a reference to each page it
 * builds, and the launch and pull methods forward to those references, doing nothing while a page
 * is unbuilt. setViewPager must be given a pager that already holds an adapter before tab clicks
 * can switch pages, and page changes refresh the shown list only once a pager is set. destroy
 * tears down both pages and drops the context.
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
import android.widget.LinearLayout;

import com.rensario.wordhero.Activities.Listeners.PagerAdapterPageChanged;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.rensario.wordhero.views.FriendsView;
import com.rensario.wordhero.views.SwipeyTabs.SwipeyTabView;
import com.rensario.wordhero.views.SwipeyTabs.SwipeyTabs;
import com.rensario.wordhero.views.SwipeyTabs.SwipeyTabsAdapter;
import com.rensario.wordhero.views.TaglineBansView;

//================================
public class PagerAdapter_Friends_and_TagBans extends PagerAdapter implements SwipeyTabsAdapter
{
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Told of every page change, whether or not a pager is set.
	 */
	private PagerAdapterPageChanged callback;
	/**
	 * Stays null until setViewPager is called; tab clicks and page-change refreshes depend on it.
	 */
	private ViewPager mViewPager;
	private FriendsView friendsView;
	private TaglineBansView taglinesView;

	public PagerAdapter_Friends_and_TagBans(Context context, PagerAdapterPageChanged pagerAdapterCallback)
	{
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		callback = pagerAdapterCallback;
	}

	public void destroy()
	{
		mContext = null;
		
		if(friendsView != null)
			friendsView.destroy();
		
		if(taglinesView != null)
			taglinesView.destroy();
	}
	
	//---------------------------------------------------------------
	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
		return view == object;
	}
	
	//---------------------------------------------------------------
	public void setViewPager(ViewPager viewPager)
	{
		// Passing the same pager again returns at once, before the adapter check.
		if(mViewPager == viewPager)
			return;

		// The pager must already hold an adapter; otherwise this throws and the stored pager is
		// left unchanged.
		if(viewPager.getAdapter() == null)
			throw new IllegalStateException("ViewPager does not have adapter instance.");

		mViewPager = viewPager;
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
		return 2;
	}

	//---------------------------------------------------------------
	@Override
	public void onPageSelected(int pageIndex)
	{
		if(mViewPager != null)
		{
			// Page 0 refreshes the friends list and page 1 the tagline-ban list, and each pull is
			// skipped if that page has not been built yet.
			switch(pageIndex)
			{
				case 0:
					pullFriendsList();
					break;
					
				case 1:
					pullTaglineBanList();
					break;
			}
		}
		
		callback.onPagerAdapterPageChanged(pageIndex);
	}
	
	//---------------------------------------------------------------
	@Override
	public Object instantiateItem(ViewGroup container, int position) 
	{
		LinearLayout v = null;

		switch(position)
		{
			case 0: 
				// The new view replaces any earlier reference, so forwarded calls reach the most
				// recently built page.
				friendsView = new FriendsView(mContext, null);
				v = friendsView;
				break;
				
			case 1: 
				taglinesView = new TaglineBansView(mContext, null);
				v = taglinesView;
				break;
		}

		container.addView(v);
		return v;
	}

	//---------------------------------------------------------------
	@Override
	public SwipeyTabView getTab(final int position, SwipeyTabs tabs)
	{
		SwipeyTabView tab = new SwipeyTabView(mContext);
		Drawable drawable;
		Drawable currentDrawable;
		
		ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();
		// Both filters come from the current theme: one tints the icon when its tab is not
		// current, the other when it is.
		PorterDuffColorFilter basicColor = new PorterDuffColorFilter(theme.getSwipeyTabsNonCurrentText(), PorterDuff.Mode.MULTIPLY);
		PorterDuffColorFilter currentColor = new PorterDuffColorFilter(theme.getSwipeyTabsCurrentText(), PorterDuff.Mode.MULTIPLY);

		switch(position)
		{
			case 0: 
				drawable = mContext.getResources().getDrawable(R.drawable.icon_mini_friendslist);  
				currentDrawable = mContext.getResources().getDrawable(R.drawable.icon_mini_friendslist);  
				// mutate gives each drawable its own state, so its tint does not carry over to
				// other drawables loaded from the same resource. Two instances are loaded because
				// the current and non-current states show different tints.
				drawable.mutate().setColorFilter(basicColor);
				currentDrawable.mutate().setColorFilter(currentColor);	
				tab.setImageDrawableNonCurrent(drawable);
				tab.setImageDrawableCurrent(currentDrawable);	
				tab.setText("FRENEMIES");
				break;
			case 1: 
				drawable = mContext.getResources().getDrawable(R.drawable.icon_mini_tagline_bans);  
				currentDrawable = mContext.getResources().getDrawable(R.drawable.icon_mini_tagline_bans);  
				drawable.mutate().setColorFilter(basicColor);
				currentDrawable.mutate().setColorFilter(currentColor);	
				tab.setImageDrawableNonCurrent(drawable);
				tab.setImageDrawableCurrent(currentDrawable);	
				tab.setText("TAGLINE BANS");
				break;
		}
		
		tab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Uses the pager stored by setViewPager; position is captured from the getTab
				// call.
				mViewPager.setCurrentItem(position);
			}
		});

		return tab;
	}


	//---------------------------------------------------------------
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) 
	{
		if(container != null)
			container.removeView((View) object);
	}

	//---------------------------------------------------------------
	public void launchAddFriendDialog()
	{
		if(friendsView != null)
			friendsView.launchAddFriendDialog();
	}

	//---------------------------------------------------------------
	public void launchRemoveFriendDialog(int position)
	{
		// Position 0 opens the friend removal dialog, and any other position opens the tagline-ban
		// removal dialog.
		if(position == 0)
		{
			if(friendsView != null)
				friendsView.launchRemoveFriendDialog();
		}
		else
		{
			if(taglinesView != null)
				taglinesView.launchRemoveDialog();
		}
	}

	//---------------------------------------------------------------
	public void pullFriendsList()
	{
		if(friendsView != null)
			friendsView.pullFriendsList();
	}

	//---------------------------------------------------------------
	public void pullTaglineBanList()
	{
		if(taglinesView != null)
			taglinesView.pullTaglineBanList();
	}
}
