package com.rensario.wordhero.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensario.wordhero.common.R;
import com.rensario.wordhero.common.adapterItems.WordItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter that manages the items in the words list.
 * This is set up to hide or reveal the items in the list without having to
 * recalculate and redisplay every item in the list.
 */
public class WordListAdapter extends ArrayAdapter<WordItem> {

	private List<WordItem> items;
	private int resourceId;

	/**
	 * Keeps the caller's list, which is also the list the base adapter holds. Changes to it show
	 * after notifyDataSetChanged.
	 */
	public WordListAdapter(Context context, int resourceId, List<WordItem> arrayList) {
		super(context, resourceId, arrayList);
		this.items = arrayList;
		this.resourceId = resourceId;
	}

	/**
	 * Passing the adapter's own list empties it, since it is cleared before the copy.
	 */
	public void updateContents(ArrayList<WordItem> list) {
		// Clear the list and add the new items
		items.clear();
		items.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout wordItemView;
		TextView word;
		TextView score;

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

		// Map the visible position past hidden items
		WordItem objectItem = this.getItem(position);
		// No background is set here, so rows keep the layout's background.
		if (objectItem != null) {

			int textColor = objectItem.getColor();

			word.setText(objectItem.getWord());
			word.setTextColor(textColor);

			score.setText(objectItem.getScore().toString());
			score.setTextColor(textColor);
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

		// Skips hidden items. For example, with index 0 hidden, position 0 maps to index 1.
		for (index = 0; index < items.size(); index++) {
			WordItem word_item = items.get(index);

			if (word_item.isHidden() == false) {
				if (list_count == position)
					break;
				else
					list_count++;
			}
		}

		// Position must be below getCount(). There is no fallback to the last item here.
		return items.get(index);
	}

}
