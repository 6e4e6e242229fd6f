/*
 * Shows a friends list and runs add and remove actions against the server, one async task at a
 * time held in the task field. pullFriendsList, launchAddFriendByName and launchRemoveFriend each
 * cancel any running task before starting their own, and onTaskComplete sends the finished status
 * to the matching handler on the UI thread. A fetched list is parsed from JSON, written to the
 * prefs cache as names, sorted and shown through a new adapter. An add simply re-fetches, while a
 * remove prunes the cache and adapter locally. Owners must call destroy; after that, the null
 * context makes pending callbacks do nothing.
 */
package com.rensario.wordhero.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gdata.util.common.base.PercentEscaper;
import com.google.gdata.util.common.base.Unescaper;
import com.rensario.wordhero.AdapterItemComparators.FriendComparator;
import com.rensario.wordhero.AdapterItems.FriendItem;
import com.rensario.wordhero.Adapters.ListAdapter_Friends;
import com.rensario.wordhero.AsyncServerComm.Task_AddFriendByName;
import com.rensario.wordhero.AsyncServerComm.Task_GetFriendsList;
import com.rensario.wordhero.AsyncServerComm.Task_RemoveFriend;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.managers.SoundManager;
import com.rensario.wordhero.common.ui.CustomDialog;
import com.velvolia.core.Activities.Listeners.CreateErrorDialogListener;
import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.AsyncTaskInfra.AsyncWithRetry;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Symbols;
import com.velvolia.core.Views.SmoothProgressBar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsView extends LinearLayout implements TaskCompleteListener<Symbols> , CreateErrorDialogListener<String> {

	private ListView friends_listview;
	private Context mContext;
	
	//The single async task this view runs at a time
	private AsyncWithRetry task;
	
	/**
	 * Set by launchRemoveFriend and read by onRemoveFriendComplete, so it carries the name across
	 * the async removal.
	 */
	private String friend_to_remove = "";
	
	//Tag
	private final String LOG_TAG = FriendsView.class.getName();
	
	public FriendsView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}
	
	public FriendsView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Both constructors end here: the layout is inflated into this view itself, and then the list
	 * gets its click listener.
	 */
	private void init(Context context) {
		
		this.mContext = context;
		
		//Inflate layout
		LayoutInflater linflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		linflater.inflate(R.layout.fragment_friends_listview, this);
		
		friends_listview = (ListView) findViewById(R.id.friends_listview);
		addClickListenerToList();
	}
	
	/**
	 * Cancels and releases any running task, then clears mContext; every UI-thread runnable here
	 * rechecks mContext, so callbacks that arrive after this do nothing.
	 */
	public void destroy(){
		if ( task!=null ){
			task.cancel(true);
			task.destroy();
			task = null;
		}
		
		mContext = null;

		if (friends_listview!=null){
			friends_listview.setOnItemClickListener(null);
		}	
	}
	
	/**
	 * Safe to call from any thread in the sense that the hide is posted to the UI thread and
	 * rechecked there, since destroy may clear the context before the runnable runs.
	 */
	public void removeProgressBar() {    
		Activity a = (Activity)mContext;
	   	if (a != null){
	   		a.runOnUiThread(new Runnable() {
	   			public void run() {
	   	   			if (mContext!=null && !((Activity)mContext).isFinishing() ) {
			    		SmoothProgressBar pbar = ((SmoothProgressBar) findViewById(R.id.smoothprogressbar));
			    		if ( pbar != null ) {
				    		pbar.setVisibility(View.GONE);
				    	}
	   	   			}
	   			}
	   		});
	   	}
	}
	
	public void pullFriendsList(){
	   	//This ensures we don't spin up more than one task simultaneously
	   	if (task!=null ){
	   		task.cancel(true);
	   		task.destroy();	
	   		task = null;
	   	}

	   	// After destroy, mContext is null, so no fetch starts.
	   	if (mContext!=null ) {
	   		task = new Task_GetFriendsList(mContext, this);
	   		task.execute();
	   	}
	}
	
	/**
	 * Runs on the UI thread once the list fetch ends. The reply is read from the task started in
	 * pullFriendsList and must be an object whose "f" array holds JSON strings, each an object
	 * with the keys n, l, as, sec, c and t. If "f" is missing, nothing is parsed and the cache
	 * below is overwritten with an empty list.
	 */
	private void ListResultsAvailable() {
		
		String result = task.task.serverResult;
		
		ArrayList<String> StringArrayFriends = new ArrayList<String>();
		ArrayList<FriendItem> GItem_Friends = new ArrayList<FriendItem>();
		
		try {
			JSONObject json = new JSONObject(result);
			
			JSONArray friends_array = json.getJSONArray("f");
			
			//cache of country code to flag drawable id
			Map<String, Integer> countryResources = new HashMap<String, Integer>();
			
			int amountOfFriends = friends_array.length();
			for (int i=0; i < amountOfFriends; i++) {
				
				// Each array element is itself a string, which is parsed again as an object.
				String s = friends_array.getString(i);
				
				JSONObject friend_obj = new JSONObject(s);
				
				String username = friend_obj.getString("n");
				String league = friend_obj.getString("l");
				Integer as = friend_obj.getInt("as");
				Integer sec = friend_obj.getInt("sec");
				String countryCode = friend_obj.getString("c");
				String tagline = friend_obj.getString("t");
				
				// Looks the flag up by name; for example, code "US" gives the drawable
				// "country_us". getIdentifier yields 0 when no such drawable exists, and each code
				// is resolved only once per fetch.
				if (!countryResources.containsKey(countryCode)){
					countryResources.put(countryCode, mContext.getResources().getIdentifier("country_" + countryCode.toLowerCase(), "drawable" , mContext.getPackageName()));
				}
				
				GItem_Friends.add(new FriendItem(username, league, as, sec, countryResources.get(countryCode), countryCode, tagline, ""));
				StringArrayFriends.add(username);
			}
			
		} catch (JSONException e) {
			//keep whatever friends were parsed before the error
		}
		
	   	// The cache holds only usernames, in server order, before the items are sorted for
	   	// display.
	   	PrefsCacheManager instance = PrefsCacheManager.getInstance();
		PrefsCacheManager.Editor prefsEditor = instance.edit();
		
		//Overwrite the locally cached friends list
		prefsEditor.putStringArray(mContext.getString(R.string.SERVER_DATA_user_friends), StringArrayFriends);
		prefsEditor.commit();
			
		updateFriendsList(GItem_Friends);
		
		//hide progressbar
		removeProgressBar();
	}
	
	/**
	 * Sorts in place with FriendComparator and installs a fresh adapter each time, so any row
	 * selection held by the old adapter is dropped.
	 */
	private void updateFriendsList(ArrayList<FriendItem> GItem_Friends){

		Collections.sort(GItem_Friends, new FriendComparator());
		
		ListAdapter_Friends custom_adapter = new ListAdapter_Friends(mContext, R.layout.adapter_friend_listitem, GItem_Friends);
		friends_listview.setAdapter(custom_adapter);
	}
	
	/**
	 * On a tap, the row's displayed username is percent-escaped, with letters, digits and -_.*
	 * left as they are and spaces becoming %20, and then handed to the adapter's setSelected, so
	 * the selection is matched on the escaped form.
	 */
	public void addClickListenerToList(){
		
		AdapterView.OnItemClickListener myClickListener = new AdapterView.OnItemClickListener() {

		   @Override
		   public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			   
			   if (v!=null) {
				   SoundManager.action_click();
					   
				   String username = ((TextView) v.findViewById(R.id.username)).getText().toString();
				 
				   PercentEscaper percentEscaper = new PercentEscaper("-_.*", false);
				   String usernameescaped = percentEscaper.escape(username);
				   
				   // Set the item as selected -- the adapter will redraw and highlight the correct row
				   ListAdapter_Friends myAdapter = (ListAdapter_Friends) friends_listview.getAdapter();
				   if (myAdapter!=null){
					   myAdapter.setSelected(usernameescaped);
				   }
				   myAdapter.notifyDataSetChanged();
			   }
		   }
		};
		
		friends_listview.setOnItemClickListener(myClickListener);
	}
	
	/**
	 * Returns early if there is no list view. A missing adapter, as before the first fetch, skips
	 * the size limit below.
	 */
	public void launchAddFriendDialog() {
		if (friends_listview==null){
			return;
		}
		
		final ListAdapter_Friends adapter = ((ListAdapter_Friends)friends_listview.getAdapter());
		// With 20 friends the dialog is refused.
		if (adapter!=null && adapter.getCount() >= 20){
			displayErrorDialog("You can only have up to 20 Friends at once.");
			return;
		}

		final CustomDialog.Builder alertDialog = new CustomDialog.Builder(mContext, R.layout.custom_dialog_with_input);
		alertDialog.setTitle("Add Friend");
		alertDialog.setMessage("Input name:");

	    // Setting Positive "Search" Button
		alertDialog.setPositiveButton("Search", new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface di, int which) {
	    		SoundManager.action_click();
	    		   	            	
	    		// Any non-empty input is escaped the same way as a tapped name; for example, "Ann
	    		// Lee" is sent as "Ann%20Lee".
	    		String input_name = alertDialog.getInput();
	    		
	    		//don't send empty names to the server
	    		if ( !input_name.contentEquals("") ){
	    			
	    			// Sent in the server's form of names, percent-escaped as at sign-up.
	    			launchAddFriendByName(new PercentEscaper("-_.*", false).escape(input_name));
	    		} 
	    		
	    		di.dismiss();

	    	}
	    });
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface di, int which) {
	    		SoundManager.action_click();
	    		di.dismiss();
	    	}
	    });
		
		// Showing Alert Message
		alertDialog.create().show();
	}
	
	/**
	 * Because this replaces the current task, starting an add while a fetch or removal is running
	 * cancels that task.
	 */
	private void launchAddFriendByName(String friend_to_add) {
		
		if (friend_to_add.length() > 0 ) {

			if ( task!=null ){
				task.cancel(true);
				task.destroy();
				task = null;
			}
			
			task = new Task_AddFriendByName(mContext, this);
	    	((Task_AddFriendByName)task).setFriendNameToAdd(friend_to_add);
			task.execute();
	    }
	}
	
	/**
	 * The list is re-fetched rather than the name being inserted locally, so the new friend
	 * appears once that fetch completes.
	 */
	private void onAddFriendByNameComplete(){
		
		//keep the friends list up to date
		pullFriendsList();
	}
	
	/**
	 * Opens a confirmation only when an adapter exists and a row is selected; otherwise the call
	 * is silently ignored.
	 */
	public void launchRemoveFriendDialog() {
		
		ListAdapter_Friends myAdapter = (ListAdapter_Friends) friends_listview.getAdapter();
		
		if (myAdapter==null ){ 
			return;
		}
		
		boolean somethingSelected = myAdapter.isSomethingSelected();
		if ( !somethingSelected ){
			return;
		}
		
		String myname = myAdapter.getSelectedName();
		// The name is unescaped only for the message text; for example, "Ann%20Lee" reads as "Ann
		// Lee".
		String msg = "Remove friend " + Unescaper.Unescape(myname) + " ?";
		
		CustomDialog.Builder alertDialog = new CustomDialog.Builder(mContext, R.layout.custom_dialog);
		alertDialog.setTitle("Modify Friends list:");
		alertDialog.setMessage(msg);
	    
	    // Setting Positive "Yes" Button
		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface di, int which) {
	    		SoundManager.action_click();
	    		
	    		launchRemoveFriend();
	    		
	    		di.dismiss();
	    	}
	    });
		alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface di, int which) {
	    		SoundManager.action_click();
	    		di.dismiss();
	    	}
	    });
		
		// Showing Alert Message
		alertDialog.create().show();
	}
	
	/**
	 * Reads the selection again when Yes is pressed, rather than using the name shown in the
	 * dialog, and stores it in friend_to_remove for the completion handler.
	 */
	private void launchRemoveFriend() {
		
		ListAdapter_Friends myAdapter = (ListAdapter_Friends) friends_listview.getAdapter();
		
		friend_to_remove = myAdapter.getSelectedName();
		
		if (friend_to_remove.length() > 0) {

			if ( task!=null ){
				task.cancel(true);
				task.destroy();		
				task = null;
			}
			
			task = new Task_RemoveFriend(mContext, this);
			((Task_RemoveFriend)task).setFriendToRemove(friend_to_remove);
			task.execute();
	    }
	}
	
	/**
	 * Removes the first cached name that exactly equals friend_to_remove and writes the list back,
	 * skipping the cache when none is stored. The adapter row is deleted in either case.
	 */
	private void onRemoveFriendComplete(){
		
		int index_of_friend_to_remove = -1;
		
  		PrefsCacheManager instance = PrefsCacheManager.getInstance();
		
	   	ArrayList<String> friend_list = instance.getStringArray(mContext.getString(R.string.SERVER_DATA_user_friends), null);
		if (friend_list!=null){
	   		
	   		//Remove the friend from the local cache
	   		for(int i=0; i<friend_list.size(); i++){
	   			String friend = friend_list.get(i);
	   			if (friend.contentEquals(friend_to_remove)){
	   				index_of_friend_to_remove = i;
	   				break;
	   			}
	   		}
	   		
	   		if (index_of_friend_to_remove > -1){
	   			friend_list.remove(index_of_friend_to_remove);
	   		}
	   					
	   		PrefsCacheManager.Editor prefsEditor = instance.edit();
	    	prefsEditor.putStringArray(mContext.getString(R.string.SERVER_DATA_user_friends), friend_list); 		
			prefsEditor.commit();
		}
		
		final ListAdapter_Friends myAdapter = (ListAdapter_Friends) friends_listview.getAdapter();
		
		myAdapter.deleteNamed(friend_to_remove);
	}
	
	/**
	 * Posted to the UI thread so a task can call it. It also hides the progress bar, and shows
	 * nothing once the activity is finishing or destroy has run.
	 */
	@Override
    public void displayErrorDialog(final String msg){
	   	Activity a = (Activity)mContext;
	   	if (a != null){
	   		a.runOnUiThread(new Runnable() {
	   			public void run() {
	   	   			if (mContext!=null && !((Activity)mContext).isFinishing() ) {
			   			
			   			removeProgressBar();
	
			   			CustomDialog.Builder alertDialog = new CustomDialog.Builder(mContext, R.layout.custom_dialog);
			   	   		alertDialog.setTitle("Error");
			   			alertDialog.setMessage(msg);
	
			   			// Cancel Button
			   		    alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			   		    	public void onClick(DialogInterface di, int which) {
			   		    		SoundManager.action_click();
			   		    		di.dismiss();
			   		    	}
			   		    });
			   			
			   			alertDialog.create().show();
	   	   			}
	   			}
	   		});      	
	   	}
    }
	
	/**
	 * Each status is handed to its handler inside runOnUiThread, and the context is rechecked
	 * inside the runnable because destroy may run between posting and execution. Statuses other
	 * than the three listed are ignored.
	 */
	@Override
	public void onTaskComplete(Symbols status) {
		final Activity a = (Activity) mContext; 
		
		switch(status){
			case FriendGetList:
			   	if (a != null){
			   		a.runOnUiThread(new Runnable() {
			   			public void run() {
			   	   			if (mContext!=null && !((Activity)mContext).isFinishing() ) {
					   			ListResultsAvailable();
			   	   			}
			   			}
			   		});

			   	}
				break;
			case FriendAddByName:
			   	if (a != null){
			   		a.runOnUiThread(new Runnable() {
			   			public void run() {
			   	   			if (mContext!=null && !((Activity)mContext).isFinishing() ) {
					   			onAddFriendByNameComplete();
			   	   			}
			   			}
			   		});
			   	}
				break;
			case FriendRemove:
			   	if (a != null){
			   		a.runOnUiThread(new Runnable() {
			   			public void run() {
			   	   			if (mContext!=null && !((Activity)mContext).isFinishing() ) {
					   			onRemoveFriendComplete();		
			   	   			}
			   			}
			   		});	
			   	}
				break;
			default:
				break;
		}
	}
}
