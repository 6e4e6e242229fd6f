/*
 * Shows a page, usually a packaged HTML asset, inside a WebView wrapped in a LinearLayout and
 * placed as the single custom row of a themed table. onCreate builds the view, goToWebView
 * attaches a client that keeps every link in this view, enables JavaScript and loads the "url"
 * extra, and fixWebViewBackground clears the view's background.
 */
package com.rensario.wordhero.Activities.Help;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.welvoria.ui.model.ViewItem;
import com.welvoria.ui.widget.UITableView;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.managers.SoundManager;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.velvolia.core.Advertising.Advert_BaseClass;

/**
* 
* <b>Description:</b> <br>
* Activity that will load embedded HTML
* The URL to display is passed in the "url" extra
* 
*/

public class Activity_Help_EmbeddedWeb extends Activity_Help_BaseClass 
{

	private static final String LOG_TAG = Activity_Help_EmbeddedWeb.class.getName();
	@Override protected String getLOGTAG() {return LOG_TAG;}
		
	// members
	private UITableView mTableView;
    WebView mWebView;
	
	//============================================================ 
	public void onCreate(Bundle savedInstanceState) 
	{
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.help_embedded);
		    ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();
		    findViewById(R.id.main_background).setBackgroundDrawable(theme.getTileableBitmapFromColorAndMask_Normal(this));
		    
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            layout.setLayoutParams(layoutParams);
            // This CENTER gravity replaces the CENTER_HORIZONTAL set above.
            layout.setGravity(Gravity.CENTER);

            mWebView = new WebView(this);
            mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            mWebView.setScrollbarFadingEnabled(true);
            // Applied once here before loading and again inside goToWebView after loadUrl.
            fixWebViewBackground();
			
     		// get url mentioned in extra
            String url = "";
            Bundle extras = getIntent().getExtras();
            if (extras != null) 
            {
                url = extras.getString("url");
                // When the intent has no extras at all, goToWebView is skipped, so the WebView
                // gets no client and loads nothing.
                goToWebView(url);
            }
            
            layout.addView(mWebView);
            // Alpha 1 out of 255 gives an almost invisible white; it is set after
            // fixWebViewBackground and so replaces the transparent color set there.
            mWebView.setBackgroundColor(Color.argb(1, 255, 255, 255));
            ViewItem viewItem = new ViewItem(layout);
            mTableView = (UITableView) findViewById(R.id.tableView1);
            mTableView.addViewItem(viewItem);
            mTableView.commit();
            
            // Unlike the connect and feedback screens, this assigns the inherited field, so the
            // base onDestroy destroys this ad view.
            mAdView = (Advert_BaseClass) this.findViewById(R.id.ad);
	}
	
	//============================================================
	@SuppressLint("NewApi")
	private void fixWebViewBackground()
	{
		// Build.VERSION.SDK is a string, parsed below into an Integer; a device reporting "19"
		// gives 19 >= 11 and gets the software layer, while "10" skips it.
		mWebView.setBackgroundColor(Color.TRANSPARENT);
       
		// setLayerType is only available from Android API 11
           if (new Integer(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) 
           {
               mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
           }
	}
	
	//============================================================ 
	@Override
	public void onBackPressed() 
	{
        SoundManager.action_click();
        // The base onBackPressed plays the click again, finishes and applies the slide-back
        // animations.
        super.onBackPressed();
	}
	
	//============================================================ 
	// launch the url passed in from the activity
	public void goToWebView(String url)
	{
	   mWebView.setWebViewClient(new MyWebViewClient());
	   WebSettings webSettings = mWebView.getSettings();
	   webSettings.setJavaScriptEnabled(true);
	   mWebView.loadUrl(url);
	   fixWebViewBackground();
	}
	
	//============================================================
	private class MyWebViewClient extends WebViewClient 
	{
		// override loading of url
		// so links stay inside this web view
	     @Override
	     public boolean shouldOverrideUrlLoading(WebView view, String url)
	     {
	         // Loading the URL into the same view and returning true keeps navigation here rather
	         // than handing links to another app.
	         view.loadUrl(url);
	         return true;
	     }
	}
}
