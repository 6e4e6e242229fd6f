/*
 * Shows the news text saved in PrefsCacheManager under SERVER_DATA_news_data. onCreate wraps it in
 * a small white-text HTML page and loads it into a WebView inside a vertical layout. That layout
 * becomes the single item of the UITableView. The skip button and the back key both go through
 * startMainMenu, which opens the GDPR screen and finishes this one.
 */
package com.rensario.wordhero.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.welvoria.ui.model.ViewItem;
import com.welvoria.ui.widget.UITableView;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.managers.SoundManager;
import com.velvolia.core.Singletons.PrefsCacheManager;

public class Activity_News extends Activity_Local_BaseClass_With_ABS
{
	private static final String LOG_TAG = Activity_News.class.getName();

	@Override
	protected String getLOGTAG()
	{
		return LOG_TAG;
	}

	private UITableView mTableView;
	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// This second setGravity replaces the CENTER_HORIZONTAL set above, so content is centred
		// both ways.
		layout.setGravity(Gravity.CENTER);

		mWebView = new WebView(this);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(true);
		fixWebViewBackground();

		// Console messages from page scripts go to the error log with their source line and file.
		mWebView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID)
			{
				Log.e(LOG_TAG, message + " -- From line " + lineNumber + " of " + sourceID);
			}
		});

		String summary = "<html><head>";
		summary += "</head><body><h2 style=\"color:white\">News</h2><p style=\"color:white\">";

		PrefsCacheManager prefs = PrefsCacheManager.getInstance();
		// The stored news is inserted as-is into the paragraph, so any markup it holds is
		// rendered. With nothing stored, only the heading shows.
		summary += prefs.getString( this.getResources().getString(R.string.SERVER_DATA_news_data), "" );

		summary += "</p></body></head>";

		summary = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + summary;

		// Loaded as plain text with a base URL, so a '%' or '#' in the news needs no escaping.
		mWebView.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);

		layout.addView(mWebView);

		// Replaces the transparent colour set in fixWebViewBackground with white at alpha 1 of
		// 255, which is nearly see-through.
		mWebView.setBackgroundColor(Color.argb(1, 255, 255, 255));

		ViewItem tvItem = new ViewItem(layout);

		mTableView = (UITableView) findViewById(R.id.tableView1);
		mTableView.addViewItem(tvItem);
		mTableView.commit();

		Button btn = (Button)this.findViewById(R.id.buttonSKIP);
		btn.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SoundManager.action_click();
				startMainMenu();
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		startMainMenu();
	}

	/**
	 * Finishes after starting the GDPR activity, so this screen is not left in the back stack.
	 */
	private void startMainMenu()
	{
		Intent intent = new Intent(this, Activity_GDPR.class);
		startActivity(intent);
		this.finish();
	}

    /**
     * Sets a transparent background and, from Honeycomb (API 11) up, a software layer.
     * setLayerType does not exist below that level, hence the guard and the lint suppression.
     */
    @SuppressLint("NewApi")
    private void fixWebViewBackground()
    {
    	mWebView.setBackgroundColor(Color.TRANSPARENT);

        Integer osVersion = new Integer(Build.VERSION.SDK);
        if (osVersion >= Build.VERSION_CODES.HONEYCOMB)
        {
            // Honeycomb and above
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
