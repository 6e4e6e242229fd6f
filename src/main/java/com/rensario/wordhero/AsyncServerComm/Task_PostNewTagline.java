/*
 * Posts a new tagline as a form-encoded POST to the URL list cached in preferences, and reports
 * completion as Symbols.PostNewTagline. The request carries version info, the stored user key and
 * a header asking for a plain-text reply. The constructor fills in everything except the tagline
 * itself, so setTaglineData must be called before the task runs.
 */
package com.rensario.wordhero.AsyncServerComm;

import android.content.Context;

import com.rensario.wordhero.R;
import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.AsyncTaskInfra.AsyncWithRetry;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Symbols;

//------------------------------------
public class Task_PostNewTagline extends AsyncWithRetry {

    //----------------------------------------------------------------------------
    private final String LOG_TAG = Task_PostNewTagline.class.getName();

    //============================================================================
    public Task_PostNewTagline(Context context,
                               TaskCompleteListener<Symbols> callback) {
        super(context, callback);

        setReturnSymbol(Symbols.PostNewTagline);
        setPayload();

        //----------------------------------
        PrefsCacheManager preferences = PrefsCacheManager.getInstance();

        server_list = preferences.getStringArray(mContext.getResources().getString(R.string.URL_FROM_SERVER_SetTagline), null);

    }

    public void setTaglineData(String name) {
        // Adds the tagline text under "m" on top of the payload the constructor built.
        addParamToPayload("m", name);
    }

    //----------------------------------------------------------------------------
    @Override
    public void setPayload() {
        if (mContext == null) {
            return;
        }

        addVersionInfoToParams();

        PrefsCacheManager preferences = PrefsCacheManager.getInstance();

                                               // Add the 'k' key from the saved prefs
        addParamToPayload("k", preferences.getString (mContext.getResources().getString(R.string.SERVER_DATA_user_key), ""));

        // These headers declare the body as URL-encoded form fields and ask for a plain-text
        // reply, matching the POST mode that getRestMode returns.
        addHeaderToPayload ("Content-type", "application/x-www-form-urlencoded");
        addHeaderToPayload ("Accept", "text/plain");

    }

    //----------------------------------------------------------------------------
    @Override
    public Symbols getRestMode(){
        return Symbols.POST;
    }

}
