/*
 * Declares one callback that receives an int page id when a pager's page changes.
 */
package com.rensario.wordhero.Activities.Listeners;

public interface PagerAdapterPageChanged
{
	public void onPagerAdapterPageChanged(int pageid);
}
