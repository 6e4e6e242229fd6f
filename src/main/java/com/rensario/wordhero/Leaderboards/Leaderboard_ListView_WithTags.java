/*
 * Shows the current round's leaderboard with taglines and can place the user's fresh result into
 * it before the server has it. The plain Fetch asks for the board, while the longer Fetch first
 * stores the user's values and sends the played board as "brd". onTaskComplete parses the reply
 * and resultsAvailable starts CreateAdaptorList. In the background, that task splices the user in,
 * filters rows by best word, gives tied scores a shared rank and builds the rows. onPostExecute
 * then runs the listeners, tells the hosting Activity through TaskCompleteListener, and writes the
 * header as league name, position, total and a percentage.
 */
package com.rensario.wordhero.Leaderboards;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gdata.util.common.base.Unescaper;
import com.rensario.wordhero.AdapterItems.LeaderboardItem;
import com.rensario.wordhero.Adapters.ListAdapter_Leaderboard;
import com.rensario.wordhero.AsyncServerComm.Task_GetLeaderboard_Now;
import com.rensario.wordhero.R;
import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Symbols;
import com.velvolia.core.Utils.Network.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Leaderboard_ListView_WithTags extends Leaderboard_ListView_BaseClass {

	@SuppressWarnings("unused")
	private final String LOG_TAG = Leaderboard_ListView_WithTags.class.getName();

	/**
	 * Set by the longer Fetch; nothing in this class resets it, so a later plain Fetch still
	 * splices in the stored user values.
	 */
	protected boolean NINJA_INSERT_USER = false;
	protected String USER_player_name;
	protected String USER_tagline;
	protected String USER_best_word;
	protected Integer USER_score;
	protected Integer USER_number_of_words;
	protected Integer USER_bonus;
	protected String USER_country;
	/**
	 * Words from the user's game. When this is non-null, a row is shown only if its best word is
	 * in here, is empty, or is the user's own.
	 */
	protected ArrayList<String> all_words_from_game_for_filter;
	
	
	/**
	 * Taglines from key "t", in step with the other player lists.
	 */
	protected ArrayList<String> players_taglines;

	/**
	 * Stays "?" until the user's row is found; while it is "?" the header leaves out the
	 * percentage.
	 */
	private String my_positionText = "?";
	private String total_playersText = "?";
	
	
	

	public Leaderboard_ListView_WithTags(Context context) {
		super(context);
	}
	
	public Leaderboard_ListView_WithTags(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	
	@Override
	public void Fetch() {
		if (this.task!=null) {
			this.task.cancel(true);
			this.task.destroy();
			this.task=null;
		}
		
			
		// This request carries no payload parameters, unlike the longer Fetch.
		this.task = new Task_GetLeaderboard_Now(this.mContext,this);
		this.task.setServerList(this.serverList);
	
		this.task.setReturnSymbol(this.getSymbolForTask());
		task.execute();
	}
	/**
	 * The values are stored before the request because CreateAdaptorList reads them once the reply
	 * arrives; a null word list turns filtering off.
	 */
	public void Fetch(String USER_player_name, String USER_tagline, String USER_best_word, Integer USER_number_of_words, Integer USER_score, Integer USER_bonus, String USER_country, ArrayList<String> all_words_from_game_for_filter) {
		this.NINJA_INSERT_USER=true;
		
		this.USER_player_name 			= USER_player_name;
		this.USER_tagline 				= USER_tagline;
		this.USER_best_word 			= USER_best_word;
		this.USER_score 				= USER_score;
		this.USER_number_of_words 		= USER_number_of_words;
		this.USER_bonus 				= USER_bonus;
		this.USER_country 				= USER_country;
		this.all_words_from_game_for_filter = all_words_from_game_for_filter;
		
		PrefsCacheManager cache = PrefsCacheManager.getInstance();
		// The cached board is sent as "brd", or an empty string when nothing is cached.
		String board = cache.getString(this.mContext.getString(R.string.SERVER_DATA_original_board), "");
		
		if (this.task!=null) {
			this.task.cancel(true);
			this.task.destroy();
			this.task=null;
		}
		
		this.task = new Task_GetLeaderboard_Now(this.mContext,this);
		this.task.setServerList(this.serverList);
	
		this.task.addParamToPayload("brd", board);

		this.task.setReturnSymbol(this.getSymbolForTask());
		task.execute();
	}
	

	
	//################################################################################### Asynch Callback
	@Override
	public void onTaskComplete(final Symbols task_completed) {
		super.onTaskComplete(task_completed);
		
		switch(task_completed) {
			case ReportPlayer:
			case FriendAddByName:
			case FriendRemove:
				break;
				
			default:
				// The reply is read through the held task, which is then released so the next
				// Fetch has nothing to cancel.
				String result = this.task.task.serverResult;

				// Reply keys: "t" taglines, "s" scores, "w" best words, "n" word counts, "b"
				// bonuses.
				this.players_taglines			= JSONUtils.parseJSONforWords(result,"t");
				this.players_scores				= JSONUtils.parseJSONforInts(result,"s");
				this.players_longest_words		= JSONUtils.parseJSONforWords(result,"w");
				this.players_number_of_words	= JSONUtils.parseJSONforInts(result,"n");
				this.players_bonuses			= JSONUtils.parseJSONforInts(result,"b");
	
				this.task.destroy();
				this.task = null;
				
				this.resultsAvailable();
				
				break;
		}
	}
	
	
	/**
	 * Does nothing before the list has an adapter; otherwise the adapter is expected to be a
	 * ListAdapter_Leaderboard.
	 */
	public void notifyLeaderboardToFilter(int num_words) {
		ListView lv = (ListView) findViewById(R.id.lb_listview);
		ListAdapter adapt = lv.getAdapter();
		if (adapt!=null) {
			ListAdapter_Leaderboard ad = (ListAdapter_Leaderboard) lv.getAdapter();
			ad.notifyFilterChanged(num_words);
		}
		
	}


	
	
	//################################################################################### Process Done
	@Override
	protected void resultsAvailable() {
		// Rows are built off the UI thread and delivered in CreateAdaptorList.onPostExecute.
		new CreateAdaptorList().execute();
	}

	
	
	/**
	 * mContext must implement TaskCompleteListener, or the cast throws ClassCastException.
	 */
	public void notifyParent() {
		((TaskCompleteListener)this.mContext).onTaskComplete(Symbols.LeaderboardLoaded);
	}



	
    /**
     * The result is the user's 1-based rank among the shown rows, 1 when the user is not shown, or
     * -1 when there are no scores.
     */
    private class CreateAdaptorList extends AsyncTask<Void, Void, Integer> {
    	
   	

		@Override
		protected Integer doInBackground(Void... args) {
	    	
	    	// Only null scores stop the build; an empty list carries on and gives an empty board.
	    	// The dialog is posted to the UI thread because this runs on a worker thread.
	    	if (Leaderboard_ListView_WithTags.this.players_scores== null) {
	    		((Activity) Leaderboard_ListView_WithTags.this.mContext).runOnUiThread(
	    			new Runnable() {
	    			    public void run() {
	    		    		Leaderboard_ListView_WithTags.this.displayErrorDialog("Server returned empty results.");
	    			    }
	    			}
	    		);
	    		
	    		return -1;
	    		
	    	} else {

				// Used as a set of allowed best words; the value 1 carries no meaning.
				Map<String,Integer> filter_word_options 		= new HashMap<String,Integer>();
	    		boolean add_filter_word_options = false;
	    		if (Leaderboard_ListView_WithTags.this.all_words_from_game_for_filter!=null) {
	    			int num_filter_words = Leaderboard_ListView_WithTags.this.all_words_from_game_for_filter.size();
	    			for(int x=0;x<num_filter_words;x++) {
	    				filter_word_options.put(Leaderboard_ListView_WithTags.this.all_words_from_game_for_filter.get(x), 1);
	    			}
	    			add_filter_word_options=true;
	    		} 
	    		
	    		
				Leaderboard_ListView_WithTags.this.results = new ArrayList<LeaderboardItem>();
				Map<String, Integer> countryIcons = new HashMap<String, Integer>();
				countryIcons.put("US",Leaderboard_ListView_WithTags.this.mContext.getResources().getIdentifier("country_us", "drawable", Leaderboard_ListView_WithTags.this.mContext.getPackageName()));
				
				
				PrefsCacheManager cache = PrefsCacheManager.getInstance();
				String myname 				= cache.getString(Leaderboard_ListView_WithTags.this.mContext.getResources().getString(R.string.SERVER_DATA_user_name), "");
				String myCountry 			= cache.getString(Leaderboard_ListView_WithTags.this.mContext.getResources().getString(R.string.SERVER_DATA_user_countrycode), "US");
				
				ArrayList<String> friends = getCachedFriends();
				

				
				//###################################### Determine User Status
				// A listed user with a changed score is removed and re-inserted; an unlisted user is inserted
				boolean INSERT_USER = false;
				boolean UPDATE_USER = false;
				int player_index = 0;
				// The search stops at the first row whose name equals the user's.
				if (Leaderboard_ListView_WithTags.this.NINJA_INSERT_USER) {
					INSERT_USER = true;
					final int s = Leaderboard_ListView_WithTags.this.players_names.size();
					for (int x = 0; x<s;x++) {
						String name = Leaderboard_ListView_WithTags.this.players_names.get(x);
						if (Leaderboard_ListView_WithTags.this.USER_player_name.equals(name)) {
							
							// Unboxing means USER_score must be non-null once a name matches.
							int user_score1 = Leaderboard_ListView_WithTags.this.USER_score;
							int user_score2 = 0;
							// A listed score that cannot be read counts as 0, so any non-zero user
							// score forces an update.
							try {
								user_score2 = Leaderboard_ListView_WithTags.this.players_scores.get(x).intValue();
							} catch (Exception e) {}
							
							// An equal score means the server already holds this result, so the
							// row stays and nothing is inserted.
							if (user_score1!=user_score2) {
								UPDATE_USER = true;
								player_index = x;
							} else {
								INSERT_USER = false;
							}
							break;
						}
					}
				}
				
				
				
				if (UPDATE_USER) {
					// The same index is removed from all seven lists to keep them aligned for the
					// re-insert below.
					Leaderboard_ListView_WithTags.this.players_names.remove(player_index);
					Leaderboard_ListView_WithTags.this.players_scores.remove(player_index);
					Leaderboard_ListView_WithTags.this.players_countries.remove(player_index);
					Leaderboard_ListView_WithTags.this.players_longest_words.remove(player_index);
					Leaderboard_ListView_WithTags.this.players_bonuses.remove(player_index);
					Leaderboard_ListView_WithTags.this.players_number_of_words.remove(player_index);
					Leaderboard_ListView_WithTags.this.players_taglines.remove(player_index);
				}
				
				
				if (INSERT_USER && (Leaderboard_ListView_WithTags.this.players_scores.size()>=0)) {
					// The user goes before the first row whose score is not higher, ahead of ties.
					// With scores [50,40,30] and 35, x=2 tests 35>=30, giving position 2 and
					// [50,40,35,30]. No hit gives -2, mapped to an append.
					int position=-2;
					if (Leaderboard_ListView_WithTags.this.players_scores.size()>0) {
						for(int x=0;x<Leaderboard_ListView_WithTags.this.players_scores.size();x++) {

							if (Leaderboard_ListView_WithTags.this.USER_score.intValue()>=Leaderboard_ListView_WithTags.this.players_scores.get(x)) {
								position = x;
								break;
							}
						}
					}
					if (position==-1) {
						position=0;
					}
					if (position==-2) {
						position=Leaderboard_ListView_WithTags.this.players_scores.size();
					}
					
					
					// Inserting at one index in every list keeps the parallel lists aligned.
					Leaderboard_ListView_WithTags.this.players_names.add(position, Leaderboard_ListView_WithTags.this.USER_player_name);
					Leaderboard_ListView_WithTags.this.players_scores.add(position, Leaderboard_ListView_WithTags.this.USER_score);
					Leaderboard_ListView_WithTags.this.players_countries.add(position, Leaderboard_ListView_WithTags.this.USER_country);
					Leaderboard_ListView_WithTags.this.players_longest_words.add(position, Leaderboard_ListView_WithTags.this.USER_best_word);
					Leaderboard_ListView_WithTags.this.players_bonuses.add(position, Leaderboard_ListView_WithTags.this.USER_bonus);
					Leaderboard_ListView_WithTags.this.players_number_of_words.add(position, Leaderboard_ListView_WithTags.this.USER_number_of_words);
					Leaderboard_ListView_WithTags.this.players_taglines.add(position, Leaderboard_ListView_WithTags.this.USER_tagline);
				}
				
		    	// The first shown row always gets rank "1".
		    	String currentPosition 	= "1";
		    	Integer currentScore 	= 0;
		    	Integer myPosition = 1;
		    	Integer position_index = 1;
		    	if (Leaderboard_ListView_WithTags.this.players_scores.size()>0) {
		    		currentScore = Leaderboard_ListView_WithTags.this.players_scores.get(0);
		    	}
		    	// The total counts every player, including the spliced user and rows that the word
		    	// filter later hides.
		    	Leaderboard_ListView_WithTags.this.total_playersText = ((Integer)Leaderboard_ListView_WithTags.this.players_names.size()).toString();
		    	// Cleared for each board, so a board without me shows no old position.
		    	Leaderboard_ListView_WithTags.this.my_positionText = "?";
		    	Leaderboard_ListView_WithTags.this.scroll_to_position = 0;
		    	ArrayList<String> taglinebanned_list = Leaderboard_ListView_WithTags.this.getTaglineBanList();
		    	

		    	
				// Ranks and scroll position count only the rows that pass the filter, not the raw
				// index x.
				for(int x=0;x<Leaderboard_ListView_WithTags.this.players_names.size();x++) {
				
					String bestword = "";
					try { bestword 			= Leaderboard_ListView_WithTags.this.players_longest_words.get(x);	} catch (RuntimeException e) {	}
					String playername 		= Leaderboard_ListView_WithTags.this.players_names.get(x);
					// A null name becomes "" so the contentEquals and contains calls below do not
					// fail.
					playername = (playername==null) ? "" : playername;
					boolean pass_filter=false;
					
					boolean isMe = playername.contentEquals(myname);
					if (add_filter_word_options) {
						if (filter_word_options.containsKey(bestword)) {
							pass_filter = true;
						} else if (isMe) {
							pass_filter = true;
						} else if (bestword.contentEquals("")) {
							pass_filter=true;
						}
					} else {
						pass_filter = true;
					}
					
					if (pass_filter) {
						//######## CREATE LEADERBOARD ITEM FROM PULLED LEADERBOARD DATA
						Integer score 			= Leaderboard_ListView_WithTags.this.players_scores.get(x);
						// Tied scores share the rank shown on the first of them
						if (score.intValue() < currentScore.intValue()) {
							currentPosition=position_index.toString();
							currentScore=score;
						} else if (position_index!=1) {
							currentPosition="";
						}
						if (isMe) {
							Leaderboard_ListView_WithTags.this.my_positionText=position_index.toString();
							// scroll_to_position is the 0-based index of the user's row in
							// results.
							Leaderboard_ListView_WithTags.this.scroll_to_position=position_index-1;
							myPosition=position_index;
						}
						position_index++;
						
						
						String countrycode 		= Leaderboard_ListView_WithTags.this.players_countries.get(x);
						
						if (!(countryIcons.containsKey(countrycode))) {
							int flagIconId = Leaderboard_ListView_WithTags.this.mContext.getResources().getIdentifier("country_"+countrycode.toLowerCase(), "drawable", Leaderboard_ListView_WithTags.this.mContext.getPackageName());
							if (flagIconId == 0) {
								// If there is no drawable for the code, the US flag is used.
								flagIconId = Leaderboard_ListView_WithTags.this.mContext.getResources().getIdentifier("country_us", "drawable", Leaderboard_ListView_WithTags.this.mContext.getPackageName());
							}
							countryIcons.put(countrycode, flagIconId);
						}
						Integer bonus 			= Leaderboard_ListView_WithTags.this.players_bonuses.get(x);
						Integer numberofwords 	= Leaderboard_ListView_WithTags.this.players_number_of_words.get(x);
						String taglineText 		= Leaderboard_ListView_WithTags.this.players_taglines.get(x);
						
						boolean is_friend = friends  != null && friends.contains(playername);
						// Friends are matched on the raw (escaped) name, tag bans on the unescaped name.
						boolean is_tag_banned = taglinebanned_list.contains(Unescaper.Unescape(playername));
						
						LeaderboardItem lb = new LeaderboardItem(currentPosition, playername, bestword, countrycode, score, numberofwords, bonus, taglineText, countryIcons.get(countrycode), is_friend, is_tag_banned);
						
						if (isMe) {
							// "I" WHO IS LOGGED IN IS LISTED OVER THERE
							lb.setIsMe();
						}

						// Compared with the user's cached country code, which defaults to "US".
						if (countrycode.contentEquals(myCountry)) {
							lb.setCountryman(true);
						}
						
						Leaderboard_ListView_WithTags.this.results.add(lb);
					}
				}
				
				return myPosition;
			}
		}
	   		
		    	
    	@Override
    	protected void onPostExecute(final Integer my_position) {
    		// onPostExecute already runs on the UI thread, so runOnUiThread runs the block at
    		// once.
    		Activity a = (Activity) Leaderboard_ListView_WithTags.this.mContext;
    		if (a != null) {
    			a.runOnUiThread(new Runnable() {
    				public void run() {
    		    		// No UI work is done once the Activity is finishing.
    		    		if (!((Activity) Leaderboard_ListView_WithTags.this.mContext).isFinishing()) {
    			    		// In the -1 case the listeners are skipped, but the parent is still
    			    		// notified and the header is still updated.
    			    		if (my_position >= 0) {
    				    		//###################### LISTENERS
    				    		AfterResultsCreated(my_position);
    			    		}
    			    		notifyParent();
    			    		
    			    		//###################### Leaderboard Header Update
    						PrefsCacheManager cache = PrefsCacheManager.getInstance();
    						TextView lb_header = (TextView) findViewById(R.id.leaderboard_header_text);
    						String leagueNAME = cache.getString(Leaderboard_ListView_WithTags.this.mContext.getString(R.string.SERVER_DATA_user_league_name), "");
    						// Example: position 3 of 25 gives "  :  3 / 25" after the league name.
    						String the_rest = "  :  "+Leaderboard_ListView_WithTags.this.my_positionText+" / "+Leaderboard_ListView_WithTags.this.total_playersText;
    						if (Leaderboard_ListView_WithTags.this.my_positionText.contentEquals("?")==false && Leaderboard_ListView_WithTags.this.results.size()>1) {
    							// Integer math, and the size check above rules out dividing by
    							// zero. With 11 rows and the user at index 2: 100 - 200/10 = 80,
    							// so "(80%)".
    							int percent = 100 - (Leaderboard_ListView_WithTags.this.scroll_to_position *100/(Leaderboard_ListView_WithTags.this.results.size()-1));
    							the_rest = the_rest+" ("+percent+"%)";
    						}
    						lb_header.setText(leagueNAME+the_rest);	
    		    		} 
    				}
    			});
    		} 
	    }
		    	
    }
}
