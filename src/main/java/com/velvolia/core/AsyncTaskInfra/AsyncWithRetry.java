package com.velvolia.core.AsyncTaskInfra;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.velvolia.core.Activities.Listeners.CreateErrorDialogListener;
import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Network.JSONUtils;
import com.velvolia.core.Utils.Symbols;
import com.velvolia.svencore.R;

import java.util.ArrayList;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends a request to a random server from server_list. On other than HTTP 200 it retries on
 * another server until the attempts run out. Subclasses provide the server list, return symbol,
 * payload and getRestMode.
 */
public class AsyncWithRetry implements AsyncTaskCompleteListener<Integer>{
	public AsyncTaskWithCallback task = null;
	private int attempts = 1;
	private int max_attempts = 3;
	private ArrayList <NameValuePair> params;
	private ArrayList <NameValuePair> headers;
	private final String LOG_TAG=AsyncWithRetry.class.getName();
	
	protected Symbols symbol;
	protected TaskCompleteListener<Symbols> callback;
	protected Context mContext;
	protected ArrayList<String> server_list;
	public String error_message;

	public AsyncWithRetry(Context context, TaskCompleteListener<Symbols> cb) {
		mContext = context;
		callback = cb;
		params = new ArrayList<NameValuePair>();
		headers = new ArrayList<NameValuePair>();
	}
	
	public void destroy() {
		//Free up memory.
		if(task != null)
			task.destroy();
		task = null;
		symbol = null;
		server_list = null;
		callback = null;
		mContext = null;
	}
	
	public void cancel(boolean interrupt) {
		if(task != null)
			task.cancel(interrupt);
	}

	public Symbols getRestMode() {
		//GET = params, POST == headers.
		Log.i(LOG_TAG, "You need to override this.  GET = params, POST = headers");
		return Symbols.GET;
	}

	public void setParams(ArrayList <NameValuePair> pams) {
		params = pams;
	}

	public void setHeaders(ArrayList <NameValuePair> head) {
		headers = head;
	}

	public void execute(){
		//Execute the task, only does anything if it has a list of servers.
		
		//Choose a random server and continue, don't want to use the same server.
		if(server_list == null)  {
			return;
		}else if(server_list.size() == 0) {
			Log.e(LOG_TAG, "No servers defined, ABORTING");
			return;
		}

		String server;

		// The last remaining server is never removed, so every later retry goes to it.
		if(server_list.size() == 1) {
			//Last server in the list.
			server = server_list.get(0);
		}else{
			// Picked servers are removed from the list given to setServerList, so the caller's
			// list shrinks too.
			int index = new Random().nextInt(server_list.size());
			server =  server_list.get(index);
			server_list.remove(index);
		}
		
		// Destroying the old task also clears its callback, so a late result from it is ignored.
		if(task != null) {
			//Prevent memory leak.
			task.destroy();
			task = null;
		}
		
		task = new AsyncTaskWithCallback(getRestMode(), this);
		task.setCommString(server);
		// Every retry shares the same params and headers lists, so entries added between attempts
		// are sent too.
		task.setParams(params);
		task.setHeaders(headers);

		task.execute();
	}
	
	public void setReturnSymbol(Symbols symbol) {
		this.symbol = symbol;
	}
	
	public void setServerList(ArrayList<String> arr) {
		server_list = arr;
	}
	
	public void addParamToPayload(String key, String value)  {
		//Add a key - value pair to the params
		params.add(new BasicNameValuePair(key, value));
	}
	
	public void addHeaderToPayload(String key, String value)  {
		//Add a key - value pair to the headers
		headers.add(new BasicNameValuePair(key, value));
	}
	
	protected void addVersionInfoToParams() {
		//Adds the app version code to the params.
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			// The version code is sent as a decimal string under "v". Any failure is logged and
			// the parameter left out.
			addParamToPayload("v", new Integer(pInfo.versionCode).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void addLeagueNumberToParams() {
		//Adds the user's rating number to the params.
		addParamToPayload("rn",
                new Integer(PrefsCacheManager.getInstance().getInt("rating_number", 0)).toString());
	}

	@Override
	public void onTaskComplete(Integer result) {
		if(result == 200) {
			parseResponse();
		}else if(attempts < max_attempts){
			attempts++;
			execute();
		}else{
			//Too many atempts, tell the user there was a problem.
			onTaskFailed("Too many attempts");
		}
	}
	
	/**
	 * A non-null reason replaces the default text. mContext must be an Activity and callback a
	 * CreateErrorDialogListener, or the casts below throw.
	 */
	protected void onTaskFailed(final String reason) {				
		if(mContext != null){
			error_message = mContext.getResources().getString(R.string.unable_to_contact_server);
			if (reason != null)
				error_message = reason;

			//Tell the user there was a problem.
			if (callback != null) {
				Activity act =(Activity)mContext;
				if (act != null) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// No dialog once the activity is finishing.
							if(!((Activity) mContext).isFinishing())
								((CreateErrorDialogListener)callback).displayErrorDialog(error_message);
						}
					});
				}
			}
		}
	}
	
	protected void	parseResponse()
	{
		// Even with HTTP 200, the body must report OK. Otherwise its "msg" text, or a default text
		// when empty, becomes the error.
		if (JSONUtils.parseJSONforOK(task.serverResult)) {
			//Report to activity all is good.
			if (callback != null) {
				callback.onTaskComplete(symbol);
			}
		}else{
			// Parse for a 'msg' field to view to the user
			String message = JSONUtils.parseJSONforString(task.serverResult, "msg");
			// With mContext null, the empty message goes to onTaskFailed, which then does nothing.
			if(message.length() == 0  &&  mContext != null){
				message = mContext.getResources().getString(R.string.too_many_attempts);
			}
			onTaskFailed(message);
		}
	}
	
	/**
	 * Empty hook. execute() does not call it.
	 */
	protected void setPayload() {
		//Override to build the payload array.
	}
}
