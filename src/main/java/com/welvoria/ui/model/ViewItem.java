/*
 * Holds a given Android View as an IListItem, with a clickable flag that starts true until
 * setClickable changes it.
 */
package com.welvoria.ui.model;

import android.view.View;

public class ViewItem implements IListItem {
	
	private View mView;

	private boolean mClickable = true;
	
	public ViewItem(View view) {
		mView = view;
	}
	
	public View getView() {
		return mView;
	}
	
	public boolean isClickable() {
		return mClickable;
	}
	
	public void setClickable(boolean clickable) {
		mClickable = clickable;
	}
}
