/*
 * Lets an EditTextPreference keep its value as an int: text typed in the dialog is parsed and
 * saved with persistInt, and the text shown is rebuilt from the stored int.
 */
package com.rensario.wordhero.prefs;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class IntEditTextPreference extends EditTextPreference {

    public IntEditTextPreference(Context context) {
        super(context);   
    }

    public IntEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);   
    }

    public IntEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);   
    }
       
    @Override
    protected String getPersistedString(final String defaultReturnValue) {
        // The default argument is ignored, so a key with no stored int is shown as "-1".
        return String.valueOf(getPersistedInt(-1));
    }

    @Override
    protected boolean persistString(final String value) {
    	// Empty input is stored as 0. Text that is not an int is not stored, and the old value
    	// stays.
    	try {
    		// For example, "42" is saved as 42, while "3000000000" overflows int, throws, and
    		// returns false.
    		int val = (value.length() > 0) ? Integer.valueOf(value) : 0;
    		return persistInt(val);
    	} catch (NumberFormatException e) {
    		return false;
    	}
    }
}
