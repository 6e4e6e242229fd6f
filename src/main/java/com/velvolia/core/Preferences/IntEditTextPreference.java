package com.velvolia.core.Preferences;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * Keeps the value as an int preference but edits it as text.
 */
public class IntEditTextPreference extends EditTextPreference {

	public IntEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IntEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IntEditTextPreference(Context context) {
		super(context);
	}
	
	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// An unset value reads as "-1", whatever default is passed.
		return String.valueOf(getPersistedInt(-1));
	}
	
	@Override
	protected boolean persistString(String value) {
		// Empty text stores 0. Text that is not an int is not stored, and the old value stays.
		try {
			return persistInt(value.length() > 0 ? Integer.valueOf(value) : 0);
		} catch (NumberFormatException e) {
			return false;
		}
	}	
}
