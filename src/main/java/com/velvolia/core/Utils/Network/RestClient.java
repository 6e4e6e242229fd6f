/*
 * Holds the settings of one HTTP request and its outcome. The caller builds it with a URL, sets
 * params and optionally headers, calls Execute with GET or POST, and then reads getResponse,
 * getResponseCode and getErrorMessage. Params must be set first, because both branches call
 * params.isEmpty() without a null check. executeRequest creates a new client for each call with
 * connect and socket timeouts, stores the status and body in fields, and clears params and headers
 * once a body has been read, so both must be set again before the next Execute. Network errors are
 * logged rather than thrown, except that a DNS failure is also recorded through responseCode.
 */
package com.velvolia.core.Utils.Network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class RestClient {

	private ArrayList<NameValuePair> params;
	private ArrayList<NameValuePair> headers;

	private String url;

	/**
	 * Status code of the last request, or 1000 after a DNS failure. After other I/O errors it
	 * keeps its earlier value, which starts at 0.
	 */
	private int responseCode;
	private String message;

	/**
	 * Body of the last response, with every line ended by "\n". It is null until a body has been
	 * read.
	 */
	private String response;

	/**
	 * When true, URLs, headers, params and bodies are logged at error level.
	 */
	private Boolean DEBUG_REST = false;
	private final String LOG_TAG = RestClient.class.getName();

	public String getResponse() {
		return response;
	}

	public String getErrorMessage() {
		return message;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public RestClient(String url) {
		this.url = url;
	}

	public void setParams(ArrayList<NameValuePair> params) {
		this.params = params;
	}

	public void setHeaders(ArrayList<NameValuePair> headers) {
		this.headers = headers;
	}

	public void Execute(RequestMethod method) throws Exception {
		switch (method) {
		case GET: {
			// add parameters

			String combinedParams = "";

			if (!params.isEmpty()) {
				combinedParams += "?";
				for (NameValuePair p : params) {
					String paramString = p.getName() + "="
							+ URLEncoder.encode(p.getValue(), "UTF-8");

					if (combinedParams.length() > 1) {
						combinedParams += "&" + paramString;
					} else {
						combinedParams += paramString;
					}
				}
			}
			if (DEBUG_REST) {
				Log.e(this.LOG_TAG, "GET: " + url + combinedParams);
			}
			HttpGet request = new HttpGet(url + combinedParams);

			// add headers
			if (headers != null) {
				for (NameValuePair h : headers) {
					request.addHeader(h.getName(), h.getValue());
				}
			}

			executeRequest(request, url);
			break;

		}

		// POST sends the params as a UTF-8 form body rather than in the URL. With empty params, no
		// body is set.
		case POST: {
			HttpPost request = new HttpPost(url);

			// add headers
			if (headers != null) {
				for (NameValuePair h : headers) {
					if(DEBUG_REST) {
						Log.e(LOG_TAG, h.getName() + " : " + h.getValue());
					}
					request.addHeader(h.getName(), h.getValue());
				}
			}

			if (!params.isEmpty()) {
				if(DEBUG_REST) {
					Log.e(LOG_TAG, "Params:");
					
					for (NameValuePair nvp : params) {
						Log.e(LOG_TAG, nvp.getName() + " : " + nvp.getValue());
					}
				}

				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
			if (DEBUG_REST) {
				Log.e(LOG_TAG, "POST: " + url + " with headers ?");
			}
			executeRequest(request, url);
			break;
		}
		}
	}

	/**
	 * Executes the request.
	 * 
	 * @param request
	 *            the HttpUriRequest to execute
	 * @param url
	 *            the url to which the request was executed
	 */
	private void executeRequest(HttpUriRequest request, String url) {

		/**
		 * Setup connection parameters
		 */
		// Create connection parameters
		BasicHttpParams connectionParameters = new BasicHttpParams();
		// Connection attempt times out after 8 sec
		HttpConnectionParams.setConnectionTimeout(connectionParameters, 8 * 1000);
		// Socket times out in at most 5 sec
		HttpConnectionParams.setSoTimeout(connectionParameters, 5 * 1000);

		/*
		 * Init HttpClient
		 */
		HttpClient client = new DefaultHttpClient(connectionParameters);

		HttpResponse httpResponse;

		try {
			// The status code and reason phrase are stored before the entity is checked, so they
			// are set even when there is no body.
			httpResponse = client.execute(request);
			responseCode = httpResponse.getStatusLine().getStatusCode();
			message = httpResponse.getStatusLine().getReasonPhrase();

			HttpEntity entity = httpResponse.getEntity();

			if (entity != null) {

				InputStream instream = entity.getContent();
				response = convertStreamToString(instream);

				// Closing the input stream will trigger connection release
				params = null;
				headers = null;
				
				instream.close();
				
				if (DEBUG_REST) {
					Log.e(LOG_TAG, response);
				}

			} else {
				Log.e(LOG_TAG, "entity is null");
			}
		} catch (ClientProtocolException e) {
			Log.e(LOG_TAG, "ClientProtocolException");

			e.printStackTrace();
		} catch (UnknownHostException e) {
			// UnknownHostException DNS Problem
			Log.e(LOG_TAG, "DNS DOWN");

			// 1000 is outside the three-digit HTTP status range, which lets callers tell a DNS
			// failure apart from a server reply.
			responseCode = 1000;

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

			Log.e(LOG_TAG, "IOException: " + url);

		} finally {

			try {
				// Runs whichever path was taken, releasing the connections of this call's client.
				// A failure here is only logged.
				client.getConnectionManager().shutdown();
			} catch (Exception ignore) {
				Log.e(LOG_TAG, "Shutdown exception: " + url);
			}
		}

	}

	// Reads the whole stream into a string and closes it
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// readLine strips line terminators, so "\n" is added back after every line,
				// including the last one, and CRLF input comes out as LF.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closes the stream here as well, so the later instream.close() in executeRequest
				// acts on a stream that is already closed.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	public enum RequestMethod {
		GET, POST
	}
}
