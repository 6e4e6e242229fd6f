/*
 * Fetches per-league totals for the widget by GET and caches them in preferences as an int array
 * under the league-totals key. The constructor records the user's league number while building the
 * payload. It uses the widget URL list cached in preferences, or a fixed fallback address when
 * none is stored. The response step parses the "r" array, pads it when it is missing or too short,
 * saves it and then notifies any callback with Symbols.GetWidgetInfo. Failures are swallowed, so
 * nothing is reported on error.
 */
package com.rensario.wordhero.AsyncServerComm;

import android.content.Context;

import com.rensario.wordhero.R;
import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.AsyncTaskInfra.AsyncWithRetry;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Network.JSONUtils;
import com.velvolia.core.Utils.Symbols;

import java.util.ArrayList;

//------------------------
public class Task_GetWidgetInfo extends AsyncWithRetry {

    private static final String LOG_TAG = Task_GetWidgetInfo.class.getName();

    /**
     * Set in setPayload from the stored league number, which defaults to 0. parseResponse uses it
     * to decide whether the array must be padded.
     */
    private int league_key = 0;

    public Task_GetWidgetInfo(Context context,
                              TaskCompleteListener<Symbols> callback) {
        super(context, callback);

        setReturnSymbol (Symbols.GetWidgetInfo);
        setPayload();

        PrefsCacheManager preferences = PrefsCacheManager.getInstance();
        // Grab from our cached preferences, and if nothing is stored there, fall back to the default address.
        ArrayList <String> server_list = preferences.getStringArray(mContext.getResources().getString(R.string.URL_FROM_SERVER_Widget), null);
        if (server_list == null) {
            server_list = new ArrayList<String>();
            server_list.add("http://wordgame-server.example/client/widget");
        }

        setServerList(server_list);
    }

    @Override
    public void setPayload() {
        if (mContext == null) {
            return;
        }

        addVersionInfoToParams();

        //---------------------------------------------------------------------
        // For looking up the appropriate array member from the server
        // - and only for Widget
        //
        PrefsCacheManager preferences = PrefsCacheManager.getInstance();

        league_key = preferences.getInt(
                mContext.getResources().getString(R.string.SERVER_DATA_user_league_number), 0);
    }

    @Override
    public Symbols getRestMode(){
        return Symbols.GET;
    }


    /**
     * The body is empty, so a failure produces no message and no callback.
     */
    @Override
    protected void onTaskFailed(String errorResponse) {

        //------------------------------------------------------
        // Failures are ignored for the widget
        //------------------------------------------------------
    }



    @Override
    protected void parseResponse () {

        // An empty reply or a cleared Context skips everything, including the callback.
        if ( (task.serverResult.length() > 0) && (mContext != null) ) {
            ArrayList <Integer> league_totals_array = JSONUtils.parseJSONforInts(task.serverResult, "r");
            // Padding happens when the list has no element at index league_key - 1. For league_key
            // 3 and a two-element list, four zeros are appended (i runs from 0 to 3), giving six
            // elements. For a null list with league_key 0, the null check triggers and a single
            // zero is added.
            if (league_totals_array == null || league_totals_array.size() <= league_key - 1) {
                //---------------------------------------------------------
                // In the event the server is not sending data back
                // or the array is too short for the user's league,
                // pad it with zeros
                //---------------------------------------------------------
                if (league_totals_array == null) {
                    league_totals_array = new ArrayList<Integer>();
                }
                for (int i = 0; i <= league_key; i++) {
                    league_totals_array.add(0);
                }
            }

            //---------------------------------------------------------
            // Stash the league totals
            //
            PrefsCacheManager.Editor preferencesWriter = PrefsCacheManager.getInstance().edit();

            preferencesWriter.putIntArray(mContext.getString(R.string.SERVER_DATA_league_totals), league_totals_array);

            //---------------------------------------------------------
            preferencesWriter.commit();

            //---------------------------------------------------------
            if (this.callback != null) {
                callback.onTaskComplete (symbol);
            }
            //---------------------------------------------------------
        }

    }
}
//------------------------
