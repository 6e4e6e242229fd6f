/*
 * Builds the same leaderboard as its parent from a LoadExtraResultsTask. Every row has an empty
 * subtitle, and friends are parsed directly from shared preferences. Its loadData uses only the
 * loaded flag, so retryCount and currentTask play no part in this view. Rows, flags and the
 * current-user mark are built as in the parent, and the list is shown in the same way.
 */
package com.rensario.wordhero.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rensario.wordhero.R;
import com.rensario.wordhero.game.leaderboard.LeaderboardAdapter;
import com.rensario.wordhero.game.leaderboard.LeaderboardEntry;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardListView123 extends LeaderboardListView {
    ArrayList extraItems;

    public LeaderboardListView123(Context context, AttributeSet tags) {
        super(context, tags);
    }

    @Override
    public void loadData() {
        // Unlike the parent, there is no attempt limit and the task is not kept in currentTask.
        if (loaded) {
            return;
        }
        new LoadExtraResultsTask(this).execute(new Void[0]);
    }

    @Override
    public void populateResults() {
        loaded = true;
        Map map = new CountryFlagMapWithTags(this);

        items = new ArrayList();
        Integer pmax = Integer.valueOf(1);

        if ((ranks == null) || (ranks.size() == 0)) {
            showToast("Server returned no results.");
            return;
        }

        final SharedPreferences cache = context.getSharedPreferences("WordHero", Context.MODE_PRIVATE);
        String username = cache.getString("username", "");
        myPosition = 0;

        // Same {"f":[names]} parsing as the parent's getCachedFriends. On malformed JSON the names
        // read before the error are kept and loading continues.
        String fnames = cache.getString("friends", "");
        ArrayList friends = new ArrayList();
        try {
            JSONArray f = new JSONObject(fnames).getJSONArray("f");
            int fl = f.length();

            for (int i = 0; i < fl; i++)
                friends.add(f.getString(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Integer rank;
        String countryCode;
        for (int i = 0; i < userNames.size(); i++) {
            rank = (Integer) ranks.get(i);
            String displayName = (String) displayNames.get(i);
            countryCode = (String) countryCodes.get(i);

            // Flag ids are cached per code in the map, and a code with no matching drawable maps
            // to 0.
            if (!map.containsKey(countryCode)) {
                String resource = "country_" + countryCode.toLowerCase();
                map.put(countryCode,
                        Integer.valueOf(getResources().getIdentifier(resource, "drawable", "com.rensario.wordhero")));
            }

            String user = (String) userNames.get(i);
            Boolean isFriend = Boolean.valueOf(friends.contains(user));
            Integer score = (Integer) scores.get(i);
            // The subtitle is always empty here, so the subtitles list is not read.
            LeaderboardEntry new_entry = new LeaderboardEntry(displayName, user, "",
                    countryCode, rank, score, Integer.valueOf(0), "", (Integer) map.get(countryCode), isFriend);
            // The last row matching the stored username becomes myPosition; all matching rows are
            // marked.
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

        // The scroll is posted so it runs after layout, and only when the user's row is below the
        // first.
        if (myPosition > 0)
            getListView().post(new ScrollToPositionWithTags(this));
    }
}
