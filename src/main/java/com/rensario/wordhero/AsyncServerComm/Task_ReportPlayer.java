/*
 * Builds a GET request that reports a player's name or tagline. The constructor sets the
 * ReportPlayer return symbol, adds the version info and the stored user key under "k", and loads
 * the server URLs from PrefsCacheManager. The caller then names the player with setBadPlayerName
 * before calling execute.
 */
package com.rensario.wordhero.AsyncServerComm;

import android.content.Context;

import com.rensario.wordhero.R;
import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.AsyncTaskInfra.AsyncWithRetry;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Symbols;

public class Task_ReportPlayer extends AsyncWithRetry {

	public Task_ReportPlayer(Context context, TaskCompleteListener<Symbols> listener) {
		super(context,listener);
		setReturnSymbol(Symbols.ReportPlayer);
		setPayload();
		setServerList(PrefsCacheManager.getInstance().getStringArray(this.mContext.getResources().getString(R.string.URL_FROM_SERVER_ReportPlayer), null));
	}

	@Override
	public void setPayload() {
		if (mContext != null)  {
			this.addVersionInfoToParams();
			addParamToPayload("k", PrefsCacheManager.getInstance().getString(mContext.getResources().getString(R.string.SERVER_DATA_user_key), ""));
		}
	}


    /**
     * "bad" is "1" when the name itself is reported and "0" when the tagline is reported. The
     * leaderboard passes the percent-escaped name under "name".
     */
    public void setBadPlayerName(String _friend_to_report, boolean _report_name) {
        this.addParamToPayload("name", _friend_to_report);
        if (_report_name) { 
            this.addParamToPayload("bad", "1");
        } else {
            this.addParamToPayload("bad", "0");
        }
	}

	@Override
	public Symbols getRestMode() {
		return Symbols.GET;
	}
}
