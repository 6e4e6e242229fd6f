/*
 * Prepares a GET request carrying version info and the league number. On any response it hands
 * completion straight to the callback with the current symbol. The constructor sets neither a
 * return symbol nor a server list, so both stay as the base class has them.
 */
package com.rensario.wordhero.AsyncServerComm;

import android.content.Context;

import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.AsyncTaskInfra.AsyncWithRetry;
import com.velvolia.core.Utils.Symbols;

//------------------------------------
public class Task_GetLeaderboard_General extends AsyncWithRetry {

    private final String LOG_TAG = Task_GetLeaderboard_General.class.getName();

    public Task_GetLeaderboard_General(Context context,
                                TaskCompleteListener<Symbols> callback) {
        super(context, callback);

        setPayload();

    }


    @Override
    public void setPayload() {
        if (mContext == null) {
            return;
        }

        addVersionInfoToParams();
        addLeagueNumberToParams();
    }

    @Override
    public Symbols getRestMode(){
        return Symbols.GET;
    }

    @Override
    protected void parseResponse () {

        //------------------------------------------------------
        // Kick the finish off to the User
        //-------------------------------------------------
        callback.onTaskComplete (symbol);
    }


}
