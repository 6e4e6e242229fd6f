/*
 * Requests a game board by GET and reports completion as Symbols.GetGame. Whether a previous board
 * string is passed decides two things together. When one is given, the payload carries it under
 * "brd" and the URL list comes from the game key. When it is null, no board is sent and the
 * main-screen URL list is used.
 */
package com.rensario.wordhero.AsyncServerComm;

import android.content.Context;

import com.rensario.wordhero.R;
import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.AsyncTaskInfra.AsyncWithRetry;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Symbols;

//------------------------------------
public class Task_GetGame extends AsyncWithRetry {

    private final String LOG_TAG = Task_GetGame.class.getName();

    private String previousGameBoard;

    public Task_GetGame(Context context,
                        String previousGameBoard,
                        TaskCompleteListener<Symbols> callback) {

        super(context, callback);

        // This field must be assigned before setPayload runs just below, because setPayload reads
        // it to decide whether to add "brd".
        this.previousGameBoard = previousGameBoard;

        setReturnSymbol(Symbols.GetGame);
        setPayload();

        //------------------------
        PrefsCacheManager preferences = PrefsCacheManager.getInstance();

        if (this.previousGameBoard != null) {
            // A previous board was given, so use the game URL list
            server_list = preferences.getStringArray(mContext.getResources().getString(R.string.URL_FROM_SERVER_GetGame), null);

        } else {
            // With no previous board, the main-screen list is read instead; both lookups give null
            // when nothing is stored.
            server_list = preferences.getStringArray(mContext.getResources().getString(R.string.URL_FROM_SERVER_GetGame_MainScreen), null);
        }
        //------------------------
    }

    @Override
    public void setPayload() {
        if (mContext == null) {
            return;
        }

        addVersionInfoToParams();

        if (this.previousGameBoard != null) {
            addParamToPayload("brd", this.previousGameBoard);
        }
    }

    @Override
    public Symbols getRestMode(){
        return Symbols.GET;
    }

}
//------------------------------------
