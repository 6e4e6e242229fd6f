/*
 * Requests the friends list by GET with version info and the stored user key, using the URL list
 * cached in preferences. Completion is reported as Symbols.FriendGetList through the inherited
 * response handling, since no parseResponse override is present.
 */
package com.rensario.wordhero.AsyncServerComm;

import android.content.Context;

import com.rensario.wordhero.R;
import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.AsyncTaskInfra.AsyncWithRetry;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Symbols;

public class Task_GetFriendsList extends AsyncWithRetry {

    private final String LOG_TAG = Task_GetFriendsList.class.getName();

    public Task_GetFriendsList(Context context,
                               TaskCompleteListener<Symbols> callback) {
        super(context, callback);

        setReturnSymbol(Symbols.FriendGetList);
        setPayload();

        PrefsCacheManager preferences = PrefsCacheManager.getInstance();

        // The lookup has a null default, so server_list is null when no URLs have been stored
        // under this key.
        server_list = preferences.getStringArray(mContext.getResources().getString(R.string.URL_FROM_SERVER_GetFriends), null);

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

    @Override
    public Symbols getRestMode() {
        return Symbols.GET;
    }



}
