/*
 * Fetches configuration by GET from one fixed address taken from app resources, not from cached
 * preferences, and reports completion as Symbols.GetServer. The request carries version info, the
 * stored user key and the market name from resources. Because the constructor builds the list
 * itself, it holds exactly one address.
 */
package com.rensario.wordhero.AsyncServerComm;

import android.content.Context;

import com.rensario.wordhero.R;
import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.AsyncTaskInfra.AsyncWithRetry;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Symbols;

import java.util.ArrayList;

//------------------------------------
public class Task_GetConfig extends AsyncWithRetry {

    private final String LOG_TAG = Task_GetConfig.class.getName();

    public Task_GetConfig(Context context,
                          TaskCompleteListener<Symbols> callback) {
        super(context, callback);

        setReturnSymbol (Symbols.GetServer);
        setPayload();

        //------------------------
        String one_server_address = mContext.getResources().getString(R.string.URL_GetConfigurationURLS);

        // A new list replaces whatever server_list held after the base constructor, so none of the
        // URL lists cached in preferences are used here.
        server_list = new ArrayList<String>();
        server_list.add(one_server_address);

    }

    @Override
    protected void setPayload() {
        if (mContext == null) {
            return;
        }

        addVersionInfoToParams();

        PrefsCacheManager preferences = PrefsCacheManager.getInstance();

        addParamToPayload("k", preferences.getString(mContext.getResources().getString(R.string.SERVER_DATA_user_key), ""));

        //-------------------------------------------
        // The 'm' field tells the server which market we are talking to
        addParamToPayload("m", mContext.getResources().getString(R.string.market));
    }


    @Override
    public Symbols getRestMode(){
        return Symbols.GET;
    }

}
//------------------------------------
