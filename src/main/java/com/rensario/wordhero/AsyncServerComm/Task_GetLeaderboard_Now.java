/*
 * Prepares a GET request with version info and the league number, and reports completion as
 * Symbols.GetLeaderboardNow. Its response handling does no checking of its own. Any reply,
 * including an empty one, is passed straight to the callback.
 */
package com.rensario.wordhero.AsyncServerComm;

import android.content.Context;

import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.AsyncTaskInfra.AsyncWithRetry;
import com.velvolia.core.Utils.Symbols;

//------------------------------------
public class Task_GetLeaderboard_Now extends AsyncWithRetry {

    //----------------------------------------------------------------------------
    private final String LOG_TAG = Task_GetLeaderboard_Now.class.getName();

    //============================================================================
    public Task_GetLeaderboard_Now(Context context,
                                   TaskCompleteListener<Symbols> callback) {
        super(context, callback);

        // This is the symbol that parseResponse later passes to the callback.
        setReturnSymbol(Symbols.GetLeaderboardNow);
        setPayload();
    }

    //----------------------------------------------------------------------------
    @Override
    public void setPayload() {
        if (mContext == null) {
            return;
        }

        addVersionInfoToParams();
        // The league number is the only data specific to this request; no user key is sent.
        addLeagueNumberToParams();

    }

    //----------------------------------------------------------------------------
    @Override
    public Symbols getRestMode(){
        return Symbols.GET;
    }

    //----------------------------------------------------------------------------
    @Override
    protected void parseResponse () {

        //------------------------------------------------------
        // Kick the finish off to the User
        //-------------------------------------------------
        callback.onTaskComplete (symbol);
    }

}
