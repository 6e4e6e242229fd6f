package com.rensario.wordhero.game.Results;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensario.wordhero.AdapterItems.ResultItem;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.api.Scoreword;

import java.util.ArrayList;

/**
 * Items that are hidden and not the player's own are skipped by getCount and getItem, so list
 * positions index only the counted rows.
 */
public class ResultListAdapter extends ArrayAdapter<ResultItem> {

	protected ArrayList<ResultItem> items;
	protected View.OnLongClickListener clickholder;
	private boolean friendsFilterOn;
	private String name;
	AbsListView.LayoutParams inVisibleRow;
	AbsListView.LayoutParams visibleRow;
	private Resources resources;
	private int tg_image_width;
	private int tg_image_height;
	
	public ResultListAdapter(Context context, int textViewResourceId, ArrayList<ResultItem> items, View.OnLongClickListener clickholder) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.clickholder = clickholder;
		this.friendsFilterOn = false;
		
		// The stored username decides which row gets the player's colour; it is read again in
		// notifyDataSetChanged.
		SharedPreferences settings = getContext().getSharedPreferences("WordHero", Context.MODE_PRIVATE);
		name = settings.getString("username", "");
		
		// A zero-height row collapses a hidden item while keeping its slot in the list.
		inVisibleRow = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
		visibleRow = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		
		resources = context.getResources();
		tg_image_width = resources.getDimensionPixelSize(R.dimen.tg_image_width);
		tg_image_height = resources.getDimensionPixelSize(R.dimen.tg_image_height);
	}
	
	//use a count that takes into account if it's hidden or not
	@Override
	public int getCount() {
		int count = 0;
		for (int i=0; i<items.size(); i++) {
			// A hidden item is still counted when isMe is true.
			if (items.get(i).isHidden() && !items.get(i).isMe()) {
			} else {
				count = count + 1;
			}
		}
		return count;
	}
	
	//friends filter
	public void setFriendsFilter(boolean onoff) {
		this.friendsFilterOn = onoff;
	}
	
	//we have to do a special getItem since we have hidden rows
	@Override
	public ResultItem getItem(int position) {
		int row = 0;
		int item=0;
		// This walks to the position-th counted item. For example, with hidden flags [false, true,
		// false] and no isMe items, position 1 returns items[2]. A position at or past getCount
		// leaves row at items.size(), and get then throws IndexOutOfBoundsException.
		for(;row<items.size();row++) {
			if (items.get(row).isHidden() && !items.get(row).isMe()) {
			} else {
				if (item == position) break;
				item++;
			}
		}
		return items.get(row);
	}
	
	//the result item is very complex with many elements and variations, so it is advised to carefully edit
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.resultitem, null, false);
			
			ViewHolder viewHolder = new ViewHolder();
			
			viewHolder.pos = (TextView) v.findViewById(R.id.position);
			viewHolder.username = (TextView) v.findViewById(R.id.username);
			viewHolder.score = (TextView) v.findViewById(R.id.score);
			viewHolder.infobar = (TextView) v.findViewById(R.id.infobar);
			viewHolder.countryCode = (TextView) v.findViewById(R.id.countrycode);
			viewHolder.bonus1 = (TextView) v.findViewById(R.id.bonus1);
			viewHolder.bonus2 = (TextView) v.findViewById(R.id.bonus2);
			viewHolder.tagline = (TextView) v.findViewById(R.id.tagline);
			viewHolder.pts_text = (TextView) v.findViewById(R.id.pts_text);
			
			viewHolder.countryCode.setTag(0);//this default tag (when 0) indicates that the flag image has not been set yet
			
			v.setOnLongClickListener(clickholder);
			v.setTag(viewHolder);
		} else {
			v = convertView;
		}
		// An item that is hidden but isMe is returned here, and it is then drawn collapsed to zero
		// height.
		ResultItem r = getItem(position);
		
		RelativeLayout topcontainer = (RelativeLayout) v; //all visiblity should change here not on the linear layout
		
		//where you stored the tag
		ViewHolder viewHolder = (ViewHolder) v.getTag();

		//not hidden
		if (r != null && !r.isHidden()) {
			
			//a word count of -1 marks a row that only shows its title
			if (r.getNumWords().intValue() == -1) {
				// Title rows also hide the tagline, which score rows show only when it is
				// non-empty.
				viewHolder.username.setText(r.getUsername());
				//hide elements, leaving only the title as the only visible element
				viewHolder.pos.setVisibility(View.GONE);
				viewHolder.score.setVisibility(View.GONE);
				viewHolder.infobar.setVisibility(View.GONE);
				viewHolder.countryCode.setVisibility(View.GONE);
				viewHolder.bonus1.setVisibility(View.GONE);
				viewHolder.bonus2.setVisibility(View.GONE);
				viewHolder.tagline.setVisibility(View.GONE);
				viewHolder.pts_text.setVisibility(View.GONE);
				//a recycled view may carry a hidden row's height or a score row's colour
				topcontainer.setBackgroundColor(Color.TRANSPARENT);
				topcontainer.setLayoutParams(visibleRow);
				
			//a score listing
			} else {
				//make sure previously hidden elements are visible again
				viewHolder.pos.setVisibility(View.VISIBLE);
				viewHolder.score.setVisibility(View.VISIBLE);
				viewHolder.infobar.setVisibility(View.VISIBLE);
				viewHolder.countryCode.setVisibility(View.VISIBLE);
				viewHolder.bonus1.setVisibility(View.VISIBLE);
				viewHolder.bonus2.setVisibility(View.VISIBLE);
				viewHolder.pts_text.setVisibility(View.VISIBLE);
				
				//set the color of the background to indicate whose result this is
				if (name.contentEquals(r.getUsername())) {
					//you
					topcontainer.setBackgroundColor(0xFF066101);
				} else if (r.isFriend()) {
					//friend
					topcontainer.setBackgroundColor(0xFF00648A);
				} else {
					//other
					topcontainer.setBackgroundColor(0xFF001C3B);
				}
			    
				//set the data
				if (r.positionIsHidden()&&!friendsFilterOn) { //the friends filter shows all positions
					// The text is cleared rather than hidden, so a recycled view does not keep a
					// stale position.
					viewHolder.pos.setText("");
				} else {
					viewHolder.pos.setText(r.getPosition());
				}
				viewHolder.username.setText(r.getUsername());
				viewHolder.score.setText(r.getScore().toString());
				
				String longestWord = r.getLongestWord();
				Integer longestWord_score = new Scoreword(longestWord, false).getScore();
				
				// Example: 12 words with a longest word scoring 9 gives "12 words, <word> (9pts) "
				// with a trailing space. With an empty longest word the text is just "12 words".
				String infoBar = r.getNumWords().toString()+ " words";
				
				if (longestWord.length() > 0) {
					infoBar = infoBar + ", " + longestWord + " ("+longestWord_score.toString()+"pts) ";
				}
				
				viewHolder.bonus2.setText(r.getBonus2());
				viewHolder.bonus1.setText(r.getBonus1());
				viewHolder.infobar.setText(infoBar);
				
				viewHolder.countryCode.setText(r.getCountry());
				String tagline = r.getTagline();
				// Visibility is set in both branches because a recycled row may carry the other
				// state.
				if (TextUtils.isEmpty(tagline)==true){
					viewHolder.tagline.setVisibility(View.GONE);
				}
				else{
					viewHolder.tagline.setText(tagline);
					viewHolder.tagline.setVisibility(View.VISIBLE);
				}
				
				// The tag caches the drawable id last applied to this recycled view, so the bitmap
				// is decoded and scaled only when the id changes. The initial tag of 0 makes the
				// first real id trigger a decode. The bitmap is scaled to the tg_image dimensions
				// without filtering.
				int resource = r.getCountryResource();
				if (resource != (Integer)viewHolder.countryCode.getTag()){	//is the flag image already set?
					viewHolder.countryCode.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(resources, Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, resource), tg_image_width, tg_image_height, false)), null, null);
					viewHolder.countryCode.setTag(resource);
				}
				
				//show the row at its full height
				topcontainer.setLayoutParams(visibleRow);
			}
		//hidden
		} else {
			//hide by setting the set height to 0 in the specially created parameter
			topcontainer.setLayoutParams(inVisibleRow);
		}
		return v;
	}

	@Override
	public void notifyDataSetChanged() {
		// Reading the username again lets a changed login recolour the rows on the next redraw.
		SharedPreferences settings = getContext().getSharedPreferences("WordHero", Context.MODE_PRIVATE);
		name = settings.getString("username", "");
		
		super.notifyDataSetChanged();
	}
	
	//holds the ui elements for the adapter
	private static class ViewHolder {
	    TextView pos;
	    TextView username;
	    TextView score;
		TextView infobar;
		TextView countryCode;
		TextView bonus1;
		TextView bonus2;
		TextView tagline;
		TextView pts_text;
	}
}
