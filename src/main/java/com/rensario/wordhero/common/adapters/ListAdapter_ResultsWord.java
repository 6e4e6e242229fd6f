/*
 * Shows word items as rows of word and score, leaving out items whose hidden flag is set. getCount
 * and getItem both walk the backing list and skip hidden entries, so a visible position maps to a
 * list index. Changing an item's hidden flag then calling notifyDataSetChanged shows or hides rows
 * without rebuilding the list.
 */
package com.rensario.wordhero.common.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensario.wordhero.common.R;
import com.rensario.wordhero.common.adapterItems.WordItem;

import java.util.ArrayList;

public class ListAdapter_ResultsWord extends ArrayAdapter<WordItem> {

	/**
	 * This is the same list passed to super, so flag changes on its items are seen on the next
	 * count.
	 */
	private ArrayList<WordItem> items;
	private int resourceId;

	public ListAdapter_ResultsWord(Context context, int resourceId, ArrayList<WordItem> arrayList) {
		super(context, resourceId, arrayList);
		this.items = arrayList;
		this.resourceId = resourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout wordItemView;
		TextView word;
		TextView score;

		// A new row keeps its two TextViews in a chain of tags, row to word and word to score. A
		// recycled row gets them back from those tags instead of searching the layout again.
		if (convertView == null) {
			// Creating a new view
			wordItemView = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);

			// Inflate the view
			li.inflate(resourceId, wordItemView, true);

			word = (TextView) wordItemView.findViewById(R.id.word);
			score = (TextView) wordItemView.findViewById(R.id.score);

			// Caching the views
			word.setTag(score);
			wordItemView.setTag(word);
		} else {
			wordItemView = (LinearLayout) convertView;
			word = (TextView) wordItemView.getTag();
			score = (TextView) word.getTag();
		}

		WordItem objectItem = this.getItem(position);
		if (objectItem != null) {

			int textColor = objectItem.getColor();

			word.setText(objectItem.getWord());
			word.setTextColor(textColor);

			score.setText(objectItem.getScore().toString());
			score.setTextColor(textColor);


			// A recycled row may still have another item's background, so 0 resets it to
			// transparent.
			int background_color = objectItem.getBackground();
			if (background_color != 0)
				wordItemView.setBackgroundColor(background_color);
			else
				wordItemView.setBackgroundColor(Color.TRANSPARENT);
		}

		return wordItemView;
	}

	@Override
	public int getCount() {

		int count = 0;

		for (int ii = 0; ii < items.size(); ii++) {

			// Count only non-hidden items
			if (items.get(ii).isHidden() == false)
				count++;
		}

		return count;
	}

	@Override
	public WordItem getItem(int position) {

		int list_count = 0;
		int index;

		// The loop counts only visible items until the count equals position. For [A visible, B
		// hidden, C visible] and position 1, A raises the count to 1, B is skipped and C breaks at
		// index 2.
		for (index = 0; index < items.size(); index++) {
			WordItem word_item = items.get(index);

			if (word_item.isHidden() == false) {
				if (list_count == position)
					break;
				else
					list_count++;
			}
		}

		// If no visible item matches, the loop stops at items.size() and this step falls back to
		// the last element.
		if (index == items.size())
			index--;

		WordItem word_item = items.get(index);
		return word_item;
	}

}
