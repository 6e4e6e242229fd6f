/*
 * Shows a leaderboard in a ListView that stays hidden behind a placeholder text until results
 * arrive. loadData starts a LoadResultsTask, and populateResults then reads the parallel lists
 * scores, ranks, userNames, displayNames, countryCodes and subtitles by the same index to build
 * LeaderboardEntry rows for a LeaderboardAdapter. Friends are kept in the "WordHero" shared
 * preferences as a JSON string under "friends". showFriendDialog records the chosen user and the
 * direction (add or remove), and saveFriends later applies them to the stored string and the rows.
 * selectAll and deselectAll toggle row checks and the adapter's selection mode, so all of these
 * need populateResults to have set an adapter first.
 */
package com.rensario.wordhero.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rensario.wordhero.R;
import com.rensario.wordhero.game.leaderboard.LeaderboardAdapter;
import com.rensario.wordhero.game.leaderboard.LeaderboardEntry;
import com.rensario.wordhero.tasks.LoadTask;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardListView extends LinearLayout {
    protected Context context;

    /**
     * Index in items of the current user's row. It is 0 when the user is absent, which also skips
     * the automatic scroll.
     */
    protected int myPosition;
    /**
     * Parallel result lists, one element per row, filled before populateResults runs.
     * populateResults iterates userNames.size(), so the others must be at least that long, except
     * subtitles.
     */
    ArrayList scores;
    ArrayList countryCodes;
    ArrayList ranks;
    ArrayList userNames;
    ArrayList displayNames;
    ArrayList subtitles;
    ArrayList extraValues;
    ArrayList items;

    protected String providerURL;

    private boolean selectionMode;
    /**
     * selectedUser and addingFriend are set by showFriendDialog and read by saveFriends, so the
     * dialog must run before saveFriends.
     */
    public String selectedUser;
    public boolean addingFriend;

    public boolean loaded;

    protected OnLongClickListener longClickListener;
    protected LoadTask currentTask;

    /**
     * loadData stops starting tasks once this reaches 2.
     */
    int retryCount;

    public LeaderboardListView(Context context, AttributeSet tags) {
        super(context, tags);
        initView(context);
        loaded = false;
        selectionMode = false;
        currentTask = null;
        retryCount = 0;
    }

    public void initView(Context context) {
        this.context = context;
        // The list stays GONE until populateResults shows it.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.leaderboard_listview, this);

        findViewById(R.id.lb_listview).setVisibility(View.GONE);
        TextView empty = (TextView) findViewById(R.id.empty_textview);
        empty.setText("Retrieving results...");
        longClickListener = new LongClickListener(this);
    }

    public void showFriendDialog(View parent, String in_username) {
        final SharedPreferences cache = context.getSharedPreferences("WordHero", Context.MODE_PRIVATE);
        String username = cache.getString("username", "");
        // No dialog for the user's own row, nor while the stored username is "...".
        if ((username.contentEquals(in_username)) || (username.contentEquals("..."))) {
            return;
        }

        ArrayList friends = getCachedFriends();
        selectedUser = in_username;

        String msg;
        // The prompt and addingFriend follow current membership: a user already in the list is
        // offered removal.
        if (friends.contains(in_username)) {
            msg = "Remove '" + in_username + "' from Friends ?";
            addingFriend = false;
        } else {
            msg = "Add '" + in_username + "' to Friends ?";
            addingFriend = true;
        }

        DialogBuilder dialogBuilder = new DialogBuilder(context);
        dialogBuilder.setTitle("Modify Friends List:");
        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton("Yes", new YesClickListener(this));

        dialogBuilder.setNegativeButton("No", new NoClickListener(this));

        dialogBuilder.create().show();
    }

    public void saveFriends(String f) {
        final SharedPreferences cache = context.getSharedPreferences("WordHero", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = cache.edit();
        // Replaces the whole stored friends string with f; commit writes it synchronously. Every
        // row whose user name equals selectedUser then gets the new flag, and items must already
        // exist.
        edit.putString("friends", f);
        edit.commit();

        for (int i = 0; i < items.size(); i++) {
            LeaderboardEntry item = (LeaderboardEntry) items.get(i);
            if (item.getUserName().contentEquals(selectedUser)) {
                item.setFriend(addingFriend);
            }
        }
        refreshAdapter();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void selectAll() {
        selectionMode = true;
        for (int i = 0; i < items.size(); i++) {
            LeaderboardEntry item = (LeaderboardEntry) items.get(i);
            // Only rows that are neither friends nor the current user get checked. deselectAll
            // below clears every row.
            if ((!item.isFriend()) && (!item.isCurrentUser())) {
                item.setChecked(true);
            }
        }
        ((LeaderboardAdapter) getListView().getAdapter()).setSelectionMode(true);
        refreshAdapter();
    }

    public void deselectAll() {
        selectionMode = false;
        for (int i = 0; i < items.size(); i++) {
            LeaderboardEntry item = (LeaderboardEntry) items.get(i);
            item.setChecked(false);
        }
        ((LeaderboardAdapter) getListView().getAdapter()).setSelectionMode(false);
        refreshAdapter();
    }

    private void refreshAdapter() {
        ((LeaderboardAdapter) getListView().getAdapter()).notifyDataSetChanged();
    }

    public ListView getListView() {
        return (ListView) findViewById(R.id.lb_listview);
    }

    public void setProviderURL(String url) {
        providerURL = url;
    }

    public String getProviderURL() {
        return providerURL;
    }

    public void loadData() {
        // No new task once results are loaded or after two counted attempts.
        if ((loaded) || (retryCount >= 2)) {
            return;
        }

        LoadResultsTask task = new LoadResultsTask(this);
        // Holds the running task; populateResults clears it.
        currentTask = task;
        task.execute(new Void[0]);
    }

    public void populateResults() {
        currentTask = null;
        loaded = true;
        // Caches one flag drawable id per country code, so each code is looked up once.
        Map map = new CountryFlagMap(this);

        items = new ArrayList();
        Integer pmax = Integer.valueOf(1);

        // An empty result still leaves loaded true and items empty, so loadData will not request
        // again.
        if ((ranks == null) || (ranks.size() == 0)) {
            showToast("Server returned no results.");
            return;
        }

        final SharedPreferences cache = context.getSharedPreferences("WordHero", Context.MODE_PRIVATE);
        String username = cache.getString("username", "");
        myPosition = 0;

        ArrayList friends = getCachedFriends();

        Integer rank;
        String countryCode;
        for (int i = 0; i < userNames.size(); i++) {
            rank = (Integer) ranks.get(i);
            String displayName = (String) displayNames.get(i);
            countryCode = (String) countryCodes.get(i);

            if (!map.containsKey(countryCode)) {
                // For code "DE" this looks up the drawable "country_de". getIdentifier returns 0
                // when no such drawable exists.
                String resource = "country_" + countryCode.toLowerCase();
                map.put(countryCode,
                        Integer.valueOf(getResources().getIdentifier(resource, "drawable", "com.rensario.wordhero")));
            }

            String subtitle = "";
            String user = (String) userNames.get(i);

            try {
                // subtitles may be shorter than userNames or missing; any lookup failure leaves
                // the subtitle empty.
                subtitle = (String) subtitles.get(i);
            } catch (RuntimeException e) {
            }

            Integer score = (Integer) scores.get(i);
            Boolean isFriend = Boolean.valueOf(friends.contains(user));
            LeaderboardEntry new_entry = new LeaderboardEntry(displayName, user, subtitle,
                    countryCode, rank, score, Integer.valueOf(0), "", (Integer) map.get(countryCode), isFriend);
            // If the name appears more than once, the last match sets myPosition, and every match
            // is marked.
            if (user.contentEquals(username)) {
                myPosition = i;
                new_entry.markCurrentUser();
            }
            items.add(new_entry);
        }

        ListView listview = getListView();
        listview.setAdapter(new LeaderboardAdapter(context, R.layout.resultitem,
                items, longClickListener));

        findViewById(R.id.lb_all_results_empty).setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);

        ((LinearLayout) listview.getParent()).invalidate();

        // Posted so setSelection runs after the list has laid out with the new adapter. Row 0 is
        // already at the top.
        if (myPosition > 0)
            getListView().post(new ScrollToPositionTask(this));
    }

    public void scrollToMyPosition() {
        getListView().setSelection(myPosition);
    }

    private ArrayList getCachedFriends() {
        SharedPreferences cache = context.getSharedPreferences("WordHero", Context.MODE_PRIVATE);
        String fnames = cache.getString("friends", "");

        ArrayList friends = new ArrayList();
        try {
            // Expected format is {"f":[names]}. An empty or malformed string throws, and the names
            // read before the failure are still returned.
            JSONArray f = new JSONObject(fnames).getJSONArray("f");
            int fl = f.length();

            for (int i = 0; i < fl; i++)
                friends.add(f.getString(i));
        } catch (JSONException e) {
            e.printStackTrace();
            return friends;
        }

        return friends;
    }

    protected void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
