/*
 * Lets the user pick, add or remove stored player profiles. populatePlayerProfiles reads the
 * player_profiles JSON of five parallel arrays, builds one PlayerProfileItem per name, sorts the
 * items by name and selects the current "username". Row taps move the selection. The action-bar
 * items then act on the selected name: remove drops it from every array and from the adapter, set
 * stores its key as "serverkey" and restarts the splash screen, and add opens Activity_NewUser.
 * Saves go through one static single-thread executor, so they run off the UI thread in the order
 * submitted.
 */
package com.rensario.wordhero.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.rensario.wordhero.Activities.Settings.Activity_Settings_Main;
import com.rensario.wordhero.AdapterItems.PlayerProfileItem;
import com.rensario.wordhero.Adapters.PlayerProfileListAdapter;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.managers.SoundManager;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Network.JSONUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_PlayerChanger extends Activity_Local_BaseClass_With_ABS
{
	private final String LOG_TAG = Activity_PlayerChanger.class.getName();

	@Override
	protected String getLOGTAG()
	{
		return LOG_TAG;
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent( this.getLOGTAG() );

        // The up arrow arrives as the android.R.id.home case in onOptionsItemSelected, which opens
        // the settings menu.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        setContentView(R.layout.activity_player_changer);

        ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();
        findViewById(R.id.main_background).setBackgroundDrawable( theme.getTileableBitmapFromColorAndMask_Normal(this) );

        populatePlayerProfiles();

		setupListClickHandler();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

	/**
	 * The default back handling runs first. The settings menu is then started with CLEAR_TOP, so
	 * an existing settings instance is brought forward rather than another one stacked.
	 */
	@Override
    public void onBackPressed()
	{
		super.onBackPressed();
		SoundManager.action_click();
		startSettingsMenu();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Cleared first so that inflating does not add the items twice when the menu is rebuilt.
		menu.clear();
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate( R.menu.menu_player_changer, menu );
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		SoundManager.action_click();
		switch ( item.getItemId() )
		{
			case android.R.id.home:
			    {
			        startSettingsMenu();
			        return true;
			    }
			case R.id.pc_add:
				{
					// This screen closes and sign-up opens. On success, sign-up appends the new
					// profile to player_profiles itself.
					Intent i = new Intent(this, Activity_NewUser.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
					return true;
				}
			case R.id.pc_remove:
				{
					removePlayerProfile();
					return true;
				}
			case R.id.pc_set:
				{
					SetPlayerProfile();
					return true;
				}
			default:
			   	return super.onOptionsItemSelected(item);
		}
	}

	private void startSettingsMenu()
	{
		Intent intent = new Intent(this, Activity_Settings_Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
    }

	/**
	 * The selection is keyed by the name shown in the tapped row's username view, not by position.
	 */
	private void setupListClickHandler()
	{
		ListView lv = (ListView)this.findViewById(R.id.player_List);
		lv.setOnItemClickListener( new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
		    	if ( view != null )
		    	{
		            // it shouldn't be possible to delete the last item in the list
			    	// enforced in removePlayerProfile()

		    		TextView textUserName = (TextView)view.findViewById(R.id.username);
		    		String selectedName = textUserName.getText().toString();

		            ListView lv = (ListView)findViewById(R.id.player_List);
		            PlayerProfileListAdapter adapter = (PlayerProfileListAdapter)lv.getAdapter();
		            if ( adapter!= null )
		            {
			    		adapter.setSelected(selectedName);
		            }
		            adapter.notifyDataSetChanged();
		    	}
			}
		});
	}

	/**
	 * With no profiles stored, no adapter is set and the list stays empty; the other handlers
	 * check for a null adapter for that case. The loop runs over names, so the other four arrays
	 * must be at least as long.
	 */
	private void populatePlayerProfiles()
	{
		PrefsCacheManager prefs = PrefsCacheManager.getInstance();
        String playerProfileJSON = prefs.getString("player_profiles", "");
        if (!playerProfileJSON.contentEquals(""))
        {
        	ArrayList<String> players = JSONUtils.parseJSONforWords(playerProfileJSON, "names");
        	ArrayList<String> keys = JSONUtils.parseJSONforWords(playerProfileJSON, "keys");
        	ArrayList<String> taglines = JSONUtils.parseJSONforWords(playerProfileJSON, "taglines");
        	ArrayList<String> leagues = JSONUtils.parseJSONforWords(playerProfileJSON, "leagues");
        	ArrayList<Integer> ratings = JSONUtils.parseJSONforInts(playerProfileJSON, "ratings");

        	ArrayList<PlayerProfileItem> profileList = new ArrayList<PlayerProfileItem>();
        	for ( int pi = 0; pi < players.size(); pi++ )
        	{
        		profileList.add( new PlayerProfileItem( players.get(pi), keys.get(pi), taglines.get(pi), leagues.get(pi), ratings.get(pi) ) );
        	}

            // Sorting changes only the display order. The stored arrays keep their own order,
            // which is why remove and set look names up again instead of using list positions.
            Collections.sort( profileList, new PlayerProfileComparator() );

        	ListView lv = (ListView)this.findViewById(R.id.player_List);
        	PlayerProfileListAdapter profileListAdapter = new PlayerProfileListAdapter(this, R.layout.player_profile_list_item, profileList);
    		lv.setAdapter( profileListAdapter );

    		// choose the selected

    		String currentPlayer = prefs.getString("username", "");
    		profileListAdapter.setSelected(currentPlayer);
    		profileListAdapter.notifyDataSetChanged();
        }
	}

    /**
     * Compares lower-cased names, so "amy" sorts before "Zed". A plain compareTo would put "Zed"
     * first, because upper-case letters sort before lower-case ones.
     */
    class PlayerProfileComparator implements Comparator<PlayerProfileItem>
    {
        @Override
        public int compare(PlayerProfileItem first, PlayerProfileItem second)
        {
            String one = first.getName().toLowerCase();
            String two = second.getName().toLowerCase();

            return one.compareTo( two );
        }
    }

	private void removePlayerProfile()
	{
		ListView lv = (ListView)this.findViewById(R.id.player_List);
		PlayerProfileListAdapter adapter = (PlayerProfileListAdapter)lv.getAdapter();
		// The getCount() > 1 check keeps at least one profile; with one left, remove does nothing.
		if ((adapter != null) && adapter.isSomethingSelected() && (adapter.getCount() > 1))
		{
			String removeThis = adapter.getSelectedName();
	        PrefsCacheManager prefs = PrefsCacheManager.getInstance();
	        String playerProfileJSON = prefs.getString("player_profiles", "");
	        if (!playerProfileJSON.contentEquals(""))
	        {
	        	ArrayList<String> players = JSONUtils.parseJSONforWords(playerProfileJSON, "names");
	        	ArrayList<String> keys = JSONUtils.parseJSONforWords(playerProfileJSON, "keys");
	        	ArrayList<String> taglines = JSONUtils.parseJSONforWords(playerProfileJSON, "taglines");
	        	ArrayList<String> leagues = JSONUtils.parseJSONforWords(playerProfileJSON, "leagues");
	        	ArrayList<Integer> ratings = JSONUtils.parseJSONforInts(playerProfileJSON, "ratings");
	    		int found = -1;
	    		for (int i = 0; i < players.size(); i++)
	    		{
	    			// The selected name is the stored one, as in SetPlayerProfile. If names
	    			// repeat, the first match wins.
	    			if (players.get(i).contentEquals(removeThis))
	    			{
	    				found = i;
	    				break;
	    			}
	    		}
	    		if (found > -1)
	    		{
                    // it shouldn't be possible to delete the last item in the list
                	// enforced above

                    // remove the old player profile from list adapter, if there is one

	    			players.remove(found);
	    			// The same index comes out of all five lists so they stay aligned. found is an
	    			// int, so ratings.remove removes by position, not by Integer value.
	    			keys.remove(found);
	    			taglines.remove(found);
	    			leagues.remove(found);
	    			ratings.remove(found);
	    			// Saved before the adapter is updated. The save runs later on the executor and
	    			// reads the lists at that time.
	    			savePlayerProfiles(players, keys, taglines, leagues, ratings);
                    // Removes the first adapter row with that name, matching the first stored
                    // match found above.
                    for ( int i = 0; i < adapter.getCount(); i++ )
                    {
                    	PlayerProfileItem item = adapter.getItem(i);
                        if ( item.getName().contentEquals( removeThis ) )
                        {
                            adapter.remove(item);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
	    		}
	        }
		}
	}

	/**
	 * Looks the selected name up in the stored names and writes its key to "serverkey". The splash
	 * screen is restarted whether or not a match was found.
	 */
	private void SetPlayerProfile()
	{
		ListView lv = (ListView)this.findViewById(R.id.player_List);
		PlayerProfileListAdapter adapter = (PlayerProfileListAdapter)lv.getAdapter();
		if ((adapter != null) && adapter.isSomethingSelected() )
    	{
			String setThis = adapter.getSelectedName();
	        PrefsCacheManager prefs = PrefsCacheManager.getInstance();
	        String playerProfileJSON = prefs.getString("player_profiles", "");
	        if (!playerProfileJSON.contentEquals(""))
	        {
	        	ArrayList<String> players = JSONUtils.parseJSONforWords(playerProfileJSON, "names");
	        	ArrayList<String> keys = JSONUtils.parseJSONforWords(playerProfileJSON, "keys");
	    		int found = -1;
	    		for (int i = 0; i < players.size(); i++)
	    		{
	    			if (players.get(i).contentEquals(setThis))
	    			{
	    				found = i;
	    				break;
	    			}
	    		}
	    		if (found > -1)
	    		{
	    			String key = keys.get(found);
	    			PrefsCacheManager.Editor edit = prefs.edit();
	    			edit.putString("serverkey", key);
	    			edit.commit();
	    		}

	    		Intent i = new Intent(this, Activity_SplashScreen.class);
	    		// With CLEAR_TOP plus SINGLE_TOP, if a splash screen is already in the stack, the
	    		// activities above it are closed and that instance receives the intent through
	    		// onNewIntent instead of being recreated.
	    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		startActivity(i);
	    		this.finish();

	        }
    	}
	}

	/**
	 * Serialises the five lists as JSON arrays into player_profiles. The lists are read when the
	 * task runs, not when it is submitted, so callers must not change them afterwards. A
	 * JSONException is logged and nothing is written.
	 */
	@Override
	protected void savePlayerProfiles(final ArrayList<String> names, final ArrayList<String> keys, final ArrayList<String> taglines, final ArrayList<String> leagues, final ArrayList<Integer> ratings)
	{
		final class SavePlayerProfileRunnable implements Runnable
		{
			public void run()
			{
				JSONObject jsonobj = new JSONObject();
				try
				{
					jsonobj.put("names", JSONUtils.ArrayStringToJSON(names));
					jsonobj.put("keys", JSONUtils.ArrayStringToJSON(keys));
					jsonobj.put("taglines", JSONUtils.ArrayStringToJSON(taglines));
					jsonobj.put("leagues", JSONUtils.ArrayStringToJSON(leagues));
					jsonobj.put("ratings", JSONUtils.ArrayIntegerToJSON(ratings));
	        		PrefsCacheManager prefs = PrefsCacheManager.getInstance();
					PrefsCacheManager.Editor edit = prefs.edit();
					edit.putString("player_profiles", jsonobj.toString());
					edit.commit();
				}
				catch (JSONException e)
				{
					Log.e(this.getClass().getName(), e.getMessage());
				}
			}
		}

		// Created lazily, and again after a shutdown. Because the field is static, one executor
		// and its single worker thread serve every instance, so saves never overlap.
		if (requestLoadingExecutors == null || requestLoadingExecutors.isShutdown())
		{
			requestLoadingExecutors = Executors.newSingleThreadExecutor();
		}
		requestLoadingExecutors.submit(new SavePlayerProfileRunnable());
	}

	private static ExecutorService requestLoadingExecutors;
}
