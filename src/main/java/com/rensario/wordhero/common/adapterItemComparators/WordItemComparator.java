/*
 * Orders word items by descending score, with equal scores ordered alphabetically by word.
 */
package com.rensario.wordhero.common.adapterItemComparators;

import com.rensario.wordhero.common.adapterItems.WordItem;

import java.util.Comparator;

public class WordItemComparator implements Comparator<WordItem> {

	@Override
	public int compare(WordItem lhs, WordItem rhs) {

		int lhs_score = lhs.getScore();
		int rhs_score = rhs.getScore();

		// On a tie, String.compareTo decides, so "cat" comes before "dog". Otherwise rhs minus lhs
		// puts a score of 7 ahead of 3.
		if (lhs_score == rhs_score)
			return lhs.getWord().compareTo(rhs.getWord());
		else
			return rhs_score - lhs_score;
	}

}
