/*
 * Asks the new-user URL list cached in preferences, by GET, to create a user, sending only version
 * info and no user key. Completion is reported as Symbols.CreateUser, but only when the reply body
 * is non-empty and a callback was supplied. Any other outcome goes to onTaskFailed with a message.
 */
package com.rensario.wordhero.AsyncServerComm;

import android.content.Context;

import com.rensario.wordhero.R;
import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.AsyncTaskInfra.AsyncWithRetry;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Symbols;

public class Task_CreateUser extends AsyncWithRetry {

    private final String LOG_TAG = Task_CreateUser.class.getName();

    public Task_CreateUser(Context context,
                           TaskCompleteListener<Symbols> callback) {
        super(context, callback);

        setReturnSymbol(Symbols.CreateUser);
        setPayload();

        PrefsCacheManager preferences = PrefsCacheManager.getInstance();

        setServerList(preferences.getStringArray(mContext.getResources().getString(R.string.URL_FROM_SERVER_NewUser), null));
    }


    @Override
    public void setPayload() {
        if (mContext == null) {
            return;
        }

        addVersionInfoToParams();

    }

    @Override
    public Symbols getRestMode(){
        return Symbols.GET;
    }

    @Override
    protected void parseResponse () {
        // There are two failure paths: a non-empty reply with no listener fails with a message
        // naming this task, and an empty reply is reported as a likely connection problem.
        if (task.serverResult.length() > 0) {
            if (callback != null) {
                callback.onTaskComplete (symbol);
            } else {
                onTaskFailed("Callback not set in Create User");
            }
        } else {
            onTaskFailed("Could not contact server.  Do you have an internet connection ?");
        }
    }

}
