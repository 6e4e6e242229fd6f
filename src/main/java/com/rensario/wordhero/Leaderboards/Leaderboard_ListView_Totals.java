/*
 * Requests the totals leaderboard and builds rows from its scores, word counts and rank labels;
 * this board has no best words. Fetch cancels any running request, then sends the user key, the
 * row count and a friends-only flag. onTaskComplete parses the reply, releases the task and calls
 * resultsAvailable. resultsAvailable turns the parallel lists into LeaderboardItem rows and passes
 * the user's row index to AfterResultsCreated.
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

public class Leaderboard_ListView_Totals extends Leaderboard_ListView_BaseClass {

	@SuppressWarnings("unused")
	private final String LOG_TAG = Leaderboard_ListView_Totals.class.getName();

	
	
	
	
	public Leaderboard_ListView_Totals(Context context) {
		super(context);
	}
	
	
	
	
	@Override
	public void Fetch() {
		// Only one request is held at a time; the old one is cancelled and destroyed before it is
		// replaced.
		if (this.task!=null) {
			this.task.cancel(true);
			this.task.destroy();
			this.task=null;
		}

		this.task = new Task_GetLeaderboard_General(this.mContext,this);
		
		PrefsCacheManager cache = PrefsCacheManager.getInstance();
		String userkey = cache.getString(this.mContext.getString(R.string.SERVER_DATA_user_key), "");

		// With nothing stored, 10 rows are requested with friends-only on, sent as "n"="10" and
		// "f"="1".
		int filter_results_count 		= cache.getInt("results_above_below", 10);
		boolean filter_only_friends_b 	= cache.getBoolean("results_friends", true);
		String filter_only_friends 	= (filter_only_friends_b) ? "1" : "0";
		
		this.task.addParamToPayload("k", userkey);
		this.task.addParamToPayload("n", ((Integer)filter_results_count).toString());
		this.task.addParamToPayload("f", filter_only_friends);

		this.task.setServerList(this.serverList);
		this.task.setReturnSymbol(this.getSymbolForTask());
		
		task.execute();
	}



	
	//################################################################################### Asynch Callback
	@Override
	public void onTaskComplete(final Symbols task_completed) {
		super.onTaskComplete(task_completed);
		
		// Report and friend add/remove completions bring no leaderboard data, so nothing is
		// parsed or released.
		switch(task_completed) {
			case ReportPlayer:
			case FriendAddByName:
			case FriendRemove:
				
				break;
				
			default:
				String result = this.task.task.serverResult;

				
				// Reply keys differ from the normal board: "t" totals, "n" word counts, "p" rank
				// labels; no word list is parsed.
				this.players_scores				= JSONUtils.parseJSONforInts(result,"t");
				this.players_number_of_words	= JSONUtils.parseJSONforInts(result,"n");
				this.players_positions			= JSONUtils.parseJSONforWords(result,"p");

				// Releasing the task here means a later Fetch starts fresh, without a cancel.
				this.task.destroy();
				this.task = null;
				
				this.resultsAvailable();
				
				break;
		}
	}

	
	
	
	//################################################################################### Process Done
	@Override
	protected void resultsAvailable() {
		// An empty or missing score list ends in the error dialog, and no rows are built.
		if (this.players_scores == null || this.players_scores.size()==0) {
			this.displayErrorDialog("Server returned empty results.");
			
		} else {
			
			// Cache of flag drawable ids per country code, so each code is resolved once per
			// build.
			Map<String,Integer> countryIcons = new HashMap<String, Integer>();
			countryIcons.put("US",getResources().getIdentifier("country_us", "drawable", this.mContext.getPackageName()));
			
			
			this.results = new ArrayList<LeaderboardItem>();
			String myname = PrefsCacheManager.getInstance().getString(getResources().getString(R.string.SERVER_DATA_user_name), "");
			// 0 means the top of the list when the user's name is absent.
			this.scroll_to_position = 0;
			
			ArrayList<String> friends = getCachedFriends();
			
			// Indexed by players_names; the score, rank, country and word-count lists must line up
			// with it.
			for(int x=0;x<this.players_names.size();x++) {
			
				Integer score 		= this.players_scores.get(x);
				String lb_position	= this.players_positions.get(x);
				String countrycode 	= this.players_countries.get(x);
				if (!(countryIcons.containsKey(countrycode))) {
					int flagIconId = this.getResources().getIdentifier("country_"+countrycode.toLowerCase(), "drawable", this.mContext.getPackageName());
					// A missing country_<code> drawable gives id 0, so the US flag is used in its
					// place.
					if (flagIconId == 0) {
						flagIconId = this.getResources().getIdentifier("country_us", "drawable", "com.rensario.wordhero");
					}
					countryIcons.put(countrycode, flagIconId);
				}
				
				String playername 	= this.players_names.get(x);
				Boolean is_friend = false;
				// Friends are matched on the player name as the server sends it.
				if (friends != null && friends.contains(playername)) {
					is_friend = true;
				}
				
				Integer numwords	= this.players_number_of_words.get(x);
				
				// The best-word slot is empty for every row on this board.
				LeaderboardItem lb = new LeaderboardItem(lb_position, playername, "", countrycode, score, numwords, 0, "", countryIcons.get(countrycode), is_friend, false );
				
				// With duplicate names, the last matching row wins the scroll position.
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
