package com.rensario.wordhero.Activities;

import android.app.Activity;
import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensario.wordhero.R;
import com.rensario.wordhero.common.managers.SoundManager;

//============================================================ 
/**
* 
* <b>Description:</b> <br>
* 	Load a web page for the url passed in the "url" extra
* 
*/
//============================================================ 

public class Activity_Webpage extends Activity_Local_BaseClass {

	/**
	 * Each screen supplies its own log tag through getLOGTAG().
	 */
	private static final String LOG_TAG = Activity_Webpage.class.getName();
	@Override protected String getLOGTAG() {return LOG_TAG;}

    
	/**
	 * Assigned in onCreate; onKeyDown reads it to walk the page history.
	 */
	WebView mWebView;
    
    //============================================================ 
	/** <b>Description:</b><br> 
	* 
	* This class handles when a link is clicked
	* - by default an email link will be passed to an already existing email activity
	*/
    private class myWebViewClient extends WebViewClient {

    	Activity mContext = null;
    	
    	public myWebViewClient(Activity context) {
    		super();
    		mContext = context;
        }
    	
        /**
         * Returning true in both branches means the WebView never handles navigation itself:
         * mailto links go to a mail app and every other link loads in this same view.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("mailto:")) {
                MailTo mt = MailTo.parse(url);
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                // EXTRA_EMAIL and EXTRA_CC take arrays of addresses, so the single To string, and
                // the Cc string when the link has one, are each wrapped in a one-element array.
                i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                i.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject());
                i.putExtra(android.content.Intent.EXTRA_CC, mt.getCc() == null ? null : new String[]{mt.getCc()});
                i.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody());
                mContext.startActivity(i);
                view.reload();
                return true;
            } 
            else {
                // Loading here keeps followed links inside this activity instead of opening a
                // browser.
                view.loadUrl(url);
                return true;
            }
        }
    }
    
    //============================================================ 
 	@Override
 	public void onCreate(Bundle savedInstanceState) 
 	{
         super.onCreate(savedInstanceState);

         // Callers must start this activity with extras; a missing "url" key loads an empty string
         // instead of null.
         String url = getIntent().getExtras().getString("url");
         if (url == null)
       	  	url = "";
         
         setContentView(R.layout.web);
         mWebView = (WebView) findViewById(R.id.webview);
         mWebView.getSettings().setJavaScriptEnabled(true);
         // Pages see this fixed user agent instead of the WebView default.
         mWebView.getSettings().setUserAgentString("Mozilla/5.0");
         // The client is attached before the first load, so links on the first page are already
         // intercepted.
         mWebView.setWebViewClient(new myWebViewClient(this));
         mWebView.loadUrl(url);
 	}
 	
 	//============================================================ 
     @Override
 	public void onBackPressed() 
 	{
         SoundManager.action_click();
         super.onBackPressed();
 	}
     
     //============================================================ 
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event)
     {
         // Back steps through the WebView history first; only with no earlier page does it fall to
         // the default handling, which ends in onBackPressed and its click sound.
         if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) 
         {
         	mWebView.goBack();
             return true;
         }
         return super.onKeyDown(keyCode, event);
     }
}
