/*
 * Runs one HTTP GET or POST through RestClient on a background thread, keeps the response body and
 * status code, and passes the code to a listener on the UI thread. The URL, params and headers
 * must be set before execute(), because doInBackground reads them once.
 */
package com.velvolia.core.AsyncTaskInfra;

import android.os.AsyncTask;

import com.velvolia.core.Utils.Network.RestClient;
import com.velvolia.core.Utils.Symbols;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class AsyncTaskWithCallback extends AsyncTask<Void, Void, Integer> {
	private AsyncTaskCompleteListener<Integer> callback;
	private RestClient RESTfulCommClient;
	private ArrayList <NameValuePair> params;
	private ArrayList <NameValuePair> headers;
	private String commString = "";

	public String serverResult = "";
	public int serverResponseCode = 0;
	private Symbols MODE=Symbols.GET;
	
    public AsyncTaskWithCallback(Symbols mode, AsyncTaskCompleteListener<Integer> cb) {
    	callback=cb;
    	MODE = mode;
    }
    
    public void setParams(ArrayList <NameValuePair> params) {
    	this.params = params;
    }
    
    public void setHeaders(ArrayList <NameValuePair> headers) {
    	this.headers = headers;
    }
    
	public void setCommString(String url) {
		commString = url;
	}
	
	public void destroy() {
		MODE = null;
		callback = null;
		RESTfulCommClient = null;
	}

    @Override
    protected Integer doInBackground(Void... params) {
    	// All long running operations here
        RESTfulCommClient = new RestClient(commString);
        
        RESTfulCommClient.setHeaders(headers);

        RESTfulCommClient.setParams(this.params);
    	try {
    		// Any mode other than GET, including the null left by destroy(), sends a POST.
    		if(MODE == Symbols.GET) {
    			RESTfulCommClient.Execute(RestClient.RequestMethod.GET);
    		}else{
    			RESTfulCommClient.Execute(RestClient.RequestMethod.POST);
    		}
		} catch (Exception e) {
			// A failed request is only logged; the result and code are still read from the client
			// below.
			e.printStackTrace();
		}

    	// Read once, as destroy() may null the field meanwhile on the UI thread.
    	RestClient client = RESTfulCommClient;
    	if(client != null) {
    		serverResult = client.getResponse();
    		return client.getResponseCode();
    	}
    	return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
    	serverResponseCode = result;
    	// A cancelled or destroyed task still records the code but never calls back; the code is 0
    	// when the client was gone.
    	if (!isCancelled()  &&  callback != null) {
    		callback.onTaskComplete(result);
    	}
    }
}
