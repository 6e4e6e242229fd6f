package com.rensario.wordhero.views.SwipeyTabs;

import android.view.View;

/**
 * Supplies the tabs to SwipeyTabs, whose position arrays are sized from getCount in setAdapter.
 * The count must not change until setAdapter is called again.
 */
public interface SwipeyTabsAdapter {

	/**
	 * Returns the number of tabs in the SwipeyTabs.
	 */
	public abstract int getCount();

	/**
	 * Get the tab view at the given position.
	 * 
	 * @param root
	 *            The parent view that will hold the returned view.
	 */
	public abstract View getTab(int position, SwipeyTabs root);

	/**
	 * This method is called when the selected indicator has been scrolled to a
	 * new position.
	 * 
	 * @param position
	 *            Position index the selected indicator is now scrolled to (0 -
	 *            n)
	 */
	public abstract void onPageSelected(int position);

}
