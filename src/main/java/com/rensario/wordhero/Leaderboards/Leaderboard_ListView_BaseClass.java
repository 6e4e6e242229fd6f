/*
 * Shows a leaderboard as a ListView inside a LinearLayout and lets the user act on a row by
 * long-pressing it. A long press percent-escapes the row's username and opens an options dialog.
 * Its Yes button either starts an add- or remove-friend server task, toggles a locally stored
 * tagline ban, or opens a confirm dialog that sends a report task. Those tasks call back into
 * onTaskComplete, which for friend tasks updates the matching row and the friend list held in
 * PrefsCacheManager, then refreshes the adapter. Loading is driven from outside: onSelected calls
 * Fetch once, and AfterResultsCreated installs the adapter that TriggerListUpdate later casts and
 * refreshes. mContext is cast to Activity throughout.
 */
package com.rensario.wordhero.Leaderboards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gdata.util.common.base.PercentEscaper;
import com.google.gdata.util.common.base.Unescaper;
import com.rensario.wordhero.AdapterItems.LeaderboardItem;
import com.rensario.wordhero.Adapters.ListAdapter_Leaderboard;
import com.rensario.wordhero.AsyncServerComm.Task_AddFriendByName;
import com.rensario.wordhero.AsyncServerComm.Task_RemoveFriend;
import com.rensario.wordhero.AsyncServerComm.Task_ReportPlayer;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.managers.SoundManager;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.rensario.wordhero.common.ui.CustomDialog;
import com.velvolia.core.Activities.Listeners.CreateErrorDialogListener;
import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.AsyncTaskInfra.AsyncWithRetry;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Network.JSONUtils;
import com.velvolia.core.Utils.Symbols;
import com.velvolia.core.Views.CustomFastScrollView;
import com.velvolia.core.Views.SmoothProgressBar.SmoothProgressBar;

import java.util.ArrayList;

