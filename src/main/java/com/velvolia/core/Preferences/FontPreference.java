/*
 * Shows the fonts from FontManager.enumerateFonts as a single-choice dialog, drawing each row in
 * its own typeface. Each time the dialog opens, onPrepareDialogBuilder rebuilds the lists of paths
 * and names and preselects the path already stored. Tapping a row saves that path under the
 * preference key and closes the dialog. FontAdapter reads the same lists, so they must be filled
 * before the adapter is used.
 */
package com.velvolia.core.Preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FontPreference  extends DialogPreference implements DialogInterface.OnClickListener
{
	/**
	 * Paired lists: index i in both describes the same font. They are filled only in
	 * onPrepareDialogBuilder.
	 */
	private List<String> m_fontPaths;
	private List<String> m_fontNames;
	
	public class FontAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_fontNames.size();
		}

		@Override
		public Object getItem(int position) {
			return m_fontNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The framework's single-choice row gives the radio check that marks the
                // selection.
                view = vi.inflate(android.R.layout.select_dialog_singlechoice, parent, false);
            }
			if (view != null) 
			{
				CheckedTextView tv = (CheckedTextView)view.findViewById(android.R.id.text1);
				// The font file is loaded again each time a row is bound.
				tv.setTypeface(Typeface.createFromFile(m_fontPaths.get(position)));
				tv.setText(m_fontNames.get(position));									
			}
			return view;
		}

	}
	
	public FontPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		
        HashMap<String, String> fonts = FontManager.enumerateFonts();
		m_fontPaths = new ArrayList<String>();
		m_fontNames = new ArrayList<String>();
		SharedPreferences prefs = getSharedPreferences();
		// With no stored value the empty default matches no path, so the first row is preselected.
		String selectedFontPath = prefs.getString(getKey(), "");
		int defaultIndex = 0;
		int curIndex = 0;
		// Rows follow HashMap key order, so the list is not sorted.
		for (String path : fonts.keySet()) {
			if (path.equals(selectedFontPath)) defaultIndex = curIndex;
			m_fontPaths.add(path);
			m_fontNames.add(fonts.get(path));
			curIndex++;
		}
		
		builder.setSingleChoiceItems(new FontAdapter(), defaultIndex, this);
		// Picking a row saves the choice at once, so no confirm button is needed.
		builder.setPositiveButton(null, null); // Hide the "OK" button.
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Values outside the list, such as the negative button constants, are ignored.
		if (which < 0 || which >= m_fontPaths.size()) return;
		String fontPath = m_fontPaths.get(which);

		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString(getKey(), fontPath);
		// commit writes the value at once, before the dialog closes.
		editor.commit();
		
		dialog.dismiss();
	}

}
