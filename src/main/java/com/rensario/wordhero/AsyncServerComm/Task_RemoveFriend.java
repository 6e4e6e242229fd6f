/*
 * Sends a GET to the remove-friend URL list cached in preferences and reports completion as
 * Symbols.FriendRemove. The request carries version info, the stored user key and, once
 * setFriendToRemove is called, the friend's name. The name is not part of the constructor's
 * payload, so it must be added before the task runs.
 */
package com.rensario.wordhero.AsyncServerComm;

import android.content.Context;

import com.rensario.wordhero.R;
import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.AsyncTaskInfra.AsyncWithRetry;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Symbols;

public class Task_RemoveFriend  extends AsyncWithRetry  {

    private final String LOG_TAG = Task_RemoveFriend.class.getName();

    public Task_RemoveFriend(Context context,
                             TaskCompleteListener<Symbols> callback) {
        super (context, callback);

        setReturnSymbol(Symbols.FriendRemove);
        setPayload();

        PrefsCacheManager preferences = PrefsCacheManager.getInstance();

        server_list = preferences.getStringArray(mContext.getResources().getString(R.string.URL_FROM_SERVER_RemoveFriend), null);
    }


    @Override
    public void setPayload() {
        if (mContext == null) {
            return;
        }

        addVersionInfoToParams();

        PrefsCacheManager preferences = PrefsCacheManager.getInstance();

        addParamToPayload("k", preferences.getString(mContext.getResources().getString(R.string.SERVER_DATA_user_key), ""));

    }


    /**
     * Adds the name under "f", the same field the add-by-name task uses.
     */
    public void setFriendToRemove(String name) {
        addParamToPayload("f", name);
    }


    @Override
    public Symbols getRestMode(){
        return Symbols.GET;
    }


}
