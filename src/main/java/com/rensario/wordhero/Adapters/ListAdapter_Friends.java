/*
 * Adapts a list of friend items to rows showing name, average score, league, last-seen time,
 * country, tagline and achievements. The row background marks the selected friend. setSelected
 * marks items by name, isSomethingSelected and getSelectedName read those marks back, and
 * deleteNamed removes an item and refreshes the list. The adapter holds the same list object it
 * passed to ArrayAdapter, so edits to items are what the list shows.
 */
package com.rensario.wordhero.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gdata.util.common.base.Unescaper;
import com.rensario.wordhero.AdapterItems.FriendItem;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;

import java.util.ArrayList;

public class ListAdapter_Friends extends ArrayAdapter<FriendItem>
{
	private final String LOG_TAG	= ListAdapter_Friends.class.getName();
	protected ArrayList<FriendItem> items;

	public ListAdapter_Friends(Context context, int textViewResourceId, ArrayList<FriendItem> items)
	{
		super(context, textViewResourceId, items);
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A row is inflated only when no recycled view is supplied. Child views are still looked
		// up and recoloured on every call, so theme changes show on reused rows.
		if(convertView == null)
		{
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.adapter_friend_listitem, null);
		}

		//Get the current theme
		final ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();

		FriendItem item = getItem(position);

		if (item != null)
		{
			LinearLayout row;

			row = (LinearLayout) convertView.findViewById(R.id.row);
			TextView username = (TextView) convertView.findViewById(R.id.username);
			TextView score = ( TextView) convertView.findViewById(R.id.score);
			TextView league = ( TextView) convertView.findViewById(R.id.league);
			TextView tagline = (TextView) convertView.findViewById(R.id.tagline);
			TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			username.setTextColor(theme.getLeaderboard_Text_Name());
			score.setTextColor(theme.getLeaderboard_Text_Score());
			league.setTextColor(theme.getLeaderboard_Text_infobar());
			tagline.setTextColor(theme.getLeaderboard_Text_infobar());
			timestamp.setTextColor(theme.getLeaderboard_Text_infobar());
			TextView country = (TextView) convertView.findViewById(R.id.countrycode);
			TextView pts_text = (TextView) convertView.findViewById(R.id.pts_text);
			country.setTextColor(theme.getLeaderboard_Text_CountryCode());
			pts_text.setTextColor(theme.getLeaderboard_Text_CountryCode());

			TextView achievements = (TextView) convertView.findViewById(R.id.achievements);
			// The achievements and tagline strings must be non-null, because their length is read.
			// An empty string collapses the view with GONE, so it takes no space.
			if(item.getAchievementsString().length() > 0)
			{
				achievements.setVisibility(View.VISIBLE);
				achievements.setText(item.getAchievementsString());
			}
			else
			{
				achievements.setVisibility(View.GONE);
			}

			ImageView flagImage = (ImageView) convertView.findViewById(R.id.countryImage);
			// This finds the same countrycode view as country above, so the code text is written
			// to that view.
			TextView flagResource = (TextView) convertView.findViewById(R.id.countrycode);

			// The name is unescaped only for display. Matching in setSelected and deleteNamed uses
			// the stored, escaped form.
			username.setText(Unescaper.Unescape(item.getName()));
			score.setText(	 item.getAverageScore().toString() );
			league.setText(	 item.getLeagueName() );
			timestamp.setText(item.getLastSeen());
			flagResource.setText(item.getCountryCode());

			String tl = item.getTagline();
			if(tl.length() > 0)
			{
				tagline.setText(Unescaper.Unescape(tl));
				tagline.setVisibility(View.VISIBLE);
			}
			else
			{
				tagline.setVisibility(View.GONE);
			}

			int flagImageResource = item.getCountryResource();
			// Zero or negative means there is no flag, and the background is cleared.
			flagImage.setBackgroundResource( flagImageResource > 0 ? flagImageResource : 0 );

			// Both branches set a colour because a recycled row could still carry a previous
			// item's highlight.
			if (item.isSelected())
			{
				row.setBackgroundColor(0xFF066101);
			}
			else
			{
				row.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		return convertView;
	}

	/**
	 * Clears every item's mark and marks each whose stored name contains the given text,
	 * case-sensitively, so several items can end up selected. If none match, it unescapes the text
	 * and repeats the pass. An empty string matches every item.
	 */
	public void setSelected(String name)
	{
		FriendItem item;
		boolean muststop = false;
		for(int i=0; i<items.size(); i++)
		{
			item = items.get(i);
			item.setSelected(false);
			String n = item.getName();
			if(n.contains(name))
			{
				item.setSelected(true);
				muststop = true;
			}
		}
		if(!muststop)
		{
			name = Unescaper.Unescape(name);

			for (int i = 0; i < items.size(); i++)
			{
				item = items.get(i);
				item.setSelected(false);
				String n = item.getName();
				if (n.contains(name))
				{
					item.setSelected(true);
				}
			}
		}
	}

	/**
	 * Unlike setSelected, this needs an exact match and removes only the first matching item. The
	 * list is refreshed only when something was removed.
	 */
	public void deleteNamed(String name)
	{
		boolean found 	= false;
		int index = -1;
		for(int i=0; i<items.size(); i++)
		{
			String n = items.get(i).getName();
			if(n.contentEquals(name))
			{
				found = true;
				index = i;
				break;
			}
		}

		if(found)
		{
			items.remove(index);
			this.notifyDataSetChanged();
		}
	}

	public boolean isSomethingSelected()
	{
		for (int i = 0; i < items.size(); i++)
		{
			FriendItem item = items.get(i);
			if (item.isSelected()) return true;
		}
		return false;
	}
	/**
	 * Returns the first selected item's name in list order, or an empty string when none is
	 * selected.
	 */
	public String getSelectedName()
	{
		for (int i = 0; i < items.size(); i++)
		{
			FriendItem item = items.get(i);
			if(item.isSelected()) return item.getName();
		}
		return "";
	}
}
