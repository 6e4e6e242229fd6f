/*
 * Submits the last game's result as a form-encoded POST to the URL list cached in preferences, and
 * reports completion as Symbols.PostScore. At construction time, setPayload reads the user's
 * identity, the stored results and the league number from preferences. Those results must
 * therefore be saved before the task is built. The reply is judged by a JSON OK check, and any
 * other reply sends the server's message, or a default text, to onTaskFailed.
 */
package com.rensario.wordhero.AsyncServerComm;

import android.content.Context;

import com.rensario.wordhero.R;
import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.AsyncTaskInfra.AsyncWithRetry;
import com.velvolia.core.Singletons.BillingCache;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Network.JSONUtils;
import com.velvolia.core.Utils.Symbols;

//------------------------------------
public class Task_PostScore extends AsyncWithRetry {

    //----------------------------------------------------------------------------
    private final String LOG_TAG = Task_PostScore.class.getName();

    //----------------------------------------------------------------------------
    public Task_PostScore(Context context,
                          TaskCompleteListener<Symbols> callback) {
        super(context, callback);

        setReturnSymbol(Symbols.PostScore);
        setPayload();

        //---------------------------------------
        PrefsCacheManager preferences = PrefsCacheManager.getInstance();

        server_list = preferences.getStringArray(mContext.getResources().getString(R.string.URL_FROM_SERVER_PostScore), null);
    }

    //----------------------------------------------------------------------------
    @Override
    public void setPayload() {
        if (mContext == null) {
            return;
        }

        addVersionInfoToParams();

        PrefsCacheManager preferences = PrefsCacheManager.getInstance();

        addParamToPayload("n", preferences.getString(mContext.getResources().getString(R.string.SERVER_DATA_user_name), ""));
        addParamToPayload("k", preferences.getString(mContext.getResources().getString(R.string.SERVER_DATA_user_key), ""));
        // The country code falls back to "US" when none is stored, while the other strings default
        // to empty.
        addParamToPayload("c", preferences.getString(mContext.getResources().getString(R.string.SERVER_DATA_user_countrycode), "US"));
        addParamToPayload("t", preferences.getString(mContext.getResources().getString(R.string.SERVER_DATA_user_tagline), ""));
        // Integer values are boxed and turned into decimal strings, since every payload value is
        // passed as a String.
        addParamToPayload("s", ( (Integer) preferences.getInt(mContext.getResources().getString(R.string.SERVER_DATA_results_score), 0)).toString());
        addParamToPayload("b", preferences.getString(mContext.getResources().getString(R.string.SERVER_DATA_results_best_word), ""));
        addParamToPayload("u", ( (Integer) preferences.getInt(mContext.getResources().getString(R.string.SERVER_DATA_results_num_words), 0)).toString());

        // The bonus is adjusted before it is sent. A stored bonus of 5 is sent as "15" only when
        // the "results_subscriber" flag is set and BillingCache reports a subscription; the flag
        // counts as true when absent. Otherwise the bonus is sent as "5".
        int value = preferences.getInt(mContext.getResources().getString(R.string.SERVER_DATA_results_bonus), 0);

        // Subscribers get an extra bonus of 10
        if (preferences.getBoolean("results_subscriber", true) && BillingCache.getInstance().subscribed) {
            value += 10;
        }

        addParamToPayload("bn", ( (Integer) value).toString());
        addParamToPayload("r", ((Integer) preferences.getInt(mContext.getResources().getString(R.string.SERVER_DATA_user_league_number), 0)).toString());
        addParamToPayload("l", preferences.getString(mContext.getResources().getString(R.string.SERVER_DATA_results_input_stream), ""));

        addHeaderToPayload ("Content-type", "application/x-www-form-urlencoded");
        addHeaderToPayload ("Accept", "text/plain");
    }

    //----------------------------------------------------------------------------
    @Override
    public Symbols getRestMode(){
        return Symbols.POST;
    }

    //----------------------------------------------------------------------------
    protected void parseResponse () {
        //------------------------
        if (JSONUtils.parseJSONforOK (task.serverResult)) {

            // This point is reached only when the JSON reply carries the OK marker.
            callback.onTaskComplete (symbol);

        } else {

            // For a reply without the OK marker, the server's "msg" text becomes the failure
            // message.
            String msg = JSONUtils.parseJSONforString(task.serverResult,"msg");
            // An empty "msg" is replaced with the too-many-attempts resource text, so the failure
            // still carries a reason.
            if (msg.length() == 0) {
                msg = mContext.getResources().getString(R.string.too_many_attempts);
            }
            //------------------------------------------------------
            // Report the server's message, or a default one if it sent none
            //
            onTaskFailed(msg);
        }
    }
}
