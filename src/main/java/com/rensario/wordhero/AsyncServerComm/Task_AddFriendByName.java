/*
 * Builds a GET request that sends version info and the stored user key to the add-friend URL list
 * cached in preferences, and reports completion as Symbols.FriendAddByName. The constructor fills
 * the base payload and reads the URLs, so a caller must then call setFriendNameToAdd before the
 * task runs for a name to be sent.
 */
package com.rensario.wordhero.AsyncServerComm;

import android.content.Context;

import com.rensario.wordhero.R;
import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.AsyncTaskInfra.AsyncWithRetry;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Symbols;

public class Task_AddFriendByName extends AsyncWithRetry  {

    private final String LOG_TAG = Task_AddFriendByName.class.getName();

    public Task_AddFriendByName(Context context,
                                TaskCompleteListener<Symbols> callback) {
        super(context, callback);

        setReturnSymbol(Symbols.FriendAddByName);
        setPayload();

        PrefsCacheManager preferences = PrefsCacheManager.getInstance();

        server_list = preferences.getStringArray(mContext.getResources().getString(R.string.URL_FROM_SERVER_AddFriendByName), null);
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
     * Appends the name under "f" on top of the version info and key the constructor already added.
     */
    public void setFriendNameToAdd(String name) {
        addParamToPayload("f", name);
    }



    @Override
    public Symbols getRestMode(){
        return Symbols.GET;
    }

}