public class Leaderboard_ListView_BaseClass extends LinearLayout implements LeaderboardFetchListener<String>,
		LeaderboardServerMessage, TaskCompleteListener<Symbols>,
		CreateErrorDialogListener<String> {
   
    private final String LOG_TAG = Leaderboard_ListView_BaseClass.class.getName();
            
	/**
	 * onSelected moves the status from NOT_YET_STARTED to LOADING, displayErrorDialog sets FAILED,
	 * and a completed fetch ends at DONE_LOADING_OK. Nothing here sets it back to NOT_YET_STARTED,
	 * so a later onSelected does not fetch again.
	 */
	public enum LoadResultsFromServerStatusEnum {NOT_YET_STARTED, LOADING, DONE_LOADING_OK, FAILED}
	public LoadResultsFromServerStatusEnum LoadResultsFromServerStatus = LoadResultsFromServerStatusEnum.NOT_YET_STARTED;
	
	protected Context mContext;
	protected View.OnLongClickListener clickListener;
	protected ArrayList<String> players_longest_words, players_countries, players_positions, players_names;
	protected ArrayList<Integer> players_number_of_words, players_scores, players_bonuses;
	/**
	 * Rows the adapter displays; friend and tagline updates edit these items in place, and the
	 * adapter refresh then shows the change.
	 */
	protected ArrayList<LeaderboardItem> results;
	protected ArrayList<String> serverList;
	/**
	 * task is the leaderboard fetch whose serverResult onTaskComplete parses; Friend_task is the
	 * pending add or remove request, cleared once its completion is handled.
	 */
	protected AsyncWithRetry task, Friend_task; 
	protected Task_ReportPlayer Report_task; 
	protected int scroll_to_position=0;
	/**
	 * friendAddMode and friendNameToAddOrRemove hold the choice from the most recently opened
	 * options dialog; the button handlers and the later task completion read them from here.
	 */
	protected Boolean friendAddMode;
	protected String friendNameToAddOrRemove;
	protected ListView leaderboard_listview;
	private Symbols symbol;
	
	public Leaderboard_ListView_BaseClass(Context context) {
		super(context);
		init(context);
	}
	public Leaderboard_ListView_BaseClass(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Inflates the layout into this view, shows the stored league name (empty when none is stored)
	 * and puts the long-press handler on the ListView itself.
	 */
	private void init(Context _context) {

		mContext = _context;
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_leaderboard_listview, this);

		// get the reference to the listview
		leaderboard_listview = (ListView) findViewById(R.id.lb_listview);

		// get settings
	    PrefsCacheManager prefhandle = PrefsCacheManager.getInstance();

		// set league name
        ((TextView)findViewById(R.id.leaderboard_header_text)).setText(prefhandle.getString(mContext.getString(R.string.SERVER_DATA_user_league_name),""));

        // The field stays null and is what AfterResultsCreated hands to the adapter; the
        // long-press handler below is a separate local that is set directly on the ListView.
        clickListener = null;

		AdapterView.OnItemLongClickListener clickListener = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				SoundManager.action_click();
				String friendName = ((TextView)view.findViewById(R.id.username)).getText().toString();
				// The name is percent-escaped for the server tasks, keeping only "-_.*" literal,
				// e.g. "a b" becomes "a%20b", the form the server and the friends cache hold. The
				// tagline ban list holds names turned back with Unescaper.Unescape.
				PercentEscaper pe = new PercentEscaper("-_.*", false);
				friendName = pe.escape(friendName);
				ShowAddRemoveFriendDialog(view, friendName);
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		};

		leaderboard_listview.setOnItemLongClickListener(clickListener);


	}

	/**
	 * friendName arrives percent-escaped. The method returns without a dialog when the activity is
	 * finishing, when the name equals the stored user name, or for the "..." placeholder row.
	 */
	protected void ShowAddRemoveFriendDialog(View view, String friendName) {
      
    	if (mContext==null || ((Activity) mContext).isFinishing()) {
    		return;
    	}    	
        
        if (PrefsCacheManager.getInstance().getString(mContext.getString(R.string.SERVER_DATA_user_name),"").contentEquals(friendName)) {
        	return;
        }
        if (friendName.contentEquals("...")) {
        	return;
        }

        // populate the menu dialog
        // 1. add/remove friend
        // 2. hide bad taglines
        // 3. report player name
        // 4. report player tagline

        // 1
        // get cached friends; if already added, offer removal
		ArrayList<String> cachedFriends = getCachedFriends();

		String friendManage_text1 = "";
        // Kept in a field because the Yes handler and the later task completion run after this
        // method has returned.
        friendNameToAddOrRemove = friendName;
        // The cache holds the escaped names, as the server sends them.
        if (cachedFriends!=null && cachedFriends.contains(friendName)) {
        	friendManage_text1 = "Remove '" + Unescaper.Unescape(friendName) + "' from Friends ?";
            friendAddMode=false;
    	} else {
            // Do you want to add friend ?
            friendManage_text1 = "Add '" + Unescaper.Unescape(friendName) + "' to Friends ?";
            friendAddMode=true;
        }

        // 2
        // get cached bad taglines
        ArrayList<String> taglineBanList = getTaglineBanList();
        String cached_bad_banlines_text;
        // The ban list stores unescaped names, so the escaped name is turned back before the
        // lookup.
        if (taglineBanList!=null && taglineBanList.contains(Unescaper.Unescape(friendName)) ) {
            cached_bad_banlines_text = "Show this player's tagline";
        } else {
            cached_bad_banlines_text = "Hide this player's tagline";
        }

        // show dialog
	    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogview = inflater.inflate(R.layout.fragment_leaderboard_long_click, null); 

		RadioButton radio_1 = (RadioButton)dialogview.findViewById(R.id.radio_1);
		RadioButton radio_2 = (RadioButton)dialogview.findViewById(R.id.radio_2);
		RadioButton radio_3 = (RadioButton)dialogview.findViewById(R.id.radio_3);
		RadioButton radio_4 = (RadioButton)dialogview.findViewById(R.id.radio_4);

		ColorThemeBaseClass curr_theme = ThemeManager.getInstance().getCurrentTheme();
		
		radio_1.setTextColor(curr_theme.getLeaderboard_Text_DialogBox());	
		radio_2.setTextColor(curr_theme.getLeaderboard_Text_DialogBox());	
		radio_3.setTextColor(curr_theme.getLeaderboard_Text_DialogBox());	
		radio_4.setTextColor(curr_theme.getLeaderboard_Text_DialogBox());	

        radio_1.setText(friendManage_text1);
		// The first option is preselected, so pressing Yes with no change acts on the friend
		// option.
		radio_1.setChecked(true);
        radio_2.setText(cached_bad_banlines_text);
        radio_3.setText("Report Player name");
		radio_4.setText("Report Tagline");
        
   	    CustomDialog.Builder builder = new CustomDialog.Builder(mContext, R.layout.custom_dialog);
		builder.setTitle("Options:");
		builder.setContentView(dialogview);
		
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {

            	SoundManager.action_click();
                CustomDialog d = (CustomDialog) dialog;
				boolean friendSelected = false;
				boolean taglineSelected = false;
				boolean playerNameSelected = false;
				boolean taglineReportSelected = false;

				RadioButton radio_1 = (RadioButton)d.findViewById(R.id.radio_1);
				RadioButton radio_2 = (RadioButton)d.findViewById(R.id.radio_2);
				RadioButton radio_3 = (RadioButton)d.findViewById(R.id.radio_3);
				RadioButton radio_4 = (RadioButton)d.findViewById(R.id.radio_4);

				// The checks run in dialog order, so only the first checked option is acted on.
				if (radio_1.isChecked()){
					friendSelected=true;
				} else if (radio_2.isChecked()){
					taglineSelected=true;
				}else if (radio_3.isChecked()){
					playerNameSelected=true;
				}else if (radio_4.isChecked()){
					taglineReportSelected=true;
				}	

                if (friendSelected) {

                	// With 20 cached friends, an add is refused and an error dialog is shown; no
                	// task is started.
                	if (friendAddMode && getCachedFriends().size()>=20) {
                		// Only adding is limited; removal, taglines and reports stay open.
                		displayErrorDialog("You can only have up to 20 Friends at once.");
                	} else if (friendAddMode) {
                		// On completion, onTaskComplete routes the FriendAddByName and
                		// FriendRemove symbols to RemoveFriendTaskAndUpdateListView, which reads
                		// the name and mode stored above.
                		Friend_task = new Task_AddFriendByName(mContext, Leaderboard_ListView_BaseClass.this);
                		((Task_AddFriendByName)Friend_task).setFriendNameToAdd(friendNameToAddOrRemove);
                		Friend_task.execute();
                	} else {
                		Friend_task = new Task_RemoveFriend(mContext, Leaderboard_ListView_BaseClass.this);
                		((Task_RemoveFriend)Friend_task).setFriendToRemove(friendNameToAddOrRemove);
                		Friend_task.execute();
                	}
					
                } else if (taglineSelected) {

                    // update bad tagline list
					updateBadTaglineList();

                } else if (playerNameSelected) {

					reportPlayerConfirmDialog(true);

				} else if (taglineReportSelected) {

					reportPlayerConfirmDialog(false);
				}
                
                // The options dialog closes for every choice, including the refused add.
                dialog.dismiss();

            }
        });
		
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {

            	SoundManager.action_click();

            	try { dialog.dismiss(); } catch (Exception e) {}
            }
        });

        CustomDialog d = builder.create();
        d.show();

	}

    @SuppressLint("DefaultLocale")
	private void reportPlayerConfirmDialog(final boolean playerNameIsBeingReported) {
    	if (mContext==null || ((Activity) mContext).isFinishing()) {
    		return;
    	}    	

    	String header;
    	String message = "";

    	if (playerNameIsBeingReported) {
    		header = "Report player name";
    	} else {
    		header = "Report player tagline";
    	}

    	// build up message
    	message += "Reporting is only to be used for truly offensive content.\n\n";

    	message += "NOTE:\n";
    	message += "1) If you don't agree with someone's religious view, hit the CANCEL button.\n";
    	message += "2) Reports from multiple different people are required for action.";
    	
   	    CustomDialog.Builder builder = new CustomDialog.Builder(mContext, R.layout.custom_dialog);
		builder.setTitle(header);
		builder.setMessage(message);
		
		builder.setPositiveButton("Report", new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {

            	SoundManager.action_click();

            	// The report is sent for the escaped name; its ReportPlayer completion is ignored
            	// in onTaskComplete, so the list does not change.
            	Report_task = new Task_ReportPlayer(mContext, Leaderboard_ListView_BaseClass.this);
        		Report_task.setBadPlayerName(friendNameToAddOrRemove, playerNameIsBeingReported);
        		Report_task.execute();

                try { dialog.dismiss(); } catch (Exception e) {}                

            }
        });
		
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {

            	SoundManager.action_click();

            	try { dialog.dismiss(); } catch (Exception e) {}
            }
        });

        CustomDialog d = builder.create();
        d.show();
    }

    /**
     * Handles a finished friend request. Friend_task is set to null after the first run, so a
     * repeated callback returns at the null check and does nothing. The matching row's friend flag
     * is set to friendAddMode: true after an add, false after a removal.
     */
    private void RemoveFriendTaskAndUpdateListView() {

        if (Friend_task==null) {
            return;
        }

		Friend_task.destroy();
		Friend_task = null;

		int t;
		
        LeaderboardItem currItem;
        for (t=0;t<results.size();t++) {
            currItem = results.get(t);
			if (currItem.getUsername().contentEquals(friendNameToAddOrRemove)) {
				currItem.setFriend(friendAddMode);
				break;
			}
		}
		
		// update list of friends in cache.
		
        // Get array
		PrefsCacheManager prefhandle = PrefsCacheManager.getInstance();
		ArrayList<String> cachedFriends = prefhandle.getStringArray(mContext.getString(R.string.SERVER_DATA_user_friends), new ArrayList<String>());
		// With no friend list stored yet, the first add starts one.
		if (cachedFriends!=null) {
		
			if (!friendAddMode) {
				// A removal deletes only the first cached entry that matches; an add appends the
				// name as-is.
				t = -1;
				for (int i=0;i<cachedFriends.size();i++) {
					if (cachedFriends.get(i).contentEquals(friendNameToAddOrRemove)) {
						t = i;
						break;
					}
				}
				
				if (t>-1) {
					cachedFriends.remove(t);
				}
			} else {
				cachedFriends.add(friendNameToAddOrRemove);
			}
	        
	        // save back to shared preferences
	        PrefsCacheManager.Editor ed = prefhandle.edit();
	        ed.putStringArray(mContext.getString(R.string.SERVER_DATA_user_friends),cachedFriends);
	        ed.commit();		
		}
		
		// Refreshes the adapter after both the row and the cache have changed.
		TriggerListUpdate();
		
    }

	@SuppressLint("DefaultLocale")
	private void updateBadTaglineList() {
		
		
		int t;
		// update bad_tagline list
        LeaderboardItem currItem = null;
		for (t=0;t<results.size();t++) {
            currItem = results.get(t);
			if (currItem.getUsername().contentEquals(friendNameToAddOrRemove)) {
				break;
			} 
		}
		
        // Get array
		ArrayList<String>  currBadTaglineList = getTaglineBanList();
        
        // update the array list
        if (currBadTaglineList.contains(Unescaper.Unescape(friendNameToAddOrRemove))) {
        	currBadTaglineList.remove(Unescaper.Unescape(friendNameToAddOrRemove));
            if (currItem!=null) {
            	currItem.setBadTagline(false);
            }
        } else {
        	// Only adding is limited: with 20 entries an add is refused.
        	if (currBadTaglineList.size()>=20) {
	        	displayErrorDialog("You can only have up to 20 banned taglines at once.");
	        	return;
	        }
        	currBadTaglineList.add(Unescaper.Unescape(friendNameToAddOrRemove));
            if (currItem!=null) {
                currItem.setBadTagline(true);
            }
        }        
		PrefsCacheManager.Editor ed = PrefsCacheManager.getInstance().edit();
        ed.putStringArray(mContext.getString(R.string.SERVER_DATA_user_tagline_bans), currBadTaglineList);
		ed.commit();			
		
		TriggerListUpdate();
		
		
	}

	/**
	 * A missing preference yields an empty list, so callers can call size and contains without a
	 * null check.
	 */
	protected ArrayList<String> getCachedFriends() {
        // Get array
		PrefsCacheManager prefhandle = PrefsCacheManager.getInstance();
		ArrayList<String> cachedFriends = prefhandle.getStringArray(this.mContext.getString(R.string.SERVER_DATA_user_friends), null);
		if (cachedFriends==null) {
			return new ArrayList<String>();
		}
		return cachedFriends;

	}
	
	/**
	 * Same as getCachedFriends: a missing ban list yields an empty list rather than null.
	 */
	protected ArrayList<String> getTaglineBanList() {
        // Get array
		PrefsCacheManager prefhandle = PrefsCacheManager.getInstance();
		ArrayList<String> taglineBans = prefhandle.getStringArray(mContext.getString(R.string.SERVER_DATA_user_tagline_bans), null);
		if (taglineBans==null) {
			return new ArrayList<String>();
		}
		return taglineBans;
	}

	public Symbols getSymbolForTask() {
		return symbol;
	}

	public void setReturnSymbolForTask(Symbols re) {
		this.symbol = re;

	}

	@Override
	public void MessageFromServer(String message) {
		// display server messages, for example, 'gameplay has been disabled'.
		displayErrorDialog(message);
	}

	@Override
    public void Fetch() {
        Log.i(LOG_TAG, "Fetch() needs to be implemented");
    };

    public void onDestroy() {
    }

    // --- LEADERBOARD SPECIFIC METHODS

    protected ListView getListView() { return leaderboard_listview; }

	protected void hideTextView() {
		((TextView)findViewById(R.id.empty_textview)).setVisibility(View.GONE);
	}

	/**
	 * Selects the row index held in scroll_to_position; the index is set outside this class.
	 */
	public void scrollToPosition()
	{
		getListView().setSelection(scroll_to_position);
	}

	public void setServerURLs(ArrayList<String> serverList) {
		this.serverList = serverList;
	}

	// this could be used to trigger the load of the listview
	public void onSelected() {
		
		// Only the first selection starts a fetch. Later calls while loading, loaded or failed do
		// nothing.
		if (LoadResultsFromServerStatus==LoadResultsFromServerStatusEnum.NOT_YET_STARTED) {
			LoadResultsFromServerStatus=LoadResultsFromServerStatusEnum.LOADING;
        	Fetch();
		}
    
	}

    
	@Override
	public void displayErrorDialog(final String msg) {
		
		LoadResultsFromServerStatus = LoadResultsFromServerStatusEnum.FAILED;
		Activity activity = (Activity)mContext;
		
		if (activity != null) {

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mContext != null & !((Activity)mContext).isFinishing()) {

                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext, R.layout.custom_dialog);
                        builder.setTitle("Error");
                        builder.setMessage(msg);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SoundManager.action_click();
								removeProgressBar();
                                dialog.dismiss();
                            }
                        });

                        CustomDialog d = builder.create();
                        try { d.show(); } catch (Exception e) {}

                    }
                }
            });

        }
	}    

	@Override
	public void onTaskComplete(Symbols result) {


		switch (result) {
		case FriendAddByName: case FriendRemove:
			RemoveFriendTaskAndUpdateListView();
			break;
		case ReportPlayer:
			break;

		default:

			// The status stays FAILED unless both the fetch task and its inner task exist. It
			// becomes DONE_LOADING_OK only once their result can be read.
			LoadResultsFromServerStatus = LoadResultsFromServerStatusEnum.FAILED;

			if (task==null) {
				displayErrorDialog("Internal error: Leaderboard task=null");
				return;
			}
	
			// check if the function had error or not
			if (task.task==null) {
				displayErrorDialog("Internal error: Leaderboard task.task=null");
				return;
			}
			
			// do something with response..
			LoadResultsFromServerStatus = LoadResultsFromServerStatusEnum.DONE_LOADING_OK;
	
		    // now we have all the information to start parsing data.
		    String result_str = task.task.serverResult;
	
		    // The "u" and "c" entries of the JSON result become the player name and country lists.
		    players_names = JSONUtils.parseJSONforWords(result_str, "u");
		    players_countries = JSONUtils.parseJSONforWords(result_str, "c");

		}
        
	}

	/**
	 * Hides the progress bar on the UI thread. The bar is looked up by id and skipped when it is
	 * absent.
	 */
	public void removeProgressBar() {

		Activity activity = (Activity) mContext;
		if (activity != null) {

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// check if the mContext is still alive
					if (mContext != null & !((Activity) mContext).isFinishing()) {

						SmoothProgressBar spb = (SmoothProgressBar) findViewById(R.id.smoothprogressbar);
						if (spb!=null) {
							spb.setVisibility(View.GONE);
						}						
					}

				}
			});

		}

	}

	/**
	 * Empty hook; nothing in this class calls it.
	 */
	protected void resultsAvailable() {
	}

	/**
     * call this method when all the results are cached.
     */
    public void AfterResultsCreated(Integer my_position) {

        Activity activity = (Activity) mContext;
        if (activity != null) {

            activity.runOnUiThread(new Runnable() {
                @SuppressWarnings("unchecked")
				@Override
                public void run() {
                    // check if the mContext is still alive
                    if (mContext != null & !((Activity) mContext).isFinishing()) {

	                    ListView lv = (ListView)findViewById(R.id.lb_listview);

						ListAdapter_Leaderboard adapter = new ListAdapter_Leaderboard(mContext, R.layout.adapter_leaderboard_listitem, results, clickListener);
						lv.setAdapter(adapter);

						((TextView)findViewById(R.id.empty_textview)).setVisibility(View.GONE);

						CustomFastScrollView fsl = (CustomFastScrollView)findViewById(R.id.fastScrollView);

						fsl.setVisibility(View.VISIBLE);
						((CustomFastScrollView) lv.getParent()).invalidate();

                        // see if the list needs to be positioned.
						if (scroll_to_position > 0) {
                            // scrolling must happen after the listview is rendered on the screen.

                            getListView().post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollToPosition();
                                }
                            });
						}

                        updateTextHeader(my_position);

                        removeProgressBar();


					}

				}
			});

		}
		
		
	}

	/**
	 * my_position is the index of the player's own row in results; that row's position is shown
	 * with the number of rows after the league name.
	 */
	public void updateTextHeader(Integer my_position) {

		TextView tv = (TextView)findViewById(R.id.leaderboard_header_text);
		String num_players = Integer.valueOf(results.size()).toString();
		String my_pos = "";

		// The rank is shown only when the index is in range and that row is marked as the user.
		// For example, with my_position 4 and 50 results, where row 4 is the user's row with
		// position "5", the header reads "League  :  5 / 50". Otherwise the header shows only the
		// league name, with "Beginner League" when none is stored.
		if (my_position < results.size() && results.get(my_position).isMe()) {
			my_pos = results.get(my_position).getPosition();
		}

		// show league name
		PrefsCacheManager prefhandle = PrefsCacheManager.getInstance();
		String meLeague = prefhandle.getString(getResources().getString(R.string.SERVER_DATA_user_league_name), "Beginner League");
		tv.setText(my_pos.length() > 0 ? meLeague + "  :  " + my_pos + " / " + num_players : meLeague);

		// Header updates also refresh the list, so this needs the adapter that AfterResultsCreated
		// installs.
		TriggerListUpdate();

	}

	/*
	CALL THIS only when all the data in the arraylist has been updated, 

	i.e.

	1) should have SET adapter operation
	2) should have removed friend.
	*/

	protected void TriggerListUpdate() {

		Activity activity = (Activity) mContext;
		if (activity != null) {
		    activity.runOnUiThread(new Runnable() {
		        public void run() {
		            if (!((Activity)mContext).isFinishing()) {
						ListView lv = (ListView)findViewById(R.id.lb_listview);
						ListAdapter_Leaderboard adapter = (ListAdapter_Leaderboard) lv.getAdapter();
						adapter.notifyDataSetChanged();


		            }
		        }
		    });

		}

	
	}

}
