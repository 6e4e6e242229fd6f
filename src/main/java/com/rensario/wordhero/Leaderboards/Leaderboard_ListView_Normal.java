/*
 * Requests the general leaderboard, parses the reply into per-player lists, and turns them into
 * LeaderboardItem rows with the user's own row marked. Fetch builds and starts a server task with
 * the user key, the row count and a friends-only flag. The reply arrives in onTaskComplete, which
 * parses it, releases the task and calls resultsAvailable. resultsAvailable builds the rows and
 * hands AfterResultsCreated the index of the user's row.
 */
package com.rensario.wordhero.Leaderboards;

import android.content.Context;

import com.rensario.wordhero.AdapterItems.LeaderboardItem;
import com.rensario.wordhero.AsyncServerComm.Task_GetLeaderboard_General;
import com.rensario.wordhero.R;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Symbols;
import com.velvolia.core.Utils.Network.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Leaderboard_ListView_Normal extends Leaderboard_ListView_BaseClass {

	@SuppressWarnings("unused")
	private final String LOG_TAG = Leaderboard_ListView_Normal.class.getName();

	
	
	
	/**
	 * Rank labels as strings, read from key "p" and indexed in step with the other player lists.
	 */
	protected ArrayList<String> players_positions;
	
	
	

	public Leaderboard_ListView_Normal(Context context) {
		super(context);
	}
	
	
	
	
	@Override
	public void Fetch() {
		// Any earlier request is cancelled and released before a new one replaces it, so this.task
		// only ever holds the latest request.
		if (this.task!=null) {
			this.task.cancel(true);
			this.task.destroy();
			this.task=null;
		}
		this.task = new Task_GetLeaderboard_General(this.mContext,this);
		
		PrefsCacheManager cache = PrefsCacheManager.getInstance();
		String userkey = cache.getString(this.mContext.getString(R.string.SERVER_DATA_user_key), "");
		
		
		// Preferences with no stored value give 10 rows and friends-only on; "n" carries the count
		// as a decimal string and "f" carries "1" or "0".
		int filter_results_count 		= cache.getInt("results_above_below", 10);
		boolean filter_only_friends_b 	= cache.getBoolean("results_friends", true);
		String filter_only_friends 	= (filter_only_friends_b) ? "1" : "0";
		this.task.addParamToPayload("k", userkey);
		this.task.addParamToPayload("n", ((Integer)filter_results_count).toString());
		this.task.addParamToPayload("f", filter_only_friends);
		
		this.task.setServerList(this.serverList);
		this.task.setReturnSymbol(this.getSymbolForTask());
		
		this.task.execute();
	}



	
	//################################################################################### Asynch Callback
	@Override
	public void onTaskComplete(final Symbols task_completed) {
		super.onTaskComplete(task_completed);
		
		// Report and friend add/remove completions carry no leaderboard payload, so the lists and
		// the current task are left alone.
		switch(task_completed) {
			case ReportPlayer:
			case FriendAddByName:
			case FriendRemove:
				
				break;
				
			default:
				// This path reads the reply through this.task, so it expects the task that started
				// the request to still be held.
				String result = this.task.task.serverResult;

				// Reply keys: "b" scores, "w" longest words, "m" word counts, "p" rank labels.
				this.players_scores				= JSONUtils.parseJSONforInts(result,"b");
				this.players_longest_words		= JSONUtils.parseJSONforWords(result,"w");
				this.players_number_of_words	= JSONUtils.parseJSONforInts(result,"m");
				this.players_positions			= JSONUtils.parseJSONforWords(result,"p");

				// The task is released and nulled before rows are built, so the next Fetch has
				// nothing to cancel.
				this.task.destroy();
				this.task = null;
				
				this.resultsAvailable();
				
				break;
		}
	}




	//################################################################################### Process Done
	@Override
	protected void resultsAvailable() {
		
		// A null or empty score list shows an error and builds no rows, leaving results as they
		// were.
		if (this.players_scores == null || this.players_scores.size()==0) {
			this.displayErrorDialog("Server returned empty results.");
			
		} else {
			
			// Caches drawable ids by country code, seeded with US, so each code is resolved at
			// most once per build.
			Map<String,Integer> countryIcons = new HashMap<String, Integer>();
			countryIcons.put("US",getResources().getIdentifier("country_us", "drawable", this.mContext.getPackageName()));
			
			
			String myname = PrefsCacheManager.getInstance().getString(getResources().getString(R.string.SERVER_DATA_user_name), "");
			// Starts at 0 so the list opens at the top when the user is not listed.
			this.scroll_to_position = 0;
			
			ArrayList<String> friends = getCachedFriends();
			
			this.results = new ArrayList<LeaderboardItem>();
			// The loop follows players_names, so every other list read at index x must be at least
			// as long.
			for(int x=0;x<this.players_names.size();x++) {
			
				Integer score 		= this.players_scores.get(x);
				String lb_position	= this.players_positions.get(x);
				String countrycode 	= this.players_countries.get(x);
				if (!(countryIcons.containsKey(countrycode))) {
					int flagIconId = this.getResources().getIdentifier("country_"+countrycode.toLowerCase(), "drawable", this.mContext.getPackageName());
					// getIdentifier gives 0 when no country_<code> drawable exists, and the row
					// then falls back to the US flag.
					if (flagIconId == 0) {
						flagIconId = this.getResources().getIdentifier("country_us", "drawable", "com.rensario.wordhero");
					}
					countryIcons.put(countrycode, flagIconId);
				}
				String playername 	= this.players_names.get(x);
				String bestword = "";
				// A missing best-word entry leaves the word empty instead of dropping the row.
				try { bestword= this.players_longest_words.get(x);	} catch (RuntimeException e) {	}
				Integer numwords	= this.players_number_of_words.get(x);
				Boolean is_friend   = friends != null && friends.contains(playername);
				
				LeaderboardItem lb = new LeaderboardItem(lb_position, playername, bestword, countrycode, score, numwords, 0, "", countryIcons.get(countrycode), is_friend, false);
				
				// If the name appears more than once, the last match sets the scroll position.
				if (playername.contentEquals(myname)) {
					this.scroll_to_position = x;
					lb.setIsMe();
				}
				this.results.add(lb);
			}
		
			// Result listeners
			this.AfterResultsCreated(this.scroll_to_position);
		}
	}
}
