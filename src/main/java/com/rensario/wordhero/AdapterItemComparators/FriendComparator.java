/*
 * Orders friend items alphabetically by name without regard to case, by lowercasing both names
 * before the ordinary string comparison.
 */
package com.rensario.wordhero.AdapterItemComparators;

import com.rensario.wordhero.AdapterItems.FriendItem;

import java.util.Comparator;

public class FriendComparator implements Comparator<FriendItem>
{
	@Override
	public int compare(FriendItem o1, FriendItem o2)
	{
		String s1 = o1.getName().toLowerCase();
		String s2 = o2.getName().toLowerCase();
		return s1.compareTo(s2);
	}
}
