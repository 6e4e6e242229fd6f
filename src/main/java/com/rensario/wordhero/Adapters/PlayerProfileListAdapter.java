/*
 * Binds player profile items to list rows and tracks which rows are selected. getView inflates or
 * reuses a row, fills in the name and tagline unescaped plus the league and rating, and paints
 * selected rows green over a transparent default. setSelected, isSomethingSelected and
 * getSelectedName all read and write the selected flag stored on each item in the shared list, so
 * getView shows a change only once the list is redrawn.
 */
package com.rensario.wordhero.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gdata.util.common.base.Unescaper;
import com.rensario.wordhero.AdapterItems.PlayerProfileItem;
import com.rensario.wordhero.R;

import java.util.ArrayList;

public class PlayerProfileListAdapter extends ArrayAdapter<PlayerProfileItem> {

	/**
	 * This is the same list handed to the superclass, so the selection flags set here are the ones
	 * getView reads.
	 */
	protected ArrayList<PlayerProfileItem> items;
	
	public PlayerProfileListAdapter(Context context, int textViewResourceId, ArrayList<PlayerProfileItem> items) {
		super(context, textViewResourceId, items);
		this.items = items;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.player_profile_list_item, null);
		}
		PlayerProfileItem item = getItem(position);
		if (item != null) {
			LinearLayout row = (LinearLayout) v.findViewById(R.id.row);
			TextView username = (TextView) v.findViewById(R.id.username);
			TextView league = (TextView) v.findViewById(R.id.league);
			TextView tagline = (TextView) v.findViewById(R.id.tagline);
			TextView rating = (TextView) v.findViewById(R.id.rating);
			
			username.setText(Unescaper.Unescape(item.getName()));
			league.setText(item.getLeague());
			tagline.setText(Unescaper.Unescape(item.getTagline()));
			rating.setText(item.getRating().toString());
			// Each bound row sets its colour both ways, because a recycled view may still carry
			// the previous item's highlight.
			if (item.isSelected()) {
				row.setBackgroundColor(0xFF066101);
			} else {
				row.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		return v;
	}

	//set a certain item to be selected
	public void setSelected(String username) {
		Boolean found = false;
		// Clears every flag and selects every item whose name contains the argument, so "bo" would
		// select both "bob" and "bobby".
		for (int i=0; i<items.size(); i++) {
			PlayerProfileItem item = items.get(i);
			item.setSelected(false);
			if (item.getName().contains(username)) {
				item.setSelected(true);
				found = true;
			}
		}
		//if we didn't find it, try again with the unescaped name
		username = Unescaper.Unescape(username);
		for (int i=0; i<items.size(); i++) {
			PlayerProfileItem item = items.get(i);
			// The unescaped retry runs only when the first pass matched nothing; for example,
			// "Bob%20S" finds nothing and is retried as "Bob S".
			if (found) break;
			if (item.getName().contains(username)) {
				item.setSelected(true);
			}
		}
	}
	
	//is something selected
	public boolean isSomethingSelected() {
		for (int i=0; i<items.size(); i++) {
			PlayerProfileItem item = items.get(i);
			if (item.isSelected()) return true;
		}
		return false;
	}
	
	//what is selected
	public String getSelectedName() {
		// Returns the first selected item's name, or an empty string when nothing is selected.
		for (int i=0; i<items.size(); i++) {
			PlayerProfileItem item = items.get(i);
			if (item.isSelected()) return item.getName();
		}
		return "";
	}
}
