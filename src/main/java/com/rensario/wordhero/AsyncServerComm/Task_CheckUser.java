/*
 * Sends version info and the stored user key as a GET to the check-user URL list cached in
 * preferences, and reports success as Symbols.GetCheckUser. Success means only that the server
 * replied with a non-empty body, because the content of the reply is never inspected.
 */
package com.rensario.wordhero.AsyncServerComm;

import android.content.Context;

import com.rensario.wordhero.R;
import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.AsyncTaskInfra.AsyncWithRetry;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Symbols;

public class Task_CheckUser extends AsyncWithRetry {

    private final String LOG_TAG = Task_CheckUser.class.getName();

    public Task_CheckUser(Context context,
                          TaskCompleteListener<Symbols> callback) {
        super(context, callback);

        setReturnSymbol(Symbols.GetCheckUser);
        setPayload();

        PrefsCacheManager preferences = PrefsCacheManager.getInstance();

        setServerList (preferences.getStringArray(mContext.getResources().getString(R.string.URL_FROM_SERVER_CheckUser), null));
    }


    public void setPayload() {
        if (mContext == null) {
            return;
        }

        addVersionInfoToParams();

        PrefsCacheManager preferences = PrefsCacheManager.getInstance();

        // A missing user key is sent as an empty string, not left out of the request.
        addParamToPayload("k", preferences.getString(mContext.getResources().getString(R.string.SERVER_DATA_user_key), ""));

    }



    @Override
    public Symbols getRestMode(){
        return Symbols.GET;
    }


    @Override
    protected void parseResponse () {
        // An empty serverResult is treated as a lost connection and goes to onTaskFailed with a
        // message for the user, so the callback is not called.
        if (task.serverResult.length() > 0) {
            callback.onTaskComplete (symbol);

        } else {
            onTaskFailed("Could not contact server.  Do you have an internet connection ?");
        }
    }



}
