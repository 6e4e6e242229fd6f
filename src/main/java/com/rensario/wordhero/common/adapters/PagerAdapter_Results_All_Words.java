/*
 * Feeds a ViewPager with results pages of common, obscure and, when any exist, theme words, each
 * page a ListView over a ListAdapter_ResultsWord. setAllWords must run before pages are built,
 * since it stores the lists and decides whether the theme page exists. Tapping a row stores its
 * word in WordForPathDrawing and notifies the registered callback. notifyAdaptersUpdated refreshes
 * whichever page adapters have been created.
 */
package com.rensario.wordhero.common.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensario.wordhero.common.R;
import com.rensario.wordhero.common.adapterItems.WordItem;
import com.velvolia.core.AsyncTaskInfra.AsyncTaskCompleteListener;
import com.velvolia.core.Utils.Symbols;

import java.util.ArrayList;

public class PagerAdapter_Results_All_Words extends PagerAdapter {

	private final String LOG_TAG = PagerAdapter_Results_All_Words.class.getName();
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<WordItem> common_words;
	private ArrayList<WordItem> obscure_words;
	private ArrayList<WordItem> theme_words;
	/**
	 * Each page adapter stays null until instantiateItem builds its page.
	 */
	private ListAdapter_ResultsWord common_adapter;
	private ListAdapter_ResultsWord obscure_adapter;
	private ListAdapter_ResultsWord theme_adapter;
	/**
	 * Empty until calculateCountsForPageTitles runs, so titles show only the page name at first.
	 */
	private String common_count = "";
	private String obscure_count = "";
	private String theme_count = "";
	private boolean hasThemeList;
	public String WordForPathDrawing;
	private AsyncTaskCompleteListener<Symbols> callback;

	public PagerAdapter_Results_All_Words(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	// Get the page title
	@Override
	public CharSequence getPageTitle(int position) {

		String title = "";

		switch (position) {
			case 0:
				title = "Common" + common_count;
				break;
			case 1:
				title = "Obscure" + obscure_count;
				break;
			case 2:
				title = "Theme" + theme_count;
				break;
		}


		return title;
	}


	/**
	 * Needs all three lists set. A page with 3 of 10 words found gets the title "Common (3/10)".
	 */
	public void calculateCountsForPageTitles() {

		Integer found_words_count = 0;
		for (WordItem a_word : common_words)
			if (a_word.getWasFound()) found_words_count++;
		common_count = " (" + found_words_count + "/" + common_words.size() + ")";


		found_words_count = 0;
		for (WordItem a_word : obscure_words)
			if (a_word.getWasFound()) found_words_count++;
		obscure_count = " (" + found_words_count + "/" + obscure_words.size() + ")";


		found_words_count = 0;
		for (WordItem a_word : theme_words)
			if (a_word.getWasFound()) found_words_count++;
		theme_count = " (" + found_words_count + "/" + theme_words.size() + ")";
	}

	@Override
	public int getCount() {
		// With no theme words the pager has only the common and obscure pages.
		return (hasThemeList) ? 3 : 2;
	}


	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}


	@Override
	public Object instantiateItem(ViewGroup view, int position) {

		// The inflater does not attach the layout here, because addView below adds it to the
		// pager.
		View ret_layout = inflater.inflate(R.layout.adapter_results_listview_fragment, view, false);
		ListView words_listview = (ListView) ret_layout.findViewById(R.id.words_listview);

		// Add the items for the adapter and draw it
		switch (position) {
			case 0:
				common_adapter = new ListAdapter_ResultsWord(mContext, R.layout.adapter_results_listitem_words,
						common_words);
				words_listview.setAdapter(common_adapter);
				break;
			case 1:
				obscure_adapter = new ListAdapter_ResultsWord(mContext, R.layout.adapter_results_listitem_words,
						obscure_words);
				words_listview.setAdapter(obscure_adapter);
				break;
			case 2:
				theme_adapter = new ListAdapter_ResultsWord(mContext, R.layout.adapter_results_listitem_words,
						theme_words);
				words_listview.setAdapter(theme_adapter);
				break;
		}

		// Make the items in the list clickable
		words_listview.setClickable(true);
		words_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				try {
					// If there was an error, the function will throw an exception
					// and be ignored
					TextView tv_for_send = (TextView) view.findViewById(R.id.word);
					// The row's word text is cast to String. Any failure in the lookup or cast is
					// caught, and the tap is then ignored.
					setWordForPathDrawing((String) tv_for_send.getText());
				} catch (Exception e) {
				}
			}
		});

		// Add the view for this position to the overall view
		view.addView(ret_layout);

		return ret_layout;
	}

	/**
	 * mContext is cast to Activity, so the pager must be created with an Activity.
	 */
	public void notifyAdaptersUpdated() {

		// Notify the adapters the contents need to be refreshed on the UI thread

		Activity activity = (Activity) mContext;
		if (activity != null) {

			// Each adapter is refreshed in its own UI-thread task, skipped if the Activity is
			// finishing or that page was never built.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (mContext != null & ((Activity) mContext).isFinishing() == false) {
						if (common_adapter != null)	common_adapter.notifyDataSetChanged();
					}
				}
			});

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mContext != null & ((Activity) mContext).isFinishing() == false) {
						if (obscure_adapter != null) obscure_adapter.notifyDataSetChanged();
					}
				}
			});

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mContext != null & ((Activity) mContext).isFinishing() == false) {
						if (theme_adapter != null) theme_adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	@Override
	public void destroyItem(ViewGroup view, int position, Object object) {

		// The object returned by instantiateItem is the page view itself, so it can be removed
		// directly.
		if (view != null) view.removeView((View) object);
	}

	@Override
	public float getPageWidth(int position) {

		// Each page takes a third or half of the width, so all pages fit on screen at once.
		return (hasThemeList) ? .333f : .5f;
	}

	public void setAllWords(ArrayList<WordItem> common_words, ArrayList<WordItem> obscure_words,
			ArrayList<WordItem> theme_words) {
		this.common_words = common_words;
		this.obscure_words = obscure_words;
		this.theme_words = theme_words;

		// An empty theme list leaves hasThemeList false, which drops the third page from getCount
		// and widens the other two.
		if (this.theme_words.size() > 0)
			hasThemeList = true;
		else
			hasThemeList = false;
	}

	public void setWordForPathDrawing(String word) {
		this.WordForPathDrawing = word;

		// The callback receives only a symbol and must read WordForPathDrawing to get the selected
		// word.
		if (callback != null) callback.onTaskComplete(Symbols.ResultsListWordSelectedForPathDrawing);
	}

	public void setCallback(AsyncTaskCompleteListener<Symbols> callback) {
		this.callback = callback;
	}
}
