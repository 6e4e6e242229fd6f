package com.welvoria.ui.model;

/**
 * A row of a UITableView. A row that is not clickable ignores touches.
 */
public interface IListItem {

	public boolean isClickable();

	public void setClickable(boolean clickable);
}
