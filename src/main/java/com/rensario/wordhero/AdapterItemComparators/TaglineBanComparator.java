/*
 * Orders tagline-ban items by name using case-sensitive string comparison, so for ASCII names
 * uppercase letters sort before lowercase ones.
 */
package com.rensario.wordhero.AdapterItemComparators;

import com.rensario.wordhero.AdapterItems.TaglineBanItem;

import java.util.Comparator;

public class TaglineBanComparator implements Comparator<TaglineBanItem>
{
	@Override
	public int compare(TaglineBanItem o1, TaglineBanItem o2)
	{
		return o1.getName().compareTo(o2.getName());
	}
}
