/*
 * Adapts leaderboard items to rows and filters them without removing anything from the list.
 * Hidden items are skipped by getCount and getItem, except the current player's item, so adapter
 * positions count visible items only. notifyFilterChanged resets the hidden flags and triggers a
 * redraw. getView then binds the item at the given visible position, reusing child views through a
 * ViewHolder and a cached flag resource id.
 */
package com.rensario.wordhero.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gdata.util.common.base.Unescaper;
import com.rensario.wordhero.AdapterItems.LeaderboardItem;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.api.Scoreword;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.velvolia.core.Singletons.PrefsCacheManager;

import java.util.ArrayList;

public class ListAdapter_Leaderboard extends ArrayAdapter<LeaderboardItem>
{
	private final String LOG_TAG 	= ListAdapter_Leaderboard.class.getName();
	private boolean friendsFilterOn = false;
	private String name;
	private String country;

	protected ArrayList<LeaderboardItem> items;
	protected View.OnLongClickListener 	 clickholder;

	private int tg_image_width;
	private int tg_image_height;
	private Resources resources;

	public ListAdapter_Leaderboard(Context context, int textViewResourceId, ArrayList<LeaderboardItem> items, View.OnLongClickListener clickholder)
	{
		super(context, textViewResourceId, items);
		this.items = items;
		this.clickholder = clickholder;
		friendsFilterOn = false;

		PrefsCacheManager pm = PrefsCacheManager.getInstance();
		// The current player's name is compared with each row's username in getView to pick the
		// current-user background. If the preference is absent, the fallback string is used.
		name = pm.getString(context.getResources().getString(R.string.SERVER_DATA_user_name), "Error in ListAdapter_Leaderboard");
		country = pm.getString(context.getResources().getString(R.string.SERVER_DATA_user_countrycode), "US");

		// Built once and shared by all rows. The invisible variant has a height of zero.
		visibleRow   = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		inVisibleRow = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);

