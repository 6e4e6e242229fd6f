package com.velvolia.core.Views;

/**
 * Implemented by a list adapter (a BaseAdapter) that splits its rows into sections, so
 * CustomFastScrollView can jump section by section and show the section's name while dragging.
 */
public interface SectionAdapter {

	/**
	 * The sections in order; toString() of each is shown in the overlay.
	 */
	public Object[] getSections();

	/**
	 * The adapter position of the first row of the given section.
	 */
	public int getPositionForSection(int section);
}
