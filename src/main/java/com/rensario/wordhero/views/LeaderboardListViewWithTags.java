/*
 * Shows a tag or team leaderboard. The list sits inside a CustomFastScrollView, and below it a
 * summary shows the current user's rank and percentile. Results arrive through
 * LoadTaggedResultsTask into the parent's parallel lists plus tagNames and tagCounts, all read by
 * the same index. populateResults replaces the display name with a dense rank label that appears
 * only where the value changes. It stores the tag name and member count in each entry and fills
 * the my_postion and my_postion_total text views from the current user's row.
 */
package com.rensario.wordhero.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rensario.wordhero.R;
import com.rensario.wordhero.game.leaderboard.LeaderboardAdapter;
import com.rensario.wordhero.game.leaderboard.LeaderboardEntry;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardListViewWithTags extends LeaderboardListView {
    /**
     * Parallel to userNames: tag name and member count per row.
     */
    ArrayList tagNames;
    ArrayList tagCounts;
    int tagIndex = 0;

    public LeaderboardListViewWithTags(Context context, AttributeSet tags) {
        super(context, tags);
    }

    @Override
    public void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.leaderboard_listview_with_tags, this);

        // The fast-scroll container, not the list, is hidden here and shown again in
        // populateResults.
        final CustomFastScrollView listview = (CustomFastScrollView) findViewById(R.id.fastScrollView);
        listview.setVisibility(View.GONE);

        TextView empty = (TextView) findViewById(R.id.empty_textview);
        empty.setText("Server is calculating results...");
        longClickListener = new LongClickListenerWithTags(this);
    }

    @Override
    public void loadData() {
        if (loaded) {
            return;
        }
        new LoadTaggedResultsTask(this).execute(new Void[0]);
    }

    @Override
    public void populateResults() {
        loaded = true;
        Map map = new TagCountryFlagMap(this);

        items = new ArrayList();
        Integer currentRank = Integer.valueOf(1);

        if ((ranks == null) || (ranks.size() == 0)) {
            showToast("Server returned no results.");
            return;
        }

        final SharedPreferences cache = context.getSharedPreferences("WordHero", Context.MODE_PRIVATE);
        String username = cache.getString("username", "");
        myPosition = 0;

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

        // realrank stays 0 unless the stored username is found, and 0 shows as "?".
        Integer realrank = Integer.valueOf(0);
        Integer total = Integer.valueOf(userNames.size());
        Integer lastRank = (Integer) ranks.get(0);
        String realrank_str = "1";
        for (int i = 0; i < userNames.size(); i++) {
            Integer rank = (Integer) ranks.get(i);
            // The displayed rank advances only when the value drops; tied entries below the top show none
            if (rank.intValue() < lastRank.intValue()) {
                currentRank = Integer.valueOf(currentRank.intValue() + 1);
                realrank_str = currentRank.toString();
                lastRank = rank;
            } else if (currentRank.intValue() != 1) {
                realrank_str = "";
            }
            String teams = (String) countryCodes.get(i);

            if (!map.containsKey(teams)) {
                String resource = "country_" + teams.toLowerCase();
                map.put(teams,
                        Integer.valueOf(getResources().getIdentifier(resource, "drawable", "com.rensario.wordhero")));
            }
            String user = (String) userNames.get(i);

            String subtitle = "";
            if (user.contentEquals(username)) {
                myPosition = i;
                // A tied row with a blank label still records the group's number as the user's
                // rank.
                realrank = currentRank;
            }
            try {
                subtitle = (String) subtitles.get(i);
            } catch (RuntimeException e) {
            }

            Integer users = (Integer) tagCounts.get(i);
            Integer score = (Integer) scores.get(i);
            String tag = (String) tagNames.get(i);
            Boolean isMember = Boolean.valueOf(friends.contains(user));
            // The rank label takes the place of the display name, and the count and tag fill the
            // fields the parent passes as 0 and "".
            LeaderboardEntry new_entry = new LeaderboardEntry(realrank_str, user, subtitle,
                    teams, rank, score, users, tag, (Integer) map.get(teams), isMember);
            items.add(new_entry);
        }

        ListView listview = (ListView) findViewById(R.id.lb_listview);
        listview.setAdapter(new LeaderboardAdapter(context, R.layout.resultitem,
                items, longClickListener));

        findViewById(R.id.lb_all_results_empty).setVisibility(View.GONE);

        ((CustomFastScrollView) findViewById(R.id.fastScrollView)).setVisibility(View.VISIBLE);

        ((CustomFastScrollView) listview.getParent()).invalidate();

        if (myPosition > 0) {
            getListView().post(new ScrollToTagPositionTask(this));
        }

        TextView rank_tv = (TextView) findViewById(R.id.my_postion);
        TextView total_tv = (TextView) findViewById(R.id.my_postion_total);

        String percent_str = "";
        if (realrank.intValue() == 0) {
            rank_tv.setText("?");
        } else {
            rank_tv.setText(realrank.toString());
            int others = userNames.size() - 1;
            // With 11 rows and the user at index 2: others 10, so 100 - 200 / 10 = 80 (integer
            // division). A single row gives 100.
            percent_str = Integer.valueOf(others > 0 ? 100 - myPosition * 100 / others : 100).toString();
        }

        String total_str = total.toString();
        if (percent_str.length() > 0)
            total_str = total_str + " (" + percent_str.toString() + "%)";
        total_tv.setText(total_str);
    }
}