		resources = context.getResources();
		// These are pixel sizes that every flag bitmap is scaled to in getView.
		tg_image_width = resources.getDimensionPixelSize(R.dimen.tg_image_width);
		tg_image_height = resources.getDimensionPixelSize(R.dimen.tg_image_height);
	}

	@Override
	public int getCount()
	{
		// This counts items that are not hidden, plus the current player's item even when hidden.
		// It must agree with the skipping rule in getItem.
		int n = 0;
		for(int i=0; i<items.size(); i++)
		{
			LeaderboardItem item = items.get(i);

			if(!item.isHidden() || item.isMe())
			{
				n++;
			}
		}
		return n;
	}

	public void setFriendsFilter(boolean b)
	{
		friendsFilterOn = b;
	}

	public void notifyFilterChanged(int filterindex)
	{
		if(items == null) return;
		
		// Each case sets every item's hidden flag afresh, so filters do not stack. Friends and the
		// current player always stay visible. Index 2 also keeps items with a tagline, and index 3
		// keeps countrymen. Any other index changes nothing and sends no notification.
		switch(filterindex)
		{
			case 0: //All
				for(LeaderboardItem item: items)
				{
					item.setHidden(false);
				}
				notifyDataSetChanged();
				break;
			case 1: //Friends
				for(LeaderboardItem item: items)
				{
					if(item.isFriend || item.isMe)
						item.setHidden(false);
					else
						item.setHidden(true);
				}
				notifyDataSetChanged();
				break;
			case 2: //Has_tagline
				for(LeaderboardItem item: items)
				{
					if(item.isFriend || item.isMe || item.has_tagline)
						item.setHidden(false);
					else
						item.setHidden(true);
				}
				notifyDataSetChanged();
				break;
			case 3: //countryman
				for(LeaderboardItem item: items)
				{
					if(item.isFriend || item.isMe || item.isCountryman)
						item.setHidden(false);
					else
						item.setHidden(true);
				}
				notifyDataSetChanged();
				break;
		}
	}

	@Override
	public LeaderboardItem getItem(int position)
	{
		// Walks the full list and counts only visible items until the position-th one is reached.
		// For example, with A visible, B hidden and C visible, position 1 skips B and returns C.
		// When the position is past the last visible item, the loop ends at items.size() and the
		// last item in the list is returned.
		int p = 0;
		int i = 0;
		for(i=0; i<items.size(); i++)
		{
			LeaderboardItem item = items.get(i);
			if(item.isHidden() && !item.isMe()) continue;

			if(p++ == position) break;
		}

		if(i == items.size()) i--;
		return items.get(i);
	}

	/**
	 * Caches a row's child views on the row's tag, so recycled rows skip findViewById. Theme text
	 * colours are applied only when the row is inflated.
	 */
	private static class ViewHolder
	{
		TextView pos;
		TextView username;
		TextView score;
		TextView infobar;
		TextView countryCode;
		ImageView bonus_icon1;
		ImageView bonus_icon2;
		TextView tagline;
		TextView pts_text;
	}

	AbsListView.LayoutParams inVisibleRow;
	AbsListView.LayoutParams visibleRow;

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		//Get the current theme
		final ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();

		LeaderboardItem item = getItem(position);

		RelativeLayout rowView;
		ViewHolder viewHolder;

		if(convertView == null)
		{
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = (RelativeLayout) vi.inflate(R.layout.adapter_leaderboard_listitem, null, false);

			viewHolder = new ViewHolder();
			viewHolder.pos = (TextView) rowView.findViewById(R.id.position);
			viewHolder.username = (TextView) rowView.findViewById(R.id.username);
			viewHolder.score = (TextView) rowView.findViewById(R.id.score);
			viewHolder.infobar = (TextView) rowView.findViewById(R.id.infobar);
			viewHolder.countryCode = (TextView) rowView.findViewById(R.id.countrycode);
			// Tag 0 means no flag has been decoded yet, so the first bind of a new row always
			// loads its flag.
			viewHolder.countryCode.setTag(0);
			viewHolder.bonus_icon1 = (ImageView) rowView.findViewById(R.id.bonus1);
			viewHolder.bonus_icon2 = (ImageView) rowView.findViewById(R.id.bonus2);
			viewHolder.tagline = (TextView) rowView.findViewById(R.id.tagline);
			viewHolder.pts_text = (TextView) rowView.findViewById(R.id.pts_text);

			viewHolder.pos.setTextColor(theme.getLeaderboard_Text_Position());
			viewHolder.username.setTextColor(theme.getLeaderboard_Text_Name());
			viewHolder.score.setTextColor(theme.getLeaderboard_Text_Score());
			viewHolder.infobar.setTextColor(theme.getLeaderboard_Text_infobar());
			viewHolder.countryCode.setTextColor(theme.getLeaderboard_Text_CountryCode());
			viewHolder.tagline.setTextColor(theme.getLeaderboard_Text_tagline());
			viewHolder.pts_text.setTextColor(theme.getLeaderboard_Text_infobar());

			rowView.setTag(viewHolder);
		}
		else
		{
			rowView = (RelativeLayout) convertView;
			viewHolder = (ViewHolder) rowView.getTag();
		}

		if (item == null || item.isHidden())
		{
			rowView.setLayoutParams(inVisibleRow);
		}
		else
		{
			// A word count of -1 hides the position, score, info bar, country code, bonus icons,
			// tagline and points label in this block. The else branch makes them visible again for
			// normal rows, because views are recycled.
			if( item.getNumWords() == -1 )
			{
				viewHolder.username.setText(Unescaper.Unescape(item.getUsername()));
				viewHolder.pos.setVisibility(View.GONE);
				viewHolder.score.setVisibility(View.GONE);
				viewHolder.infobar.setVisibility(View.GONE);
				viewHolder.countryCode.setVisibility(View.GONE);
				viewHolder.bonus_icon1.setVisibility(View.GONE);
				viewHolder.bonus_icon2.setVisibility(View.GONE);
				viewHolder.tagline.setVisibility(View.GONE);
				viewHolder.pts_text.setVisibility(View.GONE);
			}
			else
			{
				viewHolder.pos.setVisibility(View.VISIBLE);
				viewHolder.score.setVisibility(View.VISIBLE);
				viewHolder.infobar.setVisibility(View.VISIBLE);
				viewHolder.countryCode.setVisibility(View.VISIBLE);
				viewHolder.bonus_icon1.setVisibility(View.VISIBLE);
				viewHolder.bonus_icon2.setVisibility(View.VISIBLE);
				viewHolder.pts_text.setVisibility(View.VISIBLE);
			}
		}

		// The stored username was already HTML-decoded, so it is compared as plain text. The
		// current user takes precedence over friend colouring.
		if (name.contentEquals(item.getUsername()))
		{
			rowView.setBackgroundColor(theme.getLeaderboard_RowBackground_CurrentUser());
		}
		else if(item.isFriend())
		{
			rowView.setBackgroundColor(theme.getLeaderboard_RowBackground_Friend());
		}
		else
		{
			rowView.setBackgroundColor(Color.TRANSPARENT);
		}

		// The position is blanked only while the friends filter is off.
		if( item.positionIsHidden() && !friendsFilterOn )
		{
			viewHolder.pos.setText("");
		}
		else
		{
			viewHolder.pos.setText(item.getPosition());
		}

		viewHolder.username.setText(Unescaper.Unescape(item.getUsername()));

		viewHolder.score.setText(item.getScore().toString());


		// The tens digit selects the subscriber name colour. For example, 12 / 10 = 1 uses the
		// subscriber colour, while 21 / 10 = 2 uses the normal one. The else branch resets the
		// colour on recycled rows.
		if( item.getBonus()/10 == 1 ) //Subscriber
		{
			viewHolder.username.setTextColor(theme.getLeaderboard_Text_SubscriberName());
		}
		else	//Not subscriber
		{
			viewHolder.username.setTextColor(theme.getLeaderboard_Text_Name());
		}
		// The info bar always shows the word count. The longest word and its score from Scoreword
		// are added only when the word is non-empty, as in "12 words, WORD (9pts) " for a word
		// scoring 9.
		String longest_word = item.getLongestWord();
		Scoreword sw = new Scoreword( longest_word, false);
		Integer longwordscore = sw.getScore();
		String infoString = item.getNumWords().toString() + " words";
		if( longest_word.length() > 0 )
		{
			infoString += ", " + item.getLongestWord() + " (" + longwordscore.toString() + "pts) ";
		}
		viewHolder.infobar.setText( infoString );


		// The ones digit sets how many bonus icons show. For example, 12 % 10 = 2 shows both
		// icons. Digits 3 to 9 leave the icons as set earlier in this call.
		switch(item.getBonus()%10)
		{
			case 0:
				viewHolder.bonus_icon1.setVisibility(View.GONE);
				viewHolder.bonus_icon2.setVisibility(View.GONE);
				break;
			case 1:
				viewHolder.bonus_icon1.setVisibility(View.VISIBLE);
				viewHolder.bonus_icon2.setVisibility(View.GONE);
				break;
			case 2:
				viewHolder.bonus_icon1.setVisibility(View.VISIBLE);
				viewHolder.bonus_icon2.setVisibility(View.VISIBLE);
				break;
		}

		final String tagline = Unescaper.Unescape(item.getTagline());
		if( TextUtils.isEmpty(tagline))
		{
			viewHolder.tagline.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.tagline.setText(tagline);
			viewHolder.tagline.setVisibility(View.VISIBLE);
		}

		viewHolder.countryCode.setText(item.getCountry());

		int resId = item.getCountryResource();

		// The flag is decoded and scaled only when this row last showed a different resource id.
		// This avoids a bitmap decode on every scroll. The new id is then stored in the tag.
		if( resId != ((Integer)viewHolder.countryCode.getTag()).intValue() )
		{
			BitmapDrawable bd = new BitmapDrawable(resources, Bitmap.createScaledBitmap( BitmapFactory.decodeResource(resources, resId), tg_image_width, tg_image_height, false));
			viewHolder.countryCode.setCompoundDrawablesWithIntrinsicBounds(null, bd, null, null);
			viewHolder.countryCode.setTag(resId);
		}

		rowView.setLayoutParams(visibleRow);

		return rowView;
	}
}
