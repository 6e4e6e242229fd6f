/*
 * Shows the page named by the "url" extra in a WebView with JavaScript enabled and a fixed user
 * agent, routing page loads through WebpageViewClient, and lets back step through the page history
 * before leaving.
 */
package com.rensario.wordhero.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.rensario.wordhero.R;

public class Activity_Webpage extends Activity {

	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		String url = extras.getString("url");

		setContentView(R.layout.web);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);  // enable javascript
		webView.getSettings().setUserAgentString("Mozilla/5.0");
		webView.setWebViewClient(new WebpageViewClient(this, this));
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = true;
		// While the WebView has history, back goes to the previous page; other keys, and back on
		// the first page, get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
		}
		else{
			retval = super.onKeyDown(keyCode, event);
		}
		return retval;
	}

}
